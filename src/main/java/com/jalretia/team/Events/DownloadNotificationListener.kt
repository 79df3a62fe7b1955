/*
 * Shows and updates a system notification for an OkDownload task and mirrors its state into
 * FilePreview, keyed by the file path of the matching Realm message. Callers may call setAction
 * and must then call initNotification before the task starts, because the callbacks dereference
 * manager and builder with !!. The same builder is updated on each callback and reposted under
 * task.id, so one notification moves from an indeterminate start, to byte progress, to a
 * completed, failed or cancelled state. taskEnd also removes the task from
 * FileManager.downloadList and, after a delay, runs the optional attached runnable.
 */
package com.jalretia.team.Events

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Persistence.FileManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.R
import com.jalretia.team.utils.Utils
import com.jalretia.zextrasfilepreview.FilePreview
import com.jalretia.zextrasfilepreview.Utils.Enums.DownloadStatus

class DownloadNotificationListener : DownloadListener4WithSpeed() {

    private val context = TeamApplication.teamContext.applicationContext
    /**
     * Expected size in bytes, taken from the Realm message in infoReady rather than from the
     * server response; stays 0 if no message is found.
     */
    private var totalLength: Int = 0
    private var manager: NotificationManager? = null
    private var builder: NotificationCompat.Builder? = null
    private var action: NotificationCompat.Action? = null

    //attach && release task end runnable
    private var taskEndRunnable: Runnable? = null

    fun attachTaskEndRunnable(taskEndRunnable: Runnable) {
        this.taskEndRunnable = taskEndRunnable
    }

    fun releaseTaskEndRunnable() {
        this.taskEndRunnable = null
    }

    /**
     * Only takes effect when called before initNotification, which is where the action is added to
     * the builder.
     */
    fun setAction(action: NotificationCompat.Action) {
        this.action  = action
    }


