/*
 * Inflates a bottom sheet row with text, an optional leading image and a selection check mark. All
 * three are set from XML attributes and can be changed afterwards through the setters.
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
import androidx.core.content.ContextCompat
import com.jalretia.team.R

class BottomSheetListItem : LinearLayout  {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        val a : TypedArray = context.theme.obtainStyledAttributes(attrs,
            R.styleable.BottomSheetListItem, 0, 0)
        // Attribute values are copied into locals before recycle; a missing selected flag defaults
        // to false.
        val text = a.getString(2)
        val image = a.getDrawable(0)
        val isSelected = a.getBoolean(1, false)
        a.recycle()

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.component_bottom_sheet_item_layout, this, true)

        (findViewById(R.id.bottom_sheet_item_text) as TextView).text = text
        // Without an image attribute the image view is hidden, so a later setImage call also needs
        // setImageVisibility(true) for the picture to appear.
        if(image != null){
            (findViewById(R.id.bottom_sheet_item_imageview) as ImageView).setImageDrawable(image)
        } else {
            (findViewById(R.id.bottom_sheet_item_imageview) as ImageView).visibility = View.GONE
        }
        (findViewById(R.id.bottom_sheet_item_selected_icon) as ImageView).visibility = if(isSelected) View.VISIBLE else View.GONE

    }

    /**
     * imageId is a drawable resource id resolved against this view's context; the image view's
     * visibility is left unchanged.
     */
    fun setImage(imageId: Int) {
        (findViewById(R.id.bottom_sheet_item_imageview) as ImageView).setImageDrawable(
            ContextCompat.getDrawable(context, imageId)
        )
    }

    /**
     * When unselected, the check mark is removed from layout (GONE) rather than left invisible.
     */
    fun setIsSelected(isSelected: Boolean) {
        (findViewById(R.id.bottom_sheet_item_selected_icon) as ImageView).visibility = if(isSelected) View.VISIBLE else View.GONE
    }

    fun setText(text: String) {
        (findViewById(R.id.bottom_sheet_item_text) as TextView).text = text
    }

    fun setImageVisibility (show: Boolean){
        if(show){
            (findViewById(R.id.bottom_sheet_item_imageview) as ImageView).visibility = View.VISIBLE
        } else {
            (findViewById(R.id.bottom_sheet_item_imageview) as ImageView).visibility = View.GONE
        }
    }

}
