/*
 * Shows a lobby before entering a meeting, with the user's avatar and name, camera and microphone
 * switches, and a front-camera preview while admission is pending. The meeting state lives in
 * WaitingRoomManager. onCreate copies its conversation ID and title, or leaves the queue with an
 * error toast if either is missing. The switches write their flags back, and the join and hang-up
 * buttons delegate to it. onWaitingRoomStatusChanged re-reads the admission state to refresh the
 * subtitle and join button, or finishes once the manager is no longer active. Back navigation for
 * anonymous logins asks for confirmation before leaving the queue.
 */
package com.jalretia.team.Activities.Call

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.google.common.util.concurrent.ListenableFuture
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Extend.ViewExtension
import com.jalretia.team.Extend.setup
import com.jalretia.team.Managers.Call.WaitingRoomManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.R
import com.jalretia.team.utils.Utils
import com.jalretia.zextrasavatar.JalretiaAvatarView

class WaitingRoomActivity : TeamBaseActivity() {
    /**
     * Assigned in onCreate before setupView runs; setupSubtitle reads conversationTitle, so it
     * must not run before that assignment.
     */
    private lateinit var conversationTitle: String
    private lateinit var conversationId: String
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waiting_room)
        // Both values must be present. Otherwise the queue is left, an error is shown, and the
        // early return keeps setupView from reading the unassigned lateinit fields.
        if (WaitingRoomManager.conversationID != null && WaitingRoomManager.conversationTitle != null) {
            conversationId = WaitingRoomManager.conversationID!!
            conversationTitle = WaitingRoomManager.conversationTitle!!
        } else {
            WaitingRoomManager.leaveQueue()
            Toast.makeText(this, R.string.error_entering_meeting, Toast.LENGTH_LONG).show()
            finish()
            return
        }
        setupView()
    }

    /**
     * The toolbar's up arrow goes through the same anonymous-login check as the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        //Back with animations ^^
        if (PreferencesManager.anonymousLogin) {
            showLeavingQueueDialog()
        } else {
            super.onBackPressed()
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left) //overriding animations
        }
    }

    private fun setupView() {
        // If the current user is not stored locally, setupView returns with no switches, buttons
        // or camera preview wired.
        val user = RealmManager.getUser(PreferencesManager.userUUID, realm) ?: return
        // Pushes the back button below the status bar by the inset plus 16 dp, and the content by
        // half the inset. The insets are then consumed so child views do not apply them again.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.container_view)) { view: View?, insets: WindowInsetsCompat ->
            with(ViewExtension) { findViewById<View>(R.id.back_button).setMarginTop(insets.systemWindowInsetTop + Utils.dpAsPixels(16)) }
            with(ViewExtension) { findViewById<View>(R.id.layout_container_view).setMarginTop(insets.systemWindowInsetTop / 2) }
            insets.consumeSystemWindowInsets()
        }
        setupSubtitle()
        setupJoinButton()
        val jalretiaAvatarView: JalretiaAvatarView = findViewById(R.id.user_avatarView)
        jalretiaAvatarView.setup(user)
        findViewById<TextView>(R.id.user_textView).text = user.displayName
        // The switches are set from the manager before their listeners are attached, so these
        // initial values are not written back.
        findViewById<SwitchCompat>(R.id.camera_switch).isChecked = WaitingRoomManager.cameraEnabled
        findViewById<SwitchCompat>(R.id.microphone_switch).isChecked = WaitingRoomManager.micEnabled
        val previewView = findViewById<PreviewView>(R.id.previewView)
        previewView.visibility = if (WaitingRoomManager.cameraEnabled) View.VISIBLE else View.GONE
        // Turning the camera off only hides the preview view; the camera stays bound to the
        // preview.
        findViewById<SwitchCompat>(R.id.camera_switch).setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            WaitingRoomManager.cameraEnabled = isChecked
            val preview = findViewById<PreviewView>(R.id.previewView)
            preview.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        findViewById<SwitchCompat>(R.id.microphone_switch).setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            WaitingRoomManager.micEnabled = isChecked
        }
        findViewById<LinearLayout>(R.id.back_button).setOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.hang_up_button).setOnClickListener { WaitingRoomManager.leaveQueue() }
        findViewById<Button>(R.id.join_button).setOnClickListener { WaitingRoomManager.enterRoom(this) }
        // The camera provider arrives asynchronously; bindPreview runs on the main thread once the
        // future completes.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            bindPreview()
        }, ContextCompat.getMainExecutor(this))
    }

    private fun setupSubtitle() {
        // The title fills the template and is then bolded where it first appears. For example,
        // with a template such as "Waiting for %s" and the title "Design", indexOf gives 12 and
        // characters 12 to 18 become bold.
        val subtitleText: String = if (WaitingRoomManager.isAdmitted) getString(R.string.admitted_subtitle) else getString(R.string.waiting_to_be_admitted_subtitle)
        val formattedText = String.format(subtitleText, conversationTitle)
        val mySpannableString = SpannableStringBuilder(formattedText)
        val start = mySpannableString.indexOf(conversationTitle)
        val bss = StyleSpan(Typeface.BOLD)
        mySpannableString.setSpan(bss, start, start + conversationTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.subtitle_textView).text = mySpannableString
    }

    private fun setupJoinButton() {
        // Joining is possible only after admission; onWaitingRoomStatusChanged calls this again
        // when that state changes.
        findViewById<Button>(R.id.join_button).isEnabled = WaitingRoomManager.isAdmitted
    }

    private fun showLeavingQueueDialog() {
        MaterialDialog(this).show {
            title(R.string.waiting_room)
            message(R.string.leave_meeting_alert)
            positiveButton {
                WaitingRoomManager.leaveQueue()
            }
            negativeButton {
                //Nothing todo, just close the dialog
            }
        }
    }

    private fun bindPreview() {
        // get() does not block here because this runs from the future's completion listener.
        val cameraProvider = cameraProviderFuture.get()
        val preview = Preview.Builder().build()
        val cameraSelector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build()
        preview.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
        // Binding to this activity's lifecycle starts and stops the front camera with the
        // activity.
        cameraProvider.bindToLifecycle(this, cameraSelector, preview)
    }

    override fun onWaitingRoomStatusChanged() {
        // Views are touched inside runOnUiThread, whatever thread the status change is reported
        // on. An inactive waiting room closes the screen; otherwise the subtitle and join button
        // follow the current admission state.
        runOnUiThread {
            if (!WaitingRoomManager.isActive) finish() else {
                setupSubtitle()
                setupJoinButton()
            }
        }
    }
}
