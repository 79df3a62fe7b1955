/*
 * Exercises the conversation details screen: members, shared links, topic and name, invites,
 * leaving, muting, roles, deletion, clearing history and channels. Each test reaches the screen
 * through a chat's header and checks the result both in the test server's JSON and in the app's
 * Realm copy. The top-level helpers search view trees by text and press the positive button of
 * three dialog kinds. They also let other accounts log in, call the API or open a socket over
 * OkHttp. started consumes Robolectric's record of started activities until one matches, so each
 * start can be observed only once.
 */
package com.jalretia.team

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.gson.JsonObject
import com.jalretia.team.Activities.Conversation.Conversation.ConversationActivity
import com.jalretia.team.Activities.Conversation.ConversationDetails.ConversationDetailsActivity
import com.jalretia.team.Activities.Conversation.ConversationDetails.ConversationDetailsChangeTopicActivity
import com.jalretia.team.Activities.Main.MainActivity
import com.jalretia.team.Activities.User.UserList.UsersListActivity
import com.jalretia.team.Components.ConversationAction
import com.jalretia.team.Components.DescriptionValueItem
import com.jalretia.team.Managers.Persistence.RealmManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// ---- helpers shared by the tests ----

/** Every TextView text under this view, in layout order. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/**
 * Depth-first search for the first TextView whose whole text equals text. A view is tested before
 * its children, and hidden views are searched as well.
 */
fun View.findText(text: String): TextView? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findText(text) }
    else -> null
}

/** Taps the row (the nearest clickable parent) that shows [text]. */
fun View.clickText(text: String) {
    // On a miss, the error lists every text under this view to show what was there.
    var v: View? = findText(text) ?: throw AssertionError("no \"$text\" in ${texts()}")
    // Climbs through the parents until one has a click listener. If none has one up to the root, v
    // ends as null and the !! below throws.
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    v!!.performClick()
}

val Activity.root: View get() = window.decorView

/**
 * Null while this window shows no Snackbar text view.
 */
fun Activity.snackbar(): String? =
    root.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/**
 * Throws when ShadowDialog has recorded no dialog yet.
 */
fun latestDialog(): Dialog = ShadowDialog.getLatestDialog() ?: throw AssertionError("no dialog")

fun Dialog.texts() = window!!.decorView.texts()

/** Presses the dialog's positive button, whichever dialog kind the code shows. */
fun Dialog.confirm() = when (this) {
    is MaterialDialog -> getActionButton(WhichButton.POSITIVE).performClick()
    is AlertDialog -> getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    is android.app.AlertDialog -> getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    else -> throw AssertionError("not a dialog with buttons: $this")
}

/** Taps the row of conversation [id], titled as the app titles it. */
fun AppTest.clickConversation(root: View, id: String) {
    // The title is read from the app's own Realm copy, so the row is matched by the text the app
    // shows. Each read opens its own Realm instance and closes it again.
    fun title() = RealmManager.getRealmInstance().let { realm ->
        RealmManager.getConversation(id, realm)?.getConversationTitle().also { RealmManager.closeRealmInstance(realm) }
    }
    // Polls until the conversation is in Realm and a view shows its title.
    waitUntil("the row of $id") { title()?.let { root.findText(it) } != null }
    root.clickText(title()!!)
}

/** Another user's session, as the sign-in screen gets it. */
fun teamserver.TeamServer.tokenOf(email: String): String {
    // Logs in afresh on every call, so each call and connectAs use a new session and make a
    // blocking request.
    val login = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(url() + "/zx/auth/login")
        .post("""{"email":"$email","password":"secret"}""".toRequestBody("application/json".toMediaType())).build()).execute()
    // getString throws when the reply has no token.
    return org.json.JSONObject(login.body!!.string()).getString("zm_auth_token")
}

/** A call of the app's API made by another user's app. */
fun teamserver.TeamServer.call(email: String, method: String, body: String) =
    okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(url() + "/zx/team/v22/" + method).header("Cookie", tokenOf(email))
        .post(body.toRequestBody("application/json".toMediaType())).build()).execute().use { it.body!!.string() }

