// Stand-in for the MessageSwipeController helper (com.shain.messenger): swiping a message row to the right replies to that row's Message.
package com.shain.messenger

import android.content.Context
import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.jalretia.team.Activities.Conversation.Conversation.ConversationAdapter
import com.jalretia.team.Models.Realm.Message

/**
 * For the conversation's message list: the adapter is a [ConversationAdapter], whose adapter
 * positions index its messages. The row follows the finger for at most 80 dp and comes back when
 * the swipe ends; a completed swipe calls [onSwipe] with the row's message.
 */
class MessageSwipeController(
    context: Context,
    private val onSwipe: (Message) -> Unit
) : ItemTouchHelper.Callback() {

    private val maxTranslation = 80 * context.resources.displayMetrics.density

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (messageOf(viewHolder) != null) makeMovementFlags(0, ItemTouchHelper.RIGHT) else 0

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val message = messageOf(viewHolder)
        // The row was swiped away: it is bound again so it shows in place.
        viewHolder.bindingAdapter?.notifyItemChanged(viewHolder.bindingAdapterPosition)
        if (message != null) onSwipe(message)
    }

    /** The finger must cross a third of the row's width for a reply. */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = 0.3f

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        super.onChildDraw(c, recyclerView, viewHolder, dX.coerceIn(0f, maxTranslation), dY, actionState, isCurrentlyActive)
    }

    private fun messageOf(viewHolder: RecyclerView.ViewHolder): Message? {
        val position = viewHolder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return null
        val adapter = viewHolder.bindingAdapter as? ConversationAdapter ?: return null
        return adapter.messages?.elementAtOrNull(position)
    }
}
