/*
 * Keeps the current meeting in step with realtime events while a call is active. Its meetingCall
 * property reads and writes CallManager.meeting, so both objects share one meeting state. start
 * resets that state and registers for events, and close unregisters. joinMeeting tags the join
 * request with a random temporary ID, which meetingJoined must match. Any other event is ignored
 * unless it names the current meeting, and accepted changes are forwarded to CallManager.
 */
package com.jalretia.team.Managers.Call

import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Realtime.RealtimeManager
import com.jalretia.team.Managers.Realtime.RealtimeManagerInterface
import com.jalretia.team.Models.Call.MeetingCall
import com.jalretia.team.Models.Call.MeetingSessionConnection
import com.jalretia.team.Models.Call.MeetingSessionDesiderata
import org.json.JSONObject
import java.util.UUID

object MeetingManager : RealtimeManagerInterface {

    var meetingCall: MeetingCall
        get() {
            return CallManager.meeting
        }
        set(value) {
            CallManager.meeting = value
        }

    fun start(){
        meetingCall = MeetingCall()
        // This registration is what lets meetingJoined receive the reply to a later joinMeeting.
        RealtimeManager.addListener(this)
    }

    fun close(){
        // While CallManager reports reconnecting, the existing meeting state is left in place; the
        // listener is removed either way.
        if (!CallManager.isReconnecting)
            meetingCall = MeetingCall()

        RealtimeManager.removeListener(this)
    }

    fun joinMeeting(){
        // The random ID lets meetingJoined ignore join replies that belong to other requests.
        val tempMeetingID = UUID.randomUUID().toString()
        CallManager.meeting.tempMeetingID = tempMeetingID
        WSManager.joinMeeting(CallManager.conversationUUID, tempMeetingID)
    }

    override fun meetingJoined(meeting: MeetingCall, temporaryMeetingID: String) {
        if (CallManager.meeting.tempMeetingID == temporaryMeetingID) {
            meetingCall = meeting
            CallManager.setupMeeting()
        }
    }

    override fun meetingSessionDesiderata(
        meetingID: String,
        sessionID: String,
        webcam: Boolean,
        screen: Boolean,
        audioMuted: Boolean
    ) {
        if (meetingCall.id == meetingID) {
            // The event reports muted, while the desiderata holds audio as wanted, so the flag is
            // inverted.
            val audio = !audioMuted
            val desiderata = MeetingSessionDesiderata(audio, webcam, screen)
            CallManager.changeSessionDesiderata(sessionID, desiderata)
        }
    }

    override fun meetingSessionConnectionStatus(
        meetingID: String,
        sessionID: String,
        webcamConnected: Boolean,
        screenConnected: Boolean,
        audioConnected: Boolean
    ) {
        if (meetingCall.id == meetingID) {
            val connection = MeetingSessionConnection(audioConnected, webcamConnected, screenConnected)
            CallManager.changeSessionConnection(sessionID, connection)
        }
    }

    override fun setActiveSessionList(response: JSONObject) {
        // Set users that are in the meeting from the WS event
        if (meetingCall.id == response.getString("meeting_id") &&
            response.has("active_sessions")) {
            val activeSessions = meetingCall.parseActiveSessions(response.getJSONObject("active_sessions"))

            // Sessions no longer present in the event
            val toRemove = meetingCall.activeSessions.filter {
                sess -> activeSessions.none{sess.sessionID == it.sessionID}
            }

            // Sessions present in the event but not yet in the meeting
            val newParticipants = activeSessions.filter {
                    sess -> meetingCall.activeSessions.none{sess.sessionID == it.sessionID}
            }
            // Both lists were computed from the old session list, so the order of addAll and
            // removeAll does not change them. For example, sessions A,B with an event listing A,C
            // give new [C] and removed [B], leaving A,C.
            meetingCall.activeSessions.addAll(newParticipants)
            meetingCall.activeSessions.removeAll(toRemove)
            // CallManager is notified only when something changed, and removals are passed as
            // session IDs.
            if (newParticipants.isNotEmpty())
                CallManager.manageAddSessionsToList(newParticipants)
            if (toRemove.isNotEmpty())
                CallManager.removeUsersSessions(toRemove.map { call -> call.sessionID })
        }
    }

    override fun meetingMuted(meetingID: String, muted: Boolean) {
        super.meetingMuted(meetingID, muted)
        if (meetingCall.id == meetingID)
            // The audio track flag is the inverse of muted.
            CallManager.enableDisableAudioTrack(!muted, false)
    }
}
