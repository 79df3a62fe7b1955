/*
 * Exercises the app end to end under Robolectric against the test `server`, checking what reaches
 * the shadowed NotificationManager, the launcher's badge broadcasts, the AlarmManager and storage.
 * Most tests sign a user in with `startSignedIn`, cause an event on the server or through a push,
 * alarm or notification action, then poll with `waitUntil` until the notification list or server
 * state matches. The `@Before` step gives every test ample free space and a launcher able to show
 * badges. `toBackground` moves live controllers into `stopped`, which `@After` destroys once the
 * test ends.
 */
package com.jalretia.team

import android.Manifest
import android.accounts.AccountManager
import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.service.notification.StatusBarNotification
import com.google.firebase.messaging.RemoteMessage
import com.jalretia.team.Activities.Call.IncomingCallActivity
import com.jalretia.team.Activities.Call.VideoCallFragment.VideoCallFragmentHostActivity
import com.jalretia.team.Activities.Conversation.Conversation.ConversationActivity
import com.jalretia.team.Activities.Main.MainActivity
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.FileManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Managers.Realtime.RealtimeManager
import com.jalretia.team.Services.AuthenticatorService
import com.jalretia.team.Services.Receivers.BackgroundSyncReceiver
import com.jalretia.team.Services.TeamMessagesService
import com.jalretia.team.utils.Const
import com.jalretia.team.utils.Utils
import okhttp3.WebSocket
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/** Notifications and background work, with Robolectric as the system: launcher, alarms, push, storage. */
class NotificationsTest : AppTest() {
    /**
     * A getter rather than a stored value, so each read takes the shadow of the
     * NotificationManager the app currently uses.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val alice = "alice@team.test"
    private val bob = "bob@team.test"

    @Before
    fun device() {
        // 2 GB free, so no low-storage warning unless a test asks for it
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000)
        // a launcher that shows badges (ShortcutBadger's default protocol)
        val pm = shadowOf(app.packageManager)
        // The same ResolveInfo answers both the home query and the badge broadcast query, so the
        // launcher that is found as default home also accepts badge updates.
        val launcher = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "test.launcher"; name = "test.launcher.Home" } }
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher)
        pm.addResolveInfoForIntent(Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher)
    }

    /**
     * Notifications are looked up by tag: the tests use a conversation id,
     * `incoming_call_<meeting>`, `<conversation>_call` and `low_memory`. Returns null when nothing
     * with that tag is active, so the same helper checks both posting and removal.
     */
    private fun posted(tag: String): StatusBarNotification? = notifications.activeNotifications.firstOrNull { it.tag == tag }
    /**
     * Null when the notification has no title extra; `text()` below behaves the same way for the
     * body.
     */
    private fun StatusBarNotification.title() = notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
    private fun StatusBarNotification.text() = notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    /** The count the launcher was last told. */
    private fun badge() = runCatching { shadowOf(app).broadcastIntents.lastOrNull { it.hasExtra("badge_count") } }.getOrNull()?.getIntExtra("badge_count", -1)

    /**
     * Checks whether the local database holds the conversation, closing the Realm instance once
     * the lookup has run, whether or not it found one.
     */
    private fun stored(conversationId: String): Boolean {
        val realm = RealmManager.getRealmInstance()
        return (RealmManager.getConversation(conversationId, realm) != null).also { RealmManager.closeRealmInstance(realm) }
    }

    /**
     * Controllers that `toBackground` paused and stopped but did not destroy; each is destroyed
     * after the test, and one failing destroy does not skip the rest.
     */
    private val stopped = mutableListOf<ActivityController<*>>()

    @After
    fun destroyStopped() = stopped.forEach { runCatching { it.destroy() } }

    /** The user leaves the app: every activity stops, the socket closes. */
    private fun toBackground() {
        // Each lifecycle step is wrapped on its own, so a controller already paused or stopped
        // does not abort the loop.
        controllers.forEach { runCatching { it.pause() }; runCatching { it.stop() } }
        stopped += controllers
        // Emptied after the copy, so these activities are not driven again through `controllers`.
        controllers.clear()
        // Advances the main looper by one simulated second so the stop callbacks and any work they
        // post have run before `isBackground` is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(RealtimeManager.isBackground)
        // During an active call the socket stays open, so the wait for it to close is skipped.
        if (!CallManager.isActive) waitUntil("the socket to close") { server.connectedClients(alice) == 0 }
    }

