/*
 * Runs the app's call flows end to end against the test server. CallTest grants camera and
 * microphone on a locked phone, and each Party is another server user with its own HTTP client and
 * WebSocket, logging every socket event it gets. Tests sign alice in, have parties start, join,
 * mute or leave calls, and check that the call screen, CallManager's session maps and the server's
 * meeting members agree. The socket thread changes call sessions while the grid reads them, so
 * launchCallScreen and awaitSessions hold the server's lock or keep the main looper still until a
 * change lands.
 */
package com.jalretia.team

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalretia.team.Activities.Call.EnteringMeetingActivity
import com.jalretia.team.Activities.Call.IncomingCallActivity
import com.jalretia.team.Activities.Call.VideoCallFragment.VideoCallFragmentHostActivity
import com.jalretia.team.Activities.Call.WaitingRoomActivity
import com.jalretia.team.Activities.Conversation.Conversation.ConversationActivity
import com.jalretia.team.Activities.RoomPicker.RoomPickerActivity
import com.jalretia.team.BottomSheets.Meetings.MeetingUserActionsBottomSheetFragment
import com.jalretia.team.Components.BannerView
import com.jalretia.team.BottomSheets.Meetings.SelectAudioOutputBottomSheetFragment
import com.jalretia.team.BottomSheets.Meetings.SelectVideoOutput.SelectVideoOutputBottomSheetFragment
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Call.MeetingManager
import com.jalretia.team.Services.Receivers.CallNotificationReceiver
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.RealmManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** A signed-in user's calls, with another user of the server as the other party. */
abstract class CallTest : AppTest() {
    /**
     * Each Party adds itself here from its init block, so endCallAndParties can close every socket
     * a test opened.
     */
    val parties = mutableListOf<Party>()

    /** The other party: another user of the server on a WebSocket of its own, as the app's peer would be. */
    inner class Party(email: String) {
        private val http = OkHttpClient()
        val id: String = server.userId(email)
        // A CopyOnWriteArrayList because the WebSocket listener appends from OkHttp's reader
        // thread while the test thread scans the list.
        val events = CopyOnWriteArrayList<JsonObject>()
        // Logs in with no cookie yet and keeps the returned token. Kotlin runs property
        // initializers in declaration order, so http exists before this call and the cookie exists
        // before ws below needs it.
        private val cookie: String = post("/zx/auth/login", """{"email":"$email","password":"secret"}""", null)["zm_auth_token"].asString
        // The server URL's https scheme is swapped for wss, and the login cookie authenticates the
        // socket.
        private val ws: WebSocket = http.newWebSocket(
            Request.Builder().url(server.url().replace("https", "wss") + "/zx/team/ws").header("Cookie", cookie).build(),
            object : WebSocketListener() {
                // Each text frame is parsed as a JSON object and appended; tests read these
                // through event().
                override fun onMessage(webSocket: WebSocket, text: String) { events += JsonParser.parseString(text).asJsonObject }
            })

        init {
            parties += this
            // Construction blocks until the server has sent this socket a user_session_id event,
            // so a caller can send on it right away.
            waitUntil("$email's socket") { events.any { it["type"].asString == "user_session_id" } }
        }

        // Runs the request on the calling thread and parses the whole body as one JSON object; use
        // closes the response afterwards, and body!! expects the response to carry a body.
        fun post(path: String, body: String, cookie: String?): JsonObject {
            val request = Request.Builder().url(server.url() + path).post(body.toRequestBody("application/json".toMediaType()))
            if (cookie != null) request.header("Cookie", cookie)
            return http.newCall(request.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        }

        /** An API call of this user. */
        fun api(method: String, body: String) = post("/zx/team/v22/$method", body, cookie)

        // Sends a raw JSON text frame on this party's socket.
        fun send(json: String) = ws.send(json)

        /** Joins (or starts) the call of a conversation, as the app does without meeting rooms. */
        fun joinCall(conversationId: String) =
            send("""{"type":"join_meeting","conversation_id":"$conversationId","temporary_client_meeting_id":"${UUID.randomUUID()}","desiderata":{"audio_muted":false,"webcam":false}}""")

        // Returns the most recent event of that type once any has arrived; what only names the
        // wait. Events are never removed, so a type seen earlier in the test returns at once.
        fun event(type: String, what: String = type) = run {
            waitUntil("$what to reach the other party") { events.any { it["type"].asString == type } }
            events.last { it["type"].asString == type }
        }

        // Closes with code 1000, the WebSocket normal-closure code.
        fun close() = ws.close(1000, null)
    }

    @Before
    fun grantCameraAndMicrophoneOnALockedPhone() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // A locked keyguard, so calls run as they would with the phone locked.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
    }

