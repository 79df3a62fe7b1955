/*
 * Draws a labelled divider between message bubbles, with its text and type taken from XML
 * attributes; the type picks one color, which is applied to both the label and the separator line.
 */
package com.jalretia.team.Components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalretia.team.R

class MessageBubbleDivider @JvmOverloads constructor(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs)
{
	enum class DividerType
	{
		NEW_MESSAGES,
		DATE
	}
	
	init
	{
		var color: Int
		val text: String?
		
		/* Get attributes */
		val attributes: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.MessageBubbleDivider, 0, 0)
		text = attributes.getString(0)
		// The type is stored as an enum ordinal; when the attribute is absent the default is
		// DATE.ordinal, which is 1, and that maps back to DATE.
		val dividerType = DividerType.values()[attributes.getInt(1, DividerType.DATE.ordinal)]
		// Recycled right after reading and before the layout is inflated, because the TypedArray
		// is not needed after this point.
		attributes.recycle()
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		inflater.inflate(R.layout.component_message_bubble_divider, this, true)
		color = when (dividerType)
		{
			DividerType.NEW_MESSAGES -> ContextCompat.getColor(context, R.color.colorPrimary)
			DividerType.DATE -> ContextCompat.getColor(context, R.color.textBody2)
		}
		setText(text)
		findViewById<TextView>(R.id.message_bubble_divider_textView).setTextColor(color)
		findViewById<View>(R.id.message_bubble_divider_separator_view).setBackgroundColor(color)
	}
	
	fun setText(text: String?)
	{
		findViewById<TextView>(R.id.message_bubble_divider_textView).text = text
	}
}
