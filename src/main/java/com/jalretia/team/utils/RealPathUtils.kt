package com.jalretia.team.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Persistence.FileManager
import java.io.File
import java.io.FileOutputStream

/**
 * Turns a picked or shared Uri into a file path the upload can read. Content is copied into the
 * temporary files directory, which FileManager.clearTempFilesDirectory empties.
 */
object RealPathUtils {

    val tempFilesDirectoryPath: String
        get() = TeamApplication.teamContext.filesDir.absolutePath + "/Temp"

    /* Null when the content cannot be read */
    fun getRealPath(context: Context, uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path
        }
        return try {
            val inputStream = context.contentResolver.openInputStream(uri) ?: return null
            val directory = File(tempFilesDirectoryPath)
            directory.mkdirs()
            // A new sub-directory per copy keeps the original name without overwriting another copy
            val file = File(File(directory, System.nanoTime().toString()).apply { mkdirs() }, FileManager.getFileNameFromUri(uri) ?: "file")
            inputStream.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
