/*
 * Inflates an attachments row that shows a file count, first from its XML attribute and later
 * through setCount. The media documents option is hidden when the stored API version is below 3.
 */
package com.jalretia.team.Components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.R

class AttachmentsOptionConversationDetails : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val a : TypedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.AttachmentsOptionConversationDetails,
            0, 0
        )
        // The count is copied into a local before recycle, because the styled attribute array
        // cannot be used afterwards; an absent attribute gives 0.
        val filesCount = a.getInt(0, 0)
        a.recycle()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.component_attachments_option_layout, this, true)
        (findViewById(R.id.files_count) as TextView).text = filesCount.toString()

        if(PreferencesManager.apiVersion < 3) {
            findViewById<RelativeLayout>(R.id.media_documents_option).visibility = View.GONE
        }
    }

    fun setCount(count: Int) {
        (findViewById(R.id.files_count) as TextView).text = count.toString()
    }
}
