/*
 * Shows a bottom sheet that lists camera capture resolutions through SelectVideoOutputAdapter. A
 * tap stores the chosen row's position in PreferencesManager.cameraCaptureResolution and closes
 * the sheet. The adapter's check mark reads the same preference, so reopening the sheet shows the
 * new choice.
 */
package com.jalretia.team.BottomSheets.Meetings.SelectVideoOutput

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.R

class SelectVideoOutputBottomSheetFragment : BottomSheetDialogFragment() {
    val TAG = "SelectAudioOutputBottomSheetFragment"
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet_select_video_output, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupView needs the inflated view through requireView(), so it can only run from here,
        // after onCreateView.
        if(!setupView()){
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = BottomSheetDialog(requireContext(), theme)

        // The sheet is expanded before showing so the whole resolution list opens at full height
        // instead of the collapsed peek height.
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED // Open Dialog With Full Size .
        return bottomSheetDialog
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    private fun setupView(): Boolean{
        //recycler view
        requireView().findViewById<RecyclerView>(R.id.video_resolutions_recycler).layoutManager = LinearLayoutManager(TeamApplication.teamContext)
        // The stored value is the row position, which equals the Resolutions ordinal the adapter
        // compares against. The list is not redrawn because the sheet is dismissed right after.
        requireView().findViewById<RecyclerView>(R.id.video_resolutions_recycler).adapter = SelectVideoOutputAdapter(
            onResolutionSelected = {
                PreferencesManager.cameraCaptureResolution = it
                dismiss()
            }
        )
        return true
    }
}
