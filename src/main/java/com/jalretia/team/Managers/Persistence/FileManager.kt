/*
 * Manages the app's local files for chat messages: creating capture files, opening previews,
 * emptying the download and temp folders, sending attachments and downloading message files into
 * one folder per conversation under the app's internal Download directory. Downloads are
 * OkDownload tasks kept in downloadList under their message UUID. Each task also gets a broadcast
 * receiver whose action is that UUID, so the notification's Cancel button reaches
 * cancelDownloadTask. Methods that read messages open their own Realm instance and close it before
 * returning, and isInsideDirectory checks each file name before a file is written into a
 * conversation folder.
 */
package com.jalretia.team.Managers.Persistence

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Events.DownloadNotificationListener
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Models.Realm.Message
import com.jalretia.team.R
import com.jalretia.team.utils.RealPathUtils
import com.jalretia.team.utils.Utils
import com.jalretia.zextrasfilepreview.FilePreview
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

object FileManager {

    val TAG = "FileManager"

    /**
     * Maps message UUID to its download task; a key here makes downloadFile skip a new download
     * and makes openFile show the preview as downloading.
     */
    val downloadList = HashMap<String, DownloadTask>()
    /**
     * Paths of files being uploaded; copyUploadedFile finds its entry by a substring match on the
     * old file name.
     */
    val uploadingFileNameList = arrayListOf<String>()

    /**
     * The stream is handed over still open, so closing it is up to onCompletion; an unknown MIME
     * type is passed as an empty string.
     */
    fun manageCropImageResult(imagePath: String, onCompletion: (String, String, InputStream) -> Unit) {
        val file = FileInputStream(File(imagePath))
        val mimeType = getMimeType(Uri.parse(imagePath))
        onCompletion(imagePath, mimeType ?: "", file)
    }

    @Throws(IOException::class)
    fun createImageFile(fileName: String?, context: Context): Uri {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        return if (fileName.isNullOrEmpty()) {
            val imageFile = File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
            val imagePath = imageFile.path
            Uri.parse(imagePath)
        } else {
            val imageFile = File.createTempFile("$fileName", null, storageDir)
            val imagePath = imageFile.path
            Uri.parse(imagePath)
        }
    }

    fun openFile(file: File, fileName: String? = null) {
        // Without a current activity there is nothing to start the preview from, so the call does
        // nothing.
        val activity = TeamApplication.currentActivity ?: return

        FilePreview.startPreview(activity, TeamApplication.teamContext.getString(R.string.app_name), file.absolutePath, fileName ?: file.name)
    }

    fun openFile(message: Message) {
        val messageUUID = message.uuid
        val conversationUUID = message.conversationUUID ?: return
        // The download is started before downloadList is read, so a download queued by this call
        // already shows as in progress in the preview.
        downloadFile(messageUUID, conversationUUID)
        val isDownloading = downloadList.containsKey(message.uuid)

        val activity = TeamApplication.currentActivity ?: return

        val filePath = message.getFilePath() ?: return
        // The cancel callback looks up the task only when it runs, so it cancels whatever download
        // is current for this message at that moment.
        FilePreview.startPreview(activity, TeamApplication.teamContext.getString(R.string.app_name), filePath, message.text ?: "", fileType = message.contentType, isDownloading = isDownloading,
            onDownloadCanceled = { downloadList[messageUUID]?.let { cancelDownloadTask(it) } },
            onDownloadRetried = { downloadFile(messageUUID, conversationUUID) })
    }

    /**
     * Deletes everything inside the Download folder but keeps the folder itself.
     */
    fun clearDownloadDirectory() {
        val downloadPath = TeamApplication.teamContext.filesDir.absolutePath + "/Download"
        val downloadFolder = File(downloadPath)
        if (downloadFolder.exists()) {
            val files = downloadFolder.listFiles()
            for (file in files) {
                file.deleteRecursively()
            }
        }
    }

    fun clearTempFilesDirectory() {
        val downloadPath = RealPathUtils.tempFilesDirectoryPath
        val downloadFolder = File(downloadPath)
        if (downloadFolder.exists()) {
            val files = downloadFolder.listFiles()
            for (file in files) {
                file.deleteRecursively()
            }
        }
    }

