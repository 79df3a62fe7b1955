// Stand-in for the in-house file-preview library (com.jalretia.zextrasfilepreview): file type, MIME type, share, open and save of FilePreview.filePath.
package com.jalretia.zextrasfilepreview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import com.google.android.material.snackbar.Snackbar
import com.jalretia.zextrasfilepreview.Utils.Enums.FileType
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale

object FileManager {

    fun getFileType(file: File): FileType = FileType.initFromMimeType(getMimeType(file) ?: "")

    /** From the file's extension; null when the extension is unknown. */
    fun getMimeType(file: File): String? {
        val extension = file.extension.lowercase(Locale.ROOT)
        if (extension.isEmpty()) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    /** Shares the file at [FilePreview.filePath] through the system chooser. */
    fun shareItemIntent(context: Context, chooserTitle: String) {
        val file = currentFile() ?: return
        val intent = Intent(Intent.ACTION_SEND)
            .setType(getMimeType(file) ?: "*/*")
            .putExtra(Intent.EXTRA_STREAM, contentUri(context, file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        start(context, Intent.createChooser(intent, chooserTitle))
    }

    /** Opens the file at [FilePreview.filePath] in another app. */
    fun openItemIntent(context: Context) {
        val file = currentFile() ?: return
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(contentUri(context, file), getMimeType(file) ?: "*/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        start(context, intent)
    }

    /**
     * Copies the file at [FilePreview.filePath] to the shared storage: images to Pictures, videos
     * to Movies, anything else to Download. The result is told on [snackBarView].
     */
    fun saveFileInExternalDir(context: Context, snackBarView: View) {
        val file = currentFile() ?: return
        val mimeType = getMimeType(file) ?: "application/octet-stream"
        val fileType = getFileType(file)
        val directory = when (fileType) {
            FileType.IMAGE -> Environment.DIRECTORY_PICTURES
            FileType.VIDEO -> Environment.DIRECTORY_MOVIES
            else -> Environment.DIRECTORY_DOWNLOADS
        }
        val saved = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val collection = when (fileType) {
                    FileType.IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    FileType.VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    else -> MediaStore.Downloads.EXTERNAL_CONTENT_URI
                }
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, directory)
                }
                val uri = context.contentResolver.insert(collection, values)
                val output = uri?.let { context.contentResolver.openOutputStream(it) }
                output?.use { out -> FileInputStream(file).use { it.copyTo(out) } } != null
            } else {
                @Suppress("DEPRECATION")
                val folder = Environment.getExternalStoragePublicDirectory(directory)
                folder.mkdirs()
                FileInputStream(file).use { input ->
                    FileOutputStream(File(folder, file.name)).use { input.copyTo(it) }
                }
                true
            }
        } catch (e: Exception) {
            false
        }
        val where = when (fileType) {
            FileType.IMAGE, FileType.VIDEO -> "gallery"
            else -> "Downloads"
        }
        val text = if (saved) "${file.name} saved to $where" else "${file.name} could not be saved"
        Snackbar.make(snackBarView, text, Snackbar.LENGTH_LONG).show()
    }

    private fun currentFile(): File? {
        val path = FilePreview.filePath ?: return null
        return File(path).takeIf { it.exists() }
    }

    /** A content URI from the app's FileProvider (authority "<package>.fileprovider"). */
    private fun contentUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

    private fun start(context: Context, intent: Intent) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No app can open this file", Toast.LENGTH_LONG).show()
        }
    }
}
