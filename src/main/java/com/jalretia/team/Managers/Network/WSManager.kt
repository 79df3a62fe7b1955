/*
 * Keeps one app-wide WebSocket to the server, sends JSON commands over it and routes each incoming
 * notification by its "type" field to RealtimeManager. connectSocket opens the socket with the
 * stored auth cookie. onOpen stores the socket, flushes requests queued in Realm and resends
 * unconfirmed text messages. Failures and closes reset shared state through socketDisconnected; a
 * failure then either asks ZxAuthProvider to refresh the session on an unauthorized response or
 * starts a 5-second retry loop on the main looper. A non-null webSocket is what isConnected
 * reports and what every command checks: commands are dropped while it is null, except message
 * acks, which are stored in Realm until the next open.
 */
package com.jalretia.team.Managers.Network

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Managers.Realtime.RealtimeManager
import com.jalretia.team.Models.Call.MeetingSessionCall
import com.jalretia.team.R
import com.jalretia.team.utils.Enums.MeetingAnswerType
import com.jalretia.team.utils.Enums.NotificationsTypes
import com.jalretia.team.utils.Enums.ResponseErrorCodes
import com.jalretia.team.utils.Enums.WSCommands
import com.jalretia.team.utils.Utils
import com.jalretia.team.utils.ZxAuthProvider
import java.util.concurrent.Executors
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A Kotlin object, so one socket and one set of flags exist per process; its fields are touched
 * from OkHttp listener callbacks, from the main-looper retry runnable and from callers of the
 * public methods.
 */
object WSManager {
    const val TAG = "WSManager"
    //region Socket Connection Management
    private var webSocket: WebSocket? = null
    /**
     * Set to true just before newWebSocket is called and cleared in socketDisconnected; while
     * true, connectSocket returns without starting another attempt.
     */
    private var connectionInProgress = false
    /**
     * Wall-clock milliseconds of the last attempt that passed the token and in-progress checks in
     * connectSocket.
     */
    private var lastConnectionTimestamp = 0L
    /**
     * Cleared in socketDisconnected, so every new connection starts with an empty list.
     */
    var alreadyRequestedHistoryConversationsUUIDs = ArrayList<String>()
    /**
     * Non-null while a retry loop owns the main-looper handler; manageSocketConnection uses it as
     * a guard, and onOpen and disconnectSocket remove its callbacks and null it.
     */
    private var retryConnectionHandler: Handler? = null
    /**
     * While false, NEW_MESSAGE dates do not update the secure timestamp; reset to false by
     * socketDisconnected and disconnectSocket.
     */
    var syncDone: Boolean = false

    /**
     * One listener instance is reused for every connection attempt, so the callbacks below always
     * write to the same object's state.
     */
    private val webSocketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            Log.e(TAG, "Socket connected")
            // Stops any pending reconnection runnable now that a socket is open, and frees the
            // guard so a later failure can start a new loop.
            retryConnectionHandler?.removeCallbacksAndMessages(null)
            retryConnectionHandler = null

            // Conversations are fetched again on every successful (re)connection.
            NetworkManager.getConversations()

