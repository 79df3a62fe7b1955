/*
 * Binds a live Realm result of messages to rows. The adapter is built with auto-update on, so
 * changes in Realm refresh the list. Each bind looks at the item's neighbours. getDividerType
 * compares a message with the one before it to choose the date divider and the new-messages
 * divider. The bubble also gets both neighbours and the divider type that the next row will have,
 * so it can style its position in a run of messages. Days are compared as yyyyMMdd strings of each
 * message's date.
 */
package com.jalretia.team.Activities.Conversation.Conversation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalretia.team.Components.MessageBubble
import com.jalretia.team.Components.MessageBubble.MessageDividerType
import com.jalretia.team.Components.MessageBubbleDivider
import com.jalretia.team.Interface.MessageBubbleInterface
import com.jalretia.team.Models.Realm.Message
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils

import io.realm.Realm
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Message list of a conversation, oldest first. Each row may open with a date divider (first
 * message of a day) and a new-messages divider (first unread message). Text, file, deleted and
 * writing messages show as bubbles, conversation events as a centred info line.
 */
class ConversationAdapter(
    val context: Context,
    val messages: RealmResults<Message>?,
    val conversationType: Enums.ConversationTypes,
    val firstUnreadMessageUUID: String?,
    val listener: MessageBubbleInterface,
    val realm: Realm
) : RealmRecyclerViewAdapter<Message, ConversationAdapter.ViewHolder>(messages, true) {

    /**
     * Looks up the five child views once per inflated row, so binding never searches the view tree
     * again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateDivider: MessageBubbleDivider = itemView.findViewById(R.id.divider_date)
        val newMessageContainer: RelativeLayout = itemView.findViewById(R.id.badge_container_divider)
        val newMessageDivider: MessageBubbleDivider = itemView.findViewById(R.id.divider_new_message)
        val groupInfoText: TextView = itemView.findViewById(R.id.group_info_text_divider)
        val messageBubble: MessageBubble = itemView.findViewById(R.id.message_bubble)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message_bubble, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // When the item is null, the method returns early and the row keeps whatever it showed
        // before.
        val message = getItem(position) ?: return
        val previousMessage = if (position > 0) getItem(position - 1) else null
        // itemCount - 1 is the last index. In a list of 3, position 2 gets no next message and
        // therefore no next divider type.
        val nextMessage = if (position < itemCount - 1) getItem(position + 1) else null
        val dividerType = getDividerType(message, previousMessage)

        // Every view is set in both branches, so a recycled row keeps nothing of its last message
        if (dividerType == MessageDividerType.DATE || dividerType == MessageDividerType.NEW_MESSAGE_AND_DATE) {
            holder.dateDivider.visibility = View.VISIBLE
            // capitalize upper-cases only the first character, so the divider text starts with a
            // capital whatever the formatter returns.
            holder.dateDivider.setText(Utils.getCorrectDateString(message.date, Enums.DateType.DIVIDER_TIME).capitalize())
        } else {
            holder.dateDivider.visibility = View.GONE
        }
        if (dividerType == MessageDividerType.NEW_MESSAGE || dividerType == MessageDividerType.NEW_MESSAGE_AND_DATE) {
            holder.newMessageContainer.visibility = View.VISIBLE
            holder.newMessageDivider.setText(context.getString(R.string.new_messages_divider))
        } else {
            holder.newMessageContainer.visibility = View.GONE
        }

        // The bubble types listed in isBubble get the full bubble. Every other type, such as a
        // conversation event, gets the plain info line.
        if (isBubble(message)) {
            holder.groupInfoText.visibility = View.GONE
            holder.messageBubble.visibility = View.VISIBLE
            // nextMessageDividerType is computed with this message as the predecessor. That is the
            // same call the next row makes when it is bound, so the bubble knows whether the
            // following row opens with a divider.
            holder.messageBubble.setup(
                message = message,
                previousMessage = previousMessage,
                nextMessage = nextMessage,
                messageDividerType = dividerType,
                nextMessageDividerType = nextMessage?.let { getDividerType(it, message) },
                conversationType = conversationType,
                listener = listener,
                realm = realm
            )
        } else {
            holder.messageBubble.visibility = View.GONE
            holder.groupInfoText.visibility = View.VISIBLE
            // An info row shows only getMessageText, with no sender or time styling.
            holder.groupInfoText.text = message.getMessageText()
        }
    }

    private fun isBubble(message: Message): Boolean {
        return message.type == Enums.MessageTypes.TEXT.value
                || message.type == Enums.MessageTypes.FILE_SHARE.value
                || message.type == Enums.MessageTypes.DELETED.value
                || message.type == Enums.MessageTypes.IS_WRITING.value
    }

    /* The writing indicator never opens a day, since it carries no date of its own */
    private fun getDividerType(message: Message, previousMessage: Message?): MessageDividerType {
        // A message at 23:59 and the next one at 00:01 give different yyyyMMdd strings, so the
        // later one opens a day. Two messages 20 hours apart on the same calendar day do not. With
        // no previous message, the item always opens a day unless it is the writing indicator.
        val newDay = !message.isWriting() && (previousMessage == null || dayOf(previousMessage.date) != dayOf(message.date))
        // A null firstUnreadMessageUUID means no row ever gets the new-messages divider.
        val firstUnread = firstUnreadMessageUUID != null && message.uuid == firstUnreadMessageUUID
        // The combined case must be tested first. If it came later, a first unread message that
        // also starts a day would match DATE and lose its new-messages divider.
        return when {
            newDay && firstUnread -> MessageDividerType.NEW_MESSAGE_AND_DATE
            newDay -> MessageDividerType.DATE
            firstUnread -> MessageDividerType.NEW_MESSAGE
            else -> MessageDividerType.HIDE
        }
    }

    /**
     * The date is taken as epoch milliseconds, and the string is formatted in the default locale
     * and time zone, so day boundaries follow the device clock.
     */
    private fun dayOf(date: Long): String = SimpleDateFormat("yyyyMMdd").format(Date(date))
}
