/*
 * Drives the chat screen under Robolectric against a test server and checks the result on screen
 * and in the server's JSON. Each test creates its conversations on the server, signs in and opens
 * the chat the way a user does: from the main list, by long-pressing bubbles for their action
 * sheet, or by swiping and dragging. It then polls with waitUntil until the screen or the server
 * shows the change. OtherUser logs in over HTTP and keeps a WebSocket open, so that the other
 * member can ack, type or go offline while the chat is open. The view helpers only see shown
 * views, so a hidden or recycled row counts as absent.
 */
package com.jalretia.team

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.jalretia.team.Activities.Share.ShareConversationsActivity
import com.jalretia.team.BottomSheets.MessageActionsBottomSheetFragment
import com.jalretia.team.Activities.Conversation.Conversation.ConversationActivity
import com.jalretia.team.Components.MessageBubble
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import java.net.InetAddress
import java.time.Duration
import android.content.ClipboardManager
import com.jalretia.team.Activities.Conversation.MessageInfo.MessageInfoActivity
import com.jalretia.team.Managers.Network.WSManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import teamserver.TeamServer
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import android.widget.ImageView

/** Views under [root] (itself included) that are shown and pass [test]. */
fun views(root: View, test: (View) -> Boolean): List<View> {
    // Views are collected depth first: a parent comes before its children, and children are
    // visited by index, so the result follows the order of the view tree.
    val out = mutableListOf<View>()
    fun walk(v: View) {
        // A view that is not VISIBLE is skipped together with its whole subtree, even when a child
        // of it is VISIBLE itself. INVISIBLE and GONE views are treated the same.
        if (v.visibility != View.VISIBLE) return
        if (test(v)) out += v
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return out
}

/** The texts of the message bubbles the chat shows, oldest first. */
fun ConversationActivity.bubbleTexts(): List<String> =
    views(findViewById(R.id.messages_recycler)) { it is MessageBubble }
        .map { (it.findViewById<TextView>(R.id.message_text_textView)).text.toString() }

/**
 * Display names that titles and member lists are checked against. titleNames applies !! to this
 * lookup, so an account missing from the map makes it throw.
 */
val NAMES = mapOf("alice@team.test" to "Alice Adams", "bob@team.test" to "Bob Brown", "carol@team.test" to "Carol Clark")

/** Whether a conversation title names exactly these other members (by name, or by id while only that is known). */
fun AppTest.titleNames(title: CharSequence, others: Array<out String>) =
    title.count { it == ',' } == others.size && others.all { title.contains(NAMES[it]!!) || title.contains(server.userId(it)) }

/** Signs [me] in and opens, from the main screen's list, the conversation of [me] with the [others]. */
fun AppTest.openChat(vararg others: String, me: String = "alice@team.test"): ConversationActivity {
    // startSignedIn gives the main activity, and its window is searched. The row can appear only
    // once the list has loaded, so it is polled for.
    val main = startSignedIn(me)
    var row: View? = null
    waitUntil("the row with ${others.toList()}") {
        // The comma count of the title must equal the number of others. With one other member, the
        // title must hold exactly one comma, so a row that names extra members is not matched.
        row = views(main.window.decorView) { it.id == R.id.conversationList_item_container &&
            titleNames(it.findViewById<TextView>(R.id.tv_convListItem_title).text, others) }.firstOrNull()
        row != null
    }
    // The row found on the final successful poll is clicked. launchStarted is then given the
    // ConversationActivity class for the activity that the click started.
    row!!.performClick()
    return launchStarted(ConversationActivity::class.java)
}

/** The shown bubble whose text is [text]. */
fun ConversationActivity.bubble(text: String): MessageBubble? =
    views(findViewById(R.id.messages_recycler)) { it is MessageBubble &&
        it.findViewById<TextView>(R.id.message_text_textView).text.toString() == text }.firstOrNull() as MessageBubble?

/** Long-presses the bubble of [text] and gives the actions sheet it opens. */
fun AppTest.actionsOn(chat: ConversationActivity, text: String): MessageActionsBottomSheetFragment {
    // This wait only makes sure the bubble is shown. The bubble is looked up again for the click
    // because the lambda does not keep it.
    waitUntil("the bubble $text") { chat.bubble(text) != null }
    chat.bubble(text)!!.findViewById<View>(R.id.bubble_view).performLongClick()
    var sheet: MessageActionsBottomSheetFragment? = null
    waitUntil("the actions sheet") {
        // lastOrNull takes the most recently added sheet, so an older sheet still held by the
        // fragment manager is passed over. The wait ends only once that sheet's view exists, which
        // tap needs.
        sheet = chat.supportFragmentManager.fragments.filterIsInstance<MessageActionsBottomSheetFragment>().lastOrNull()
        sheet?.view != null
    }
    return sheet!!
}

/**
 * Clicks the child with this id in the fragment's view. requireView throws while the fragment has
 * no view, which is why actionsOn waits for the view first.
 */
fun Fragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()

/** Types [text] in the composer and presses send. */
fun ConversationActivity.send(text: String) {
    // setText replaces anything in the composer. The send button then sends whatever the composer
    // holds, in whatever mode an earlier edit or reply action left it.
    findViewById<EditText>(R.id.et_textComposer).setText(text)
    findViewById<View>(R.id.message_send).performClick()
}

/** The read-status icon of the bubble of [text] (a drawable resource), or 0. */
fun ConversationActivity.statusOf(text: String): Int =
    bubble(text)?.findViewById<ImageView>(R.id.read_status_icon_imageView)?.drawable?.let { shadowOf(it).createdFromResId } ?: 0

/** Sends [text] and waits until the server has it (the bubble's clock turns into a check mark). */
fun AppTest.sendAndWait(chat: ConversationActivity, text: String) {
    chat.send(text)
    // The icon's drawable is identified by the resource it was created from, read through its
    // Robolectric shadow. statusOf gives 0 while the bubble is not shown, so the wait keeps
    // polling until the check mark appears.
    waitUntil("$text sent") { chat.statusOf(text) == R.drawable.ic_eva_checkmark }
}

/** The user swipes the row of [bubble] to the right. */
fun RecyclerView.swipeRight(bubble: View) {
    // Climbs from the bubble to its ancestor that is a direct child of this list, which is its
    // row. If the bubble is not inside this list, the cast throws once the parent is no longer a
    // View.
    var row = bubble
    while (row.parent != this) row = row.parent as View
    // row.top is relative to its parent, which is this list. So y is the row's vertical middle in
    // the list's own coordinates, where the events are dispatched.
    val y = row.top + row.height / 2f
    // All events of the gesture share one downTime, t, as a single touch stream does.
    val t = SystemClock.uptimeMillis()
    // ACTION_DOWN at x=10, then ACTION_MOVE to 40, 120, 220 and 300. The events come 0, 30, 60, 90
    // and 120 ms after t, making a 290 px drag to the right along one row.
    listOf(10f, 40f, 120f, 220f, 300f).forEachIndexed { i, x ->
        dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30L, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0))
    }
    // ACTION_UP at 150 ms and x=300 ends the gesture where the last move left it.
    dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 300f, y, 0))
}

