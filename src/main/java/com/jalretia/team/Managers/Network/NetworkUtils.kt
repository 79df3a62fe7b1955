/*
 * Turns server replies into local Realm model objects and sends outgoing chat text. The parse
 * methods open a Realm instance, look up any stored object with the same id, and take a detached
 * copy of it (or a new object). They lay the JSON fields over that copy and return unmanaged
 * objects, usually as a list of RealmObject that the caller persists. The manage methods read an
 * OkHttp response body, which can be read only once, and hand what they parse to RealmManager. The
 * one shared state is alreadyRequestedUsers, which stops updateConversationUsers from asking again
 * for user details it already asked for.
 */
package com.jalretia.team.Managers.Network

import android.util.Log
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Call.MeetingCall
import com.jalretia.team.Models.Call.MeetingSessionDesiderata
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.Models.Realm.Meeting
import com.jalretia.team.Models.Realm.MeetingSession
import com.jalretia.team.Models.Realm.Member
import com.jalretia.team.Models.Realm.Message
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.utils.Enums
import io.realm.RealmList
import io.realm.RealmObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.UUID

object NetworkUtils {
    const val TAG = "NetworkUtils"
    /**
     * Holds user UUIDs whose details were already requested through updateConversationUsers. They
     * are added when a response arrives, and nothing here removes them.
     */
    val alreadyRequestedUsers = ArrayList<String>()

