/*
 * Binds Realm User rows into a picker list, reusing the member row holder, and decides per row
 * whether a tap may report the user through onUserClicked. A chain of checks blocks users who are
 * already selected, owners of a scheduled meeting, members of an unscheduled conversation, not
 * addable to a space, or unlicensed for a scheduled meeting. The first check that matches puts its
 * reason in italics as the subtitle. The Realm collection is passed to the base adapter with
 * auto-update on.
 */
package com.jalretia.team.Activities.User.UserList

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalretia.team.Activities.Conversation.ConversationDetails.MembersAdapter
import com.jalretia.team.Extend.setup
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import io.realm.OrderedRealmCollection
import io.realm.RealmRecyclerViewAdapter

class UsersListAdapter(
    val context: Context,
    val users: OrderedRealmCollection<User>?,
    var selectedUserUUIDs: List<String>,
    val conversation: Conversation?,
    val onUserClicked: (user: User) -> Unit
) : RealmRecyclerViewAdapter<User, MembersAdapter.ViewHolder>(users, true) {

    val TAG: String = "UsersListAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembersAdapter.ViewHolder {
        val view: View = LayoutInflater
            .from(context)
            .inflate(R.layout.item_recycle_simple_avatar_list, parent, false)
        return MembersAdapter.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: MembersAdapter.ViewHolder, position: Int) {
        // With no collection or no item at this position the holder is left as it was.
        val user = data?.get(position) ?: return

        var canBeSelected = true
        // The listener reads canBeSelected only when tapped, so it sees the value set by the
        // branches below, not the true written above.
        holder.container.setOnClickListener {
            if (canBeSelected)
                onUserClicked(user)
        }

        holder.avatarView.setup(user)

        holder.title.text = user.name ?: user.email
        holder.userOnlinePresenceView.visibility = if (user.isOnline) View.VISIBLE else View.GONE

        // The owner icon is always hidden in this list, whatever the user's role.
        holder.ownerIcon.visibility = View.GONE

        // Order matters: a user who is both already selected and already a member shows only the
        // already-selected text.
        if (selectedUserUUIDs.contains(user.uuid)) {
            holder.subtitle.text = context.getString(R.string.already_selected)
            holder.subtitle.setTypeface(null, Typeface.ITALIC)
            canBeSelected = false
        }
        else if (conversation?.meeting?.scheduled == true && conversation?.isOwner(user.uuid) == true) {
            holder.subtitle.text = context.getString(R.string.user_already_moderator)
            holder.subtitle.setTypeface(null, Typeface.ITALIC)
            canBeSelected = false
        }
        else if (conversation != null && !(conversation?.meeting?.scheduled == true) && conversation?.getUsers()?.contains(user) == true) {
            holder.subtitle.text = if (conversation?.isSpaceOrChannel() == true)
                context.getString(R.string.already_in_channel)
            else
                context.getString(R.string.already_in_group)

            holder.subtitle.setTypeface(null, Typeface.ITALIC)
            canBeSelected = false
        }
        else if (conversation?.getConversationType() == Enums.ConversationTypes.SPACE && !user.canBeAddedIntoSpace()) {
            holder.subtitle.text = context.getString(R.string.not_invited_space)
            holder.subtitle.setTypeface(null, Typeface.ITALIC)
            canBeSelected = false
        }
        else if (!user.isLicensed && conversation?.meeting?.scheduled == true) {
            holder.subtitle.text = context.getString(R.string.cannot_be_moderator)
            holder.subtitle.setTypeface(null, Typeface.ITALIC)
            canBeSelected = false
        }
        else {
            holder.subtitle.text = user.email ?: user.uuid
            // Every branch sets the typeface because holders are recycled; without this, a row
            // reused from a blocked user would stay italic.
            holder.subtitle.setTypeface(null, Typeface.NORMAL)
            canBeSelected = true
        }
        // A user with no name shows the email as title and, when selectable, the same email as
        // subtitle, so the subtitle is hidden to avoid a repeated line.
        holder.subtitle.visibility = if (holder.title.text == holder.subtitle.text) View.GONE else View.VISIBLE
    }
}