/** The user drags the list down, towards older messages. */
fun RecyclerView.dragDown() {
    // A 200 px drag downward over 100 ms, from y=50 to y=250 at a fixed x, which pulls the list
    // towards its top.
    val t = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 50f, 0))
    dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100f, 250f, 0))
    dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100f, 250f, 0))
}

/** Another user of the server, on its WebSocket as another device of the app would be: sends commands, keeps events. */
class OtherUser(server: TeamServer, email: String) : WebSocketListener() {
    private val client = OkHttpClient()
    /**
     * onMessage appends to this list on OkHttp's socket thread while tests read it on their own
     * thread. CopyOnWriteArrayList lets the tests read it while it is being appended to.
     */
    val events = CopyOnWriteArrayList<JsonObject>()
    private val socket: WebSocket
    private val token: String
    /**
     * Base of the API path that call and sendFile build on.
     */
    private val api = server.url() + "/zx/team/v22"

    init {
        // The login is a blocking call inside the constructor. The zm_auth_token field of its JSON
        // reply is later sent as the Cookie header of every request.
        val login = client.newCall(Request.Builder().url(server.url() + "/zx/auth/login")
            .post("""{"email":"$email","password":"secret"}""".toRequestBody()).build()).execute()
        token = JsonParser.parseString(login.body!!.string()).asJsonObject.get("zm_auth_token").asString
        // newWebSocket connects in the background and the constructor returns before the socket is
        // open. Events and presence therefore arrive later, and tests poll for them.
        socket = client.newWebSocket(Request.Builder().url(server.url() + "/zx/team/ws").header("Cookie", token).build(), this)
    }

