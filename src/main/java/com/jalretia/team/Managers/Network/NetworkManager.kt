package com.jalretia.team.Managers.Network

import android.content.Context
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.luck.picture.lib.config.PictureMimeType
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Persistence.FileManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Call.MeetingCall
import com.jalretia.team.Models.Realm.Message
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils

import id.zelory.compressor.Compressor

import java.io.File
import java.io.InputStream
import java.net.URLEncoder
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import net.gotev.uploadservice.protocols.binary.BinaryUploadRequest

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

object NetworkManager {
  const val TAG = "NetworkManager"
  private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
  var client: OkHttpClient = if (PreferencesManager.acceptUnsafeConnections) Utils.getUnsafeOkHttpClient() else Utils.getOkHttpClient()

  private val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
  val historySpaceChannel: ArrayList<String> = arrayListOf()

  private fun post(url: String, body: JSONObject, callback: Callback, overrideFailureCodes: Boolean = true) {
    if (PreferencesManager.authToken.isEmpty()) {
      Log.e(TAG, "Cannot perform request, missing authentication token!")
      return
    }
    try {
      Log.e(TAG, "REQUEST: -> " + url.split("/").last())
    }
    catch (e: Exception) {

    }

    try {
      val request = Request.Builder().url(url).header("Cookie", PreferencesManager.authToken).post(body.toString().toRequestBody(JSON)).build()
      client.newCall(request).enqueue(postOvCallback(callback, overrideFailureCodes, url, body))
    }
    catch (e: IllegalArgumentException) {
      e.printStackTrace()
      FirebaseCrashlytics.getInstance().recordException(e)
      // The request could not be built; try again from the main scope
      coroutineScope.launch {
        postRetry(url, body, callback, overrideFailureCodes)
      }
    }
  }

  private fun postFile(url: String, httpBody: RequestBody, contentType: String, contentLength: Long, callback: Callback): Call? {
    if (PreferencesManager.authToken.isEmpty()) {
      Log.e(TAG, "Cannot perform upload, missing authentication token!")
      return null
    }
    val request = Request.Builder().url(url).header("Content-Type", contentType).header("Cookie", PreferencesManager.authToken).header("Content-length", contentLength.toString()).post(httpBody).build()
    Log.e(TAG, "REQUEST: $httpBody")
    val call = client.newCall(request)
    call.enqueue(postFileOvCallback(callback, url, httpBody, contentType, contentLength))
    return call
  }

  private fun anonymousPost(url: String, body: JSONObject, referer: String, callback: Callback) {
    val request = Request.Builder().url(url).header("Referer", referer).post(body.toString().toRequestBody(JSON)).build()
    client.newCall(request).enqueue(callback)
  }

  fun uploadBinary(conversationUUID: String, filePath: String?, mimeType: String, description: String?, uploadId: String = UUID.randomUUID().toString(), needTemporaryMsgCreation: Boolean = true, replyMessage: String? = null) {
    try {
      val context: Context = TeamApplication.teamContext
      var file = File(filePath)
      var filePathCompressed: String? = filePath
      // Show a local placeholder message while the upload is running
      if (needTemporaryMsgCreation) {
        val realmInstance = RealmManager.getRealmInstance()
        val temporaryMessage = Message().apply {
          uuid = uploadId
          type = Enums.MessageTypes.FILE_SHARE.value
          from = RealmManager.getUser(PreferencesManager.userUUID, realmInstance)
          this.conversationUUID = conversationUUID
          date = System.currentTimeMillis()
          this.contentType = mimeType
          this.description = description
          text = file.name
          isTemporary = true
          uploadStatus = Enums.UploadStatus.STARTED.ordinal
          uploadProgress = 0
          repliedMessage = if (replyMessage.isNullOrEmpty()) null else RealmManager.getMessage(replyMessage, realmInstance)
        }
        RealmManager.createOrUpdateMessages(listOf(temporaryMessage))
        RealmManager.closeRealmInstance(realmInstance)
      }
      if (PictureMimeType.isUrlHasImage(mimeType)) {
        file = Compressor(context).compressToFile(file)
        filePathCompressed = file.absolutePath
      }
      var disposition = "attachment; filename*=UTF-8''" + URLEncoder.encode(file.name, "UTF-8")
      if (!description.isNullOrEmpty())
        disposition += "; description*=UTF-8''" + URLEncoder.encode(description, "UTF-8")
      val url = "${PreferencesManager.apiURL}/sendFile?conversation_id=$conversationUUID&temporary_client_message_id=$uploadId${if (replyMessage.isNullOrEmpty()) "" else "&replied_to=$replyMessage"}"
      if (filePathCompressed != null)
        FileManager.uploadingFileNameList.add(filePathCompressed)
      BinaryUploadRequest(context, url)
          .addHeader("Content-Type", mimeType)
          .addHeader("Content-Disposition", disposition)
          .addHeader("Cookie", PreferencesManager.authToken)
          .addHeader("Expect", "100-continue")
          .addHeader("Content-length", "${file.length()}")
          .setUploadID(uploadId)
          .setFileToUpload(filePathCompressed ?: return)
          .setNotificationConfig { _, _ ->
            uploadBinaryNotification(file, context, uploadId)
          }
          .setMaxRetries(1)
          .startUpload()
    }
    catch (e: Exception) {
      Log.e("AndroidUploadService", e.message, e)
    }
  }

