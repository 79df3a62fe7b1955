/*
 * Binds four meeting settings to controls: a resolution spinner, a front/back camera radio group,
 * a switch for showDialogOnMuteUser, and a button that asks the server to reset the personal room
 * link. Each init method first sets its control from PreferencesManager and then attaches a
 * listener that writes changes straight back. There is no separate save step. The reset button is
 * hidden when meetingTabVisible() is false, and it confirms through a dialog before calling
 * NetworkManager, whose callbacks show a Snackbar on the UI thread.
 */
package com.jalretia.team.Activities.Settings

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.R
import com.jalretia.team.utils.Enums

class MeetingSettingsActivity : TeamBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_settings)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = getString(R.string.nav_meeting_settings);
        setupView()
    }

    private fun setupView() {
        initResolutionSpinner()
        initCameraRadioGroup()
        initMuteForAll()
        initResetPersonalRoomLink()
    }

    private fun initResolutionSpinner() {
        // Entries are the resolution strings of Enums.Resolutions in declaration order, so a
        // stored cameraCaptureResolution of 0 selects the first declared resolution.
        findViewById<Spinner>(R.id.resolution_spinner).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, Enums.Resolutions.values().map { it.resolution })
        // The selection is set before the listener is attached; the spinner may still report the
        // initial selection once after layout, which writes the same index back.
        findViewById<Spinner>(R.id.resolution_spinner).setSelection(PreferencesManager.cameraCaptureResolution)
        findViewById<Spinner>(R.id.resolution_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Stores the index, not the resolution text, so reordering Enums.Resolutions
                // changes what existing stored values mean.
                PreferencesManager.cameraCaptureResolution = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    private fun initCameraRadioGroup() {
        // Any stored value other than FRONT's value checks the back camera.
        if (PreferencesManager.preferredCamera == Enums.Camera.FRONT.value)
            findViewById<RadioButton>(R.id.frontCameraRadioButton).isChecked = true
        else findViewById<RadioButton>(R.id.backCameraRadioButton).isChecked = true
        // The listener is attached after the initial check, so restoring the saved camera does not
        // write the preference again.
        findViewById<RadioGroup>(R.id.camera_radio_group).setOnCheckedChangeListener { radioGroup, checkedId ->
            if (checkedId == findViewById<RadioButton>(R.id.frontCameraRadioButton).id)
                PreferencesManager.preferredCamera = Enums.Camera.FRONT.value
            else PreferencesManager.preferredCamera = Enums.Camera.BACK.value
        }
    }

    private fun initMuteForAll() {
        findViewById<SwitchCompat>(R.id.mute_switch).isChecked = PreferencesManager.showDialogOnMuteUser
        // Set after isChecked, so initialising the switch does not trigger a write.
        findViewById<SwitchCompat>(R.id.mute_switch).setOnCheckedChangeListener { _, isChecked ->
            PreferencesManager.showDialogOnMuteUser = isChecked
        }
    }

    private fun initResetPersonalRoomLink(){
        // GONE rather than INVISIBLE removes the button from the layout, so it leaves no empty
        // gap.
        findViewById<Button>(R.id.reset_personal_room_button).visibility = if (!PreferencesManager.meetingTabVisible()) View.GONE else View.VISIBLE
        findViewById<Button>(R.id.reset_personal_room_button).setOnClickListener {
            val dialog = MaterialDialog(this).apply {
                title(R.string.warning)
                message(R.string.reset_personal_url_msg)
                positiveButton(R.string.proceed) {
                    // Both callbacks are wrapped in runOnUiThread because the Snackbar must be
                    // shown from the UI thread; onFailure also logs the error it receives.
                    NetworkManager.resetUserRoomURL(onSuccess = {
                        runOnUiThread {
                            // this@MeetingSettingsActivity is needed because inside apply the
                            // receiver is the MaterialDialog; the Snackbar anchors to the
                            // meeting_settings_layout CoordinatorLayout.
                            Snackbar.make(this@MeetingSettingsActivity.findViewById<CoordinatorLayout>(R.id.meeting_settings_layout), this@MeetingSettingsActivity.getString(R.string.personal_link_reset_successfully), Snackbar.LENGTH_SHORT).show()
                        }
                    },onFailure = {
                        Log.e("MeetingSettingsActivity", "Canot reset personal room url: $it")
                        runOnUiThread {
                            Snackbar.make(this@MeetingSettingsActivity.findViewById<CoordinatorLayout>(R.id.meeting_settings_layout), this@MeetingSettingsActivity.getString(R.string.error_generic), Snackbar.LENGTH_SHORT).show()
                        }
                    })
                }
                // Discarding sends nothing to the server.
                negativeButton(R.string.discard) {
                    //Canceling
                }
            }
            dialog.show()
        }
    }


    /**
     * Up navigation goes through onBackPressed so it plays the same exit animation.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applied after the activity finishes, this replaces the default exit transition with the
        // left_to_right and right_to_left animations.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }
}
