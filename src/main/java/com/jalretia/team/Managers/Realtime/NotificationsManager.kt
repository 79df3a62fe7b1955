/*
 * Builds and posts the app's notifications: the channels they post to, a notification per
 * conversation with unread messages plus a shared group summary, incoming, missed and ongoing call
 * notifications, and a low-storage notice. Each posting method reads the app context through the
 * context getter. The Realm-backed methods open their own instance and close it in a finally
 * block, so no Realm state outlives a call. On Android O and later the channels must exist before
 * anything is posted, because each builder names a channel id from the channels list. Message
 * notifications and the summary share MESSAGES_GROUP, and cancelNotification uses that group to
 * decide when the summary goes.
 */
package com.jalretia.team.Managers.Realtime

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import androidx.core.app.TaskStackBuilder
import com.jalretia.team.Activities.Call.IncomingCallActivity
import com.jalretia.team.Activities.Call.VideoCallFragment.VideoCallFragmentHostActivity
import com.jalretia.team.Activities.Conversation.Conversation.ConversationActivity
import com.jalretia.team.Activities.Main.MainActivity
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.R
import com.jalretia.team.Services.Receivers.CallNotificationReceiver
import com.jalretia.team.Services.Receivers.MessageReplyReceiver
import com.jalretia.team.utils.Const
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Every notification of the app but downloads and uploads. Each one is posted under a tag and the
 * id Utils.getIntIdFromString(tag), the pair the rest of the app cancels it with:
 * the conversation UUID for messages, conversation UUID + "_call" for the ongoing call and
 * "incoming_call_<meetingID>" for an incoming or missed call.
 */
object NotificationsManager {

    /**
     * The group key that every message notification and the summary share; cancelNotification
     * finds the remaining message notifications by this value.
     */
    private const val MESSAGES_GROUP = "com.jalretia.team.notifications.messages"
    private const val SUMMARY_TAG = "messages_summary"
    private const val LOW_MEMORY_TAG = "low_memory"
    private const val MAX_MESSAGE_LINES = 5

    /**
     * This is a getter, not a stored field, so each access reads TeamApplication.teamContext
     * again.
     */
    private val context: Context
        get() = TeamApplication.teamContext

    //region CHANNELS
    private class ChannelInfo(val id: String, val nameRes: Int, val importance: Int)

    /**
     * This list is the only source of channel ids for both creating and deleting channels. An id
     * removed from it is deleted by updateNotificationChannels, together with the user's settings
     * for that channel.
     */
    private val channels = listOf(
        ChannelInfo(Const.NOTIFICATION_SINGLE_CHANNEL_ID, R.string.notification_channel_single, NotificationManagerCompat.IMPORTANCE_HIGH),
        ChannelInfo(Const.NOTIFICATION_GROUP_CHANNEL_ID, R.string.notification_channel_group, NotificationManagerCompat.IMPORTANCE_HIGH),
        ChannelInfo(Const.NOTIFICATION_INSTANT_MEETING_CHANNEL_ID, R.string.notification_channel_instant_meetings, NotificationManagerCompat.IMPORTANCE_HIGH),
        ChannelInfo(Const.NOTIFICATION_SPACE_AND_CHANNELS_CHANNEL_ID, R.string.notification_channel_spaces_and_channels, NotificationManagerCompat.IMPORTANCE_HIGH),
        ChannelInfo(Const.NOTIFICATION_CALL_CHANNEL_ID, R.string.notification_channel_call, NotificationManagerCompat.IMPORTANCE_HIGH),
        ChannelInfo(Const.NOTIFICATION_ADVICE_CHANNEL_ID, R.string.notification_channel_advice, NotificationManagerCompat.IMPORTANCE_DEFAULT),
        ChannelInfo(Const.NOTIFICATION_UPLOAD_CHANNEL_ID, R.string.notification_channel_upload, NotificationManagerCompat.IMPORTANCE_LOW),
        ChannelInfo(Const.NOTIFICATION_SUMMARY_CHANNEL_ID, R.string.notification_channel_summary, NotificationManagerCompat.IMPORTANCE_LOW)
    )