    @After
    fun endCallAndParties() {
        // Ends any call the test left open before the parties' sockets close.
        if (CallManager.isActive) CallManager.closeCall()
        // The others' sockets close while the screens still run: their presence reaches the app before teardown
        parties.forEach { it.close() }
        // The condition depends only on the clock, so this is a 500 ms pause run through
        // waitUntil.
        val settled = System.currentTimeMillis() + 500
        waitUntil("the others to leave") { System.currentTimeMillis() > settled }
    }

    // ---- helpers ----

    fun callMemberIdsOf(conversationId: String): List<String> =
        server.meetingOf(conversationId)?.getAsJsonArray("members")?.map { it.asJsonObject["user_id"].asString } ?: emptyList()

    /** Presses Proceed on the meeting options dialog, when it shows. */
    fun proceedIfAsked() {
        // Returns when there is no dialog or it is not a MaterialDialog; the latest dialog may be
        // one already closed, hence the isShowing check.
        val dialog = ShadowDialog.getLatestDialog() as? MaterialDialog ?: return
        if (dialog.isShowing) dialog.getActionButton(WhichButton.POSITIVE).performClick()
    }

    /** Opens a conversation; a single one fetches the other user's details, which the call then shows. */
    fun openConversation(conversationId: String): ConversationActivity {
        val chat = launch(ConversationActivity::class.java,
            Intent(app, ConversationActivity::class.java).putExtra(ConversationActivity.CONVERSATION_ID_EXTRA, conversationId))
        // The conversation is looked up in alice's server list, so this helper expects alice to be
        // signed in and a member; first throws otherwise.
        val conversation = server.conversationsOf("alice@team.test").map { it.asJsonObject }.first { it["id"].asString == conversationId }
        if (conversation["type"].asString == "single") waitUntil("the other user's name") {
            // Each poll opens its own Realm instance and closes it after checking that every
            // member's name is stored.
            val realm = RealmManager.getRealmInstance()
            conversation.getAsJsonArray("members").all { RealmManager.getUser(it.asJsonObject["user_id"].asString, realm)?.name != null }
                .also { RealmManager.closeRealmInstance(realm) }
        }
        return chat
    }

    /** From the conversation's menu to the call screen. */
    fun startCallFrom(conversationId: String): VideoCallFragmentHostActivity {
        val chat = openConversation(conversationId)
        // The call starts from the conversation's video call menu item, as a user's tap would.
        shadowOf(chat).clickMenuItem(R.id.action_videocall)
        proceedIfAsked()
        return launchCallScreen()
    }

    /**
     * The call screen the app started. The server holds its answers until the screen is laid out, as on a device,
     * where the first frame comes well before the server's answer (the grid's adapter reads the call's live sessions).
     */
    fun launchCallScreen(): VideoCallFragmentHostActivity {
        // nextStartedActivity removes each intent it returns, so other activities started
        // meanwhile are skipped.
        var intent: Intent? = null
        waitUntil("the call screen to start") {
            intent = shadowOf(app).nextStartedActivity
            intent?.component?.className == VideoCallFragmentHostActivity::class.java.name
        }
        // Holding the server's monitor for the whole launch is what keeps the server's answers
        // back until the screen is created.
        return synchronized(server) { launch(VideoCallFragmentHostActivity::class.java, intent) }
    }

    /**
     * Waits, without running the main looper, for the socket's thread to change the call's sessions, then runs the
     * looper. The grid's adapters read the live sessions and hear of a change by a post: no layout may fall between.
     */
    fun awaitSessions(what: String, condition: () -> Boolean) {
        // Polls every 10 ms for up to 15 s without running the looper; a condition that turns true
        // after 3 s leaves the loop after about 300 sleeps.
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
        // The extra 200 ms lets the socket thread finish posting its notices before idle(1) runs
        // them all in one pass.
        Thread.sleep(200)
        idle(1)
    }

