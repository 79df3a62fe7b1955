/*
 * Shows the details screen for one stored conversation and turns its stored state into the
 * screen's visible rows, action buttons and lists. setupView loads the conversation by the "uuid"
 * intent extra, registers a Realm change listener, and then runs the setup helpers for action
 * buttons, information rows, the shareable link and the two lists. Each helper decides visibility
 * from the conversation type plus ownership, membership, meeting and api-version checks. Actions
 * such as join, leave, clear, delete or picture change go through the network managers. Their
 * callbacks rebuild parts of the screen or set RESULT_CODE, which onBackPressed hands back to the
 * caller.
 */
package com.jalretia.team.Activities.Conversation.ConversationDetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Activities.Conversation.Attachment.AttachmentsListActivity
import com.jalretia.team.Activities.Main.MainActivity
import com.jalretia.team.Activities.User.UserList.UsersListActivity
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.BottomSheets.ImagePickerBottomSheetFragment.ImagePickerBottomSheetFragment
import com.jalretia.team.BottomSheets.ImagePickerBottomSheetFragment.ImagePickerViewModel
import com.jalretia.team.BottomSheets.MemberOptionsBottomSheetFragment
import com.jalretia.team.Components.ConversationAction
import com.jalretia.team.Components.DescriptionValueItem
import com.jalretia.team.Components.NotificationsSwitch
import com.jalretia.team.Extend.copyToClipboard
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Network.NetworkUtils
import com.jalretia.team.Managers.Persistence.FileManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.Models.Realm.Member
import com.jalretia.team.R
import com.jalretia.team.utils.Const
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.Locale

class ConversationDetailsActivity : TeamBaseActivity() {

    companion object {
        const val TAG = "SpaceDetailsActivity"
    }

    /**
     * Alias for the activity itself, so click-listener lambdas can reach the activity's own
     * members through an explicit receiver.
     */
    private val context = this
    /**
     * Starts at 0, the value of Activity.RESULT_CANCELED. Joining, a changed topic, name or
     * picture, or a successful delete set it to Const.CHANGED_SOMETHING. It is delivered to the
     * caller only through setResult in onBackPressed.
     */
    private var RESULT_CODE = 0
    /**
     * Realm-backed object set by setupView and replaced on every setupView call. All setup helpers
     * read it, so they must run after setupView has assigned it.
     */
    private lateinit var conversation: Conversation

