package com.jalretia.team.Managers.Call.PeerConnections

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.utils.Enums
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

/**
 * This class is responsible to set up a WebRTC connection with a peer.
 */
class RTCPeerConnection(private val videoCall: Boolean, val sessionID: String, val userID: String) {

    private val gson = Gson()

    /**
     * This observer sends every locally created session description to the peer.
     */
    private var sdpObserver: AppSdpObserver = object : AppSdpObserver() {
        override fun onCreateSuccess(sdp: SessionDescription?) {
            super.onCreateSuccess(sdp)
            send(sdp)
        }
    }
    /**
     * This observer sends every local ICE candidate to the peer and notifies the [CallManager]
     * when a remote video track is added.
     */
    private var peerConnectionObserver: PeerConnectionObserver = object : PeerConnectionObserver() {
        override fun onIceCandidate(candidate: IceCandidate?) {
            super.onIceCandidate(candidate)
            send(candidate)
        }

        override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {
            super.onAddTrack(receiver, streams)
            // Only video tracks are reported to the CallManager, tagged as webcam. Audio tracks
            // are not reported.
            if (receiver?.track() is VideoTrack)
                CallManager.onVideoTrackAdded(sessionID, receiver.track() as VideoTrack, Enums.VideoTrackType.WEBCAM)
        }
    }
    /**
     * This variable will create lazily the local peer connection [PeerConnection] object and return it when needed.
     */
    val peerConnection: PeerConnection? by lazy {
        buildPeerConnection(peerConnectionObserver)
    }

    /**
     * This method returns a new [PeerConnection] object, configured with the meeting's ICE servers.
     */
    private fun buildPeerConnection(observer: PeerConnection.Observer) =
        CallManager.peerConnectionFactory?.createPeerConnection(
            CallManager.meeting.iceServers,
            observer
        )

    fun startLocalStream() {
        // This throws if the factory has not been created, unlike the null-tolerant peerConnection
        // accessor.
        val stream = CallManager.peerConnectionFactory!!.createLocalMediaStream(LOCAL_STREAM_ID)
        // Audio is always added. Video is added only for video calls.
        if (videoCall)
            stream.addTrack(CallManager.localVideoTrack)
        stream.addTrack(CallManager.localAudioTrack)
        peerConnection?.addStream(stream)
    }

    /**
     * This method makes the call to start the WebRTC connection. It creates an Offer and sets it as local description.
     */
    private fun call(connection: PeerConnection, observer: SdpObserver) {
        val constraints = MediaConstraints().apply {
            // Video reception is requested only for video calls, matching the tracks added in
            // startLocalStream.
            if (videoCall)
                mandatory.add(
                    MediaConstraints.KeyValuePair(
                        OFFER_TO_RECEIVE_VIDEO, "true"
                    )
                )
            mandatory.add(
                MediaConstraints.KeyValuePair(
                    OFFER_TO_RECEIVE_AUDIO, "true"
                )
            )
        }
        // Delegating to the observer forwards every callback except onCreateSuccess unchanged.
        // onCreateSuccess is overridden so the offer is applied locally before the observer sends
        // it.
        connection.createOffer(object: SdpObserver by observer {
            override fun onCreateSuccess(desc: SessionDescription?) {
                connection.setLocalDescription(object: SdpObserver {
                    override fun onCreateSuccess(sdp: SessionDescription?) {}
                    override fun onSetSuccess() {}
                    override fun onCreateFailure(p0: String?) {}
                    override fun onSetFailure(p0: String?) {}

                }, desc)
                // The offer is sent as soon as the local description is requested, without waiting
                // for onSetSuccess. A failed set is dropped by the empty observer above.
                observer.onCreateSuccess(desc)
            }
        }, constraints)
    }

    /**
     * This method replies to a Call request with an Answer message and sets it as local description.
     */
    private fun answer(connection: PeerConnection, observer: SdpObserver) {
        val constraints = MediaConstraints()
        if (videoCall)
            constraints.mandatory.add(MediaConstraints.KeyValuePair(OFFER_TO_RECEIVE_VIDEO, "true"))
        constraints.mandatory.add(MediaConstraints.KeyValuePair(OFFER_TO_RECEIVE_AUDIO, "true"))
        connection.createAnswer(object: SdpObserver by observer {
            override fun onCreateSuccess(desc: SessionDescription?) {
                connection.setLocalDescription(object: SdpObserver {
                    override fun onCreateSuccess(sdp: SessionDescription?) {}
                    override fun onSetSuccess() {}
                    override fun onCreateFailure(p0: String?) {}
                    override fun onSetFailure(p0: String?) {}

                }, desc)
                // As in call(), the answer is sent without waiting for the local description to be
                // applied.
                observer.onCreateSuccess(desc)
            }
        }, constraints)
    }

