package com.jalretia.team.utils

import androidx.recyclerview.selection.ItemKeyProvider

/**
 * Selection keys are the file paths themselves. The list is read at each call, so it follows the
 * caller's changes to it.
 */
class FileKeyProvider(private val filePaths: List<String>) : ItemKeyProvider<String>(SCOPE_MAPPED) {

    override fun getKey(position: Int): String? = filePaths.getOrNull(position)

    // indexOf gives -1, RecyclerView.NO_POSITION, for a path not in the list
    override fun getPosition(key: String): Int = filePaths.indexOf(key)
}
