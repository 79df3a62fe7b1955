/*
 * Composite button that inflates component_rounded_icon_button and styles its icon and round
 * container from XML attributes. init reads all five attributes, recycles the TypedArray,
 * inflates, and then applies each value through the public setters, which can also be called later
 * to restyle the button. Colours go to the container's GradientDrawable and to a colour filter on
 * the icon.
 */
package com.jalretia.team.Components

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.jalretia.team.R
import com.jalretia.team.utils.Utils

class RoundedIconButton(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    // Indices into R.styleable.RoundedIconButton
    private val ICON_SIZE = 4
    private val ICON_COLOR = 3
    private val ICON_DRAWABLE = 2
    private val BUTTON_BORDER_COLOR = 1
    private val BUTTON_BACKGROUND_COLOR = 0

    init {
        // Load attributes
        val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.RoundedIconButton,
                0, 0
        )
        val iconDrawable = typedArray.getDrawable(ICON_DRAWABLE)
        val iconSize = typedArray.getDimensionPixelSize(ICON_SIZE, 0)
        // Missing attributes fall back to 0, which is fully transparent for colours and a
        // zero-pixel icon for the size.
        val iconColor = typedArray.getColor(ICON_COLOR, 0)
        val buttonBorderColor = typedArray.getColor(BUTTON_BORDER_COLOR, 0)
        val buttonBackGroundColor = typedArray.getColor(BUTTON_BACKGROUND_COLOR, 0)
        typedArray.recycle()

        // Inflate layout
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.component_rounded_icon_button, this, true)

        //Set icon
        setButtonIcon(iconDrawable)
        setButtonIconSize(iconSize)
        setButtonIconColor(iconColor)
        setButtonBorderColor(buttonBorderColor)
        setButtonBackgroundColor(buttonBackGroundColor)
    }

    fun setButtonIcon(iconDrawable: Drawable?) {
        findViewById<ImageView>(R.id.rounded_icon_button_icon).setImageDrawable(iconDrawable)
    }

    fun setButtonIconSize(iconSize: Int) {
        // Writes into the existing layout params; from init this runs before the first layout, so
        // the size is used when the view is measured.
        findViewById<ImageView>(R.id.rounded_icon_button_icon).layoutParams.height = iconSize
        findViewById<ImageView>(R.id.rounded_icon_button_icon).layoutParams.width = iconSize
    }

    fun setButtonIconColor(iconColor: Int) {
        findViewById<ImageView>(R.id.rounded_icon_button_icon).setColorFilter(iconColor)
    }

    fun setButtonBorderColor(buttonBorderColor: Int) {
        // mutate() gives this view its own drawable state, so changing stroke or fill does not
        // alter other views sharing the same background resource; the cast fails if the background
        // is not a shape drawable.
        val background = findViewById<RelativeLayout>(R.id.rounded_icon_button_container).background.mutate() as GradientDrawable
        background.setStroke(Utils.dpAsPixels(2), buttonBorderColor) //requires int for stroke width in pixels and int for color
    }

    fun setButtonBackgroundColor(buttonBackgroundColor: Int) {
        val background = findViewById<RelativeLayout>(R.id.rounded_icon_button_container).background.mutate() as GradientDrawable
        background.setColor(buttonBackgroundColor)
    }
}
