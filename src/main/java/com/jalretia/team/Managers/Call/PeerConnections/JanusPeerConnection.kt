/*
 * Manages one WebRTC peer connection of a given JanusConnectionTypes for the current meeting. For
 * AUDIO, WEBCAM and SCREEN, startLocalStream adds the local track and call creates an offer. For
 * VIDEO_IN, the remote offer goes in through onRemoteSessionReceived and answer creates the reply.
 * In both cases sdpObserver sets the result as the local description and sends it through
 * WSManager. VIDEO_IN also needs onTrackInfoListReceived first, because onTrack looks up each
 * incoming track's mid in that list before handing it to CallManager.
 */
package com.jalretia.team.Managers.Call.PeerConnections

import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Models.Call.TrackInfo
import com.jalretia.team.utils.Enums.JanusConnectionTypes
import com.jalretia.team.utils.Enums.JanusConnectionTypes.AUDIO
import com.jalretia.team.utils.Enums.JanusConnectionTypes.SCREEN
import com.jalretia.team.utils.Enums.JanusConnectionTypes.VIDEO_IN
import com.jalretia.team.utils.Enums.JanusConnectionTypes.WEBCAM
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

/**
 *Use this class every time you want add a peer connection
 */
class JanusPeerConnection(val connectionType: JanusConnectionTypes) {

    //Built on first use, with the observer declared below.
    private val peerConnection by lazy { buildPeerConnection(peerConnectionObserver) }

    //Read only by VIDEO_IN connections, to match each incoming track with its session.
    private var trackInfoList: ArrayList<TrackInfo> = ArrayList()

    private val peerConnectionObserver = object : PeerConnectionObserver() {
        override fun onTrack(transceiver: RtpTransceiver?) {
            super.onTrack(transceiver)
            // Only VIDEO_IN connections handle incoming tracks, and only video ones; every other
            // case returns at once.
            val videoTrack = if (connectionType == VIDEO_IN) transceiver?.receiver?.track() as? VideoTrack ?: return else return
            // The first call throws if no TrackInfo has this transceiver's mid, for example when
            // the list has not been received yet.
            trackInfoList.first { it.mid == transceiver?.mid }.run {
                CallManager.onVideoTrackAdded(sessionID, videoTrack, videoTrackType)
            }
        }
    }

    private val sdpObserver = object : AppSdpObserver() {
        override fun onCreateSuccess(sdpObject: SessionDescription?) {
            super.onCreateSuccess(sdpObject)
            // The created offer or answer becomes the local description before it is sent; the
            // plain AppSdpObserver ignores whether that succeeds.
            peerConnection?.setLocalDescription(AppSdpObserver(), sdpObject)
            val roomID = CallManager.meeting.id
            val sdp = sdpObject?.description ?: return
            // The type picks the message: AUDIO, WEBCAM and SCREEN send an offer, and VIDEO_IN
            // sends an answer.
            when (connectionType) {
                AUDIO -> WSManager.sendMeetingAudioOffer(roomID, sdp)
                WEBCAM -> WSManager.sendMeetingWebcamOffer(roomID, sdp)
                SCREEN -> WSManager.sendMeetingScreenOffer(roomID, sdp)
                VIDEO_IN -> WSManager.sendMeetingVideoInputAnswer(roomID, sdp)
            }
        }
    }

    /**
     *Build this peerConnection
     */
    private fun buildPeerConnection(peerConnectionObserver: PeerConnection.Observer?): PeerConnection? {
        // With no ICE servers, no STUN or TURN addresses are looked up.
        val iceServer = emptyList<PeerConnection.IceServer>()
        val rtcConfig = PeerConnection.RTCConfiguration(iceServer)
        // Unified Plan gives each track its own transceiver and mid, which onTrack relies on.
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        // This is null when CallManager has no factory, and lazy keeps that null, so every later
        // call becomes a no-op.
        return CallManager.peerConnectionFactory?.createPeerConnection(rtcConfig, peerConnectionObserver)
    }

    companion object {
        private const val OFFER_TO_RECEIVE_AUDIO = "OfferToReceiveAudio"
        private const val OFFER_TO_RECEIVE_VIDEO = "OfferToReceiveVideo"
    }


    /**
     * This must run before call so the offer includes the local track.
     */
    fun startLocalStream() {
        when (connectionType) {
            AUDIO -> {
                peerConnection?.addTrack(CallManager.localAudioTrack)
            }
            WEBCAM -> {
                peerConnection?.addTrack(CallManager.localVideoTrack)
            }
            SCREEN -> {
                peerConnection?.addTrack(CallManager.localScreenTrack)
            }
            VIDEO_IN -> {
                //Do nothing
            }
        }
    }

    fun call() = peerConnection?.call(sdpObserver)

    /**
     * Start signaling process
     * @param sdpObserver SdpObserver that manages the sdp
     */
    private fun PeerConnection.call(sdpObserver: SdpObserver) {
        val mediaConstraints = MediaConstraints()
        // AUDIO asks to receive audio, and every other type asks to receive video.
        if (connectionType == AUDIO) mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair(OFFER_TO_RECEIVE_AUDIO, "true"))
        else mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair(OFFER_TO_RECEIVE_VIDEO, "true"))
        createOffer(sdpObserver, mediaConstraints)
    }

    /**
     * Start signaling process for the receiver
     */
    fun answer() = peerConnection?.answer(sdpObserver)

    /**
     * Create an answer to the received offer
     * @param sdpObserver SdpObserver that manages the sdp
     */
    private fun PeerConnection.answer(sdpObserver: SdpObserver) {
        val mediaConstraints = MediaConstraints()
        if (connectionType == AUDIO) mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair(OFFER_TO_RECEIVE_AUDIO, "true"))
        else mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair(OFFER_TO_RECEIVE_VIDEO, "true"))
        // WebRTC can create an answer only after onRemoteSessionReceived has set the remote offer.
        createAnswer(sdpObserver, mediaConstraints)
    }

    fun onTrackInfoListReceived(trackInfoList: ArrayList<TrackInfo>) {
        // The list is stored by reference, replacing any earlier one.
        this.trackInfoList = trackInfoList
    }

    /**
     * Called by signaling classes on offer or answer received
     * @param sessionDescription the remote session description
     */
    fun onRemoteSessionReceived(sessionDescription: SessionDescription) {
        // Its outcome is ignored, so a rejected description leaves answer to fail later.
        peerConnection?.setRemoteDescription(AppSdpObserver(), sessionDescription)
    }

    fun closePeerConnection() {
        peerConnection?.close()
        // The lazy property still holds the disposed connection afterwards, so this instance
        // cannot build a new one.
        peerConnection?.dispose()
    }

}
