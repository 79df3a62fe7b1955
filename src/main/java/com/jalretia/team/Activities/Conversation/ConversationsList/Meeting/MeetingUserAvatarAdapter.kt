package com.jalretia.team.Activities.Conversation.ConversationsList.Meeting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalretia.team.Extend.setup
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.R
import com.jalretia.zextrasavatar.JalretiaAvatarView

class MeetingUserAvatarAdapter(

    val context: Context,
    var members: List<User>,
) : RecyclerView.Adapter<MeetingUserAvatarAdapter.ViewHolder>() {

    companion object {

        /**
         * Upper bound on avatar cells shown.
         */
        const val MAX_AVATAR_COUNT = 4
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(
            context
        ).inflate(
            R.layout.item_collaborator_avatar,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With more than four members, cell 0 becomes a "..." marker and cells 1 to 3 show members
        // 1 to 3. Example: 6 members give "...", then members 1, 2 and 3.
        if (members.size > MAX_AVATAR_COUNT && position == 0) {
            holder.avatarView.setup("1", "")
            holder.avatarView.setText("...", false)
        } else {
            holder.avatarView.setup(members[position])
        }
    }

    override fun getItemCount(): Int {
        // Equals min(members.size, 4).
        return if (members.size <= MAX_AVATAR_COUNT) members.size else MAX_AVATAR_COUNT
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: JalretiaAvatarView = itemView.findViewById(R.id.collaborator_avatarView)
    }
}
