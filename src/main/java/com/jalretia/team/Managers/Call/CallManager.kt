/*
 * Runs one app-wide video meeting: it builds the WebRTC factory and the local camera, screen and
 * microphone tracks, opens peer connections and keeps the layout of remote sessions. A centralized
 * meeting goes through Janus with one connection per media type (audio out, video in, webcam,
 * screen). Any other meeting opens one RTCPeerConnection per remote session and exchanges OFFER,
 * ANSWER, CANDIDATE and ENABLE_DISABLE_TRACK messages through webRTCDataReceived. The expected
 * order is initialize, then startMeeting, then setupMeeting once meeting is assigned, and
 * closeCall to tear everything down. Remote sessions are ranked in orderedSessionsIDs, split
 * between mainSessions (up to four) and secondarySessions, and changes are pushed to registered
 * Interface listeners. Socket drops mark the call as reconnecting, drop the peer connections and
 * rejoin on reconnect, giving up after repeated failures.
 */
package com.jalretia.team.Managers.Call

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.google.gson.JsonObject
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Call.PeerConnections.JanusPeerConnection
import com.jalretia.team.Managers.Call.PeerConnections.RTCPeerConnection
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Managers.Realtime.NotificationsManager
import com.jalretia.team.Managers.Realtime.RealtimeManager
import com.jalretia.team.Managers.Realtime.RealtimeManagerInterface
import com.jalretia.team.Models.Call.MeetingCall
import com.jalretia.team.Models.Call.MeetingSessionCall
import com.jalretia.team.Models.Call.MeetingSessionConnection
import com.jalretia.team.Models.Call.MeetingSessionDesiderata
import com.jalretia.team.Models.Call.TrackInfo
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import org.json.JSONException
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoTrack
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Class that manages call (instantiate peerConnections,answer,candidate, enable/disable audio and video, add sessions,etc).
 */
object CallManager : RealtimeManagerInterface {

    private const val TAG = "CallManager"

    private const val LOCAL_VIDEO_TRACK_ID = "local_video_track"
    private const val LOCAL_SCREEN_TRACK_ID = "local_screen_track"
    private const val LOCAL_AUDIO_TRACK_ID = "local_audio_track"

    /**
     * WebRTC audio processing keys. createLocalAudioTrack sets all four to "false", so the
     * microphone source is built with echo cancellation, gain control, high-pass filtering and
     * noise suppression switched off.
     */
    private const val AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation"
    private const val AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl"
    private const val AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter"
    private const val AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression"

    /**
     * Cap on sessions shown in the main area. manageSessionsOrder and manageAddSessionsToList push
     * any session beyond it into secondarySessions.
     */
    private const val MAX_MAIN_SESSIONS = 4

    /**
     * True between startMeeting and closeCall. initialize skips global setup while it is set. The
     * background hooks, socket reconnect and immediate invites do nothing while it is false.
     */
    var isActive = false
    lateinit var conversationUUID: String
    lateinit var meeting: MeetingCall

    /**
     * Camera capturer and its texture helper, created in createLocalVideoTrack and disposed in
     * closeCall. The preferences listener and switchCamera act on this same capturer.
     */
    private var videoCapturer: VideoCapturer? = null
    private var videoSourceHelper: SurfaceTextureHelper? = null
    var localVideoTrack: VideoTrack? = null
    var localScreenTrack: VideoTrack? = null
    /**
     * Set by initialize. releaseSurfaces checks isInitialized before touching it.
     */
    lateinit var localView: SurfaceViewRenderer
    var localViewMirrored = true
    var localAudioTrack: AudioTrack? = null
    /**
     * One EGL context shared by the local and remote renderers and by both codec factories, so
     * decoded frames and views draw on the same context.
     */
    val rootEglBase: EglBase = EglBase.create()

    /**
     * Built once in initialize and kept across calls. While it is null, every track creation below
     * yields null.
     */
    var peerConnectionFactory: PeerConnectionFactory? = null

    /**
     * Passed to every RTCPeerConnection; nothing in this object changes it.
     */
    private var videoCall = true

    // Socket threads add connections while the main thread goes over them: each loop goes over a
    // snapshot.
    private val janusPeerConnections = CopyOnWriteArrayList<JanusPeerConnection>()
    /**
     * Mesh connections, one per remote session. Answers and ICE candidates are routed to the entry
     * whose sessionID matches the sender.
     */
    private val rtcPeerConnections = CopyOnWriteArrayList<RTCPeerConnection>()

    //queue with handlers to manage how much each user has talked on meeting
    private val isTalkingQueue = LinkedHashMap<String, Handler>()

    /**
     * Camera state saved by enterBackgroundMode and restored by exitBackgroundMode.
     */
    private var camOnBeforeBackground = true

    /**
     * Session IDs in priority order. New sessions go to the end, and a session that keeps talking
     * moves to the front. manageSessionsOrder rebuilds both layout maps from this list.
     */
    private var orderedSessionsIDs = ArrayList<String>()
    /**
     * Both maps hold sessionID to userID. Their insertion order is the display order reported to
     * listeners, including the index passed to onSessionRemoved.
     */
    val mainSessions = LinkedHashMap<String, String>()
    val secondarySessions = LinkedHashMap<String, String>()
    var secondarySessionsVisible = true

    /**
     * Setting it notifies every listener each time. Setting it to false also resets
     * reconnectingAttempts, so closeCall and a finished setupMeeting both restart the count.
     */
    var isReconnecting = false
        set(value) {
            field = value
            listeners.forEach { it.onReconnectionStatusChanged(value) }
            if (!value) reconnectingAttempts = 0
        }
    /**
     * Counts onSocketDisconnected calls during one reconnection; see the check at the end of that
     * method.
     */
    var reconnectingAttempts = 0

    var youHaveBeenKicked = false

