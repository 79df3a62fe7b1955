package com.jalretia.team.utils

import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView

/**
 * Selection details of one attachment row; its key is the file path the row shows.
 */
class PathDetails : ItemDetailsLookup.ItemDetails<String>() {

    var path: String = ""

    /* Set by FileDetailsLookup from the row's holder when a touch hits it */
    var itemPosition: Int = RecyclerView.NO_POSITION

    override fun getPosition(): Int = itemPosition

    override fun getSelectionKey(): String = path
}
