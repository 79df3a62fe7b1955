/*
 * A ScrollView whose measured height can be limited by a maximum set in code. Every measure pass
 * limits the parent's height to that maximum and measures the view with an AT_MOST spec.
 */
package com.jalretia.team.Extend

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

class ScrollViewWithMaxHeight : ScrollView {
    /**
     * Starts at the sentinel -1, which turns the limit off until setMaxHeight is called.
     */
    private var maxHeight: Int = WITHOUT_MAX_HEIGHT_VALUE

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        try {
            var height = View.MeasureSpec.getSize(heightMeasureSpec)
            // With a max of 300 and 500 offered, height becomes 300; with 200 offered, it stays
            // 200.
            if (maxHeight != WITHOUT_MAX_HEIGHT_VALUE && height > maxHeight) height = maxHeight
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
            // Also writes the limited height into the layout params.
            layoutParams.height = height
        } catch (_: Exception) {} finally {
            // In finally, so the view is always measured, even if the code above throws.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
    }

    companion object {
        var WITHOUT_MAX_HEIGHT_VALUE = -1
    }
}