            // Must be assigned before the resend loop below: sendMessage sends through this field,
            // so with it still null the resent messages would be dropped.
            this@WSManager.webSocket = webSocket
            val realmInstance = RealmManager.getRealmInstance()
            // Refresh makes rows written from other threads visible to this instance; it is
            // skipped while a write transaction is open on it.
            if (!realmInstance.isInTransaction) {
                realmInstance.refresh()
            }
            // flush requests queued while the socket was down
            for (it in RealmManager.getAllWSRequests(realmInstance)) {
                // Sends the stored raw JSON text as is, for example an ack saved by sendMessageAck
                // while offline.
                webSocket.send(it.text)
            }
            // resend messages that were not confirmed yet
            for (message in RealmManager.getTemporaryTextMessages(realmInstance)) {
                // Reuses the message's own uuid as the temporary id so the server echo carries the
                // same temporary_client_message_id; a null text or conversationUUID makes the !!
                // throw.
                sendMessage(message.text!!, message.conversationUUID!!, message.repliedMessage?.uuid, message.uuid)
            }
            // The instance is closed before the stored requests are cleared on another thread.
            RealmManager.closeRealmInstance(realmInstance)
            // The queued requests are deleted on a single background thread after they were handed
            // to the socket above, so they are not sent again on the next open; shutdown lets that
            // one task finish and then the thread ends.
            val executor = Executors.newSingleThreadExecutor()
            executor.execute {
                RealmManager.clearWSRequests()
            }
            executor.shutdown()
            // RealtimeManager is told about the connection only after the queue flush and the
            // resends.
            RealtimeManager.socketConnected()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            Log.e(TAG, "MESSAGE RECEIVED: $text")
            // Throws JSONException if the text is not a JSON object; json.get below also throws if
            // "type" is missing.
            val json = JSONObject(text)
            // Each branch compares "type" with one enum value; the first match wins and anything
            // unmatched falls to the logging else branch.
            when (json.get("type")) {
                NotificationsTypes.NEW_MESSAGE.value -> {
                    // NEW_MESSAGE payloads without conversation_type are ignored without logging.
                    if (json.has("conversation_type")) {
                        val message = json.getJSONObject("message")
                        // The secure timestamp moves only after sync is done and only when the
                        // message carries a date.
                        if(syncDone && message.has("date"))
                            Utils.updateLastSecureTimestamp(message.getLong("date"))
                        // This is the id sendMessage put in temporary_client_message_id, passed on
                        // so the pending local copy can be related to the server message; null
                        // when the key is absent.
                        val messageTempUUID = if (json.has("temporary_client_message_id")) {
                            json.getString("temporary_client_message_id")
                        } else {
                            null
                        }
                        RealtimeManager.messageReceived(message, messageTempUUID)
                    }
                }
                NotificationsTypes.WRITING_STATUS.value -> {
                    RealtimeManager.writingStatus(
                        json.getString("conversation_id"),
                        json.getString("from"),
                        json.getString("status")
                    )
                }
                NotificationsTypes.MESSAGE_ACK.value -> {
                    RealtimeManager.messageAck(
                        json.getString("from"),
                        json.getString("conversation_id"),
                        json.getLong("message_date"),
                        json.getString("message_id")
                    )
                }
                NotificationsTypes.USER_PRESENCE.value -> {
                    RealtimeManager.userPresenceChanged(
                        json.getJSONObject("presence"),
                        json.getString("from")
                    )
                }
                NotificationsTypes.USER_DETAILS.value -> {
                    RealtimeManager.userDetailsChanged(json.getJSONObject("details"))
                }
                NotificationsTypes.CONVERSATION_OWNER.value -> {
                    // Copies the owners array into a String array; e.g. ["a","b"] becomes
                    // arrayOf("a","b"). getString never yields null, so requireNoNulls passes
                    // whenever every element was read.
                    val newOwners = arrayOfNulls<String>(json.getJSONArray("owners").length())
                    for (i in 0 until json.getJSONArray("owners").length()) {
                        newOwners[i] = json.getJSONArray("owners").getString(i)
                    }
                    RealtimeManager.conversationOwnerChanged(json.getString("conversation_id"), newOwners.requireNoNulls())
                }
                NotificationsTypes.PREVIEW_READY.value -> {
                    // optString with "" means missing ids arrive as empty strings instead of
                    // throwing.
                    RealtimeManager.previewReadyForAttachment(json.optString("conversation_id", ""), json.optString("message_id", ""))
                }
                NotificationsTypes.NEW_MEETING.value -> {
                    RealtimeManager.manageNewMeeting(json)
                }
                NotificationsTypes.MEETING_STATE.value -> {
                    RealtimeManager.manageMeetingState(json)
                }
                NotificationsTypes.MEETING_ANSWERED.value -> {
                    RealtimeManager.manageMeetingAnswered(json)
                }
                NotificationsTypes.MEETING_CLOSED.value -> {
                    RealtimeManager.meetingClosed(json)
                }
                NotificationsTypes.MEETING_JOINED.value -> {
                    RealtimeManager.meetingJoined(json)
                }
                NotificationsTypes.MEETING_MEMBER_JOINED.value -> {
                    RealtimeManager.meetingMemberJoined(json)
                }
                // Leaving and disconnecting share one handler with kicked = false; a kick uses the
                // same handler with kicked = true further down.
                NotificationsTypes.MEETING_MEMBER_LEFT.value, NotificationsTypes.MEETING_MEMBER_DISCONNECTED.value -> {
                    RealtimeManager.meetingMemberLeftDisconnected(json,false)
                }
                NotificationsTypes.MEETING_SESSION_LIST.value -> {
                    RealtimeManager.meetingSessionsList(json)
                }
                //region WebRTC types notifications
                NotificationsTypes.WEBRTC_DATA.value -> {
                    RealtimeManager.webRTCDataReceived(json)
                }
                NotificationsTypes.MEETING_AUDIO_ANSWER.value -> {
                    RealtimeManager.meetingAudioAnswer(json)
                }
                NotificationsTypes.MEETING_WEBCAM_ANSWER.value -> {
                    RealtimeManager.meetingWebcamAnswer(json)
                }
                NotificationsTypes.MEETING_SCREEN_ANSWER.value -> {
                    RealtimeManager.meetingScreenAnswer(json)
                }
                NotificationsTypes.MEETING_VIDEO_INPUT_OFFER.value -> {
                    RealtimeManager.meetingVideoInputOffer(json)
                }
                // Both talking notifications share one handler.
                NotificationsTypes.MEETING_USER_TALKING.value, NotificationsTypes.MEETING_ROOM_USER_TALKING.value ->  {
                    RealtimeManager.meetingUserTalking(json)
                }
                NotificationsTypes.MEETING_MUTED.value -> {
                    RealtimeManager.meetingMuted(json)
                }
                // Matching this type with an empty body keeps it out of the "not recognized" log;
                // nothing else happens.
                NotificationsTypes.MEETING_AUDIO_OFFERED.value -> {

                }
                NotificationsTypes.MEETING_WEBCAM_OFFERED.value -> {
                    // Offered and closed notifications map to one handler, naming only the flag
                    // for the medium that changed: webcam or screen, true when offered and false
                    // when closed.
                    RealtimeManager.meetingChangeSessionDesiderata(json, webcam = true)
                }
                NotificationsTypes.MEETING_SCREEN_OFFERED.value -> {
                    RealtimeManager.meetingChangeSessionDesiderata(json, screen = true)
                }
                NotificationsTypes.MEETING_WEBCAM_CLOSED.value -> {
                    RealtimeManager.meetingChangeSessionDesiderata(json, webcam = false)
                }
                NotificationsTypes.MEETING_SCREEN_CLOSED.value -> {
                    RealtimeManager.meetingChangeSessionDesiderata(json, screen = false)
                }
                // The audio, webcam and screen connection statuses all go to the same handler with
                // the raw JSON.
                NotificationsTypes.MEETING_AUDIO_CONNECTION_STATUS.value -> {
                    RealtimeManager.meetingChangeSessionConnection(json)
                }
                NotificationsTypes.MEETING_WEBCAM_CONNECTION_STATUS.value -> {
                    RealtimeManager.meetingChangeSessionConnection(json)
                }
                NotificationsTypes.MEETING_SCREEN_CONNECTION_STATUS.value -> {
                    RealtimeManager.meetingChangeSessionConnection(json)
                }
                NotificationsTypes.MEETING_SESSION_CONNECTION_STATUS.value -> {
                    RealtimeManager.meetingSessionConnectionStatus(json)
                }
                //endregion
                NotificationsTypes.MEETING_USER_MUTED.value -> {
                    // Mute and unmute share one handler, told apart by the boolean.
                    RealtimeManager.meetingUserMuted(json, true)
                }
                NotificationsTypes.MEETING_USER_UNMUTED.value -> {
                    RealtimeManager.meetingUserMuted(json, false)
                }
                NotificationsTypes.MEETING_SESSION_DESIDERATA.value -> {
                    RealtimeManager.meetingSessionDesiderata(json)
                }
                NotificationsTypes.MEETING_MEMBER_KICKED.value -> {
                    RealtimeManager.meetingMemberLeftDisconnected(json, kicked = true)
                }
                NotificationsTypes.MESSAGE_DELETED.value -> {
                    RealtimeManager.messageDeleted(json)
                }
                NotificationsTypes.MESSAGE_EDITED.value -> {
                    RealtimeManager.messageEdited(json)
                }
                NotificationsTypes.CONVERSATION_MUTED.value -> {
                    RealtimeManager.conversationMuted(json)
                }
                NotificationsTypes.CONVERSATION_CLEARED.value -> {
                    RealtimeManager.conversationCleared(json)
                }
                NotificationsTypes.CONVERSATION_DELETED.value -> {
                    RealtimeManager.conversationDeleted(json)
                }
                NotificationsTypes.USER_ROOM_HASH_RESET.value -> {
                    RealtimeManager.userRoomHashReset(json)
                }
                NotificationsTypes.ROOM_HASH_RESET.value -> {
                    RealtimeManager.roomHashReset(json)
                }
                NotificationsTypes.QUEUED_USER_ADDED.value -> {
                    // Added and left share one handler: true for added, false for left.
                    RealtimeManager.queuedUserAddedOrLeft(json, true)
                }
                NotificationsTypes.QUEUED_USER_LEFT.value -> {
                    RealtimeManager.queuedUserAddedOrLeft(json, false)
                }
                NotificationsTypes.QUEUED_USER_ACCEPTED.value -> {
                    RealtimeManager.queuedUserAccepted(json)
                }
                NotificationsTypes.QUEUED_USER_REJECTED.value -> {
                    RealtimeManager.queuedUserRejected(json)
                }
                NotificationsTypes.USER_JOINED_ROOM.value -> {
                    RealtimeManager.userJoinedRoom(json)
                }
                NotificationsTypes.USER_SESSION_ID.value -> {
                    RealtimeManager.userSessionId(json)
                }
                NotificationsTypes.MEETING_RECORDING_STARTED.value -> {
                    RealtimeManager.meetingRecordStart(json)
                }
                NotificationsTypes.MEETING_RECORDING_STOPPED.value -> {
                    RealtimeManager.meetingRecordStop(json)
                }
                else -> {
                    // Unknown types are only logged with the full payload.
                    Log.e(TAG, "MESSAGE NOT RECOGNIZED: $text")
                }
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.e(TAG, "Socket connection failure")
            // Closes with the normal-closure code 1000 and a localized reason before the local
            // state is reset.
            webSocket.close(1000, TeamApplication.teamContext.getString(R.string.close_connection))

            socketDisconnected()

            // retry connection
            if (response != null && !response.isSuccessful && response.code == ResponseErrorCodes.UNAUTHORIZED.code) {
                ZxAuthProvider.tryToUpdateSession() // try to refresh session cookie
            } else {
                manageSocketConnection()
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Log.e(TAG, "Socket connection closed")
            // Answers the server's close with code 1000, then cancel drops the connection at once;
            // no retry is scheduled from here.
            webSocket.close(1000, null)
            webSocket.cancel()
            socketDisconnected()
        }
    }