    /**
     * Starting states for camera and microphone. startMeeting creates the tracks with them, and
     * setupMeeting opens the Janus webcam connection only if the camera starts on.
     * onSocketConnected refreshes them from the live tracks before rejoining.
     */
    var cameraEnabledAtStart = false
    var microphoneEnabledAtStart = false

    /**
     * Applies a changed capture resolution to the running camera without restarting the call. The
     * stored preference is an index into Enums.Resolutions, and the frame rate stays at 30, as in
     * createLocalVideoTrack.
     */
    private val preferencesChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, s ->
            when (s) {
                "RESOLUTION_PREF" -> {
                    val resolution: Enums.Resolutions =
                        Enums.Resolutions.values()[PreferencesManager.cameraCaptureResolution]
                    videoCapturer?.changeCaptureFormat(
                        resolution.width,
                        resolution.height,
                        30
                    )
                }
            }
        }

    /**
     * Interface to notify UI changes
     */
    interface Interface {
        /**
         * Every callback has an empty default body, so a listener overrides only what it needs.
         */
        fun onLocalAudioTrackChanged() {}
        fun onLocalVideoTrackChanged() {}
        fun onSessionChanged(sessionId: String, reloadAspectRatio: Boolean) {}
        fun onSessionsChanged() {}
        fun onSessionsAdded(sessionIds: List<String>) {}
        fun onSessionRemoved(sessionId: String, isMainAdapter: Boolean, index: Int) {}
        fun recordingStateChanged(isRecording: Boolean) {}
        fun onCallEnded() {}
        fun onAudioSourceChanged() {}
        fun onReconnectionStatusChanged(isReconnecting: Boolean) {}
        fun onLocalIsTalkingStatusChanged(isTalking: Boolean) {}
    }

    /**
     * addListener and removeListener keep each listener in this list at most once.
     */
    val listeners = ArrayList<Interface>()

    fun addListener(listener: Interface) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: Interface) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * Global WebRTC setup: turns on the internal tracer and routes only error-level native log
     * messages to Log.e, with the message and its tag.
     */
    private fun initPeerConnectionFactory(context: Application) {
        val options =
            PeerConnectionFactory.InitializationOptions.builder(context)
                .setEnableInternalTracer(true)
                .setInjectableLogger(
                    { message, severity, tag ->  Log.e("PEER_CONNECTION_FACTORY","$message on $tag")},
                    Logging.Severity.LS_ERROR).createInitializationOptions()
        PeerConnectionFactory.initialize(options)
    }

    private fun buildPeerConnectionFactory(): PeerConnectionFactory {
        // The encoder factory is created with the Intel VP8 encoder off and H.264 High profile on.
        // Both codec factories use the shared EGL context, and encryption stays enabled. The !!
        // makes a null factory throw here rather than later.
        val factory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(
                DefaultVideoEncoderFactory(
                    rootEglBase.eglBaseContext, false, true
                )
            )
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(rootEglBase.eglBaseContext))
            .setOptions(
                PeerConnectionFactory.Options().apply {
                    disableEncryption = false
                }
            ).createPeerConnectionFactory()
        return factory!!
    }

    /**
     * Global setup runs only while no call is active, and the factory is built only the first
     * time. Calling this again for a new screen just rebinds and reinitializes the local renderer
     * with the new mirror setting.
     */
    fun initialize(localView: SurfaceViewRenderer, localViewMirrored: Boolean) {
        if (!isActive) {
            initPeerConnectionFactory(TeamApplication.applicationInstance)
            peerConnectionFactory = peerConnectionFactory ?: buildPeerConnectionFactory()
            CallAudioManager.init()
        }
        this.localView = localView
        this.localViewMirrored = localViewMirrored
        initSurfaceView(localView, localViewMirrored)
    }

    /**
     * Needs initialize first, since all three tracks come from peerConnectionFactory. The camera
     * and microphone tracks start in the states preset in cameraEnabledAtStart and
     * microphoneEnabledAtStart.
     */
    fun startMeeting(conversationUUID: String) {

        createLocalVideoTrack(cameraEnabledAtStart)

        createLocalScreenTrack()

        createLocalAudioTrack(microphoneEnabledAtStart)

        // Must be set before inviteSelectedUsers, which sends the invite to this conversation.
        this.conversationUUID = conversationUUID
        inviteSelectedUsers()

        RealtimeManager.addListener(this)
        PreferencesManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(preferencesChangeListener)

        // Set before joining, so a later selectUser invites at once and socket reconnects rejoin
        // this call.
        isActive = true
        // The meeting tab preference decides which meeting manager joins; onSocketConnected
        // repeats the same choice on rejoin.
        if (PreferencesManager.meetingTabVisible()) {
            MeetingRoomsManager.start()
            MeetingRoomsManager.joinMeeting()
        } else {
            MeetingManager.start()
            MeetingManager.joinMeeting()
        }
    }

    /**
     * Opens the media connections for meeting, which must already be assigned. A centralized
     * meeting gets an outgoing audio and an incoming video connection to Janus, plus a webcam one
     * if the camera starts on. Otherwise each active session gets its own RTCPeerConnection, which
     * starts the call to that peer.
     */
    fun setupMeeting() {
        if (meeting.isCentralized) {
            createJanusAudioOUTPeerConnection()
            createJanusVideoINPeerConnection()
            if (cameraEnabledAtStart) {
                createJanusWebcamPeerConnection()
            }
        } else {
            if (meeting.activeSessions.isNotEmpty()) {
                meeting.activeSessions.forEach() { meetingSession ->
                    val rtcPeerConnection =
                        RTCPeerConnection(videoCall, meetingSession.sessionID, meetingSession.userID)
                    rtcPeerConnection.startLocalStream()
                    rtcPeerConnections.add(rtcPeerConnection)
                    rtcPeerConnection.call()
                }
            }
        }

        // On a rejoin the old layout is dropped and rebuilt below from the fresh active sessions.
        if (isReconnecting) {
            clearSessions()
        }

        // When the user is alone in the meeting, the waiting tone plays, except in the meeting
        // tab.
        if (meeting.activeSessions.isEmpty()) {
            if (!PreferencesManager.meetingTabVisible())
                CallAudioManager.startingCallSound()
        } else {
            manageAddSessionsToList(meeting.activeSessions)
        }

        // A rejoin reports a single onSessionsChanged, because manageAddSessionsToList suppresses
        // onSessionsAdded while reconnecting. Clearing the flag also resets the attempt counter.
        if (isReconnecting) {
            listeners.forEach { it.onSessionsChanged() }
            isReconnecting = false
            if (RealtimeManager.isBackground)
                NotificationsManager.showCallPersistentNotification(conversationUUID)
        }
    }

    /**
     * Ends the call and shows the error toast on the current activity's UI thread, if an activity
     * is shown.
     */
    fun callError() {
        closeCall()
        TeamApplication.currentActivity?.runOnUiThread {
            Toast.makeText(TeamApplication.teamContext, R.string.error_entering_meeting, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The leave message, the background socket disconnect and the exit sound happen only if
     * isActive; the rest of the teardown runs either way.
     */
    fun closeCall() {
        removeBackgroundCallNotification()

        if (isActive) {
            WSManager.leaveMeeting(meeting.id, meeting.conversationID)
            if (RealtimeManager.isBackground && WSManager.isConnected()) WSManager.disconnectSocket()
            CallAudioManager.meetingOUTSound()
            isActive = false
        }
        isReconnecting = false

        // Any exception while stopping the camera or disposing tracks is swallowed, so the peer
        // connections, managers and listeners below are still closed.
        try {
            videoCapturer?.stopCapture()
            videoCapturer?.dispose()
            videoSourceHelper?.dispose()
            videoSourceHelper = null
            localAudioTrack?.setEnabled(false)
            localAudioTrack?.dispose()
            localAudioTrack = null

            localVideoTrack?.setEnabled(false)
            localVideoTrack?.dispose()
            localVideoTrack = null
        } catch (e: Exception) {
        }

        // Peer connections close before the meeting managers and session maps are cleared.
        clearPeerConnections()

        MeetingRoomsManager.close()
        MeetingManager.close()
        clearSessions()

        RealtimeManager.removeListener(this)
        PreferencesManager.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(
            preferencesChangeListener
        )

        CallAudioManager.close()

        releaseSurfaces()

        CallAudioManager.stopStartingCallSound()
        // Listeners hear onCallEnded last, after the state above is cleared.
        listeners.forEach { it.onCallEnded() }
    }

    /**
     * Uses conversationUUID plus "_call" both as the tag and, through Utils.getIntIdFromString, as
     * the numeric notification ID.
     */
    private fun removeBackgroundCallNotification() {
        NotificationsManager.cancelNotification(
            Utils.getIntIdFromString(conversationUUID + "_call"),
            conversationUUID + "_call"
        )
    }

    /**
     * Exit from call and manage UI if all users left (the others have closed call)
     */
    fun removeUsersSessions(sessionIDs: List<String>) {

        //1- disconnect peer connection from rtc
        rtcPeerConnections.forEach() { rtcPeerConnection ->
            if (sessionIDs.contains(rtcPeerConnection.sessionID))
                // Each matching connection is closed before the list drops it, so no removed
                // session keeps a live connection.
                rtcPeerConnection.closePeerConnection()
        }

        rtcPeerConnections.removeAll() { sessionIDs.contains(it.sessionID) }

        //2- remove active sessions from flow (UI)
        sessionIDs.forEach { sessionID ->
            manageRemoveSessionFromList(sessionID)
        }

        //3- if single conversation and no actives sessions, the others have declined call
        if (meeting.activeSessions.isEmpty()) {
            // A Realm instance is opened just for this lookup and closed right after, whether or
            // not the call ends.
            val realm = RealmManager.getRealmInstance()
            val conversation = RealmManager.getConversation(conversationUUID, realm)

            // Only a one-to-one conversation ends the call when nobody is left; a group call stays
            // open and waits.
            if (conversation?.type == Enums.ConversationTypes.SINGLE.value) {
                closeCall()
            }
            RealmManager.closeRealmInstance(realm)
        }
    }

    /**
     * Users to invite into the call's conversation once it is open: the call that is running, else the one starting next.
     */
    private var selectedUsersIDs: List<String> = emptyList()

    /**
     * While a call is active the users are invited at once; otherwise the list waits for
     * startMeeting.
     */
    fun selectUser(userIDs: List<String>) {
        selectedUsersIDs = userIDs
        if (isActive) inviteSelectedUsers()
    }

    /**
     * The list is emptied after each attempt, whether the request succeeds or fails; a failure is
     * only logged.
     */
    private fun inviteSelectedUsers() {
        if (selectedUsersIDs.isNotEmpty())
            NetworkManager.inviteToConversation(conversationUUID, selectedUsersIDs, false, {}, { Log.e(TAG, "Unable to invite users: $it") })
        selectedUsersIDs = emptyList()
    }

    //region MANAGE VIEW AND TRACK
    fun initSurfaceView(view: org.webrtc.SurfaceViewRenderer, isMirror: Boolean) {
        // Prepares any renderer, local or remote, on the shared EGL context so it can draw frames
        // from the tracks.
        view.setMirror(isMirror)
        view.setEnableHardwareScaler(true)
        view.init(rootEglBase.eglBaseContext, null)
    }

    /**
     * Restores the camera to its state before backgrounding and removes the ongoing-call
     * notification.
     */
    fun exitBackgroundMode() {
        if (isActive) {
            enableDisableVideoTrack(camOnBeforeBackground)
            removeBackgroundCallNotification()
        }
    }

    /**
     * Shows the persistent call notification and turns the camera off, first saving whether it was
     * on. A missing track counts as off.
     */
    fun enterBackgroundMode() {
        if (isActive) {
            NotificationsManager.showCallPersistentNotification(conversationUUID)
            camOnBeforeBackground = localVideoTrack?.enabled() == true
            enableDisableVideoTrack(false)
        }
    }

    fun recordingStateChanged(isRecording: Boolean) {
        listeners.forEach { it.recordingStateChanged(isRecording) }
    }

    private fun createLocalVideoTrack(isEnabled: Boolean) {
        val videoSource = peerConnectionFactory?.createVideoSource(false)
        // The helper's capture thread takes the caller's thread name.
        videoSourceHelper =
            SurfaceTextureHelper.create(Thread.currentThread().name, rootEglBase.eglBaseContext)

        val resolution: Enums.Resolutions =
            Enums.Resolutions.values()[PreferencesManager.cameraCaptureResolution]
        videoCapturer = this.getVideoCapturer(TeamApplication.context)

        videoCapturer!!.initialize(
            videoSourceHelper,
            TeamApplication.applicationInstance,
            videoSource?.capturerObserver
        )
        // Capture starts at the preferred resolution and 30 fps even when isEnabled is false. Only
        // the track's enabled flag reflects the starting state, so enabling it later does not
        // restart the camera.
        videoCapturer?.startCapture(resolution.width, resolution.height, 30)

        localVideoTrack = peerConnectionFactory?.createVideoTrack(LOCAL_VIDEO_TRACK_ID, videoSource)
        localVideoTrack?.setEnabled(isEnabled)
    }

    private fun createLocalScreenTrack() {
        // A second video source flagged as a screencast; its track is enabled from the start.
        val videoSource = peerConnectionFactory?.createVideoSource(true)

        localScreenTrack = peerConnectionFactory?.createVideoTrack(LOCAL_SCREEN_TRACK_ID, videoSource)
        localScreenTrack?.setEnabled(true)
    }

    private fun createLocalAudioTrack(isEnabled: Boolean) {
        // All four audio processing steps are switched off as mandatory constraints before the
        // source is made.
        val audioConstraints = MediaConstraints()
        audioConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"
            )
        )
        audioConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT,
                "false"
            )
        )
        audioConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                AUDIO_HIGH_PASS_FILTER_CONSTRAINT,
                "false"
            )
        )
        audioConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                AUDIO_NOISE_SUPPRESSION_CONSTRAINT,
                "false"
            )
        )
        val audioSource = peerConnectionFactory?.createAudioSource(audioConstraints)
        localAudioTrack = peerConnectionFactory?.createAudioTrack(LOCAL_AUDIO_TRACK_ID, audioSource)
        localAudioTrack?.setEnabled(isEnabled)
    }

    fun toggleVideoTrack() {
        // With no track, the toggle requests false, that is, off.
        enableDisableVideoTrack(localVideoTrack?.enabled()?.not()?: false)
    }

    fun toggleAudioTrack() {
        enableDisableAudioTrack(localAudioTrack?.enabled()?.not()?: false)
    }

    fun enableDisableAudioTrack(isEnabled: Boolean, notifyAction: Boolean = true) {
        // Does nothing if the track is already in the requested state; a missing track reads as
        // null and so counts as a change. A centralized meeting tells the server through the
        // socket unless notifyAction is false: the meeting tab mutes the user's own session, and
        // the other mode uses self-mute. A mesh meeting broadcasts the new state to every peer. A
        // sound marks the change either way.
        if (localAudioTrack?.enabled() != isEnabled) {
            localAudioTrack?.setEnabled(isEnabled)

            listeners.forEach { it.onLocalAudioTrackChanged() }

            if (meeting.isCentralized) {
                if (notifyAction) {
                    if (PreferencesManager.meetingTabVisible()) {
                        WSManager.meetingMuteUser(
                            meeting.id,
                            MeetingRoomsManager.currentSession,
                            !isEnabled
                        )
                    } else {
                        WSManager.meetingSelfMuteControl(meeting.id, !isEnabled)
                    }
                }
            } else {
                sendEnableDisableTrack()
            }
            if (isEnabled) {
                CallAudioManager.audioONSound()
            } else {
                CallAudioManager.audioOFFSound()
            }
        }
    }

    fun enableDisableVideoTrack(isEnabled: Boolean) {
        // In a centralized meeting the Janus webcam connection itself carries the camera state.
        // Turning on opens a new one, and turning off tells the server and drops it. A mesh
        // meeting broadcasts the state, as for audio.
        if (localVideoTrack?.enabled() != isEnabled) {
            localVideoTrack?.setEnabled(isEnabled)

            listeners.forEach { it.onLocalVideoTrackChanged() }

            if (meeting.isCentralized) {
                if (isEnabled)
                    createJanusWebcamPeerConnection()
                else
                    dropJanusWebcamPeerConnection()
            } else {
                sendEnableDisableTrack()
            }
        }
    }

    /**
     * WebRTC meeting: inform user if other's peers can send/enable this user audio or video
     */
    private fun sendEnableDisableTrack() {
        // This message shape is read back by the ENABLE_DISABLE_TRACK branch of
        // webRTCDataReceived. audioAllowed and videoAllowed carry the current enabled flags, the
        // desired flags are fixed to true, and requestOrResult is always "result".
        val webRTCDataJsonObject = JsonObject()
        webRTCDataJsonObject.addProperty("type", "ENABLE_DISABLE_TRACK")

        val enableDisableObj = JsonObject()

        enableDisableObj.addProperty("audioAllowed", localAudioTrack?.enabled())
        enableDisableObj.addProperty("audioDesired", true)
        enableDisableObj.addProperty("requestOrResult", "result")

        enableDisableObj.addProperty("videoAllowed", localVideoTrack?.enabled())
        enableDisableObj.addProperty("videoDesired", true)

        webRTCDataJsonObject.add("enableDisableObj", enableDisableObj)

        rtcPeerConnections.forEach { rtcPeerConnection ->
            rtcPeerConnection.send(webRTCDataJsonObject)
        }
    }

    fun onVideoTrackAdded(
        sessionID: String,
        videoTrack: VideoTrack,
        videoTrackType: Enums.VideoTrackType
    ) {
        // Stores the remote track under its type in the session's track map, replacing any earlier
        // track of that type. Listeners are told only if the session exists, with
        // reloadAspectRatio taken from hasDifferentScalingTypes.
        val session = meeting.getSession(sessionID)
        session?.videoTracks?.set(videoTrackType, videoTrack)

        session?.let {
            listeners.forEach { listener -> listener.onSessionChanged(sessionID, session.hasDifferentScalingTypes()) }
        }
    }

    /**
     * Picks the first Camera2 device facing the side stored in preferredCamera and creates its
     * capturer. If no camera faces that side, it throws IllegalStateException.
     */
    private fun getVideoCapturer(context: Context): CameraVideoCapturer {
        val enumerator = Camera2Enumerator(context)
        val deviceNames = enumerator.deviceNames

        var videoCapturer: CameraVideoCapturer? = null

        // first camera facing the preferred side
        val cameraName = deviceNames.firstOrNull {
            if (PreferencesManager.preferredCamera == Enums.Camera.FRONT.value)
                enumerator.isFrontFacing(it)
            else
                enumerator.isBackFacing(it)
        }?.let {
            enumerator.createCapturer(it, null)
        }

        cameraName.let { videoCapturer = it }

        if (videoCapturer == null) {
            throw IllegalStateException()
        }
        return videoCapturer!!
    }

    fun switchCamera() {
        (videoCapturer as CameraVideoCapturer).switchCamera(null)
        localView.setMirror(!localViewMirrored)
        localViewMirrored = !localViewMirrored
    }

    fun muteSession(sessionCall: MeetingSessionCall) {
        // Asks the server to mute another participant's session.
        WSManager.meetingMuteUser(meeting.id, sessionCall, true)
    }
    //endregion

    private fun changeSessionTalkingStatus(sessionID: String, isTalking: Boolean) {
        // Updates the talking flag and redraws that session without reloading its aspect ratio;
        // unknown session IDs are ignored.
        val session = meeting.getSession(sessionID)
        session?.let {
            session.isTalking = isTalking
            listeners.forEach { it.onSessionChanged(sessionID, false) }
        }
    }

    fun changeSessionDesiderata(sessionID: String, desiderata: MeetingSessionDesiderata) {
        // Stores what the peer allows this user to receive, as sent in its ENABLE_DISABLE_TRACK
        // message, and redraws that session.
        val session = meeting.getSession(sessionID)
        session?.let {
            session.desiderata = desiderata
            listeners.forEach { it.onSessionChanged(sessionID, false) }
        }
    }

    /**
     * Centralized meeting: we are always sending stream to janus even if webcam off
     * and meetingSession doesn't send enable/disable action but this action is known by janus.
     * (there is a valid stream but janus doesn't forward remote stream to peer)
     * Remote track is always present and remains still if peer enable/disable webcam or screen.
     * To avoid always display remote stream on UI (and leave the last frame) and display
     * on already present track, we check if meetingSession send webcam or screen
     */
    fun changeSessionConnection(sessionID: String, connection: MeetingSessionConnection) {
        // Only centralized meetings act on this; in a mesh meeting the call does nothing.
        if (meeting.isCentralized) {
            val session = meeting.getSession(sessionID)
            session?.let {
                session.connection = connection
                if (!connection.webcam) {
                    session.videoTracks.remove(Enums.VideoTrackType.WEBCAM)
                }
                if (!connection.screen) {
                    session.videoTracks.remove(Enums.VideoTrackType.SCREEN)
                }
                listeners.forEach { it.onSessionChanged(sessionID, false) }
            }
        }
    }

    fun releaseSurfaces() {
        // Runs on the UI thread of the current activity, and does nothing if no activity is shown.
        // Every remote track is unhooked from every remote view of its session before the view is
        // released. The isInitialized checks let this run before a view or meeting was ever
        // assigned.
        TeamApplication.currentActivity?.runOnUiThread {
            if (this::localView.isInitialized) {
                localVideoTrack?.removeSink(localView)
            }
            if (this::meeting.isInitialized) {
                for (meetingSession in meeting.activeSessions) {
                    for (remoteView in meetingSession.remoteViews) {
                        for (videoTrack in meetingSession.videoTracks.values) {
                            videoTrack.removeSink(remoteView)
                        }
                        remoteView.release()
                    }
                }
            }
        }
    }

    fun connectLocalSurface() {
        // Starts drawing the local camera track into the local renderer; releaseSurfaces undoes
        // it.
        localVideoTrack?.addSink(localView)
    }

    //region CENTRALIZED MEETING CONNECTIONS
    /**
     * Create janus peer connection for audio with janus
     */
    private fun createJanusAudioOUTPeerConnection() {
        // Janus connections that send media start their local stream, then call(). They join
        // janusPeerConnections so the matching server answer can find them by type.
        val janusPeerConnection = JanusPeerConnection(Enums.JanusConnectionTypes.AUDIO)
        janusPeerConnection.startLocalStream()
        janusPeerConnection.call()
        janusPeerConnections.add(janusPeerConnection)
    }

    /**
     * Create janus peer connection for send webcam to janus
     */
    private fun createJanusWebcamPeerConnection() {
        // Opened when the camera turns on in a centralized meeting and dropped when it turns off.
        val janusPeerConnection = JanusPeerConnection(Enums.JanusConnectionTypes.WEBCAM)
        janusPeerConnection.startLocalStream()
        janusPeerConnection.call()
        janusPeerConnections.add(janusPeerConnection)
    }

    /**
     * Create janus peer connection for send screen to janus
     */
    private fun createJanusScreenPeerConnection() {
        val janusPeerConnection =
            JanusPeerConnection(Enums.JanusConnectionTypes.SCREEN)
        janusPeerConnection.startLocalStream()
        janusPeerConnection.call()
        janusPeerConnections.add(janusPeerConnection)
    }

    /**
     * Create janus peer connection for receive video from janus
     */
    private fun createJanusVideoINPeerConnection() {
        // No call() here: this connection waits for the server's offer in meetingVideoInputOffer
        // and answers it there.
        val janusPeerConnection = JanusPeerConnection(Enums.JanusConnectionTypes.VIDEO_IN)
        janusPeerConnection.startLocalStream()
        janusPeerConnections.add(janusPeerConnection)
    }

    /**
     * Close/dispose audio peer connection from janus
     */
    fun dropJanusAudioOUTPeerConnection() {
        // Closes the first audio connection found, then removes every audio entry from the list.
        janusPeerConnections.firstOrNull { it.connectionType == Enums.JanusConnectionTypes.AUDIO }
            ?.closePeerConnection()
        janusPeerConnections.removeAll { it.connectionType == Enums.JanusConnectionTypes.AUDIO }
    }

    /**
     * Close/dispose peer connection from janus if disable webcam
     */
    private fun dropJanusWebcamPeerConnection() {
        // The server is told the webcam is closed before the local connection goes.
        WSManager.meetingCloseWebcam(meeting.id)

        janusPeerConnections.firstOrNull { it.connectionType == Enums.JanusConnectionTypes.WEBCAM }
            ?.closePeerConnection()
        janusPeerConnections.removeAll { it.connectionType == Enums.JanusConnectionTypes.WEBCAM }
    }

    /**
     * Close/dispose peer connection from janus if disable screen
     */
    @Throws(JSONException::class)
    private fun dropJanusScreenPeerConnection() {
        WSManager.meetingCloseScreen(meeting.id)

        janusPeerConnections.firstOrNull { it.connectionType == Enums.JanusConnectionTypes.SCREEN }
            ?.closePeerConnection()
        janusPeerConnections.removeAll { it.connectionType == Enums.JanusConnectionTypes.SCREEN }
    }
    //endregion

    //region SESSION MANAGER
    private fun manageTalkingQueue(sessionID: String, isTalking: Boolean) {
        // Talking starts a 3 s timer on the main looper for this session, replacing any earlier
        // one. When it fires, a session not already in the main area moves to the front of
        // orderedSessionsIDs and the layout is rebuilt. Stopping talk before then cancels the
        // timer, so only about 3 s of continuous talk promotes a speaker. A session already first
        // gets no timer.
        if (isTalking) {
            //already first in order
            if (orderedSessionsIDs.indexOf(sessionID) == 0) return

            isTalkingQueue[sessionID]?.removeCallbacksAndMessages(null)
            isTalkingQueue[sessionID] = Handler(Looper.getMainLooper())
            isTalkingQueue[sessionID]?.postDelayed({
                if (mainSessions[sessionID] != null) return@postDelayed
                orderedSessionsIDs.remove(sessionID)
                orderedSessionsIDs.add(0, sessionID)
                manageSessionsOrder()
            }, 3000L)
        } else {
            isTalkingQueue[sessionID]?.removeCallbacksAndMessages(null)
            isTalkingQueue.remove(sessionID)
        }
    }

    fun isFullScreenVisualization(): Boolean {
        // Full screen means exactly one main session with others waiting in the secondary list. A
        // call with a single remote session is not full screen.
        return mainSessions.size == 1 && secondarySessions.isNotEmpty()
    }

    fun setupForFullScreen(sessionID: String) {
        // Puts the chosen session alone in the main area and all others in secondary, in
        // orderedSessionsIDs order. Example: with order [a, b, c], picking b gives main {b} and
        // secondary {a, c}. An unknown session ID leaves the layout untouched.
        val sessions = LinkedHashMap<String, String>()
        sessions.putAll(mainSessions)
        sessions.putAll(secondarySessions)

        val currentUserID = sessions[sessionID] ?: return

        mainSessions.clear()
        secondarySessions.clear()

        mainSessions[sessionID] = currentUserID
        sessions.remove(sessionID)

        orderedSessionsIDs.forEach {
            val userID = sessions[it] ?: return@forEach
            secondarySessions[it] = userID
        }

        listeners.forEach { it.onSessionsChanged() }
    }

    fun manageSessionsOrder(fullScreen: Boolean = isFullScreenVisualization()) {
        // Rebuilds the layout from orderedSessionsIDs. Outside full screen, positions 0 to 3 of
        // the order go to main and the rest to secondary: [a, b, c, d, e] gives main {a, b, c, d}
        // and secondary {e}. In full screen the main session stays put and all others go to
        // secondary in order. The index is the position in orderedSessionsIDs, so an ID absent
        // from both maps still uses up a main slot.
        val sessions = LinkedHashMap<String, String>()

        if (!fullScreen) {
            sessions.putAll(mainSessions)
            mainSessions.clear()
        }

        sessions.putAll(secondarySessions)
        secondarySessions.clear()

        orderedSessionsIDs.forEachIndexed { index, sessionID ->

            val userID = sessions[sessionID] ?: return@forEachIndexed
            if (index < MAX_MAIN_SESSIONS && !fullScreen) {
                mainSessions[sessionID] = userID
            } else {
                secondarySessions[sessionID] = userID
            }
        }

        listeners.forEach { it.onSessionsChanged() }
    }

    fun manageAddSessionsToList(sessions: List<MeetingSessionCall>) {
        // Plays the join sound, or only stops the waiting tone if it is still playing.
        if (CallAudioManager.startingCallSoundIsPlaying())
          CallAudioManager.stopStartingCallSound()
        else
          CallAudioManager.meetingINSound()

        // Each session moves to the end of orderedSessionsIDs, so a duplicate keeps one entry. It
        // goes to main while the view is not full screen and main has fewer than four sessions,
        // else to secondary. Example: with three main sessions and two new ones, the first fills
        // main and the second goes to secondary.
        sessions.forEach { session ->

            orderedSessionsIDs.remove(session.sessionID)
            orderedSessionsIDs.add(session.sessionID)

            if (!isFullScreenVisualization() && mainSessions.size < MAX_MAIN_SESSIONS) {
                mainSessions[session.sessionID] = session.userID
            } else {
                secondarySessions[session.sessionID] = session.userID
            }
        }

        // While reconnecting, listeners are not told here; setupMeeting sends one
        // onSessionsChanged instead.
        if (!isReconnecting)
            listeners.forEach { it.onSessionsAdded(sessions.map { it.sessionID }) }
    }

    /**
     * Remove user from list and fill main screen with another session if needed
     */
    private fun manageRemoveSessionFromList(sessionID: String) {

        // Position of the session in whichever map holds it, taken before removal so listeners get
        // the index it had; -1 if neither map holds it.
        val sessionIndex =
            if (mainSessions.containsKey(sessionID)) mainSessions.keys.indexOf(sessionID) else secondarySessions.keys.indexOf(
                sessionID
            )

        orderedSessionsIDs.remove(sessionID)

        // When the full-screen session leaves, the layout is rebuilt in normal mode, refilling
        // main with up to four sessions.
        if (isFullScreenVisualization() && mainSessions.containsKey(sessionID)) {
            mainSessions.remove(sessionID)
            manageSessionsOrder(false)
        } else if (mainSessions.containsKey(sessionID) && secondarySessions.isNotEmpty()) {
            mainSessions.remove(sessionID)
            listeners.forEach { it.onSessionRemoved(sessionID, true, sessionIndex) }

            val newSessionID = secondarySessions.keys.first()

            mainSessions[newSessionID] = secondarySessions.values.first()
            secondarySessions.remove(newSessionID)
            listeners.forEach { it.onSessionRemoved(newSessionID, false, 0) }

            listeners.forEach { it.onSessionsAdded(listOf(newSessionID)) }
        } else if (mainSessions.containsKey(sessionID)) {
            mainSessions.remove(sessionID)
            listeners.forEach { it.onSessionRemoved(sessionID, true, sessionIndex) }
        } else if (secondarySessions.containsKey(sessionID)) {
            secondarySessions.remove(sessionID)
            listeners.forEach { it.onSessionRemoved(sessionID, false, sessionIndex) }
        }
        // The exit sound plays even if the ID was in neither map.
        CallAudioManager.meetingOUTSound()
    }
    //endregion

    //region CLEAR
    /**
     * Close all webRTC and janus peerConnections
     */
    private fun clearPeerConnections() {
        // Closes every mesh and Janus connection and empties both lists; local tracks and session
        // maps are left to the caller.
        if (rtcPeerConnections.isNotEmpty()) {
            rtcPeerConnections.forEach {
                it.closePeerConnection()
            }
            rtcPeerConnections.clear()
        }

        if (janusPeerConnections.isNotEmpty()) {
            janusPeerConnections.forEach {
                it.closePeerConnection()
            }
            janusPeerConnections.clear()
        }
    }

    private fun clearSessions() {
        // Clears the priority order and both layout maps without notifying listeners.
        orderedSessionsIDs.clear()
        mainSessions.clear()
        secondarySessions.clear()
    }
    //endregion

    //region RealtimeManagerInterface
    override fun meetingAudioAnswer(meetingID: String, sdpDescription: String) {
        super.meetingAudioAnswer(meetingID, sdpDescription)

        // The server's answer is applied to each Janus connection of the same type; the audio,
        // webcam and screen handlers differ only in that type.
        val sessionDescription = SessionDescription(SessionDescription.Type.ANSWER, sdpDescription)
        janusPeerConnections.forEach() { peerConnection ->
            if (peerConnection.connectionType == Enums.JanusConnectionTypes.AUDIO) {
                peerConnection.onRemoteSessionReceived(sessionDescription)
            }
        }
    }

    override fun meetingWebcamAnswer(meetingID: String, sdpDescription: String) {
        super.meetingWebcamAnswer(meetingID, sdpDescription)

        val sessionDescription = SessionDescription(SessionDescription.Type.ANSWER, sdpDescription)
        janusPeerConnections.forEach() { peerConnection ->
            if (peerConnection.connectionType == Enums.JanusConnectionTypes.WEBCAM) {
                peerConnection.onRemoteSessionReceived(sessionDescription)
            }
        }
    }

    override fun meetingScreenAnswer(meetingID: String, sdpDescription: String) {
        super.meetingScreenAnswer(meetingID, sdpDescription)

        val sessionDescription = SessionDescription(SessionDescription.Type.ANSWER, sdpDescription)
        janusPeerConnections.forEach() { peerConnection ->
            if (peerConnection.connectionType == Enums.JanusConnectionTypes.SCREEN) {
                peerConnection.onRemoteSessionReceived(sessionDescription)
            }
        }
    }

    override fun meetingVideoInputOffer(
        meetingID: String,
        sdpDescription: String,
        trackInfoList: ArrayList<TrackInfo>
    ) {
        super.meetingVideoInputOffer(meetingID, sdpDescription, trackInfoList)

        // Janus makes the offer for incoming video. The VIDEO_IN connection gets the track list,
        // then the remote offer, then answers.
        val sessionDescription = SessionDescription(SessionDescription.Type.OFFER, sdpDescription)
        janusPeerConnections.forEach() { peerConnection ->
            if (peerConnection.connectionType == Enums.JanusConnectionTypes.VIDEO_IN) {
                peerConnection.onTrackInfoListReceived(trackInfoList)
                peerConnection.onRemoteSessionReceived(sessionDescription)
                peerConnection.answer()
            }
        }
    }

    override fun meetingUserTalking(meetingID: String, sessionID: String, isTalking: Boolean) {
        super.meetingUserTalking(meetingID, sessionID, isTalking)

        // Events for another meeting are ignored. The user's own session, as MeetingRoomsManager
        // sees it, only drives the local talking indicator. Any other session updates its flag and
        // the speaker promotion timer.
        if (meetingID == meeting.id) {
            if (MeetingRoomsManager.currentSession.sessionID == sessionID) {
                listeners.forEach { it.onLocalIsTalkingStatusChanged(isTalking) }
            } else {
                changeSessionTalkingStatus(sessionID, isTalking)
                manageTalkingQueue(sessionID, isTalking)
            }
        }
    }

    /**
     * WebRTC meeting messages
     */
    override fun webRTCDataReceived(data: JsonObject, sessionID: String, uuid: String) {
        // Messages without a type, or with an unknown one, are dropped. An OFFER creates a new
        // connection for the sending session and answers it. CANDIDATE and ANSWER go to the
        // existing connection with the sender's session ID and do nothing if there is none.
        if (data.has("type")) {
            when (data["type"].asString) {
                "OFFER" -> {
                    val descriptionJsonObject = data.getAsJsonObject("sdp")
                    val sessionDescription = SessionDescription(
                        SessionDescription.Type.OFFER,
                        descriptionJsonObject.get("sdp").asString
                    )
                    val rtcPeerConnection = RTCPeerConnection(videoCall, sessionID, uuid)
                    rtcPeerConnection.startLocalStream()
                    rtcPeerConnections.add(rtcPeerConnection)
                    rtcPeerConnection.onRemoteSessionReceived(sessionDescription)
                    rtcPeerConnection.answer()
                    // After answering an offer or taking an answer, the current audio and video
                    // state is sent to every peer, so the new one learns it.
                    sendEnableDisableTrack()
                }
                "CANDIDATE" -> {
                    val candidateJsonObject = data.getAsJsonObject("candidate")

                    val iceCandidate = IceCandidate(
                        candidateJsonObject.get("sdpMid").asString,
                        candidateJsonObject.get("sdpMLineIndex").asInt,
                        candidateJsonObject.get("candidate").asString
                    )
                    rtcPeerConnections.forEach() { rtcPeerConnection ->
                        if (rtcPeerConnection.sessionID == sessionID) {
                            rtcPeerConnection.addIceCandidate(iceCandidate)
                        }
                    }
                }
                "ANSWER" -> {
                    val sdpJsonObject = data.getAsJsonObject("sdp")
                    val sessionDescription = SessionDescription(
                        SessionDescription.Type.ANSWER,
                        sdpJsonObject.get("sdp").asString
                    )

                    rtcPeerConnections.forEach() { rtcPeerConnection ->
                        if (rtcPeerConnection.sessionID == sessionID) {
                            rtcPeerConnection.onRemoteSessionReceived(sessionDescription)
                        }
                    }
                    sendEnableDisableTrack()
                }
                "ENABLE_DISABLE_TRACK" -> {
                    // Only the allowed flags are read; the desired flags and requestOrResult are
                    // ignored.
                    val desiderataObj = data.getAsJsonObject("enableDisableObj")
                    val meetingSessionDesiderata = MeetingSessionDesiderata(
                        desiderataObj.get("audioAllowed").asBoolean,
                        desiderataObj.get("videoAllowed").asBoolean
                    )
                    changeSessionDesiderata(sessionID, meetingSessionDesiderata)
                }
            }
        }
    }
    //endregion

    //region SocketManagerInterface
    override fun onSocketConnected() {
        if (isActive) {
            // On reconnect the live track states become the starting states, so the rejoined
            // meeting keeps the mic and camera as they were.
            localAudioTrack?.let { microphoneEnabledAtStart = it.enabled() }
            localVideoTrack?.let { cameraEnabledAtStart = it.enabled() }

            if (PreferencesManager.meetingTabVisible()) {
                MeetingRoomsManager.start()
                MeetingRoomsManager.joinMeeting()
            } else {
                MeetingManager.start()
                MeetingManager.joinMeeting()
            }
        }
    }

    override fun onSocketDisconnected() {
        // Only the first disconnect of a reconnection tears down the connections and meeting
        // managers. Local tracks and the session layout stay until setupMeeting rebuilds them.
        if (isActive && !isReconnecting) {
            isReconnecting = true

            clearPeerConnections()

            MeetingRoomsManager.close()
            MeetingManager.close()

            if (RealtimeManager.isBackground)
                NotificationsManager.showCallPersistentNotification(conversationUUID)
        }

        // The counter is post-incremented and compared with 6. Starting from 0, the first seven
        // disconnects pass, and the eighth in one reconnection ends the call with a toast.
        // closeCall clears isReconnecting, which resets the counter.
        if (isReconnecting && reconnectingAttempts++ > 6) {
            closeCall()
            TeamApplication.currentActivity?.runOnUiThread {
                Toast.makeText(
                    TeamApplication.teamContext, R.string.reconnection_failed_message,
                    Toast.LENGTH_LONG
                ).show()
            }
        }

    }
    //endregion
}
