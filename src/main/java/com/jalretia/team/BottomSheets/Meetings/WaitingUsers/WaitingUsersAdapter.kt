/*
 * Lists the members waiting in a meeting, each row showing an avatar, a display name and accept
 * and reject icons, from a Realm list that the base adapter, given true, redraws itself from when
 * it changes. onBindViewHolder fills recycled rows and sends the row's user uuid, with true for
 * accept or false for reject, to auditQueuedUser. getItemCount also tracks whether the list is
 * empty and reports changes through onEmptyStatusChange.
 */
package com.jalretia.team.BottomSheets.Meetings.WaitingUsers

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
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.R
import com.jalretia.zextrasavatar.JalretiaAvatarView

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmRecyclerViewAdapter

class WaitingUsersAdapter(
    val context: Context,
    val waitingMembers: RealmList<Member>,
    val realm: Realm,
    val onEmptyStatusChange: (Boolean) -> Unit,
    val auditQueuedUser: (String, Boolean) -> Unit
) :
    RealmRecyclerViewAdapter<Member, WaitingUsersAdapter.ViewHolder>(
        waitingMembers,
        true
    ) {

    /**
     * Starts true, so the callback first fires only when the list first reports a non-zero count.
     */
    var isEmpty = true

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var container: ConstraintLayout = itemView.findViewById(R.id.container)
        var avatar: JalretiaAvatarView = itemView.findViewById(R.id.avatar_view)
        var text: TextView = itemView.findViewById(R.id.title_textView)
        var acceptButton: ImageView = itemView.findViewById(R.id.accept_icon)
        var rejectButton: ImageView = itemView.findViewById(R.id.reject_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_waiting_room_user, parent, false)
        return ViewHolder(view)
    }

    /**
     * A null member or user returns early, leaving the recycled row's views and listeners as they
     * were last bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val member = waitingMembers.get(position)
        if (member == null) {
            return
        }

        val user = member.user
        if (user == null) {
            return
        }
        holder.avatar.setup(user)

        holder.text.text = user.displayName

        // Listeners are set again on every bind, so a recycled row reports its current user's
        // uuid.
        holder.acceptButton.setOnClickListener {
            auditQueuedUser(user.uuid, true)
        }

        holder.rejectButton.setOnClickListener {
            auditQueuedUser(user.uuid, false)
        }
    }

    // Notifies listeners whenever the list switches between empty and non-empty
    override fun getItemCount(): Int {
        // For example, a first count of 3 gives isEmpty false and one call with false, and a later
        // count of 0 gives one call with true.
        if (isEmpty != (super.getItemCount() == 0)) {
            isEmpty = super.getItemCount() == 0
            onEmptyStatusChange(isEmpty)
        }
        return super.getItemCount()
    }
}
