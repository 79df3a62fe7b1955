/*
 * Inflates a settings block that controls how a meeting starts, and binds each toggle to a
 * PreferencesManager property. The stored value is read into the toggle once, and every later
 * change the user makes is written straight back, so there is no separate save step. The
 * auto-switch row is shown only when CallAudioManager reports an earpiece.
 */
package com.jalretia.team.Components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import com.jalretia.team.Managers.Call.CallAudioManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.R

class MeetingEnterSettingsView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs)
{
	init
	{
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		inflater.inflate(R.layout.component_meeting_enter_settings, this, true)
		
		/* Only show the audio source auto switch option if the device has an earpiece */
		val earpiece = findViewById<LinearLayout>(R.id.auto_switch_option_container)
		// GONE rather than INVISIBLE, so the row takes no space on devices without an earpiece.
		earpiece.visibility = if(CallAudioManager.hasEarpiece()) View.VISIBLE else View.GONE
		
		/* Set toggles initial states */
		findViewById<SwitchCompat>(R.id.camera_switch).isChecked = PreferencesManager.cameraEnabledAtMeetingStart
		findViewById<SwitchCompat>(R.id.microphone_switch).isChecked = PreferencesManager.microphoneEnabledAtMeetingStart
		// The auto-switch toggle maps to the proximity sensor preference, and it is still loaded
		// and bound while its row is hidden.
		findViewById<SwitchCompat>(R.id.audio_source_auto_switch).isChecked = PreferencesManager.proximitySensorEnabledAtMeetingStart
		findViewById<AppCompatCheckBox>(R.id.dialog_on_new_meeting_checkbox).isChecked = PreferencesManager.showDialogOnNewMeeting
		
		/* Listeners */
		findViewById<SwitchCompat>(R.id.camera_switch).setOnCheckedChangeListener { _, isChecked -> PreferencesManager.cameraEnabledAtMeetingStart = isChecked }
		// Listeners are attached only after the initial states were set, so loading the toggles
		// does not write the same values back; from here on, each change is saved the moment it
		// happens.
		findViewById<SwitchCompat>(R.id.microphone_switch).setOnCheckedChangeListener { _, isChecked -> PreferencesManager.microphoneEnabledAtMeetingStart = isChecked }
		findViewById<SwitchCompat>(R.id.audio_source_auto_switch).setOnCheckedChangeListener { _, isChecked -> PreferencesManager.proximitySensorEnabledAtMeetingStart = isChecked }
		
		findViewById<AppCompatCheckBox>(R.id.dialog_on_new_meeting_checkbox).setOnCheckedChangeListener { _, isChecked -> PreferencesManager.showDialogOnNewMeeting = isChecked }
	}
}