    /**
     * Resets all per-connection state; stored meeting sessions are deleted, so after reconnecting
     * they must come from the server again.
     */
    fun socketDisconnected() {
        alreadyRequestedHistoryConversationsUUIDs.clear()
        connectionInProgress = false
        syncDone = false
        RealtimeManager.socketDisconnected()
        RealmManager.deleteAllMeetingSessions()
        NetworkUtils.alreadyRequestedUsers.clear()
        // Nulling the socket last makes isConnected false and lets connectSocket open a new
        // socket.
        webSocket = null
    }

    /**
     * Reflects the stored field: true from onOpen until socketDisconnected or disconnectSocket
     * runs.
     */
    fun isConnected(): Boolean = webSocket != null

    fun connectSocket() {
        // Without an auth cookie no attempt is made, and connectionInProgress stays unchanged.
        if (PreferencesManager.authToken.isEmpty()) {
            Log.e(TAG, "Cannot connect socket, missing authentication token!")
            return
        }
        if (connectionInProgress) {
            Log.e(TAG, "Another connection attempt is in progress, aborting...")
            return
        }
        lastConnectionTimestamp = System.currentTimeMillis()
        val request: Request = Request.Builder()
            .url(PreferencesManager.wsURL)
            .header("Cookie", PreferencesManager.authToken)
            .build()
        // When a socket is already stored, nothing is opened and connectionInProgress is not set;
        // otherwise OkHttp connects asynchronously and reports through webSocketListener.
        if (webSocket == null) {
            connectionInProgress = true
            NetworkManager.client.newWebSocket(request, webSocketListener)
        }
    }

