package com.jalretia.team.Activities.Conversation.ConversationsList.Meeting

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.R

import io.realm.Realm
import io.realm.RealmResults

/**
 * Shows exactly two fixed sections, active and scheduled meetings. Each section has its own
 * MeetingsAdapter.
 */
class MeetingSectionsAdapter(
    val context: Context,
    val realm: Realm,
    val onMeetingClicked: (conversation: Conversation, isScheduledMeeting: Boolean) -> Unit,
    val onEmptyStatusChange: (isEmpty: Boolean) -> Unit,
) : RecyclerView.Adapter<MeetingSectionsAdapter.ViewHolder>() {

    private val adapters = hashMapOf<SectionType, MeetingsAdapter>()
    private val visibleSections = arrayListOf<SectionType>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_meeting_section, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position is used as the SectionType ordinal, so the enum order sets the row order.
        val type = SectionType.values()[position]
        val realmResults: RealmResults<Conversation>
        when (type) {
            SectionType.ACTIVE_MEETINGS -> {
                holder.title.text = context.getString(R.string.active_meeting_rooms)
                realmResults = RealmManager.getActiveMeetings(realm)
            }
            SectionType.SCHEDULED_MEETINGS -> {
                holder.title.text = context.getString(R.string.scheduled_meetings)
                realmResults = RealmManager.getScheduledMeetings(realm)
            }
        }
        // An empty section collapses instead of being removed, so positions stay fixed.
        holder.setIsVisible(!realmResults.isEmpty())

        // The child adapter is created once per type. Later rebinds, such as the payload update
        // below, only resize the row and keep the existing list.
        if (adapters[type] == null) {
            adapters[type] = MeetingsAdapter(
                context = context,
                list = realmResults,
                isScheduledMeeting = type == SectionType.SCHEDULED_MEETINGS,
                lastMessageBold = false,
                realm = realm,
                onMeetingClicked = { onMeetingClicked.invoke(it, type == SectionType.SCHEDULED_MEETINGS) },
                onEmptyStatusChange = { isEmpty ->
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Removing before adding keeps each type in the list at most once. An
                        // empty list means no section has meetings.
                        visibleSections.remove(type)
                        if (!isEmpty) visibleSections.add(type)
                        onEmptyStatusChange.invoke(visibleSections.isEmpty())
                        // The true payload asks for a partial rebind of this row, which re-runs
                        // the visibility check.
                        notifyItemChanged(position, true)
                    }, 50)
                }
            )
        }
        if (holder.recycler.adapter !== adapters[type]) {
            holder.recycler.layoutManager = LinearLayoutManager(context)
            holder.recycler.adapter = adapters[type]
        }
    }

    override fun getItemCount(): Int {
        // Must equal the number of SectionType values, or the index above fails.
        return 2
    }

    enum class SectionType {
        ACTIVE_MEETINGS,
        SCHEDULED_MEETINGS,
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title_textView)
        var recycler: RecyclerView = itemView.findViewById(R.id.meetings_recyclerView)

        /**
         * Zero size together with GONE lets a hidden row take no space. The params are reassigned
         * so the size change takes effect.
         */
        fun setIsVisible(isVisible: Boolean) {
            val params = itemView.layoutParams
            params.width = if(isVisible) ViewGroup.LayoutParams.MATCH_PARENT else 0
            params.height = if(isVisible) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            itemView.visibility = if(isVisible) View.VISIBLE else View.GONE
            itemView.layoutParams = params
        }
    }
}
