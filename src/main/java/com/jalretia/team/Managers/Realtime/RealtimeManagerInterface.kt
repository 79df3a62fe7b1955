/*
 * Declares a listener for realtime events: chat messages and acks, user and presence changes,
 * socket connect and disconnect, conversation sync and creation, meeting signaling with SDP offers
 * and answers, meeting membership and state, and room queue decisions. Every method has an empty
 * default body, so an implementer overrides only the callbacks it cares about, and any other call
 * does nothing. The interface holds no state, and it sets no order in which its callbacks are
 * invoked.
 */
package com.jalretia.team.Managers.Realtime

import com.google.gson.JsonObject
import com.jalretia.team.Models.Call.MeetingCall
import com.jalretia.team.Models.Call.MeetingSessionCall
import com.jalretia.team.Models.Call.MeetingSessionConnection
import com.jalretia.team.Models.Call.MeetingSessionDesiderata
import com.jalretia.team.Models.Call.TrackInfo
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

interface RealtimeManagerInterface {
    fun onMessageReceived(convUUID : String, messageUUID : String){}
    fun onMessageAck(convUUID : String, uuid : String, date : Long, messageUUID : String){ }
    fun onUserDetailsChanged(uuid : String){ }
    fun onPresenceChanged(uuid : String){ }
    fun onConversationEdit(convUUID : String){ }
    fun onSocketConnected(){ }
    fun onSocketDisconnected(){}
    fun previewReady(convUUID : String, messageUUID : String){}
    fun onConversationsSyncDone(){ }
    fun onConversationCreated(convUUID : String) {}


    fun meetingUserMuted(meetingID : String, sessionID : String, byUserID: String, muted : Boolean){}

    /**
     * The audio, webcam and screen flags are nullable and default to null, so a caller can pass
     * only the ones it wants; the same holds for meetingChangeSessionConnection below.
     */
    fun meetingChangeSessionDesiderata(meetingID: String, sessionID: String, audio : Boolean? = null, webcam : Boolean?= null, screen : Boolean? = null){}
    fun meetingChangeSessionConnection(meetingID: String, sessionID: String, audio : Boolean? = null, webcam : Boolean?= null, screen : Boolean? = null){}
    fun meetingSessionConnectionStatus(meetingID: String, sessionID: String, webcamConnected : Boolean, screenConnected : Boolean, audioConnected: Boolean){}
    /**
     * The sdpDescription carries the SDP offer text, and trackInfoList holds the TrackInfo entries
     * passed alongside it.
     */
    fun meetingVideoInputOffer(meetingID: String, sdpDescription : String, trackInfoList : ArrayList<TrackInfo>){}
    fun meetingWebcamAnswer(meetingID : String, sdpDescription: String){}
    fun meetingScreenAnswer(meetingID : String, sdpDescription: String){}
    fun meetingAudioAnswer(meetingID : String, sdpDescription: String){}
    fun meetingSessionDesiderata(meetingID :String, sessionID: String, webcam : Boolean, screen : Boolean, audioMuted : Boolean){}
    fun meetingState(meetingID : String, sessionID : String, sessionsDesiderata : HashMap<String, MeetingSessionDesiderata>, sessionsConnection: HashMap<String, MeetingSessionConnection>){}
    fun meetingMemberJoined(meetingID: String, sessionCall: MeetingSessionCall){}
    fun meetingMemberLeftDisconnected(meetingID: String, sessionID: String){}
    fun meetingMuted(meetingID: String, muted: Boolean){}
    fun meetingAnswered(conversationUUID : String, meetingID: String, answer: String){}

    fun meetingJoined(meeting: MeetingCall, temporaryMeetingID: String){}
    fun meetingClosed(meetingID : String){}

    fun meetingUserTalking(meetingID: String, sessionID : String, isTalking: Boolean){}

    @Throws(JSONException::class)
    fun setActiveSessionList(response : JSONObject){}
    fun webRTCDataReceived(data: JsonObject, sessionID : String, uuid : String){}

    fun updateUserRoomURL() {}

    fun queuedUserAccepted(roomID : String, userID : String) { }
    fun queuedUserRejected(roomID : String, userID : String) { }

    fun changeOwner(convUUID : String) { }
}