  fun uploadUserPicture(mimeType: String, inputStream: InputStream, callback: Callback) {
    val data = Utils.createFileUploadHttpBody("$mimeType; charset=utf-8".toMediaTypeOrNull() ?: return, inputStream)
    NetworkManager.postFile(PreferencesManager.apiURL + "/uploadUserPicture", data, mimeType, data.contentLength(), uploadUserPictureCallbackResp(callback))
  }

  fun deleteUserPicture(callback: Callback) {
    NetworkManager.post(PreferencesManager.apiURL + "/deleteUserPicture", JSONObject(), callback)
  }

  fun uploadConversationPicture(mimeType: String, inputStream: InputStream, convUUID: String, callback: Callback) {
    val data = Utils.createFileUploadHttpBody("$mimeType; charset=utf-8".toMediaTypeOrNull() ?: return, inputStream)
    NetworkManager.postFile(PreferencesManager.apiURL + "/uploadConversationPicture?conversation_id=$convUUID", data, mimeType, data.contentLength(), uploadConversationPictureCallbackResp(callback))
  }

  fun setStatus(message: String, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["message"] = message
    NetworkManager.post(PreferencesManager.apiURL + "/setStatus", JSONObject(arguments.toMap()), setStatusCallbackResp(callback))
  }

  fun leaveConversation(conversationUUID: String, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationUUID
    NetworkManager.post(PreferencesManager.apiURL + "/leaveConversation", JSONObject(arguments.toMap()), leaveConversationCallbackResp(conversationUUID, callback))
  }

  fun inviteToConversation(conversationUUID: String, usersIDs: List<String>, showPreviousMessages: Boolean, onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationUUID
    if (PreferencesManager.apiVersion >= 19 || (PreferencesManager.apiVersion >= 18 && PreferencesManager.isSuiteAPI))
      arguments["invited_users"] = usersIDs.map {
        hashMapOf("id" to it, "as_moderator" to false)
      }
    else
      arguments["invited_user_ids"] = usersIDs
    if (PreferencesManager.apiVersion >= 12)
      arguments["show_messages"] = showPreviousMessages
    NetworkManager.post(PreferencesManager.apiURL + "/inviteToConversation", JSONObject(arguments.toMap()), inviteToConversationCallbackResp(usersIDs, onSuccess, onFailure))
  }

  fun kickFromConversation(conversationID: String, usersIDs: ArrayList<String>, onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationID
    arguments["kicked_user_ids"] = usersIDs
    NetworkManager.post(PreferencesManager.apiURL + "/kickFromConversation", JSONObject(arguments.toMap()), kickFromConversationCallbackResp(onSuccess, onFailure))
  }

  fun createConversation(userUUID: String, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["user_id"] = userUUID
    NetworkManager.post(PreferencesManager.apiURL + "/createConversation", JSONObject(arguments.toMap()), createConversationCallbackResp(callback))
  }

