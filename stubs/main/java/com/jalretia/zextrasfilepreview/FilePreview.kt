// Stand-in for the in-house file-preview library (com.jalretia.zextrasfilepreview): opens FilePreviewActivity on a file and keeps its download state and progress.
package com.jalretia.zextrasfilepreview

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.jalretia.zextrasfilepreview.Utils.Enums.DownloadStatus

object FilePreview {

    /** The file that FileManager's share, open and save calls act on. */
    var filePath: String? = null

    /** What the preview screen shows; one preview at a time. */
    internal class Preview(
        val appName: String,
        val filePath: String,
        val fileName: String,
        val fileType: String?,
        val onDownloadCanceled: () -> Unit,
        val onDownloadRetried: () -> Unit
    ) {
        var status: DownloadStatus = DownloadStatus.UNSET
        var progress: Int = 0
        var downloading: Boolean = false
    }

    internal var current: Preview? = null
        private set

    /** The open preview screen, told of every change of [current]. */
    internal var listener: (() -> Unit)? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    fun startPreview(
        activity: Activity,
        appName: String,
        filePath: String,
        fileName: String,
        fileType: String? = null,
        isDownloading: Boolean = false,
        onDownloadCanceled: () -> Unit = {},
        onDownloadRetried: () -> Unit = {}
    ) {
        this.filePath = filePath
        current = Preview(appName, filePath, fileName, fileType, onDownloadCanceled, onDownloadRetried).apply {
            downloading = isDownloading
            if (isDownloading) status = DownloadStatus.START
        }
        activity.startActivity(Intent(activity, FilePreviewActivity::class.java))
    }

    /** UNSET after a finished download; START, ERROR and CANCELLED as the download goes. */
    fun setDownloadState(filePath: String, state: DownloadStatus) {
        update(filePath) {
            status = state
            downloading = state == DownloadStatus.START
            if (state == DownloadStatus.START) progress = 0
        }
    }

    /** Progress in percent, 0 to 100. */
    fun setDownloadProgress(filePath: String, progress: Int) {
        update(filePath) {
            this.progress = progress.coerceIn(0, 100)
            downloading = true
        }
    }

    private fun update(filePath: String, change: Preview.() -> Unit) {
        mainHandler.post {
            val preview = current ?: return@post
            if (preview.filePath != filePath) return@post
            preview.change()
            listener?.invoke()
        }
    }
}
