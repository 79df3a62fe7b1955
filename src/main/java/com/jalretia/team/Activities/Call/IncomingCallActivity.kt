/*
 * Shows a full-screen incoming-call prompt that turns the screen on and appears over the lock
 * screen, rings and vibrates while visible, and gives up after 20 seconds by posting a call
 * notification. onCreate reads the conversation and meeting IDs from the intent, fills the avatar
 * and labels from the locally stored conversation, and wires the answer and reject buttons.
 * onResume starts ringing, vibration and the timeout, and onPause stops the ringing and vibration.
 * Each exit goes through finishActivity so the pending timeout is cleared first, and the meeting
 * callbacks close the screen when the tracked meeting is answered, joined or closed elsewhere.
 */
package com.jalretia.team.Activities.Call

import android.content.Context
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.app.KeyguardManager
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Components.RoundedIconButton
import com.jalretia.team.Extend.setup
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Managers.Realtime.NotificationsManager
import com.jalretia.team.Models.Call.MeetingCall
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import com.jalretia.zextrasavatar.JalretiaAvatarView

class IncomingCallActivity : TeamBaseActivity() {
    companion object {
        /**
         * Intent extra keys. The conversation ID is required; the meeting ID only matches meeting
         * events and addresses the dismissal sent on reject.
         */
        const val CONVERSATION_ID: String = "conversation_id"
        const val MEETING_ID: String = "meeting_id"
    }

    private var ringtone: Ringtone? = null
    private var vibrator: Vibrator? = null

    /**
     * Holds the 20-second timeout posted in onResume; every exit clears it with
     * removeCallbacksAndMessages(null) so callLost cannot run after the screen is gone.
     */
    val incomingCallHandler: Handler = Handler()

    var conversationUUID: String? = null
    var meetingID: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incoming_call)

        // On API 27 and later the Activity methods replace the window flags; only the older path
        // also adds FLAG_KEEP_SCREEN_ON.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        } else {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            this.window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        conversationUUID = intent?.extras?.getString(CONVERSATION_ID)
        meetingID = intent?.extras?.getString(MEETING_ID)

        if(conversationUUID == null) {
            finishActivity()
        }

        // If the conversation is not stored locally, the screen closes before any view or button
        // is wired up.
        val conversation = RealmManager.getConversation(conversationUUID ?: "", this.realm) ?: run {
            finishActivity()
            return
        }
        val jalretiaAvatarView: JalretiaAvatarView = findViewById(R.id.videocall_avatar)
        jalretiaAvatarView.setup(conversation)
        // Personal rooms show the stored name with the invitation text; other conversation types
        // use the computed title with the "calling you" text.
        if (conversation.getConversationType() == Enums.ConversationTypes.USER_ROOM) {
            findViewById<TextView>(R.id.conversationTitleTextView).text = conversation.name
            findViewById<TextView>(R.id.callStatusTextView).text = getString(R.string.personal_room_invitation)
        } else {
            findViewById<TextView>(R.id.conversationTitleTextView).text = conversation.getConversationTitle()
            findViewById<TextView>(R.id.callStatusTextView).text = getString(R.string.is_calling_you)
        }

        findViewById<RoundedIconButton>(R.id.answerButton).setOnClickListener(View.OnClickListener {
            // Answering opens the video call, and its callback clears the pending timeout; this
            // screen does not call finish here itself.
            Utils.openVideoCallActivity(
                this,
                conversationUUID,
                {
                    incomingCallHandler.removeCallbacksAndMessages(null)
                }
            )
        });

        findViewById<RoundedIconButton>(R.id.rejectButton).setOnClickListener(View.OnClickListener {
            // DISMISSED is sent only when a meeting ID arrived with the intent; without one,
            // rejecting just closes the screen.
            if (!meetingID.isNullOrEmpty()) {
                WSManager.sendMeetingAnswer(meetingID!!, Enums.MeetingAnswerType.DISMISSED)
            }
            finishActivity()
        })
    }

    private fun finishActivity() {
        incomingCallHandler.removeCallbacksAndMessages(null)
        finish()
    }

    override fun onResume() {
        super.onResume()

        // Ringing restarts on every resume because onPause stops it; the safe call tolerates a
        // null Ringtone.
        ringtone = RingtoneManager.getRingtone(applicationContext, Uri.parse("android.resource://$packageName/2131886082"))
        ringtone?.play()

        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // Vibration runs only in normal or vibrate ringer mode, so silent mode gets no vibration.
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL || audioManager.ringerMode == AudioManager.RINGER_MODE_VIBRATE)
        {
            startVibration()
        }

        // After 20000 ms without an answer, reject or meeting event, callLost closes the screen.
        incomingCallHandler.postDelayed({ callLost() }, 20000)
    }

    private fun callLost() {
        finishActivity()
        // Null IDs are sent as empty strings.
        NotificationsManager.showCallSystemNotification(conversationUUID ?: "", meetingID ?: "", true)
    }

    private fun startVibration() {
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // Waits 500 ms, vibrates 1000 ms, then pauses 500 ms. Repeat index 0 loops the whole
        // pattern until onPause cancels it.
        val pattern = longArrayOf(500L, 1000L, 500L)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator!!.vibrate(VibrationEffect.createWaveform(pattern, 0))
        } else {
            vibrator!!.vibrate(pattern, 0)
        }
    }

    override fun meetingAnswered(
        conversationUUID: String,
        meetingID: String,
        answer: String
    ) {
        super.meetingAnswered(conversationUUID, meetingID, answer)
        // Only events for the meeting this screen shows close it; other meetings pass through to
        // the base handling alone.
        if (meetingID == this.meetingID) {
            finishActivity()
        }
    }

    override fun meetingJoined(meetingCall: MeetingCall, temporaryMeetingID: String) {
        super.meetingJoined(meetingCall, temporaryMeetingID)
        if (meetingCall.id == this.meetingID) {
            finishActivity()
        }
    }

    /**
     * Unlike the two callbacks above, this one does not forward to the base implementation.
     */
    override fun meetingClosed(meetingID: String) {
        if (meetingID == this.meetingID) {
            finishActivity()
        }
    }

    override fun onPause() {
        // Ringing and vibration stop whenever the screen leaves the foreground, including when
        // answering opens the call screen.
        ringtone?.stop()
        vibrator?.cancel()

        super.onPause()
    }
}
