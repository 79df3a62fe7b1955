/*
 * Shows the details of one message: its date divider, the message bubble, and two member lists for
 * those who have and have not read it. onCreate takes the message ID from the intent extras and
 * loads that message and its conversation from Realm. If either is missing, the activity finishes
 * without showing anything; otherwise setupView fills the screen. setupView splits the
 * conversation's members by comparing lastRead with the message date and gives each group its own
 * MembersReadAdapter. Leaving the screen plays a slide animation.
 */
package com.jalretia.team.Activities.Conversation.MessageInfo

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Components.MessageBubble
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.Models.Realm.Member
import com.jalretia.team.Models.Realm.Message
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import io.realm.RealmResults
import kotlinx.android.synthetic.main.activity_message_info.*
import kotlin.text.capitalize

class MessageInfoActivity : TeamBaseActivity() {

    companion object {
        /**
         * Intent extras key under which the caller must put the message ID.
         */
        const val MESSAGE_ID = "member_id"
    }

    private lateinit var members: RealmResults<Member>


    private lateinit var messageID: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_info)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        title = getString(R.string.message_informations)

        // A missing extra becomes an empty string, so the lookup always receives a String. An ID
        // that matches no message ends in finish() below.
        messageID = intent?.extras?.getString(MESSAGE_ID) ?: ""

        val message = RealmManager.getMessage(messageID, realm)


        // With no message, the conversation lookup gets an empty ID.
        val conversationId = message?.conversationUUID ?: ""


        val conversation = RealmManager.getConversation(conversationId, realm)


        if (message != null && conversation != null) {
            setupView(message, conversation)
        } else {
            finish()
        }


    }

    fun setupView(message: Message, conversation: Conversation) {

        // A member has read the message when lastRead is at or after the message date, with null
        // treated as 0. With a date of 1000, a lastRead of 1000 is read and 999 is unread. The
        // signed-in user and the sender are left out of both groups.
        val members = conversation.members.filter {
            (it.lastRead ?: 0L) >= message.date &&
                    !(it.user?.uuid == PreferencesManager.userUUID || it.user?.uuid == message.from?.uuid)
        }

        // This is the complement of the read group, using the same exclusion, so each other member
        // lands in exactly one list.
        val notReadMembers = conversation.members.filter {
            (it.lastRead ?: 0L) < message.date &&
                    !(it.user?.uuid == PreferencesManager.userUUID || it.user?.uuid == message.from?.uuid)
        }

        // The date is formatted as divider text and its first letter is capitalized.
        message_divider_date.setText(Utils.getCorrectDateString(message.date, Enums.DateType.DIVIDER_TIME).capitalize())

        // The bubble's own divider is hidden because the date is already shown above it.
        message_view.setup(
            message = message,
            messageDividerType = MessageBubble.MessageDividerType.HIDE,
            conversationType = conversation.getConversationType(),
            realm = realm
        )


        // An empty group hides its whole container, heading included, and gets no adapter.
        if (members.isNotEmpty()) {
            read_container.visibility = View.VISIBLE

            members_read_recyclerView.layoutManager = LinearLayoutManager(this)
            members_read_recyclerView.adapter = MembersReadAdapter(this, members, message.date)
        } else {
            read_container.visibility = View.GONE
        }

        if (notReadMembers.isNotEmpty()) {
            unread_container.visibility = View.VISIBLE

            members_unread_recyclerView.layoutManager = LinearLayoutManager(this)
            members_unread_recyclerView.adapter = MembersReadAdapter(this, notReadMembers, message.date)
        } else {
            unread_container.visibility = View.GONE
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The transition is set after super.onBackPressed so that it applies to the closing
        // activity.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

}
