/*
 * Hosts a video call screen that wakes the device, shows over the lock screen and keeps the
 * display on. When no call is active, the conversation id must come from the launching intent, and
 * the activity finishes without it. While a call is active, the id comes from CallManager instead.
 * The mic and camera start flags are copied into CallManager from the intent extras, falling back
 * to stored preferences. Back navigation reopens the conversation and closes this screen.
 */
package com.jalretia.team.Activities.Call.VideoCallFragment

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.R
import com.jalretia.team.utils.Utils

class VideoCallFragmentHostActivity : AppCompatActivity() {

    /**
     * Scoped to this activity, so the id set in setupData lives in a ViewModel that survives
     * configuration changes.
     */
    private val videoCallViewModel: VideoCallViewModel by viewModels()

    companion object {
        const val EXTRA_CONVERSATION_ID = "EXTRA_CONVERSATION_ID"
        const val EXTRA_MIC_ENABLED = "EXTRA_MIC_ENABLED"
        const val EXTRA_CAMERA_ENABLED = "EXTRA_CAMERA_ENABLED"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_call_fragment_host)
        // API 27 added activity methods for lock-screen display and waking the screen; older
        // versions use window flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(context, R.color.video_call_background)
        }
        setupData()
    }

    private fun setupData() {
        //Set conversation uuid
        videoCallViewModel.conversationUUID = if (!CallManager.isActive) {
            val cid = intent?.extras?.getString(EXTRA_CONVERSATION_ID)
            if (cid.isNullOrEmpty()) {
                // finish() does not stop execution, so return leaves setupData before the view
                // model or mute settings are touched.
                finish()
                return
            }
            intent?.extras?.getString(EXTRA_CONVERSATION_ID)!!
        } else {
            CallManager.conversationUUID
        }
        //Set initial Mute settings
        intent?.extras?.getBoolean(EXTRA_MIC_ENABLED, PreferencesManager.microphoneEnabledAtMeetingStart)?.let{
            // A missing extra falls back to the stored preference; the let is skipped only when
            // the intent has no extras at all.
            CallManager.microphoneEnabledAtStart = it
        }
        intent?.extras?.getBoolean(EXTRA_CAMERA_ENABLED, PreferencesManager.cameraEnabledAtMeetingStart)?.let{
            CallManager.cameraEnabledAtStart = it
        }
    }

    override fun onBackPressed() {
        Utils.openConversationActivity(this, videoCallViewModel.conversationUUID, null, false)
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

}