    /**
     * Copied from the "uuid" extra in setupView. Network calls and child-screen intents all use
     * this value rather than conversation.uuid (deleteChannelAndSpace is the one place that uses
     * conversation.uuid).
     */
    private lateinit var conversationUUID: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation_details)

        // setupView must run before updateUsers, because updateUsers reads conversationUUID, which
        // only setupView assigns.
        setupView()
        updateUsers()
    }

    private fun setupView() {
        // setupView is also called from onResume and from the joinConversation callback. This
        // guard stops a late callback from rebuilding views after the activity is destroyed.
        if (isDestroyed) return
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Without the extra, setupView returns early and leaves the conversation fields and views
        // untouched.
        val uuid: String = intent?.extras?.getString("uuid") ?: return
        conversationUUID = uuid

        // onCreate and onResume both run setupView, so listeners from the previous pass are
        // removed first. Otherwise each resume would add another listener and a deletion would
        // trigger finishActivity several times.
        if (::conversation.isInitialized && conversation.isManaged) {
            conversation.removeAllChangeListeners()
        }
        // If the conversation is not in the local database, setup stops here and every section
        // keeps its layout defaults.
        conversation = RealmManager.getConversation(conversationUUID, realm) ?: return
        val activity = this
        // Fires whenever the stored object changes. The change set tells whether it was deleted,
        // and a separate validity check covers the object becoming unusable without a delete flag.
        // In both cases the user is sent back to the main screen.
        conversation.addChangeListener { conversation: Conversation, collection ->
            if ((collection?.isDeleted) == true) {
                // The toast and navigation are posted to the UI thread because the listener body
                // makes UI calls.
                activity.runOnUiThread {
                    Toast.makeText(
                            TeamApplication.teamContext,
                            activity.getString(R.string.conversation_deleted),
                            Toast.LENGTH_LONG
                    ).show()
                    activity.finishActivity()
                }
            } else {
                if (!conversation.isValid) {
                    activity.finishActivity()
                }
            }
        }

        // The action bar title, the header image and the link title all come from
        // getConversationTitle, so they stay consistent after a rename once setupView runs again.
        supportActionBar?.title = conversation.getConversationTitle()
        setupActionButtons()
        setupInformation()
        setupLink()
        setupRecyclerViews()
    }

    /**
     * Sets visibility, text and click handling for every action row from four facts: conversation
     * type, ownership, membership and whether the meeting is scheduled. It is rerun after a
     * member-options change, so ownership-dependent rows such as leave can update.
     */
    private fun setupActionButtons() {
        val activity = this
        val conversationType = conversation.getConversationType()
        val isOwner = conversation.isOwner(PreferencesManager.userUUID)
        val isMember = conversation.isMember(PreferencesManager.userUUID)
        // A missing meeting, or a null scheduled flag, counts as not scheduled.
        val isMeeting= conversation.meeting?.scheduled?:false
        //set ActionButton for files
        findViewById<ConversationAction>(R.id.media_documents_option).visibility = if(conversationType != Enums.ConversationTypes.USER_ROOM) View.VISIBLE else View.GONE
        // The count shows files known to FileManager for this conversation at the time setupView
        // last ran; it does not refresh by itself.
        findViewById<ConversationAction>(R.id.media_documents_option).setRightText(FileManager.getConversationFilesCount(conversationUUID).toString())
        findViewById<ConversationAction>(R.id.media_documents_option).setOnClickListener {
            val intent = Intent(activity, AttachmentsListActivity::class.java)
            intent.putExtra("conversation_id", activity.conversationUUID)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.enter, R.anim.exit)
        }

        //Set ActionButton for invite people
        findViewById<ConversationAction>(R.id.invite_participants_option).visibility = when {
            (PreferencesManager.apiVersion < 14 && conversationType == Enums.ConversationTypes.GROUP) -> View.VISIBLE
            (conversationType == Enums.ConversationTypes.GROUP && isOwner) -> View.VISIBLE
            (conversationType == Enums.ConversationTypes.INSTANT_MEETING && !isMeeting) -> View.VISIBLE
            (isMeeting && isOwner) -> View.VISIBLE
            (conversationType == Enums.ConversationTypes.SPACE && isOwner) -> View.VISIBLE
            else -> View.GONE
        }

        // For scheduled meetings the same row adds moderators instead of members. The click
        // handler below passes the matching UsersListActivity.ActionType.
        findViewById<ConversationAction>(R.id.invite_participants_option).setText(if (isMeeting) getString(R.string.add_moderator) else getString(R.string.invite_option))

        findViewById<ConversationAction>(R.id.invite_participants_option).setOnClickListener {
            val intent = Intent(activity, UsersListActivity::class.java)
            intent.putExtra("conversation_id", activity.conversationUUID)
            // Tells UsersListActivity whether the target is a space, alongside the chosen action
            // type.
            intent.putExtra("isSpace", conversationType == Enums.ConversationTypes.SPACE)
            if(isMeeting)
                intent.putExtra("action_type", UsersListActivity.ActionType.ADD_MODERATORS)
            else
                intent.putExtra("action_type", UsersListActivity.ActionType.ADD_MEMBERS)

            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.enter, R.anim.exit)
        }

        //Set ActionButton for join action on channel
        findViewById<ConversationAction>(R.id.join_channel_option).visibility = if (conversationType == Enums.ConversationTypes.CHANNEL && !isMember) View.VISIBLE else View.GONE
        findViewById<ConversationAction>(R.id.join_channel_option).setOnClickListener {
            activity.joinConversation()
        }

        //Set ActionButton for clear history
        findViewById<ConversationAction>(R.id.clear_history_option).visibility =
                if (conversationType != Enums.ConversationTypes.INSTANT_MEETING && conversationType != Enums.ConversationTypes.USER_ROOM && PreferencesManager.apiVersion >= 11) View.VISIBLE else View.GONE
        findViewById<ConversationAction>(R.id.clear_history_option).setOnClickListener {
            // The dialog title reuses the row's current text, so it always matches the button
            // label.
            AlertDialog.Builder(activity)
                    .setTitle(findViewById<ConversationAction>(R.id.clear_history_option).getText())
                    .setMessage(activity.getString(R.string.clear_conversation_advice))
                    .setPositiveButton(R.string.clear_history) { _, _ ->
                        activity.clearConversation()
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> }
                    .setCancelable(true)
                    .show()
        }

        //Set ActionButton for Leave action
        findViewById<ConversationAction>(R.id.leave_option).setText(conversationType.leaveText)
        // GROUP always allows leaving and CHANNEL only for members. SPACE allows it unless the
        // user is the sole owner: an owner in a space with 2 owners sees leave, while the only
        // owner does not.
        findViewById<ConversationAction>(R.id.leave_option).visibility = if ((conversationType == Enums.ConversationTypes.GROUP || (conversationType == Enums.ConversationTypes.CHANNEL && isMember))
                || (conversationType == Enums.ConversationTypes.SPACE && (!isOwner || conversation.getOwners().size > 1))) View.VISIBLE else View.GONE
        findViewById<ConversationAction>(R.id.leave_option).setOnClickListener {

            // The leave flow is blocked only while a call is active in this same conversation.
            // GROUP, CHANNEL and SPACE show a specific toast; other types return silently. Calls
            // in other conversations do not block.
            if (CallManager.isActive && CallManager.conversationUUID == activity.conversationUUID)//If the user is in a video-call
                when (conversationType) {
                    Enums.ConversationTypes.GROUP -> {
                        Toast.makeText(TeamApplication.teamContext, R.string.cannot_leave_group, Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }
                    Enums.ConversationTypes.CHANNEL -> {
                        Toast.makeText(TeamApplication.teamContext, R.string.cannot_leave_channel, Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }
                    Enums.ConversationTypes.SPACE -> {
                        Toast.makeText(TeamApplication.teamContext, R.string.cannot_leave_space, Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }
                    else -> return@setOnClickListener
                }

            //Alert the admin that could be the only one on group conversations
            if (conversationType == Enums.ConversationTypes.GROUP && activity.conversation.isOwner(PreferencesManager.userUUID) && activity.conversation.getOwners().size == 1) {
                MaterialDialog(activity).show {
                    title(R.string.add_new_admin_before_leaving_title)
                    message(text = String.format(getContext().getString(R.string.add_new_admin_before_leaving_msg), activity.conversation.getConversationTitle()))
                    positiveButton(android.R.string.ok) { }
                }
                return@setOnClickListener
            } else if (conversationType == Enums.ConversationTypes.GROUP) {//Ask confirm before quitting
                MaterialDialog(activity).show {
                    title(R.string.leave_option)
                    message(R.string.leave_group_advice)
                    positiveButton(android.R.string.ok) {
                        activity.leaveConversation()
                    }
                    negativeButton(android.R.string.cancel) { }
                }
            } else {//Not a Group -> quit without confirm
                // CHANNEL and SPACE leave right away. Success sends the user back to the main
                // screen through leaveConversation.
                activity.leaveConversation()
            }
        }

        //set ActionButton for Delete action
        findViewById<ConversationAction>(R.id.delete_option).setText(conversationType.deleteText)
        // Delete is offered only to owners of a space or channel; the label comes from the type's
        // deleteText.
        findViewById<ConversationAction>(R.id.delete_option).visibility = if (conversation.isSpaceOrChannel() && isOwner) View.VISIBLE else View.GONE
        findViewById<ConversationAction>(R.id.delete_option).setOnClickListener {
            AlertDialog.Builder(activity)
                    .setTitle(findViewById<ConversationAction>(R.id.delete_option).getText())
                    .setMessage(activity.getString(R.string.delete_conversation_advice))
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        activity.deleteChannelAndSpace()
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> }
                    .setCancelable(true)
                    .show()
        }

        //Set FAB
        findViewById<FloatingActionButton>(R.id.fab_change_image).visibility = if (conversationType == Enums.ConversationTypes.GROUP || conversationType == Enums.ConversationTypes.CHANNEL) View.VISIBLE else View.GONE
        // Changing the picture is refused during any active call, not only one in this
        // conversation.
        findViewById<FloatingActionButton>(R.id.fab_change_image).setOnClickListener {
            if (!CallManager.isActive) {
                // The picker receives the use case and conversation id. On success the information
                // section is rebuilt through channelInformationChanged; on error the message is
                // shown in a snackbar posted to the UI thread.
                ImagePickerBottomSheetFragment(
                        ImagePickerViewModel.ImagePickerUse.SELECT_CONVERSATION_PICTURE,
                        activity.conversationUUID,
                        { _, _, _ -> activity.channelInformationChanged() },
                        { message ->
                            activity.runOnUiThread {
                                Snackbar.make(activity.findViewById<CoordinatorLayout>(R.id.details_container), message, Snackbar.LENGTH_LONG).show()
                            }
                        }
                ).also {
                    it.show(activity.supportFragmentManager, it.tag)
                }
            } else {
                Toast.makeText(activity, R.string.cannot_change_image_videocall, Toast.LENGTH_LONG).show()
            }
        }

        //Set Notification Switch
        findViewById<NotificationsSwitch>(R.id.notification_switch).setupNotificationsSwitch(conversation)

        //Set Separator
        findViewById<View>(R.id.actions_separator_view).visibility = if (conversationType == Enums.ConversationTypes.USER_ROOM)
            View.GONE else View.VISIBLE
    }

    /**
     * Fills the header image and the descriptive rows. It is rerun by channelInformationChanged
     * after a topic, name or picture change, so it must stay safe to call repeatedly.
     */
    private fun setupInformation() {
        val conversationType = conversation.getConversationType()

        //image header
        Utils.setImageToolbar(findViewById<ImageView>(R.id.image_toolbar), findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout), conversation, this)

        //Email and status
        findViewById<DescriptionValueItem>(R.id.email_descriptionValueItem).visibility = if (conversationType == Enums.ConversationTypes.SINGLE)
            // Email and status rows belong only to SINGLE conversations, where the other
            // participant's user record supplies them.
            View.VISIBLE else View.GONE
        findViewById<DescriptionValueItem>(R.id.status_descriptionValueItem).visibility = if (conversationType == Enums.ConversationTypes.SINGLE)
            View.VISIBLE else View.GONE
        if (conversationType == Enums.ConversationTypes.SINGLE) {
            val user = Utils.getUserFromSingleConversation(conversation)
            val email = user?.email
            val status = user?.status
            // A missing user or email falls back to a default string. The long-press copy below
            // still checks the raw value, so the placeholder is never copied.
            findViewById<DescriptionValueItem>(R.id.email_descriptionValueItem).setValue(email
                    ?: getString(R.string.email_default))
            findViewById<DescriptionValueItem>(R.id.email_descriptionValueItem).setOnLongClickListener {
                if (!email.isNullOrEmpty()) email.copyToClipboard()
                true
            }

            // An empty status is treated like a missing one, both for display and for copying.
            findViewById<DescriptionValueItem>(R.id.status_descriptionValueItem).setValue(if (status.isNullOrEmpty())
                getString(R.string.status_default) else status)
            findViewById<DescriptionValueItem>(R.id.status_descriptionValueItem).setOnLongClickListener {
                if (!status.isNullOrEmpty()) status.copyToClipboard()
                true
            }


        }

        //Topic
        findViewById<DescriptionValueItem>(R.id.topic_descriptionValueItem).visibility = if (conversation.isSpaceOrChannel())
            View.VISIBLE else View.GONE
        if (conversation.isSpaceOrChannel()) {
            val topic = conversation.topic
            val isOwner = conversation.isOwner(PreferencesManager.userUUID)
            findViewById<DescriptionValueItem>(R.id.topic_descriptionValueItem).setTitle(getString(R.string.topic_conv).capitalize(Locale.getDefault()))
            findViewById<DescriptionValueItem>(R.id.topic_descriptionValueItem).setValue(if (topic.isNullOrEmpty()) getString(R.string.no_topic_placeholder) else topic, italic = topic.isNullOrEmpty() == true)
            findViewById<DescriptionValueItem>(R.id.topic_descriptionValueItem).setOnLongClickListener {
                if (!topic.isNullOrEmpty()) topic.copyToClipboard()
                true
            }
            // Only owners see the edit icon and get a click handler. Non-owners get no click
            // listener assigned here.
            findViewById<DescriptionValueItem>(R.id.topic_descriptionValueItem).setRightIconVisibility(isOwner)
            if (isOwner) {
                val activity = this
                findViewById<DescriptionValueItem>(R.id.topic_descriptionValueItem).setOnClickListener {
                    val intent = Intent(activity.context, ConversationDetailsChangeTopicActivity::class.java)
                    intent.putExtra("conversation_id", activity.conversationUUID)
                    intent.putExtra("changeTopic", true)
                    // Request code 7 is the topic channel; onActivityResult matches it against
                    // GROUP_TOPIC_CHANGE_RESULT_CODE.
                    activity.startActivityForResult(intent, 7)
                    activity.overridePendingTransition(R.anim.enter, R.anim.exit)
                }
            }
        }
    }

    /**
     * Fills one shared row in one of two modes chosen by meetingTabVisible: a room link or a
     * public url. When the value is null, the early returns skip installing the copy and share
     * listeners.
     */
    private fun setupLink() {
        val conversationType = conversation.getConversationType()

        if(PreferencesManager.meetingTabVisible()){
            //Rooms: room link
            val roomLink = conversation.roomLink
            // Room-link mode shows the row only when a link exists and the conversation is not
            // SINGLE.
            findViewById<DescriptionValueItem>(R.id.public_url_descriptionValueItem).visibility =
                    if(roomLink != null && conversationType != Enums.ConversationTypes.SINGLE) View.VISIBLE else View.GONE

            // A user room is titled with its own title; other types wrap the title in the
            // meeting-room format string.
            if (conversationType == Enums.ConversationTypes.USER_ROOM){
                findViewById<DescriptionValueItem>(R.id.public_url_descriptionValueItem).setTitle(conversation.getConversationTitle())
            }
            else{
                findViewById<DescriptionValueItem>(R.id.public_url_descriptionValueItem).setTitle(String.format(context.getString(R.string.meeting_room_title),  conversation.getConversationTitle()))
            }

            // A null room link ends setup here, after visibility and title were set but before any
            // value or listener.
            findViewById<DescriptionValueItem>(R.id.public_url_descriptionValueItem).setValue(roomLink ?: return)
        }
        else{
            //Instant meeting: public url
            val publicUrl = conversation.publicUrl
            // Public-url mode shows the row only for instant meetings. Without a url, the default
            // text is displayed and the share icon is hidden.
            findViewById<DescriptionValueItem>(R.id.public_url_descriptionValueItem).visibility =  if (conversationType == Enums.ConversationTypes.INSTANT_MEETING)
                View.VISIBLE else View.GONE

            findViewById<DescriptionValueItem>(R.id.public_url_descriptionValueItem).setTitle(context.getString(R.string.public_url))
            findViewById<DescriptionValueItem>(R.id.public_url_descriptionValueItem).setValue(publicUrl
                    ?: context.getString(R.string.public_url_default))
            findViewById<DescriptionValueItem>(R.id.public_url_descriptionValueItem).setRightIconVisibility(publicUrl != null)

            // Stops before the listeners when there is no url, so the placeholder text can never
            // be copied or shared.
            publicUrl ?: return
        }

        val activity = this
        // Copies whatever value the row currently shows. In either mode this is the link set just
        // above.
        findViewById<DescriptionValueItem>(R.id.public_url_descriptionValueItem).setOnClickListener {
            findViewById<DescriptionValueItem>(R.id.public_url_descriptionValueItem).getValue().copyToClipboard(activity.context.getString(R.string.public_url))
        }

        findViewById<DescriptionValueItem>(R.id.public_url_descriptionValueItem).setOnRightButtonClick {
            // Shares the displayed link as plain text through the system chooser, so the user
            // picks the target app.
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, findViewById<DescriptionValueItem>(R.id.public_url_descriptionValueItem).getValue())
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent, null)
            startActivity(shareIntent)
        }
    }

    /**
     * Builds the members list for every type except SINGLE, and a second conversations list. For
     * SINGLE this list holds groups shared with the other user; for SPACE it holds the space's
     * channels.
     */
    private fun setupRecyclerViews() {
        val conversationType = conversation.getConversationType()

        //Members
        findViewById<LinearLayout>(R.id.members_container).visibility =
                if (conversationType != Enums.ConversationTypes.SINGLE) View.VISIBLE else View.GONE

        if (conversationType != Enums.ConversationTypes.SINGLE) {
            // The adapter receives the members loaded for this conversation uuid from the current
            // Realm.
            val allMembers = RealmManager.getMembersOfConversation(conversation.uuid, realm)

            // The header count is taken from conversation.members, not from the list handed to the
            // adapter.
            findViewById<TextView>(R.id.members_title_textView).text = "${conversation.members.size}  ${getString(R.string.group_participants)}"
            findViewById<RecyclerView>(R.id.members_recyclerView).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.members_recyclerView).adapter = MembersAdapter(this.context, allMembers,
                    true, {
                // Taps are ignored when the member has no user record. They are also ignored in
                // scheduled meetings, on the current user's own row, and when logged in
                // anonymously.
                val user = it.user ?: return@MembersAdapter
                if (conversation.meeting?.scheduled != true && user.uuid != PreferencesManager.userUUID && !PreferencesManager.anonymousLogin) {
                    // Owners of a SPACE or GROUP get the member options sheet. Everyone else,
                    // including owners of other types, opens a direct conversation with the tapped
                    // user.
                    if (conversationType == Enums.ConversationTypes.SPACE || conversationType == Enums.ConversationTypes.GROUP) {
                        if (conversation.isOwner(PreferencesManager.userUUID)) {
                            showMemberBottomSheet(it)
                            return@MembersAdapter
                        }
                    }
                    Utils.openConversationActivity(this, null, user.uuid)
                }
            })

        }

        //Common conversations (SINGLE) or all channels of the space (SPACE)
        findViewById<LinearLayout>(R.id.conversations_container).visibility = if (conversationType == Enums.ConversationTypes.SPACE || conversationType == Enums.ConversationTypes.SINGLE)
            View.VISIBLE else View.GONE

        // Tapping the conversation already shown does nothing, which avoids reopening this same
        // conversation from its own list.
        val clickConversation: (Conversation) -> Unit = {
            if(it.uuid != conversation.uuid)
                Utils.openConversationActivity(this, it.uuid)
        }

        if (conversationType == Enums.ConversationTypes.SINGLE) {
            // If the other participant cannot be resolved, the SINGLE branch returns. The SPACE
            // branch below cannot apply in that case anyway.
            val user = Utils.getUserFromSingleConversation(conversation) ?: return
            val groupConversations = RealmManager.getCommonConversationsForUser(user.uuid, realm)
            findViewById<TextView>(R.id.conversations_title_textView).text = getString(R.string.common_groups)
            findViewById<RecyclerView>(R.id.conversations_recyclerView).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.conversations_recyclerView).adapter = DetailConversationsAdapter(this, groupConversations, clickConversation)

        }

        if (conversationType == Enums.ConversationTypes.SPACE) {
            val groupConversations = RealmManager.getAllChannelsBySpaceUUID(conversation.uuid, realm)
            // Unlike the members header, this count is the size of the same result list the
            // adapter shows.
            findViewById<TextView>(R.id.conversations_title_textView).text = "${groupConversations.size}  ${getString(R.string.channels)}"
            findViewById<RecyclerView>(R.id.conversations_recyclerView).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.conversations_recyclerView).adapter = DetailConversationsAdapter(this, groupConversations, clickConversation)
        }
    }

    /**
     * Asks the server to refresh this conversation's users. Both callbacks are empty, so any
     * refreshed data reaches the screen only through the stored data and later setup passes.
     */
    private fun updateUsers() {
        NetworkUtils.updateConversationUsers(conversationUUID, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
            }
        })
    }

    private fun clearConversation() {
        // Shows the exception message on failure. Any response at all, whatever its HTTP status,
        // shows the success message.
        NetworkManager.clearConversation(conversationUUID, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Snackbar.make(findViewById<CoordinatorLayout>(R.id.details_container), e.message.toString(), Snackbar.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call, response: Response) {
                Snackbar.make(findViewById<CoordinatorLayout>(R.id.details_container), getString(R.string.conversation_history_deleted_message), Snackbar.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Internal rather than private, so it can be called from outside this class as well as from
     * the leave row.
     */
    internal fun leaveConversation() {
        NetworkManager.leaveConversation(conversationUUID, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Snackbar.make(findViewById<CoordinatorLayout>(R.id.details_container), e.message.toString(), Snackbar.LENGTH_LONG).show()
            }

            // A response returns the user to the main screen. The screen does not stay open
            // showing a conversation the user has left.
            override fun onResponse(call: Call, response: Response) {
                runOnUiThread {
                    finishActivity()
                }
            }
        })
    }

    /**
     * Unlike the other actions, this one uses success and error lambdas instead of an OkHttp
     * Callback.
     */
    private fun joinConversation() {
        NetworkManager.joinConversation(conversationUUID,
                {
                    runOnUiThread {
                        // Marks the result as changed and rebuilds the whole screen. Membership
                        // now differs, so join, leave and menu-related visibility must be
                        // recomputed.
                        RESULT_CODE = Const.CHANGED_SOMETHING
                        setupView()
                    }
                },
                { message ->
                    runOnUiThread {
                        // A null error message falls back to the generic join-error string.
                        Snackbar.make(findViewById<CoordinatorLayout>(R.id.details_container), message
                                ?: getString(R.string.error_join), Snackbar.LENGTH_LONG).show()
                    }
                }
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // If setupView never assigned the conversation (missing extra or not stored), the menu is
        // left empty.
        if (!::conversation.isInitialized) return true
        val conversationType = conversation.getConversationType()
        val isMeetingUser= conversation.meeting?.scheduled?:false

        // No edit menu for scheduled meetings or user rooms. Otherwise owners get it, and in a
        // GROUP every participant gets it.
        if(!isMeetingUser && conversationType != Enums.ConversationTypes.USER_ROOM){


            if ((conversation.isOwner(PreferencesManager.userUUID))
                    || conversation.getConversationType() == Enums.ConversationTypes.GROUP) {
                menuInflater.inflate(R.menu.menu_user_details, menu)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_edit -> {
                val intent = Intent(context, ConversationDetailsChangeTopicActivity::class.java)
                intent.putExtra("conversation_id", conversationUUID)
                // GROUP edits go through the topic flow with request code 7. Other types open the
                // same activity in name mode with request code 9. Example: an owner editing a
                // CHANNEL sends changeTopic=false and code 9.
                intent.putExtra("changeTopic", conversation.getConversationType() == Enums.ConversationTypes.GROUP)
                startActivityForResult(intent, if (conversation.getConversationType() == Enums.ConversationTypes.GROUP) 7 else 9)
                overridePendingTransition(R.anim.enter, R.anim.exit)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * setResult must come before super.onBackPressed, because the result has to be set before the
     * activity finishes for the caller to receive RESULT_CODE.
     */
    override fun onBackPressed() {
        setResult(RESULT_CODE)
        super.onBackPressed()
        finish()
        // Plays the reverse of the enter/exit animations used when child screens open.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each request code reacts only to its own success code. Cancelled or other results leave
        // the screen unchanged.
        when (requestCode) {
            7 -> {
                if (resultCode == Const.GROUP_TOPIC_CHANGE_RESULT_CODE) {
                    // The snackbar uses a custom duration of 1000 milliseconds and names the
                    // changed field through the shared title_changed format.
                    Snackbar.make(findViewById<CoordinatorLayout>(R.id.details_container), String.format(getString(R.string.title_changed), getString(R.string.topic_conv).capitalize()), 1000).show()
                    channelInformationChanged()
                }
            }

            9 -> {
                if (resultCode == Const.CHANNEL_NAME_CHANGE_RESULT_CODE) {
                    Snackbar.make(findViewById<CoordinatorLayout>(R.id.details_container), String.format(getString(R.string.title_changed), getString(R.string.name_conv).capitalize()), 1000).show()
                    channelInformationChanged()
                }
            }
        }
    }

    /**
     * Leaves the screen by starting MainActivity with FLAG_ACTIVITY_CLEAR_TOP. This activity does
     * not call finish here, so closing it depends on that flag.
     */
    private fun finishActivity() {
        MainActivity.start(this, Intent.FLAG_ACTIVITY_CLEAR_TOP)
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    /**
     * Internal and posted to the UI thread, so the image picker callback can call it from any
     * thread.
     */
    internal fun channelInformationChanged() {
        runOnUiThread {
            // Advances the Realm to the latest version before reading again, so edits made by
            // another screen or by sync show up in setupInformation.
            realm.refresh()
            RESULT_CODE = Const.CHANGED_SOMETHING
            // Only the information section is rebuilt; action rows, links and lists keep their
            // state until the next setupView.
            setupInformation()
        }
    }

    /**
     * Success only marks the result as changed and does not navigate. If the local object is later
     * deleted or invalidated, the change listener from setupView leaves the screen.
     */
    private fun deleteChannelAndSpace() {
        NetworkManager.deleteConversation(conversation.uuid, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Snackbar.make(findViewById<CoordinatorLayout>(R.id.details_container), e.message.toString(), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
            }

            override fun onResponse(call: Call, response: Response) {
                RESULT_CODE = Const.CHANGED_SOMETHING
            }
        })

    }

    override fun onResume() {
        super.onResume()
        setupView()
    }

    /**
     * Listeners are detached on destroy so Realm no longer calls back into this activity after
     * destroy.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (::conversation.isInitialized && conversation.isManaged) {
            conversation.removeAllChangeListeners()
        }
    }

    /**
     * The false argument is passed as-is to the sheet. A successful member action reruns
     * setupActionButtons, because owner changes affect leave and invite visibility.
     */
    private fun showMemberBottomSheet(member: Member) {
        MemberOptionsBottomSheetFragment(member, false,
                {
                    runOnUiThread {
                        setupActionButtons()
                    }
                },
                { message: String ->
                    runOnUiThread {
                        // Errors from the sheet arrive as plain messages and are posted to the UI
                        // thread before being shown.
                        Snackbar.make(findViewById<CoordinatorLayout>(R.id.details_container), message, Snackbar.LENGTH_LONG).show()
                    }
                }
        ).also {
            it.show(supportFragmentManager, it.tag)
        }
    }

    /**
     * After the socket reconnects, the user list is requested again, in case it changed while the
     * connection was down.
     */
    override fun onSocketConnected() {
        super.onSocketConnected()
        updateUsers()
    }

    override fun onConversationEdit(convUUID: String) {
    }

}