    /**
     * Cancels the retry loop first so it cannot reconnect, then closes with code 1000;
     * socketDisconnected is not called here, so connectionInProgress and the requested-id lists
     * keep their values.
     */
    fun disconnectSocket() {
        retryConnectionHandler?.removeCallbacksAndMessages(null)
        retryConnectionHandler = null

        webSocket?.close(1000, TeamApplication.teamContext.getString(R.string.close_connection))
        webSocket = null
        syncDone = false
    }

    /**
     * Starts at most one retry loop: while the handler exists, further calls return at once.
     */
    fun manageSocketConnection() {
        if(retryConnectionHandler != null)
            return

        retryConnectionHandler = Handler(Looper.getMainLooper())
        // Runs at once, then every 5000 ms while no socket is stored; e.g. a failure at 0 s gives
        // attempts at 0, 5 and 10 s, and each one returns early while an earlier attempt is still
        // in progress. Once a socket is stored the runnable stops reposting.
        retryConnectionHandler?.post(object : Runnable {
            override fun run() {
                if (webSocket == null) {
                    Log.e(TAG, "Socket reconnection attempt...")
                    connectSocket()
                    retryConnectionHandler?.postDelayed(this, 5000)
                }
            }
        })
    }
    //endregion

    //region Commands
    fun sendMessage(text: String, conversationUUID: String, repliedMessageUUID: String?, tempUUID: String) {
        // Nothing is sent while the socket is null; onOpen resends the temporary text messages
        // found in Realm with their same tempUUID.
        val messageJSONObject = JSONObject()
        messageJSONObject.put("type", WSCommands.SEND_TEXT_MESSAGE.value)
        messageJSONObject.put("conversation_id", conversationUUID)
        messageJSONObject.put("text_message", text)
        messageJSONObject.put("temporary_client_message_id", tempUUID)
        // replied_to is added only for replies.
        if (repliedMessageUUID != null)
            messageJSONObject.put("replied_to", repliedMessageUUID)
        Log.e(TAG, "MESSAGE SENDED: $messageJSONObject")
        webSocket?.send(messageJSONObject.toString())
    }

