/*
 * Lists conversation members for one message, one row each, showing the avatar, a display name and
 * a read or unread label. Each row reuses the ViewHolder and item layout of MembersAdapter. The
 * label comes from comparing the message timestamp passed in with the member's lastRead value. A
 * member with no user leaves its row as it was inflated or last bound.
 */
package com.jalretia.team.Activities.Conversation.MessageInfo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalretia.team.Activities.Conversation.ConversationDetails.MembersAdapter
import com.jalretia.team.Extend.setup
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.Models.Realm.Member
import com.jalretia.team.R

class MembersReadAdapter(
    val context: Context,
    private var members: List<Member>,
    private val messageDate: Long
) : RecyclerView.Adapter<MembersAdapter.ViewHolder>() {

    var conversation: Conversation? = null

    val TAG = "UsersListAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembersAdapter.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_recycle_simple_avatar_list, parent, false)
        return MembersAdapter.ViewHolder(view)
    }

    override fun getItemCount(): Int = members.size

    override fun onBindViewHolder(holder: MembersAdapter.ViewHolder, position: Int) {
        val member = members[position]
        member.user?.let { user ->
            holder.avatarView.setup(user)
            // The name falls back to the email, then to the uuid, when the earlier values are
            // null.
            holder.title.text = user.name ?: user.email ?: user.uuid
            val unreadText: String
            // A null lastRead counts as 0, so that member shows as unread for any positive message
            // date. Equal timestamps count as read: a date of 500 with a lastRead of 500 gives
            // "read".
            unreadText = if (messageDate > (member.lastRead ?: 0L)) {
                context.getString(R.string.unread)
            } else {
                context.getString(R.string.read)
            }
            holder.subtitle.text = unreadText

            // Presence and owner markers from the shared layout are hidden because this list does
            // not use them.
            holder.userOnlinePresenceView.visibility = View.GONE
            holder.ownerIcon.visibility = View.GONE
        }
    }
}
