package com.jalretia.team.Components

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose swipe between pages can be turned off; pages can still be changed from code.
 */
class LockableViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet) : ViewPager(context, attrs)
{
	private var swipeable = true
	
	fun setSwipeable(swipeable: Boolean)
	{
		this.swipeable = swipeable
	}
	
	override fun onInterceptTouchEvent(ev: MotionEvent): Boolean
	{
		return swipeable && super.onInterceptTouchEvent(ev)
	}
	
	@SuppressLint("ClickableViewAccessibility")
	override fun onTouchEvent(ev: MotionEvent): Boolean
	{
		return swipeable && super.onTouchEvent(ev)
	}
}