  fun createGroup(topic: String, users: ArrayList<String>, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    if (topic.isNotEmpty()) arguments["topic"] = topic
    arguments["invited_user_ids"] = users
    val body = JSONObject(arguments.toMap())
    Log.e(TAG, body.toString())
    NetworkManager.post(PreferencesManager.apiURL + "/createGroup", body, callback)
  }


  fun createSpace(name: String, topic: String, users: ArrayList<String>, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    users.add(PreferencesManager.userUUID)
    if (name.isNotEmpty()) arguments["name"] = name
    if (topic.isNotEmpty()) arguments["topic"] = topic
    arguments["invited_user_ids"] = users
    val body = JSONObject(arguments.toMap())
    Log.e(TAG, body.toString())
    NetworkManager.post(PreferencesManager.apiURL + "/createSpace", body, callback)
  }


  fun createChannel(name: String, topic: String, space: String, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    if (name.isNotEmpty()) arguments["name"] = name
    if (topic.isNotEmpty()) arguments["topic"] = topic
    arguments["space_id"] = space
    val body = JSONObject(arguments.toMap())
    Log.e(TAG, body.toString())
    NetworkManager.post(PreferencesManager.apiURL + "/createChannel", body, callback)
  }

  fun setConversationTopic(topic: String, convUUID: String, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = convUUID
    arguments["topic"] = topic
    NetworkManager.post(PreferencesManager.apiURL + "/setConversationTopic", JSONObject(arguments.toMap()), setConversationTopicCallbackResp(callback))
  }

  fun setConversationName(name: String, convUUID: String, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = convUUID
    arguments["name"] = name
    NetworkManager.post(PreferencesManager.apiURL + "/setConversationName", JSONObject(arguments.toMap()), setConversationNameCallbackResp(callback))
  }

