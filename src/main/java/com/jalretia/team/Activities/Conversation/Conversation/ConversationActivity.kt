/*
 * Shows one chat: the messages of a conversation from Realm in a RecyclerView, a composer that
 * sends, replies to or edits messages, and a toolbar with title, subtitle and avatar. The screen
 * opens either with a conversation uuid or with only a user uuid. In the user-only case the first
 * send creates the conversation, and onConversationCreated then switches the screen over to it.
 * Realm change listeners and the socket callbacks inherited from the base activity keep the views
 * current and report read messages through sendAckManager. setupData must run before setupView,
 * because the view setup reads the conversation and messages it loads, and
 * setupConversationComponents may run again at any time since it first detaches the listeners it
 * added before.
 */
package com.jalretia.team.Activities.Conversation.Conversation

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.shain.messenger.MessageSwipeController
import com.jalretia.team.R
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Activities.Conversation.ConversationDetails.ConversationDetailsActivity
import com.jalretia.team.Activities.Main.MainActivity
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.BottomSheets.FilePicker.FilePickerBottomSheetFragment
import com.jalretia.team.BottomSheets.MessageActionsBottomSheetFragment
import com.jalretia.team.Components.MessageCaption
import com.jalretia.team.Extend.ViewExtension.setMarginStart
import com.jalretia.team.Extend.setup
import com.jalretia.team.Interface.MessageBubbleInterface
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Network.NetworkUtils
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.Models.Realm.Message
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.utils.Const
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import io.realm.RealmResults
import java.io.IOException
import kotlinx.android.synthetic.main.activity_conversation.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Passes itself as the MessageBubbleInterface to the adapter and the message actions sheet, so
 * their long-press, reply, edit and scroll requests arrive in the overrides near the end of the
 * class.
 */