    /**
     * This returns null and creates no offer when the peer connection could not be built.
     */
    fun call() =
        peerConnection?.let { call(it, sdpObserver) }

    fun answer() =
        peerConnection?.let { answer(it, sdpObserver) }

    /**
     * This method sets the remote SessionDescription received from a peer.
     */
    fun onRemoteSessionReceived(sessionDescription: SessionDescription) {
        // Failures to apply the remote description are ignored.
        peerConnection?.setRemoteDescription(object: SdpObserver {
            override fun onCreateSuccess(sdp: SessionDescription?) {}
            override fun onSetSuccess() {}
            override fun onCreateFailure(p0: String?) {}
            override fun onSetFailure(p0: String?) {}

        }, sessionDescription)
    }

    fun addIceCandidate(iceCandidate: IceCandidate?) {
        peerConnection?.addIceCandidate(iceCandidate)
    }

    fun closePeerConnection() {
        // The lazy property keeps the closed instance, so a closed connection cannot be reopened
        // through this object.
        peerConnection?.close()
        peerConnection?.dispose()
    }

    /**
     * This method formats the [dataObject] calling, based on the object type [sdp] or [iceCandidate],
     * the correct method that will turn the object into a Json Object that will be sent to the backend server.
     */
    fun send(dataObject: Any?) {
        val json: JsonObject =
            if (dataObject is SessionDescription) {
                formatSessionDescription(dataObject)
            } else if (dataObject is IceCandidate) {
                formatIceCandidate(dataObject)
            } else {
                // Any other type must already be a JsonObject. A null or a different type makes
                // this cast throw.
                dataObject as JsonObject
            }
        // Without a meeting the payload is built but silently not sent.
        if (CallManager.meeting != null) {
            WSManager.sendWebRTCData(userID, sessionID, CallManager.meeting!!.id, gson.toJson(json))
        }
    }

    /**
     * This method formats the [sdp] parameter, creating a new Json Object will be sent to the backend server
     * using the previously specify format (both the SDP and type of message has to be specified).
     */
    private fun formatSessionDescription(sdp : SessionDescription): JsonObject {
        val json = JsonObject()

        // Any other description type leaves the object empty, and send still transmits it.
        when (sdp.type) {
            SessionDescription.Type.ANSWER -> {
                // The outer type is upper-case for the backend. The inner object uses the
                // lower-case SDP type names.
                json.addProperty("type", "ANSWER")
                val sdpJson = JsonObject()
                sdpJson.addProperty("sdp", sdp.description)
                sdpJson.addProperty("type", "answer")
                json.add("sdp", sdpJson)
            }
            SessionDescription.Type.OFFER -> {
                json.addProperty("type", "OFFER")
                val sdpJson = JsonObject()
                sdpJson.addProperty("sdp", sdp.description)
                sdpJson.addProperty("type", "offer")
                json.add("sdp", sdpJson)
            }
            SessionDescription.Type.PRANSWER -> {
                json.addProperty("type", "PRANSWER")
                val sdpJson = JsonObject()
                sdpJson.addProperty("sdp", sdp.description)
                sdpJson.addProperty("type", "pranswer")
                json.add("sdp", sdpJson)
            }
            else -> {}
        }

        return json
    }

    /**
     * This method formats the [iceCandidate] parameter into a Json Object that will be sent
     * to the backend server using the previously specify format (the Candidate, the sdpMid and the sdpMLineIndex have
     * to be specified).
     */
    private fun formatIceCandidate(iceCandidate: IceCandidate): JsonObject {
        val json = JsonObject()
        json.addProperty("candidate", iceCandidate.sdp)
        json.addProperty("sdpMid", iceCandidate.sdpMid)
        json.addProperty("sdpMLineIndex", iceCandidate.sdpMLineIndex)

        // The result looks like
        // {"type":"CANDIDATE","candidate":{"candidate":"...","sdpMid":"0","sdpMLineIndex":0}}.
        val json2 = JsonObject()
        json2.addProperty("type", "CANDIDATE")
        json2.add("candidate", json)

        return json2
    }

    companion object {
        private const val TAG = "RTCClient"
        private const val OFFER_TO_RECEIVE_AUDIO = "OfferToReceiveAudio"
        private const val OFFER_TO_RECEIVE_VIDEO = "OfferToReceiveVideo"
        private const val LOCAL_STREAM_ID = "local_track"
    }

}
