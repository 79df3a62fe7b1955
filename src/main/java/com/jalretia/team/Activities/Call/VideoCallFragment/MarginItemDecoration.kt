package com.jalretia.team.Activities.Call.VideoCallFragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the streams of a list: spaceSize before every item but the first, which gets
 * edgeSpaceSize. In landscape the list runs top to bottom, otherwise start to end.
 */
class MarginItemDecoration(private val spaceSize: Int, private val edgeSpaceSize: Int, private val isLandscape: Boolean) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = if (parent.getChildAdapterPosition(view) == 0) edgeSpaceSize else spaceSize
        if (isLandscape)
            outRect.top = space
        else
            outRect.left = space
    }
}
