/*
 * Keeps the current meeting and its sessions in step with realtime events and reports each change
 * to CallManager. start clears state, begins a polling loop and registers as a realtime listener,
 * and close undoes all three. joinMeeting looks up the saved conversation, creates or fetches its
 * meeting over the network, stores it and joins the room over the websocket. Each realtime
 * callback ignores events for other meetings, updates the matching session, and then calls
 * CallManager. The polling loop sends refreshes only after a meeting state for this session has
 * been accepted.
 */
package com.jalretia.team.Managers.Call

import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Managers.Realtime.RealtimeManager
import com.jalretia.team.Managers.Realtime.RealtimeManagerInterface
import com.jalretia.team.Models.Call.MeetingCall
import com.jalretia.team.Models.Call.MeetingSessionCall
import com.jalretia.team.Models.Call.MeetingSessionConnection
import com.jalretia.team.Models.Call.MeetingSessionDesiderata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object MeetingRoomsManager: RealtimeManagerInterface {
    val scope: CoroutineScope = MainScope()
    var job: Job? = null
    /**
     * Meeting states are accepted only when their session ID matches this one, and a joining
     * member with this ID is never added.
     */
    var currentSession = MeetingSessionCall("","")
    var meetingStateReceived = false

    /**
     * This property has no storage of its own, so every read and write here goes to
     * CallManager.meeting.
     */
    var meetingCall: MeetingCall
        get() = CallManager.meeting
        set(value) { CallManager.meeting = value }

    fun start() {
        resetValues()
        startRefreshSession()
        RealtimeManager.addListener(this)
    }

    fun close() {
        resetValues()
        stopRefreshSession()
        RealtimeManager.removeListener(this)
    }

    fun startRefreshSession() {
        // Any earlier loop is cancelled first, so repeated calls never leave two loops polling at
        // once.
        stopRefreshSession()
        job = scope.launch {
            // The loop runs until its job is cancelled; delay is where cancellation takes effect,
            // between refreshes 10 seconds apart.
            while (true) {
                if (meetingStateReceived)
                    WSManager.refreshMeetingSession(meetingCall.id)
                delay(10_000)
            }
        }
    }

    fun stopRefreshSession() {
        job?.cancel()
        job = null
    }

    private fun resetValues() {
        meetingStateReceived = false
        // While CallManager is reconnecting, the current meeting is kept, so its ID and sessions
        // survive the reset.
        if (!CallManager.isReconnecting)
            meetingCall = MeetingCall()
    }

    fun joinMeeting() {
        val realm = RealmManager.getRealmInstance()
        val conversationSaved = RealmManager.getConversation(CallManager.conversationUUID, realm)
        if (conversationSaved == null) {
            // The Realm instance is also closed on this early return.
            RealmManager.closeRealmInstance(realm)
            CallManager.callError()
            return
        }

        val successCallback: (MeetingCall) -> Unit = { meetingCall = it; WSManager.joinMeetingRoom(meetingCall.id) }
        val errorCallback: (String?) -> Unit = { CallManager.callError() }

        // A conversation with no stored meeting ID gets a new meeting; otherwise its existing
        // meeting is fetched, and both paths share the same callbacks.
        if (conversationSaved.meeting?.id == null)
            NetworkManager.createMeeting(conversationSaved.uuid, onSuccess = successCallback, onFailure = errorCallback)
        else
            NetworkManager.getMeeting(conversationSaved.meeting?.id!!,successCallback, errorCallback)

        RealmManager.closeRealmInstance(realm)
    }

    override fun meetingState(meetingID: String, sessionID: String, sessionsDesiderata: HashMap<String, MeetingSessionDesiderata>, sessionsConnection: HashMap<String, MeetingSessionConnection>) {
        // States for another meeting or another local session are dropped, and
        // meetingStateReceived stays unchanged.
        if (meetingID != meetingCall.id || sessionID != currentSession.sessionID)
            return

        meetingStateReceived = true
        sessionsDesiderata.forEach {
            // Keys with no matching session in meetingCall are skipped silently.
            meetingCall.getSession(it.key)?.desiderata = it.value
        }
        sessionsConnection.forEach {
            meetingCall.getSession(it.key)?.connection = it.value
        }
        CallManager.setupMeeting()
    }

    override fun meetingMemberJoined(meetingID: String, sessionCall: MeetingSessionCall) {
        if (meetingCall.id != meetingID || sessionCall.sessionID == currentSession.sessionID)
            return

        // Duplicate join events are ignored, so CallManager is told about each session once.
        if (meetingCall.activeSessions.any { it.sessionID == sessionCall.sessionID })
            return

        meetingCall.activeSessions.add(sessionCall)
        CallManager.manageAddSessionsToList(listOf(sessionCall))
    }

    override fun meetingMemberLeftDisconnected(meetingID: String, sessionID: String) {
        if (meetingCall.id != meetingID)
            return

        // Checking first avoids telling CallManager to remove a session that was never listed.
        if (meetingCall.activeSessions.none { it.sessionID == sessionID })
            return

        meetingCall.activeSessions.removeAll { it.sessionID == sessionID }
        CallManager.removeUsersSessions(listOf(sessionID))
    }

    override fun meetingChangeSessionDesiderata(meetingID: String, sessionID: String, audio: Boolean?, webcam: Boolean?, screen: Boolean?) {
        if (meetingID != meetingCall.id) return

        meetingCall.getSession(sessionID)?.desiderata?.let {
            // A null argument keeps the stored value; for example, audio=null with webcam=false
            // keeps audio as it was and turns webcam off.
            it.audio = audio ?: it.audio
            it.webcam = webcam ?: it.webcam
            it.screen = screen ?: it.screen
            CallManager.changeSessionDesiderata(sessionID, it)
        }
    }

    override fun meetingChangeSessionConnection(
        meetingID: String,
        sessionID: String,
        audio: Boolean?,
        webcam: Boolean?,
        screen: Boolean?
    ) {
        if (meetingID != meetingCall.id) return

        meetingCall.getSession(sessionID)?.connection?.let {
            it.audio = audio ?: it.audio
            it.webcam = webcam ?: it.webcam
            it.screen = screen ?: it.screen
            CallManager.changeSessionConnection(sessionID, it)
        }
    }

    override fun meetingUserMuted(meetingID: String, sessionID: String, byUserID: String, muted: Boolean) {
        if (meetingID != meetingCall.id) return

        meetingCall.getSession(sessionID)?.desiderata?.let {
            // muted=true sets the desired audio to false; byUserID does not affect the result.
            it.audio = !muted
            CallManager.changeSessionDesiderata(sessionID, it)
        }
    }
}