  fun searchContacts(query: String, onCompletion: (users: ArrayList<User>?) -> Unit = {}) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["only_internal"] = true
    arguments["query"] = query
    NetworkManager.post(PreferencesManager.apiURL + "/searchContacts", JSONObject(arguments.toMap()), searchContactsOvCallback(onCompletion))
  }

  fun getConversations(newerThan: Long = PreferencesManager.lastSecureTimestamp, callback: Callback? = null) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["newer_than"] = 0
    NetworkManager.post(PreferencesManager.apiURL + "/getConversations", JSONObject(arguments.toMap()), getConversationsCallbackResp(newerThan, callback));
  }

  fun getConversation(conversationUUID: String, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationUUID
    NetworkManager.post(PreferencesManager.apiURL + "/getConversation", JSONObject(arguments.toMap()), getConversationCallbackResp(callback))
  }

  fun getUserDetails(userUUID: String, callback: Callback) = getUsersDetails(listOf(userUUID), callback)

  fun getUsersDetails(usersUUIDs: List<String>, callback: Callback) {
    if (usersUUIDs.isEmpty())
      return
    val arguments = hashMapOf<Any?, Any?>()
    arguments["user_ids"] = usersUUIDs
    NetworkManager.post(PreferencesManager.apiURL + "/getUserDetails", JSONObject(arguments.toMap()), getUsersDetailsCallbackResp(callback))
  }

  fun getHistory(conversationUUID: String, skipNotExistingMessages: Boolean = false, from: Long? = null, to: Long? = null, callback: Callback? = null) {
    val realm = RealmManager.getRealmInstance()
    val conversationLatestMessage = RealmManager.getConversationLatestMessage(conversationUUID, realm)
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationUUID
    // The range is only sent when some history is already stored locally
    if (conversationLatestMessage != null) {
      if (from != null && from > 0)
        arguments["from"] = from
      if (to != null)
        arguments["to"] = to
    }

    RealmManager.closeRealmInstance(realm)
    NetworkManager.post(PreferencesManager.apiURL + "/getHistory", JSONObject(arguments.toMap()), getHistoryCallbackResp(skipNotExistingMessages, from, conversationUUID, callback))
  }


  fun joinConversation(conversationID: String, onSuccess: (isPlannedMeeting: Boolean) -> Unit, onFailure: (String?) -> Unit) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationID
    NetworkManager.post(PreferencesManager.apiURL + "/joinConversation", JSONObject(arguments.toMap()), joinConversationCallbackResp(onSuccess, onFailure, conversationID))
  }

  fun addConversationOwner(userID: String, conversationID: String, onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
    if (PreferencesManager.apiVersion < 17) {
      val arguments = hashMapOf<Any?, Any?>()
      arguments["conversation_id"] = conversationID
      arguments["user_id"] = userID
      NetworkManager.post(PreferencesManager.apiURL + "/addConversationOwner", JSONObject(arguments.toMap()), addConversationOwnerCallbackResp(onSuccess, onFailure))
    }
    else {
      addConversationOwners(listOf(userID), conversationID, onSuccess, onFailure)
    }
  }

  fun addConversationOwners(usersIDs: List<String>, conversationID: String, onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
    if (PreferencesManager.apiVersion < 17)
      throw Exception("Current function is not available for API < 17")
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationID
    arguments["user_ids"] = usersIDs
    NetworkManager.post(PreferencesManager.apiURL + "/addConversationOwner", JSONObject(arguments.toMap()), addConversationOwnersCallbackResp(usersIDs, onSuccess, onFailure))
  }

  fun removeConversationOwner(userID: String, conversationID: String, onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
    if (PreferencesManager.apiVersion < 17) {
      val arguments = hashMapOf<Any?, Any?>()
      arguments["conversation_id"] = conversationID
      arguments["user_id"] = userID
      NetworkManager.post(PreferencesManager.apiURL + "/removeConversationOwner", JSONObject(arguments.toMap()), removeConversationOwnerCallbackResp(onSuccess, onFailure))
    }
    else {
      removeConversationOwners(listOf(userID), conversationID, onSuccess, onFailure)
    }
  }

  fun removeConversationOwners(usersIDs: List<String>, conversationID: String, onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
    if (PreferencesManager.apiVersion < 17)
      throw Exception("Current function is not available for API < 17")
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationID
    arguments["user_ids"] = usersIDs
    NetworkManager.post(PreferencesManager.apiURL + "/removeConversationOwner", JSONObject(arguments.toMap()), removeConversationOwnersCallbackResp(onSuccess, onFailure))
  }


  fun deleteConversation(conversationID: String, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationID
    NetworkManager.post(PreferencesManager.apiURL + "/deleteConversation", JSONObject(arguments.toMap()), deleteConversationCallbackResp(conversationID, callback));
  }

  fun sendTextMessage(text: String, conversationID: String, repliedMessageUUID: String?, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    val localMessageUUID = UUID.randomUUID().toString()

    arguments["conversation_id"] = conversationID
    arguments["text_message"] = text
    arguments["temporary_client_message_id"] = localMessageUUID
    if (repliedMessageUUID != null)
      arguments["replied_to"] = repliedMessageUUID
    NetworkManager.post(PreferencesManager.apiURL + "/sendTextMessage", JSONObject(arguments.toMap()), callback);
  }

  fun muteConversation(conversationID: String, notificationNotificationStatus: Enums.ConversationNotificationStatus, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationID
    arguments["notification_status"] = notificationNotificationStatus.valueServer
    NetworkManager.post(PreferencesManager.apiURL + "/muteConversation", JSONObject(arguments.toMap()), muteConversationOvCallback(callback))
  }

  fun clearConversation(conversationUUID: String, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationUUID
    NetworkManager.post(PreferencesManager.apiURL + "/clearConversation", JSONObject(arguments.toMap()), clearConversationCallbackResp(callback))
  }

  fun getMeeting(meetingID: String, onSuccess: (meetingCall: MeetingCall) -> Unit, onFailure: (String?) -> Unit) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["id"] = meetingID
    NetworkManager.post(PreferencesManager.apiURL + "/getMeeting", JSONObject(arguments.toMap()), getMeetingCallbackResp(onSuccess, onFailure))
  }

  fun createMeeting(conversationUUID: String, name: String = "", scheduled: Boolean = false, onSuccess: (meetingCall: MeetingCall) -> Unit, onFailure: (String?) -> Unit) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationUUID
    arguments["name"] = name
    arguments["scheduled"] = scheduled
    NetworkManager.post(PreferencesManager.apiURL + "/createMeeting", JSONObject(arguments.toMap()), createMeetingCallbackResp(onSuccess, onFailure))
  }

  fun closeMeeting(meetingID: String, onSuccess: () -> Unit, onFailure: () -> Unit) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["id"] = meetingID
    NetworkManager.post(PreferencesManager.apiURL + "/closeMeeting", JSONObject(arguments.toMap()), closeMeetingCallbackResp(onSuccess, onFailure))
  }

  fun createPlannedMeeting(roomName: String, onSuccess: (MeetingCall) -> Unit, onFailure: (String?) -> Unit) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["name"] = roomName
    NetworkManager.post(PreferencesManager.apiURL + "/createInstantMeeting", JSONObject(arguments.toMap()), createPlannedMeetingCallbackResp(roomName, onSuccess, onFailure))
  }

  fun resolveRoomLinkAndCheckConversation(link: String, onSuccess: (url: String, requiresInvite: Boolean) -> Unit, onFailure: (isSyncing: Boolean, convUUID: String?) -> Unit) {
    if (!WSManager.syncDone)
      return onFailure(false, null)
    val callback = resolveRoomLinkAndCheckConversationCallback(onSuccess, onFailure, link)
    val endpoint = if (link.contains("user-room")) "/resolveUserRoomLink" else "/resolveRoomLink"
    val arguments = hashMapOf<Any?, Any?>(
      "hash" to link.substringAfterLast("/")
    )
    NetworkManager.post(PreferencesManager.apiURL + endpoint, JSONObject(arguments.toMap()), callback, false)
  }

  fun resetRoomHash(conversationID: String, onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
    val args = hashMapOf<Any?, Any?>("conversation_id" to conversationID)
    return NetworkManager.post(PreferencesManager.apiURL + "/resetRoomHash", JSONObject(args.toMap()), resetRoomHashCallback(conversationID, onSuccess, resetRoomHashErrorCode(onFailure)))
  }

  fun createUserRoom(userName: String?, invitedUserIDS: ArrayList<String>? = null, onSuccess: (link: String) -> Unit, onFailure: (String?) -> Unit) {
    val arguments = hashMapOf<Any?, Any?>()
    if (userName != null)
      arguments["name"] = userName
    if (invitedUserIDS != null)
      arguments["invited_user_ids"] = invitedUserIDS
    NetworkManager.post(PreferencesManager.apiURL + "/createUserRoom", JSONObject(arguments.toMap()), createUserRoomCallbackResp(onSuccess, onFailure))
  }

  fun resetUserRoomURL(onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
    NetworkManager.post(PreferencesManager.apiURL + "/resetUserRoomHash", JSONObject(), resetUserRoomURLCallbackResp(onFailure, onSuccess))
  }

  fun auditQueuedUser(roomID: String, userID: String, accept: Boolean, onSuccess: () -> Unit, onFailure: (String?) -> Unit) =
    NetworkManager.post(PreferencesManager.apiURL + "/auditQueuedUser", JSONObject(hashMapOf<Any?, Any?>("room_id" to roomID, "user_id" to userID, "accepted" to accept).toMap()), auditQueuedUserCallback(onSuccess, onFailure))

  fun leaveQueue(roomId: String) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["room_id"] = roomId
    NetworkManager.post(PreferencesManager.apiURL + "/leaveQueue", JSONObject(arguments.toMap()), leaveQueueCallbackResp())
  }

  fun checkMeetingEmail(server: String, email: String, meetingUrl: String, onCompletion: (Boolean) -> Unit) =
    NetworkManager.anonymousPost(server + "/zx/team/checkMeetingEmail", JSONObject(hashMapOf<Any?, Any?>("email" to email).toMap()), meetingUrl, checkMeetingEmailCallbackResp(onCompletion))
}