    /**
     * Each text frame is parsed as a JSON object. A frame that is not a JSON object makes the
     * parse throw on the socket thread.
     */
    override fun onMessage(webSocket: WebSocket, text: String) { events += JsonParser.parseString(text).asJsonObject }

    /**
     * Builds one JSON object from the pairs. Numbers stay JSON numbers and everything else becomes
     * a string, so "type" to "x" and "n" to 2 give {"type":"x","n":2}. A repeated key keeps its
     * last value.
     */
    fun send(vararg fields: Pair<String, Any>) = socket.send(JsonObject().apply {
        fields.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) } }.toString())

    /** Calls the server's API [method] with a JSON [body], as the app does. */
    fun call(method: String, body: String) = client.newCall(Request.Builder().url("$api/$method").header("Cookie", token)
        .post(body.toRequestBody("application/json".toMediaType())).build()).execute().close()

    /** Uploads a file to [conv] as the app's upload does. */
    fun sendFile(conv: String, name: String, bytes: ByteArray, type: String) = client.newCall(Request.Builder()
        .url("$api/sendFile?conversation_id=$conv&temporary_client_message_id=${java.util.UUID.randomUUID()}")
        .header("Cookie", token).header("Content-Disposition", "attachment; filename*=UTF-8''$name")
        .post(bytes.toRequestBody(type.toMediaType())).build()).execute().close()

    /**
     * 1000 is the normal-closure code of the WebSocket standard. Once the socket is closed the
     * server no longer has this device, and the presence test reads that as the user going
     * offline.
     */
    fun close() = socket.close(1000, null)
}

/**
 * Tests sign in as the alice account unless they say otherwise, because openChat defaults to it.
 * Every conversation is created on the server before the chat is opened.
 */
class ChatTest : AppTest() {
    private val alice = "alice@team.test"
    private val bob = "bob@team.test"
    private val carol = "carol@team.test"

    @Test
    fun opensAChatFromTheListWithItsLatestMessageAndHeader() {
        val conv = server.createConversation("single", null, bob, alice)
        server.sendMessageAs(bob, conv, "hello alice")
        val chat = openChat(bob)
        waitUntil("the latest message") { chat.bubbleTexts() == listOf("hello alice") }
        waitUntil("the title") { chat.findViewById<TextView>(R.id.title_conversation_appbar).text.contains("Bob Brown") }
        // Read once, right after the title shows: no socket is open for the other member, so the
        // subtitle reads offline.
        assertEquals(chat.getString(R.string.offline), chat.findViewById<TextView>(R.id.subtitle_conversation_appbar).text.toString())
    }

