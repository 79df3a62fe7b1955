/*
 * Lists conversations from a Realm result set, showing for each row a title, a preview of the
 * latest message or a typing notice, read status, a sender label, a date, an unread count, a muted
 * icon, an avatar and an in-progress meeting marker. Row taps pass the conversation uuid to
 * ConversationsListAdapterInterface. Each item-count query also tells that listener whether the
 * list is empty, so it can show a placeholder. To filter, the filter's publish step calls
 * filterResults. That method asks RealmManager for the conversations that match the query in this
 * adapter's Realm, then stores them in both the conversations property and the base adapter
 * through updateData. Because the two are swapped together, binding by position stays in step with
 * the count the base class reports.
 */
package com.jalretia.team.Activities.Conversation.ConversationsList

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Components.CounterBadge
import com.jalretia.team.Extend.ViewExtension
import com.jalretia.team.Extend.setup
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import com.jalretia.zextrasavatar.JalretiaAvatarView
import io.realm.Realm
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

class ConversationsListAdapter (
    val context: Context,
    var conversations: RealmResults<Conversation>?,
    val hideMeetingView: Boolean = false,
    val listener: ConversationsListAdapterInterface,
    val realm: Realm,
    autoUpdate: Boolean
)
    : RealmRecyclerViewAdapter<Conversation, ConversationsListAdapter.ViewHolder>(
    conversations,
    autoUpdate
),
    Filterable {

    val TAG = "ConversationsListAdapter"

    /**
     * Implemented by the hosting screen, which takes over placeholder visibility and the handling
     * of row taps.
     */
    interface ConversationsListAdapterInterface{
        fun recycleviewPlaceholderSetter(isVisible: Boolean)
        fun onConversationClicked(conversationUUID: String)
    }

    class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        val container: RelativeLayout = itemView.findViewById(R.id.conversationList_item_container)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_convListItem_title)
        val tvSubtitle: TextView = itemView.findViewById(R.id.tv_convListItem_subtitle)
        val readStatusImageView: ImageView = itemView.findViewById(R.id.read_status_imageView)
        val messageOwnerTextView: TextView = itemView.findViewById(R.id.tv_convListItem_message_owner)

        var avatarInitialsImageView: JalretiaAvatarView = itemView.findViewById(R.id.avatar_list_item)
        var badge: CounterBadge = itemView.findViewById(R.id.unreaded_badge)
        var silencedIcon: ImageView = itemView.findViewById(R.id.silenced_conversation_icon)
        var date: TextView = itemView.findViewById(R.id.date_text)
        var meetingView: ConstraintLayout = itemView.findViewById(R.id.meeting_view)
        var meetingBlinkView: View = itemView.findViewById(R.id.meeting_blink_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(context).inflate(R.layout.item_conversation_list, parent, false)
        return ViewHolder(
            v
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list or a null entry binds nothing, so the row keeps whatever it showed before.
        conversations?.let {
            val conversation: Conversation? = it.get(position)
            if (conversation != null) {
                // Only the uuid is passed on, not the Realm object itself.
                holder?.container?.setOnClickListener { listener.onConversationClicked(conversation.uuid) }

                holder?.tvTitle?.text = conversation.getConversationTitle()

                // show users writing state
                if (conversation.isWriting()) {

                    // show user writing status
                    holder?.tvSubtitle?.setTypeface(null, Typeface.ITALIC)
                    holder?.tvSubtitle?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    // In the typing state the subtitle becomes an italic notice in the primary
                    // colour, and the status and sender views are hidden because no message
                    // preview is shown.
                    holder?.tvSubtitle?.text = conversation.isWritingMessage()?.getNotificationTextWithoutUser()

                    // hide message status view
                    holder?.readStatusImageView?.visibility = View.GONE

                    // hide message sender view
                    holder?.messageOwnerTextView?.visibility = View.GONE
                } else {

                    // show latest message preview
                    holder?.tvSubtitle?.setTypeface(null, Typeface.NORMAL)
                    holder?.tvSubtitle?.setTextColor(ContextCompat.getColor(context, R.color.textBody2))
                    // The subtitle falls back to the no-messages string when the conversation has
                    // no latest message.
                    holder?.tvSubtitle?.text = conversation.latestMessage?.getNotificationTextWithoutUser() ?: context.getString(R.string.no_mess_for_conversation)

                    // show conversation latest message and its status
                    if ((conversation.latestMessage?.isTemporary == true || !PreferencesManager.hideMessageReads) && conversation.latestMessage?.isMine() == true && (conversation.latestMessage?.type == Enums.MessageTypes.TEXT.value || conversation.latestMessage?.type == Enums.MessageTypes.FILE_SHARE.value )) {
                        // The read icon is shown only for the user's own text or file-share
                        // message. It also needs either read display turned on in preferences, or
                        // a message that is still temporary, so a pending message shows its state
                        // even when reads are hidden.
                        holder?.readStatusImageView?.visibility = View.VISIBLE
                        holder?.readStatusImageView?.setImageDrawable(conversation.latestMessage!!.getReadStatusIcon(context))
                        holder?.readStatusImageView?.setColorFilter(conversation.latestMessage!!.getReadStatusColor(context))
                    } else {
                        holder?.readStatusImageView?.visibility = View.GONE
                    }

                    // SINGLE conversations hide the sender label. Other types prefix the preview
                    // with "You:" when the sender uuid equals the stored userUUID, and otherwise
                    // with the sender's name or email followed by a colon.
                    when (conversation.getConversationType()) {
                        Enums.ConversationTypes.SINGLE -> {
                            holder?.messageOwnerTextView?.visibility = View.GONE
                        }

                        else -> {
                            if (conversation.latestMessage?.from != null) {
                                holder?.messageOwnerTextView?.visibility= View.VISIBLE
                                holder?.messageOwnerTextView?.text = if (conversation.latestMessage?.from?.uuid == PreferencesManager.userUUID) {
                                    TeamApplication.teamContext.getString(R.string.you) + ":"
                                } else {
                                    (conversation.latestMessage?.from?.name ?:
                                    conversation.latestMessage?.from?.email) + ":"
                                }
                            } else {
                                holder?.messageOwnerTextView?.visibility= View.GONE
                            }
                        }
                    }
                }


                //Date
                holder?.date?.text =
                    Utils.getCorrectDateString(
                        conversation.latestMessage?.date,
                        Enums.DateType.CONVERSATION_LIST_TIME
                    )

                //Badge
                if (conversation.orderUnreadMessagesUUID.size > 0) {
                    // The badge number is the size of orderUnreadMessagesUUID, so three unread
                    // uuids show 3, and an empty list hides the badge.
                    holder?.badge?.visibility = View.VISIBLE
                    holder?.badge?.setCount(conversation.orderUnreadMessagesUUID.size)
                } else {
                    holder?.badge?.visibility = View.GONE
                }

                //Silenced icon
                if (conversation.notificationsEnabled()) {
                    holder?.silencedIcon?.visibility = View.GONE
                } else {
                    holder?.silencedIcon?.visibility = View.VISIBLE
                }

                holder?.avatarInitialsImageView?.setup(conversation)

                // The meeting marker blinks only while a meeting is in progress and the adapter
                // was not built with hideMeetingView. Otherwise the animation is cleared so that a
                // recycled row stops blinking.
                if (conversation.meetingInProgress() && !hideMeetingView) {
                    holder?.meetingView?.visibility = View.VISIBLE
                    with(ViewExtension) { holder.meetingBlinkView.startBlinkAnimation(1000) }
                } else {
                    holder?.meetingView?.visibility = View.GONE
                    holder?.meetingBlinkView?.setAnimation(null)
                }
            }
        }
    }

    /**
     * RecyclerView calls this often, so the placeholder callback fires on every call, with true
     * whenever the base count is zero.
     */
    override fun getItemCount(): Int {
        listener.recycleviewPlaceholderSetter(super.getItemCount() == 0)
        return super.getItemCount()
    }

    override fun getFilter(): Filter {
        return ConversationFilter(this)
    }

    /**
     * performFiltering does no work and returns empty results. The query runs in publishResults,
     * which Filter calls on the UI thread rather than on its worker thread.
     */
    private class ConversationFilter(val adapter: ConversationsListAdapter) : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            return FilterResults()
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            adapter.filterResults(constraint.toString())
        }
    }

    /**
     * Replaces both the property and the base adapter's data, and updateData then refreshes the
     * rows.
     */
    fun filterResults(query: String) {
        conversations = RealmManager.getConversationsFromQuery(query, realm)
        updateData(conversations)
    }
}