    /**
     * Only the first UUID in the list goes into message_id, and an empty list makes first() throw
     * NoSuchElementException.
     */
    fun messageEdit(conversationUUID: String, messageUUIDs: List<String>, text: String? = null) {
        //TODO adjust for multiple messages
        val messageJSON = JSONObject()
        messageJSON.put("type", WSCommands.EDIT_MESSAGE_EDIT.value)
        messageJSON.put("conversation_id", conversationUUID)
        messageJSON.put("message_id", messageUUIDs.first())
        // With a null text, put removes the key, so "text" is left out of the command.
        messageJSON.put("text", text)

        Log.e(TAG, "MESSAGE EDITED: $messageJSON")
        webSocket?.send(messageJSON.toString())
    }

    fun messageDelete(conversationUUID: String, deleteMessageUUIDs: List<String>) {
        val messageJSONObject = JSONObject()
        messageJSONObject.put("type", WSCommands.EDIT_MESSAGE_DELETE.value)
        messageJSONObject.put("conversation_id", conversationUUID)
        // All ids go in one message_ids array; an empty list sends an empty array.
        messageJSONObject.put("message_ids", JSONArray(deleteMessageUUIDs))
        Log.e(TAG, "MESSAGE DELETED: $messageJSONObject")
        webSocket?.send(messageJSONObject.toString())
    }