    /** Bob calls in [conv], alice signs in, joins from the chat and sees his tile. */
    fun joinBobsCall(conv: String): Pair<Party, VideoCallFragmentHostActivity> {
        startSignedIn()
        val bob = Party("bob@team.test")
        bob.joinCall(conv)
        // Bob's meeting exists before alice joins, so alice joins a running call; callBobJoins
        // below does the reverse order.
        waitUntil("bob's call") { callMemberIdsOf(conv).size == 1 }
        val call = startCallFrom(conv)
        awaitSessions("bob's tile") { CallManager.mainSessions.size == 1 }
        return bob to call
    }

    /** Alice signs in and starts the call of [conv]; bob joins it and his tile shows. */
    fun callBobJoins(conv: String): Pair<Party, VideoCallFragmentHostActivity> {
        startSignedIn()
        val bob = Party("bob@team.test")
        val call = startCallFrom(conv)
        waitUntil("alice's call") { callMemberIdsOf(conv).size == 1 }
        bob.joinCall(conv)
        awaitSessions("bob's tile") { CallManager.mainSessions.size == 1 }
        // The grid lays out exactly one tile, bob's.
        assertEquals(1, tileNames(call).size)
        return bob to call
    }

    fun tiles(call: Activity): RecyclerView = call.findViewById(R.id.video_call_main_recycler)

    /** The names on the call's main tiles, as laid out. */
    fun tileNames(call: Activity): List<String> {
        val grid = tiles(call)
        // Measuring and laying out the grid at a fixed 1080 by 1920 makes the RecyclerView bind
        // its children; without that pass childCount would not follow the adapter.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        return (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.main_user_name_textView).text.toString() }
    }

    fun isVisible(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    fun latestToast() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Reads public_url from that user's own conversation list; first throws if the user is not a
     * member.
     */
    fun publicUrl(conversationId: String, email: String) =
        server.conversationsOf(email).map { it.asJsonObject }.first { it["id"].asString == conversationId }["public_url"].asString

    fun notifications() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * idleFor advances the main looper's clock by the given seconds and runs every task that falls
     * due.
     */
    fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

}

class MeetingsTest : CallTest() {
    // ---- a conversation's call and its controls ----

    @Test
    fun startsTheCallOfAConversationAndSeesTheOtherPartyJoinThenLeave() {
        // A single conversation has no title, so null is passed.
        val conv = server.createConversation("single", null, "alice@team.test", "bob@team.test")
        startSignedIn()
        val alice = server.userId("alice@team.test")
        val call = startCallFrom(conv)
        waitUntil("alice's session on the server") { callMemberIdsOf(conv) == listOf(alice) }
        // The call title shows the other user's name, which openConversation waited to have
        // stored.
        assertTrue(call.findViewById<TextView>(R.id.conversation_title_textView).text.contains("Bob Brown"))
        assertTrue(isVisible(call, R.id.conversation_information_container))

        val bob = Party("bob@team.test")
        bob.joinCall(conv)
        awaitSessions("bob's tile") { CallManager.mainSessions.size == 1 }
        assertEquals(listOf("Bob Brown"), tileNames(call))
        // The server lists members in join order: alice first, then bob.
        assertEquals(listOf(alice, bob.id), callMemberIdsOf(conv))

        // A one-to-one call ends when the other leaves
        bob.send("""{"type":"leave_meeting","conversation_id":"$conv"}""")
        waitUntil("the call to end") { call.isFinishing }
        assertFalse(CallManager.isActive)
        // The meeting itself is gone on the server, not just alice's session.
        assertNull(server.meetingOf(conv))
    }