    fun initNotification(fileName: String) {
        manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val contentTitle : String  = fileName
        val channelId = "download_channel"
        // Channels exist only from Android O; creating a channel whose id already exists does not
        // add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = context.getString(R.string.downloads_channel)
            val notificationChannel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH)
            manager?.createNotificationChannel(notificationChannel)
        }
        builder = NotificationCompat.Builder(context, channelId)
        builder!!.setDefaults(Notification.DEFAULT_LIGHTS)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(contentTitle)
                .setSmallIcon(R.drawable.ic_eva_cloud_download_outline)
        if(action != null)
            builder!!.addAction(action!!)
    }

    /**
     * Opens a Realm instance for the lookup and closes it before returning, with the task tag as a
     * string serving as the key for RealmManager.getMessage. Returns an empty string when no
     * message matches, and it runs on every progress callback.
     */
    fun getFilePath(task: DownloadTask) : String {
        val realm = RealmManager.getRealmInstance()
        val messageToAttach = RealmManager.getMessage(task.tag.toString(), realm)

        val filePath = messageToAttach?.getFilePath() ?: ""
        RealmManager.closeRealmInstance(realm)
        return filePath
    }

    override fun taskStart(task: DownloadTask) {
        Log.d(TAG, "taskStart")
        builder!!.setTicker("taskStart")
                 .setOngoing(true)
                 .setAutoCancel(false)
                 .setContentText(context.getString(R.string.download_task_started))
                 .setProgress(0, 0, true)
        // Using task.id as the notification id makes every later notify replace this same
        // notification.
        manager!!.notify(task.id, builder!!.build())
    }

    override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: Map<String, List<String>>) {
        builder!!.setTicker("connectStart")
                .setContentText(context.getString(R.string.starting_download))
                .setProgress(0, 0, true)
                .setSmallIcon(R.drawable.ic_eva_cloud_download_outline)
        manager!!.notify(task.id, builder!!.build())
        FilePreview.setDownloadState(getFilePath(task), DownloadStatus.START)
    }

    override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: Map<String, List<String>>) {
    }

    override fun infoReady(task: DownloadTask, info: BreakpointInfo, fromBreakpoint: Boolean, model: Listener4SpeedAssistExtend.Listener4SpeedModel) {
        Log.d(TAG, "infoReady $info $fromBreakpoint")
        val realm = RealmManager.getRealmInstance()
        val messageToAttach = RealmManager.getMessage(task.tag.toString(), realm)

        // The stored size is narrowed to Int here; it serves as both the progress bar maximum and
        // the divisor in progress.
        totalLength = messageToAttach?.sizeInBytes?.toInt() ?: 0
        RealmManager.closeRealmInstance(realm)
    }

    override fun progressBlock(task: DownloadTask, blockIndex: Int, currentBlockOffset: Long, blockSpeed: SpeedCalculator) {
    }

    override fun progress(task: DownloadTask, currentOffset: Long, taskSpeed: SpeedCalculator) {
        Log.d(TAG, "progress $currentOffset")
        builder!!.setContentText( "${Utils.fromBytesToSizeString(currentOffset.toFloat())} of ${Utils.fromBytesToSizeString(totalLength.toFloat())} - ${taskSpeed.speed()}")
                .setSmallIcon(R.drawable.ic_eva_cloud_download_outline)
                .setColor(Color.BLUE)
                .setProgress(totalLength, currentOffset.toInt(), false)
                .setOngoing(true)
        manager!!.notify(task.id, builder!!.build())

        // Percentage for FilePreview: 512 bytes of 2048 gives 512 / 2048 * 100 = 25; with an
        // unknown size of 0 it reports 0 instead of dividing by zero.
        var progress: Int = if (totalLength > 0) (currentOffset.toFloat() / totalLength * 100).toInt() else 0
        FilePreview.setDownloadProgress(getFilePath(task), progress)
    }

    override fun blockEnd(task: DownloadTask, blockIndex: Int, info: BlockInfo, blockSpeed: SpeedCalculator) {
    }

    override fun taskEnd(task: DownloadTask, cause: EndCause,
                         realCause: Exception?, taskSpeed: SpeedCalculator) {
        Log.d(TAG, "taskEnd $cause $realCause")
        // Drops the task's entry, keyed by its tag, whatever the end cause.
        FileManager.downloadList.remove(task.tag.toString())
        val filePath = getFilePath(task)
        // Other end causes leave the builder in its last progress state; the actions are still
        // cleared and the notification is still reposted.
        when {
            EndCause.COMPLETED == cause -> {
                builder!!.setProgress(0, 0, false)
                         .setContentText(context.getString(R.string.download_complete))
                         .setOngoing(false)
                         .setAutoCancel(true)
                         .setSmallIcon(R.drawable.ic_eva_checkmark_circle_outline).setColor(Color.GREEN)
                FilePreview.setDownloadState(filePath, DownloadStatus.UNSET)
            }
            EndCause.ERROR == cause -> {
                builder!!
                        .setSmallIcon(R.drawable.ic_eva_alert_circle_outline).setColor(Color.RED)
                        .setContentText(context.getString(R.string.download_failed))
                        .setProgress(0, 0, false)
                        .setOngoing(false)
                        .setAutoCancel(true)
                FilePreview.setDownloadState(filePath, DownloadStatus.ERROR)
            }

            EndCause.CANCELED == cause -> {
                builder!!
                        .setSmallIcon(R.drawable.ic_eva_close_circle_outline).setColor(Color.RED)
                        .setContentText("Download cancelled")
                        .setProgress(0, 0, false)
                        .setOngoing(false)
                        .setAutoCancel(true)
                FilePreview.setDownloadState(filePath, DownloadStatus.CANCELLED)
            }
            else -> {
            }
        }

        // Removes the action added in initNotification, so the final notification no longer shows
        // it.
        builder?.mActions?.clear()

        // Runs 1500 ms later on the main thread: first the attached runnable, if any, then the
        // final notification.
        Handler(Looper.getMainLooper()).postDelayed({
            taskEndRunnable?.run()
            manager?.notify(task.id, builder?.build())
        }, 1500)
    }

    companion object {
        private const val TAG = "NotificationActivity"
    }
}
