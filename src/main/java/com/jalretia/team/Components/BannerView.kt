/*
 * Renders a status banner for an ongoing call or a waiting-room queue, built from XML attributes
 * and then reconfigured by setup. setup reads the global state of CallManager and
 * WaitingRoomManager and picks the text, color, icons and click handlers. The private icon and
 * action setters only touch the two image views. setRecordingIcon looks up the stored conversation
 * of the current call to decide whether the blinking recording indicator shows. The banner does
 * not observe that state, so setup must be called again whenever it changes.
 */
package com.jalretia.team.Components

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalretia.team.Activities.Call.WaitingRoomActivity
import com.jalretia.team.Extend.ViewExtension.animateVisibility
import com.jalretia.team.Extend.ViewExtension.startBlinkAnimation
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Call.WaitingRoomManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.R
import com.jalretia.team.utils.Utils

class BannerView : LinearLayout {
    var conv : Conversation? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val a : TypedArray = context.theme.obtainStyledAttributes(attrs,
            R.styleable.BannerView, 0, 0)
        // Indices follow the styleable attribute order: the text, two optional icons and a
        // background color defaulting to 0, all copied out before recycle.
        val text = a.getString(3)
        val icon1 = a.getDrawable(1)
        val icon2 = a.getDrawable(2)
        val bgColor = a.getColor(0, 0)
        a.recycle()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.component_banner_view, this, true)
        setText(text)
        setButton1Icon(icon1)
        setButton2Icon(icon2)
        setBackgroundColor(bgColor)
    }

    fun setText(text: String?){
        val textView : TextView = findViewById(R.id.banner_textView)
        textView.text = text
    }

    private fun setButton1Icon(icon: Drawable?){
        val imageView : ImageView = findViewById(R.id.banner_icon1_imageView)
        // A null drawable hides the button rather than leaving an empty image; any click listener
        // set earlier by setButton1Action stays attached either way.
        imageView.visibility = if(icon != null)  View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.banner_icon1_imageView).setImageDrawable(icon)
    }

    private fun setButton2Icon(icon: Drawable?){
        val imageView : ImageView = findViewById(R.id.banner_icon2_imageView)
        imageView.visibility = if(icon != null)  View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.banner_icon2_imageView).setImageDrawable(icon)
    }

    private fun setRecordingIcon() {
        if(!CallManager.isActive) {
            findViewById<ConstraintLayout>(R.id.recording_icon_container).visibility = View.GONE
            return
        }
        val realmInstance = RealmManager.getRealmInstance()
        val conv = RealmManager.getConversation(CallManager.conversationUUID, realmInstance)
        // The recorded flag is copied into a local before the instance is closed, because Realm
        // objects cannot be read once their instance closes.
        val isRecording = conv?.meeting?.recorded
        RealmManager.closeRealmInstance(realmInstance)
        // If the conversation or its meeting is missing, the container keeps whatever visibility
        // an earlier call of this method gave it.
        if(isRecording == null) return
        if(isRecording) {
            findViewById<ConstraintLayout>(R.id.recording_icon_container).visibility = View.VISIBLE
            findViewById<View>(R.id.recording_icon_blink_view).startBlinkAnimation(1000L)
            findViewById<ConstraintLayout>(R.id.recording_icon_container).setOnClickListener {
                Utils.showRecordingMeetingAlert(null)
            }
        } else {
            findViewById<ConstraintLayout>(R.id.recording_icon_container).visibility = View.GONE
        }

    }

    private fun setButton1Action(action: () -> Unit){
        findViewById<ImageView>(R.id.banner_icon1_imageView).setOnClickListener{
            action()
        }
    }

    private fun setButton2Action(action: () -> Unit){
        findViewById<ImageView>(R.id.banner_icon2_imageView).setOnClickListener{
            action()
        }
    }

    fun setup(activity: Activity){
        // Order matters: when a call and the waiting room are both active, only the call branch
        // runs.
        when{
            CallManager.isActive -> {
                this.animateVisibility(true)
                // While reconnecting, the banner switches to the reconnecting text, the
                // waiting-room color and a visible progress bar; otherwise it shows the
                // active-call text and color.
                setText(context.getString(if(CallManager.isReconnecting) R.string.reconnecting_meeting_description else R.string.video_call_active))
                setBackgroundColor(ContextCompat.getColor(context, if(CallManager.isReconnecting) R.color.waitingRoom_banner_color else R.color.videoCall_banner_color))
                // The mic icon mirrors the local audio track, and a null track shows the muted
                // icon.
                if(CallManager.localAudioTrack?.enabled() == true){
                    this.setButton1Icon(ContextCompat.getDrawable(context, R.drawable.ic_mic))
                } else {
                    this.setButton1Icon(ContextCompat.getDrawable(context, R.drawable.ic_mic_off))
                }
                // The second button is hidden during a call; a listener left from the waiting-room
                // branch stays attached but cannot be tapped while the view is gone.
                this.setButton2Icon(null)
                this.setButton1Action {
                    CallManager.toggleAudioTrack()
                }
                this.setOnClickListener {
                    Utils.openVideoCallActivity(activity, CallManager.conversationUUID)
                }
                setRecordingIcon()
                findViewById<ProgressBar>(R.id.banner_progressBar).visibility = if(CallManager.isReconnecting) View.VISIBLE else View.GONE
            }
            WaitingRoomManager.isActive -> {
                this.animateVisibility(true)
                // Once admitted, the first button lets the user enter the room; before admission
                // it is hidden and only the leave-queue button remains.
                if (WaitingRoomManager.isAdmitted) {
                    setText(context.getString(R.string.you_can_join_meeting))
                    setBackgroundColor(ContextCompat.getColor(context, R.color.videoCall_banner_color))
                    this.setButton1Icon(ContextCompat.getDrawable(context, R.drawable.ic_log_in))
                    this.setButton1Action {
                        WaitingRoomManager.enterRoom(activity)
                    }

                } else {
                    setText(context.getString(R.string.queue_to_join_meeting))
                    setBackgroundColor(ContextCompat.getColor(context, R.color.waitingRoom_banner_color))
                    this.setButton1Icon(null)
                }
                this.setButton2Icon(ContextCompat.getDrawable(context, R.drawable.ic_phone_off_outline))
                this.setButton2Action {
                    WaitingRoomManager.leaveQueue()
                }
                this.setOnClickListener {
                    activity.startActivity(Intent(activity, WaitingRoomActivity::class.java))
                }
                setRecordingIcon()
                findViewById<ProgressBar>(R.id.banner_progressBar).visibility = View.GONE
            }
            else -> {
                // With neither a call nor a queue active, the banner is hidden and its listeners
                // are left in place.
                this.animateVisibility(false)
            }
        }
    }
}