    @Test
    fun inCallControlsMuteShowOutputSheetsAndHangUp() {
        val conv = server.createConversation("single", null, "alice@team.test", "bob@team.test")
        val (bob, call) = joinBobsCall(conv)
        // Peer to peer: the newcomer calls those already in, through the server
        bob.event("webrtc_data", "alice's offer")

        val micOff = call.findViewById<View>(R.id.local_render_audio_muted_icon)
        // The starting state is read rather than assumed, so the checks hold whichever default the
        // app uses.
        val micWasOn = CallManager.localAudioTrack!!.enabled()
        call.findViewById<View>(R.id.toggleMicButton).performClick()
        assertEquals(!micWasOn, CallManager.localAudioTrack!!.enabled())
        // The muted icon shows exactly when the microphone has been switched off.
        assertEquals(micWasOn, micOff.visibility == View.VISIBLE)

        val camWasOn = CallManager.localVideoTrack!!.enabled()
        call.findViewById<View>(R.id.toggleCameraButton).performClick()
        assertEquals(!camWasOn, CallManager.localVideoTrack!!.enabled())

        val sheets = (call as FragmentActivity).supportFragmentManager
        call.findViewById<View>(R.id.audioSourceButton).performClick()
        waitUntil("the audio output sheet") { sheets.fragments.any { it is SelectAudioOutputBottomSheetFragment } }
        // A tap on the local video view opens the video output sheet.
        call.findViewById<View>(R.id.input_stream_view).performClick()
        waitUntil("the video output sheet") { sheets.fragments.any { it is SelectVideoOutputBottomSheetFragment } }

        call.findViewById<View>(R.id.closeCallButton).performClick()
        waitUntil("the call screen to close") { call.isFinishing }
        assertFalse(CallManager.isActive)
        waitUntil("alice to leave on the server") { callMemberIdsOf(conv) == listOf(bob.id) }
        // Bob's socket receives the leave notice with alice's user id.
        assertEquals(server.userId("alice@team.test"), bob.event("meeting_member_left", "alice leaving")["user_id"].asString)
    }

    // ---- the call in the background ----

    /** Every screen stops, as when the user goes home; the process lifecycle follows 700 ms later. */
    private fun toBackground() {
        // runCatching keeps going when a controller cannot be paused or stopped, such as a screen
        // already finished.
        controllers.forEach { runCatching { it.pause().stop() } }
        // One second of looper time covers the 700 ms delay after which the process lifecycle
        // follows.
        idle(1)
    }

    /**
     * single throws unless exactly one ongoing notification exists; the call's notification is
     * recognised by FLAG_ONGOING_EVENT.
     */
    private fun callNotification() = notifications().single { it.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0 }

    /**
     * Hands the intent stored in the action's PendingIntent straight to a new receiver, as a tap
     * on the action would deliver it.
     */
    private fun press(action: android.app.Notification.Action) =
        CallNotificationReceiver().onReceive(app, shadowOf(action.actionIntent).savedIntent)

    @Test
    fun callGoesOnInTheBackgroundWithItsNotification() {
        val conv = server.createConversation("single", null, "alice@team.test", "bob@team.test")
        startSignedIn()
        startCallFrom(conv)
        waitUntil("alice's call") { callMemberIdsOf(conv).size == 1 }
        // The camera is switched on first, so switching it off in the background can be seen.
        if (!CallManager.localVideoTrack!!.enabled()) CallManager.toggleVideoTrack()
        assertTrue("camera on", CallManager.localVideoTrack!!.enabled())

        toBackground()
        assertTrue("call active", CallManager.isActive)
        assertFalse("camera off in the background", CallManager.localVideoTrack!!.enabled())
        // In the background the app keeps exactly one connection to the server.
        assertEquals(1, server.connectedClients("alice@team.test"))
        val micWasOn = CallManager.localAudioTrack!!.enabled()
        val mute = callNotification().actions[0]
        // The first action's label reads mute while the microphone is on and unmute while it is
        // off.
        assertEquals(app.getString(if (micWasOn) R.string.mute else R.string.notification_unmute), mute.title.toString())
        press(mute)
        assertEquals(!micWasOn, CallManager.localAudioTrack!!.enabled())
        assertEquals(app.getString(if (micWasOn) R.string.notification_unmute else R.string.mute), callNotification().actions[0].title.toString())

        // The second notification action ends the call.
        press(callNotification().actions[1])
        waitUntil("the call to end on the server") { server.meetingOf(conv) == null }
        assertFalse(CallManager.isActive)
        assertTrue(notifications().none { it.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0 })
    }

    // ---- actions on another participant ----

