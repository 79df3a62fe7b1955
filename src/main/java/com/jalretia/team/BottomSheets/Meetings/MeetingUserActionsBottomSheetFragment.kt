package com.jalretia.team.BottomSheets.Meetings

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.checkbox.checkBoxPrompt
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalretia.team.Activities.Call.VideoCallFragment.VideoCallFragment
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Extend.setup
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import io.realm.Realm
import kotlinx.android.synthetic.main.bottom_sheet_video_call_user_actions.view.*
import org.webrtc.RendererCommon

class MeetingUserActionsBottomSheetFragment(val sessionID: String, val recyclerViewType: VideoCallFragment.RecyclerViewType, val realm: Realm):  BottomSheetDialogFragment() {

    /**
     * The system rebuilds a shown sheet through this after a rotation or a restart. The session is
     * not saved, so that sheet closes at once.
     */
    constructor() : this("", VideoCallFragment.RecyclerViewType.MAIN, RealmManager.getRealmInstance())

    companion object {
        const val TAG = "VideoCallUserActionsBS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            RealmManager.closeRealmInstance(realm)
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_video_call_user_actions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =  BottomSheetDialog(requireContext(), theme)
        // The sheet opens fully expanded so every visible action shows without dragging.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }

    private fun setupView() {
        // Any early return leaves the inflated layout with its default visibility and no click
        // listeners.
        val videoSession = CallManager.meeting.getSession(sessionID) ?: return
        val user = RealmManager.getUser(videoSession.userID, realm) ?: return
        // With no conversation ID, the member lookup runs with an empty string, and member may be
        // null. The later checks treat a null member as not anonymous.
        val member = RealmManager.getMember(videoSession.userID, CallManager.meeting.conversationID ?: "", realm)
        // This context is held for the mute confirmation dialog built later in a click listener.
        val context = context ?: return

        requireView().avatar_bottomSheet.setup(user)
        // The title falls back from name to email to uuid.
        requireView().title_bottomSheet.text = user.name ?: user.email ?: user.uuid

        // Exit is offered only when this session is the sole main one and others wait in
        // secondary. With one main session and an empty secondary there is nothing to swap, so
        // neither button shows. Any other layout offers full screen.
        if(CallManager.mainSessions.size == 1
            && CallManager.mainSessions.values.first() == videoSession.userID //L'unica sessione in Main è quella corrente
            && CallManager.secondarySessions.isNotEmpty()                          //e ci sono dei partecipanti nella Secondary
        ) {
            requireView().exit_full_screen_action.visibility = View.VISIBLE
            requireView().full_screen_action.visibility = View.GONE
        } else if (CallManager.mainSessions.size == 1
            && CallManager.secondarySessions.isEmpty()
        ) {
            requireView().exit_full_screen_action.visibility = View.GONE
            requireView().full_screen_action.visibility = View.GONE
        } else {
            requireView().exit_full_screen_action.visibility = View.GONE
            requireView().full_screen_action.visibility = View.VISIBLE
        }


        // Only MAIN tiles get aspect buttons, and only the opposite of the current scaling is
        // offered. A null scalingType shows neither.
        if(recyclerViewType == VideoCallFragment.RecyclerViewType.MAIN) {

            //Will show the "Original Aspect Ratio" button
            requireView().original_aspect_ratio_action.visibility =
                if (videoSession.scalingType != null
                    && videoSession.scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL
                )
                    View.VISIBLE
                else
                    View.GONE

            //Will show the "Fill Aspect Ratio" button
            requireView().fill_aspect_ratio_action.visibility = if (
                videoSession.scalingType != null
                && videoSession.scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FIT
            )
                View.VISIBLE
            else
                View.GONE

        } else { //Video feed has no aspect ratio button visible
            requireView().fill_aspect_ratio_action.visibility = View.GONE
            requireView().original_aspect_ratio_action.visibility = View.GONE
        }

        //get of conversation of this call
        val conversation = RealmManager.getConversation(CallManager.conversationUUID, realm)

        //Will show the "Mute User" button
        requireView().mute_user_action.visibility = if (
            videoSession.desiderata.audio
            && conversation != null
            && conversation.isOwner(PreferencesManager.userUUID)
        ) View.VISIBLE else View.GONE

        // To Show the Screen Share Of This Session (this check is useful only if a session has a screen share running)
        requireView().show_screen_share_action.visibility = if (
            videoSession.videoTracks.containsKey(Enums.VideoTrackType.WEBCAM)
            && videoSession.videoTracks.containsKey(Enums.VideoTrackType.SCREEN)
            && ! videoSession.showScreenShareIfPresent
        )
            // The screen-share and webcam toggles exclude each other: both need a webcam and a
            // screen track, and showScreenShareIfPresent decides which one is offered.
            View.VISIBLE
        else
            View.GONE

        // To Show the Webcam Of This Session (this check is useful only if a session has a screen share running)
        requireView().show_user_webcam_action.visibility = if (
            videoSession.videoTracks.containsKey(Enums.VideoTrackType.WEBCAM)
            && videoSession.videoTracks.containsKey(Enums.VideoTrackType.SCREEN)
            && videoSession.showScreenShareIfPresent
        )
            View.VISIBLE
        else
            View.GONE

        // Will show the possibility to go to the user one to one conversation
        requireView().go_to_conversation_action.visibility = if (
            PreferencesManager.anonymousLogin == false                                  //If the current user isn't "anonymous"
            && user.uuid != PreferencesManager.userUUID                                 //If user is not the current user
            && !(member != null && member.anonymous)                                    //If user is not anonymous
            && conversation?.getConversationType() != Enums.ConversationTypes.SINGLE         //If the conversation of the meeting isn't already a chat
        ) View.VISIBLE else View.GONE

        // Kick user button, used to kick a user from the call
        requireView().kick_user_action.visibility = if (
            (user.uuid != PreferencesManager.userUUID
            || (member != null && member.anonymous))                                     //If user is not the current user, or is anonymous
            && conversation != null && conversation.isOwner(PreferencesManager.userUUID) //If the current user is the owner of the conversation
        ) View.VISIBLE else View.GONE

        // Closure for muting the user
        requireView().mute_user_action.setOnClickListener {
            // This is shared by the confirmed-dialog path and the no-dialog path, so muting always
            // closes the sheet.
            val completionCode = {
                CallManager.muteSession(videoSession)
                this.dismiss()
            }

            if (PreferencesManager.showDialogOnMuteUser) {
                MaterialDialog(context).show {
                    title(R.string.mute_title)
                    message(R.string.mute_message)
                    checkBoxPrompt(R.string.dont_show_again) {
                        // The preference stores the inverse of the checkbox, so ticking it turns
                        // the dialog off for later mutes.
                        PreferencesManager.showDialogOnMuteUser = !it
                    }
                    positiveButton(R.string.proceed) {
                        completionCode()
                    }
                    negativeButton(R.string.discard) {
                        dismiss()
                    }
                }
            } else {
                completionCode()
            }
        }

        // Closure for kicking the user
        requireView().kick_user_action.setOnClickListener {
            // With no conversation UUID the tap does nothing and the sheet stays open.
            conversation?.uuid?.let { conversationUUID ->
                NetworkManager.kickFromConversation(
                    conversationID = conversationUUID,
                    usersIDs = arrayListOf(user.uuid),
                    onSuccess = {
                        activity?.runOnUiThread {
                            // The callbacks are wrapped in runOnUiThread. If the fragment has no
                            // activity by then, the sheet is not dismissed.
                            this.dismiss()
                        }
                    },
                    onFailure = {
                        activity?.runOnUiThread {
                            // The failure message comes from the callback. The sheet closes after
                            // the toast as well.
                            Toast.makeText(TeamApplication.teamContext, it, Toast.LENGTH_LONG).show()
                            this.dismiss()
                        }
                    }
                )
            }

        }

        // Closure to show the Screen Share of this user Session
        requireView().show_screen_share_action.setOnClickListener {
            videoSession.showScreenShareIfPresent = true
            CallManager.listeners.forEach {
                // Listeners are told whether the session's scaling types differ. Aspect changes
                // below always pass true.
                it.onSessionChanged(sessionID, videoSession.hasDifferentScalingTypes())
            }
            dismiss()
        }

        // Closure to show the Webcam Of This Session (this check is useful only if a session has a screen share running)
        requireView().show_user_webcam_action.setOnClickListener {
            videoSession.showScreenShareIfPresent = false
            CallManager.listeners.forEach {
                it.onSessionChanged(sessionID, videoSession.hasDifferentScalingTypes())
            }
            dismiss()
        }
        
        requireView().original_aspect_ratio_action.setOnClickListener {
            // "Original" maps to FIT, the opposite of the FILL mode that makes this button
            // visible.
            videoSession.scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT
            CallManager.listeners.forEach {
                it.onSessionChanged(sessionID,true)
            }
            dismiss()
        }

        requireView().fill_aspect_ratio_action.setOnClickListener {
            // This is the reverse of the original-ratio action: it is offered while in FIT and
            // switches to FILL.
            videoSession.scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL
            CallManager.listeners.forEach {
                it.onSessionChanged(sessionID, true)
            }
            dismiss()
        }

        requireView().full_screen_action.setOnClickListener {
            CallManager.setupForFullScreen(sessionID)
            dismiss()
        }

        requireView().exit_full_screen_action.setOnClickListener {
            // This reorders all sessions instead of targeting sessionID.
            CallManager.manageSessionsOrder(false)
            dismiss()
        }

        //Closure for open one to one conversation, it dismisses this fragment and opens the conversation activity for this user
        requireView().go_to_conversation_action.setOnClickListener {
            // The sheet is dismissed before the conversation opens. If there is no host activity,
            // only the dismissal happens.
            this.dismiss()
            activity?.let { activity ->
                Utils.openConversationActivity(activity = activity, userID = user.uuid)
            }
        }
    }
}
