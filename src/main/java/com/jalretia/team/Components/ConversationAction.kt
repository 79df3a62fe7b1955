/*
 * Inflates a conversation action row with a main label, an optional right-hand label and an
 * optional icon, all tinted with one color taken from XML attributes.
 */
package com.jalretia.team.Components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalretia.team.R

class ConversationAction : LinearLayout  {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        val a : TypedArray = context.theme.obtainStyledAttributes(attrs,
            R.styleable.ConversationAction, 0, 0)
        val mainText = a.getString(3)
        val rightText = a.getString(2)
        val icon = a.getDrawable(1)
        // An absent color attribute gives 0, a fully transparent color int, which would then be
        // applied to the icon and both labels.
        val color = a.getColor(0, 0)
        a.recycle()

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.component_conversation_action, this, true)

        // A missing main text becomes an empty string, while a missing right text hides that label
        // through setRightText.
        setText(mainText ?: "")
        setRightText(rightText)

        if (icon!= null) {
            (findViewById<View>(R.id.conversation_action_icon) as ImageView).setImageDrawable(icon)
        } else {
            findViewById<ImageView>(R.id.conversation_action_icon).visibility = View.GONE
        }
        // The tint is applied even when the icon has been hidden.
        findViewById<ImageView>(R.id.conversation_action_icon).setColorFilter(color)
        findViewById<TextView>(R.id.conversation_action_text).setTextColor(color)
        findViewById<TextView>(R.id.conversation_action_rightText).setTextColor(color)
    }

    /**
     * Passing null hides the right label; any non-null value, including an empty string, shows it
     * again.
     */
    fun setRightText(rightText: String?){
        if(rightText != null) {
            findViewById<TextView>(R.id.conversation_action_rightText).visibility = View.VISIBLE
            findViewById<TextView>(R.id.conversation_action_rightText).text = rightText
        } else {
            findViewById<TextView>(R.id.conversation_action_rightText).visibility = View.GONE
        }
    }

    fun setText(text: String?){
        findViewById<TextView>(R.id.conversation_action_text).text = text
    }

    /**
     * Returns whatever the main label currently displays, as a plain string.
     */
    fun getText(): String {
        return findViewById<TextView>(R.id.conversation_action_text).text.toString()
    }

}