    /** Firebase hands the app a push with this body, as the server sends it to a device without a socket. */
    private fun push(body: JSONObject) =
        Robolectric.buildService(TeamMessagesService::class.java).create().get()
            .onMessageReceived(RemoteMessage(Bundle().apply { putString("body", body.toString()) }))

    /**
     * Builds a new_message push whose message is the last one the server holds for the
     * conversation, converted from the server's JSON into org.json; it must be built after
     * `sendMessageAs` so that `last()` is the new message.
     */
    private fun newMessagePush(conversationId: String, type: String) = JSONObject().put("type", "new_message")
        .put("conversation_type", type).put("message", JSONObject(server.messages(conversationId).last().toString()))

    @Test
    fun channelsAreCreatedAtStart() {
        // Maps each channel id to its importance; comparing whole maps also fails if any extra
        // channel exists.
        val channels = notifications.notificationChannels.associate { it.id to it.importance }
        assertEquals(mapOf(
            Const.NOTIFICATION_SINGLE_CHANNEL_ID to NotificationManager.IMPORTANCE_HIGH,
            Const.NOTIFICATION_GROUP_CHANNEL_ID to NotificationManager.IMPORTANCE_HIGH,
            Const.NOTIFICATION_INSTANT_MEETING_CHANNEL_ID to NotificationManager.IMPORTANCE_HIGH,
            Const.NOTIFICATION_SPACE_AND_CHANNELS_CHANNEL_ID to NotificationManager.IMPORTANCE_HIGH,
            Const.NOTIFICATION_CALL_CHANNEL_ID to NotificationManager.IMPORTANCE_HIGH,
            Const.NOTIFICATION_ADVICE_CHANNEL_ID to NotificationManager.IMPORTANCE_DEFAULT,
            Const.NOTIFICATION_UPLOAD_CHANNEL_ID to NotificationManager.IMPORTANCE_LOW,
            Const.NOTIFICATION_SUMMARY_CHANNEL_ID to NotificationManager.IMPORTANCE_LOW), channels)
        // The call channel's user-visible name must come from the string resource.
        assertEquals(app.getString(R.string.notification_channel_call),
            notifications.notificationChannels.single { it.id == Const.NOTIFICATION_CALL_CHANNEL_ID }.name.toString())
    }

    @Test
    fun messageFromAnotherUserIsNotifiedAndBadgedAndOwnAnswerClearsThem() {
        // A group of three: bob (the creator), alice and carol.
        val conv = server.createConversation("group", "Plans", bob, alice, "carol@team.test")
        startSignedIn(alice)
        server.sendMessageAs(bob, conv, "Lunch at noon?")
        waitUntil("the notification") { posted(conv) != null }
        // Only the ending is checked, because a group notification puts the sender's name before
        // the text.
        assertTrue(posted(conv)!!.text()!!.endsWith(": Lunch at noon?"))
        assertEquals(Const.NOTIFICATION_GROUP_CHANNEL_ID, posted(conv)!!.notification.channelId)
        // bob's creation of the group counts as well
        waitUntil("the badge") { badge() == 2 }

        // alice answers from her other device: the notification goes, the badge is cleared
        server.sendMessageAs(alice, conv, "Sure")
        // alice's own message from elsewhere removes the notification and resets the badge to 0.
        waitUntil("the notification to go") { posted(conv) == null }
        waitUntil("the badge cleared") { badge() == 0 }
    }

