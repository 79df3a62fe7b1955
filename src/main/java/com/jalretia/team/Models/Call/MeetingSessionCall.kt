/*
 * Holds the state of one session in a call: its IDs, talking flag, video tracks keyed by type,
 * requested and actual media state, and renderers. It picks which track is shown and keeps a
 * separate scaling type for webcam and screen, so scalingType reads and writes the one for the
 * track currently shown. As a data class, equality and copy use only sessionID and userID.
 */
package com.jalretia.team.Models.Call

import com.jalretia.team.utils.Enums.VideoTrackType
import org.webrtc.RendererCommon.ScalingType
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

data class MeetingSessionCall(
    var sessionID: String, var userID: String
) {
    var isTalking: Boolean = false
    var videoTracks: LinkedHashMap<VideoTrackType, VideoTrack> = LinkedHashMap()
    var desiderata: MeetingSessionDesiderata = MeetingSessionDesiderata()
    var connection: MeetingSessionConnection = MeetingSessionConnection()
    var showScreenShareIfPresent: Boolean = true
    var remoteViews: ArrayList<SurfaceViewRenderer> = ArrayList()

    private var webcamScalingType: ScalingType = ScalingType.SCALE_ASPECT_FILL
    private var screenScalingType: ScalingType = ScalingType.SCALE_ASPECT_FIT
    /**
     * True with the defaults, since webcam uses FILL and screen uses FIT.
     */
    fun hasDifferentScalingTypes(): Boolean{
        return webcamScalingType != screenScalingType
    }

    var scalingType: ScalingType?
        get() {
            // Gives null when the session has no video track.
            when (onScreenVideoTrackType) {
                VideoTrackType.WEBCAM -> return webcamScalingType
                VideoTrackType.SCREEN -> return screenScalingType
                else -> {}
            }
            return null
        }
        set(value) {
            // Setting null restores that track type's default; with no track present, the set is
            // ignored.
            when (onScreenVideoTrackType) {
                VideoTrackType.WEBCAM -> {webcamScalingType = value?: ScalingType.SCALE_ASPECT_FILL}
                VideoTrackType.SCREEN -> {screenScalingType = value?: ScalingType.SCALE_ASPECT_FIT}
                else -> {}
            }
        }


    val onScreenVideoTrackType: VideoTrackType?
        /**
         * return the track that should be on screen:
         *  SCREEN if both tracks are present and showScreenShareIfPresent is set,
         *  otherwise WEBCAM or SCREEN, whichever is present
         */
        get() = if (videoTracks.containsKey(VideoTrackType.SCREEN) && videoTracks.containsKey(
                VideoTrackType.WEBCAM
            ) && showScreenShareIfPresent
        ) VideoTrackType.SCREEN else if(videoTracks.containsKey(VideoTrackType.WEBCAM)) VideoTrackType.WEBCAM else if(videoTracks.containsKey(VideoTrackType.SCREEN)) VideoTrackType.SCREEN else null

    /**
     * Follows the same choice as onScreenVideoTrackType, so a screen share hides the webcam only
     * while showScreenShareIfPresent is set.
     */
    fun getOnScreenVideoTrack(): VideoTrack? {
        val trackType = onScreenVideoTrackType
        return if (trackType != null) {
            videoTracks[trackType]
        } else null
    }

}
