// Stand-in for net.gotev:uploadservice v4: uploads one file as the raw request body with okhttp, on a background thread, with progress, retries and a notification.
package net.gotev.uploadservice.protocols.binary

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.exceptions.UploadError
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserver
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Builds one upload from its setters, then startUpload checks that the file exists, builds the
 * notification config once and runs upload on the shared executor, returning the id at once. Each
 * try streams the file through ProgressBody, which passes every change of percent to the
 * notification and to RequestObserver.dispatch; the server's answer then gives success or error,
 * followed by a completion dispatch. Unlike the library, which runs uploads inside its own Android
 * service, this stub uses a plain background thread.
 */
class BinaryUploadRequest(context: Context, private val serverUrl: String) {

    private val context: Context = context.applicationContext
    private var method = "POST"
    private val headers = ArrayList<Pair<String, String>>()
    private var uploadId: String = UUID.randomUUID().toString()
    private var filePath: String? = null
    private var maxRetries = 0
    private var notificationConfig: ((context: Context, uploadId: String) -> UploadNotificationConfig)? = null

    fun setMethod(method: String) = apply { this.method = method.uppercase() }

    fun addHeader(headerName: String, headerValue: String) = apply { headers.add(headerName to headerValue) }

    fun setUploadID(uploadID: String) = apply { uploadId = uploadID }

    fun setFileToUpload(path: String) = apply { filePath = path }

    /** Further tries after a failed connection; an error answer from the server is not retried. */
    fun setMaxRetries(maxRetries: Int) = apply { this.maxRetries = maxRetries }

    fun setNotificationConfig(config: (context: Context, uploadId: String) -> UploadNotificationConfig) =
        apply { notificationConfig = config }

    /** Starts the upload in the background and returns its id. */
    fun startUpload(): String {
        val file = File(filePath ?: throw IllegalArgumentException("Set the file to upload first"))
        if (!file.exists()) throw IOException("Could not find file at path: ${file.path}")
        val id = uploadId
        val notification = notificationConfig?.invoke(context, id)
        UploadServiceConfig.executor.execute { upload(id, file, notification) }
        return id
    }

    private fun upload(id: String, file: File, notification: UploadNotificationConfig?) {
        val startTime = System.currentTimeMillis()
        val total = file.length()
        var retries = 0
        var lastPercent = -1
        notify(id, notification, notification?.progress, false, 0, total)
        while (true) {
            val info = { sent: Long -> UploadInfo(id, startTime, sent, total, retries) }
            val contentType = headers.lastOrNull { it.first.equals("Content-Type", true) }?.second?.toMediaTypeOrNull()
            val body = ProgressBody(file, contentType) { sent ->
                val percent = if (total > 0) (sent * 100 / total).toInt() else 100
                if (percent != lastPercent) {
                    lastPercent = percent
                    notify(id, notification, notification?.progress, false, sent, total)
                    RequestObserver.dispatch(false) { onProgress(it, info(sent)) }
                }
            }
            val request = Request.Builder().url(serverUrl).method(method, body).apply {
                headers.forEach { (name, value) -> header(name, value) }
            }.build()
            try {
                client.newCall(request).execute().use { response ->
                    val responseHeaders = LinkedHashMap<String, String>()
                    response.headers.forEach { (name, value) -> responseHeaders[name] = value }
                    val serverResponse = ServerResponse(response.code, response.body?.bytes() ?: ByteArray(0), responseHeaders)
                    val done = info(total)
                    if (serverResponse.isSuccessful) {
                        notify(id, notification, notification?.success, true, total, total)
                        RequestObserver.dispatch(false) { onSuccess(it, done, serverResponse) }
                    } else {
                        notify(id, notification, notification?.error, true, total, total)
                        RequestObserver.dispatch(false) { onError(it, done, UploadError(serverResponse)) }
                    }
                    RequestObserver.dispatch(true) { onCompleted(it, done) }
                }
                return
            } catch (e: IOException) {
                // A failed connection is tried again straight away, with no wait, unlike the
                // library, which waits between retries with a growing delay.
                if (retries < maxRetries) {
                    retries++
                    lastPercent = -1
                    continue
                }
                val failed = info(0)
                notify(id, notification, notification?.error, true, 0, total)
                RequestObserver.dispatch(false) { onError(it, failed, e) }
                RequestObserver.dispatch(true) { onCompleted(it, failed) }
                return
            }
        }
    }

    private fun notify(
        id: String,
        config: UploadNotificationConfig?,
        status: UploadNotificationStatusConfig?,
        finished: Boolean,
        sent: Long,
        total: Long
    ) {
        config ?: return
        status ?: return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        val notificationId = id.hashCode()
        if (finished && status.autoClear) {
            manager.cancel(notificationId)
            return
        }
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Notification.Builder(context, config.notificationChannelId)
        else
            @Suppress("DEPRECATION") Notification.Builder(context)
        builder.setContentTitle(status.title)
            .setContentText(status.message)
            .setSmallIcon(status.iconResourceID)
            .setOngoing(!finished)
            .setAutoCancel(finished)
            .setOnlyAlertOnce(!config.isRingToneEnabled)
        if (status.iconColorInt != 0) builder.setColor(status.iconColorInt)
        status.largeIcon?.let { builder.setLargeIcon(it) }
        status.clickIntent?.let { builder.setContentIntent(it) }
        if (!finished) builder.setProgress(100, if (total > 0) (sent * 100 / total).toInt() else 0, false)
        manager.notify(notificationId, builder.build())
    }

    /** The file as the body, telling how many bytes are written so far. */
    private class ProgressBody(
        private val file: File,
        private val type: MediaType?,
        private val onProgress: (Long) -> Unit
    ) : RequestBody() {
        override fun contentType(): MediaType? = type
        override fun contentLength(): Long = file.length()
        override fun writeTo(sink: BufferedSink) {
            file.source().use { source ->
                var sent = 0L
                onProgress(0)
                while (true) {
                    val read = source.read(sink.buffer, 8192)
                    if (read == -1L) break
                    sink.emit()
                    sent += read
                    onProgress(sent)
                }
            }
        }
    }

    companion object {
        private val client by lazy { OkHttpClient() }
    }
}
