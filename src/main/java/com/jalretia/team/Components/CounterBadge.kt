/*
 * Custom view that inflates its layout into itself and paints a rounded accent background with
 * white text. setCount writes the number into the text view. Because @JvmOverloads is used with a
 * required attrs parameter, the only constructor is the two-argument one used when the view is
 * inflated from XML.
 */
package com.jalretia.team.Components

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalretia.team.R
import com.jalretia.team.utils.Utils

/**
 * Round badge showing a count, such as the unread messages of a conversation.
 */
class CounterBadge @JvmOverloads constructor(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs)
{
	init
	{
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		inflater.inflate(R.layout.component_counter_badge_layout, this, true)
		
		background = GradientDrawable().apply {
			// A 10dp radius converted to pixels. On a badge 20dp tall, the ends become full
			// semicircles.
			cornerRadius = Utils.dpAsPixels(10).toFloat()
			setColor(ContextCompat.getColor(context, R.color.colorAccent))
		}
		findViewById<TextView>(R.id.count_text).setTextColor(Color.WHITE)
	}
	
	fun setCount(count: Int)
	{
		// Shows any Int unchanged: 0 shows "0" and 150 shows "150". There is no cap or hiding.
		findViewById<TextView>(R.id.count_text).text = count.toString()
	}
}
