package com.jalretia.team.Activities.Conversation.ConversationsList

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalretia.team.Components.CounterBadge
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.R
import com.jalretia.team.utils.Enums

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

/**
 * Lists spaces, each row holding its own nested list of channels. A non-empty query switches every
 * row to search mode.
 */
class SpaceListAdapter(
    val context: Context,
    var conversations: RealmResults<Conversation>?,
    val listener: ConversationsListAdapter.ConversationsListAdapterInterface,
    val realm: Realm,
    val actionType: Enums.ShareConversationActionType,
    autoUpdate: Boolean
    )
    :
    RealmRecyclerViewAdapter<Conversation, SpaceListAdapter.RecViewHolder>(
        conversations,
        autoUpdate
    ), Filterable {

    /**
     * Avoid any comment on conversationsList here; it is left as is.
     */
    val TAG = "SpaceListAdapter"
    private var mAdapterConversation: ConversationsListAdapter? = null
    var query = ""
    var conversationsList = RealmList<Conversation>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_space_list, parent, false)
        return RecViewHolder(view)
    }

    /**
     * A tap toggles the persisted expanded flag. notifyItemChanged makes bind re-read it for this
     * row only.
     */
    override fun onBindViewHolder(holder: RecViewHolder, position: Int) {
        conversations?.get(position)?.let {
            holder.bind(it)
            holder.itemView.setOnClickListener { _ ->
                // Expanding or collapsing a space is only possible while no search is active
                if (query.isEmpty()) {
                    RealmManager.updateConversationExpanded(it.uuid, !it.expanded!!)
                    notifyItemChanged(position)
                }
            }
        }
    }

    private class ConversationFilter(val adapter: SpaceListAdapter) : Filter() {

        /**
         * Filter calls this on a worker thread, so it does no Realm query. All the work happens in
         * publishResults, which Filter runs on the UI thread.
         */
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            val filterResults = FilterResults()

            return filterResults
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            adapter.filterResults(charSequence.toString())
        }
    }

    override fun getFilter(): Filter {
        return ConversationFilter(this)
    }

    /**
     * Each match becomes the uuid of its space, with no duplicates. A channel with a null spaceID
     * adds nothing. Example: the query matches space A, channel c1 in A, and channel c2 in B,
     * giving [A, B].
     */
    fun filterResults(query: String) {
        this.query = query
        val spaces = RealmManager.getSpacesAndChannelsFromQuery(query, realm)
        val idSpaces = mutableListOf<String>()
        for(space in spaces){
            if (space.type == Enums.ConversationTypes.SPACE.value && !idSpaces.contains(space.uuid)) idSpaces.add(space.uuid)
            else if(space.type == Enums.ConversationTypes.CHANNEL.value && space.spaceID != null && !idSpaces.contains(space.spaceID!!)){
                idSpaces.add(space.spaceID!!)
            }
        }
        conversationsList.clear()
        conversations = RealmManager.getConversations(idSpaces.toTypedArray(), realm)

        // Swaps the adapter's backing results, so the list shows the matched spaces.
        updateData(conversations)
    }

    override fun getItemCount(): Int {
        // This runs every time RecyclerView asks for the count. Each call tells the listener
        // whether to show the empty placeholder.
        listener.recycleviewPlaceholderSetter(super.getItemCount() == 0)
        return super.getItemCount()
    }

    inner class RecViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val name = itemView.findViewById<TextView>(R.id.tv_convListItem_title)
        private val topic = itemView.findViewById<TextView>(R.id.tv_convListItem_subtitle)
        private val arrow = itemView.findViewById<ImageView>(R.id.arrow_img)
        private val unread = itemView.findViewById<CounterBadge>(R.id.unread_space_badge)
        private val subItem = itemView.findViewById<View>(R.id.sub_channel)
        private val channelList = itemView.findViewById<RecyclerView>(R.id.channelList_recycler)

        fun bind(item: Conversation) {

            // While searching, every space shows its channels regardless of its saved expanded
            // flag. Both branches hide the badge, and the loop below shows it again only when some
            // channel has unread messages.
            if (query.isNotEmpty() || item.expanded!!) {
                subItem.visibility = View.VISIBLE
                unread.visibility = View.GONE
                arrow.setImageResource(R.drawable.ic_eva_arrow_ios_upward)
            } else {
                subItem.visibility = View.GONE
                unread.visibility = View.GONE
                arrow.setImageResource(R.drawable.ic_eva_arrow_ios_downward)
            }

            name.text = item.name
            if(item.topic.isNullOrEmpty()) topic.visibility =  View.GONE
            else{
                topic.visibility =  View.VISIBLE
                topic.text = item.topic
            }
            // Search narrows the channels by the query. SHARE limits them to the user's own
            // channels.
            val conversations = if(query.isNotEmpty()){
                when(actionType){
                    Enums.ShareConversationActionType.SHARE -> {
                        RealmManager.getAllMyChannelsBySearchSpaceUUID(item.uuid, query, realm)
                    }
                    else -> {
                        RealmManager.getAllChannelsBySearchSpaceUUID(item.uuid, query, realm)
                    }
                }
            }
            else{
              when(actionType){
                    Enums.ShareConversationActionType.SHARE -> {
                        RealmManager.getAllMyChannelsBySpaceUUID(item.uuid, realm)
                    }
                    else -> {
                        RealmManager.getAllChannelsBySpaceUUID(item.uuid, realm)
                    }
                }
            }
            // Sums unread counts across the channels. Example: counts 2, 0 and 3 give a badge of
            // 5.
            var unreadCounter = 0
            for(conv in conversations){
                if(conv.orderUnreadMessagesUUID.size > 0) {
                    unread.visibility = View.VISIBLE
                    unreadCounter+= conv.orderUnreadMessagesUUID.size
                }
            }
            unread.setCount(unreadCounter)


            // A fresh child adapter is built on every bind. This field holds only the most recent
            // one.
            mAdapterConversation = ConversationsListAdapter(
                context,
                conversations,
                false,
                listener,
                realm,
                true
            )

            channelList.layoutManager = LinearLayoutManager(context)
            channelList.adapter = mAdapterConversation
        }

    }
}
