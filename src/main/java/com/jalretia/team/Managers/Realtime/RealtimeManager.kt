/*
 * Turns events from the realtime socket into local storage updates and listener callbacks. Socket
 * handlers call one method per event kind, and each method reads the fields it needs from the
 * event JSON, writes changes through RealmManager, and then calls the matching method on every
 * registered RealmManagerInterface. When an event refers to a conversation or user that is not
 * stored yet, the method first asks NetworkManager for it and finishes the work inside the OkHttp
 * callback, and only if the response succeeds. The listener list and the isBackground flag are
 * shared by all callers, and isBackground decides how an incoming call is shown. A method that
 * opens a Realm instance releases it before returning, so work deferred to a network callback
 * never uses that instance.
 */
package com.jalretia.team.Managers.Realtime

import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalretia.team.Activities.Call.IncomingCallActivity
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Call.MeetingRoomsManager
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Network.NetworkUtils
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Call.MeetingCall
import com.jalretia.team.Models.Call.MeetingSessionCall
import com.jalretia.team.Models.Call.MeetingSessionConnection
import com.jalretia.team.Models.Call.MeetingSessionDesiderata
import com.jalretia.team.Models.Call.TrackInfo
import com.jalretia.team.Models.Realm.MeetingSession
import com.jalretia.team.Models.Realm.Member
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import io.realm.Realm
import me.leolin.shortcutbadger.ShortcutBadger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

@Suppress("unused")
object RealtimeManager {

    const val TAG = "RealtimeManager"

    /** Socket threads notify while screens add and remove themselves: each loop goes over a snapshot. */
    private val listeners = CopyOnWriteArrayList<RealtimeManagerInterface>()
    /**
     * Only manageIncomingCall reads this flag. It starts as true, so until other code sets it to
     * false an incoming call is shown as a system notification rather than as
     * IncomingCallActivity.
     */
    var isBackground = true

    //region NOTIFY ACTIONS