    /**
     * When only the user is known, the conversation is created first and its UUID is then read
     * from Realm. When both UUIDs are null, nothing is uploaded.
     */
    fun performFileUpload(conversationUUID: String?, userUUID: String?, filePath: String?, mimeType: String, description: String?, replyMessage: String?) {
        val context = TeamApplication.teamContext

        if(userUUID != null && conversationUUID == null){
            // The conversation has to exist on the server before the file can be uploaded to it
            NetworkManager.createConversation(userUUID, object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // The callback opens its own Realm instance and closes it before returning.
                    val realm = RealmManager.getRealmInstance()
                    val conversation = RealmManager.getMySingleConversationWithUser(userUUID, realm)
                    conversation?.uuid?.let {
                        NetworkManager.uploadBinary(it, filePath, mimeType, description, replyMessage = replyMessage)
                    }
                    RealmManager.closeRealmInstance(realm)
                }

                override fun onFailure(call: Call, e: IOException) {
                    TeamApplication.currentActivity?.runOnUiThread {
                        Toast.makeText(context, context.getString(R.string.cannot_create_conv_try), Toast.LENGTH_LONG).show()
                    }
                }
            })
        } else {
            conversationUUID?.let { NetworkManager.uploadBinary(it, filePath, mimeType, description, replyMessage = replyMessage) }
        }
    }

    internal fun downloadFile(messageUUID: String, conversationUUID: String) {
        val conversationFile = File(TeamApplication.teamContext.filesDir.absolutePath + "/Download/" + java.net.URLEncoder.encode(conversationUUID, "utf-8"))

        val realm = RealmManager.getRealmInstance()
        val message = RealmManager.getMessage(messageUUID, realm)

        val fileName = message?.getFileName()
        val text = message?.text ?: ""
        // A missing message counts as size 0; with 10 MB free, a 12 MB file shows the toast and
        // stops here.
        if(Utils.getAvailableInternalMemorySizeInBytes() < (message?.sizeInBytes ?: 0)){
            Toast.makeText(TeamApplication.teamContext, fileName + ": " + TeamApplication.teamContext?.getString(R.string.not_enough_space_download), Toast.LENGTH_LONG).show()
            RealmManager.closeRealmInstance(realm)
            return
        }
        RealmManager.closeRealmInstance(realm)

        if (fileName != null && !downloadList.containsKey(messageUUID) && isInsideDirectory(conversationFile, fileName)) {

            // Skip the download if the file is already stored locally
            if (!conversationFile.exists()) {
                conversationFile.mkdir()
            }
            else conversationFile.listFiles()?.forEach {
                if (it.name == fileName)
                    // The file is already present, so no task is created and downloadList is left
                    // unchanged.
                    return
            }

            val url = PreferencesManager.apiURL +
                    "/downloadFile?message_id=" + java.net.URLEncoder.encode(messageUUID, "utf-8") +
                    "&conversation_id=" + java.net.URLEncoder.encode(conversationUUID, "utf-8")
            Log.e("URL", url)

            // The auth token is sent as the Cookie header.
            val header = mapOf<String, List<String?>>(
                "Cookie" to listOf(PreferencesManager.authToken)
            )

            // setPassIfAlreadyCompleted(false) makes the file download again even when a completed
            // record exists, and progress is reported at most every 300 ms.
            val task = DownloadTask.Builder(
                url,
                TeamApplication.teamContext.filesDir.absolutePath + "/Download/" + java.net.URLEncoder.encode(conversationUUID, "utf-8"),
                fileName
            )
                .setFilename(fileName)
                .setMinIntervalMillisCallbackProcess(300)
                .setPassIfAlreadyCompleted(false)
                .setHeaderMapFields(header)
                .build()

            // cancelDownloadTask later reads the message UUID back from this tag.
            task.tag = messageUUID
            downloadList[messageUUID] = task

            // The receiver's action and the cancel intent's action are both the message UUID.
            // PendingIntents with different actions are told apart, so a request code of 0 for
            // every download does not merge them.
            TeamApplication.teamContext.registerReceiver(CancelReceiver(task), IntentFilter(messageUUID))
            val cancelIntent = Intent(messageUUID)

            val listener = DownloadNotificationListener()

            val pendingIntent = PendingIntent.getBroadcast(TeamApplication.teamContext, 0, cancelIntent, Utils.getPendingIntentFlags(true))
            listener.setAction(NotificationCompat.Action(0, "Cancel", pendingIntent))
            listener.initNotification(text)

            task.enqueue(listener)
        }
    }

    /**
     * Receives the notification's Cancel broadcast and cancels the one task it was built with.
     */
    class CancelReceiver(private val task: DownloadTask) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            FileManager.cancelDownloadTask(task)
        }
    }

    fun getFileNameFromUri(uri: Uri): String? {
        val uriStr: String = uri.toString()
        var fileName: String? = null
        when {
            uri.scheme?.let { it == "content" } ?: false -> {
                val contentResolver = TeamApplication.teamContext.contentResolver
                contentResolver?.query(uri, null, null, null, null).use{ cursor ->
                    if (cursor?.moveToFirst() == true) {
                        fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    }
                }
            }
            uriStr.startsWith("file://") -> {
                fileName = File(uriStr).name
            }
        }
        if (fileName.isNullOrEmpty()) {
            val path = uri.path
            val cut = path?.lastIndexOf('/') ?: -1
            fileName = if (cut != -1) {
                path?.substring(cut + 1)
            } else path
        }
        return fileName
    }

    /**
     * Paths from createImageFile have no scheme, so they go to the preview library's lookup by
     * file.
     */
    private fun getMimeType(uri: Uri): String? {
        val context = TeamApplication.teamContext

        return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            context.contentResolver.getType(uri).toString()
        } else {
            val path = uri.path ?: return null
            val file = File(path)
            com.jalretia.zextrasfilepreview.FileManager.getMimeType(file)
        }
    }

    /**
     * Returns 0 when there is no conversation or download path, or when the path is not an
     * existing directory; otherwise returns the number of entries in it.
     */
    fun getConversationFilesCount(conversationUUID: String): Int {
        val realm = RealmManager.getRealmInstance()
        val conv = RealmManager.getConversation(conversationUUID, realm)
        val path = conv?.getDownloadPath()
        RealmManager.closeRealmInstance(realm)
        if(path != null) {
            val file = File(path)
            if (file.exists() && file.isDirectory) {
                return file.listFiles()?.size ?: 0
            }
        }
        return 0
    }

    /**
     * Only the local copy is deleted; the message record stays in Realm.
     */
    fun deleteMessageFile(messageUUID: String) {
        val realm = RealmManager.getRealmInstance()
        val message = RealmManager.getMessage(messageUUID, realm)
        val filePath = message?.getFilePath()
        if(message != null && filePath != null){
            val file = File(filePath)
            if(file.exists()){
                file.delete()
            }
        }
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * The partial file is deleted and the breakpoint removed before the cancel, so a retry starts
     * from the first byte and not from the saved offset.
     */
    internal fun cancelDownloadTask(task: DownloadTask) {
        val realm = RealmManager.getRealmInstance()
        val message = RealmManager.getMessage(task.tag.toString(), realm)
        val filePath = message?.getFilePath()
        if(message != null && filePath != null){
            val file = File(filePath)
            if(file.exists()){
                file.delete()
            }
        }
        OkDownload.with().breakpointStore().remove(task.id)
        task.cancel()
        RealmManager.closeRealmInstance(realm)
    }

    fun copyUploadedFile(oldFileName: String, newFileName: String, conversationUUID: String) {
        // first throws NoSuchElementException when no uploading path contains the old name.
        val uploadFilePath = uploadingFileNameList.first { it.contains(oldFileName) }
        val newPath = TeamApplication.teamContext.filesDir.absolutePath + "/Download/" + java.net.URLEncoder.encode(conversationUUID, "utf-8")
        val uploadFile = File(uploadFilePath)
        uploadingFileNameList.removeAll{it.contains(oldFileName)}
        val newDir = File(newPath)
        if (!newDir.exists()) {
            newDir.mkdir()
        }
        if (isInsideDirectory(newDir, newFileName)) {
            // copyTo does not overwrite, so it throws if the conversation folder already holds a
            // file with this name.
            uploadFile.copyTo(File("$newPath/$newFileName"))
        }
    }

    /**
     * Resolves both paths to canonical form and requires the target to lie below the folder. With
     * folder /d/conv, a.pdf passes, ../x resolves to /d/x and fails, and the added separator also
     * rejects a sibling such as /d/conv2.
     */
    private fun isInsideDirectory(directory: File, name: String): Boolean {
        val base = directory.canonicalFile
        val target = File(base, name).canonicalFile
        return target.path.startsWith(base.path + File.separator)
    }



}