    @Test
    fun loadsOlderMessagesWhenDraggedTowardsThem() {
        val conv = server.createConversation("single", null, bob, alice)
        // Three messages exist, yet at first only the newest is shown. The drag then adds the two
        // earlier ones in front of it.
        for (i in 1..3) server.sendMessageAs(bob, conv, "message $i")
        val chat = openChat(bob)
        waitUntil("the latest message") { chat.bubbleTexts() == listOf("message 3") }
        chat.findViewById<RecyclerView>(R.id.messages_recycler).dragDown()
        waitUntil("the older messages") { chat.bubbleTexts() == listOf("message 1", "message 2", "message 3") }
    }

    /**
     * Keeps only messages whose type is text, in the server's order. Deleted messages and other
     * kinds are dropped, so the counts below are of texts alone.
     */
    private fun texts(conv: String) = server.messages(conv).map { it.asJsonObject }.filter { it.get("type").asString == "text" }

    @Test
    fun sendsATextThatTheOtherUserGets() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        sendAndWait(chat, "hi bob")
        waitUntil("the server") { texts(conv).any { it.get("text").asString == "hi bob" && it.get("from").asString == server.userId(alice) } }
        // The composer is empty again after a send.
        assertEquals("", chat.findViewById<EditText>(R.id.et_textComposer).text.toString())