    fun addListener( listener: RealtimeManagerInterface ) {
        // The contains check keeps each listener in the list at most once, so a listener that
        // registers twice is still called only once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener( listener: RealtimeManagerInterface ) {
        // Removing a listener that was never added changes nothing.
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * Tells every listener that the socket is connected. No state is changed here.
     */
    fun socketConnected() {
        for ( listener in listeners ){
            listener.onSocketConnected()
        }
    }

    fun socketDisconnected() {
        for ( listener in listeners ){
            listener.onSocketDisconnected()
        }
    }

    fun conversationsSyncDone() {
        // The flag is set before the loop so that a listener reading WSManager.syncDone inside
        // onConversationsSyncDone already sees true.
        WSManager.syncDone = true
        for ( listener in listeners ){
            listener.onConversationsSyncDone()
        }
    }

    //endregion

    //region CONVERSATIONS

    fun conversationEdit(convUUID: String) {
        // Besides socket handlers, this is also called from inside this object after a topic
        // change, an owner change or a membership refetch, so listeners reload the conversation
        // from storage.
        for ( listener in listeners ){
            listener.onConversationEdit(convUUID)
        }
    }

    fun conversationCreated(convUUID: String) {
        for ( listener in listeners ){
            listener.onConversationCreated(convUUID)
        }
    }

    /**
     * Stores a user's presence and lastSeen, then notifies listeners. An event without "type" is
     * dropped entirely and no listener is called.
     */
    fun userPresenceChanged(presence: JSONObject, userUUID: String) {

        var lastSeen : Long? = null
        if (presence.has("type")) {

            val type = presence.getString("type")
            // The ONLINE value clears lastSeen. Any other type needs "last_seen", and getLong
            // throws if it is missing. For example, a non-online type with last_seen 1234 stores
            // lastSeen 1234 together with that type string.
            if (type == Enums.PresenceType.ONLINE.value) {
                lastSeen = null
            } else {
                lastSeen = presence.getLong("last_seen")
            }

            // The raw type string is what gets stored as the status. It is not mapped through the
            // enum.
            val userPresenceStatus = presence.getString("type")

            RealmManager.updatePresenceForUser(userUUID, lastSeen, userPresenceStatus)

            for ( listener in listeners ){
                listener.onPresenceChanged(userUUID)
            }
        }
    }

    fun userDetailsChanged(user: JSONObject) {

        // If the parser returns null, nothing is stored and no listener is told.
        val parsedUser = NetworkUtils.parseUserJSONObject(user)
        parsedUser?.let {
            RealmManager.createOrUpdateUser(parsedUser)

            for ( listener in listeners ){
                listener.onUserDetailsChanged(parsedUser.uuid)
            }
        }
    }

    fun previewReadyForAttachment(convUUID: String, messageUUID: String) {
        // Both ids must be non-empty. Otherwise the event is dropped before any listener sees it.
        if (convUUID.isEmpty() || messageUUID.isEmpty())
            return

        for ( listener in listeners ){
            listener.previewReady(convUUID, messageUUID)
        }
    }

    /**
     * Stores the new owner list and announces a conversation edit. If the conversation is not in
     * Realm, the server copy is requested first, and the same update runs only when that request
     * succeeds. A failed request is only logged.
     */
    fun conversationOwnerChanged(conversation_ID: String, ownersUsersIDs: Array<String>) {
        val realm = RealmManager.getRealmInstance()
        // This lambda does not touch realm, because that instance is closed at the end of this
        // method, possibly before the network callback runs.
        val successcode: () -> Unit = {
            RealmManager.updateConversationOwners(conversation_ID, ownersUsersIDs)
            conversationEdit(conversation_ID)
        }
        val conversation = RealmManager.getConversation(conversation_ID, realm)
        val conversationExists = conversation!= null
        if (conversationExists) {
            successcode()
        } else {
            NetworkManager.getConversation(conversation_ID, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e(TAG, "Unable to get conversation", e)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful)
                        successcode()
                    // The OkHttp response is closed whether or not it succeeded, which releases
                    // its connection.
                    response.close()
                }
            })
        }
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Both ids are required. The stored message is flagged as deleted, and the conversation's
     * notification is rebuilt with false as the second argument, as for edits, whereas a new
     * message from another user passes true.
     */
    fun messageDeleted(response: JSONObject) {
        var conversationUUID: String? = null
        var messageUUID: String? = null

        if (response.has("conversation_id"))
            conversationUUID = response.getString("conversation_id")
        if (response.has("message_id"))
            messageUUID = response.getString("message_id")

        if (!conversationUUID.isNullOrEmpty() && !messageUUID.isNullOrEmpty()) {
            RealmManager.setMessageDeleted(messageUUID)
            NotificationsManager.showNotification(conversationUUID, false)
        }
    }

    fun messageEdited(response: JSONObject) {
        if (response.has("message")) {
            val message = response.getJSONObject("message")
            if (message.has("id")) {
                val realm = RealmManager.getRealmInstance()
                // Only messages already stored are rewritten. An edit for an unknown message is
                // ignored, so an edit event cannot create a message.
                val existingMessage = RealmManager.getMessage(message.getString("id"), realm)
                val messageExists = existingMessage!= null
                if (messageExists) {
                    val alteredMessage = RealmManager.createOrUpdateMessage(message)

                    alteredMessage.conversationUUID?.let {
                        NotificationsManager.showNotification(it, false)
                    }
                }
                RealmManager.closeRealmInstance(realm)
            }
        }
    }

    /**
     * Maps the notification_status string to a ConversationNotificationStatus and stores it. The
     * event is ignored if either field is absent or empty.
     */
    fun conversationMuted(response: JSONObject) {
        var conversationUUID: String? = null
        var status: String? = null

        if (response.has("conversation_id"))
            conversationUUID = response.getString("conversation_id")
        if (response.has("notification_status"))
            status = response.getString("notification_status")

        if (!conversationUUID.isNullOrEmpty() && !status.isNullOrEmpty()) {
            val muted = Enums.ConversationNotificationStatus.getConversationStatusFromValue(status)
            RealmManager.setConversationNotificationStatus(conversationUUID, muted)
        }
    }

    /**
     * Stores the clear timestamp as the conversation's last clear date. If the event has an id but
     * no timestamp, nothing is changed.
     */
    fun conversationCleared(response: JSONObject) {
        if (response.has("conversation_id")) {
            val conversationUUID = response.getString("conversation_id")

            if (response.has("clear_conversation_timestamp")) {
                val clearTimestamp = response.getLong("clear_conversation_timestamp")

                RealmManager.setConversationLastClearDate(conversationUUID, clearTimestamp)
            }
        }
    }

    /**
     * Removes the local copy of the conversation. The instance is closed directly with
     * realm.close() instead of through RealmManager.
     */
    fun conversationDeleted(response: JSONObject) {
        if (response.has("conversation_id")) {
            val conversationUUID = response.getString("conversation_id")

            val realm = RealmManager.getRealmInstance()
            RealmManager.deleteConversation(conversationUUID, realm)
            realm.close()
        }
    }

    fun userRoomHashReset( jsonResponse: JSONObject ){
        if ( jsonResponse.has( "hash" ) ) {
            // The new hash is saved before the listeners run, so updateUserRoomURL reads the new
            // value from PreferencesManager.
            PreferencesManager.personalRoomHash = jsonResponse.getString("hash")
            for (listener in listeners) {
                listener.updateUserRoomURL()
            }
        }
    }

    fun roomHashReset( response: JSONObject ){
        // optString with an empty default turns a missing key into "", which the isNotEmpty check
        // below then rejects.
        val conversationUUID = response.optString( "room_id", "" )
        val newHash = response.optString( "hash", "" )
        if ( conversationUUID.isNotEmpty() && newHash.isNotEmpty() ){
            RealmManager.updateConversationRoomHash(conversationUUID, newHash)
        }
    }

    //endregion

    //region CONFERENCE

    private fun manageQueuedUserChanged( conversationUUID: String, userUUID: String, value: Boolean ){
        // Updates a conversation's queued users for one user id, passing value through to
        // RealmManager unchanged. For another user whose stored email is null or empty, or who is
        // not stored at all, the user details are fetched first and the update runs only on a
        // successful response. The current user, or a user with an email, is updated at once.
        val realm = RealmManager.getRealmInstance()
        val onSuccess: () -> Unit = {
            RealmManager.updateConversationQueuedUsers( conversationUUID, NetworkUtils.parseMemberFromUserID( userUUID, conversationUUID ).filterIsInstance<Member>(), value )
        }

        if ( userUUID != PreferencesManager.userUUID ){
            val user = RealmManager.getUser( userUUID , realm )
            val userEmail = user?.email
            if (userEmail.isNullOrEmpty())
                NetworkManager.getUserDetails(userUUID, object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.e(TAG, "Unable to get user details", e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful)
                            onSuccess()
                        response.close()
                    }
                })
            else{
                onSuccess()
            }
        }else{
            onSuccess()
        }
        // onSuccess does not use this instance, so closing it here does not affect a deferred
        // update.
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Missing ids become empty strings and are still passed on. Listeners are called right away,
     * which can be before a queue update that waits on the user-details request.
     */
    fun queuedUserAccepted( response: JSONObject ){
        val roomUUID = response.optString( "room_id", "" )
        val userUUID = response.optString( "user_id", "" )
        manageQueuedUserChanged( roomUUID, userUUID ,false )

        for ( listener in listeners ){
            listener.queuedUserAccepted( roomUUID, userUUID )
        }
    }

    /**
     * Follows the same path as queuedUserAccepted: the same queue update with false, then the
     * rejected callback.
     */
    fun queuedUserRejected( response: JSONObject ){
        val roomUUID = response.optString( "room_id", "" )
        val userUUID = response.optString( "user_id", "" )
        manageQueuedUserChanged( roomUUID, userUUID ,false )

        for ( listener in listeners ){
            listener.queuedUserRejected( roomUUID, userUUID )
        }
    }

    fun userJoinedRoom( response: JSONObject ){
        // All four keys must be present, even though invited_by is not read below.
        if ( response.has( "conversation_id" ) && response.has( "user_id" )
                && response.has( "invited_by" ) && response.has( "temporary" ) ){
            val realm = RealmManager.getRealmInstance()
            // refresh brings this instance up to the latest committed state, so writes made on
            // other threads are visible to the getConversation check.
            realm.refresh()

            val conversationID = response.getString( "conversation_id" )
            val userID = response.getString( "user_id" )
            val temporary = response.getBoolean( "temporary" )

            // Only a permanent join of the current user is managed here.
            if ( userID == PreferencesManager.userUUID && !temporary ){
                val successCode: () -> Unit = {
                    conversationCreated(conversationID)
                }

                // If the joined conversation is stored, listeners hear about it at once. Otherwise
                // they hear about it only after the server returns it.
                if ( RealmManager.getConversation(conversationID, realm) != null ){
                    successCode()
                }else{
                    NetworkManager.getConversation(conversationID, object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            Log.e(TAG, "Unable to get conversation", e)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            if (response.isSuccessful)
                                successCode()
                            response.close()
                        }
                    })
                }
            }
            RealmManager.closeRealmInstance(realm)
        }
    }

    fun userSessionId( response: JSONObject ){
        if ( response.has( "session_id" ) ){
            val sessionID = response.getString( "session_id" )
            // Replaces the current session with this session id for the logged-in user.
            // meetingMemberLeftDisconnected later compares against this session id to decide
            // whether to close the call.
            MeetingRoomsManager.currentSession = MeetingSessionCall( sessionID, PreferencesManager.userUUID )
        }
    }

    fun queuedUserAddedOrLeft( response: JSONObject, added: Boolean){
        // getString throws if either key is missing, unlike queuedUserAccepted, which falls back
        // to empty strings.
        val roomId = response.getString( "room_id")
        val userId = response.getString( "user_id")
        manageQueuedUserChanged( roomId, userId, added )
    }

    fun webRTCDataReceived( response: JSONObject ){
        // The "data" field holds JSON encoded as a string, so Gson parses it into a JsonObject
        // before it is handed to listeners.
        val data = Gson().fromJson(response.getString("data"), JsonObject::class.java)
        val fromSession = response.getString("from_session")
        val user = response.getString("from")

        for (listener in listeners) {
            listener.webRTCDataReceived( data, fromSession, user )
        }
    }

    //endregion

    //region MESSAGES

    fun manageMessageReception( conversationID: String,
                                messageJSONObject: JSONObject,
                                temporaryMessageUUID: String? ){
        // Stores one incoming message and then acts on its type. Control types edit the stored
        // conversation, its members or a call notification. Any other type counts as a chat
        // message, which updates the unread list, the notification and the launcher badge.
        val realm = RealmManager.getRealmInstance()

        // Nothing to manage if the conversation is not in the database.
        val conversation = RealmManager.getConversation(conversationID, realm) ?: run {
            // Every early return closes the instance first, since the close at the end of the
            // method would be skipped.
            RealmManager.closeRealmInstance(realm)
            return
        }


        // The lookup above uses the conversationID parameter, while the rest of the method uses
        // the message's own conversation_id.
        if (!messageJSONObject.has("conversation_id")) {
            RealmManager.closeRealmInstance(realm)
            return
        }

        // Create or update the message.
        RealmManager.createOrUpdateMessage(messageJSONObject,
                temporaryMessageUUID)

        /* Control messages are used to send information to clients and are not meant to be
         * shown to the users; any other type is handled as a standard message.
         */
        if (messageJSONObject.has("type")) {
            val convUID = messageJSONObject.getString("conversation_id")
            val messageType = messageJSONObject.getString("type")
            // A topic change carries the new topic in the message, so it is written locally
            // without a server request.
            if (messageType == Enums.MessageTypes.CONV_TOPIC_CHANGED.value) {
                val newTopic = messageJSONObject.getString("topic")
                RealmManager.updateConversationTopic(convUID, newTopic)
                conversationEdit(convUID)
            } else if (messageType == Enums.MessageTypes.CONV_PICTURE_CHANGED.value) {
                // A picture change carries no picture data here, so the conversation is refetched,
                // and listeners are told only after a successful response.
                NetworkManager.getConversation(convUID, object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.e(TAG, "Unable to get conversation", e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful)
                            conversationEdit(convUID)
                        response.close()
                    }
                })
            } else if (messageType == Enums.MessageTypes.CONV_MEMBER_JOINED.value) {
                // A new member is not read from the message. The whole conversation is refetched
                // instead.
                NetworkManager.getConversation(convUID, object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.e(TAG, "Unable to get conversation", e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful)
                            conversationEdit(convUID)
                        response.close()
                    }
                })
            } else if (messageType == Enums.MessageTypes.KICKED_MEMBER.value) {
                // member_id is read with getString, so a kick message without it throws. If the
                // current user was kicked, the whole conversation is dropped. Otherwise only that
                // member is removed.
                val memberUUID = messageJSONObject.getString("member_id")
                if (memberUUID == PreferencesManager.userUUID) {
                    RealmManager.deleteConversation(convUID, realm)
                } else {
                    RealmManager.deleteMember(memberUUID, convUID, realm)
                }
            } else if (messageType == Enums.MessageTypes.CONVERSATION_MEMBER_LEFT.value) {
                // The member is removed first. If the current user left a conversation that is not
                // a channel, the conversation itself is deleted. In every other case it is
                // refetched and edited, so a user leaving a channel keeps the channel.
                if (messageJSONObject.has("member_id")) {
                    val memberUUID = messageJSONObject.getString("member_id")
                    RealmManager.deleteMember(memberUUID, convUID, realm)
                    if (memberUUID == PreferencesManager.userUUID && conversation.type != Enums.ConversationTypes.CHANNEL.value) {
                        RealmManager.deleteConversation(convUID, realm)
                    } else {
                        NetworkManager.getConversation(convUID, object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                Log.e(TAG, "Unable to get conversation", e)
                            }

                            override fun onResponse(call: Call, response: Response) {
                                if (response.isSuccessful)
                                    conversationEdit(convUID)
                                response.close()
                            }
                        })
                    }
                }
            } else if (messageType == Enums.MessageTypes.MEETING_ENDED.value) {
                if ( messageJSONObject.has( "participants" ) && messageJSONObject.has( "meeting_id" ) ) {
                    val participants = messageJSONObject.getJSONArray( "participants" )
                    val meetingID    = messageJSONObject.getString( "meeting_id" )
                    val participantsList = arrayListOf<String>()

                    // Non-string entries in participants are skipped.
                    for (i in 0 until participants.length())
                        (participants.get(i) as? String)?.let {
                            participantsList.add(it)
                        }

                    for ( participant in participantsList ){
                        if ( participant == PreferencesManager.userUUID ) {
                            // CANCEL THE NOTIFICATION
                            val notificationText = "incoming_call_$meetingID"
                            NotificationsManager.cancelNotification( Utils.getIntIdFromString( notificationText ), notificationText )
                            // The instance is closed before the return, because the final close
                            // would be skipped. When the current user is not a participant, the
                            // method falls through to that final close.
                            RealmManager.closeRealmInstance(realm)
                            return
                        }
                    }
                }
            } else {
                /* Standard messages: these messages are intended to be shown to the users.
                 */

                // Add to the unread messages the message UUID.
                // Only if it has been sent by another user and not by me.
                val from = messageJSONObject.optString( "from", messageJSONObject.optString( "member_id", "" ) )

                // Without a logged-in user id, ownership cannot be decided, so no unread,
                // notification or badge work is done.
                if ( PreferencesManager.userUUID.isEmpty() ) {
                    RealmManager.closeRealmInstance(realm)
                    return
                }

                // A message from another user is added to the unread list, may raise a
                // notification, and is announced to listeners. A message whose sender is the
                // current user instead clears that conversation's notification and unread list and
                // resets the badge.
                if ( from != PreferencesManager.userUUID ){

                    val messageUUID = messageJSONObject.getString("id")
                    RealmManager.addUnreadMessageToConversation(convUID, messageUUID)

                    // notificationsEnabled is read from the conversation loaded at the top of this
                    // method.
                    if (conversation.notificationsEnabled())
                        NotificationsManager.showNotification(conversation.uuid, true)

                    for ( listener in listeners ){
                        listener.onMessageReceived( convUID, messageJSONObject.getString("id") )
                    }
                }else{
                    NotificationsManager.cancelNotification( Utils.getIntIdFromString( convUID ), convUID )
                    RealmManager.removeAllUnreadMessages(convUID)
                    // The badge shows the total unread count over all conversations, recomputed
                    // after this conversation was cleared.
                    val teamBadgeCount = RealmManager.getTotalUnreadMessageCount(realm)
                    ShortcutBadger.applyCount(TeamApplication.teamContext, teamBadgeCount)
                }
            }
        }
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Entry point for a new message event. It handles conversation deletion directly and sends
     * every other message to manageMessageReception, once the conversation is known locally.
     */
    fun messageReceived(json: JSONObject,
                        temporaryMessageUUID: String? ){
        val realm = RealmManager.getRealmInstance()
        // refresh makes sure the existence check below sees conversations written by other
        // threads.
        realm.refresh()

        if (!json.has("conversation_id")) {
            RealmManager.closeRealmInstance(realm)
            return
        }
        val conversationID = json.getString("conversation_id")

        // A conversation_deleted message removes the conversation.
        if (json.has("type")) {

            // A conversation_deleted message is handled before the existence check, so no fetch is
            // made for a conversation that is being removed.
            if (json.getString("type") == Enums.MessageTypes.CONVERSATION_DELETED.value) {
                RealmManager.deleteConversation(conversationID, realm)
                RealmManager.closeRealmInstance(realm)
                return
            }
        }

        // If the conversation doesn't exist yet, it is fetched from the server first.
        val success: () -> Unit = {
            manageMessageReception(conversationID, json, temporaryMessageUUID)
        }
        // manageMessageReception opens its own instance and checks the conversation again, so if
        // the fetch succeeded without storing it, the message is dropped there.
        val conversationExists = RealmManager.getConversation(conversationID, realm) != null

        if (conversationExists) {
            success()
        } else {
            NetworkManager.getConversation(json.getString("conversation_id"), object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e(TAG, "Unable to get conversation", e)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful)
                        success()
                    response.close()
                }
            })
        }
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Records that user "from" read the conversation up to date. An existing member's ack date is
     * updated. Otherwise a new member is created with id "from/conversationUUID", for example
     * "u1/c9" for user u1 in conversation c9, and with a user that is null when u1 is not stored.
     * Listeners are called in both cases.
     */
    fun messageAck(from: String, conversationUUID: String, date: Long, messageUUID: String) {
        val realm: Realm = RealmManager.getRealmInstance()

        val member = RealmManager.getMember(from, conversationUUID, realm)
        if (member != null) {
            RealmManager.updateMemberAckStatus(from, conversationUUID, date)
        } else {
            val newMember = Member()
            newMember.id = "$from/$conversationUUID"
            newMember.user = RealmManager.getUser(from, realm)
            newMember.lastRead = date
            newMember.conversation = conversationUUID
            RealmManager.createOrUpdateMembers(listOf(newMember))
        }
        for ( listener in listeners ){
            listener.onMessageAck(conversationUUID, from, date, messageUUID)
        }
        RealmManager.closeRealmInstance(realm)
    }

    fun writingStatus(convUUID: String, userUUID: String, status: String) {
        Log.e(TAG, status)
        //Check that the user doesn't have hide user presence active
        if (!PreferencesManager.hideUserPresence) {
            // A status string with no matching WritingStatus value ends the method without any
            // update.
            val writingStatus = Enums.WritingStatus.values().find { it.value == status }
                    ?: return
            RealmManager.updateIsWritingMessage(convUUID, userUUID, writingStatus)
        }
    }

    //endregion

    //region MEETINGS

    /* All the following methods are used to handle new events that might occur during a call
     * session.
     */
    /**
     * Shows an incoming call, either as a system notification or as an activity.
     */
    internal fun manageIncomingCall(conversationUUID: String, meetingID: String) {
        // Do not manage incoming calls if there is already a session opened.
        if (CallManager.isActive)
            // While a call session is active, a new incoming call is neither shown as a
            // notification nor opened as a screen.
            return

        if (isBackground) {
            //If app is in background, the system notification is shown
            NotificationsManager.showCallSystemNotification(conversationUUID, meetingID, false)
        } else {
            //If app is in foreground, the incoming call screen is opened
            val intent = Intent(TeamApplication.teamContext, IncomingCallActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK is required by Android when starting an activity from a
            // context that is not an Activity, as with this application context.
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("conversation_id", conversationUUID)
            intent.putExtra("meeting_id", meetingID)
            TeamApplication.teamContext.startActivity(intent)
        }
    }

    /**
     * Handles a new meeting event by ringing the current user, unless the current user sent it.
     */
    fun manageNewMeeting( response: JSONObject ){
        val realm : Realm = RealmManager.getRealmInstance()
        realm.refresh()

        val convUUID = response.getString( "conversation_id" )
        val meetingId = response.getString( "meeting_id" )
        // The sender id is taken from "from" or "creator", depending on
        // PreferencesManager.meetingTabVisible(). An absent key yields "".
        val from = if ( PreferencesManager.meetingTabVisible() ){
            response.optString( "from", "" )
        }else{
            response.optString( "creator", "" )
        }

        // A meeting whose sender is the current user does not ring.
        val onSuccess: () -> Unit = {
            if ( from != PreferencesManager.userUUID ) {
                manageIncomingCall(convUUID, meetingId)
            }
        }
        val conversation = RealmManager.getConversation(convUUID, realm)
        // A meeting not stored yet comes with its conversation, which is fetched again.
        val convExists = conversation != null && RealmManager.getMeeting(meetingId, realm) != null

        // Only when both the conversation and the meeting are stored is the meeting linked to the
        // conversation here. On the fetch path, onSuccess runs without calling
        // updateConversationMeeting.
        if (convExists) {
            RealmManager.updateConversationMeeting(convUUID, meetingId)
            onSuccess()
        } else {
            NetworkManager.getConversation(convUUID, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e(TAG, "Unable to get conversation", e)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful)
                        onSuccess()
                    response.close()
                }
            })
        }
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Rebuilds the meeting state from the event into fresh maps, keyed by the same keys as the
     * JSON objects. A missing "desiderata" or "connections" section leaves that map empty, and
     * listeners are still called.
     */
    fun manageMeetingState(response: JSONObject) {
        val meetingID = response.getString("meeting_id")
        val targetSessionID = response.getString("target_session_id")

        val desiderata = HashMap<String, MeetingSessionDesiderata>()
        val connections = HashMap<String, MeetingSessionConnection>()

        if (response.has("desiderata")) {
            val desiderataObject = response.getJSONObject("desiderata")
            desiderataObject.keys().forEach {
                val desideratumObject = desiderataObject.getJSONObject(it)
                desiderata[it] = MeetingSessionDesiderata(desideratumObject)
            }
        }

        if (response.has("connections")) {
            val connectionsObject = response.getJSONObject("connections")
            connectionsObject.keys().forEach {
                val connectionObject = connectionsObject.getJSONObject(it)
                connections[it] = MeetingSessionConnection(connectionObject)
            }
        }
        for ( listener in listeners ){
            listener.meetingState(meetingID, targetSessionID, desiderata, connections)
        }
    }

    /**
     * Method executed when the receiver of a call notification generates an "answered" event which
     * can either be "accepted" or "rejected".
     * This method notifies the listeners of the call session outcome.
     */
    fun manageMeetingAnswered(response: JSONObject) {
        // All three keys are required. The incoming-call notification is cancelled whatever the
        // answer string is, and the answer is passed to listeners unparsed.
        if (response.has("conversation_id")
                && response.has("meeting_id")
                && response.has("answer")) {

            val conversationID = response.getString("conversation_id")
            val meetingID = response.getString("meeting_id")
            val answer = response.getString("answer")

            // CANCEL THE NOTIFICATION
            val notificationText = "incoming_call_$meetingID"
            NotificationsManager.cancelNotification( Utils.getIntIdFromString( notificationText ), notificationText )

            for ( listener in listeners ){
                listener.meetingAnswered(conversationID, meetingID, answer)
            }
        }
    }

    /**
     * Method executed when a "meeting_closed" event is received.
     * This method notifies the listeners that the meeting has been closed.
     */
    fun meetingClosed(response: JSONObject) {
        // Only a meeting linked to a stored conversation is removed and announced. A closed event
        // for an unknown meeting changes nothing.
        if (response.has("meeting_id")) {
            val realm = RealmManager.getRealmInstance()
            val meetingID = response.getString("meeting_id")

            val conversation = RealmManager.getConversationFromMeetingID(meetingID, realm)

            val conversationExists = conversation != null

            if (conversationExists) {
                RealmManager.removeConversationsMeeting(meetingID)
                for ( listener in listeners ){
                    listener.meetingClosed(meetingID)
                }
            }
            RealmManager.closeRealmInstance(realm)
        }
    }

    /**
     * Method executed when a "meeting_joined" event is received.
     */
    fun meetingJoined(response: JSONObject) {
        // Both keys are required. The JOINED answer is sent over the socket before the listeners
        // receive the parsed meeting and its temporary client id.
        if (response.has("meeting") && response.has("temporary_client_meeting_id")){

            val meetingObject = response.getJSONObject("meeting")
            val meetingCall   = MeetingCall(meetingObject)
            val tempID        = response.getString("temporary_client_meeting_id")
            WSManager.sendMeetingAnswer( meetingCall.id, Enums.MeetingAnswerType.JOINED )
            for ( listener in listeners ){
                listener.meetingJoined( meetingCall, tempID )
            }
        }
    }
    /**
     * Method executed when a new user is being added to a certain meeting session.
     */
    fun meetingMemberJoined(response: JSONObject) {
        if (response.has("user_id")
                && response.has("session_id")
                && response.has("meeting_id")) {
            // Stores a new meeting session for the user, attaches it to the meeting, and gives
            // listeners an in-memory session whose audio and webcam flags default to false.
            val realm: Realm = RealmManager.getRealmInstance()
            val userUUID = response.getString("user_id")
            val sessionID = response.getString("session_id")
            val meetingID = response.getString("meeting_id")
            val withAudio = response.optBoolean("with_audio", false)
            val withWebcam = response.optBoolean("with_webcam", false)

            val meetingSessionToAdd = MeetingSession()

            // The session's key is built from both the session id and the user id.
            meetingSessionToAdd.createUniqueKey( sessionID, userUUID )
            // The user is null when it is not stored locally.
            meetingSessionToAdd.user = RealmManager.getUser( userUUID, realm )
            RealmManager.createOrUpdateMeetingSessions(arrayListOf(meetingSessionToAdd))

            val meetingSessionsList = arrayListOf(meetingSessionToAdd)
            RealmManager.meetingAddMeetingSessions(meetingSessionsList, meetingID)

            val sessionCall = MeetingSessionCall(sessionID, userUUID)
            sessionCall.desiderata = MeetingSessionDesiderata( withAudio, withWebcam )

            for ( listener in listeners ){
                listener.meetingMemberJoined( meetingID, sessionCall )
            }
            RealmManager.closeRealmInstance(realm)
        }
    }

    fun meetingMemberLeftDisconnected( response: JSONObject, kicked: Boolean ){
        if ( response.has( "meeting_id" ) && response.has( "session_id" ) ){
            val meetingID : String = response.getString( "meeting_id" )
            val sessionID : String = response.getString( "session_id" )
            // optString returns "" rather than null for a missing user_id, so userID is never null
            // here.
            val userID    : String? = response.optString( "user_id" )

            RealmManager.deleteMeetingSession( meetingID , sessionID, userID )

            // The call is closed only when the session that left is the current user's own session
            // in an active call.
            val showOrHideMeetingButton = CallManager.isActive && userID == PreferencesManager.userUUID && ( sessionID == MeetingRoomsManager.currentSession.sessionID )

            if ( showOrHideMeetingButton ){
                CallManager.closeCall()
                // The kicked flag is recorded only for a kick, and only in that same own-session
                // case.
                if ( kicked ){
                    CallManager.youHaveBeenKicked = true
                }
            }
            for ( listener in listeners ){
                listener.meetingMemberLeftDisconnected( meetingID, sessionID )
            }
        }
    }

    /**
     * Method executed when a SESSION_LIST event is received.
     * This message contains all the sessions within a specific call/meeting.
     */
    fun meetingSessionsList(response: JSONObject) {
        // The whole event JSON is handed to listeners without being parsed here.
        for ( listener in listeners ){
            listener.setActiveSessionList( response )
        }
    }

    //region CALL METHODS

    fun meetingAudioAnswer(response: JSONObject) {
        // Passes the SDP from the audio answer to listeners. An answer whose session description
        // has no sdp is dropped silently.
        if ( response.has( "meeting_id" ) && response.has( "rtc_session_description" ) ){
            val meetingID = response.getString( "meeting_id" )
            val rtcSessionDescription = response.getJSONObject( "rtc_session_description" )
            if ( rtcSessionDescription.has( "sdp" ) ){
                val sdp = rtcSessionDescription.getString( "sdp" )

                for ( listener in listeners ){
                    listener.meetingAudioAnswer( meetingID, sdp )
                }
            }
        }
    }

    fun meetingWebcamAnswer(response: JSONObject) {
        // Does the same for the webcam answer: no sdp means no callback.
        if ( response.has( "meeting_id" ) && response.has( "rtc_session_description" ) ){
            val meetingID = response.getString( "meeting_id" )
            val rtcSessionDescription = response.getJSONObject( "rtc_session_description" )
            if ( rtcSessionDescription.has( "sdp" ) ){
                val sdp = rtcSessionDescription.getString( "sdp" )

                for ( listener in listeners ){
                    listener.meetingWebcamAnswer( meetingID, sdp )
                }
            }
        }
    }

    fun meetingScreenAnswer(response: JSONObject) {
        // Does the same for the screen-share answer.
        if ( response.has( "meeting_id" ) && response.has( "rtc_session_description" ) ){
            val meetingID = response.getString( "meeting_id" )
            val rtcSessionDescription = response.getJSONObject( "rtc_session_description" )
            if ( rtcSessionDescription.has( "sdp" ) ){
                val sdp = rtcSessionDescription.getString( "sdp" )

                for ( listener in listeners ){
                    listener.meetingScreenAnswer( meetingID, sdp )
                }
            }
        }
    }

    /**
     * Collects one TrackInfo per track_map entry that has a session_id and a type, keyed by the
     * entry's key. Entries without both fields are skipped.
     */
    fun meetingVideoInputOffer( response: JSONObject ){
        if ( response.has("meeting_id") && response.has("rtc_session_description") && response.has("track_map") ){
            val meetingID = response.getString( "meeting_id" )
            val rtcSessionDescription = response.getJSONObject( "rtc_session_description" )
            val trackMap = response.getJSONObject( "track_map" )
            val mediaStreamList = ArrayList<TrackInfo>()

            // A missing sdp becomes "", and listeners are still called with it.
            val sdp = if ( rtcSessionDescription.has( "sdp" ) ){
                rtcSessionDescription.getString( "sdp" )
            }else{
                ""
            }

            trackMap.keys().forEach {
                // Each track_map value must be a JSON object, or the cast throws.
                val trackJson = trackMap[it] as JSONObject

                if ( trackJson.has("session_id" ) && trackJson.has("type") ){
                    val sessionID = trackJson.getString("session_id")
                    // first throws NoSuchElementException when no VideoTrackType identifier
                    // matches the type string.
                    val type = Enums.VideoTrackType.values().first { value -> value.identifier == trackJson.getString("type") }
                    mediaStreamList.add( TrackInfo( it, sessionID, type ) )
                }
            }
            for ( listener in listeners ){
                listener.meetingVideoInputOffer( meetingID, sdp, mediaStreamList )
            }
        }
    }

    //endregion

    /**************************** Method called when the user talks. ****************************/
    fun meetingUserTalking( response: JSONObject ) {
        // A missing "talking" flag is reported as not talking.
        if (response.has("meeting_id") && response.has("session_id")) {
            val meetingID = response.getString( "meeting_id" )
            val sessionID = response.getString( "session_id" )
            val isTalking = response.optBoolean( "talking", false )

            for ( listener in listeners ){
                listener.meetingUserTalking( meetingID, sessionID, isTalking )
            }
        }
    }

    /**************************** Method called when muting. ****************************/
    fun meetingMuted( response: JSONObject ) {
        // "muted" must be present, since getBoolean throws on a missing key.
        if ( response.has("meeting_id") && response.has("muted") ){
            val meetingID = response.getString( "meeting_id" )
            val selfMuted = response.getBoolean( "muted" )
            for ( listener in listeners ){
                listener.meetingMuted( meetingID, selfMuted )
            }
        }
    }

    /**
     * The three flags come from the caller, not from the JSON. Any flag the caller omits reaches
     * listeners as null.
     */
    fun meetingChangeSessionDesiderata( response: JSONObject, audio:Boolean? = null,
                                        webcam:Boolean? = null,
                                        screen:Boolean? = null ){
        if ( response.has( "meeting_id" ) && response.has( "session_id" ) ){
            val meetingId: String = response.getString( "meeting_id" )
            val sessionId: String = response.getString( "session_id" )
            for ( listener in listeners ){
                listener.meetingChangeSessionDesiderata( meetingId,
                                                            sessionId,
                                                            audio,
                                                            webcam,
                                                            screen
                )
            }
        }
    }

    fun meetingChangeSessionConnection( response: JSONObject ){
        if ( response.has( "meeting_id" ) && response.has( "session_id" ) ){
            val meetingId: String = response.getString( "meeting_id" )
            val sessionId: String = response.getString( "session_id" )
            // Each flag becomes null when its key is absent, so listeners can tell a missing key
            // from false.
            val audioConnectedPrevious  = if ( response.has("audio_connected") ){

                response.getBoolean( "audio_connected" )
            }else{
                null
            }
            val cameraConnectedPrevious = if ( response.has("webcam_connected") ){
                response.getBoolean( "webcam_connected" )
            }else{
                null
            }
            val screenConnectedPrevious = if ( response.has("screen_connected") ){
                response.getBoolean( "screen_connected" )
            }else{
                null
            }
            for ( listener in listeners ) {
                listener.meetingChangeSessionConnection(
                    meetingId, sessionId, audioConnectedPrevious, cameraConnectedPrevious, screenConnectedPrevious
                )
            }
        }
    }

    fun meetingSessionConnectionStatus( response: JSONObject ){
        // All five keys are required, so a partial status event is ignored.
        if (    response.has( "meeting_id" )
                && response.has( "session_id" )
                && response.has( "webcam_connected" )
                && response.has( "screen_connected" )
                && response.has( "audio_connected" )        ){

            val meetingId         :String = response.getString("meeting_id")
            val sessionId         :String = response.getString("session_id")
            val webcamConnected   :Boolean = response.getBoolean("webcam_connected")
            val screenConnected   :Boolean = response.getBoolean("screen_connected")
            val audioConnected    :Boolean = response.getBoolean("audio_connected")

            for ( listener in listeners ) {
                listener.meetingSessionConnectionStatus(
                    meetingId, sessionId, webcamConnected, screenConnected, audioConnected
                )
            }
        }
    }

    fun meetingSessionDesiderata( response: JSONObject ){
        // The audio value passed to listeners is the audio_muted field as received.
        if (response.has( "meeting_id" )
                && response.has( "session_id" )
                && response.has( "webcam" )
                && response.has( "screen" )
                && response.has( "audio_muted") ){

            val meetingId           :String = response.getString("meeting_id")
            val sessionId           :String = response.getString("session_id")
            val desiderataCamera    :Boolean = response.getBoolean("webcam")
            val desiderataScreen    :Boolean = response.getBoolean("screen")
            val desiderataAudio     :Boolean = response.getBoolean("audio_muted")

            for ( listener in listeners ) {
                listener.meetingSessionDesiderata(
                    meetingId, sessionId, desiderataCamera, desiderataScreen, desiderataAudio
                )
            }
        }
    }

    fun meetingUserMuted( response: JSONObject, muted: Boolean ){
        if ( response.has("meeting_id") && response.has("session_id") ){
            val meetingID = response.getString( "meeting_id" )
            val sessionID = response.getString( "session_id" )

            // The id of the user who made the change is read from muted_by_user_id or
            // unmuted_by_user_id, depending on muted. getString throws if the chosen key is
            // missing.
            val mutedByUserID = if ( muted ){
                response.getString( "muted_by_user_id" )
            }else{
                response.getString( "unmuted_by_user_id" )
            }
            for ( listener in listeners ){
                listener.meetingUserMuted( meetingID, sessionID, mutedByUserID, muted )
            }
        }
    }

    fun meetingRecordStart( response: JSONObject ){
        // started_timestamp is not part of the check above, so getInt throws when it is missing.
        if ( response.has( "meeting_id" ) && response.has( "started_by" ) ){
            val meetingID = response.getString( "meeting_id" )
            val startedTimestamp = response.getInt( "started_timestamp" )
            val startedByUserID = response.getString( "started_by" )

            // The recording status is stored only for the meeting currently held by CallManager,
            // but recordingStateChanged is called for any meeting id.
            if ( CallManager.meeting.id == meetingID ){
                RealmManager.setMeetingRecordingStatus( meetingID, startedByUserID, startedTimestamp, true )
            }
            CallManager.recordingStateChanged( true )
        }
    }

    fun meetingRecordStop( response: JSONObject ){
        if ( response.has( "meeting_id" ) ) {
            val meetingID = response.getString( "meeting_id" )
            // Same rule as for the start event: only the current meeting is stored as not
            // recording, while CallManager is told the recording stopped for any meeting id.
            if ( CallManager.meeting.id == meetingID ){
                RealmManager.setMeetingRecordingStatus( meetingID, recording = false )
            }
            CallManager.recordingStateChanged( false )
        }
    }

    //endregion

}
