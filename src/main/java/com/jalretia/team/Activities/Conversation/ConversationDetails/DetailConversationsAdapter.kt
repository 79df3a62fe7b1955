/*
 * Shows a live Realm result set of conversations as rows, reusing MembersAdapter's ViewHolder and
 * the simple avatar row layout. Passing true to RealmRecyclerViewAdapter lets it refresh rows when
 * the results change, and getItemCount reads the size of the same results. Each row shows an
 * avatar, a title and an optional subtitle, and passes a tap on to onConversationClicked.
 */
package com.jalretia.team.Activities.Conversation.ConversationDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalretia.team.Extend.setup
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.R

import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

class DetailConversationsAdapter(
        val context: Context,
        var conversations: RealmResults<Conversation>,
        var onConversationClicked: (Conversation) -> Unit
): RealmRecyclerViewAdapter<Conversation, MembersAdapter.ViewHolder>(conversations, true) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembersAdapter.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_recycle_simple_avatar_list, parent, false)
        return MembersAdapter.ViewHolder(v)
    }

    override fun onBindViewHolder(holder: MembersAdapter.ViewHolder, position: Int) {
        // A null item skips binding, so a recycled holder keeps whatever it showed before.
        val conversation = conversations[position] ?: return
        holder.container.setOnClickListener { onConversationClicked(conversation)}
        holder.avatarView.setup(conversation)
        holder.title.text = conversation.getConversationTitle()
        holder.subtitle.text = conversation.getConversationSubtitle()
        // An empty subtitle is collapsed with GONE, so it takes up no space in the row.
        holder.subtitle.visibility = if (holder.subtitle.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The presence and owner views belong to the shared member row, and they are always hidden
        // for conversation rows.
        holder.userOnlinePresenceView.visibility = View.GONE
        holder.ownerIcon.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return conversations.size
    }
}