class ConversationActivity : TeamBaseActivity(), MessageBubbleInterface {
    /**
     * Null means the screen is open for a user who has no conversation yet, and most methods
     * branch on it. setupData keeps a value that is already set, and onConversationCreated
     * replaces it once the conversation exists.
     */
    var conversationUUID: String? = ""
    /**
     * Date of the newest message acked so far. sendAckManager ignores anything not newer, so acks
     * only move forward; 0 lets the first ack through.
     */
    private var latestReadMessageDate: Long = 0
    /**
     * Set in onStart and cleared only in onDestroy; network callbacks and the older-history fetch
     * check it before touching the views.
     */
    private var mActivityIsActive: Boolean = false
    /**
     * These references are kept so that a new run of setupConversationComponents can detach the
     * old listener or helper before it attaches a new one, instead of stacking them.
     */
    private var mAdapter: ConversationAdapter? = null
    private var messagesScrollListener: RecyclerView.OnScrollListener? = null
    private var composerTextWatcher: TextWatcher? = null
    private var messageItemTouchHelper: ItemTouchHelper? = null
    private var conversation: Conversation = Conversation()
    private var messages: RealmResults<Message>? = null
    /**
     * Together with canSendWriting this throttles typing status: WRITING goes out once per burst
     * of typing, and PAUSED follows after 5 seconds without a keystroke.
     */
    private var writingHandler = Handler(Looper.getMainLooper())
    private var canSendWriting = true
    var userUUID: String? = ""
    private var user: User = User()
    /**
     * Read together with editReplyActionMessage: a message with true means a reply, a message with
     * false means an edit, and a null message means a plain send.
     */
    var actionIsReply = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)
        setSupportActionBar(toolbar)
        // Anonymous logins get no up arrow; onBackPressed likewise skips the MainActivity hop for
        // them.
        supportActionBar?.setDisplayHomeAsUpEnabled(!PreferencesManager.anonymousLogin);
        supportActionBar?.setDisplayShowHomeEnabled(!PreferencesManager.anonymousLogin);
        supportActionBar?.setDisplayShowTitleEnabled(false)

        setupData()
        setupView()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // When nothing lies below this screen in the task, a plain back would leave the app, so
        // MainActivity is started instead, unless the login is anonymous.
        if (isTaskRoot && !PreferencesManager.anonymousLogin) {
            Log.e(TAG, "Root activity of current task, manually back")
            MainActivity.start(this, Intent.FLAG_ACTIVITY_CLEAR_TOP)
            finish()
        } else {
            super.onBackPressed()
        }
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    var editReplyActionMessage: Message? = null
    /**
     * Set while a request for older history is in flight, so that scroll events during it start no
     * second request.
     */
    private var previousMessageRequestPending: Boolean = false
    override fun onPause() {
        super.onPause()
        // While this is true, sendAckManager sends no read acks.
        mActivityPaused = true

        // A trimmed, non-empty composer text is saved as the draft. An empty composer deletes any
        // stored draft, so an old draft does not come back.
        if (conversationUUID != null) {
            val draftText = et_textComposer.text.toString().trim()
            if (draftText.isNotEmpty()) {
                PreferencesManager.setConversationDraft(conversationUUID!!, draftText)
            } else {
                val existingDraft = PreferencesManager.getConversationDraft(conversationUUID!!)
                if (!existingDraft.isNullOrEmpty()) {
                    PreferencesManager.removeConversationDraft(conversationUUID!!)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mActivityPaused = false
        // If preferences hold no draft but the composer still has text, the composer is cleared to
        // match the stored state.
        if (!conversationUUID.isNullOrEmpty()) {
            val draft = PreferencesManager.getConversationDraft(conversationUUID!!)
            if (draft.isNullOrEmpty() && et_textComposer.text.toString().trim().isNotEmpty()) {
                et_textComposer.text.clear()
            }
        }
        // A reply or edit target survives only while its caption is showing.
        if (reply_caption_container.visibility != View.VISIBLE) {
            editReplyActionMessage = null
        }
    }

    private fun setupData() {
        // A uuid set earlier, by onConversationCreated or before an onConversationEdit rerun, wins
        // over the intent extra.
        if (conversationUUID.isNullOrEmpty()) {
            conversationUUID = intent?.extras?.getString(CONVERSATION_ID_EXTRA)
        }
        userUUID = intent?.extras?.getString(USER_ID_EXTRA)

        if (conversationUUID != null) {
            setupConversationData()

            // A space or channel the user has not joined is wiped and refetched in full, once per
            // conversation. historySpaceChannel gains the uuid only when that fetch succeeds.
            if (conversation.isSpaceOrChannel() && !conversation.isMember(PreferencesManager.userUUID) && !NetworkManager.historySpaceChannel.contains(conversation.uuid)) {
                clearMessagesAndGetHistory()
            }
            olderMessagesEditManagement()

        } else if (userUUID != null) {
            // User-only path. If the user is not stored, the default empty User stays in place.
            val foundUser = RealmManager.getUser(userUUID ?: "", realm)
            foundUser ?: return
            this.user = foundUser
        } else {
            Log.e(TAG, "No conversation uuid or user email, error!")
            onBackPressed()
        }
    }

    private fun setupConversationData() {
        // Drops the listener on the previous object before loading a new one, so reruns leave
        // exactly one listener.
        if (conversation.isManaged)
            conversation.removeAllChangeListeners()
        // This local shadows the field until the assignment below.
        val conversation = RealmManager.getConversation(conversationUUID ?: return, realm)
        conversation ?: return
        this.conversation = conversation
        val activity = this
        // Leaves the screen when the conversation is deleted (with a toast) or becomes invalid for
        // any other reason.
        conversation.addChangeListener { changedConversation: Conversation, objectChangeSet ->
            if (objectChangeSet != null && objectChangeSet.isDeleted) {
                activity.runOnUiThread {
                    Toast.makeText(
                        TeamApplication.teamContext,
                        activity.getString(R.string.conversation_deleted),
                        Toast.LENGTH_LONG
                    ).show()
                    activity.onBackPressed()
                }
            } else {
                if (!changedConversation.isValid) {
                    activity.onBackPressed()
                }
            }
        }
    }

    private fun setupView() {
        setupConversationDetails()
        updateConversationUsers()

        if (conversationUUID != null) {
            setupConversationComponents()
        } else {
            mAdapter = ConversationAdapter(this, null, Enums.ConversationTypes.UNKNOWN, null, this, realm)
        }

        null_conversation_placeholder.visibility = if (messages.isNullOrEmpty()) View.VISIBLE else View.GONE
        // The attach button is hidden for API version 2 or lower, and for spaces or channels below
        // version 15. At version 10 it shows in a single chat but not in a channel.
        message_attach.visibility = if (PreferencesManager.apiVersion <= 2 || (conversation.isSpaceOrChannel() && PreferencesManager.apiVersion < 15)) View.GONE else View.VISIBLE

        // Attaching is refused during an active call or when sending files is not allowed; either
        // case shows a snackbar.
        message_attach.setOnClickListener {
            if (!CallManager.isActive) {
                if (PreferencesManager.canSendFile) {
                    if (et_textComposer.text.toString().trim().isEmpty() && !conversationUUID.isNullOrEmpty()) {
                        PreferencesManager.setConversationDraft(conversationUUID!!, et_textComposer.text.toString().trim())
                    }
                    // The picker gets the uuid of the current reply or edit target, so the file
                    // can be tied to it.
                    val filePickerBottomSheet = FilePickerBottomSheetFragment.newInstance(conversationUUID, userUUID, editReplyActionMessage?.uuid)
                    filePickerBottomSheet.show(supportFragmentManager, filePickerBottomSheet.tag)
                } else {
                    Snackbar.make(body_container, getString(R.string.cannot_send_file), Snackbar.LENGTH_LONG).show()
                }
            } else {
                Snackbar.make(body_container, getString(R.string.cannot_attach_videocall), Snackbar.LENGTH_LONG).show()
            }
        }

        // Without the up arrow, the avatar needs its own 16 dp start margin.
        avatar_appbar.setMarginStart(if (PreferencesManager.anonymousLogin) Utils.dpAsPixels(16) else 0)
        // Jumps to the bottom and acks the last unread message with removeAll, which empties the
        // whole unread list at once.
        go_down_fab.setOnClickListener {
            scrollDown(messages_recycler)
            if (conversation.orderUnreadMessagesUUID.size > 0) {
                val foundMessage = messages?.find { message: Message -> message.uuid == conversation.orderUnreadMessagesUUID[conversation.orderUnreadMessagesUUID.size - 1] }
                foundMessage ?: return@setOnClickListener
                sendAckManager(foundMessage, removeAll = true)
            }
        }
        cancel_reply_button_imageView.setOnClickListener { cancelReplyOrEdit() }

        message_send.setOnClickListener {
            if (et_textComposer.text.toString().trim().isNotEmpty()) {
                val inputText = et_textComposer.text.toString().trim()
                // Sending without a conversation creates one, so the toolbar spinner runs until
                // onConversationCreated hides it.
                if (conversationUUID == null && !userUUID.isNullOrEmpty()) {
                    toolbar_progress.visibility = View.VISIBLE
                }
                // Three cases: reply through NetworkUtils, edit over the socket (which needs a
                // live connection), or a plain send that also creates the conversation when none
                // exists.
                if (editReplyActionMessage != null && actionIsReply) {
                    NetworkUtils.sendMessage(conversationUUID!!, editReplyActionMessage, inputText)
                } else if (editReplyActionMessage != null && !actionIsReply) {
                    if (WSManager.isConnected()) {
                        WSManager.messageEdit(conversationUUID!!, listOf(editReplyActionMessage!!.uuid), inputText)
                    } else {
                        Toast.makeText(this, R.string.check_connection_try_later, Toast.LENGTH_LONG).show()
                    }
                } else {
                    NetworkUtils.sendMessageAndCheckConversation(conversationUUID, userUUID, inputText)
                }
                // Resets the composer the same way cancelReplyOrEdit does: no length limit, attach
                // enabled, no target, caption hidden.
                et_textComposer.filters = arrayOf(InputFilter.LengthFilter(Int.MAX_VALUE))
                message_attach.isEnabled = true
                editReplyActionMessage = null
                reply_caption_container.visibility = View.GONE
                et_textComposer.text.clear()
                if (conversationUUID != null) {
                    // Cancels the pending PAUSED status and reports STOPPED. canSendWriting is
                    // reset so that the next keystroke sends WRITING again.
                    writingHandler.removeCallbacksAndMessages(null)
                    WSManager.sendWritingStatus(conversationUUID!!, Enums.WritingStatus.STOPPED.value)
                }
                canSendWriting = true
                scrollDown(messages_recycler)
            }
        }

        avatar_container.setOnClickListener {
            if (conversationUUID != null)
                goToDetailsPage(conversationUUID!!)
            else
                Snackbar.make(body_container, getString(R.string.user_info_no_conv), Snackbar.LENGTH_LONG).show()
        }

        btn_join_channel.setOnClickListener {
            if (conversationUUID != null) {
                // After a successful join, the components are rebuilt, which shows the composer
                // and hides the join button.
                NetworkManager.joinConversation(conversationUUID!!, {
                    runOnUiThread { setupConversationComponents() }
                }, {
                    runOnUiThread { Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show() }
                })
            }
        }
    }

    /**
     * Only single chats refresh their users. The response updates title, avatar and subtitle, and
     * a failure is ignored.
     */
    private fun updateConversationUsers() {
        if (conversationUUID != null && conversation.type == Enums.ConversationTypes.SINGLE.value) {
            setSubtitle()
            //Update conversation UI
            if (!WSManager.isConnected()) {
                setupConversationDetails()
            }

            NetworkUtils.updateConversationUsers(conversationUUID!!, object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    runOnUiThread {
                        if (mActivityIsActive) {
                            // The response is written outside this thread, so the Realm is
                            // refreshed before reading the new user data.
                            realm.refresh()
                            // The title names the users whose details just came
                            title_conversation_appbar.text = conversation.getConversationTitle()
                            avatar_appbar.setup(
                                RealmManager.getConversation(
                                    conversationUUID ?: "",
                                    realm
                                ) ?: return@runOnUiThread
                            )
                            setSubtitle()
                        }
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                }
            })
        }
    }

    /**
     * Rebuilds the message list, the listeners, the draft and the first scroll position; safe to
     * run again because old listeners are removed first.
     */
    internal fun setupConversationComponents() {
        messages?.removeAllChangeListeners()
        messages = RealmManager.getMessagesOfConversation(conversationUUID ?: return, realm)
        val user = RealmManager.getUser(PreferencesManager.userUUID, realm)
        // Auto-scrolls on inserts only when the user is near the bottom. With 50 items, a last
        // visible position of 46 scrolls (46 >= 46), but 45 does not.
        messages?.addChangeListener { results, changeSet ->
            null_conversation_placeholder.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
            if (changeSet.insertions.isNotEmpty()) {
                val shouldScrollDown = (messages_recycler.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() >= mAdapter!!.itemCount - 4
                if (shouldScrollDown) {
                    scrollDown(messages_recycler)
                }
            }
        }

        // The adapter receives the uuid of the oldest unread message, or null when nothing is
        // unread.
        mAdapter = ConversationAdapter(this, messages, conversation.getConversationType(), if (conversation.orderUnreadMessagesUUID.size > 0) conversation.orderUnreadMessagesUUID[0] else null, this, realm)

        // Non-members of a space or channel see the join button. The composer is made INVISIBLE
        // rather than GONE.
        if (conversation.isSpaceOrChannel()) {
            if (conversation.getUsers().contains(user)) {
                text_composer_container.visibility = View.VISIBLE
                btn_join_channel.visibility = View.GONE
            } else {
                btn_join_channel.visibility = View.VISIBLE
                text_composer_container.visibility = View.INVISIBLE
            }
        }

        messagesScrollListener?.let { messages_recycler.removeOnScrollListener(it) }
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Within 15 rows of the top, older history is requested; getOlderMessageManagement
                // drops repeat calls while one is pending.
                val reachTop = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() < 15
                if (reachTop && mActivityIsActive) {
                    getOlderMessageManagement()
                }

                if (!conversation.isValid) return
                // The jump-down button shows when the last visible row is more than 3 from the
                // end. With 100 items, position 96 shows it (96 < 97) and 97 hides it.
                if ((recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() < mAdapter!!.itemCount - MIN_VAL_SHOW_SCROLL) {
                    go_down_fab.show()
                    new_message_badge.visibility = if (conversation.orderUnreadMessagesUUID.isNotEmpty()) View.VISIBLE else View.GONE
                } else {
                    go_down_fab.hide()
                    new_message_badge.visibility = View.GONE
                }
                // Acks the last visible row once it reaches the unread tail. With 100 items and 3
                // unread, this happens at positions 98 and 99.
                if ((recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() > mAdapter!!.itemCount - conversation.orderUnreadMessagesUUID.size) {
                    sendAckManager(messages!![(recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()]!!)
                }
            }
        }
        messagesScrollListener = scrollListener
        messages_recycler.addOnScrollListener(scrollListener)

        composerTextWatcher?.let { et_textComposer.removeTextChangedListener(it) }
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //Tint the send button depending on whether there is text to send
                if (s.toString().trim().isEmpty()) {
                    message_send.setColorFilter(ContextCompat.getColor(this@ConversationActivity, R.color.icon_list_color))
                } else {
                    message_send.setColorFilter(ContextCompat.getColor(this@ConversationActivity, R.color.colorAccent))
                }

                // Any text change with content sends WRITING at most once, then re-arms the
                // 5-second PAUSED timer. Clearing the text does neither.
                if (s.toString().isNotEmpty()) {
                    if (canSendWriting) {
                        WSManager.sendWritingStatus(conversationUUID!!, Enums.WritingStatus.WRITING.value)
                        canSendWriting = false
                    }

                    writingHandler.removeCallbacksAndMessages(null)
                    writingHandler.postDelayed({
                        WSManager.sendWritingStatus(conversationUUID!!, Enums.WritingStatus.PAUSED.value)
                        canSendWriting = true
                    }, 5000)
                }
            }

        }
        composerTextWatcher = textWatcher
        et_textComposer.addTextChangedListener(textWatcher)

        if (conversationUUID != null) {
            // Restores the draft saved in onPause; this also fires the text watcher, so a restored
            // draft reports WRITING.
            val draft = PreferencesManager.getConversationDraft(conversationUUID!!)
            if (!draft.isNullOrEmpty()) {
                et_textComposer.setText(PreferencesManager.getConversationDraft(conversationUUID!!))
            }
        }

        val linearLayoutManager = LinearLayoutManager(this)
        // stackFromEnd keeps short lists at the bottom and opens long ones at their newest
        // message.
        linearLayoutManager.stackFromEnd = true
        // Swiping a message starts a reply. Any previous ItemTouchHelper is detached first, so
        // that only one swipe handler stays on the list.
        val messageSwipeController = MessageSwipeController(
            this
        ) { message -> replyToMessage(message) }
        messageItemTouchHelper?.attachToRecyclerView(null)
        val itemTouchHelper = ItemTouchHelper(messageSwipeController)
        messageItemTouchHelper = itemTouchHelper
        messages_recycler.layoutManager = linearLayoutManager
        // Item animations are turned off on the list.
        messages_recycler.itemAnimator = null
        messages_recycler.animation = null
        messages_recycler.adapter = mAdapter
        itemTouchHelper.attachToRecyclerView(messages_recycler)


        //Scrolla all'altezza del primo messaggio non letto
        if (!messages.isNullOrEmpty()) {
            // True when the unread count reaches the message count, such as 5 unread out of 5
            // messages. Then there is nothing to scroll to, and the last unread is acked instead.
            val isOrderUnreadMessagesAlreadyRead = messages!!.size <= conversation.orderUnreadMessagesUUID.size
            if (conversation.orderUnreadMessagesUUID.size > 0 && !isOrderUnreadMessagesAlreadyRead) {
                // With 40 items and 3 unread, the list opens at position 37, the first unread
                // message.
                val newMessageScrollPosition: Int = mAdapter!!.itemCount - conversation.orderUnreadMessagesUUID.size
                messages_recycler.scrollToPosition(newMessageScrollPosition)
                // itemCount minus that position equals the unread count, so the button and badge
                // show whenever 2 or more are unread. With 1 unread they stay hidden.
                val unreadMessagesAreNotFirst = if (conversation.orderUnreadMessagesUUID.size > 1) (mAdapter!!.itemCount - newMessageScrollPosition) > 1 else false
                go_down_fab.visibility = if (unreadMessagesAreNotFirst) View.VISIBLE else View.GONE
                new_message_badge.visibility = if (unreadMessagesAreNotFirst) View.VISIBLE else View.GONE

                // Acks only the first unread message; the rest get acked by scrolling. A missing
                // match returns from the whole method.
                sendAckManager(messages?.find { message: Message -> message.uuid == conversation.orderUnreadMessagesUUID.first()!! } ?: return)
            } else if (isOrderUnreadMessagesAlreadyRead) {
                sendAckManager(messages?.find { message: Message -> message.uuid == conversation.orderUnreadMessagesUUID[conversation.orderUnreadMessagesUUID.size - 1] } ?: return)
            }
        }
    }

    /**
     * Loads history older than the oldest stored message, but only for conversations that are not
     * spaces or channels and that the user belongs to, one request at a time. A
     * CONVERSATION_CREATED message as the oldest means nothing earlier exists, so the spinner is
     * just hidden.
     */
    private fun getOlderMessageManagement() {
        if (conversation.isValid && !previousMessageRequestPending && !conversation.isSpaceOrChannel() && conversation.isMember(PreferencesManager.userUUID)) {
            toolbar_progress.visibility = View.VISIBLE
            val uuid = conversationUUID ?: return
            val firstMessage = RealmManager.getFirstMessageForConversation(uuid, realm)
            if (firstMessage != null && firstMessage.type != Enums.MessageTypes.CONVERSATION_CREATED.value) {
                previousMessageRequestPending = true
                // Both outcomes clear the pending flag off the main thread; only the spinner
                // change is posted to the UI.
                NetworkManager.getHistory(uuid, to = firstMessage.date, callback = object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        previousMessageRequestPending = false
                        runOnUiThread {
                            toolbar_progress.visibility = View.INVISIBLE
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        previousMessageRequestPending = false
                        runOnUiThread {
                            toolbar_progress.visibility = View.INVISIBLE
                        }
                    }
                })
            } else {
                toolbar_progress.visibility = View.INVISIBLE
            }
        }
    }

    private var mActivityPaused = false
    private var ackHandler = Handler(Looper.getMainLooper())
    /**
     * Marks the given message and every unread entry listed before it as read. Example: unread
     * [a,b,c,d] with c acked removes a, b and c and leaves d. A message missing from the list
     * removes the whole list.
     */
    private fun sendAckManager(message: Message, removeAll: Boolean = false) {
        if (conversationUUID != null && message.date > latestReadMessageDate && !mActivityPaused) {
            latestReadMessageDate = message.date
            if (!removeAll) {
                val orderUnreadMessagesUUID = conversation.orderUnreadMessagesUUID
                val newList = mutableListOf<String>()
                for (unreadMessageUUID in orderUnreadMessagesUUID) {
                    if (unreadMessageUUID == message.uuid) {
                        break
                    } else {
                        newList.add(unreadMessageUUID)
                    }
                }
                newList.add(message.uuid)
                RealmManager.removeUnreadMessageToConversation(conversationUUID!!, newList)
            } else {
                RealmManager.removeAllUnreadMessages(conversationUUID!!)
            }
            // Debounces the socket ack: only the last call within 500 ms is sent, with the uuid of
            // that call's message.
            ackHandler.removeCallbacksAndMessages(null)
            ackHandler.postDelayed({
                WSManager.sendMessageAck(conversationUUID!!, message.uuid)
            }, 500)
        }
    }

    /**
     * Fills title, subtitle and avatar from the conversation, from the user when there is no
     * conversation, or leaves the screen when neither uuid is set.
     */
    private fun setupConversationDetails() {
        subtitle_conversation_appbar.isSelected = true
        if (conversationUUID != null) {
            title_conversation_appbar.text = conversation.getConversationTitle()
            setSubtitle()
            avatar_appbar.setup(conversation)
        } else if (userUUID != null) {
            title_conversation_appbar.text = user.name ?: user.uuid
            setSubtitle()
            avatar_appbar.setup(user)
        } else {
            Log.e(TAG, "No conversation uuid or user email, error!!")
            onBackPressed()
        }
    }

    private fun setSubtitle() {
        if (conversationUUID != null) {
            // While the socket is down, the subtitle reads "connecting". An empty subtitle hides
            // the view.
            val subtitle = if (WSManager.isConnected()) conversation.getConversationSubtitle() else getString(R.string.connecting)
            if (!subtitle.isNullOrEmpty()) {
                subtitle_conversation_appbar.visibility = View.VISIBLE
                subtitle_conversation_appbar.text = subtitle
            } else {
                subtitle_conversation_appbar.visibility = View.GONE
            }
        } else if (userUUID != null) {
            val subtitle = if (WSManager.isConnected()) user.subtitle else getString(R.string.connecting)
            if (!subtitle.isNullOrEmpty()) {
                subtitle_conversation_appbar.visibility = View.VISIBLE
                subtitle_conversation_appbar.text = subtitle
            } else {
                subtitle_conversation_appbar.visibility = View.GONE
            }
        } else {
            Log.e(TAG, "No conversation uuid or user email, error!!")
            onBackPressed()
        }
    }

    /**
     * The menu is rebuilt on each prepare. Video call and invite never both show: the user must be
     * a member, or no conversation exists yet. Invite replaces video call when the meeting tab is
     * visible and canInviteUserInPersonalRoom holds.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        runOnUiThread {
            menu?.clear()
            menuInflater.inflate(R.menu.menu_conversation, menu)
            val user = RealmManager.getUser(PreferencesManager.userUUID, realm)
            if (PreferencesManager.videoCallHandsetVisible() && (conversationUUID == null || conversation.getUsers().contains(user))) {
                if (PreferencesManager.meetingTabVisible() && canInviteUserInPersonalRoom()) {
                    menu?.removeItem(R.id.action_videocall)
                } else {
                    menu?.removeItem(R.id.action_invite_user)
                }
            } else {
                menu?.removeItem(R.id.action_videocall)
                menu?.removeItem(R.id.action_invite_user)
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * True only in a single chat, while an active call is in the user's personal room and the
     * other user is not yet a member of it.
     */
    private fun canInviteUserInPersonalRoom(): Boolean {
        val personalRoom = RealmManager.getPersonalRoom(realm)
        if (personalRoom == null || conversation.getConversationType() != Enums.ConversationTypes.SINGLE) {
            return false
        }
        val otherUserInConversation = conversation.getOtherUserInSingleConversation()!!
        val containsUser = personalRoom.isMember(otherUserInConversation.uuid)
        return CallManager.isActive && CallManager.conversationUUID == personalRoom.uuid && !containsUser
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result cancels a reply or an edit, as its cancel button does.
        cancelReplyOrEdit()
        // Request code 1 comes from goToDetailsPage. For spaces and channels a change may alter
        // membership, so the components are rebuilt.
        if (requestCode == 1 && resultCode == Const.CHANGED_SOMETHING) {
            title_conversation_appbar.text = conversation.getConversationTitle()
            setSubtitle()
            avatar_appbar.setup(conversation)
            if (conversation.isSpaceOrChannel()) {
                setupConversationComponents()
            }
        }
    }

    /**
     * Cancelling an edit clears the composer, because its text was the edited message. Cancelling
     * a reply keeps what the user typed.
     */
    private fun cancelReplyOrEdit() {
        if (editReplyActionMessage != null && !actionIsReply) {
            et_textComposer.text.clear()
        }

        et_textComposer.filters = arrayOf(InputFilter.LengthFilter(Int.MAX_VALUE))
        message_attach.isEnabled = true
        editReplyActionMessage = null
        reply_caption_container.visibility = View.GONE
    }

    private fun scrollDown(recyclerView: RecyclerView) {
        if ((mAdapter?.messages?.size ?: 0) > 0) {
            // Targets the last index; an empty or missing adapter list does not scroll.
            betterSmoothScrollToPosition(recyclerView, (mAdapter?.messages?.size ?: 0) - 1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mActivityIsActive = false

        // Only a managed Realm object has listeners to remove; the default empty Conversation has
        // none.
        if (conversation.isManaged)
            conversation.removeAllChangeListeners()
    }

    override fun onStart() {
        super.onStart()
        mActivityIsActive = true
    }

    /**
     * Smooth scrolling across many rows is slow, so the list first jumps to within 10 rows of the
     * target. With first visible 200 and target 5, it jumps to 15 and then glides to 5. The smooth
     * step is posted so that it runs after the jump is laid out.
     */
    private fun betterSmoothScrollToPosition(view: RecyclerView, targetItem: Int) {
        val layoutManager: RecyclerView.LayoutManager? = view.layoutManager
        if (layoutManager != null) {
            if (layoutManager is LinearLayoutManager) {
                var firstItem = layoutManager.findFirstVisibleItemPosition()
                val visibleRange: Int = firstItem - targetItem
                if (visibleRange > 10) {
                    firstItem = targetItem + 10
                    layoutManager.scrollToPosition(firstItem)
                } else if (visibleRange < -10) {
                    firstItem = targetItem - 10
                    layoutManager.scrollToPosition(firstItem)
                }

                view.post {
                    view.smoothScrollToPosition(targetItem)
                }
            } else {
                view.smoothScrollToPosition(targetItem)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_videocall -> goToVideoCall()
            R.id.action_invite_user -> inviteUserToPersonalRoom()
            R.id.action_userDetails -> {
                if (conversationUUID != null)
                    goToDetailsPage(conversationUUID!!)
                else
                    Snackbar.make(body_container, getString(R.string.user_info_no_conv), Snackbar.LENGTH_LONG).show()
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Invites the other member of the single chat to the personal room, then opens the call there.
     */
    private fun inviteUserToPersonalRoom() {
        val personalRoom = RealmManager.getPersonalRoom(realm) ?: return
        NetworkManager.inviteToConversation(
            personalRoom.uuid,
            listOf(conversation.getOtherUserInSingleConversation()!!.uuid),
            false,
            { runOnUiThread { Utils.openVideoCallActivity(this, personalRoom.uuid) } },
            { runOnUiThread { Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show() } })
    }

    private fun goToVideoCall() {
        // With no conversation yet, one is created with the user first; the call opens only after
        // the server replies.
        if (conversationUUID == null && userUUID != null) {
            NetworkManager.createConversation(userUUID!!, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread {
                        Toast.makeText(
                            this@ConversationActivity,
                            R.string.check_connection_try_later,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    runOnUiThread {
                        openVideoCallIntent()
                    }
                }
            })
        } else {
            openVideoCallIntent()
        }
    }

    private fun openVideoCallIntent() {
        if (WSManager.isConnected()) {
            // When the meeting tab is visible, a single chat calls into the other user's personal
            // room, or goes to Utils.goToPersonalRoom if that user has none. Otherwise the call
            // opens for this conversation.
            if (PreferencesManager.meetingTabVisible() && conversation.getConversationType() == Enums.ConversationTypes.SINGLE) {
                val otherUser = conversation.getOtherUserInSingleConversation()!!.uuid
                val personalRoom = RealmManager.getPersonalRoomByOwner(otherUser, realm)
                if (personalRoom != null) {
                    Utils.openVideoCallActivity(this, personalRoom.uuid)
                } else {
                    Utils.goToPersonalRoom(this, this, arrayListOf(otherUser))
                }
            } else {
                Utils.openVideoCallActivity(this, conversationUUID)
            }
        } else {
            Toast.makeText(this, R.string.check_connection_try_later, Toast.LENGTH_LONG).show()
        }
    }

    private fun goToDetailsPage(conversationId: String) {
        val intent = Intent(this, ConversationDetailsActivity::class.java)
        // Request code 1 is the one onActivityResult checks.
        intent.putExtra("uuid", conversationId)
        startActivityForResult(intent, 1)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    /**
     * Deletes the stored messages before refetching, so the fetched history replaces them. A
     * success records the uuid, so setupData does not repeat this.
     */
    internal fun clearMessagesAndGetHistory() {
        val conversationUUID = conversationUUID ?: return
        RealmManager.deleteMessagesOfConversation(conversationUUID, realm)
        NetworkManager.getHistory(conversationUUID, callback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@ConversationActivity, R.string.check_connection_try_later, Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                NetworkManager.historySpaceChannel.add(this@ConversationActivity.conversationUUID ?: "")
            }
        })
    }

    /**
     * After a completed sync, asks once per conversation uuid for history beyond the latest stored
     * message, passing its date plus one. The uuid is recorded only on success, so a failed
     * request is retried on the next call.
     */
    private fun olderMessagesEditManagement() {
        conversationUUID?.let {
            if (!WSManager.alreadyRequestedHistoryConversationsUUIDs.contains(it) && conversation.uuid == conversationUUID && conversation.latestMessage != null && WSManager.syncDone) {
                val latestMessage = conversation.latestMessage!!
                NetworkManager.getHistory(it, true, latestMessage.date + 1, callback = object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        //empty
                    }

                    override fun onResponse(call: Call, response: Response) {
                        WSManager.alreadyRequestedHistoryConversationsUUIDs.add(conversationUUID!!)
                    }
                })
            }
        }
    }

    override fun onConversationsSyncDone() {
        super.onConversationsSyncDone()
        runOnUiThread {
            if (conversationUUID != null) {
                // Socket callbacks can arrive after the Realm is closed or the activity is gone,
                // or after the conversation object has become invalid, so those cases return
                // early.
                if (realm.isClosed || this@ConversationActivity.isDestroyed || (conversation.isManaged && !conversation.isValid)) return@runOnUiThread

                setSubtitle()
                setupConversationDetails()
                olderMessagesEditManagement()

                // Reloads the conversation object and reattaches its listener after the sync.
                setupConversationData()
                updateConversationUsers()

                // If the user is already at the bottom (jump button hidden), everything is treated
                // as seen and the newest message is acked.
                if (conversation.orderUnreadMessagesUUID.size > 0 && go_down_fab.visibility != View.VISIBLE) {
                    sendAckManager(messages?.lastOrNull() ?: return@runOnUiThread)
                }
            }
        }
    }

    override fun onSocketDisconnected() {
        super.onSocketDisconnected()

        runOnUiThread {
            if (realm.isClosed || this@ConversationActivity.isDestroyed) return@runOnUiThread

            setupConversationDetails()
            updateConversationUsers()
        }
    }

    override fun onMessageReceived(convUUID: String, messageUUID: String) {
        super.onMessageReceived(convUUID, messageUUID)
        runOnUiThread {
            // The message is written elsewhere, so the Realm is refreshed before it is looked up.
            realm.refresh()

            if (convUUID == conversationUUID) {
                // The badge shows only while the jump button is visible. If the user is at the
                // bottom, the new message is acked right away.
                new_message_badge.visibility = if (go_down_fab.visibility == View.VISIBLE && conversation.orderUnreadMessagesUUID.isNotEmpty()) View.VISIBLE else View.GONE
                if (go_down_fab.visibility != View.VISIBLE) {
                    val filterConversation = messages?.find { message: Message ->
                        message.uuid == messageUUID
                    } ?: return@runOnUiThread

                    sendAckManager(filterConversation)
                }
            }
        }
    }

    override fun onConversationCreated(convUUID: String) {
        super.onConversationCreated(convUUID)
        if (userUUID != null) {
            runOnUiThread {
                //Switch to the new conversation if it is the single conversation with this user
                val userUUID = this.userUUID ?: return@runOnUiThread
                val mySingleConversationWithUser = RealmManager.getMySingleConversationWithUser(userUUID, realm)
                // Only a single conversation with this user takes over the screen; other new
                // conversations are ignored.
                if (mySingleConversationWithUser?.uuid == convUUID) {
                    this.conversationUUID = convUUID
                    this.setupConversationData()
                    this.setupConversationComponents()
                    toolbar_progress.visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun previewReady(convUUID: String, messageUUID: String) {
        if (convUUID == conversationUUID) {
            // Redraws every row of this conversation.
            runOnUiThread { mAdapter?.notifyDataSetChanged() }
        }
    }

    override fun onMessageAck(convUUID: String, uuid: String, date: Long, messageUUID: String) {
        super.onMessageAck(convUUID, uuid, date, messageUUID)
        // Acks from the current user do not redraw; acks from anyone else redraw every row.
        if (uuid != PreferencesManager.userUUID) {
            runOnUiThread { mAdapter?.notifyDataSetChanged() }
        }
    }

    override fun onPresenceChanged(uuid: String) {
        super.onPresenceChanged(uuid)
        runOnUiThread {
            // Only single chats show presence in the subtitle.
            if (conversationUUID != null && conversation.isValid && conversation.type == Enums.ConversationTypes.SINGLE.value) {
                realm.refresh()
                setSubtitle()
            }
        }
    }

    override fun onUserDetailsChanged(uuid: String) {
        super.onUserDetailsChanged(uuid)
        runOnUiThread {
            // Refreshes the toolbar only when the changed user belongs to this conversation.
            if (conversation.getUsers().any { it.uuid == uuid }) {
                setupConversationDetails()
            }
        }
    }

    override fun onConversationEdit(convUUID: String) {
        super.onConversationEdit(convUUID)
        runOnUiThread {
            // Reruns the whole setup. Each step detaches what it attached before, and the click
            // listeners are replaced, not added.
            if (convUUID == conversationUUID && !isFinishing && !isDestroyed) {
                setupData()
                setupView()
            }
        }
    }

    /**
     * A long press opens the message actions sheet, which gets this activity back as its callback.
     */
    override fun setOnLongClickListener(message: Message) {
        super.setOnLongClickListener(message)
        val messageActionsBottomSheetFragment = MessageActionsBottomSheetFragment(message, conversation, realm, this)
        messageActionsBottomSheetFragment.show(supportFragmentManager, messageActionsBottomSheetFragment.tag)
    }

    override fun replyToMessage(message: Message) {
        super.replyToMessage(message)
        reply_caption_container.visibility = View.VISIBLE
        reply_caption.setup(message, MessageCaption.CaptionType.COMPOSE, realm)
        // Replies and edits cap the input at MAX_INPUT_SIZE. A reply keeps attaching enabled, so a
        // file can be the reply.
        et_textComposer.filters = arrayOf(InputFilter.LengthFilter(MAX_INPUT_SIZE))
        message_attach.isEnabled = true
        actionIsReply = true
        editReplyActionMessage = message
    }

    override fun editMessage(message: Message) {
        super.editMessage(message)
        reply_caption_container.visibility = View.VISIBLE
        reply_caption.setup(message, MessageCaption.CaptionType.COMPOSE, realm)
        // The edit starts from the message's current text, and attaching stays off until the edit
        // ends.
        et_textComposer.setText(message.getMessageText())
        et_textComposer.filters = arrayOf(InputFilter.LengthFilter(MAX_INPUT_SIZE))
        message_attach.isEnabled = false
        actionIsReply = false
        editReplyActionMessage = message
    }

    override fun scrollToMessage(messageUUID: String) {
        super.scrollToMessage(messageUUID)
        // Scrolls to one row above the match, so the message lands with context above it. A match
        // at index 0, or no match (-1), does not scroll.
        val index = mAdapter?.messages?.indexOfFirst { it.uuid == messageUUID } ?: 0
        if (index > 0) {
            betterSmoothScrollToPosition(
                messages_recycler,
                index - 1
            )
        }
    }

    companion object {
        const val TAG = "ConversationActivity"
        const val CONVERSATION_ID_EXTRA = "conversation_id_extra"
        const val USER_ID_EXTRA = "user_id_extra"
        /**
         * Rows from the end before the jump-down button appears; see the scroll listener.
         */
        const val MIN_VAL_SHOW_SCROLL = 3
        /**
         * Character limit set on the composer during a reply or an edit; a plain send resets it to
         * Int.MAX_VALUE.
         */
        const val MAX_INPUT_SIZE = 4095
    }
}
