/*
 * Checks what happens when alice is removed from a group while she is in its call. Her call screen
 * must close and the call must end on her device. The server must drop the meeting. A main screen
 * opened after that must show the kicked message in a dialog.
 */
package com.jalretia.team

import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.jalretia.team.Activities.Main.MainActivity
import com.jalretia.team.Managers.Call.CallManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The kick from a meeting, in a process of its own: the main screen it opens last outlives the test's teardown. */
class CallsTest : CallTest() {
    @Test
    fun kickedFromTheMeetingClosesTheCallAndSaysSo() {
        val conv = server.createConversation("group", "Crew", "bob@team.test", "alice@team.test")
        startSignedIn()
        val bob = Party("bob@team.test")
        val call = startCallFrom(conv)
        // Waits until the server lists alice as the call's only member.
        waitUntil("alice's call") { callMemberIdsOf(conv).size == 1 }
        // Bob, as a separate party, calls the kick API with alice's server user id.
        bob.api("kickFromConversation", """{"conversation_id":"$conv","kicked_user_ids":["${server.userId("alice@team.test")}"]}""")
        waitUntil("the call screen to close") { call.isFinishing }
        assertFalse(CallManager.isActive)
        assertNull(server.meetingOf(conv))

        launch(MainActivity::class.java)
        // The newest dialog, after the main screen is launched, must be the one with the
        // kicked-from-meeting text.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.you_are_kicked_from_meeting),
            dialog.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString())
    }

}