    fun messageForward(conversationUUID: String, messageUUID: String, forwardConversationUUIDs: List<String>) {
        val messageJSONObject = JSONObject()
        messageJSONObject.put("type", WSCommands.EDIT_MESSAGE_FORWARD.value)
        messageJSONObject.put("conversation_id", conversationUUID)
        messageJSONObject.put("message_id", messageUUID)
        // One command forwards a single message to every conversation in forward_to.
        messageJSONObject.put("forward_to", JSONArray(forwardConversationUUIDs))
        Log.e(TAG, "MESSAGE FORWARDED: $messageJSONObject")
        webSocket?.send(messageJSONObject.toString())
    }

    fun sendMessageAck(conversationUUID: String, messageUUID: String) {
        val messageJSONObject = JSONObject()
        messageJSONObject.put("type", WSCommands.SEND_MESSAGE_ACK.value)
        messageJSONObject.put("conversation_id", conversationUUID)
        messageJSONObject.put("message_id", messageUUID)
        Log.e(TAG, "ACK SENDED: $messageJSONObject")
        // Unlike the other commands, an ack sent while offline is stored in Realm and sent by the
        // flush loop in onOpen.
        if (webSocket != null) {
            webSocket?.send(messageJSONObject.toString())
        } else
            // queue the ack until the socket is connected again
            RealmManager.createOrUpdateWSRequest(messageJSONObject.toString())
    }

    fun sendWritingStatus(conversationUUID: String, status: String) {
        val statusJSONObject = JSONObject()
        statusJSONObject.put("type", WSCommands.SEND_WRITING_STATUS.value)
        statusJSONObject.put("conversation_id", conversationUUID)
        statusJSONObject.put("status", status)
        Log.e(TAG, "STATUS SENDED: $statusJSONObject")
        // A writing status sent while offline is dropped.
        webSocket?.send(statusJSONObject.toString())
    }

    /**
     * Null arguments remove their keys, so they are simply left out of the JSON.
     */
    fun joinMeeting(conversationUUID: String? = null, tempUUID: String? = null) {
        val joinMeetingJSON = JSONObject()
        joinMeetingJSON.put("type", WSCommands.JOIN_MEETING.value)
        joinMeetingJSON.put("conversation_id", conversationUUID)
        joinMeetingJSON.put("temporary_client_meeting_id", tempUUID)
        // From API version 8 the initial media state is sent; audio_muted is the inverse of the
        // microphone flag, e.g. microphone on and camera off give
        // {"audio_muted":false,"webcam":false}.
        if(PreferencesManager.apiVersion >= 8)
        {
            val desiderata = JSONObject()
            desiderata.put("audio_muted", !CallManager.microphoneEnabledAtStart)
            desiderata.put("webcam", CallManager.cameraEnabledAtStart)
            joinMeetingJSON.put("desiderata", desiderata)
        }

        webSocket?.send(joinMeetingJSON.toString())
    }

    /**
     * Uses the same JOIN_MEETING type but addresses the meeting by id and sends with_audio with
     * the microphone flag as is, not inverted.
     */
    fun joinMeetingRoom(meetingID: String) {
        val joinMeetingJSON = JSONObject()
        joinMeetingJSON.put("type", WSCommands.JOIN_MEETING.value)
        joinMeetingJSON.put("meeting_id", meetingID)
        joinMeetingJSON.put("with_audio", CallManager.microphoneEnabledAtStart)
        joinMeetingJSON.put("with_webcam", CallManager.cameraEnabledAtStart)
        webSocket?.send(joinMeetingJSON.toString())
    }

