/*
 * Binds one meeting participant's state to a tile's views. It first unbinds the given renderer
 * from every active session's video tracks, then attaches the on-screen track only when a wanted
 * webcam or screen stream is connected and has a track; otherwise it shows the user's avatar and
 * name. It then sets the mic, video and screen-sharing icons from the desiderata and connection
 * flags. Icons for streams that are still connecting blink, and the connecting label is filled.
 * Because the same renderer can be rebound to another session, unbinding has to happen before the
 * new sink is added.
 */
package com.jalretia.team.Activities.Call.VideoCallFragment

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalretia.team.Extend.ViewExtension.animateVisibility
import com.jalretia.team.Extend.ViewExtension.startBlinkAnimation
import com.jalretia.team.Extend.setup
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Call.MeetingSessionCall
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.zextrasavatar.JalretiaAvatarView
import io.realm.Realm
import org.webrtc.SurfaceViewRenderer

internal fun setupCommonViews(context: Context, realm: Realm, meetingSession: MeetingSessionCall, surfaceView: SurfaceViewRenderer, userDataContainer: LinearLayout, userAvatar: JalretiaAvatarView, userName: TextView?, mutedGroup: LinearLayout, mutedMic: ImageView, disabledVideo: ImageView, sharingScreen: ImageView, talkAnimation: View, connectingState: TextView?) {

    //anothers boolean
    val webcamEnabling = !meetingSession.connection.webcam && meetingSession.desiderata.webcam
    val screenEnabling = !meetingSession.connection.screen && meetingSession.desiderata.screen

    //Remove old view
    CallManager.meeting.activeSessions.forEach { activeSession ->
        activeSession.remoteViews.forEach { oldView ->
            meetingSession.videoTracks.values.forEach { track ->
                track.removeSink(oldView)
            }
        }
        // Detach this renderer from every other session's tracks, so a recycled view does not keep
        // drawing a previous participant's video.
        activeSession.videoTracks.values.forEach { track ->
            track.removeSink(surfaceView)
        }
        activeSession.remoteViews.remove(surfaceView)
    }
    // This session's view list is emptied so that the single renderer re-added below is its only
    // view.
    meetingSession.remoteViews.clear()

    //Set surface view
    if ((meetingSession.desiderata.webcam && meetingSession.connection.webcam && meetingSession.videoTracks.containsKey(Enums.VideoTrackType.WEBCAM)) || (meetingSession.desiderata.screen && meetingSession.connection.screen && meetingSession.videoTracks.containsKey(Enums.VideoTrackType.SCREEN))) {
        surfaceView.visibility = View.VISIBLE
        meetingSession.getOnScreenVideoTrack()?.addSink(surfaceView)
        meetingSession.remoteViews.add(surfaceView)
        userDataContainer.visibility = View.INVISIBLE

    } else {
        // Example: webcam wanted but not yet connected fails the condition, so the renderer is
        // hidden and the avatar and name show instead.
        surfaceView.visibility = View.INVISIBLE
        meetingSession.getOnScreenVideoTrack()?.removeSink(surfaceView)
        userDataContainer.visibility = View.VISIBLE
    }

    //Set user data
    val actualUser = RealmManager.getUser(meetingSession.userID, realm)
    // If the user is not found in Realm, the avatar and name keep whatever an earlier binding set.
    if (actualUser != null) {
        userAvatar.setup(actualUser)
        // Falls back from name to email, then to an empty string.
        userName?.text = actualUser.name ?: actualUser.email ?: ""
    }

    //Set talk animation
    talkAnimation.animateVisibility(meetingSession.isTalking && meetingSession.desiderata.audio && meetingSession.connection.audio)

    //Set muted grupup
    mutedMic.visibility = if (!(meetingSession.desiderata.audio && meetingSession.connection.audio)) View.VISIBLE else View.GONE
    // Example: webcam wanted but unconnected makes webcamEnabling true, so the icon shows and
    // blinks; wanted and connected hides it; not wanted shows it without blinking.
    disabledVideo.visibility = if (!(meetingSession.desiderata.webcam && !webcamEnabling)) View.VISIBLE else View.GONE
    sharingScreen.visibility = if (meetingSession.desiderata.screen) View.VISIBLE else View.GONE
    // Reads the three visibilities set above, so it must stay after them; the group hides only
    // when all three are gone.
    mutedGroup.visibility = if (mutedMic.visibility == View.VISIBLE || disabledVideo.visibility == View.VISIBLE || sharingScreen.visibility == View.VISIBLE) View.VISIBLE else View.GONE

    // The label hides only when audio is connected and no video stream is still pending.
    connectingState?.visibility = if (meetingSession.connection.audio && !webcamEnabling && !screenEnabling) View.GONE else View.VISIBLE

    //blinking animations
    if (!meetingSession.connection.audio) {
        mutedMic.startBlinkAnimation()
    } else {
        // Clearing the animation stops a blink that an earlier binding of the same view may have
        // started.
        mutedMic.animation = null
    }

    if (webcamEnabling) {
        disabledVideo.startBlinkAnimation()
    } else {
        disabledVideo.animation = null
    }

    if (screenEnabling) {
        sharingScreen.startBlinkAnimation()
    } else {
        sharingScreen.animation = null
    }

    // Pending audio and video together pick the general message; null clears the text when nothing
    // is pending.
    connectingState?.text = if (!meetingSession.connection.audio && (webcamEnabling || screenEnabling)) {
        context.getString(R.string.connecting_videocall)
    } else if (!meetingSession.connection.audio) {
        context.getString(R.string.connecting_videocall_audio)
    } else if (webcamEnabling || screenEnabling) {
        context.getString(R.string.connecting_videocall_video)
    } else {
        null
    }

}
