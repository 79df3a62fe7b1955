/*
 * Lists meeting conversations from a live Realm result and tells the caller whether the list is
 * empty. The isEmpty field holds the last reported state. A data observer compares it with
 * itemCount after each change that can alter the count and reports only transitions. Each row
 * passes clicks to onMeetingClicked. For a meeting in progress, the row also hosts a nested
 * horizontal list of member avatars.
 */
package com.jalretia.team.Activities.Conversation.ConversationsList.Meeting

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.R

import io.realm.Realm
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

/**
 * Meeting rooms, one row each: an icon, the room title and the avatars of who is in the meeting
 * now. onEmptyStatusChange is told the initial state and then each time the list becomes empty or
 * stops being empty.
 */
class MeetingsAdapter(
    val context: Context,
    val list: RealmResults<Conversation>,
    val isScheduledMeeting: Boolean,
    val lastMessageBold: Boolean,
    val realm: Realm,
    val onMeetingClicked: (Conversation) -> Unit,
    val onEmptyStatusChange: (isEmpty: Boolean) -> Unit
) : RealmRecyclerViewAdapter<Conversation, MeetingsAdapter.ViewHolder>(list, true) {

    /**
     * A snapshot taken at construction. The init block reports it as the first state.
     */
    private var isEmpty = list.isEmpty()

    init {
        onEmptyStatusChange.invoke(isEmpty)
        // Only callbacks that can change the count lead to the check. onItemRangeChanged and
        // onItemRangeMoved keep their default no-op, because they leave itemCount as it was.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Reports transitions only. Going from 3 items to 0 reports true, from 0 to 2
                // reports false, and from 2 to 5 reports nothing.
                if (isEmpty != (itemCount == 0)) {
                    isEmpty = itemCount == 0
                    onEmptyStatusChange.invoke(isEmpty)
                }
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
        })
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: LinearLayout = itemView.findViewById(R.id.meeting_list_item_container)
        val icon: ImageView = itemView.findViewById(R.id.start_icon)
        val title: TextView = itemView.findViewById(R.id.tv_meeting_list_item_title)
        val avatars: RecyclerView = itemView.findViewById(R.id.user_avatars_recycler)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_meeting_list, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val conversation = getItem(position) ?: return

        // The click listener captures the conversation bound at this moment, and the next bind
        // replaces it.
        holder.container.setOnClickListener { onMeetingClicked.invoke(conversation) }
        holder.icon.setImageResource(if (isScheduledMeeting) R.drawable.ic_eva_clock_outline else R.drawable.ic_eva_video_outline)
        holder.title.text = conversation.getConversationTitle()
        holder.title.setTypeface(null, if (lastMessageBold) Typeface.BOLD else Typeface.NORMAL)

        // Only a meeting in progress has participants to show
        if (conversation.meetingInProgress()) {
            holder.avatars.visibility = View.VISIBLE
            holder.avatars.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Members with no user are dropped by mapNotNull, and a null meeting or member list
            // gives an empty avatar list. Each bind sets a fresh layout manager and adapter.
            holder.avatars.adapter = MeetingUserAvatarAdapter(context, conversation.meeting?.members?.mapNotNull { it.user } ?: listOf())
        } else {
            holder.avatars.visibility = View.GONE
            // Clearing the adapter stops a recycled row from keeping the avatars of the meeting it
            // showed before.
            holder.avatars.adapter = null
        }
    }
}