    fun refreshMeetingSession(meetingID: String) {
        val refreshJSONObject = JSONObject()
        refreshJSONObject.put("type", WSCommands.REFRESH_MEETING_SESSION.value)
        refreshJSONObject.put("meeting_id", meetingID)
        webSocket?.send(refreshJSONObject.toString())
    }

    fun leaveMeeting(meetingID: String? = null, conversationUUID: String? = null) {
        // With neither id given, nothing is sent.
        if(meetingID.isNullOrEmpty() && conversationUUID.isNullOrEmpty())
            return
        val leaveMeetingJSON = JSONObject()
        leaveMeetingJSON.put("type", WSCommands.LEAVE_MEETING.value)
        // The key depends on meetingTabVisible: a visible tab sends meeting_id, otherwise
        // conversation_id; if the chosen value is null, put removes the key and only "type" goes
        // out.
        if(PreferencesManager.meetingTabVisible())
            leaveMeetingJSON.put("meeting_id", meetingID)
        else
            leaveMeetingJSON.put("conversation_id", conversationUUID)

        webSocket?.send(leaveMeetingJSON.toString())
    }

    fun sendMeetingAnswer(meetingID: String, answerType: MeetingAnswerType) {
        // Below API version 7 the answer is not sent at all.
        if (PreferencesManager.apiVersion >= 7) {
            val messageJSONObject = JSONObject()
            messageJSONObject.put("type", WSCommands.SEND_MEETING_ANSWER.value)
            messageJSONObject.put("meeting_id", meetingID)
            messageJSONObject.put("answer", answerType.value)
            webSocket?.send(messageJSONObject.toString())
        }
    }
    //endregion

    //region WebRTC Signaling Commands
    fun sendWebRTCData(userID: String, sessionID: String, meetingID: String, data: String) {
        val messageJSONObject = JSONObject()
        messageJSONObject.put("type", WSCommands.SEND_WEBRTC_DATA.value)
        messageJSONObject.put("user_id", userID)
        messageJSONObject.put("session_id", sessionID)
        messageJSONObject.put("meeting_id", meetingID)
        // The data string is sent as one string value, not parsed into JSON.
        messageJSONObject.put("data", data)
        Log.e(TAG, "SEND_WEBRTCDATA $messageJSONObject")
        webSocket?.send(messageJSONObject.toString())
    }

    fun sendMeetingAudioOffer(meetingID: String, sdpDescription: String) {
        val meetingAudioOfferObj = JSONObject()
        val offerObject = JSONObject()
        meetingAudioOfferObj.put("type", WSCommands.MEETING_AUDIO_OFFER.value)
        meetingAudioOfferObj.put("meeting_id", meetingID)

        // The SDP is wrapped in a nested object {"type":"offer","sdp":...} under
        // rtc_session_description; the webcam and screen offers below use the same shape.
        offerObject.put("type", "offer")
        offerObject.put("sdp", sdpDescription)

        meetingAudioOfferObj.put("rtc_session_description", offerObject)
        Log.e(TAG, "meeting_audio_offer $meetingAudioOfferObj")
        webSocket?.send(meetingAudioOfferObj.toString())
    }

    fun sendMeetingWebcamOffer(meetingID: String, sdpDescription: String) {
        val sendMeetingWebcamOffer = JSONObject()
        val offerWebcamObject = JSONObject()
        sendMeetingWebcamOffer.put("type", WSCommands.MEETING_WEBCAM_OFFER.value)
        sendMeetingWebcamOffer.put("meeting_id", meetingID)

        offerWebcamObject.put("type", "offer")
        offerWebcamObject.put("sdp", sdpDescription)

        sendMeetingWebcamOffer.put("rtc_session_description", offerWebcamObject)
        Log.e(TAG, "${WSCommands.MEETING_WEBCAM_OFFER.value} $sendMeetingWebcamOffer")
        webSocket?.send(sendMeetingWebcamOffer.toString())
    }

