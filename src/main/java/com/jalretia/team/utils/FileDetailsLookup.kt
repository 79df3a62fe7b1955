package com.jalretia.team.utils

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import com.jalretia.team.Activities.Conversation.Attachment.AttachmentsListAdapter

/**
 * Finds the attachment row under a touch and hands its path details to the selection tracker.
 */
class FileDetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<String>() {

    override fun getItemDetails(e: MotionEvent): ItemDetails<String>? {
        val view = recyclerView.findChildViewUnder(e.x, e.y) ?: return null
        val holder = recyclerView.getChildViewHolder(view) as? AttachmentsListAdapter.ViewHolder ?: return null
        holder.pathDetails.itemPosition = holder.adapterPosition
        return holder.pathDetails
    }
}