    @Test
    fun ownerMutesThenKicksAParticipant() {
        val conv = server.createConversation("group", "Crew", "alice@team.test", "bob@team.test")
        val (bob, started) = callBobJoins(conv)
        // A var, because recreate returns a new activity instance that replaces the old one.
        var call = started as FragmentActivity

        tiles(call).getChildAt(0).findViewById<View>(R.id.main_actions_container).performClick()
        // One second of looper time lets the bottom sheet's fragment transaction run.
        idle(1)
        // Rotated while shown, the sheet has lost its session: it closes, and opens again on a tap
        call = recreate(call)
        assertTrue(call.supportFragmentManager.fragments.none { it is MeetingUserActionsBottomSheetFragment })
        assertEquals(1, tileNames(call).size)
        tiles(call).getChildAt(0).findViewById<View>(R.id.main_actions_container).performClick()
        idle(1)
        val sheet = call.supportFragmentManager.fragments.filterIsInstance<MeetingUserActionsBottomSheetFragment>().single()
        // The kick action is offered to alice here.
        assertTrue(sheet.requireView().findViewById<View>(R.id.kick_user_action).visibility == View.VISIBLE)
        sheet.requireView().findViewById<View>(R.id.mute_user_action).performClick()
        // The mute may ask for confirmation first; proceedIfAsked does nothing when no dialog
        // shows.
        proceedIfAsked()
        // Bob's socket receives meeting_muted with muted set to true.
        assertTrue(bob.event("meeting_muted", "the mute")["muted"].asBoolean)

        tiles(call).getChildAt(0).findViewById<View>(R.id.main_actions_container).performClick()
        idle(1)
        // last(), because a sheet from an earlier tap may still be in the fragment manager.
        call.supportFragmentManager.fragments.filterIsInstance<MeetingUserActionsBottomSheetFragment>().last()
            .requireView().findViewById<View>(R.id.kick_user_action).performClick()
        awaitSessions("bob's tile to go") { CallManager.mainSessions.isEmpty() }
        bob.event("meeting_member_kicked", "the kick")
        assertEquals(listOf(server.userId("alice@team.test")), callMemberIdsOf(conv))
        // After the kick bob is no longer in the conversation either, not only out of the call.
        assertFalse(server.conversationsOf("bob@team.test").any { it.asJsonObject["id"].asString == conv })
    }

    // ---- what the others do ----

    @Test
    fun otherPartyMutesThenLeavesAndTheGridFollows() {
        val conv = server.createConversation("group", "Crew", "alice@team.test", "bob@team.test")
        val (bob, call) = callBobJoins(conv)
        // The meeting id is taken from the server, as the messages below address the meeting
        // rather than the conversation.
        val meeting = server.meetingOf(conv)!!["id"].asString
        // A lambda, so the icon is read from the tile as laid out at the time of each check.
        val micOff = { tiles(call).getChildAt(0).findViewById<View>(R.id.main_mic_off_icon).visibility == View.VISIBLE }

        bob.send("""{"type":"meeting_self_mute_control","meeting_id":"$meeting","muted":true}""")
        // desiderata.audio false means the session is muted.
        waitUntil("bob's tile to show him muted") { CallManager.meeting.activeSessions.single().desiderata.audio.not() }
        idle(1)
        // Called only for its layout pass, so the tile rebinds with the new state; the names are
        // not used.
        tileNames(call)
        assertTrue(micOff())

        // This leave names the meeting id instead of the conversation id.
        bob.send("""{"type":"leave_meeting","meeting_id":"$meeting"}""")
        awaitSessions("bob's tile to go") { CallManager.mainSessions.isEmpty() }
        // A group call goes on with only alice left, unlike the one-to-one call above.
        assertTrue(CallManager.isActive)
        assertEquals(listOf(server.userId("alice@team.test")), callMemberIdsOf(conv))
    }

    // ---- the host's waiting room ----

    @Test
    fun waitingRoomOfAHostIsBehindTheLicence() {
        val room = server.createConversation("instant_meeting", "Standup", "alice@team.test", "bob@team.test")
        startSignedIn()
        val call = startCallFrom(room)
        waitUntil("alice's call") { callMemberIdsOf(room).size == 1 }
        // The host's waiting room button stays hidden.
        assertFalse(isVisible(call, R.id.waiting_room_button))
    }

    // ---- the call banner ----

