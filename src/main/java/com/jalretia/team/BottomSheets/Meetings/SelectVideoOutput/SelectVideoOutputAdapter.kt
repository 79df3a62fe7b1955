/*
 * Lists every value of Enums.Resolutions as one row and marks the row that matches the saved
 * capture setting. A tapped row's position goes to the caller, which decides what to do with it.
 */
package com.jalretia.team.BottomSheets.Meetings.SelectVideoOutput

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.R
import com.jalretia.team.utils.Enums

class SelectVideoOutputAdapter(
    val onResolutionSelected: (index: Int) -> Unit,
): RecyclerView.Adapter<SelectVideoOutputAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_select_video_quality, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Row position doubles as the enum ordinal, since values() returns entries in declaration
        // order. For example, the third row, position 2, is the entry with ordinal 2, which is
        // what the check below compares against the preference.
        val resolution = Enums.Resolutions.values()[position]
        holder.text.text = resolution.resolution
        // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned on unselected
        // rows.
        holder.selectedIcon.visibility = if(PreferencesManager.cameraCaptureResolution == resolution.ordinal) View.VISIBLE else View.INVISIBLE
        holder.container.setOnClickListener {
            onResolutionSelected(position)
        }
    }

    override fun getItemCount(): Int = Enums.Resolutions.values().size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var container: RelativeLayout = itemView.findViewById(R.id.container)
        var text: TextView = itemView.findViewById(R.id.title_textView)
        var selectedIcon: ImageView = itemView.findViewById(R.id.selected_icon)
    }
}
