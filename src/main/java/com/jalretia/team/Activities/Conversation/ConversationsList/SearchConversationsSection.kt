/*
 * Shows conversation search results as one section of a sectioned RecyclerView adapter, under a
 * header whose spinner shows whether a search is still running. The owner swaps results with
 * setList and toggles the spinner with setHeaderProgressVisibility. Neither method notifies the
 * adapter, so changes appear only after the next rebind. Each item bind reuses the regular
 * conversation-list row, fills in the title, subtitle and avatar, and hides the row's status,
 * badge, date and meeting views.
 */
package com.jalretia.team.Activities.Conversation.ConversationsList

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.jalretia.team.Components.CounterBadge
import com.jalretia.team.Extend.setup
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Objects.SearchConversation
import com.jalretia.team.R
import com.jalretia.zextrasavatar.JalretiaAvatarView

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/**
 * conversations is a var so that setList can replace it; listener receives both taps and
 * item-count queries.
 */
class SearchConversationsSection(val context : Context,
    var conversations: List<SearchConversation>,
    val listener : SearchConversationsAdapterInterface) :
    Section(
        SectionParameters.builder()
            .itemResourceId(R.layout.item_conversation_list)
            .headerResourceId(R.layout.conversations_search_setion_header)
            .build()
    ) {

    class ConversationViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        var container : RelativeLayout = itemView.findViewById(R.id.conversationList_item_container)
        val title : TextView = itemView.findViewById(R.id.tv_convListItem_title)
        val subtitle : TextView = itemView.findViewById(R.id.tv_convListItem_subtitle)
        val secondLineContainer : LinearLayout = itemView.findViewById(R.id.second_line_container)
        var avatarInitialsImageView : JalretiaAvatarView = itemView.findViewById(R.id.avatar_list_item)
        var messageOwnerText : TextView = itemView.findViewById(R.id.tv_convListItem_message_owner)
        val readStatusImageView : ImageView = itemView.findViewById(R.id.read_status_imageView)
        var badge : CounterBadge = itemView.findViewById(R.id.unreaded_badge)
        var silencedIcon : ImageView = itemView.findViewById(R.id.silenced_conversation_icon)
        var date : TextView = itemView.findViewById(R.id.date_text)
        var meetingView : ConstraintLayout = itemView.findViewById(R.id.meeting_view)
        var meetingBlinkView : View = itemView.findViewById(R.id.meeting_blink_view)

    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var container : LinearLayout = itemView.findViewById(R.id.section_container)
        var text : TextView = itemView.findViewById(R.id.section_text)
        var progress : ProgressBar = itemView.findViewById(R.id.progress_header)
    }




    /**
     * The adapter can call this many times per layout pass, so the placeholder hook runs on each
     * call, not once per data change.
     */
    override fun getContentItemsTotal() : Int {
        listener.recycleviewPlaceholderSetterSearch()
        return  conversations.size
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position is an index within this section; the lookup runs before the type check, so an
        // out-of-range index throws whatever the holder type.
        val conversation = conversations[position]
        // A Realm instance is opened for each bind only to set up the avatar, and it is closed
        // after the if block, so it is closed even when the holder is not a
        // ConversationViewHolder.
        val realm = RealmManager.getRealmInstance()
        if(holder is ConversationViewHolder) {
            // The click listener is replaced on every bind, so a recycled row reports the
            // conversation it currently shows.
            holder.container.setOnClickListener {
                listener.onConversationSearchClicked(conversation)
            }
            holder.title.text = conversation.title
            holder.subtitle.text = conversation.subtitle
            val subtitle = conversation.subtitle
            // The second line is hidden when it would add nothing, e.g. title "Ann" and subtitle
            // "Ann", or a null or empty subtitle.
            if(subtitle.isNullOrEmpty() || conversation.title == conversation.subtitle) {
                holder.secondLineContainer.visibility = View.GONE
            } else {
                holder.secondLineContainer.visibility = View.VISIBLE
            }
            holder.avatarInitialsImageView.setup(conversation, realm)
            // The row layout is the regular list row, so the parts that search results do not use
            // are hidden on every bind.
            holder.readStatusImageView.visibility = View.GONE
            holder.messageOwnerText.visibility = View.GONE
            holder.badge.visibility = View.GONE
            holder.silencedIcon.visibility = View.GONE
            holder.date.visibility = View.GONE
            holder.meetingView.visibility = View.GONE
            // Clearing the animation detaches any blink animation left on this view.
            holder.meetingBlinkView.animation = null

        }
        RealmManager.closeRealmInstance(realm)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        // The cast holds because getHeaderViewHolder returns only a HeaderViewHolder for this
        // section.
        val headerHolder = holder as HeaderViewHolder
        if(isSearching) {
            headerHolder.progress.visibility = View.VISIBLE
        } else {
            headerHolder.progress.visibility = View.GONE

        }
    }

    override fun getItemViewHolder(view: View) : RecyclerView.ViewHolder {
        return ConversationViewHolder(view)
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    fun setList(newConversations: List<SearchConversation>) {
        conversations = newConversations
    }



    /**
     * Defaults to true, so the header shows the spinner until setHeaderProgressVisibility(false)
     * is called and the header is rebound.
     */
    private var isSearching : Boolean = true
    fun setHeaderProgressVisibility(isVisible : Boolean) {
        isSearching = isVisible
    }

}