    @Test
    fun bannerShowsTheCallOnOtherScreensAndLeadsBackToIt() {
        val conv = server.createConversation("group", "Crew", "alice@team.test", "bob@team.test")
        startSignedIn()
        val call = startCallFrom(conv)
        // The app has taken the server's answer before the user leaves the call screen.
        waitUntil("alice's call") { callMemberIdsOf(conv).size == 1 && MeetingManager.meetingCall.id == server.meetingOf(conv)!!["id"].asString }
        call.findViewById<View>(R.id.back_to_chat_button).performClick()
        // The back-to-chat tap finishes the call screen at once while the call goes on.
        assertTrue(call.isFinishing)
        val chat = launchStarted(ConversationActivity::class.java)
        val banner = chat.findViewById<BannerView>(R.id.bannerView)
        // The socket thread tells its listeners while the chat registers its own; should that drop the
        // connection, the app reconnects on its own and the banner follows.
        waitUntil("the call to settle") { !CallManager.isReconnecting && CallManager.isActive }
        idle(1)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(chat.getString(R.string.video_call_active), banner.findViewById<TextView>(R.id.banner_textView).text.toString())
        val micWasOn = CallManager.localAudioTrack!!.enabled()
        // The banner's first icon toggles the microphone.
        banner.findViewById<View>(R.id.banner_icon1_imageView).performClick()
        assertEquals(!micWasOn, CallManager.localAudioTrack!!.enabled())

        // Tapping the banner itself starts the call screen again.
        banner.performClick()
        launchCallScreen()
        assertTrue(CallManager.isActive)
        assertEquals(listOf(server.userId("alice@team.test")), callMemberIdsOf(conv))
    }

    // ---- reconnection ----

    @Test
    fun callReconnectsAfterTheConnectionDrops() {
        val conv = server.createConversation("single", null, "alice@team.test", "bob@team.test")
        val (bob, call) = joinBobsCall(conv)
        val overlay = call.findViewById<View>(R.id.meeting_reconnecting_view)
        assertFalse(overlay.visibility == View.VISIBLE)

        // Set from the listener and never reset, so a reconnect that ends before a poll still
        // counts as seen.
        var announced = false
        CallManager.addListener(object : CallManager.Interface {
            override fun onReconnectionStatusChanged(isReconnecting: Boolean) { if (isReconnecting) announced = true }
        })
        // Holding the server's monitor holds back its answers, so the reconnect cannot finish
        // before the overlay is checked.
        synchronized(server) {
            // the device's connection drops
            (WSManager::class.java.getDeclaredField("webSocket").apply { isAccessible = true }.get(WSManager) as WebSocket).cancel()
            // On timeout the failure reports the reconnecting, active and connected states.
            runCatching { waitUntil("the call to reconnect") { announced } }.onFailure {
                throw AssertionError("reconnecting ${CallManager.isReconnecting} active ${CallManager.isActive} connected ${WSManager.isConnected()}", it)
            }
            idle(1)
            assertEquals(View.VISIBLE, overlay.visibility)
        }
        waitUntil("alice back in the call") { !CallManager.isReconnecting && callMemberIdsOf(conv).size == 2 }
        idle(1)
        assertFalse(overlay.visibility == View.VISIBLE)
        // Alice has rejoined after bob, so the server now lists bob first.
        assertEquals(listOf(bob.id, server.userId("alice@team.test")), callMemberIdsOf(conv))
    }

    // ---- what the server reports ----

    @Test
    fun recordingIsShownWhileTheMeetingIsRecorded() {
        val conv = server.createConversation("single", null, "alice@team.test", "bob@team.test")
        startSignedIn()
        val call = startCallFrom(conv)
        waitUntil("alice's call") { callMemberIdsOf(conv).size == 1 }
        val badge = call.findViewById<View>(R.id.recording_icon_container)
        assertFalse(badge.visibility == View.VISIBLE)

        // Recording is switched on only once the stored conversation's meeting is the active
        // call's meeting.
        waitUntil("the conversation's meeting") {
            val realm = RealmManager.getRealmInstance()
            (RealmManager.getConversation(conv, realm)?.meeting?.id == CallManager.meeting.id).also { RealmManager.closeRealmInstance(realm) }
        }
        // Bob turns recording on; setRecording with a null user and false turns it off below.
        server.setRecording(conv, "bob@team.test", true)
        waitUntil("the recording badge") { badge.visibility == View.VISIBLE }
        badge.performClick()
        assertTrue((ShadowDialog.getLatestDialog() as MaterialDialog).isShowing)

        server.setRecording(conv, null, false)
        waitUntil("the badge to go") { badge.visibility != View.VISIBLE }
    }