    // nothing is posted for the conversation open in front of the user
    @Test
    fun messageInTheOpenConversationIsNotNotified() {
        val conv = server.createConversation("single", null, bob, alice)
        startSignedIn(alice)
        // Opens the conversation screen with the conversation id, so it is the one in front of the
        // user when bob writes.
        launch(ConversationActivity::class.java, Intent(app, ConversationActivity::class.java)
            .putExtra(ConversationActivity.CONVERSATION_ID_EXTRA, conv))
        server.sendMessageAs(bob, conv, "Seen it?")
        // read at once: the app acks it
        waitUntil("the ack on the server") {
            // An empty unread list on the server shows the app marked the message read.
            server.conversationsOf(alice)[0].asJsonObject.getAsJsonArray("ordered_unread_message_ids").isEmpty
        }
        // Checked only after the ack, by which time a notification posted on arrival would already
        // be visible.
        assertNull(posted(conv))
    }

    @Test
    fun inlineReplyReachesTheServerAndClearsTheNotification() {
        val conv = server.createConversation("single", null, bob, alice)
        startSignedIn(alice)
        server.sendMessageAs(bob, conv, "Call me back?")
        waitUntil("the notification") { posted(conv) != null }
        // The one action that carries a RemoteInput is the inline reply.
        val reply = posted(conv)!!.notification.actions.single { !it.remoteInputs.isNullOrEmpty() }
        val typed = Intent()
        // The reply text is padded with spaces; the server is expected to receive it trimmed to
        // "On my way".
        RemoteInput.addResultsToIntent(reply.remoteInputs, typed,
            Bundle().apply { putCharSequence(reply.remoteInputs[0].resultKey, "  On my way  ") })
        // The intent is sent with the typed results as fill-in, the same way the system delivers
        // an inline reply.
        reply.actionIntent.send(app, 0, typed)
        waitUntil("the notification to go") { posted(conv) == null }
        val sent = server.messages(conv).last().asJsonObject
        assertEquals("On my way", sent["text"].asString)
        assertEquals(server.userId(alice), sent["from"].asString)
    }

    @Test
    fun pushInBackgroundIsNotifiedAndIgnoredInForeground() {
        val conv = server.createConversation("single", null, bob, alice)
        startSignedIn(alice)
        // in the foreground the socket delivers: a push is dropped
        server.sendMessageAs(bob, conv, "First")
        waitUntil("the notification") { posted(conv) != null }
        // Clears the socket's notification, so any later notification could only come from the
        // push.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        push(newMessagePush(conv, "single"))
        // Lets the push handling finish before asserting that the foreground app posted nothing.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(posted(conv))

        toBackground()
        server.sendMessageAs(bob, conv, "Are you there?")
        push(newMessagePush(conv, "single"))
        waitUntil("the notification") { posted(conv) != null }
        assertEquals("Are you there?", posted(conv)!!.text())
        // a conversation the app doesn't know yet, from a user it doesn't know yet, is notified with her name
        val venue = server.createConversation("group", "Venue", "carol@team.test", alice)
        server.sendMessageAs("carol@team.test", venue, "Venue booked")
        push(newMessagePush(venue, "group"))
        waitUntil("the notification") { posted(venue) != null }
        // The group notification is prefixed with the sender's display name as the server gives it
        // for carol, though the app has not seen her before.
        assertEquals("Carol Clark: Venue booked", posted(venue)!!.text())
    }

    @Test
    fun hourlyAlarmSyncsConversationsInBackground() {
        startSignedIn(alice)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Picks the one scheduled alarm whose PendingIntent targets BackgroundSyncReceiver.
        val alarm = alarms.scheduledAlarms.single {
            shadowOf(it.operation).savedIntent.component?.className == BackgroundSyncReceiver::class.java.name
        }
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.intervalMs)