    /**
     * Creating a channel that exists already changes only its name, so the user's settings stay.
     */
    fun createNotificationChannels() {
        /**
         * Channels only exist from API 26. On older versions the defaults set per notification in
         * showNotification take their place.
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (info in channels) {
            val channel = NotificationChannel(info.id, context.getString(info.nameRes), info.importance)
            // Only the call channel rings, using the default ringtone with ringtone usage
            // attributes. On Android, sound and vibration are fixed once a channel exists, so
            // changes here reach only newly created channels.
            if (info.id == Const.NOTIFICATION_CALL_CHANNEL_ID) {
                channel.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
            }
            // Vibration is turned on for the five channels with IMPORTANCE_HIGH; the others keep
            // the system default.
            if (info.importance >= NotificationManagerCompat.IMPORTANCE_HIGH) channel.enableVibration(true)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * After an update: channels whose ids are no longer used are deleted, then the current ones
     * are created.
     */
    fun updateNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val ids = channels.map { it.id }
        // The app's existing channels are matched against the current list by id, and every
        // channel whose id is not listed is deleted.
        for (channel in notificationManager.notificationChannels) {
            if (!ids.contains(channel.id)) notificationManager.deleteNotificationChannel(channel.id)
        }
        // Current channels are created after the deletions, so a channel that is still listed is
        // never deleted.
        createNotificationChannels()
    }
    //endregion

    //region MESSAGES
    /**
     * Shows the conversation's unread messages, with an inline reply. alert is false when the
     * notification is only rebuilt (a message was edited or deleted): it then makes no sound.
     * With no unread message left the notification is removed.
     */
    fun showNotification(conversationUUID: String, alert: Boolean) {
        // Every return inside the try, including the early ones, passes through finally, which
        // closes this instance.
        val realm = RealmManager.getRealmInstance()
        try {
            // When the conversation is not found, the method returns without cancelling a
            // notification that may already be posted.
            val conversation = RealmManager.getConversation(conversationUUID, realm) ?: return
            val tag = conversationUUID
            val id = Utils.getIntIdFromString(tag)

            // Nothing is posted for the conversation the user has open in front of them.
            val openConversation = (TeamApplication.currentActivity as? ConversationActivity)?.conversationUUID
            // Messages are sorted by date so that last() is the newest one, which supplies the
            // content text and the timestamp.
            val unreadMessages = RealmManager.getMessages(conversation.orderUnreadMessagesUUID.toTypedArray(), realm)
                .sortedBy { it.date }
            // There are three cases for removing the notification: no unread messages,
            // notifications disabled for the conversation, or the conversation open in the
            // foreground. Cancelling through cancelNotification can also remove the summary.
            if (unreadMessages.isEmpty() || !conversation.notificationsEnabled() ||
                (!RealtimeManager.isBackground && openConversation == conversationUUID)) {
                cancelNotification(id, tag)
                return
            }

            val conversationType = conversation.getConversationType()
            // When the conversation type has an empty channel id, the notification falls back to
            // the single-conversation channel.
            val channelID = conversationType.channelID.ifEmpty { Const.NOTIFICATION_SINGLE_CHANNEL_ID }
            val lines = unreadMessages.map { it.getNotificationText(conversationType.value) }
            val style = NotificationCompat.InboxStyle()
            lines.takeLast(MAX_MESSAGE_LINES).forEach { style.addLine(it) }

            val builder = NotificationCompat.Builder(context, channelID)
                .setSmallIcon(R.drawable.ic_eva_people_outline)
                .setContentTitle(conversation.getConversationTitle())
                .setContentText(lines.last())
                .setStyle(style)
                .setNumber(unreadMessages.size)
                .setWhen(unreadMessages.last().date)
                .setShowWhen(true)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setGroup(MESSAGES_GROUP)
                .setAutoCancel(true)
                .setContentIntent(conversationPendingIntent(conversationUUID, id))
                .addAction(replyAction(conversationUUID, id))
            if (alert) {
                // Below Android O there are no channels: the per-type preferences decide.
                var defaults = Notification.DEFAULT_LIGHTS
                // The flags are combined, for example sound on and vibration off gives
                // DEFAULT_LIGHTS or DEFAULT_SOUND.
                if (conversation.soundEnabled()) defaults = defaults or Notification.DEFAULT_SOUND
                if (conversation.vibrationEnabled()) defaults = defaults or Notification.DEFAULT_VIBRATE
                builder.setDefaults(defaults)
            } else {
                builder.setSilent(true)
            }

            // Posting with the same tag and id replaces this conversation's earlier notification.
            // The summary is posted afterwards, once the group has a child.
            NotificationManagerCompat.from(context).notify(tag, id, builder.build())
            showSummaryNotification()
            // The launcher badge shows the unread total over all conversations, not only this one.
            ShortcutBadger.applyCount(context, RealmManager.getTotalUnreadMessageCount(realm))
        } finally {
            RealmManager.closeRealmInstance(realm)
        }
    }