    /**
     * Tells the server the local webcam stream is closed for this meeting.
     */
    fun meetingCloseWebcam(meetingID: String) {
        val closeWC = JSONObject()
        closeWC.put("type", WSCommands.MEETING_CLOSE_WEBCAM.value)
        closeWC.put("meeting_id", meetingID)
        webSocket?.send(closeWC.toString())
    }

    fun sendMeetingScreenOffer(meetingID: String, sdpDescription: String) {
        val sendMeetingScreenOffer = JSONObject()
        val offerScreenObject = JSONObject()
        sendMeetingScreenOffer.put("type", WSCommands.MEETING_SCREEN_OFFER.value)
        sendMeetingScreenOffer.put("meeting_id", meetingID)

        offerScreenObject.put("type", "offer")
        offerScreenObject.put("sdp", sdpDescription)

        sendMeetingScreenOffer.put("rtc_session_description", offerScreenObject)
        Log.e(TAG, "${WSCommands.MEETING_SCREEN_OFFER.value} $sendMeetingScreenOffer")
        webSocket?.send(sendMeetingScreenOffer.toString())
    }

    /**
     * Declared so Java callers see the JSONException that JSONObject.put can throw.
     */
    @Throws(JSONException::class)
    fun meetingCloseScreen(meetingID: String) {
        val closeScreen = JSONObject()
        closeScreen.put("type", WSCommands.MEETING_CLOSE_SCREEN.value)
        closeScreen.put("meeting_id", meetingID)
        webSocket?.send(closeScreen.toString())
    }

    fun sendMeetingVideoInputAnswer(meetingID: String, sdpDescription: String) {
        val sendMeetingVideoInputAnswer = JSONObject()
        val answerObject = JSONObject()
        sendMeetingVideoInputAnswer.put("type", WSCommands.MEETING_VIDEO_INPUT_ANSWER.value)
        sendMeetingVideoInputAnswer.put("meeting_id", meetingID)

        // Same nested shape as the offers, but with type "answer" for the server's video input
        // offer.
        answerObject.put("type", "answer")
        answerObject.put("sdp", sdpDescription)

        sendMeetingVideoInputAnswer.put("rtc_session_description", answerObject)
        Log.e(TAG, "${WSCommands.MEETING_VIDEO_INPUT_ANSWER.value} $sendMeetingVideoInputAnswer")
        webSocket?.send(sendMeetingVideoInputAnswer.toString())
    }
    //endregion

    //region Mute menage
    fun meetingMuteUser(meetingID: String, sessionCall: MeetingSessionCall, muted: Boolean = true) {
        val meetingMuteUserObject = JSONObject()
        meetingMuteUserObject.put("type", WSCommands.MEETING_MUTE_USER.value)
        meetingMuteUserObject.put("meeting_id", meetingID)
        meetingMuteUserObject.put("session_id", sessionCall.sessionID)
        // user_id and muted are added only when the meeting tab is visible; otherwise only
        // meeting_id and session_id are sent and the muted argument is not used.
        if(PreferencesManager.meetingTabVisible())
        {
            meetingMuteUserObject.put("user_id", sessionCall.userID)
            meetingMuteUserObject.put("muted", muted)
        }
        webSocket?.send(meetingMuteUserObject.toString())
    }

    /**
     * Sends the user's own mute state for the meeting; like the other commands it is dropped while
     * no socket is stored.
     */
    fun meetingSelfMuteControl(meetingID: String, muted: Boolean) {
        val conversationMuteObj = JSONObject()

        conversationMuteObj.put("type", WSCommands.MEETING_SELF_MUTE_CONTROL.value)
        conversationMuteObj.put("muted", muted)
        conversationMuteObj.put("meeting_id", meetingID)

        webSocket?.send(conversationMuteObj.toString())
    }
    //endregion
}
