/*
 * Shows the members in a live Realm result list as rows with an avatar, a name, a subtitle and
 * optional presence and owner markers, and reports row taps through the supplied callback. The
 * list goes to RealmRecyclerViewAdapter with auto-update on, so Realm changes refresh the rows,
 * while binding reads each member from the same list by position. The showMembersStatus flag picks
 * between two row styles: a status subtitle with the online dot and owner icon, or an email
 * subtitle with neither marker.
 */
package com.jalretia.team.Activities.Conversation.ConversationDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalretia.team.Extend.setup
import com.jalretia.team.Models.Realm.Member
import com.jalretia.team.R
import com.jalretia.zextrasavatar.JalretiaAvatarView
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

class MembersAdapter(val context: Context,
                     val members: RealmResults<Member>,
                     val showMembersStatus: Boolean,
                     val onMemberClicked: (Member) -> Unit)
    : RealmRecyclerViewAdapter<Member, MembersAdapter.ViewHolder>(members, true) {

    /**
     * Looks up the row views once per inflated row so later binds can reuse them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var container: ConstraintLayout = itemView.findViewById(R.id.container)
        var avatarView: JalretiaAvatarView = itemView.findViewById(R.id.avatar_view)
        val title: TextView = itemView.findViewById(R.id.title_textView)
        val subtitle: TextView = itemView.findViewById(R.id.subtitle_textView)
        var userOnlinePresenceView: View = itemView.findViewById(R.id.online_presence_view)
        var ownerIcon : ImageView = itemView.findViewById(R.id.owner_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(context).inflate(R.layout.item_recycle_simple_avatar_list, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A missing member stops binding. A missing user clears the row and stops binding.
        val member = members.get(position) ?: return
        val user = member.user
        // Every view that the normal path sets is also reset here, because a recycled row would
        // otherwise keep the previous member's text, markers and click listener.
        if (user == null) {
            holder.avatarView.visibility = View.INVISIBLE
            holder.title.text = null
            holder.subtitle.text = null
            holder.subtitle.visibility = View.GONE
            holder.userOnlinePresenceView.visibility = View.GONE
            holder.ownerIcon.visibility = View.GONE
            holder.container.setOnClickListener(null)
            return
        }

        holder.avatarView.visibility = View.VISIBLE
        holder.avatarView.setup(user)
        // The title falls back from name to email to uuid, so a user with no name but an email
        // shows the email.
        holder.title.text = user.name ?: user.email ?: user.uuid

        if (showMembersStatus) {
            holder.subtitle.text = user.subtitle
            holder.subtitle.visibility =
                if (holder.subtitle.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        } else {
            // Without status mode the email is the subtitle, and it is hidden when it equals the
            // title, which happens when the title already fell back to the email.
            holder.subtitle.text = user.email
            holder.subtitle.visibility =
                if (holder.title.text == holder.subtitle.text) View.GONE else View.VISIBLE
        }

        holder.userOnlinePresenceView.visibility =
            if (showMembersStatus && user.isOnline) View.VISIBLE else View.GONE

        // The owner icon, like the online dot, appears only in status mode.
        holder.ownerIcon.visibility = if (showMembersStatus && member.isOwner) View.VISIBLE else View.GONE

        // The listener captures the member bound at this position, so a tap reports that row's
        // member.
        holder.container.setOnClickListener {
            onMemberClicked(member)
        }
    }

    override fun getItemCount(): Int {
        return members.size
    }

}