    /**
     * The reply action MessageReplyReceiver reads: its action, the conversation id extra and the
     * conversation id as RemoteInput key. Mutable, so the system can add the typed text.
     */
    private fun replyAction(conversationUUID: String, requestCode: Int): NotificationCompat.Action {
        val intent = Intent(context, MessageReplyReceiver::class.java)
            .setAction(Const.Actions.REPLY_ACTION)
            .putExtra(Const.CONVERSATION_ID, conversationUUID)
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, Utils.getPendingIntentFlags(true))
        // The RemoteInput key is the conversation UUID, so the receiver must look up the typed
        // text with that same key.
        val remoteInput = RemoteInput.Builder(conversationUUID)
            .setLabel(context.getString(R.string.notification_reply))
            .build()
        return NotificationCompat.Action.Builder(R.drawable.ic_eva_arrow_upward, context.getString(R.string.notification_reply), pendingIntent)
            .addRemoteInput(remoteInput)
            .setAllowGeneratedReplies(true)
            .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
            .build()
    }

    private fun conversationPendingIntent(conversationUUID: String, requestCode: Int): PendingIntent? {
        val intent = Intent(context, ConversationActivity::class.java)
            .putExtra(ConversationActivity.CONVERSATION_ID_EXTRA, conversationUUID)
        // The back stack puts MainActivity under the conversation, so pressing back from the
        // conversation leads there.
        return TaskStackBuilder.create(context)
            .addNextIntent(Intent(context, MainActivity::class.java))
            .addNextIntent(intent)
            .getPendingIntent(requestCode, Utils.getPendingIntentFlags())
    }

    /**
     * The summary is reposted after every message notification; because its tag and id are fixed,
     * it replaces itself instead of piling up.
     */
    private fun showSummaryNotification() {
        val notification = NotificationCompat.Builder(context, Const.NOTIFICATION_SUMMARY_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_eva_people_outline)
            .setContentTitle(context.getString(R.string.notification_new_messages))
            .setGroup(MESSAGES_GROUP)
            .setGroupSummary(true)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), Utils.getPendingIntentFlags()))
            .build()
        NotificationManagerCompat.from(context).notify(SUMMARY_TAG, Utils.getIntIdFromString(SUMMARY_TAG), notification)
    }

    /**
     * The tag and id must be the same pair the notification was posted with.
     */
    fun cancelNotification(id: Int, tag: String) {
        Utils.cancelNotification(context, tag, id)

        // The summary goes with the last message notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val active = notificationManager.activeNotifications
            // The notification being cancelled is excluded because it may still be listed right
            // after cancellation. For example, with A and B shown, cancelling A leaves B, so the
            // summary stays; cancelling B then leaves none, and the summary is removed.
            if (active.none { it.notification.group == MESSAGES_GROUP && it.tag != SUMMARY_TAG && !(it.tag == tag && it.id == id) })
                Utils.cancelNotification(context, SUMMARY_TAG, Utils.getIntIdFromString(SUMMARY_TAG))
        }
    }
    //endregion

    //region CALLS
    /**
     * missed false: the incoming call, which opens IncomingCallActivity (full screen on a locked
     * device). missed true: the missed call, in its place, which opens the conversation.
     */
    fun showCallSystemNotification(conversationUUID: String, meetingID: String, missed: Boolean) {
        val realm = RealmManager.getRealmInstance()
        try {
            val conversation = RealmManager.getConversation(conversationUUID, realm) ?: return
            // The tag is keyed by meeting, so the missed-call notification has the same tag and id
            // as the incoming one and takes its place.
            val tag = "incoming_call_$meetingID"
            val id = Utils.getIntIdFromString(tag)
            // In a user room the title is the conversation's name, or empty when the name is null.
            val title = if (conversation.getConversationType() == Enums.ConversationTypes.USER_ROOM)
                conversation.name ?: "" else conversation.getConversationTitle()

            val builder = if (missed) {
                // The advice channel has default importance, so a missed call neither rings nor
                // uses the call channel.
                NotificationCompat.Builder(context, Const.NOTIFICATION_ADVICE_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_phone_off_outline)
                    .setContentTitle(context.getString(R.string.notification_missed_call))
                    .setContentText(title)
                    .setCategory(NotificationCompat.CATEGORY_MISSED_CALL)
                    .setAutoCancel(true)
                    .setContentIntent(conversationPendingIntent(conversationUUID, id))
            } else {
                val intent = Intent(context, IncomingCallActivity::class.java)
                    .setAction(Const.Actions.INCOMING_CALL_ACTION)
                    .putExtra(IncomingCallActivity.CONVERSATION_ID, conversationUUID)
                    .putExtra(IncomingCallActivity.MEETING_ID, meetingID)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val pendingIntent = PendingIntent.getActivity(context, id, intent, Utils.getPendingIntentFlags())
                NotificationCompat.Builder(context, Const.NOTIFICATION_CALL_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_eva_phone_outline)
                    .setContentTitle(title)
                    .setContentText(context.getString(R.string.notification_incoming_call))
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setFullScreenIntent(pendingIntent, true)
            }
            NotificationManagerCompat.from(context).notify(tag, id, builder.build())
        } finally {
            RealmManager.closeRealmInstance(realm)
        }
    }

    /**
     * The ongoing call while the app is in background: back to the call, mute or unmute, hang up.
     * Shown again after every change, silently.
     */
    fun showCallPersistentNotification(conversationUUID: String) {
        val realm = RealmManager.getRealmInstance()
        try {
            // This may be null; the title then falls back to the active-call string.
            val conversation = RealmManager.getConversation(conversationUUID, realm)
            // The "_call" suffix keeps this tag apart from the conversation's message
            // notification, so both can be shown at once.
            val tag = conversationUUID + "_call"
            val id = Utils.getIntIdFromString(tag)

            val callIntent = Intent(context, VideoCallFragmentHostActivity::class.java)
                .putExtra(VideoCallFragmentHostActivity.EXTRA_CONVERSATION_ID, conversationUUID)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            val muteIntent = Intent(context, CallNotificationReceiver::class.java)
                .setAction(CallNotificationReceiver.Actions.MUTE_UNMUTE.name)
            // The mute and hang-up intents share request code id but have different actions, so
            // they stay two separate PendingIntents.
            val closeIntent = Intent(context, CallNotificationReceiver::class.java)
                .setAction(CallNotificationReceiver.Actions.CLOSE_CALL.name)
            // With no local audio track this is false, so the action offers unmute.
            val audioEnabled = CallManager.localAudioTrack?.enabled() == true

            val notification = NotificationCompat.Builder(context, Const.NOTIFICATION_CALL_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_eva_phone_outline)
                .setContentTitle(conversation?.getConversationTitle() ?: context.getString(R.string.video_call_active))
                .setContentText(context.getString(
                    if (CallManager.isReconnecting) R.string.notification_call_reconnecting else R.string.video_call_active))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true)
                .setSilent(true)
                .setContentIntent(PendingIntent.getActivity(context, id, callIntent, Utils.getPendingIntentFlags()))
                .addAction(
                    if (audioEnabled) R.drawable.ic_mic_off else R.drawable.ic_mic,
                    context.getString(if (audioEnabled) R.string.mute else R.string.notification_unmute),
                    PendingIntent.getBroadcast(context, id, muteIntent, Utils.getPendingIntentFlags()))
                .addAction(
                    R.drawable.ic_phone_off_outline,
                    context.getString(R.string.notification_hang_up),
                    PendingIntent.getBroadcast(context, id, closeIntent, Utils.getPendingIntentFlags()))
                .build()
            // The same tag and id replace the previous version of this notification on each
            // update.
            NotificationManagerCompat.from(context).notify(tag, id, notification)
        } finally {
            RealmManager.closeRealmInstance(realm)
        }
    }
    //endregion

    fun showLowMemoryNotification() {
        val intent = Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS)
        val notification = NotificationCompat.Builder(context, Const.NOTIFICATION_ADVICE_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_eva_alert_circle_outline)
            .setContentTitle(context.getString(R.string.notification_low_memory_title))
            .setContentText(context.getString(R.string.notification_low_memory_text, Const.MIN_SAFE_MEMORY_REQUIRED))
            .setStyle(NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.notification_low_memory_text, Const.MIN_SAFE_MEMORY_REQUIRED)))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, intent, Utils.getPendingIntentFlags()))
            .build()
        // A fixed tag and id mean at most one low-storage notification exists at a time.
        NotificationManagerCompat.from(context).notify(LOW_MEMORY_TAG, Utils.getIntIdFromString(LOW_MEMORY_TAG), notification)
    }
}
