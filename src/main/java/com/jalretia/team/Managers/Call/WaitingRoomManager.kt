/*
 * Tracks one pending request to join a conversation's waiting room, keeping the conversation id
 * and title, an admission flag and the starting mic and camera choices as process-wide state.
 * setup seeds that state from preferences, subscribes to realtime events and notifies listeners.
 * Realtime callbacks then set isAdmitted on acceptance, or clear everything on rejection or socket
 * loss. enterRoom asks the network layer to join and opens the call screen with the stored
 * choices. Most exit paths end in reset, which unsubscribes, clears state and notifies listeners.
 */
package com.jalretia.team.Managers.Call

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.jalretia.team.Activities.Call.VideoCallFragment.VideoCallFragmentHostActivity
import com.jalretia.team.Activities.Call.WaitingRoomActivity
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Realtime.RealtimeManager
import com.jalretia.team.Managers.Realtime.RealtimeManagerInterface
import com.jalretia.team.R

object WaitingRoomManager : RealtimeManagerInterface {

    /**
     * Listeners get no payload; they read this object's public fields after each notification.
     */
    interface Interface {
        fun onWaitingRoomStatusChanged()
    }

    /**
     * addListener skips duplicates, so each listener is called once per change.
     */
    private val listeners : ArrayList<Interface> = ArrayList()

    var isActive = false

    var conversationID : String? = null
    var conversationTitle : String? = null

    /**
     * Set to true only by queuedUserAccepted for the current conversation and user; setup and
     * reset clear it.
     */
    var isAdmitted = false

    fun addListener (listener: Interface) {
        if (!listeners.contains(listener))
            listeners.add(listener)
    }

    fun removeListener (listener: Interface) {
        if (listeners.contains(listener))
            listeners.remove(listener)
    }

    /**
     * setup loads these from preferences; reset leaves them as they are, so they hold until the
     * next setup.
     */
    var micEnabled : Boolean = false
    var cameraEnabled : Boolean = false

    fun setup (conversationID: String, conversationTitle: String) {
        isActive = true
        isAdmitted = false

        micEnabled = PreferencesManager.microphoneEnabledAtMeetingStart
        cameraEnabled = PreferencesManager.cameraEnabledAtMeetingStart

        // reset removes this subscription, so the realtime callbacks below take effect only
        // between setup and reset.
        RealtimeManager.addListener(this)
        this.conversationID = conversationID
        this.conversationTitle = conversationTitle

        listeners.forEach {
            it.onWaitingRoomStatusChanged()
        }
    }

    fun reset () {
        RealtimeManager.removeListener(this)

        isActive = false
        isAdmitted = false
        conversationID = null
        conversationTitle = null

        listeners.forEach {
            it.onWaitingRoomStatusChanged()
        }
    }

    fun leaveQueue () {
        // With no conversation set, this returns before the network call and skips reset.
        NetworkManager.leaveQueue(conversationID ?: return)
        reset()
    }

    fun enterRoom (activity: Activity) {

        // Shared by the queued outcome and the error callback; it hops to the UI thread for the
        // toast and reset.
        val failureCode = {
            activity.runOnUiThread {
                Toast.makeText(activity, R.string.error_entering_meeting, Toast.LENGTH_LONG).show()
                reset()
            }
        }


        // The flag says whether the user was put in the queue; being queued counts as failure
        // here, so only a direct join opens the call screen.
        NetworkManager.joinConversation(conversationID ?: return, { isQueued ->
            if (!isQueued) {
                activity.runOnUiThread {
                    val intent = Intent(activity, VideoCallFragmentHostActivity::class.java)
                    // conversationID is read when this block runs, which is before reset below
                    // sets it to null.
                    intent.putExtra("EXTRA_CONVERSATION_ID", conversationID)

                    intent.putExtra(
                        "EXTRA_MIC_ENABLED",
                        micEnabled
                    )
                    intent.putExtra(
                        "EXTRA_CAMERA_ENABLED",
                        cameraEnabled
                    )

                    activity.startActivity(intent)

                    // Only the waiting room screen is finished; any other calling activity stays
                    // on the back stack.
                    if (activity is WaitingRoomActivity) {
                        activity.finish()
                    }

                    reset()
                }
            } else {
                failureCode()
            }
        }, {
            failureCode()
        })
    }

    override fun onSocketDisconnected() {
        // In the background the queue entry is also withdrawn on the server; in the foreground
        // only local state is cleared.
        Handler(Looper.getMainLooper()).post {
            if (RealtimeManager.isBackground) {
                Toast.makeText(TeamApplication.teamContext, R.string.error_background_waiting_room, Toast.LENGTH_LONG)
                    .show()
                leaveQueue()
            } else {
                Toast.makeText(TeamApplication.teamContext, R.string.error_generic, Toast.LENGTH_LONG)
                    .show()
                reset()
            }
        }
    }

    override fun queuedUserAccepted(roomID: String, userID: String) {
        // Events for other rooms or users are ignored; after reset conversationID is null, so no
        // room id matches.
        if (roomID == conversationID && userID == PreferencesManager.userUUID) {
            isAdmitted = true

            listeners.forEach {
                it.onWaitingRoomStatusChanged()
            }
        }
    }

    override fun queuedUserRejected(roomID: String, userID: String) {
        if (roomID == conversationID && userID == PreferencesManager.userUUID) {
            // State is cleared first; the dialog appears one second later on whichever activity is
            // current then, and is skipped if there is none.
            reset()
            Handler(Looper.getMainLooper()).postDelayed({
                val currentActivity = TeamApplication.currentActivity
                currentActivity?.runOnUiThread {
                    val dialog = MaterialDialog(currentActivity)
                    dialog.title(R.string.waiting_room)
                    dialog.message(R.string.meeting_join_request_denied)
                    dialog.positiveButton(R.string.ok) { }
                    dialog.show()
                }
            }, 1000)
        }
    }
}
