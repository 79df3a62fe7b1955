/*
 * Inflates a title-and-value row with optional left and right icons, reading its initial content
 * from XML attributes. Web links in the value text are detected by default. The right icon can act
 * as a button through setOnRightButtonClick.
 */
package com.jalretia.team.Components

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalretia.team.R

class DescriptionValueItem : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val a: TypedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.DescriptionValueItem, 0, 0
        )
        val titleText = a.getString(3)
        val valueText = a.getString(4)
        val leftIcon = a.getDrawable(0)
        val rightIcon = a.getDrawable(2)
        // The line limit defaults to -1 when unset, so only positive values are applied below; 0
        // or an absent attribute keeps the layout's own maxLines.
        val linesCount = a.getInt(1, -1)
        a.recycle()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.component_description_value_item_layout, this, true)

        // Null attributes become empty strings, and setValue runs with its defaults, so the
        // initial value is linkified and not italic.
        setTitle(titleText ?: "")
        setValue(valueText ?: "")
        if(leftIcon != null){
            (findViewById<View>(R.id.item_left_icon) as ImageView).setImageDrawable(leftIcon)
        } else {
            findViewById<ImageView>(R.id.item_left_icon).visibility = View.GONE
        }

        if(rightIcon != null){
            (findViewById<View>(R.id.item_right_icon) as ImageView).setImageDrawable(rightIcon)
        } else {
            findViewById<ImageView>(R.id.item_right_icon).visibility = View.GONE
        }
        if(linesCount > 0){
            findViewById<TextView>(R.id.item_value_textView).maxLines = linesCount
        }

    }

    /**
     * This can show the right icon again even if the constructor hid it for lack of a drawable; in
     * that case the image view shows nothing.
     */
    fun setRightIconVisibility(show: Boolean){
        findViewById<ImageView>(R.id.item_right_icon).visibility = if(show) View.VISIBLE else View.GONE
    }

    fun setLeftIcon(drawable: Drawable?){
        findViewById<ImageView>(R.id.item_left_icon).setImageDrawable(drawable)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.item_title_textView).text = title
    }

    /**
     * The text is set before Linkify runs because addLinks scans the view's current text; when
     * linkEnabled is false, the new plain text carries no link spans.
     */
    fun setValue(value: String, linkEnabled : Boolean = true, italic : Boolean = false) {
        findViewById<TextView>(R.id.item_value_textView).text = value
        findViewById<TextView>(R.id.item_value_textView).setTypeface(null, if(italic) Typeface.ITALIC else Typeface.NORMAL)
        if(linkEnabled){
            Linkify.addLinks(findViewById<TextView>(R.id.item_value_textView), Linkify.WEB_URLS)
        }

    }

    fun getValue(): String {
        return findViewById<TextView>(R.id.item_value_textView).text.toString()
    }

    fun setOnRightButtonClick(operation: () -> Unit){
        findViewById<ImageView>(R.id.item_right_icon).setOnClickListener{
            operation()
        }
    }
}