    /**
     * Sends text to a conversation, creating one first when only a user UUID is given. When both
     * UUIDs are null or empty, nothing is sent.
     */
    fun sendMessageAndCheckConversation(
        conversationUUID: String?,
        userUUID: String?,
        text: String
    ) {
        if(conversationUUID.isNullOrEmpty() && !userUUID.isNullOrEmpty()) {
            // On failure the error is only logged, so the text is never sent.
            NetworkManager.createConversation(userUUID, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e(TAG, e.message ?: "")
                }

                override fun onResponse(call: Call, response: Response) {
                    // A null result means a non-200 status, an error key, a missing id or a parse
                    // failure, and in all of these cases the message is dropped.
                    val conversation = manageConversationResponse(response) ?: return
                    sendMessage(conversation.uuid, null, text)
                }
            })
        }
        else if(conversationUUID != null) {
            sendMessage(conversationUUID, null, text)
        }
    }

    /**
     * Stores each piece locally as a temporary Message and pushes it over the websocket, then
     * clears the saved draft. An empty text yields no pieces, but the draft is still cleared.
     */
    fun sendMessage(conversationUUID: String, repliedMessage: Message?, text: String) {

        val realmI = RealmManager.getRealmInstance()

        //split the text into pieces of at most 4095 characters
        val listOfPiecesOfMessage = arrayListOf<String>()
        // For example, 5000 characters give piece [0,4095), of 4095 characters, and then piece
        // [4095,5000), of 905 characters. Each step starts at the previous end, so no character is
        // repeated or skipped.
        var i = 0
        while (i < text.length) {
            val to = if(i+4096-1 >= text.length) text.length else i+4096-1
            val piece = text.substring(i, to)
            listOfPiecesOfMessage.add(piece)
            i = to
        }

        //create locally pieces of message
        for (piece in listOfPiecesOfMessage){
            // Every piece is stored and sent under its own messageID. It is marked temporary
            // until the server's copy replaces it.
            val messageID = UUID.randomUUID().toString()
            val mess = Message()
            mess.uuid = messageID
            mess.type = Enums.MessageTypes.TEXT.value
            mess.text = piece
            // The sender is the stored record of the logged-in user, read through this method's
            // own Realm instance.
            mess.from = RealmManager.getUser(PreferencesManager.userUUID, realmI)
            mess.conversationUUID = conversationUUID
            mess.date = System.currentTimeMillis()
            mess.isTemporary = true
            if(repliedMessage != null) {
                mess.repliedMessage = repliedMessage
            }
            // The piece is saved before it is sent, so the local copy exists even if the websocket
            // send does nothing.
            RealmManager.createOrUpdateMessages(listOf(mess))
            // The local messageID goes along with the text, so the server's copy can carry the
            // same id as the temporary row.
            WSManager.sendMessage(piece, conversationUUID, repliedMessage?.uuid, messageID)
        }

        val draft = PreferencesManager.getConversationDraft(conversationUUID)
        if(!draft.isNullOrEmpty()) {
            PreferencesManager.removeConversationDraft(conversationUUID)
        }
        // This closes the instance opened at the start. Managed objects read through it, such as
        // the sender, are not valid after this point.
        RealmManager.closeRealmInstance(realmI)
    }


    /**
     * Stores the conversation in a reply only when it has status 200, no "error" key and an "id"
     * key, and returns what RealmManager stored. For example, a 200 reply whose body holds "error"
     * returns null and stores nothing.
     */
    fun manageConversationResponse(response: Response): Conversation? {
        var currentConversation: Conversation? = null

        try {
            // Reading the body consumes it, so callers must not read the response again.
            val bodyString = response.body?.string() ?: return null
            val responseJSONObject = JSONObject(bodyString)
            if (response.code == 200 && !responseJSONObject.has("error") && responseJSONObject.has("id")) {
                currentConversation = RealmManager.createOrUpdateConversation(
                    JSONObject(bodyString)
                )
            }
        }
        catch (exception: Exception){
            // Bad JSON and storage errors are logged here and lead to a null result.
            Log.e(TAG, exception.message ?: "")
        }
        return currentConversation
    }


    /**
     * Parses the reply as a single user and stores it when the status is 2xx. There is no try
     * block, so a body that isn't JSON throws JSONException to the caller, whatever the status.
     */
    fun manageUserResponse(
        response: Response
    ) {
        val responseBody = response.body?.string() ?: return
        val responseJSONObject = JSONObject(responseBody)

        if(response.isSuccessful) {
            // parseUserJSONObject returns null when the object has no "id", and then nothing is
            // stored.
            RealmManager.createOrUpdateUser(parseUserJSONObject(responseJSONObject) ?: return)
        }
    }

    /**
     * Expects {"results": {anyKey: {"user_details": {...}}}} and stores every user that parses.
     * Entries without "user_details" are skipped.
     */
    fun manageUsersResponse(
        response: Response
    ) {
        val realmI = RealmManager.getRealmInstance()
        val bodyString = response.body?.string() ?: return
        try {
            val responseJsonObject = JSONObject(bodyString)
            val resultString = responseJsonObject.toString().replace("\\\\", "")
            // A missing or non-object "results" throws JSONException, which is caught below, so
            // nothing is stored.
            val resultsJSONArray = responseJsonObject.getJSONObject("results")

            val names = resultsJSONArray.keys()
            val contacts = ArrayList<User>()
            while (names.hasNext()) {
                val name = names.next()
                val entityJSONObject = resultsJSONArray.getJSONObject(name)
                if (entityJSONObject.has("user_details")) {
                    val userJSONObject = entityJSONObject.getJSONObject("user_details")
                    val contact: User? = parseUserJSONObject(userJSONObject)
                    if (contact != null) {
                        contacts.add(contact)
                    }
                }
            }

            // Keeps RealmManager from being called with an empty list.
            if (contacts.isNotEmpty()) {
                RealmManager.createOrUpdateUsers(contacts)
            }

            //get all conversations of type group and single
            val conversations = RealmManager.getSingleGroupConversations(realmI)
            //select only the UUID
            var conversationsUUIDs = arrayListOf<String>()
            for (conv in conversations) {
                conversationsUUIDs.add(conv.uuid)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        RealmManager.closeRealmInstance(realmI)
    }

    /**
     * Stores a page of history messages and returns the earliest date among the stored messages.
     * It returns null when there is no "messages" key or nothing was stored.
     */
    fun manageGetHistoryResponse(
        jsonResponse: JSONObject,
        skipNotExistingMessages: Boolean
    ) :Long? {
        var newTime : Long? = null
        if(jsonResponse.has("messages")) {
            val messagesJSONArray = jsonResponse.getJSONArray("messages")
            val messages = RealmManager.createOrUpdateMessages(messagesJSONArray, skipNotExistingMessages)
            var tmpMessage = messages.firstOrNull()
            // With a single message the loop is skipped and its date is returned. With dates 300,
            // 100 and 200, the loop ends on 100.
            if(tmpMessage != null && messages.size > 1){
                var oldestMessageDate = tmpMessage.date
                for(currentMessage in messages){
                    if(oldestMessageDate>currentMessage.date){
                        tmpMessage = currentMessage
                        oldestMessageDate = currentMessage.date
                    }
                }
            }
            if(tmpMessage != null){
                newTime = tmpMessage.date
            }
        }
        return newTime
    }

    /**
     * Expects "results" to be an array of user objects. Each one that parses is stored and also
     * returned. Without "results", or with a null body, the result is an empty list.
     */
    fun manageSearchContactsResponse(response: Response): ArrayList<User> {
        val resultJSONResponse = JSONObject(response.body?.string() ?: return arrayListOf())
        if (resultJSONResponse.has("results")) {
            val resultsJSONArray = resultJSONResponse.getJSONArray("results")
            val searchedUsersArray = arrayListOf<User>()
            for (i in 0 until resultsJSONArray.length()) {
                val userJSONObject = resultsJSONArray.get(i)
                // The cast throws ClassCastException if an array element is not a JSON object.
                val searchedUser = parseUserJSONObject(userJSONObject as JSONObject)
                if(searchedUser != null) {
                    searchedUsersArray.add(searchedUser)
                }
            }
            RealmManager.createOrUpdateUsers(searchedUsersArray)
            return searchedUsersArray
        }
        else {
            return arrayListOf()
        }
    }

    /**
     * Requests details only for the conversation's users that are not in alreadyRequestedUsers.
     * The caller's callback runs only when a request is actually made. It never runs when the
     * conversation or its users are missing, or when every user was already requested.
     */
    fun updateConversationUsers(
        conversationUUID: String,
        callback: Callback
    ){
        val realmI = RealmManager.getRealmInstance()
        var conversation = RealmManager.getConversation(conversationUUID, realmI) ?: run { RealmManager.closeRealmInstance(realmI); return }
        val users = conversation.getUsers() ?: run { RealmManager.closeRealmInstance(realmI); return }
        //copy from Realm
        val copiedUsers = realmI.copyFromRealm(users)
        val usersUUIDsToFetch = copiedUsers?.filter { !alreadyRequestedUsers.contains(it.uuid) } ?: emptyList()
        if(usersUUIDsToFetch.isNotEmpty()){
            val ovCallback = object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    callback.onFailure(call, e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // UUIDs are marked only when a response arrives, whatever its status. After a
                    // network failure they stay unmarked, so a later call asks for them again.
                    alreadyRequestedUsers.addAll(usersUUIDsToFetch.map { it.uuid })
                    manageUsersResponse(response)
                    callback.onResponse(call, response)
                }
            }
            NetworkManager.getUsersDetails(usersUUIDsToFetch.map { it.uuid }, ovCallback)
        }
        RealmManager.closeRealmInstance(realmI)
    }

    /**
     * Returns true only when both "conversation_id" and "notification_status" are present, after
     * the status has been stored for that conversation.
     */
    fun manageMuteConversationResponse(response: Response): Boolean {
        val result = JSONObject(response.body?.string() ?: return false)
        if(result.has("conversation_id") && result.has("notification_status")){
            val convUUID = result.getString("conversation_id")
            val notificationStatusString = result.getString("notification_status")
            val status = Enums.ConversationNotificationStatus.getConversationStatusFromValue(notificationStatusString)

            RealmManager.setConversationNotificationStatus(convUUID, status)
            return true
        }
        return false
    }

    /**
     * Builds an unmanaged User by laying the JSON fields over a detached copy of the stored user,
     * or over a new User. It does not store the result. Fields absent from the JSON keep their
     * stored values, except profilePicURL, which becomes null when "image_url" is missing. It
     * returns null when there is no "id".
     */
    fun parseUserJSONObject(data: JSONObject) :User? {
        var user: User? = null
        if(data.has("id")) {
            val realmI = RealmManager.getRealmInstance()
            val userUUID = data.getString("id")
            //refresh before reading the stored user
            realmI.refresh()
            val existingUser = RealmManager.getUser(userUUID, realmI)
            user = if(existingUser != null) {
                // The copy can be changed outside a write transaction, and it stays usable after
                // the instance is closed below.
                realmI.copyFromRealm(existingUser)!!
            } else User()
            user.uuid = userUUID
            if(data.has("email")) {
                user.email = data.getString("email")
            }
            if(data.has("name")) {
                user.name = data.getString("name")
            }
            if (data.has("status_message")){
                user.status = data.getString("status_message")
            }
            if (data.has("is_licensed")){
                user.isLicensed = data.getBoolean("is_licensed")
            }
            user.profilePicURL = if(data.has("image_url")) data.getString("image_url") else null
            if (data.has("presence")) {
                val presence = data.getJSONObject("presence")
                if (presence.has("last_seen")){
                    user.lastOnline = presence.getLong("last_seen")
                }
                if (presence.has("type")){
                    user.presenceType = presence.getString("type")
                }
            }

            //capabilities
            if(data.has("capabilities") && PreferencesManager.apiVersion != 1) {
                user.capabilities = RealmList()
                val capabilitiesJSONObject = data.getJSONObject("capabilities")
                if(capabilitiesJSONObject.has("can_be_invited_to_space") &&
                    capabilitiesJSONObject.getBoolean("can_be_invited_to_space")){
                    user.capabilities.add("can_be_invited_to_space")
                }
                if(capabilitiesJSONObject.has("can_video_call") &&
                    capabilitiesJSONObject.getBoolean("can_video_call")){
                    user.capabilities.add("can_video_call")
                }
            }

            //hash
            if(data.has("hash")) {
                val userHash = data.getString("hash")
                //only the current user's hash is stored in preferences
                if(userUUID == PreferencesManager.userUUID) {
                    PreferencesManager.personalRoomHash = userHash
                }
            }
            RealmManager.closeRealmInstance(realmI)
        }

        return user
    }

    /**
     * Returns the objects a caller must persist for one message, with the Message itself always
     * last. Before it come placeholder Users and a placeholder Conversation for ids not yet
     * stored, and any objects from parsing the replied-to message. A NOT_FOUND type gives an empty
     * list. Any other input must have "id", or getString throws JSONException.
     */
    fun parseMessageJSONObject(data: JSONObject): ArrayList<RealmObject> {
    if(data.has("type") && data.getString("type") == Enums.MessageTypes.NOT_FOUND.value) {
        return ArrayList()
    }

        val results = ArrayList<RealmObject>()
        val realmI = RealmManager.getRealmInstance()
        val messageUUID = data.getString("id")

        var user: User? = null
        if(data.has("from")) {
            val userUUID = data.getString("from")
            val existingUser = RealmManager.getUser(userUUID, realmI)
            // A stored sender is only copied, not added to results. Only a new placeholder sender
            // goes into results to be written.
            user = if(existingUser != null) {
                realmI.copyFromRealm(existingUser)
            } else User().apply {
                uuid = userUUID
                results.add(this)
            }
        }

        // Users named by "member_id" and "invited_by" are only ensured to exist as placeholders.
        // The message keeps them as plain id strings.
        if(data.has("member_id")) {
            val userUUID = data.getString("member_id")
            if(RealmManager.getUser(userUUID, realmI) == null) {
                val newUser = User()
                newUser.uuid = userUUID
                results.add(newUser)
            }
        }

        if(data.has("invited_by")) {
            val userUUID = data.getString("invited_by")
            if(RealmManager.getUser(userUUID, realmI) == null) {
                val newUser = User()
                newUser.uuid = userUUID
                results.add(newUser)
            }
        }

        if(data.has("conversation_id")) {
            val convUUID = data.getString("conversation_id")
            if(RealmManager.getConversation(convUUID, realmI) == null) {
                val newConversation = Conversation()
                newConversation.uuid = convUUID
                results.add(newConversation)
            }
        }

        val message: Message? = RealmManager.getMessage(messageUUID, realmI)
        var newMessage = if(message != null) {
            realmI.copyFromRealm(message)
        } else Message()

        newMessage.uuid = messageUUID

        if(user != null && user.isValid) {
            newMessage.from = user
        }
        if(data.has("text")) {
            newMessage.text = data.getString("text")
        }
        if(data.has("content_type")) {
            newMessage.contentType = data.getString("content_type")
        }
        if(data.has("type")) {
            newMessage.type = data.getString("type")
        }
        if(data.has("date")) {
            newMessage.date = data.getLong("date")
        }
        if(data.has("conversation_id")) {
            newMessage.conversationUUID = data.getString("conversation_id")
        }
        if(data.has("download_secret")) {
            newMessage.downloadSecret = data.getString("download_secret")
        }
        if(data.has("size")) {
            newMessage.sizeInBytes = data.getLong("size")
        }
        if(data.has("topic")) {
            newMessage.topic = data.getString("topic")
        }
        if(data.has("name")) {
            newMessage.name = data.getString("name")
        }
        if(data.has("size")) {
            newMessage.sizeInBytes = data.getLong("size")
        }
        if(data.has("member_id")) {
            newMessage.memberID = data.getString("member_id")
        }
        if(data.has("invited_by")) {
            newMessage.invitedBy = data.getString("invited_by")
        }
        if(data.has("kicked_by")) {
            newMessage.kickedBy = data.getString("kicked_by")
        }
        if(data.has("description")) {
            newMessage.description = data.getString("description")
        }
        if(data.has("edited")) {
            newMessage.editedDate = data.getLong("edited")
        }
        if(data.has("forwarded_from")) {
            newMessage.forwardedUserUUID = data.getString("forwarded_from")
        }
        // A stored replied-to message is used as a detached copy. Otherwise the reply JSON is
        // parsed recursively and its objects are added to results. That step relies on the Message
        // being the last element; if the reply parses to NOT_FOUND, repliedMessage is set to null.
        if(data.has("replied_to")) {
            val repliedMessageJSON = data.getJSONObject("replied_to")
            val repliedToId = repliedMessageJSON.optString("id", "")

            val cachedRepliedMessage = RealmManager.getMessage(repliedToId, realmI)
            if(cachedRepliedMessage == null) {
                val repliedRealmObjects = parseMessageJSONObject(repliedMessageJSON)
                val repliedMessage = repliedRealmObjects.lastOrNull() as? Message
                results.addAll(repliedRealmObjects)
                newMessage.repliedMessage = repliedMessage
            } else {
                newMessage.repliedMessage = realmI.copyFromRealm(cachedRepliedMessage)
            }
        }

        RealmManager.closeRealmInstance(realmI)
        // The message is added last, which lets the replied-to lookup above and
        // parseConversationJSONObject take the last element as the message.
        results.add(newMessage)
        return results
    }

    /**
     * Returns the objects to persist for one conversation, with the Conversation itself last: its
     * members and their placeholder users, queued members, the latest message and, in one mode,
     * the meeting. Two changes are written to Realm right away: clearing messages older than a new
     * clear date, and deleting members who left. "id" is required.
     */
    fun parseConversationJSONObject(data: JSONObject): ArrayList<RealmObject> {
        var conversationsResults = arrayListOf<RealmObject>()
        val convUUID = data.getString("id")
        val realmI = RealmManager.getRealmInstance()
        val oldConversation = RealmManager.getConversation(convUUID, realmI)
        val owners = arrayListOf<String>()
        var updatedConversation = if(oldConversation != null) {
            realmI.copyFromRealm(oldConversation)
        } else {
            Conversation()
        }
        updatedConversation.uuid = convUUID

        if(data.has("topic")) {
            updatedConversation.topic = data.getString("topic")
        }
        if(data.has("name")) {
            updatedConversation.name = data.getString("name")
        }
        if(data.has("type")) {
            updatedConversation.type = data.getString("type")
        }
        if(data.has("space_id")) {
            updatedConversation.spaceID = data.getString("space_id")
        }
        if(data.has("image_url")) {
            updatedConversation.imageURL = data.getString("image_url")
        }
        if(data.has("public_url")) {
            updatedConversation.publicUrl = data.getString("public_url")
        }
        if(data.has("notification_status")) {
            updatedConversation.notificationStatus = data.getString("notification_status")
        }
        if(data.has("hash")) {
            updatedConversation.meetingRoomHash = data.getString("hash")
        }
        if(data.has("user_id")) {
            updatedConversation.userID = data.getString("user_id")
        }
        // When the clear date is new or has changed, stored messages of an already known
        // conversation from before that date are deleted. For example, stored 1000 and received
        // 2000 deletes the messages dated before 2000.
        if(data.has("last_clear_date")) {
            val conversationLastClearDate = data.getLong("last_clear_date")
            if(updatedConversation.lastClearDate == null || updatedConversation.lastClearDate != conversationLastClearDate) {
                updatedConversation.lastClearDate = conversationLastClearDate
                if(oldConversation != null) {
                    RealmManager.deleteMessagesOfConversationBeforeDate(conversationUUID = convUUID, beforeDate = conversationLastClearDate, realmI)
                }
            }
        }
        if(updatedConversation.expanded == null) {
            updatedConversation.expanded = false
        }
        // The unread list is replaced wholesale, in the server's order.
        if(data.has("ordered_unread_message_ids")){
            updatedConversation.orderUnreadMessagesUUID.clear()
            val orderUnreadMessagesIDs = data.getJSONArray("ordered_unread_message_ids")
            for (j in 0 until orderUnreadMessagesIDs.length()) {
                updatedConversation.orderUnreadMessagesUUID.add(orderUnreadMessagesIDs.get(j).toString())
            }
        }
        // Owners must be read before members, because parseMemberJSONObject sets isOwner from this
        // list.
        if(data.has("owners")) {
            val ownersListJSONArray = data.getJSONArray("owners")
            for(j in 0 until ownersListJSONArray.length()) {
                owners.add(ownersListJSONArray.get(j).toString())
            }
        }

        if(data.has("members")) {
            val membersJSONArray = data.getJSONArray("members")
            val membersAndUsers = ArrayList<RealmObject>()
            for (j in 0 until membersJSONArray.length()) {
                val memberJSONObject = membersJSONArray.getJSONObject(j)
                membersAndUsers.addAll(parseMemberJSONObject(memberJSONObject, convUUID, owners))
            }
            // The placeholder Users stay in membersAndUsers for persistence. Only the Member
            // objects go into the conversation's list.
            val members = membersAndUsers.filterIsInstance<Member>()
            //delete the stored members that are no longer in the conversation
            val removedMembers = RealmManager.getMembersOfConversation(convUUID, realmI)
                .filter { storedMember -> members.none { it.id == storedMember.id } }
            RealmManager.deleteMembers(removedMembers.map { it.id }.toTypedArray(), realmI)
            conversationsResults.addAll(membersAndUsers)
            updatedConversation.members.clear()
            updatedConversation.members.addAll(members)

            updatedConversation.ownerMembers.clear()
            updatedConversation.ownerMembers.addAll(updatedConversation.members.filter { it.isOwner })
        }



        // Queued members take their owner flag from the stored conversation, not from the "owners"
        // array above.
        if(data.has("queued_members")) {
            val queuedMembersIDs = data.getJSONArray("queued_members")
            val membersAndUsers = ArrayList<RealmObject>()
            for (j in 0 until queuedMembersIDs.length()) {
                membersAndUsers.addAll(parseMemberFromUserID(queuedMembersIDs.getString(j), convUUID))
            }
            conversationsResults.addAll(membersAndUsers)
            updatedConversation.queuedMembers.clear()
            updatedConversation.queuedMembers.addAll(membersAndUsers.filterIsInstance<Member>())

        }

        // The last Message in the parsed list is the message itself, because any replied-to
        // objects come before it. Without "last_message", the latest message is cleared.
        if(data.has("last_message")) {
            val lastMessageJSONObject = data.getJSONObject("last_message")
            val messages = parseMessageJSONObject(lastMessageJSONObject).filterIsInstance<Message>()
            if (messages.isNotEmpty()) {
                updatedConversation.hasLatestMessage = true
                conversationsResults.add(messages.last())
                updatedConversation.latestMessage = messages.last()
            } else {
                updatedConversation.hasLatestMessage = false
            }
        }
        else {
            updatedConversation.latestMessage = null
            updatedConversation.hasLatestMessage = false
        }


        if(data.has("image_url")) {
            updatedConversation.imageURL = data.getString("image_url")
        }

        // When the meeting tab is visible, the meeting is fully parsed and returned for
        // persistence. Otherwise only a Meeting carrying the id is attached, and it is not added
        // to the results.
        if (PreferencesManager.meetingTabVisible()){
            if(data.has("meeting")) {
                val meetingJSON = data.getJSONObject("meeting")
                updatedConversation.meeting = parseMeetingJSONObject(meetingJSON)
                conversationsResults.add(updatedConversation.meeting!!)
            }else{
                updatedConversation.meeting = null
            }
        }else{
            if(data.has("meeting")) {
                val meeting = Meeting()
                val meetingJSON = data.getJSONObject("meeting")
                if(meetingJSON.has("id")) {
                    meeting.id = meetingJSON.getString("id")
                }
                updatedConversation.meeting = meeting
            }else{
                updatedConversation.meeting = null
            }
        }

        conversationsResults.add(updatedConversation)
        RealmManager.closeRealmInstance(realmI)
        return conversationsResults
    }

    /**
     * Builds a Member with the id "userUUID/conversationID", for example "u1/c9", plus a
     * placeholder User when that user is not stored. It returns an empty list when "user_id" is
     * missing.
     */
    private fun parseMemberJSONObject(data: JSONObject, conversationID: String, ownersIDs: ArrayList<String>) : ArrayList<RealmObject> {
        val results = ArrayList<RealmObject>()
        val realmI = RealmManager.getRealmInstance()
        var user: User? = null
        val member = Member()

        if(data.has("user_id")) {
            val userUUID = data.getString("user_id")
            val existingUser = RealmManager.getUser(userUUID, realmI)
            user = if(existingUser != null) {
                realmI.copyFromRealm(existingUser)
            }
            else {
                User().apply {
                    uuid = userUUID
                    results.add(this)
                }
            }
        }

        if(user != null) {
            member.id = "${user.uuid}/$conversationID"
            member.user = user

            member.conversation = conversationID
            member.isOwner = ownersIDs.contains(user.uuid)
            if(data.has("last_read")) {
                member.lastRead = data.getLong("last_read")
            }
            if(data.has("anonymous")){
                member.anonymous = data.getBoolean("anonymous")
            }

            results.add(member)
            RealmManager.closeRealmInstance(realmI)
        }
        return results
    }
    /**
     * Builds a Member for a queued user id, with a placeholder User when that user is not stored.
     * isOwner comes from the stored conversation and is false when the conversation isn't stored.
     */
    fun parseMemberFromUserID(userUUID: String, convUUID: String) : ArrayList<RealmObject> {
        val results = ArrayList<RealmObject>()
        val realmI = RealmManager.getRealmInstance()
        var user: User
        var member = Member()
        val conversation = RealmManager.getConversation(convUUID, realmI)
        val existingUser = RealmManager.getUser(userUUID, realmI)
        if(existingUser != null) {
            user = realmI.copyFromRealm(existingUser)
        }
        else {
            user = User().apply {
                uuid = userUUID
                results.add(this)
            }
        }

        member.id = user.uuid + "/${convUUID}"
        member.user = user
        member.conversation = convUUID
        member.isOwner = conversation?.isOwner(user.uuid) ?: false
        results.add(member)
        RealmManager.closeRealmInstance(realmI)

        return results
    }

    /**
     * Calls onSuccess only for a 2xx reply whose MeetingCall has a non-empty id, and
     * onFailure(null) for other statuses or an empty id. A 2xx reply with a null body calls
     * neither.
     */
    fun manageMeetingResponse(
        response: Response,
        onSuccess: (meeting: MeetingCall) -> Unit,
        onFailure: (message: String?)->Unit
    ) {
        if(response.isSuccessful) {
            val responseString = response.body?.string()
            if(responseString != null){
                val results = JSONObject(responseString)
                val meetingCall = MeetingCall(results)
                if(meetingCall.id.isNotEmpty()){
                    onSuccess(meetingCall)
                }else{
                    onFailure(null)
                }
            }
        }else{
            onFailure(null)
        }
    }

    /**
     * Reads the wanted media state for a connection. Audio is the inverse of "audio_muted".
     * Missing keys give audio on, webcam off and screen off.
     */
    fun parseMeetingConnection(data: JSONObject): MeetingSessionDesiderata {
        val desiderata = MeetingSessionDesiderata()
        desiderata.audio = !data.optBoolean("audio_muted", false)
        desiderata.webcam = data.optBoolean("webcam", false)
        desiderata.screen = data.optBoolean("screen", false)
        return desiderata
    }

    fun parseMeetingDesiderata(data: JSONObject){
    }

    /**
     * Builds an unmanaged Meeting. "id" is required. A missing name or conversation_id becomes an
     * empty string, and a missing started_at becomes 0. Each entry in "members" becomes a
     * MeetingSession.
     */
    fun parseMeetingJSONObject(
        data: JSONObject
    ) :Meeting {
        val  meeting = Meeting()
        val meetingID = data.getString("id")
        meeting.id = meetingID
        meeting.name = data.optString("name")
        meeting.scheduled = data.optBoolean("scheduled", false)
        meeting.conversationID = data.optString("conversation_id")
        meeting.startedAt = data.optLong("started_at")
        meeting.recorded = data.optBoolean("recorded")
        if(data.has("members")){
            val participantsArray = data.getJSONArray("members")
            for(i in 0 until participantsArray.length()){
                // The cast throws ClassCastException if an entry is not a JSON object.
                val participantJSONObject = participantsArray.get(i) as JSONObject
                val participant = parseMeetingSectionJSONObject(participantJSONObject)
                meeting.members.add(participant)
            }
        }
        return meeting
    }

    /**
     * Builds a MeetingSession keyed by the session id and the user UUID, using a detached stored
     * user or a new placeholder User. The placeholder is not returned separately; it is only the
     * session's user. Without "user_id", an empty session is returned.
     */
    fun parseMeetingSectionJSONObject(
        data: JSONObject
    ):MeetingSession {
        val realmI = RealmManager.getRealmInstance()
        var user: User? = null
        val meetingSection = MeetingSession()

        if(data.has("user_id")) {
            val userUUID = data.getString("user_id")
            val existingUser = RealmManager.getUser(userUUID, realmI)
            user = if(existingUser != null) {
                realmI.copyFromRealm(existingUser)
            }
            else {
                User().apply { uuid = userUUID }
            }
        }

        if(user != null) {
            val sessionID = data.optString("session_id")
            meetingSection.createUniqueKey(sessionID, user.uuid)
            meetingSection.user = user
            meetingSection.sessionID = sessionID
            RealmManager.closeRealmInstance(realmI)
        }

        return meetingSection
    }

    /**
     * Returns "conversation_id" from the reply body, whatever the status code. It returns null for
     * a missing body, bad JSON or a missing key.
     */
    fun manageResolveRoomLinkResponse(response: Response): String?{
        val responseString = response.body?.string()
        if(responseString != null){
            try{
                val results = JSONObject(responseString)
                if(results.has("conversation_id")){
                    return results.getString("conversation_id")
                }
            }catch (e: Exception){
                return null
            }
        }
        return null
    }
}
