/*
 * Drives the signed-in main screen against the test server: each test seeds conversations, spaces
 * or a meeting through server, signs a user in, then waits for lists, rows, tabs and dialogs to
 * match what the server holds or pushes live. Small view extensions find a pager page by its
 * fragment tag, take a RecyclerView's laid-out children and read row texts by view id, so rows are
 * matched by title text, not adapter position. startedConversation reads the app's
 * started-activity intents until a ConversationActivity one appears; tests then launch that intent
 * or check its extras.
 */
package com.jalretia.team

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalretia.team.Activities.Call.VideoCallFragment.VideoCallFragmentHostActivity
import com.jalretia.team.Activities.Conversation.Conversation.ConversationActivity
import com.jalretia.team.Activities.Main.MainActivity
import com.jalretia.team.Managers.Call.CallManager
import com.leinardi.android.speeddial.SpeedDialView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ConversationListTest : AppTest() {
    /**
     * The tag has the form FragmentPagerAdapter gives its pages, pager id plus position. The !!
     * and requireView throw if that page or its view does not exist yet, so call this only after
     * the main activity has built its pager.
     */
    private fun MainActivity.page(position: Int): View =
        supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager_main}:$position")!!.requireView()

    private fun View.list(id: Int = R.id.items_recyclerView) = findViewById<RecyclerView>(id)

    /**
     * Only children attached to the RecyclerView are returned, that is rows laid out now. A title
     * missing from titles() may be off screen or not yet bound rather than absent from the data.
     * The cast fails if the receiver is not a RecyclerView.
     */
    private fun View.rows(): List<View> = (this as RecyclerView).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    /**
     * Null when no child has that id, which lets titles() drop rows that have no title view
     * instead of failing.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    private fun RecyclerView.titles() = rows().mapNotNull { it.text(R.id.tv_convListItem_title) }

    /**
     * first throws NoSuchElementException when no laid-out row has that title, so call it inside a
     * waitUntil or after titles() has shown the row.
     */
    private fun RecyclerView.row(title: String) = rows().first { it.text(R.id.tv_convListItem_title) == title }

    /** The next ConversationActivity the app started (not launched). */
    private fun startedConversation(): Intent {
        // nextStartedActivity removes each intent it returns, so intents for other activities
        // started meanwhile are dropped while this waits.
        var intent: Intent? = null
        waitUntil("ConversationActivity to start") {
            intent = shadowOf(app).nextStartedActivity
            intent?.component?.className == ConversationActivity::class.java.name
        }
        // When the wait ends with its condition met, intent holds the matching
        // ConversationActivity intent.
        return intent!!
    }

    @Test
    fun browsesConversationsLiveAndOpensOne() {
        val group = server.createConversation("group", "Project X", "alice@team.test", "bob@team.test")
        server.sendMessageAs("bob@team.test", group, "Hello team")
        // a last message that answers an older one, which the app has not fetched
        val plan = server.createConversation("group", "Plan", "alice@team.test", "bob@team.test")
        val asked = server.sendMessageAs("bob@team.test", plan, "Which day?")
        // The body names the conversation, the text and, as replied_to, the id returned by the
        // earlier send of "Which day?".
        server.call("bob@team.test", "sendTextMessage", """{"conversation_id":"$plan","text_message":"Friday","replied_to":"$asked"}""")
        val main = startSignedIn("alice@team.test")
        val list = main.page(0).list()
        // Titles come from laid-out rows, so this wait covers both the sync and the adapter
        // binding the row.
        waitUntil("the synced row") { "Project X" in list.titles() }
        // the sender's name comes with the members' details, which the sync asks for after the list
        waitUntil("the sender's name") { list.row("Project X").text(R.id.tv_convListItem_message_owner) == "Bob Brown:" }
        val row = list.row("Project X")
        assertEquals("Hello team", row.text(R.id.tv_convListItem_subtitle))
        // Alice has read none of bob's messages in Project X, so the badge shows 1 here and 2
        // after the second message below.
        assertEquals("1", row.text(R.id.count_text))
        assertEquals("Friday", list.row("Plan").text(R.id.tv_convListItem_subtitle))

        server.sendMessageAs("bob@team.test", group, "Second")
        waitUntil("the live update") { list.row("Project X").text(R.id.tv_convListItem_subtitle) == "Second" }
        assertEquals("2", list.row("Project X").text(R.id.count_text))
        // With rows in the list, the empty-list placeholder is expected hidden.
        assertEquals(View.GONE, main.page(0).findViewById<View>(R.id.placeholder_text).visibility)

        // carol, whom the app doesn't know yet, starts a group live: her name and the server's unread count come with it
        val trip = server.createConversation("group", "Trip", "carol@team.test", "alice@team.test")
        server.sendMessageAs("carol@team.test", trip, "Hi Alice")
        waitUntil("the new row") { "Trip" in list.titles() && list.row("Trip").text(R.id.tv_convListItem_subtitle) == "Hi Alice" }
        waitUntil("its sender's name") { list.row("Trip").text(R.id.tv_convListItem_message_owner) == "Carol Clark:" }
        // The expected badge is the size of the server's own unread id list for alice, not a fixed
        // number, so the row has to show the server's count.
        val unread = server.conversation("alice@team.test", trip)!!.getAsJsonArray("ordered_unread_message_ids")
        assertEquals(unread.size().toString(), list.row("Trip").text(R.id.count_text))

        // Robolectric records started activities instead of running them, so the intent is taken
        // by startedConversation and launched by hand.
        list.row("Project X").findViewById<View>(R.id.conversationList_item_container).performClick()
        val conversation = launch(ConversationActivity::class.java, startedConversation())
        // The conversation id travels as the conversation_id_extra string extra.
        assertEquals(group, conversation.intent.getStringExtra("conversation_id_extra"))
        waitUntil("the title") { conversation.findViewById<TextView>(R.id.title_conversation_appbar).text.toString() == "Project X" }
    }

    @Test
    fun newUserSeesThePlaceholder() {
        // Nothing is seeded for carol in this test, so her list has no rows.
        val main = startSignedIn("carol@team.test")
        val placeholder = main.page(0).findViewById<TextView>(R.id.placeholder_text)
        // The placeholder may only show once the list has loaded empty, hence the wait rather than
        // an immediate check.
        waitUntil("the placeholder") { placeholder.visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.no_conversations_found_placeholder), placeholder.text.toString())
    }

    @Test
    fun switchesToSpacesAndKeepsMeetingTabsBehindTheLicence() {
        val space = server.createConversation("space", "Design", "alice@team.test", "bob@team.test")
        val channel = server.createChannel(space, "ui", "alice@team.test")
        val main = startSignedIn("alice@team.test")
        val nav = main.findViewById<BottomNavigationView>(R.id.main_bottom_navigation)
        // Users are never licensed: the meetings and instant-meetings tabs and the room actions stay out.
        assertEquals(listOf(R.id.navigation_conversations, R.id.navigation_spaces),
            (0 until nav.menu.size()).map { nav.menu.getItem(it).itemId })
        val fab = main.findViewById<SpeedDialView>(R.id.fab)
        // The speed dial offers only single and group conversation actions.
        assertEquals(listOf(R.id.fab_single_conversation_option, R.id.fab_group_conversation_option), fab.actionItems.map { it.id })

        // Setting selectedItemId fires the bottom navigation's selection listener; the test then
        // expects the pager at index 1.
        nav.selectedItemId = R.id.navigation_spaces
        waitUntil("the spaces page") { main.findViewById<ViewPager>(R.id.viewpager_main).currentItem == 1 }
        // Switching to the spaces page leaves the speed dial with the same two actions.
        assertEquals(listOf(R.id.fab_single_conversation_option, R.id.fab_group_conversation_option), fab.actionItems.map { it.id })

        val spaces = main.page(1).list()
        waitUntil("the space row") { "Design" in spaces.titles() }
        // A lambda, so each call finds the row and its sub_channel view again instead of holding a
        // view that a rebind may replace.
        val subChannels = { spaces.row("Design").findViewById<View>(R.id.sub_channel) }
        assertEquals(View.GONE, subChannels().visibility)
        // A tap on the space row expands it; the tap below collapses it again.
        spaces.row("Design").performClick()
        waitUntil("the space to expand") { subChannels().visibility == View.VISIBLE }
        // The channels sit in a nested RecyclerView inside the space row, read with the same row
        // helpers.
        val channels = spaces.row("Design").list(R.id.channelList_recycler)
        // The space's own conversation is its general channel.
        waitUntil("the channel rows") { channels.titles() == listOf("Design - #general", "#ui") }
        channels.row("#ui").findViewById<View>(R.id.conversationList_item_container).performClick()
        // Opening a channel passes the channel's own conversation id, not the space's.
        assertEquals(channel, startedConversation().getStringExtra("conversation_id_extra"))

        spaces.row("Design").performClick()
        waitUntil("the space to collapse") { subChannels().visibility == View.GONE }
    }

    @Test
    fun searchesConversationsAndContacts() {
        server.createConversation("group", "Project X", "alice@team.test", "bob@team.test")
        val main = startSignedIn("alice@team.test")
        val search = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.app_bar_conversation_search)
        // Expanding the search action shows the page's search container and hides the speed dial
        // and bottom navigation.
        search.expandActionView()
        val page = main.page(0)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.search_container).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.fab).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.main_bottom_navigation).visibility)
        val searchView = search.actionView as SearchView
        val results = page.list(R.id.search_recyclerView)

        // submit is false, so only the query text changes; results follow from the text alone.
        searchView.setQuery("proj", false)
        waitUntil("the local result") { results.titles() == listOf("Project X") }

        // Carol has no conversation with alice yet: she comes from the server's contacts.
        searchView.setQuery("carol", false)
        waitUntil("the remote contact") { "Carol Clark" in results.titles() }
        // The remote contact results replace the local match: Project X does not contain carol.
        assertFalse("Project X" in results.titles())
        results.row("Carol Clark").findViewById<View>(R.id.conversationList_item_container).performClick()
        val opened = startedConversation()
        // A contact with no conversation opens by user id, with no conversation id extra.
        assertEquals(server.userId("carol@team.test"), opened.getStringExtra("user_id_extra"))
        assertNull(opened.getStringExtra("conversation_id_extra"))

        searchView.setQuery("nobody-matches", false)
        val nothing = page.findViewById<TextView>(R.id.search_placeholder_text)
        // Both conditions are needed: the notice shows and the results list is empty of rows.
        waitUntil("the no-result notice") { nothing.visibility == View.VISIBLE && results.titles().isEmpty() }
        assertEquals(main.getString(R.string.no_search_results_placeholder), nothing.text.toString())

        // An empty query sends nothing and brings the whole list back.
        searchView.setQuery("", false)
        waitUntil("the full list") { results.titles() == listOf("Project X") }
        assertEquals(View.GONE, nothing.visibility)

        // Collapsing the search undoes each change that expanding made.
        search.collapseActionView()
        assertEquals(View.GONE, page.findViewById<View>(R.id.search_container).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fab).visibility)
        // isShown also checks the view's ancestors, not just its own visibility.
        assertTrue(main.findViewById<View>(R.id.main_bottom_navigation).isShown)
    }

    @Test
    fun kickFromAMeetingIsToldBackOnTheList() {
        val group = server.createConversation("group", "Project X", "bob@team.test", "alice@team.test")
        val main = startSignedIn("alice@team.test")
        val alice = server.userId("alice@team.test")
        // Camera and microphone are granted before the call screen opens.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        launch(VideoCallFragmentHostActivity::class.java,
            Intent(app, VideoCallFragmentHostActivity::class.java).putExtra(VideoCallFragmentHostActivity.EXTRA_CONVERSATION_ID, group))
        // The call screen is the last controller launched, so it is taken from the end of
        // controllers.
        val call = controllers.last()
        waitUntil("alice in the meeting") {
            // Waits until both the app's call and the server's meeting member list include alice.
            CallManager.isActive && server.meetingOf(group)?.get("members")?.asJsonArray?.any { it.asJsonObject["user_id"].asString == alice } == true
        }
        server.kickAs("bob@team.test", group, "alice@team.test")
        waitUntil("the call to close") { !CallManager.isActive }
        Thread.sleep(200) // closeCall's last notices to the call screen, which it posts to the main thread
        shadowOf(Looper.getMainLooper()).idle()
        // The call screen has closed; the list comes back to the front.
        call.pause().stop().destroy()
        controllers -= call
        // Pausing and resuming the main screen runs its resume path, where the test expects the
        // kick notice to appear.
        controllers.first { it.get() === main }.pause().resume()
        waitUntil("the notice") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val notice = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(main.getString(R.string.you_are_kicked_from_meeting),
            notice.view.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString())
        // Once the notice has shown, the kicked flag reads false again.
        assertFalse(CallManager.youHaveBeenKicked)
    }
}
