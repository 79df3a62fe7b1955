// Stand-in for net.gotev:uploadservice v4: what the upload notification shows while an upload runs and when it ends.
package net.gotev.uploadservice.data

import android.app.PendingIntent
import android.graphics.Bitmap

data class UploadNotificationConfig(
    val notificationChannelId: String,
    val isRingToneEnabled: Boolean,
    val progress: UploadNotificationStatusConfig,
    val success: UploadNotificationStatusConfig,
    val error: UploadNotificationStatusConfig,
    val cancelled: UploadNotificationStatusConfig
)

data class UploadNotificationStatusConfig @JvmOverloads constructor(
    val title: String,
    val message: String,
    val iconResourceID: Int = android.R.drawable.ic_menu_upload,
    val iconColorInt: Int = 0,
    val largeIcon: Bitmap? = null,
    val clickIntent: PendingIntent? = null,
    /** Remove the notification when this status is reached. */
    val autoClear: Boolean = false
)