        toBackground()
        // Created after the app went to background with its socket closed, so only the sync run by
        // the alarm can store it locally.
        val conv = server.createConversation("group", "Night shift", bob, alice)
        alarms.fireAlarm(alarm)
        waitUntil("the background sync") { stored(conv) }
    }

    @Test
    fun downloadShowsProgressAndItsCancelStopsIt() {
        val conv = server.createConversation("single", null, bob, alice)
        startSignedIn(alice)
        val plan = server.sendFileAs(bob, conv, "plan.pdf", "application/pdf", ByteArray(300_000) { 7 })
        val video = server.sendFileAs(bob, conv, "video.mp4", "video/mp4", ByteArray(3_000_000) { 9 })
        // The downloads take message ids, so both messages must be stored locally first.
        waitUntil("the files' messages") { storedMessage(plan) && storedMessage(video) }
        val folder = File(app.filesDir, "Download/$conv")
        // Registers ample free space for the download folder as well, so the space check there
        // passes.
        ShadowStatFs.registerStats(folder, 1_000_000, 500_000, 500_000)

        FileManager.downloadFile(plan, conv)
        waitUntil("the download") { download("plan.pdf")?.text() == app.getString(R.string.download_complete) }
        // The finished file must be the only one in the folder, with all 300_000 bytes.
        assertEquals(300_000L, folder.listFiles()!!.single().length())

        // on a slow network the user cancels from the notification
        server.slowDownloads(200_000)
        FileManager.downloadFile(video, conv)
        // Waits for a progress value above 0, so the cancel below reaches a download that has
        // started but not finished.
        waitUntil("the progress") { download("video.mp4")?.notification?.extras?.getInt(Notification.EXTRA_PROGRESS, 0) ?: 0 > 0 }
        download("video.mp4")!!.notification.actions.single { it.title == "Cancel" }.actionIntent.send()
        waitUntil("the cancelled download") { download("video.mp4")?.text() == "Download cancelled" }
        // Only the PDF remains, so the cancelled video leaves no file behind.
        assertEquals(1, folder.listFiles()!!.size)
    }

    /**
     * Download notifications carry no tag and are found by a title equal to the file name.
     */
    private fun download(name: String) = notifications.activeNotifications.firstOrNull { it.tag == null && it.title() == name }

    private fun storedMessage(id: String): Boolean {
        val realm = RealmManager.getRealmInstance()
        return (RealmManager.getMessage(id, realm) != null).also { RealmManager.closeRealmInstance(realm) }
    }

    @Test
    fun uploadShowsItsNotificationAndCompletes() {
        val conv = server.createConversation("single", null, alice, bob)
        startSignedIn(alice)
        // Eight characters repeated 20_000 times make a 160_000-byte file.
        val file = File(app.cacheDir, "notes.txt").apply { writeText("minutes ".repeat(20_000)) }
        FileManager.performFileUpload(conv, null, file.path, "text/plain", null, null)
        waitUntil("the file on the server") { server.messages(conv).any { it.asJsonObject["type"].asString == "file_share" } }
        waitUntil("the upload notification") {
            notifications.activeNotifications.any { it.title() == "notes.txt" && it.text() == app.getString(R.string.action_done) }
        }
        val done = notifications.activeNotifications.single { it.title() == "notes.txt" }.notification
        assertEquals(Const.NOTIFICATION_UPLOAD_CHANNEL_ID, done.channelId)
        // The size the server recorded must equal the local file length.
        assertEquals(file.length(), server.messages(conv).last().asJsonObject["size"].asLong)
    }

    @Test
    fun incomingCallInBackgroundRingsThenIsMissed() {
        val conv = server.createConversation("single", null, bob, alice)
        startSignedIn(alice)
        toBackground()
        val meeting = server.startMeetingAs(bob, conv)
        // A new_meeting push with the conversation, meeting, caller and creator ids.
        push(JSONObject().put("type", "new_meeting").put("conversation_id", conv).put("meeting_id", meeting)
            .put("from", server.userId(bob)).put("creator", server.userId(bob)))
        val tag = "incoming_call_$meeting"
        waitUntil("the incoming call") { posted(tag) != null }
        val ringing = posted(tag)!!.notification
        assertEquals(app.getString(R.string.notification_incoming_call), posted(tag)!!.text())
        assertEquals(Const.NOTIFICATION_CALL_CHANNEL_ID, ringing.channelId)

        // the locked device opens the full-screen intent; nobody answers for 20 s
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        launch(IncomingCallActivity::class.java, shadowOf(ringing.fullScreenIntent).savedIntent)
        // Moves the clock 21 s, just past the 20 s ring.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        // The same tag now carries the missed-call title, so the notification is updated in place.
        waitUntil("the missed call") { posted(tag)?.title() == app.getString(R.string.notification_missed_call) }
        assertEquals(IncomingCallActivity::class.java.name, shadowOf(ringing.fullScreenIntent).savedIntent.component!!.className)
    }

    @Test
    fun ongoingCallIsNotifiedInBackgroundAndHungUpFromThere() {
        val conv = server.createConversation("single", null, alice, bob)
        startSignedIn(alice)
        // Camera and microphone are granted so the video call can start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        launch(VideoCallFragmentHostActivity::class.java, Intent(app, VideoCallFragmentHostActivity::class.java)
            .putExtra(VideoCallFragmentHostActivity.EXTRA_CONVERSATION_ID, conv))
        // One member means alice has joined the meeting.
        waitUntil("alice in the meeting") { server.meetingOf(conv)?.getAsJsonArray("members")?.size() == 1 }

        toBackground()
        val tag = conv + "_call"
        waitUntil("the ongoing call") { posted(tag) != null }
        // The ongoing flag stops the user from swiping the call notification away.
        assertTrue(posted(tag)!!.notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        val hangUp = posted(tag)!!.notification.actions.single { it.title == app.getString(R.string.notification_hang_up) }
        hangUp.actionIntent.send()
        // The hang-up action must leave the meeting on the server, remove the notification and end
        // the call locally.
        waitUntil("alice out of the meeting") { (server.meetingOf(conv)?.getAsJsonArray("members")?.size() ?: 0) == 0 }
        assertNull(posted(tag))
        assertFalse(CallManager.isActive)

        // a second tap, once the call is over, changes nothing
        hangUp.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(CallManager.isActive)
        assertNull(posted(tag))
    }

    @Test
    fun lowStorageIsWarnedWhenTheAppComesToForeground() {
        // Overrides the `@Before` stats with very few free blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 100, 100)
        // No sign-in is needed: the warning is expected as soon as MainActivity comes to the
        // foreground.
        launch(MainActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        val warning = posted("low_memory")
        assertNotNull(warning)
        assertEquals(app.getString(R.string.notification_low_memory_title), warning!!.title())
        assertEquals(Const.NOTIFICATION_ADVICE_CHANNEL_ID, warning.notification.channelId)
    }

    @Test
    fun accountAuthenticatorIsFoundAndBound() {
        val intent = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.packageName)
        // Exactly one service in the app must answer the authenticator intent.
        val service = app.packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA).single().serviceInfo
        assertEquals(AuthenticatorService::class.java.name, service.name)
        val xml = service.loadXmlMetaData(app.packageManager, AccountManager.AUTHENTICATOR_META_DATA_NAME)!!
        // Skips parser events until the `account-authenticator` element, where `accountType` is
        // read.
        while (xml.name != "account-authenticator") xml.next()
        assertEquals("com.jalretia.team", xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"))
        // A non-null binder shows the service can be bound with that intent.
        assertNotNull(Robolectric.buildService(AuthenticatorService::class.java, intent).create().get().onBind(intent))
    }

    @Test
    fun socketReconnectsAfterADropAndRefreshesAnExpiredSession() {
        val conv = server.createConversation("single", null, bob, alice)
        startSignedIn(alice)
        // Kept so the renewal below can be told apart from the first session.
        val firstToken = PreferencesManager.authToken
        server.expireSessions(alice)
        // the device's connection drops
        (WSManager::class.java.getDeclaredField("webSocket").apply { isAccessible = true }.get(WSManager) as WebSocket).cancel()
        // the retry gets 401: the session is renewed with the stored account, then the socket opens again
        waitUntil("the new session") { PreferencesManager.authToken.isNotEmpty() && PreferencesManager.authToken != firstToken }
        // The retry loop and the renewed session may each open one
        waitUntil("the socket back on the server and the sync done") {
            server.connectedClients(alice) >= 1 && WSManager.isConnected() && WSManager.syncDone
        }

        // and its events reach the app again
        server.sendMessageAs(bob, conv, "Back online?")
        waitUntil("the notification") { posted(conv)?.text() == "Back online?" }
        // The notification id is the integer that `Utils.getIntIdFromString` derives from the
        // conversation id, so each conversation updates a single notification.
        assertEquals(Utils.getIntIdFromString(conv), posted(conv)!!.id)
    }
}