    @Test
    fun aSpeakerWhoKeepsTalkingMovesToTheMainGrid() {
        // Bob and carol plus three new users, User 1 to User 3, all with the password secret.
        val others = listOf("bob@team.test", "carol@team.test") +
            (1..3).map { "user$it@team.test".also { email -> server.addUser(email, "secret", "User $it") } }
        val conv = server.createConversation("group", "Crew", "alice@team.test", *others.toTypedArray())
        startSignedIn()
        val call = startCallFrom(conv)
        waitUntil("alice's call") { callMemberIdsOf(conv).size == 1 }
        val parties = others.map { Party(it) }
        parties.forEachIndexed { i, party ->
            party.joinCall(conv)
            // Each join adds one session to either map, so after the i-th party joins the two maps
            // hold i + 1 sessions together.
            awaitSessions("${others[i]} in the call") { CallManager.mainSessions.size + CallManager.secondarySessions.size == i + 1 }
        }
        idle(1)
        val last = parties.last().id
        // With five others, the last to join, user3, is the only secondary session, so the main
        // grid holds four.
        assertEquals(listOf(last), CallManager.secondarySessions.values.toList())

        server.setTalking(conv, "user3@team.test", true)
        waitUntil("user 3 talking") { CallManager.meeting.activeSessions.single { it.userID == last }.isTalking }
        waitUntil("user 3 in the main grid") { CallManager.mainSessions.containsValue(last) }
        assertEquals(1, CallManager.secondarySessions.size)
        tileNames(call)
        assertEquals(4, tiles(call).adapter!!.itemCount)
        // The talking user moves to the first place in the main grid, and one other session takes
        // its secondary slot.
        assertEquals(0, CallManager.mainSessions.values.indexOf(last))
        assertEquals(1, call.findViewById<RecyclerView>(R.id.video_call_secondary_recycler).adapter!!.itemCount)
    }

    // ---- incoming call ----

    @Test
    fun incomingCallRingsAndIsAccepted() {
        val conv = server.createConversation("single", null, "alice@team.test", "bob@team.test")
        startSignedIn()
        Party("bob@team.test").joinCall(conv)
        // Bob's join makes the app start its ringing screen, which is launched from the started
        // intent.
        val ringing = launchStarted(IncomingCallActivity::class.java)
        assertEquals(ringing.getString(R.string.is_calling_you), ringing.findViewById<TextView>(R.id.callStatusTextView).text.toString())

        ringing.findViewById<View>(R.id.answerButton).performClick()
        proceedIfAsked()
        val call = launchCallScreen()
        awaitSessions("bob's tile") { CallManager.mainSessions.size == 1 }
        waitUntil("alice in the call") { callMemberIdsOf(conv).size == 2 }
        // The grid's adapter has one item, bob's session.
        assertEquals(1, tiles(call).adapter!!.itemCount)
        assertTrue(ringing.isFinishing)
    }

    @Test
    fun incomingCallDeclinedOrMissed() {
        val conv = server.createConversation("single", null, "alice@team.test", "bob@team.test")
        startSignedIn()
        val bob = Party("bob@team.test")
        bob.joinCall(conv)
        val declined = launchStarted(IncomingCallActivity::class.java)
        declined.findViewById<View>(R.id.rejectButton).performClick()
        assertTrue(declined.isFinishing)
        // Declining leaves bob alone in the call on the server.
        assertEquals(listOf(bob.id), callMemberIdsOf(conv))

        bob.send("""{"type":"leave_meeting","conversation_id":"$conv"}""")
        waitUntil("bob's call to end") { server.meetingOf(conv) == null }
        // A second call from bob, this time left unanswered.
        bob.joinCall(conv)
        val missed = launchStarted(IncomingCallActivity::class.java)
        // Twenty-one seconds of looper time pass without an answer, after which the ringing screen
        // is expected finished.
        idle(21)
        assertTrue(missed.isFinishing)
        waitUntil("the missed call notification") { notifications().isNotEmpty() }
        // A missed call does not start a call on the app's side.
        assertFalse(CallManager.isActive)
    }

    // ---- a meeting link ----

