/*
 * Shows a bottom sheet of actions for one chat message and wires each action to its handler.
 * setupView decides which actions are visible from the message's state, the current user's
 * membership, elapsed time and stored preferences. Clicks go to the listener, WSManager,
 * RealmManager or a new activity, and then the sheet dismisses itself. A Realm change listener on
 * the message closes the sheet once the message is deleted or invalid, and onDestroy removes that
 * listener.
 */
package com.jalretia.team.BottomSheets

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalretia.team.Activities.Conversation.MessageInfo.MessageInfoActivity
import com.jalretia.team.Activities.Share.ShareConversationsActivity
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Components.BottomSheetListItem
import com.jalretia.team.Extend.copyToClipboard
import com.jalretia.team.Interface.MessageBubbleInterface
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.Models.Realm.Message
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import io.realm.Realm
import java.util.concurrent.TimeUnit

/**
 * The caller supplies a Realm-managed message, because the edit and reply actions call
 * realm.copyFromRealm on it.
 */
class MessageActionsBottomSheetFragment(
    val message: Message,
    val conversation: Conversation,
    val realm: Realm,
    val listener: MessageBubbleInterface
) : BottomSheetDialogFragment() {

    /**
     * The system rebuilds a shown sheet through this after a rotation or a restart. The message
     * and listener are not saved, so that sheet closes at once.
     */
    constructor() : this(Message(), Conversation(), RealmManager.getRealmInstance(), object : MessageBubbleInterface {})

    companion object {
        const val TAG = "MessageActionsBS"
    }

    /**
     * A non-null savedInstanceState means the system rebuilt this sheet through the no-arg
     * constructor. That constructor opened its own Realm, so it is closed here before dismissing.
     * A Realm passed in by a caller is never closed by this class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            RealmManager.closeRealmInstance(realm)
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_edit_message_actions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The callback can arrive when the activity is gone. In that case activity is null and
        // nothing happens, so the sheet stays until it is destroyed some other way.
        message.addChangeListener { element: Message, changeSet ->
            if (changeSet?.isDeleted == true || !element.isValid) {
                activity?.runOnUiThread {
                    dismiss()
                }
            }
        }

        // This runs here, not in onCreate, because setupView looks up every action through
        // requireView().
        if (!setupView()) {
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This removes every listener on this message object, not only the one added in
        // onViewCreated. A rebuilt sheet's message is not managed and has none.
        if (message.isManaged) message.removeAllChangeListeners()
    }

    /**
     * theme comes from the getTheme override below, so the dialog uses BottomSheetDialogTheme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    /**
     * Each action is shown or hidden independently, so the rules for two actions can overlap. For
     * example, an old own message can show forward and copy but not edit.
     */
    private fun setupView(): Boolean {
        // For FILE_SHARE only the description counts. A file share with an empty description gives
        // null even if text is set, and then the copy action is hidden.
        val messageText: String? = if (message.type == Enums.MessageTypes.FILE_SHARE.value && !message.description.isNullOrEmpty()) {
            message.description
        } else if (message.type != Enums.MessageTypes.FILE_SHARE.value && !message.text.isNullOrEmpty()) {
            message.text
        } else {
            null
        }

        // Edit, delete, cancel sending and reply require this. Forward and info do not.
        val hasConversation: Boolean = conversation.isMember(PreferencesManager.userUUID)
        // The result is rounded down, so a message sent 90 seconds ago counts as 1 minute. A date
        // in the future gives a negative value, which passes both time limits.
        val minutesPassed = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - message.date)
        // Edit, delete, forward and reply are hidden when the stored API version is below 9.
        val apiVersionCheck: Boolean = PreferencesManager.apiVersion >= 9

        // The limit is inclusive: with a limit of 15, a message exactly 15 minutes old can still
        // be edited. Unlike delete, edit also excludes forwarded messages.
        requireView().findViewById<View>(R.id.action_edit).visibility = if (message.isMine() && apiVersionCheck
            && !message.isTemporary
            && hasConversation && !message.isForwarded()
            && !message.isDeleted()
            && minutesPassed <= PreferencesManager.editMessageTimeLimit
            && conversation.userHasJoined()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        requireView().findViewById<View>(R.id.action_delete).visibility = if (message.isMine() && !message.isTemporary
            && apiVersionCheck && hasConversation && !message.isDeleted()
            && minutesPassed <= PreferencesManager.deleteMessageTimeLimit
            && conversation.userHasJoined()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // This is the only action limited to temporary messages. Edit and delete exclude them.
        requireView().findViewById<View>(R.id.action_cancel_sending).visibility = if (message.isMine() && message.isTemporary && hasConversation
                                                                                                               && conversation.userHasJoined()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Forwarding does not require the message to be one's own, nor conversation membership,
        // only that the user has joined.
        requireView().findViewById<View>(R.id.action_forward).visibility = if (apiVersionCheck && !message.isTemporary
            && !message.isForwarded() && !message.isDeleted()
            && conversation.userHasJoined()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        requireView().findViewById<View>(R.id.action_reply).visibility = if (hasConversation && apiVersionCheck && !message.isTemporary
            && PreferencesManager.canReplyToMessages
            && !message.isDeleted()
            && conversation.userHasJoined()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        requireView().findViewById<View>(R.id.action_copy).visibility = if (!messageText.isNullOrEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // For other people's messages in groups, spaces or channels, this opens a conversation
        // keyed by the sender's uuid.
        requireView().findViewById<View>(R.id.action_open_conversation).visibility = if (!message.isMine()
            && (conversation.type == Enums.ConversationTypes.GROUP.value || conversation.isSpaceOrChannel())) {
            View.VISIBLE
        } else {
            View.GONE
        }

        requireView().findViewById<View>(R.id.action_infoMessage).visibility = if (!PreferencesManager.hideMessageReads
            && (message.isMine() || conversation.type != Enums.ConversationTypes.SINGLE.value)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        /* Click listeners */
        requireView().findViewById<BottomSheetListItem>(R.id.action_open_conversation).setOnClickListener {
            // If the activity or the sender's uuid is missing, the click does nothing and the
            // sheet stays open.
            val activity = activity ?: return@setOnClickListener
            Utils.openConversationActivity(activity, null, message.from?.uuid ?: return@setOnClickListener)
            dismiss()
        }

        requireView().findViewById<BottomSheetListItem>(R.id.action_copy).setOnClickListener {
            messageText?.copyToClipboard()
            this.dismiss()
        }

        requireView().findViewById<BottomSheetListItem>(R.id.action_edit).setOnClickListener {
            // A detached copy is handed over so the listener can keep using it after this sheet
            // and the managed object go away.
            listener.editMessage(realm.copyFromRealm(message))
            dismiss()
        }

        requireView().findViewById<BottomSheetListItem>(R.id.action_reply).setOnClickListener {
            listener.replyToMessage(realm.copyFromRealm(message))
            dismiss()
        }

        requireView().findViewById<BottomSheetListItem>(R.id.action_delete).setOnClickListener {
            // The dialog is built on the current activity rather than this fragment, because the
            // sheet dismisses itself right after showing it. If there is no current activity, the
            // click does nothing.
            val dialog = MaterialDialog(TeamApplication.currentActivity ?: return@setOnClickListener)
                            .title(R.string.delete_message_title)
                            .message(R.string.delete_message_msg)
                            .positiveButton(R.string.proceed, click = {
                                if (WSManager.isConnected()) {
                                    // Deletion is only sent over the socket here. No local Realm
                                    // change is made in this handler.
                                    WSManager.messageDelete(conversation.uuid, listOf(message.uuid))
                                } else {
                                    Toast.makeText(it.context, R.string.check_connection_try_later, Toast.LENGTH_LONG).show()
                                }
                            })
                            .negativeButton(R.string.discard, click = {
                                it.dismiss()
                            })

            dialog.show()
            this.dismiss()
        }

        requireView().findViewById<BottomSheetListItem>(R.id.action_cancel_sending).setOnClickListener {
            // This removes the unsent message locally. It is the only action that writes through
            // this sheet's Realm.
            RealmManager.deleteMessage(message.uuid, realm)
            dismiss()
        }

        requireView().findViewById<BottomSheetListItem>(R.id.action_forward).setOnClickListener {
            // Only the message uuid is passed, together with the FORWARD action identifier, under
            // the keys that ShareConversationsActivity reads.
            val intent = Intent(context, ShareConversationsActivity::class.java)
            intent.putExtra("type_action", Enums.ShareConversationActionType.FORWARD.identifier)
            intent.putExtra("forward_message_id", message.uuid)
            context?.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.enter, R.anim.exit)
            dismiss()
        }

        requireView().findViewById<BottomSheetListItem>(R.id.action_infoMessage).setOnClickListener {
            openMessageInfo()
            dismiss()
        }

        return true
    }

    private fun openMessageInfo() {
        val intent = Intent(context, MessageInfoActivity::class.java)
        // The message uuid is passed under the key "member_id".
        intent.putExtra("member_id", message.uuid)
        context?.startActivity(intent)
        (context as Activity).overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
}