/** Another user's app connects its socket. */
fun teamserver.TeamServer.connectAs(email: String): okhttp3.WebSocket =
    okhttp3.OkHttpClient().newWebSocket(okhttp3.Request.Builder().url(url() + "/zx/team/ws").header("Cookie", tokenOf(email)).build(),
        object : okhttp3.WebSocketListener() {})

/** The list row that holds [view]. */
fun rowOf(view: View): View = if (view.parent is RecyclerView) view else rowOf(view.parent as View)

/** A field of the server's JSON, null when absent or null. */
fun JsonObject.text(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

/**
 * Null when the account's list lacks this id. Every entry must carry an id, or reading it throws.
 */
fun teamserver.TeamServer.conversation(email: String, id: String): JsonObject? =
    conversationsOf(email).map { it.asJsonObject }.firstOrNull { it["id"].asString == id }

/**
 * The !! throws once the conversation is gone from the account's list.
 */
fun teamserver.TeamServer.memberIds(email: String, id: String): List<String> =
    conversation(email, id)!!.getAsJsonArray("members").map { it.asJsonObject["user_id"].asString }

/** The next activity the app started that [match]es (others the app started meanwhile are passed over). */
fun AppTest.started(what: String, match: (Intent) -> Boolean): Intent {
    var intent: Intent? = null
    waitUntil("$what to start") {
        // Each poll takes the next recorded start, so a start that does not match is dropped for
        // good. A later call goes on after the one that matched.
        intent = shadowOf(app).nextStartedActivity
        // A null intent, meaning no further start yet, keeps the wait going.
        intent?.let(match) == true
    }
    return intent!!
}

/**
 * Matches by component class name, so an implicit intent such as a chooser never matches here.
 */
fun AppTest.started(type: Class<out Activity>) = started(type.simpleName) { it.component?.className == type.name }

fun AppTest.seeSnackbar(activity: Activity, text: String) = waitUntil("the snackbar \"$text\"") { activity.snackbar() == text }

/**
 * Each test creates its conversations on the server before signing in, then opens the details
 * screen through details().
 */
class ConversationDetailsTest : AppTest() {
    /** From the chat, as the user opens it from the list, through its header to the details. */
    private fun details(id: String): ConversationDetailsActivity {
        // The chat opens directly from an intent rather than from the list. Tapping its avatar
        // starts the details screen.
        val chat = launch(ConversationActivity::class.java, Intent(app, ConversationActivity::class.java).putExtra("conversation_id_extra", id))
        chat.findViewById<View>(R.id.avatar_container).performClick()
        return launchStarted(ConversationDetailsActivity::class.java)
    }

    private fun Activity.action(id: Int) = findViewById<ConversationAction>(id)

    @Test
    fun groupDetailsShowItsMembersAndRoomLinkWhichIsShared() {
        val group = server.createConversation("group", null, "alice@team.test", "bob@team.test", "carol@team.test")
        startSignedIn("alice@team.test")
        val screen = details(group)
        val members = screen.findViewById<RecyclerView>(R.id.members_recyclerView)
        waitUntil("the member rows") { members.texts().containsAll(listOf("Alice Adams", "Bob Brown", "Carol Clark")) }
        // The count and the label are joined by two spaces.
        assertEquals("3  ${screen.getString(R.string.group_participants)}",
            screen.findViewById<TextView>(R.id.members_title_textView).text.toString())
        assertEquals(View.VISIBLE, screen.action(R.id.invite_participants_option).visibility)
        assertEquals(View.VISIBLE, screen.action(R.id.leave_option).visibility)
        // the room link needs a licence (nobody is licensed)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.public_url_descriptionValueItem).visibility)
    }

    @Test
    fun instantMeetingLinkIsSharedOut() {
        val room = server.createConversation("instant_meeting", "Standup", "alice@team.test", "bob@team.test")
        startSignedIn("alice@team.test")
        val link = details(room).findViewById<DescriptionValueItem>(R.id.public_url_descriptionValueItem)
        assertEquals(View.VISIBLE, link.visibility)
        // The shown link must equal the server's public_url. Its right icon shares the link
        // through a chooser, and the chooser's wrapped intent carries it as EXTRA_TEXT.
        assertEquals(server.conversation("alice@team.test", room)!!["public_url"].asString, link.getValue())
        link.findViewById<View>(R.id.item_right_icon).performClick()
        val chooser = started("the chooser") { it.action == Intent.ACTION_CHOOSER }
        assertEquals(link.getValue(), chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun singleDetailsShowTheOtherUserAndOpenACommonGroup() {
        val single = server.createConversation("single", null, "alice@team.test", "bob@team.test")
        val group = server.createConversation("group", null, "alice@team.test", "bob@team.test", "carol@team.test")
        startSignedIn("alice@team.test")
        val screen = details(single)
        assertTrue(screen.supportActionBar!!.title!!.contains("Bob Brown"))
        val email = screen.findViewById<DescriptionValueItem>(R.id.email_descriptionValueItem)
        assertEquals("bob@team.test", email.getValue())
        // a long press copies the e-mail
        email.performLongClick()
        // The long press puts the address on the system clipboard as its first item.
        val clip = (app.getSystemService(android.content.ClipboardManager::class.java)).primaryClip!!
        assertEquals("bob@team.test", clip.getItemAt(0).text.toString())
        // the common group opens
        val common = screen.findViewById<RecyclerView>(R.id.conversations_recyclerView)
        clickConversation(common, group)
        val open = started(ConversationActivity::class.java)
        assertEquals(group, open.getStringExtra("conversation_id_extra"))
    }

    @Test
    fun ownerChangesTheGroupTopic() {
        val group = server.createConversation("group", null, "alice@team.test", "bob@team.test")
        startSignedIn("alice@team.test")
        val screen = details(group)
        shadowOf(screen).clickMenuItem(R.id.action_edit)
        var asked = shadowOf(screen).nextStartedActivityForResult
        // Starts made for a result are consumed until the topic editor's start is found. If none
        // is left, the result is null and reading its intent throws.
        while (asked.intent.component?.className != ConversationDetailsChangeTopicActivity::class.java.name) asked = shadowOf(screen).nextStartedActivityForResult
        val edit = launch(ConversationDetailsChangeTopicActivity::class.java, asked.intent)
        edit.findViewById<android.widget.EditText>(R.id.et_group_topic).setText("Roadmap")
        shadowOf(edit).clickMenuItem(R.id.action_done)
        waitUntil("the topic on the server") { server.conversation("alice@team.test", group)!!.text("topic") == "Roadmap" }
        waitUntil("the editor to close") { edit.isFinishing }
        // The two activities are driven separately, so the editor's result is handed to the
        // details screen by hand. The snackbar and the new title in Realm only follow after that.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        seeSnackbar(screen, String.format(screen.getString(R.string.title_changed), screen.getString(R.string.topic_conv).capitalize()))
        waitUntil("the topic in the app") { RealmManager.getConversation(group, screen.realm)?.getConversationTitle() == "Roadmap" }
    }

    @Test
    fun aBlankNameIsRefusedByTheEditor() {
        val space = server.createConversation("space", "Ops", "alice@team.test", "bob@team.test")
        startSignedIn("alice@team.test")
        // Opened with changeTopic false, the editor edits the space's name. A name of spaces alone
        // is refused with a snackbar, the editor stays open and the server keeps the old name.
        val edit = launch(ConversationDetailsChangeTopicActivity::class.java,
            Intent(app, ConversationDetailsChangeTopicActivity::class.java).putExtra("conversation_id", space).putExtra("changeTopic", false))
        edit.findViewById<android.widget.EditText>(R.id.et_group_topic).setText("   ")
        shadowOf(edit).clickMenuItem(R.id.action_done)
        seeSnackbar(edit, String.format(edit.getString(R.string.invalid_title_msg), edit.getString(R.string.name_conv)))
        assertFalse(edit.isFinishing)
        assertEquals("Ops", server.conversation("alice@team.test", space)!!["name"].asString)
    }

    @Test
    fun ownerInvitesAMemberAndTheListUpdates() {
        val group = server.createConversation("group", null, "alice@team.test", "bob@team.test")
        startSignedIn("alice@team.test")
        val screen = details(group)
        val members = screen.findViewById<RecyclerView>(R.id.members_recyclerView)
        screen.action(R.id.invite_participants_option).performClick()
        val picker = launchStarted(UsersListActivity::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.userlist_users_recycler)
        waitUntil("the contacts") { list.texts().contains("Carol Clark") }
        list.clickText("Carol Clark")
        val fab = picker.findViewById<View>(R.id.fab_userlist)
        // The confirm button shows only once a contact is selected.
        waitUntil("the confirm button") { fab.visibility == View.VISIBLE }
        fab.performClick()
        waitUntil("carol on the server") { server.memberIds("alice@team.test", group).contains(server.userId("carol@team.test")) }
        waitUntil("the picker to close") { picker.isFinishing }
        waitUntil("carol in the member list") { members.texts().contains("Carol Clark") }
    }

    @Test
    fun memberLeavesAGroupAfterConfirming() {
        val group = server.createConversation("group", null, "alice@team.test", "bob@team.test")
        startSignedIn("bob@team.test")
        val screen = details(group)
        screen.action(R.id.leave_option).performClick()
        // confirm presses the positive button of whichever kind of dialog was shown last.
        latestDialog().confirm()
        waitUntil("bob gone on the server") { !server.memberIds("alice@team.test", group).contains(server.userId("bob@team.test")) }
        val main = started(MainActivity::class.java)
        // The main screen is started with FLAG_ACTIVITY_CLEAR_TOP, which closes the activities
        // above it.
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        waitUntil("the group gone from the app") { RealmManager.getConversation(group, screen.realm) == null }
    }

    @Test
    fun aSoleOwnerIsToldToAddAnAdminBeforeLeaving() {
        val group = server.createConversation("group", null, "alice@team.test", "bob@team.test")
        startSignedIn("alice@team.test")
        val screen = details(group)
        screen.action(R.id.leave_option).performClick()
        // A sole owner gets a dialog asking to add an admin first, and stays a member.
        assertTrue(latestDialog().texts().contains(screen.getString(R.string.add_new_admin_before_leaving_title)))
        assertTrue(server.memberIds("alice@team.test", group).contains(server.userId("alice@team.test")))
    }

    @Test
    fun memberMutesTheConversation() {
        val group = server.createConversation("group", null, "alice@team.test", "bob@team.test")
        startSignedIn("bob@team.test")
        val screen = details(group)
        val switch = screen.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.switch_notifications)
        // Notifications start enabled. One click mutes them on the server and flips the label to
        // disabled.
        assertTrue(switch.isChecked)
        switch.performClick()
        waitUntil("muted on the server") { server.conversation("bob@team.test", group)!!["notification_status"].asString == "muted" }
        val label = screen.findViewById<TextView>(R.id.notifications_toggle_text)
        waitUntil("the label") { label.text.toString() == screen.getString(R.string.disabled).capitalize() }
        assertFalse(switch.isChecked)
    }

    @Test
    fun ownerPromotesAMember() {
        val group = server.createConversation("group", null, "alice@team.test", "bob@team.test", "carol@team.test")
        startSignedIn("alice@team.test")
        var screen = details(group)
        fun openBobsOptions() {
            val members = screen.findViewById<RecyclerView>(R.id.members_recyclerView)
            waitUntil("the member rows") { members.texts().contains("Bob Brown") }
            members.clickText("Bob Brown")
            // The member options count as shown once any fragment has a view.
            waitUntil("the member options") { screen.supportFragmentManager.fragments.any { it.view != null } }
        }
        openBobsOptions()
        // Rotated while shown, the sheet has lost its member: it closes, and opens again on a tap
        screen = recreate(screen)
        assertTrue(screen.supportFragmentManager.fragments.none { it.view != null })
        openBobsOptions()
        screen.supportFragmentManager.fragments.first { it.view != null }.requireView().findViewById<View>(R.id.action_add_moderator).performClick()
        waitUntil("bob an owner on the server") {
            server.conversation("alice@team.test", group)!!.getAsJsonArray("owners").any { it.asString == server.userId("bob@team.test") }
        }
        // The promotion must reach both the server's owners list and the app's Realm copy.
        waitUntil("bob an owner in the app") {
            RealmManager.getConversation(group, screen.realm)!!.isOwner(server.userId("bob@team.test"))
        }
    }

    @Test
    fun ownerDeletesASpaceAndTheScreenCloses() {
        val space = server.createConversation("space", "Ops", "alice@team.test", "bob@team.test")
        startSignedIn("alice@team.test")
        val screen = details(space)
        assertEquals(View.VISIBLE, screen.action(R.id.delete_option).visibility)
        screen.action(R.id.delete_option).performClick()
        latestDialog().confirm()
        waitUntil("the space gone on the server") { server.conversation("alice@team.test", space) == null }
        started(MainActivity::class.java)
        // After the delete, the main screen starts and a toast confirms the deletion.
        assertEquals(screen.getString(R.string.conversation_deleted), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun memberClearsTheHistory() {
        val group = server.createConversation("group", null, "alice@team.test", "bob@team.test")
        server.sendMessageAs("alice@team.test", group, "old news")
        startSignedIn("bob@team.test")
        val screen = details(group)
        screen.action(R.id.clear_history_option).performClick()
        latestDialog().confirm()
        waitUntil("the clear date on the server") { server.conversation("bob@team.test", group)!!.text("last_clear_date") != null }
        seeSnackbar(screen, screen.getString(R.string.conversation_history_deleted_message))
        waitUntil("the history gone in the app") {
            // Checks only this conversation's messages in the screen's Realm, and none of them may
            // still hold the old text.
            screen.realm.where(com.jalretia.team.Models.Realm.Message::class.java).equalTo("conversationUUID", group).findAll()
                .none { it.text == "old news" }
        }
    }

    @Test
    fun spaceMemberJoinsAChannel() {
        val space = server.createConversation("space", "Ops", "alice@team.test", "bob@team.test")
        val channel = server.createChannel(space, "alerts", "alice@team.test")
        startSignedIn("bob@team.test")
        val screen = details(channel)
        // A space member who is not in the channel sees join but not leave. Joining swaps the two.
        assertEquals(View.GONE, screen.action(R.id.leave_option).visibility)
        screen.action(R.id.join_channel_option).performClick()
        waitUntil("bob in the channel on the server") { server.memberIds("bob@team.test", channel).contains(server.userId("bob@team.test")) }
        waitUntil("the leave option") { screen.action(R.id.leave_option).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.action(R.id.join_channel_option).visibility)
    }

    @Test
    fun memberListShowsAMemberComingOnline() {
        val group = server.createConversation("group", null, "alice@team.test", "bob@team.test")
        startSignedIn("alice@team.test")
        val members = details(group).findViewById<RecyclerView>(R.id.members_recyclerView)
        // False while the row is absent, because the let is skipped and null is not VISIBLE.
        fun bobOnline() = members.findText("Bob Brown")?.let { rowOf(it).findViewById<View>(R.id.online_presence_view).visibility } == View.VISIBLE
        waitUntil("bob's row") { members.findText("Bob Brown") != null }
        assertFalse(bobOnline())
        val bob = server.connectAs("bob@team.test")
        try {
            waitUntil("bob online") { bobOnline() }
        } finally {
            // Closed with the normal-closure code 1000, even when the wait fails.
            bob.close(1000, null)
        }
    }

    @Test
    fun addingModeratorsToAScheduledMeetingNeedsALicence() {
        val room = server.createConversation("instant_meeting", "Planning", "alice@team.test", "bob@team.test")
        // The owner schedules the meeting through the API before signing in, and the server's JSON
        // is checked to hold the scheduled meeting.
        server.call("alice@team.test", "createMeeting", """{"conversation_id":"$room","name":"Planning","scheduled":true}""")
        assertTrue(server.conversation("alice@team.test", room)!!.getAsJsonObject("meeting")["scheduled"].asBoolean)
        startSignedIn("alice@team.test")
        // unlicensed, the app keeps only the meeting's id: the room offers plain invitations, not moderators
        val screen = details(room)
        assertEquals(screen.getString(R.string.invite_option), screen.action(R.id.invite_participants_option).getText())
    }
}
