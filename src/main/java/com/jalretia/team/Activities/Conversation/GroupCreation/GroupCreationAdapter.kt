/*
 * Shows the users chosen for a new group, reusing MembersAdapter's ViewHolder with a simple avatar
 * row layout. Rows are read by position directly from the RealmResults passed in, and the count
 * follows that result set's size.
 */
package com.jalretia.team.Activities.Conversation.GroupCreation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalretia.team.Activities.Conversation.ConversationDetails.MembersAdapter
import com.jalretia.team.Extend.setup
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.R
import io.realm.RealmResults

class GroupCreationAdapter(val context: Context, var users: RealmResults<User>) : RecyclerView.Adapter<MembersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembersAdapter.ViewHolder {
        val v = LayoutInflater.from(context)
                .inflate(R.layout.item_recycle_simple_avatar_list, parent, false)
        return MembersAdapter.ViewHolder(v)
    }

    override fun onBindViewHolder(holder: MembersAdapter.ViewHolder, position: Int) {
        // A null entry returns early and leaves the holder showing whatever it was last bound to.
        val user = users[position] ?: return
        holder.avatarView.setup(user)
        // Name and email each fall back to uuid. When both are missing, title and subtitle both
        // show the uuid and the next line hides the subtitle.
        holder.title.text = user.name ?: user.uuid
        holder.subtitle.text = user.email ?: user.uuid
        holder.subtitle.visibility = if (holder.title.text == holder.subtitle.text) View.GONE else View.VISIBLE
        holder.userOnlinePresenceView.visibility = if (!user.isOnline) View.GONE else View.VISIBLE
        // The owner icon is hidden on every row of this list.
        holder.ownerIcon.visibility = View.GONE
    }

    override fun getItemCount() = users.size

}
