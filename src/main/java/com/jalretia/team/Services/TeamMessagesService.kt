/*
 * Receives Firebase Cloud Messaging pushes and keeps the registration token. Each new token is
 * saved in PreferencesManager.firebaseToken. Data messages are handled only while
 * RealtimeManager.isBackground is true: the "body" entry is parsed as JSON, and its "type" string
 * picks the RealtimeManager handler, which gets the parsed payload or a named part of it.
 */
package com.jalretia.team.Services

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Realtime.RealtimeManager
import com.jalretia.team.utils.Enums
import org.json.JSONObject

class TeamMessagesService: FirebaseMessagingService() {

    val TAG: String = "TeamMessagesService"

    override fun onNewToken(token: String) {
        Log.e(TAG, "Refreshed token")
        PreferencesManager.firebaseToken = token
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // When isBackground is false the push is ignored here entirely.
        if (RealtimeManager.isBackground) {
            // Check if message contains a data payload.
            if (remoteMessage.data.isNotEmpty()) {

                // A data payload with no "body" key ends handling; a body that is not valid JSON
                // makes the JSONObject constructor throw JSONException, which is not caught here.
                val json = remoteMessage.data["body"] ?: return

                val jsonObject = JSONObject(json)
                Log.e(TAG, json)

                // A payload with no "type", or with a type that no branch matches, is logged above
                // and then dropped.
                if (jsonObject.has("type")) {
                    val notificationType = jsonObject.getString("type")
                    if (notificationType == Enums.NotificationsTypes.NEW_MESSAGE.value) {
                        // NEW_MESSAGE passes only the nested "message" object, with null as the
                        // second argument; a missing key here or in the other branches throws
                        // JSONException.
                        RealtimeManager.messageReceived(jsonObject.getJSONObject("message"), null)
                    } else if (notificationType == Enums.NotificationsTypes.MESSAGE_ACK.value) {
                        // MESSAGE_ACK unpacks four fields, and message_date must be readable as a
                        // long.
                        RealtimeManager.messageAck(jsonObject.getString("from"),
                            jsonObject.getString("conversation_id"),
                            jsonObject.getLong("message_date"),
                            jsonObject.getString("message_id")
                        )
                    } else if (notificationType == Enums.NotificationsTypes.USER_PRESENCE.value) {
                        RealtimeManager.userPresenceChanged(jsonObject.getJSONObject("presence"), jsonObject.getString("from"))
                    } else if (notificationType == Enums.NotificationsTypes.USER_DETAILS.value) {
                        RealtimeManager.userDetailsChanged(jsonObject.getJSONObject("details"))
                    } else if (notificationType == Enums.NotificationsTypes.MESSAGE_DELETED.value) {
                        // The delete, edit, meeting and room-join types pass the whole parsed
                        // payload, so RealtimeManager does the field lookups for them.
                        RealtimeManager.messageDeleted(jsonObject)
                    } else if (notificationType == Enums.NotificationsTypes.MESSAGE_EDITED.value) {
                        RealtimeManager.messageEdited(jsonObject)
                    } else if (notificationType == Enums.NotificationsTypes.NEW_MEETING.value) {
                        RealtimeManager.manageNewMeeting(jsonObject)
                    } else if (notificationType == Enums.NotificationsTypes.MEETING_ANSWERED.value) {
                        RealtimeManager.manageMeetingAnswered(jsonObject)
                    } else if (notificationType == Enums.NotificationsTypes.MEETING_CLOSED.value) {
                        RealtimeManager.meetingClosed(jsonObject)
                    } else if (notificationType == Enums.NotificationsTypes.USER_JOINED_ROOM.value) {
                        RealtimeManager.userJoinedRoom(jsonObject)
                    }
                }
            }
        }
    }
}