        // a longer text goes out in pieces of at most 4095 characters
        chat.send("x".repeat(4096))
        // Three texts in all: the first message plus two pieces, since 4096 characters split into
        // 4095 and 1.
        waitUntil("the pieces on the server") { texts(conv).size == 3 }
        assertEquals(listOf(4095, 1), texts(conv).drop(1).map { it.get("text").asString.length })
    }

    @Test
    fun showsWhatTheOtherUserSendsWhileOpen() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        // The message is sent after the chat is already open, so it has to arrive live rather than
        // with the first load.
        val id = server.sendMessageAs(bob, conv, "live from bob")
        waitUntil("the live message") { chat.bubble("live from bob") != null }
        // read where it is shown: the ack reaches the server
        waitUntil("the ack") { server.conversationsOf(bob).first { it.asJsonObject.get("id").asString == conv }.asJsonObject
            .getAsJsonArray("members").any { m -> m.asJsonObject.get("user_id").asString == server.userId(alice) &&
                m.asJsonObject.get("last_read").asLong >= texts(conv).first { t -> t.get("id").asString == id }.get("date").asLong } }
    }

    @Test
    fun editsOwnMessage() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        sendAndWait(chat, "tpyo")
        actionsOn(chat, "tpyo").tap(R.id.action_edit)
        // Editing shows the caption above the composer and puts the old text back into the
        // composer.
        waitUntil("the edit caption") { chat.findViewById<View>(R.id.reply_caption_container).visibility == View.VISIBLE }
        assertEquals("tpyo", chat.findViewById<EditText>(R.id.et_textComposer).text.toString())
        chat.send("typo")
        waitUntil("the edited bubble") { chat.bubble("typo") != null }
        assertEquals(chat.getString(R.string.edited), chat.bubble("typo")!!.findViewById<TextView>(R.id.fwd_edit_textView).text.toString())
        // The server still holds a single text, now reworded, rather than a second message.
        assertEquals(listOf("typo"), texts(conv).map { it.get("text").asString })
    }

    @Test
    fun deletesOwnMessageAfterConfirming() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        sendAndWait(chat, "oops")
        actionsOn(chat, "oops").tap(R.id.action_delete)
        // Deleting asks for confirmation in a MaterialDialog, and its positive button confirms.
        waitUntil("the confirmation") { ShadowDialog.getLatestDialog() is MaterialDialog }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        waitUntil("the deleted bubble") { chat.bubble(chat.getString(R.string.deleted_message_body)) != null }
        assertEquals(null, chat.bubble("oops"))
        // The message stays on the server with its type changed to deleted_message. The app shows
        // the deleted-message placeholder instead of the text.
        assertEquals("deleted_message", server.messages(conv).last().asJsonObject.get("type").asString)
    }

    @Test
    fun repliesFromTheMenuAndBySwiping() {
        val conv = server.createConversation("single", null, bob, alice)
        val asked = server.sendMessageAs(bob, conv, "lunch?")
        val chat = openChat(bob)
        actionsOn(chat, "lunch?").tap(R.id.action_reply)
        waitUntil("the reply caption") { chat.findViewById<View>(R.id.reply_caption_container).visibility == View.VISIBLE }
        chat.send("yes")
        // replied_to is read with safe calls, so a text without it fails the match instead of
        // throwing.
        waitUntil("the reply on the server") { texts(conv).any { it.get("text").asString == "yes" && it.getAsJsonObject("replied_to")?.get("id")?.asString == asked } }
        waitUntil("the quoted bubble") { chat.bubble("yes")?.findViewById<View>(R.id.reply_forward_caption)?.visibility == View.VISIBLE }

        // The swipe needs the quoted bubble to still be shown. Both replies must point at the same
        // message id.
        chat.findViewById<RecyclerView>(R.id.messages_recycler).swipeRight(chat.bubble("lunch?")!!)
        waitUntil("the reply caption again") { chat.findViewById<View>(R.id.reply_caption_container).visibility == View.VISIBLE }
        chat.send("at noon")
        waitUntil("the swiped reply on the server") { texts(conv).any { it.get("text").asString == "at noon" && it.getAsJsonObject("replied_to")?.get("id")?.asString == asked } }
    }

    @Test
    fun forwardsAMessageToAnotherConversation() {
        val single = server.createConversation("single", null, bob, alice)
        val group = server.createConversation("group", null, alice, bob, carol)
        server.sendMessageAs(bob, single, "pass it on")
        val chat = openChat(bob)
        actionsOn(chat, "pass it on").tap(R.id.action_forward)
        // Forwarding opens the share picker, and the group row is found by a title that names both
        // other members.
        val share = launchStarted(ShareConversationsActivity::class.java)
        var row: View? = null
        waitUntil("the group row") {
            row = views(share.window.decorView) { it.id == R.id.conversationList_item_container &&
                titleNames(it.findViewById<TextView>(R.id.tv_convListItem_title).text, arrayOf(bob, carol)) }.firstOrNull()
            row != null
        }
        row!!.performClick()
        share.findViewById<View>(R.id.fab_forward).performClick()
        // forwarded_from must be present and not JSON null, so a plain copy of the same text does
        // not count.
        waitUntil("the forwarded message") { texts(group).any { it.get("text").asString == "pass it on" && it.has("forwarded_from") && !it.get("forwarded_from").isJsonNull } }
    }

    @Test
    fun showsATopicChangedWhileOpen() {
        val group = server.createConversation("group", null, alice, bob, carol)
        val chat = openChat(bob, carol)
        // The topic is changed by another member through the API rather than in the app, so the
        // new title must arrive as a live update.
        OtherUser(server, bob).call("setConversationTopic", """{"conversation_id":"$group","topic":"Release plan"}""")
        waitUntil("the new title") { chat.findViewById<TextView>(R.id.title_conversation_appbar).text.toString() == "Release plan" }
    }

    @Test
    fun showsTheOtherUsersPresenceAndReadReceipts() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        val subtitle = chat.findViewById<TextView>(R.id.subtitle_conversation_appbar)
        // Opening the other member's socket is what makes that member online.
        val bobsPhone = OtherUser(server, bob)
        waitUntil("bob online") { subtitle.text.toString() == chat.getString(R.string.online) }
        sendAndWait(chat, "read me")
        // The ack comes from the other member's socket for the last text, which is the one just
        // sent.
        bobsPhone.send("type" to "send_message_ack", "conversation_id" to conv, "message_id" to texts(conv).last().get("id").asString)
        waitUntil("the read mark") { chat.statusOf("read me") == R.drawable.ic_eva_done_all }
        // Closing the socket turns the subtitle into a last-seen line.
        bobsPhone.close()
        waitUntil("bob offline") { subtitle.text.startsWith(chat.getString(R.string.last_seen)) }
    }

    @Test
    fun showsAndSendsTheTypingIndicator() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        val bobsPhone = OtherUser(server, bob)
        bobsPhone.send("type" to "send_writing_status", "conversation_id" to conv, "status" to "writing")
        waitUntil("the writing bubble") { chat.bubbleTexts() == listOf(chat.getString(R.string.is_writing)) }
        // One typed character makes the app send its writing status, which then shows up among the
        // other member's socket events.
        chat.findViewById<EditText>(R.id.et_textComposer).setText("h")
        waitUntil("alice writing at bob's") { bobsPhone.events.any { it.get("type").asString == "writing_status" && it.get("from").asString == server.userId(alice) } }
    }

    @Test
    fun cancelsAMessageNotSentWhileOffline() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        // With the socket down, the message stays pending with the clock icon, and its sheet
        // offers cancel.
        WSManager.disconnectSocket()
        chat.send("not yet")
        waitUntil("the pending bubble") { chat.statusOf("not yet") == R.drawable.ic_eva_clock_outline }
        val sheet = actionsOn(chat, "not yet")
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.action_cancel_sending).visibility)
        sheet.tap(R.id.action_cancel_sending)
        waitUntil("the bubble gone") { chat.bubble("not yet") == null }
        // Cancelled before it went out, the message never reaches the server.
        assertEquals(emptyList<JsonObject>(), texts(conv))
    }

    @Test
    fun copiesAMessageText() {
        val conv = server.createConversation("single", null, bob, alice)
        server.sendMessageAs(bob, conv, "copy me")
        var chat = openChat(bob)
        actionsOn(chat, "copy me")
        // Rotated while shown, the sheet has lost its message: it closes, and opens again on a long press
        chat = recreate(chat)
        assertTrue(chat.supportFragmentManager.fragments.none { it is MessageActionsBottomSheetFragment })
        actionsOn(chat, "copy me").tap(R.id.action_copy)
        // The copied text is the first item of the system clipboard.
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("copy me", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun showsWhoReadAMessageAndOpensAPrivateChatWithItsSender() {
        val group = server.createConversation("group", null, alice, bob, carol)
        val chat = openChat(bob, carol)
        val bobsPhone = OtherUser(server, bob)
        sendAndWait(chat, "who read this")
        bobsPhone.send("type" to "send_message_ack", "conversation_id" to group, "message_id" to texts(group).last().get("id").asString)
        waitUntil("bob's read") { chat.statusOf("who read this") == R.drawable.ic_eva_done_all }
        actionsOn(chat, "who read this").tap(R.id.action_infoMessage)
        val info = launchStarted(MessageInfoActivity::class.java)
        fun listed(list: Int) = views(info.findViewById(list)) { it is TextView }.map { (it as TextView).text.toString() }
        // A row counts whether it shows the member's name or, while the name is not known yet, the
        // user id.
        waitUntil("the read lists") { listed(R.id.members_read_recyclerView).any { it == "Bob Brown" || it == server.userId(bob) } }
        assertTrue(listed(R.id.members_unread_recyclerView).any { it == "Carol Clark" || it == server.userId(carol) })

        // A message from the third member gives the sheet an option to open a private chat with
        // its sender.
        server.sendMessageAs(carol, group, "ask me")
        actionsOn(chat, "ask me").tap(R.id.action_open_conversation)
        val private = launchStarted(ConversationActivity::class.java)
        assertEquals(server.userId(carol), private.userUUID)
        // no conversation with carol yet: the first message creates it, and the chat switches to it
        sendAndWait(private, "hi carol")
        // single throws unless the account has exactly one single conversation, which is the one
        // the first message created.
        val single = server.conversationsOf(alice).map { it.asJsonObject }.single { it.text("type") == "single" }.text("id")
        assertEquals(single, private.conversationUUID)
        sendAndWait(private, "still there?")
        // Both texts are in that one conversation, which shows that the second send used the new
        // conversation id.
        assertEquals(listOf("hi carol", "still there?"), texts(single!!).map { it.get("text").asString })
    }

    @Test
    fun keepsTheTypedTextAsADraft() {
        server.createConversation("single", null, bob, alice)
        // Only the chat's intent is kept. Each of the two activities below is built from it
        // separately.
        val intent = openChat(bob).intent
        val leaving = Robolectric.buildActivity(ConversationActivity::class.java, intent).setup()
        leaving.get().findViewById<EditText>(R.id.et_textComposer).setText("half a thought")
        // Pausing, stopping and destroying the activity keeps the draft, and a new activity built
        // from the same intent reads it back.
        leaving.pause().stop().destroy()
        val again = launch(ConversationActivity::class.java, intent)
        assertEquals("half a thought", again.findViewById<EditText>(R.id.et_textComposer).text.toString())
    }

    @Test
    fun sendsNothingForABlankMessage() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        chat.send("   ")
        // Robolectric's main looper is advanced by one second, so any send the press triggered has
        // run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(emptyList<String>(), chat.bubbleTexts())
        assertEquals(emptyList<JsonObject>(), texts(conv))
    }

    @Test
    fun joinsAChannelFromItsChat() {
        val space = server.createConversation("space", "Crew", bob, alice)
        val channel = server.createChannel(space, "random", bob)
        // Signs in without going through the list. The channel is opened directly from an intent
        // that carries its id.
        startSignedIn()
        val chat = launch(ConversationActivity::class.java, Intent(app, ConversationActivity::class.java)
            .putExtra(ConversationActivity.CONVERSATION_ID_EXTRA, channel))
        assertEquals("#random", chat.findViewById<TextView>(R.id.title_conversation_appbar).text.toString())
        // A non-member sees no composer, only a join button. Joining swaps the two.
        assertEquals(View.INVISIBLE, chat.findViewById<View>(R.id.text_composer_container).visibility)
        chat.findViewById<View>(R.id.btn_join_channel).performClick()
        waitUntil("the composer") { chat.findViewById<View>(R.id.text_composer_container).visibility == View.VISIBLE }
        assertEquals(View.GONE, chat.findViewById<View>(R.id.btn_join_channel).visibility)
        assertTrue(server.conversationsOf(alice).first { it.asJsonObject.get("id").asString == channel }.asJsonObject
            .getAsJsonArray("members").any { it.asJsonObject.get("user_id").asString == server.userId(alice) })
    }

    @Test
    fun previewsTheLinkInAMessage() {
        // A local MockWebServer serves one HTML page with a title and an og:description. The
        // preview must show these as its title and subtitle.
        val site = MockWebServer()
        site.enqueue(MockResponse().setHeader("Content-Type", "text/html").setBody(
            "<html><head><title>Team picnic</title><meta property=\"og:description\" content=\"Sunday at the park\"></head></html>"))
        // Port 0 asks for any free port, and site.url then gives the page's address on it.
        site.start(InetAddress.getByName("127.0.0.1"), 0)
        try {
            val conv = server.createConversation("single", null, bob, alice)
            val chat = openChat(bob)
            val text = "look " + site.url("/picnic")
            server.sendMessageAs(bob, conv, text)
            waitUntil("the preview") { chat.bubble(text)?.findViewById<TextView>(R.id.link_title_textView)?.text?.toString() == "Team picnic" }
            assertEquals("Sunday at the park", chat.bubble(text)!!.findViewById<TextView>(R.id.link_subtitle_textView).text.toString())
        } finally {
            // shutdown runs even when a wait fails, so the server's port is freed.
            site.shutdown()
        }
    }
}