    private fun deepLink(link: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("jalretia-team://jalretia.team?url=" + URLEncoder.encode(link, "UTF-8")))

    @Test
    fun meetingLinkOfASignedInUserIsBehindTheLicence() {
        // Only carol is in the room, so alice's sign-in gives her no part in it.
        val room = server.createConversation("instant_meeting", "Standup", "carol@team.test")
        startSignedIn()
        val entering = launch(EnteringMeetingActivity::class.java, deepLink(publicUrl(room, "carol@team.test")))
        assertEquals(app.getString(R.string.error_entering_meeting_link), latestToast())
        assertTrue(entering.isFinishing)
        // No meeting was started for the room.
        assertNull(server.meetingOf(room))
    }

    @Test
    fun guestWaitsUntilAdmittedThenJoinsTheCall() {
        // The app is not signed in here, so it enters the room as a guest.
        val room = server.createConversation("user_room", "Alice's room", "alice@team.test")
        val alice = Party("alice@team.test")
        val entering = launch(EnteringMeetingActivity::class.java, deepLink(publicUrl(room, "alice@team.test")))
        // A guest is asked for an email before entering.
        assertTrue(isVisible(entering, R.id.email_container))
        entering.findViewById<EditText>(R.id.email_editText).setText("guest@outside.test")
        entering.findViewById<View>(R.id.enter_button).performClick()

        val waiting = launchStarted(WaitingRoomActivity::class.java)
        val join = waiting.findViewById<View>(R.id.join_button)
        // Join stays disabled until the host admits the guest.
        assertFalse(join.isEnabled)
        // The guest's user id comes from the queued_user_added event on alice's socket.
        val guest = alice.event("queued_user_added", "the guest's request")["user_id"].asString
        // Alice admits the guest through the API, not through the app.
        alice.api("auditQueuedUser", """{"room_id":"$room","user_id":"$guest","accepted":true}""")
        waitUntil("the join button") { join.isEnabled }
        join.performClick()
        launchCallScreen()
        // The guest is the only member of the room's call.
        waitUntil("the guest in the room's call") { callMemberIdsOf(room) == listOf(guest) }
    }

    @Test
    fun guestRefusedByTheHostIsToldSo() {
        val room = server.createConversation("user_room", "Alice's room", "alice@team.test")
        val alice = Party("alice@team.test")
        val entering = launch(EnteringMeetingActivity::class.java, deepLink(publicUrl(room, "alice@team.test")))
        entering.findViewById<EditText>(R.id.email_editText).setText("guest@outside.test")
        entering.findViewById<View>(R.id.enter_button).performClick()
        val waiting = launchStarted(WaitingRoomActivity::class.java)

        val guest = alice.event("queued_user_added", "the guest's request")["user_id"].asString
        alice.api("auditQueuedUser", """{"room_id":"$room","user_id":"$guest","accepted":false}""")
        waitUntil("the waiting room to close") { waiting.isFinishing }
        // Two seconds of looper time let the refusal dialog show after the waiting room closes.
        idle(2)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(app.getString(R.string.meeting_join_request_denied),
            dialog.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString())
        // Refusal starts no meeting for the room.
        assertNull(server.meetingOf(room))
    }

    // ---- meeting rooms ----

    @Test
    fun meetingRoomsAreBehindTheLicence() {
        val main = startSignedIn()
        // The sign-in brings the personal room's hash, though the room is not offered
        assertTrue(PreferencesManager.getPersonalRoomLink().endsWith("/user-room/" + server.user("alice@team.test").text("hash")))
        // No meetings tab: no personal room, no scheduled rooms
        val tabs = main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.main_bottom_navigation)
        assertNull(tabs.menu.findItem(R.id.navigation_meetings))
        // No "create room" or "join room" on the button
        val fab = main.findViewById<com.leinardi.android.speeddial.SpeedDialView>(R.id.fab)
        assertEquals(listOf(R.id.fab_single_conversation_option, R.id.fab_group_conversation_option), fab.actionItems.map { it.id })
        // Other apps get no room
        val picker = launch(RoomPickerActivity::class.java, Intent(RoomPickerActivity.PICKER_ROOM_ACTION))
        assertEquals(app.getString(R.string.no_meeting_room_enable), latestToast())
        assertTrue(picker.isFinishing)
    }
}
