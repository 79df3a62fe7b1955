/*
 * Runs once per call, checking at most the single-conversation channel and then the group channel.
 * Two preference flags record which channels have already been asked about; each flag is set
 * before the dialog is shown. The method calls itself to move on to the next channel, either right
 * away when the single channel is fine or when the user cancels the dialog.
 */
package com.jalretia.team.utils

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.afollestad.materialdialogs.MaterialDialog
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.R

/**
 * MIUI gives new notification channels a low importance, so message notifications neither pop up
 * nor sound. Once per channel (single, then group conversations) the user is asked to raise it.
 */
object XiaomiUtils {

    fun checkNotificationPriority(activity: Activity) {
        if (!Build.MANUFACTURER.equals("xiaomi", ignoreCase = true) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A channel that does not exist yet counts as high importance, so no dialog is shown for
        // it.
        fun isLow(channelID: String) =
            (notificationManager.getNotificationChannel(channelID)?.importance ?: NotificationManager.IMPORTANCE_HIGH) < NotificationManager.IMPORTANCE_HIGH

        when {
            // The flag is set before the check, so each channel is asked about at most once, even
            // if the dialog is dismissed.
            !PreferencesManager.settingsXiaomiSingleConversationsRequested -> {
                PreferencesManager.settingsXiaomiSingleConversationsRequested = true
                if (isLow(Const.NOTIFICATION_SINGLE_CHANNEL_ID))
                    showDialog(activity, R.string.xiaomi_single_notifications_message, Const.NOTIFICATION_SINGLE_CHANNEL_ID)
                else
                    checkNotificationPriority(activity)
            }
            // Once both flags are set, neither branch matches and the method does nothing.
            !PreferencesManager.settingsXiaomiGroupConversationsRequested -> {
                PreferencesManager.settingsXiaomiGroupConversationsRequested = true
                if (isLow(Const.NOTIFICATION_GROUP_CHANNEL_ID))
                    showDialog(activity, R.string.xiaomi_group_notifications_message, Const.NOTIFICATION_GROUP_CHANNEL_ID)
            }
        }
    }

    private fun showDialog(activity: Activity, message: Int, channelID: String) {
        MaterialDialog(activity).show {
            title(R.string.xiaomi_notifications_title)
            message(message)
            // The settings button does not chain on; the group channel is asked about on a later
            // call.
            positiveButton(R.string.xiaomi_open_settings) {
                Utils.goToNotificationChannelSettings(activity, channelID)
            }
            negativeButton(R.string.cancel) {
                // The next channel is asked about at once.
                checkNotificationPriority(activity)
            }
        }
    }
}
