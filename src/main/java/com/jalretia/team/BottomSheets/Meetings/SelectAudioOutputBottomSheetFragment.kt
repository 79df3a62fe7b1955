/*
 * Shows a bottom sheet for choosing where call audio plays, driven entirely by the shared
 * CallAudioManager object. When the view is created, setupView reads that object once. It hides
 * the auto-switch row unless an earpiece exists, shows a row only for each device in audioDevices,
 * sets the switch from autoSwitchingSpeakerEarpieceEnabled and marks the row equal to
 * selectedAudioDevice. Taps then write back to the same object: the switch changes auto switching
 * at once, while a device row sets the device and closes the sheet. Nothing here refreshes the
 * rows while the sheet stays open, so they show the state at creation.
 */
package com.jalretia.team.BottomSheets.Meetings

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jalretia.team.Components.BottomSheetListItem
import com.jalretia.team.Managers.Call.CallAudioManager
import com.jalretia.team.R

class SelectAudioOutputBottomSheetFragment : BottomSheetDialogFragment() {
    val TAG = "SelectAudioOutputBottomSheetFragment"

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet_select_audio_output, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupView runs here rather than in onCreateView because every lookup in it goes through
        // requireView(), which needs the view that onCreateView has just returned.
        if (!setupView()) { dismiss() }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = BottomSheetDialog(requireContext(), theme)

        // Setting the expanded state before the dialog is shown makes the sheet open at full
        // height instead of its collapsed peek height, so every visible device row shows at once.
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED // Open Dialog With Full Size .
        return bottomSheetDialog
    }

    /**
     * The theme property in onCreateDialog reads this value too, so the dialog and the fragment
     * use the same style.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    /**
     * Visibility and selected marks are set before any listener is attached, so assigning
     * isChecked on the switch does not call setAutoSwitchingEnabled with the value it just read.
     * Each of the four device rows follows the same two rules. A row is shown only when its
     * AudioDevice is in audioDevices, and it is selected only when that device equals
     * selectedAudioDevice. A selected device missing from the list therefore stays hidden.
     */
    private fun setupView(): Boolean {
        //auto switch row visibility:
        requireView().findViewById<LinearLayout>(R.id.auto_switch_option_container)
            .visibility =
            if(CallAudioManager.hasEarpiece()) View.VISIBLE
            else View.GONE

        //Audio devices available for use visibility
        requireView().findViewById<BottomSheetListItem>(R.id.speaker_action)
            .visibility =
            if(CallAudioManager.audioDevices.contains(CallAudioManager.AudioDevice.SPEAKER_PHONE)) View.VISIBLE
            else View.GONE
        requireView().findViewById<BottomSheetListItem>(R.id.earpiece_action)
            .visibility =
            if(CallAudioManager.audioDevices.contains(CallAudioManager.AudioDevice.EARPIECE)) View.VISIBLE
            else View.GONE
        requireView().findViewById<BottomSheetListItem>(R.id.wired_headset_action)
            .visibility =
            if(CallAudioManager.audioDevices.contains(CallAudioManager.AudioDevice.WIRED_HEADSET)) View.VISIBLE
            else View.GONE
        requireView().findViewById<BottomSheetListItem>(R.id.bluetooth_headset_action)
            .visibility =
            if(CallAudioManager.audioDevices.contains(CallAudioManager.AudioDevice.BLUETOOTH_HEADSET)) View.VISIBLE
            else View.GONE

        //auto switch value set
        requireView().findViewById<SwitchMaterial>(R.id.audio_source_auto_switch)
            .isChecked = CallAudioManager.autoSwitchingSpeakerEarpieceEnabled

        //selected audio device set
        requireView().findViewById<BottomSheetListItem>(R.id.speaker_action)
            .setIsSelected(
                CallAudioManager.selectedAudioDevice == CallAudioManager.AudioDevice.SPEAKER_PHONE
            )
        requireView().findViewById<BottomSheetListItem>(R.id.earpiece_action)
            .setIsSelected(
                CallAudioManager.selectedAudioDevice == CallAudioManager.AudioDevice.EARPIECE
            )
        requireView().findViewById<BottomSheetListItem>(R.id.wired_headset_action)
            .setIsSelected(
                CallAudioManager.selectedAudioDevice == CallAudioManager.AudioDevice.WIRED_HEADSET
            )
        requireView().findViewById<BottomSheetListItem>(R.id.bluetooth_headset_action)
            .setIsSelected(
                CallAudioManager.selectedAudioDevice == CallAudioManager.AudioDevice.BLUETOOTH_HEADSET
            )


        // Listeners:

        //auto switch audio enabled
        requireView().findViewById<SwitchMaterial>(R.id.audio_source_auto_switch)
            .setOnCheckedChangeListener { _, isChecked ->
                CallAudioManager.setAutoSwitchingEnabled(isChecked)
            }

        //Speaker listener
        requireView().findViewById<BottomSheetListItem>(R.id.speaker_action).setOnClickListener {
            CallAudioManager.setAudioDevice(CallAudioManager.AudioDevice.SPEAKER_PHONE)
            dismiss()
        }

        //Earpiece listener
        requireView().findViewById<BottomSheetListItem>(R.id.earpiece_action).setOnClickListener {
            CallAudioManager.setAudioDevice(CallAudioManager.AudioDevice.EARPIECE)
            // Only the earpiece row also turns auto switching off. The switch itself is not
            // updated because the sheet closes on the next line.
            CallAudioManager.setAutoSwitchingEnabled(false)
            dismiss()
        }

        //Wired Headset action
        requireView().findViewById<BottomSheetListItem>(R.id.wired_headset_action).setOnClickListener {
            CallAudioManager.setAudioDevice(CallAudioManager.AudioDevice.WIRED_HEADSET)
            dismiss()
        }

        //Bluetooth Headset action
        requireView().findViewById<BottomSheetListItem>(R.id.bluetooth_headset_action).setOnClickListener {
            CallAudioManager.setAudioDevice(CallAudioManager.AudioDevice.BLUETOOTH_HEADSET)
            dismiss()
        }

        return true
    }
}
