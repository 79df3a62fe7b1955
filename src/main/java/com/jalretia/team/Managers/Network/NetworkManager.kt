/*
 * Sends the app's requests to its server API and turns the answers into stored data and
 * main-thread callbacks. Public methods build a JSON body and hand it to post, which adds the
 * session cookie, enqueues the call on the shared client and wraps the caller's callback in
 * postOvCallback. File bodies go through postFile, message attachments through the background
 * upload service, and unauthenticated checks through anonymousPost. postOvCallback buffers each
 * answer so it can be read more than once; a per-endpoint wrapper from the response region then
 * parses and stores it on OkHttp's thread and passes the result to the caller on the main thread
 * through coroutineScope. Some answers chain further requests: a fetched conversation waits for
 * its members' details, a joined room is fetched before success is reported, and history is paged
 * until the requested range is covered. post and postFile need a non-empty
 * PreferencesManager.authToken; without one nothing is sent.
 */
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
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.Models.Realm.Message
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.Managers.Call.WaitingRoomManager
import com.jalretia.team.Managers.Realtime.RealtimeManager
import com.jalretia.team.R
import com.jalretia.team.utils.Const
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import com.jalretia.team.utils.ZxAuthProvider

import id.zelory.compressor.Compressor

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URLEncoder
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.protocols.binary.BinaryUploadRequest

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

object NetworkManager {
  const val TAG = "NetworkManager"
  /**
   * SupervisorJob keeps one failing launched block from cancelling the scope, so later onMain and
   * postRetry launches still run. Dispatchers.Main.immediate runs a block inline when already on
   * the main thread and posts it otherwise.
   */
  private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
  /**
   * Chosen once, when the object is first touched, from acceptUnsafeConnections; later changes of
   * that preference take effect only if something reassigns client.
   */
  var client: OkHttpClient = if (PreferencesManager.acceptUnsafeConnections) Utils.getUnsafeOkHttpClient() else Utils.getOkHttpClient()

  /**
   * Media type of every JSON body sent by post, postRetry and anonymousPost; toRequestBody accepts
   * the nullable type that toMediaTypeOrNull gives.
   */
  private val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
  val historySpaceChannel: ArrayList<String> = arrayListOf()

  /**
   * overrideFailureCodes defaults to true; only the room-link lookup passes false, so a 401 there
   * does not start a session refresh. Without an auth token nothing is sent and callback is never
   * called, so a caller waiting on it hears nothing.
   */
  private fun post(url: String, body: JSONObject, callback: Callback, overrideFailureCodes: Boolean = true) {
    if (PreferencesManager.authToken.isEmpty()) {
      Log.e(TAG, "Cannot perform request, missing authentication token!")
      return
    }
    try {
      // Logs only the last path segment, e.g. ".../api/getHistory" is logged as "getHistory".
      Log.e(TAG, "REQUEST: -> " + url.split("/").last())
    }
    catch (e: Exception) {

    }

    try {
      // The session travels as the Cookie header, set to the whole authToken value. OkHttp's url()
      // throws IllegalArgumentException for a URL it cannot parse, such as one built from an
      // apiURL without a scheme, which lands in the catch below.
      val request = Request.Builder().url(url).header("Cookie", PreferencesManager.authToken).post(body.toString().toRequestBody(JSON)).build()
      client.newCall(request).enqueue(postOvCallback(callback, overrideFailureCodes, url, body))
    }
    catch (e: IllegalArgumentException) {
      e.printStackTrace()
      FirebaseCrashlytics.getInstance().recordException(e)
      // The request could not be built; try again from the main scope
      coroutineScope.launch {
        // postRetry tries exactly once more after RETRY_DELAY; if the URL still cannot be built it
        // only logs, and callback receives neither an answer nor a failure.
        postRetry(url, body, callback, overrideFailureCodes)
      }
    }
  }

  /**
   * Returns the enqueued Call so it can be cancelled, or null when there is no auth token; the
   * picture uploads below ignore it. Unlike post, a malformed URL is not caught here and the
   * exception reaches the caller.
   */
  private fun postFile(url: String, httpBody: RequestBody, contentType: String, contentLength: Long, callback: Callback): Call? {
    if (PreferencesManager.authToken.isEmpty()) {
      Log.e(TAG, "Cannot perform upload, missing authentication token!")
      return null
    }
    // The Content-Type header is the bare mimeType, while the body's own media type adds ";
    // charset=utf-8"; Content-length is set from the length the caller passes in.
    val request = Request.Builder().url(url).header("Content-Type", contentType).header("Cookie", PreferencesManager.authToken).header("Content-length", contentLength.toString()).post(httpBody).build()
    Log.e(TAG, "REQUEST: $httpBody")
    val call = client.newCall(request)
    // The file wrapper reuses postOvCallback, so uploads get the same buffering and 401 session
    // refresh as JSON posts.
    call.enqueue(postFileOvCallback(callback, url, httpBody, contentType, contentLength))
    return call
  }

  /**
   * Sends no cookie and checks no token, only a Referer. callback is enqueued as is, without
   * postOvCallback, so it runs on OkHttp's thread with the unbuffered response, which it has to
   * close.
   */
  private fun anonymousPost(url: String, body: JSONObject, referer: String, callback: Callback) {
    val request = Request.Builder().url(url).header("Referer", referer).post(body.toString().toRequestBody(JSON)).build()
    client.newCall(request).enqueue(callback)
  }

  /**
   * uploadId serves as the placeholder message's uuid, the upload service's id and the
   * temporary_client_message_id sent to the server, tying the three together;
   * needTemporaryMsgCreation false skips the placeholder. Unlike post, no auth-token check is made
   * before starting.
   */
  fun uploadBinary(conversationUUID: String, filePath: String?, mimeType: String, description: String?, uploadId: String = UUID.randomUUID().toString(), needTemporaryMsgCreation: Boolean = true, replyMessage: String? = null) {
    // Path actually handed to the upload service: the original file, or the compressed copy for
    // images.
    var filePathCompressed: String? = filePath
    try {
      val context: Context = TeamApplication.teamContext
      // A null filePath makes the File constructor throw here, before any placeholder exists; the
      // catch below still marks uploadId as failed.
      var file = File(filePath)
      // Show a local placeholder message while the upload is running
      if (needTemporaryMsgCreation) {
        // Opened for the sender and reply lookups and closed right after the placeholder is saved.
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
          // A null or empty replyMessage means no reply; otherwise the replied message is looked
          // up in the local store by that id.
          repliedMessage = if (replyMessage.isNullOrEmpty()) null else RealmManager.getMessage(replyMessage, realmInstance)
        }
        RealmManager.createOrUpdateMessages(listOf(temporaryMessage))
        RealmManager.closeRealmInstance(realmInstance)
      }
      // Only image types are compressed; Compressor writes a new file, and that file's path and
      // length are what the upload sends.
      if (PictureMimeType.isUrlHasImage(mimeType)) {
        file = Compressor(context).compressToFile(file)
        filePathCompressed = file.absolutePath
      }
      // Uses the extended filename* form with percent-encoded UTF-8, e.g. "résumé.pdf" becomes
      // "r%C3%A9sum%C3%A9.pdf"; URLEncoder turns spaces into "+".
      var disposition = "attachment; filename*=UTF-8''" + URLEncoder.encode(file.name, "UTF-8")
      if (!description.isNullOrEmpty())
        disposition += "; description*=UTF-8''" + URLEncoder.encode(description, "UTF-8")
      // E.g. conversation "c1", uploadId "u1" and reply "m9" give
      // "<apiURL>/sendFile?conversation_id=c1&temporary_client_message_id=u1&replied_to=m9";
      // without a reply the last parameter is left out.
      val url = "${PreferencesManager.apiURL}/sendFile?conversation_id=$conversationUUID&temporary_client_message_id=$uploadId${if (replyMessage.isNullOrEmpty()) "" else "&replied_to=$replyMessage"}"
      if (filePathCompressed != null)
        // Marks the path as in flight; the catch below removes it again when the start fails.
        FileManager.uploadingFileNameList.add(filePathCompressed)
      // The file goes as the raw request body; its name, description, type, length and the cookie
      // travel only in headers. The elvis return on setFileToUpload leaves the method without
      // starting when no path is known, and setMaxRetries(1) lets the service try once more.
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
      // Any exception from placeholder creation, compression or request setup ends here.
      Log.e("AndroidUploadService", e.message, e)
      // The upload never started: its placeholder shows it failed, and its file is no longer listed
      filePathCompressed?.let { FileManager.uploadingFileNameList.remove(it) }
      RealmManager.updateMessageUploadStatus(uploadId, Enums.UploadStatus.FAILED)
    }
  }

  /**
   * A mimeType OkHttp cannot parse returns without a request and without calling callback. A
   * successful answer goes through NetworkUtils.manageUserResponse before callback runs on the
   * main thread.
   */
  fun uploadUserPicture(mimeType: String, inputStream: InputStream, callback: Callback) {
    val data = Utils.createFileUploadHttpBody("$mimeType; charset=utf-8".toMediaTypeOrNull() ?: return, inputStream)
    NetworkManager.postFile(PreferencesManager.apiURL + "/uploadUserPicture", data, mimeType, data.contentLength(), uploadUserPictureCallbackResp(callback))
  }

  fun deleteUserPicture(callback: Callback) {
    // Sends an empty JSON object "{}"; callback is handed to post unwrapped, so it runs on
    // OkHttp's thread.
    NetworkManager.post(PreferencesManager.apiURL + "/deleteUserPicture", JSONObject(), callback)
  }

  /**
   * The conversation id goes in the query string because the body is the image itself; the answer
   * is handled as a conversation.
   */
  fun uploadConversationPicture(mimeType: String, inputStream: InputStream, convUUID: String, callback: Callback) {
    val data = Utils.createFileUploadHttpBody("$mimeType; charset=utf-8".toMediaTypeOrNull() ?: return, inputStream)
    NetworkManager.postFile(PreferencesManager.apiURL + "/uploadConversationPicture?conversation_id=$convUUID", data, mimeType, data.contentLength(), uploadConversationPictureCallbackResp(callback))
  }

  /**
   * Body is {"message": message}; a successful answer goes through manageUserResponse before
   * callback.
   */
  fun setStatus(message: String, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["message"] = message
    NetworkManager.post(PreferencesManager.apiURL + "/setStatus", JSONObject(arguments.toMap()), setStatusCallbackResp(callback))
  }

  /**
   * On a successful answer the conversation is deleted from the local store before callback runs
   * on the main thread.
   */
  fun leaveConversation(conversationUUID: String, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationUUID
    NetworkManager.post(PreferencesManager.apiURL + "/leaveConversation", JSONObject(arguments.toMap()), leaveConversationCallbackResp(conversationUUID, callback))
  }

  /**
   * The user list format depends on the server: API 19, or 18 on a suite server, gets
   * invited_users objects, e.g. ["a"] becomes [{"id":"a","as_moderator":false}]; older servers get
   * invited_user_ids ["a"]. show_messages is sent only from API 12.
   */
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

  /**
   * Any successful status calls onSuccess; an error calls onFailure with the server's error code
   * or the HTTP status.
   */
  fun kickFromConversation(conversationID: String, usersIDs: ArrayList<String>, onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationID
    arguments["kicked_user_ids"] = usersIDs
    NetworkManager.post(PreferencesManager.apiURL + "/kickFromConversation", JSONObject(arguments.toMap()), kickFromConversationCallbackResp(onSuccess, onFailure))
  }

  /**
   * Asks for a conversation with one user; the new conversation is stored and announced before
   * callback runs.
   */
  fun createConversation(userUUID: String, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["user_id"] = userUUID
    NetworkManager.post(PreferencesManager.apiURL + "/createConversation", JSONObject(arguments.toMap()), createConversationCallbackResp(callback))
  }

  /**
   * An empty topic is left out of the body. callback is handed to post directly, so it runs on
   * OkHttp's thread and nothing is stored here.
   */
  fun createGroup(topic: String, users: ArrayList<String>, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    if (topic.isNotEmpty()) arguments["topic"] = topic
    arguments["invited_user_ids"] = users
    val body = JSONObject(arguments.toMap())
    Log.e(TAG, body.toString())
    NetworkManager.post(PreferencesManager.apiURL + "/createGroup", body, callback)
  }


  /**
   * Adds the current user's id to the caller's own list before sending, so the list passed in is
   * changed; calling twice with the same list sends that id twice.
   */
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


  /**
   * space_id is always sent, even when empty; name and topic only when not empty. callback runs on
   * OkHttp's thread.
   */
  fun createChannel(name: String, topic: String, space: String, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    if (name.isNotEmpty()) arguments["name"] = name
    if (topic.isNotEmpty()) arguments["topic"] = topic
    arguments["space_id"] = space
    val body = JSONObject(arguments.toMap())
    Log.e(TAG, body.toString())
    NetworkManager.post(PreferencesManager.apiURL + "/createChannel", body, callback)
  }

  /**
   * A successful answer goes through manageConversationResponse before callback runs on the main
   * thread; setConversationName below works the same way.
   */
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

  /**
   * only_internal is always true here. onCompletion gets the parsed list, or null after a network
   * failure, an error status or an unparsable answer.
   */
  fun searchContacts(query: String, onCompletion: (users: ArrayList<User>?) -> Unit = {}) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["only_internal"] = true
    arguments["query"] = query
    NetworkManager.post(PreferencesManager.apiURL + "/searchContacts", JSONObject(arguments.toMap()), searchContactsOvCallback(onCompletion))
  }

  /**
   * newerThan 0 asks for the full list and makes the answer prune stored conversations missing
   * from it; the default asks only for changes since lastSecureTimestamp.
   */
  fun getConversations(newerThan: Long = PreferencesManager.lastSecureTimestamp, callback: Callback? = null) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["newer_than"] = newerThan
    NetworkManager.post(PreferencesManager.apiURL + "/getConversations", JSONObject(arguments.toMap()), getConversationsCallbackResp(newerThan, callback));
  }

  fun getConversation(conversationUUID: String, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationUUID
    NetworkManager.post(PreferencesManager.apiURL + "/getConversation", JSONObject(arguments.toMap()), getConversationCallbackResp(callback))
  }

  fun getUserDetails(userUUID: String, callback: Callback) = getUsersDetails(listOf(userUUID), callback)

  /**
   * An empty list returns without a request and without calling callback. Successful answers go
   * through manageUsersResponse before callback runs on the main thread.
   */
  fun getUsersDetails(usersUUIDs: List<String>, callback: Callback) {
    if (usersUUIDs.isEmpty())
      return
    val arguments = hashMapOf<Any?, Any?>()
    arguments["user_ids"] = usersUUIDs
    NetworkManager.post(PreferencesManager.apiURL + "/getUserDetails", JSONObject(arguments.toMap()), getUsersDetailsCallbackResp(callback))
  }

  /**
   * from and to bound the range to fetch. The answer handler may call this method again with a
   * smaller to, passing callback on, so callback hears only the last page's answer.
   */
  fun getHistory(conversationUUID: String, skipNotExistingMessages: Boolean = false, from: Long? = null, to: Long? = null, callback: Callback? = null) {
    val realm = RealmManager.getRealmInstance()
    val conversationLatestMessage = RealmManager.getConversationLatestMessage(conversationUUID, realm)
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationUUID
    // The range is only sent when some history is already stored locally
    if (conversationLatestMessage != null) {
      // A from of 0 or less counts as no lower bound.
      if (from != null && from > 0)
        arguments["from"] = from
      if (to != null)
        arguments["to"] = to
    }

    // Closed before the request, since the answer is handled on another thread.
    RealmManager.closeRealmInstance(realm)
    NetworkManager.post(PreferencesManager.apiURL + "/getHistory", JSONObject(arguments.toMap()), getHistoryCallbackResp(skipNotExistingMessages, from, conversationUUID, callback))
  }


  /**
   * onSuccess reports whether the user was queued; it runs only after getConversation has fetched
   * the conversation, whatever that fetch's outcome.
   */
  fun joinConversation(conversationID: String, onSuccess: (isQueued: Boolean) -> Unit, onFailure: (String?) -> Unit) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationID
    NetworkManager.post(PreferencesManager.apiURL + "/joinConversation", JSONObject(arguments.toMap()), joinConversationCallbackResp(onSuccess, onFailure, conversationID))
  }

  /**
   * Before API 17 the endpoint takes one user_id; from 17 the same endpoint takes a user_ids list,
   * so the single id goes through addConversationOwners.
   */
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
      // Thrown synchronously on the caller's thread; callers have to check apiVersion or go
      // through addConversationOwner.
      throw Exception("Current function is not available for API < 17")
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationID
    arguments["user_ids"] = usersIDs
    NetworkManager.post(PreferencesManager.apiURL + "/addConversationOwner", JSONObject(arguments.toMap()), addConversationOwnersCallbackResp(usersIDs, onSuccess, onFailure))
  }

  /**
   * Same version split as addConversationOwner, on the removeConversationOwner endpoint.
   */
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


  /**
   * A successful answer deletes the conversation from the local store before callback runs on the
   * main thread.
   */
  fun deleteConversation(conversationID: String, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationID
    NetworkManager.post(PreferencesManager.apiURL + "/deleteConversation", JSONObject(arguments.toMap()), deleteConversationCallbackResp(conversationID, callback));
  }

  fun sendTextMessage(text: String, conversationID: String, repliedMessageUUID: String?, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    // Each call gets a fresh temporary id that is not returned; callback is handed to post
    // directly and runs on OkHttp's thread.
    val localMessageUUID = UUID.randomUUID().toString()

    arguments["conversation_id"] = conversationID
    arguments["text_message"] = text
    arguments["temporary_client_message_id"] = localMessageUUID
    if (repliedMessageUUID != null)
      arguments["replied_to"] = repliedMessageUUID
    NetworkManager.post(PreferencesManager.apiURL + "/sendTextMessage", JSONObject(arguments.toMap()), callback);
  }

  /**
   * Sends the status's server value, not the enum name; a successful answer goes through
   * manageMuteConversationResponse.
   */
  fun muteConversation(conversationID: String, notificationStatus: Enums.ConversationNotificationStatus, callback: Callback) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationID
    arguments["notification_status"] = notificationStatus.valueServer
    NetworkManager.post(PreferencesManager.apiURL + "/muteConversation", JSONObject(arguments.toMap()), muteConversationOvCallback(callback))
  }

  /**
   * Nothing is stored from the answer; callback just runs on the main thread.
   */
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

  /**
   * name and scheduled are sent even at their defaults, as "" and false. onSuccess gets the
   * meeting parsed by manageMeetingResponse.
   */
  fun createMeeting(conversationUUID: String, name: String = "", scheduled: Boolean = false, onSuccess: (meetingCall: MeetingCall) -> Unit, onFailure: (String?) -> Unit) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["conversation_id"] = conversationUUID
    arguments["name"] = name
    arguments["scheduled"] = scheduled
    NetworkManager.post(PreferencesManager.apiURL + "/createMeeting", JSONObject(arguments.toMap()), createMeetingCallbackResp(onSuccess, onFailure))
  }

  /**
   * onFailure takes no message, so the error text is dropped.
   */
  fun closeMeeting(meetingID: String, onSuccess: () -> Unit, onFailure: () -> Unit) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["id"] = meetingID
    NetworkManager.post(PreferencesManager.apiURL + "/closeMeeting", JSONObject(arguments.toMap()), closeMeetingCallbackResp(onSuccess, onFailure))
  }

  /**
   * Posts to createInstantMeeting; invited_user_ids is left out when null. The room comes back as
   * a conversation and onSuccess gets its id.
   */
  fun createPlannedRoom(roomName: String, invitedUserIDS: ArrayList<String>? = null, onSuccess: (String) -> Unit, onFailure: (String) -> Unit) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["name"] = roomName
    if (invitedUserIDS != null)
      arguments["invited_user_ids"] = invitedUserIDS
    NetworkManager.post(PreferencesManager.apiURL + "/createInstantMeeting", JSONObject(arguments.toMap()), createPlannedMeetingCallbackResp(roomName, onSuccess, onFailure))
  }

  fun resolveRoomLinkAndCheckConversation(link: String, onSuccess: (conversationID: String, isWaitingRoom: Boolean) -> Unit, onFailure: (isOtherCompanyError: Boolean, convUUID: String?) -> Unit) {
    // Before the realtime sync is done it fails at once, on the caller's thread, with no request.
    if (!WSManager.syncDone)
      return onFailure(false, null)
    val callback = resolveRoomLinkAndCheckConversationCallback(onSuccess, onFailure, link)
    // Links containing "user-room" go to the user-room endpoint. The hash is the last path
    // segment, e.g. ".../room/abc123" gives "abc123".
    val endpoint = if (link.contains("user-room")) "/resolveUserRoomLink" else "/resolveRoomLink"
    val arguments = hashMapOf<Any?, Any?>(
      "hash" to link.substringAfterLast("/")
    )
    // false keeps a 401 here from starting a session refresh.
    NetworkManager.post(PreferencesManager.apiURL + endpoint, JSONObject(arguments.toMap()), callback, false)
  }

  fun resetRoomHash(conversationID: String, onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
    val args = hashMapOf<Any?, Any?>("conversation_id" to conversationID)
    // The HTTP status is turned into a localized message by resetRoomHashErrorCode before it
    // reaches onFailure.
    return NetworkManager.post(PreferencesManager.apiURL + "/resetRoomHash", JSONObject(args.toMap()), resetRoomHashCallback(conversationID, onSuccess, resetRoomHashErrorCode(onFailure)))
  }

  /**
   * name and invited_user_ids are left out when null; onSuccess gets the conversation parsed from
   * the answer.
   */
  fun createUserRoom(userName: String?, invitedUserIDS: ArrayList<String>? = null, onSuccess: (conversation: Conversation) -> Unit, onFailure: (String?) -> Unit) {
    val arguments = hashMapOf<Any?, Any?>()
    if (userName != null)
      arguments["name"] = userName
    if (invitedUserIDS != null)
      arguments["invited_user_ids"] = invitedUserIDS
    NetworkManager.post(PreferencesManager.apiURL + "/createUserRoom", JSONObject(arguments.toMap()), createUserRoomCallbackResp(onSuccess, onFailure))
  }

  fun resetUserRoomURL(onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
    // A new personal room hash from the answer is saved to preferences before onSuccess.
    NetworkManager.post(PreferencesManager.apiURL + "/resetUserRoomHash", JSONObject(), resetUserRoomURLCallbackResp(onFailure, onSuccess))
  }

  /**
   * Sends room_id, user_id and accepted as given; any successful status calls onSuccess.
   */
  fun auditQueuedUser(roomID: String, userID: String, accept: Boolean, onSuccess: () -> Unit, onFailure: (String?) -> Unit) =
    NetworkManager.post(PreferencesManager.apiURL + "/auditQueuedUser", JSONObject(hashMapOf<Any?, Any?>("room_id" to roomID, "user_id" to userID, "accepted" to accept).toMap()), auditQueuedUserCallback(onSuccess, onFailure))

  /**
   * Nothing listens for the answer; it is only logged by postOvCallback.
   */
  fun leaveQueue(roomId: String) {
    val arguments = hashMapOf<Any?, Any?>()
    arguments["room_id"] = roomId
    NetworkManager.post(PreferencesManager.apiURL + "/leaveQueue", JSONObject(arguments.toMap()), leaveQueueCallbackResp())
  }

  /**
   * Goes to the given server, not apiURL, without auth; the meeting URL is sent as Referer.
   */
  fun checkMeetingEmail(server: String, email: String, meetingUrl: String, onCompletion: (Boolean) -> Unit) =
    NetworkManager.anonymousPost(server + "/zx/team/checkMeetingEmail", JSONObject(hashMapOf<Any?, Any?>("email" to email).toMap()), meetingUrl, checkMeetingEmailCallbackResp(onCompletion))

  //region Response handling
  // OkHttp answers on its own thread: the answer is parsed and stored there, and the caller's callback runs on the main
  // thread, as the screens expect.

  private const val RETRY_DELAY = 1000L

  /**
   * Launches on coroutineScope; with Main.immediate a call already on the main thread runs the
   * block before returning.
   */
  private fun onMain(block: () -> Unit) {
    coroutineScope.launch { block() }
  }

  /** A copy whose body can be read again, so that a parser and the caller can each read the answer. */
  private fun Response.bodyCopy(): Response = newBuilder().body(peekBody(Long.MAX_VALUE)).build()

  /** Reads the body as a JSON object; an empty body is an empty object. */
  private fun Response.json() = JSONObject(body?.string().orEmpty().ifEmpty { "{}" })

  /** The server's error code ({"error": code}), else the HTTP status. */
  private fun errorMessage(response: Response): String =
    try { response.bodyCopy().json().optString("error") } catch (e: Exception) { "" }.ifEmpty { "${response.code} ${response.message}" }

  /**
   * Reads the whole answer here, off the main thread, and hands it on. With overrideFailureCodes a 401 first refreshes
   * the session cookie; the caller still gets the answer and its code.
   */
  private fun postOvCallback(callback: Callback, overrideFailureCodes: Boolean, url: String, body: JSONObject) = object : Callback {
    // Runs on OkHttp's thread; the caller's callback gets the failure there, and the per-endpoint
    // wrappers move it to the main thread.
    override fun onFailure(call: Call, e: IOException) {
      Log.e(TAG, "FAILURE: <- " + url.split("/").last() + " " + body, e)
      callback.onFailure(call, e)
    }

    override fun onResponse(call: Call, response: Response) {
      // peekBody copies the whole body into memory, so the returned Response stays readable after
      // the network response is closed in finally, which releases the connection. A read error is
      // reported as a failure instead.
      val buffered = try { response.bodyCopy() } catch (e: IOException) { return onFailure(call, e) } finally { response.close() }
      Log.e(TAG, "RESPONSE: <- " + url.split("/").last() + " " + response.code)
      // The caller still receives this 401 answer; nothing here resends the request.
      if (overrideFailureCodes && response.code == Enums.ResponseErrorCodes.UNAUTHORIZED.code)
        ZxAuthProvider.tryToUpdateSession() // try to refresh session cookie
      // Wrappers such as callbackResp call bodyCopy again on this buffered answer, so the store
      // step and the caller can each read the body.
      callback.onResponse(call, buffered)
    }
  }

  /**
   * The delay suspends on the main scope without blocking it; the request is rebuilt with the
   * token current after the wait.
   */
  private suspend fun postRetry(url: String, body: JSONObject, callback: Callback, overrideFailureCodes: Boolean) {
    delay(RETRY_DELAY)
    try {
      val request = Request.Builder().url(url).header("Cookie", PreferencesManager.authToken).post(body.toString().toRequestBody(JSON)).build()
      client.newCall(request).enqueue(postOvCallback(callback, overrideFailureCodes, url, body))
    }
    catch (e: IllegalArgumentException) {
      Log.e(TAG, "Cannot perform request " + url.split("/").last() + ": " + e.message)
    }
  }

  /**
   * Logs a small summary of type and length in place of the binary body.
   */
  private fun postFileOvCallback(callback: Callback, url: String, httpBody: RequestBody, contentType: String, contentLength: Long) =
    postOvCallback(callback, true, url, JSONObject().put("content_type", contentType).put("content_length", contentLength))

  /**
   * The four status configs are, in order, progress, success, error and cancelled, each titled
   * with the file name; false leaves the ringtone off.
   */
  private fun uploadBinaryNotification(file: File, context: Context, uploadId: String) = UploadNotificationConfig(
    Const.NOTIFICATION_UPLOAD_CHANNEL_ID,
    false,
    UploadNotificationStatusConfig(file.name, context.getString(R.string.upload_file)),
    UploadNotificationStatusConfig(file.name, context.getString(R.string.action_done)),
    UploadNotificationStatusConfig(file.name, context.getString(R.string.cannot_send_file)),
    UploadNotificationStatusConfig(file.name, context.getString(R.string.cancel)))

  /** Stores what a successful answer carries (through store, off the main thread), then hands the answer to callback. */
  private fun callbackResp(callback: Callback?, store: (Response) -> Unit = {}) = object : Callback {
    // callback may be null, as for leaveQueue; then failures are dropped.
    override fun onFailure(call: Call, e: IOException) = onMain { callback?.onFailure(call, e) }

    override fun onResponse(call: Call, response: Response) {
      try {
        // store runs only on a 2xx answer; its exceptions are logged and swallowed so the caller's
        // callback still runs.
        if (response.isSuccessful) store(response.bodyCopy())
      }
      catch (e: Exception) {
        Log.e(TAG, e.message ?: "", e)
      }
      // The caller gets the answer whatever its status and checks isSuccessful itself.
      onMain { callback?.onResponse(call, response) }
    }
  }

  /** onSuccess with what parse makes of a successful answer; onFailure with the error (or null when parse gives null). */
  private fun <T> resultCallbackResp(onSuccess: (T) -> Unit, onFailure: (String?) -> Unit, parse: (Response) -> T?) = object : Callback {
    override fun onFailure(call: Call, e: IOException) = onMain { onFailure(e.message) }

    override fun onResponse(call: Call, response: Response) {
      if (!response.isSuccessful)
        // E.g. a body {"error":"X"} gives "X"; an unparsable body, or one without error, gives
        // "403 Forbidden" for a 403.
        return onMain { onFailure(errorMessage(response)) }
      // A throwing parse counts as null, which reaches onFailure(null).
      val result = try { parse(response.bodyCopy()) } catch (e: Exception) { Log.e(TAG, e.message ?: "", e); null }
      onMain { if (result != null) onSuccess(result) else onFailure(null) }
    }
  }

  /**
   * parse yields Unit, which is never null, so every successful status calls onSuccess.
   */
  private fun unitCallbackResp(onSuccess: () -> Unit, onFailure: (String?) -> Unit) = resultCallbackResp<Unit>({ onSuccess() }, onFailure) { }

  private fun conversationCallbackResp(callback: Callback) = callbackResp(callback) { NetworkUtils.manageConversationResponse(it) }

  /**
   * Opens its own Realm instance because it runs on OkHttp's thread, and closes it when done.
   */
  private fun deleteLocalConversation(conversationUUID: String) {
    val realm = RealmManager.getRealmInstance()
    RealmManager.deleteConversation(conversationUUID, realm)
    RealmManager.closeRealmInstance(realm)
  }

  private fun uploadUserPictureCallbackResp(callback: Callback) = callbackResp(callback) { NetworkUtils.manageUserResponse(it) }

  private fun uploadConversationPictureCallbackResp(callback: Callback) = conversationCallbackResp(callback)

  private fun setStatusCallbackResp(callback: Callback) = callbackResp(callback) { NetworkUtils.manageUserResponse(it) }

  private fun leaveConversationCallbackResp(conversationUUID: String, callback: Callback) = callbackResp(callback) { deleteLocalConversation(conversationUUID) }

  private fun inviteToConversationCallbackResp(usersIDs: List<String>, onSuccess: () -> Unit, onFailure: (String?) -> Unit) = unitCallbackResp(onSuccess, onFailure)

  private fun kickFromConversationCallbackResp(onSuccess: () -> Unit, onFailure: (String?) -> Unit) = unitCallbackResp(onSuccess, onFailure)

  /** The screens hear of the new conversation (a chat opened for a user switches to it) before callback runs. */
  private fun createConversationCallbackResp(callback: Callback) = callbackResp(callback) { response ->
    NetworkUtils.manageConversationResponse(response)?.let { RealtimeManager.conversationCreated(it.uuid) }
  }

  private fun setConversationTopicCallbackResp(callback: Callback) = conversationCallbackResp(callback)

  private fun setConversationNameCallbackResp(callback: Callback) = conversationCallbackResp(callback)

  /**
   * Both an error status and a parse giving null reach onCompletion(null); the error text is
   * dropped.
   */
  private fun searchContactsOvCallback(onCompletion: (users: ArrayList<User>?) -> Unit) =
    resultCallbackResp({ users: ArrayList<User>? -> onCompletion(users) }, { onCompletion(null) }) { NetworkUtils.manageSearchContactsResponse(it) }

  /**
   * Stores the conversations. A full list (newer_than 0) also drops the stored conversations missing from it. Then the
   * sync is done.
   */
  private fun getConversationsCallbackResp(newerThan: Long, callback: Callback?) = object : Callback {
    override fun onFailure(call: Call, e: IOException) = onMain { callback?.onFailure(call, e) }

    override fun onResponse(call: Call, response: Response) {
      // Set only when the whole answer was stored without exception.
      var synced = false
      try {
        if (response.isSuccessful) {
          val result = response.bodyCopy().json()
          // A missing array counts as empty; the returned conversations give the ids kept by the
          // pruning below.
          val conversations = RealmManager.createOrUpdateConversations(result.optJSONArray("conversations") ?: JSONArray())
          // Only an exact 0 prunes; the default lastSecureTimestamp gives an incremental list that
          // is not pruned.
          if (newerThan == 0L)
            RealmManager.deleteOldConversations(conversations.map { it.uuid }.toTypedArray())
          // Ids the server reports as deleted are removed in both modes.
          val deletedIDs = result.optJSONArray("deleted_conversation_ids") ?: JSONArray()
          if (deletedIDs.length() > 0) {
            val realm = RealmManager.getRealmInstance()
            RealmManager.deleteConversations(Array(deletedIDs.length()) { deletedIDs.getString(it) }, realm)
            RealmManager.closeRealmInstance(realm)
          }
          // done is a no-op, so sync completion does not wait for member details.
          getUnknownMembersDetails(conversations.map { it.uuid }) {}
          synced = true
        }
      }
      catch (e: Exception) {
        Log.e(TAG, e.message ?: "", e)
      }
      onMain {
        // conversationsSyncDone is announced only after a successful store; callback runs either
        // way.
        if (synced) RealtimeManager.conversationsSyncDone()
        callback?.onResponse(call, response)
      }
    }
  }

  /** Stores the conversation, then hands the answer on once its members' details are stored (or their request failed). */
  private fun getConversationCallbackResp(callback: Callback) = object : Callback {
    override fun onFailure(call: Call, e: IOException) = onMain { callback.onFailure(call, e) }

    override fun onResponse(call: Call, response: Response) {
      // A failed or unparsable answer gives no uuid, so the member lookup calls done at once.
      val conversation = if (response.isSuccessful) NetworkUtils.manageConversationResponse(response.bodyCopy()) else null
      getUnknownMembersDetails(listOfNotNull(conversation?.uuid)) { onMain { callback.onResponse(call, response) } }
    }
  }

  /** Conversations show members by name: the details of those not known yet are asked for once, then done runs. */
  private fun getUnknownMembersDetails(conversationUUIDs: List<String>, done: () -> Unit) {
    val realm = RealmManager.getRealmInstance()
    // A member without an e-mail counts as unknown; distinct asks once per user, e.g. A{u1,u2} and
    // B{u2,u3} with u2 and u3 lacking e-mail give ["u2","u3"].
    val unknownUsers = conversationUUIDs.flatMap { RealmManager.getConversation(it, realm)?.getUsers().orEmpty() }
      .filter { it.email.isNullOrEmpty() }.map { it.uuid }.distinct()
    RealmManager.closeRealmInstance(realm)
    // With nothing to ask, done runs at once on the current thread; otherwise getUsersDetails'
    // wrapper runs it on the main thread after storing the users.
    if (unknownUsers.isEmpty()) return done()
    getUsersDetails(unknownUsers, object : Callback {
      // Both outcomes call done, so a failed detail request does not hold up the caller.
      override fun onFailure(call: Call, e: IOException) = done()
      override fun onResponse(call: Call, response: Response) = done()
    })
  }

  private fun getUsersDetailsCallbackResp(callback: Callback) = callbackResp(callback) { NetworkUtils.manageUsersResponse(it) }

  /**
   * A page holds the newest messages of the range. When more are available back to from, the next page is asked for
   * (to = the oldest message received) before callback hears of it.
   */
  private fun getHistoryCallbackResp(skipNotExistingMessages: Boolean, from: Long?, conversationUUID: String, callback: Callback?) = object : Callback {
    override fun onFailure(call: Call, e: IOException) = onMain { callback?.onFailure(call, e) }

    override fun onResponse(call: Call, response: Response) {
      var oldestDate: Long? = null
      var moreAvailable = false
      try {
        if (response.isSuccessful) {
          val result = response.bodyCopy().json()
          // manageGetHistoryResponse stores the page and gives the date of its oldest message.
          oldestDate = NetworkUtils.manageGetHistoryResponse(result, skipNotExistingMessages)
          moreAvailable = result.optBoolean("more_available")
        }
      }
      catch (e: Exception) {
        Log.e(TAG, e.message ?: "", e)
      }
      // Paging stops when there is no more, from is null, or the page reaches back to from. E.g.
      // from 1000 and oldest 5000 with more_available: the next request is from 1000 to 5000; an
      // oldest of 900 ends it.
      if (moreAvailable && from != null && oldestDate != null && oldestDate > from)
        // Runs on OkHttp's thread; the new request passes the same callback on.
        getHistory(conversationUUID, skipNotExistingMessages, from, oldestDate, callback)
      else
        onMain { callback?.onResponse(call, response) }
    }
  }

  /** The answer's "queued" is true while the user waits to be let in; the joined conversation is fetched first. */
  private fun joinConversationCallbackResp(onSuccess: (isQueued: Boolean) -> Unit, onFailure: (String?) -> Unit, conversationID: String) =
    resultCallbackResp({ queued: Boolean ->
      getConversation(conversationID, object : Callback {
        // getConversation's wrapper calls these on the main thread; the fetch's outcome is ignored
        // and queued is reported either way. A missing "queued" in the join answer counts as
        // false.
        override fun onFailure(call: Call, e: IOException) = onSuccess(queued)
        override fun onResponse(call: Call, response: Response) = onSuccess(queued)
      })
    }, onFailure) { it.json().optBoolean("queued") }

  private fun addConversationOwnerCallbackResp(onSuccess: () -> Unit, onFailure: (String?) -> Unit) = unitCallbackResp(onSuccess, onFailure)

  private fun addConversationOwnersCallbackResp(usersIDs: List<String>, onSuccess: () -> Unit, onFailure: (String?) -> Unit) = unitCallbackResp(onSuccess, onFailure)

  private fun removeConversationOwnerCallbackResp(onSuccess: () -> Unit, onFailure: (String?) -> Unit) = unitCallbackResp(onSuccess, onFailure)

  private fun removeConversationOwnersCallbackResp(onSuccess: () -> Unit, onFailure: (String?) -> Unit) = unitCallbackResp(onSuccess, onFailure)

  private fun deleteConversationCallbackResp(conversationID: String, callback: Callback) = callbackResp(callback) { deleteLocalConversation(conversationID) }

  private fun muteConversationOvCallback(callback: Callback) = callbackResp(callback) { NetworkUtils.manageMuteConversationResponse(it) }

  private fun clearConversationCallbackResp(callback: Callback) = callbackResp(callback)

  private fun meetingCallbackResp(onSuccess: (MeetingCall) -> Unit, onFailure: (String?) -> Unit) = object : Callback {
    override fun onFailure(call: Call, e: IOException) = onMain { onFailure(e.message) }

    override fun onResponse(call: Call, response: Response) {
      try {
        // manageMeetingResponse calls one of the two lambdas; a null message falls back to the
        // server's error code or the HTTP status.
        NetworkUtils.manageMeetingResponse(response.bodyCopy(), { meeting -> onMain { onSuccess(meeting) } }, { message -> onMain { onFailure(message ?: errorMessage(response)) } })
      }
      catch (e: Exception) {
        Log.e(TAG, e.message ?: "", e)
        // A parse exception reports its own message.
        onMain { onFailure(e.message) }
      }
    }
  }

  private fun getMeetingCallbackResp(onSuccess: (MeetingCall) -> Unit, onFailure: (String?) -> Unit) = meetingCallbackResp(onSuccess, onFailure)

  private fun createMeetingCallbackResp(onSuccess: (MeetingCall) -> Unit, onFailure: (String?) -> Unit) = meetingCallbackResp(onSuccess, onFailure)

  /**
   * The error text is dropped because onFailure takes none.
   */
  private fun closeMeetingCallbackResp(onSuccess: () -> Unit, onFailure: () -> Unit) = unitCallbackResp(onSuccess) { onFailure() }

  /** The room is a conversation: onSuccess gets its id once it is stored. */
  private fun createPlannedMeetingCallbackResp(roomName: String, onSuccess: (String) -> Unit, onFailure: (String) -> Unit) =
    resultCallbackResp({ conversation: Conversation -> onSuccess(conversation.uuid) }, { onFailure(it ?: "Cannot create the room $roomName") }) {
      // A null error becomes a message naming the room; onSuccess gets the parsed conversation's
      // id.
      NetworkUtils.manageConversationResponse(it)
    }

  /**
   * onSuccess(conversation id, whether the user waits in the room's queue); a room the user is in is fetched first. A
   * link that is refused and not on the user's server belongs to another organization.
   */
  private fun resolveRoomLinkAndCheckConversationCallback(onSuccess: (conversationID: String, isWaitingRoom: Boolean) -> Unit, onFailure: (isOtherCompanyError: Boolean, convUUID: String?) -> Unit, link: String) = object : Callback {
    override fun onFailure(call: Call, e: IOException) = onMain { onFailure(false, null) }

    override fun onResponse(call: Call, response: Response) {
      if (!response.isSuccessful)
        return onMain { onFailure(!link.startsWith(PreferencesManager.server), null) }
      val conversationID = NetworkUtils.manageResolveRoomLinkResponse(response.bodyCopy()) ?: return onMain { onFailure(false, null) }
      // The buffered answer can be copied again, so the id parser and this read both see the full
      // body.
      val result = response.bodyCopy().json()
      // A queued user is not a member yet, so the conversation is not fetched; the waiting room is
      // set up on the main thread before onSuccess.
      if (result.optBoolean("queued"))
        return onMain {
          WaitingRoomManager.setup(conversationID, result.optString("conversation_title"))
          onSuccess(conversationID, true)
        }
      // onSuccess(id, false) only when the fetch succeeds; a failed fetch still passes the id to
      // onFailure.
      getConversation(conversationID, object : Callback {
        override fun onFailure(call: Call, e: IOException) = onFailure(false, conversationID)
        override fun onResponse(call: Call, response: Response) =
          if (response.isSuccessful) onSuccess(conversationID, false) else onFailure(false, conversationID)
      })
    }
  }

  /**
   * A FORBIDDEN status maps to the missing-permissions message; any other status, or null after a
   * network failure, to the generic one.
   */
  private fun resetRoomHashErrorCode(onFailure: (String?) -> Unit): (Int?) -> Unit = { code ->
    onFailure(TeamApplication.teamContext.getString(if (code == Enums.ResponseErrorCodes.FORBIDDEN.code) R.string.missing_permissions else R.string.error_generic))
  }

  /** The new hash is stored before onSuccess, which reads the room link again. */
  private fun resetRoomHashCallback(conversationID: String, onSuccess: () -> Unit, onFailure: (Int?) -> Unit) = object : Callback {
    override fun onFailure(call: Call, e: IOException) = onMain { onFailure(null) }

    override fun onResponse(call: Call, response: Response) {
      // Read even for errors; an unparsable body gives "".
      val hash = try { response.bodyCopy().json().optString("hash") } catch (e: Exception) { "" }
      // The hash is stored only on success with a non-empty hash, yet success is reported even
      // without one.
      if (response.isSuccessful && hash.isNotEmpty())
        RealmManager.updateConversationRoomHash(conversationID, hash)
      onMain { if (response.isSuccessful) onSuccess() else onFailure(response.code) }
    }
  }

  private fun createUserRoomCallbackResp(onSuccess: (conversation: Conversation) -> Unit, onFailure: (String?) -> Unit) =
    resultCallbackResp(onSuccess, onFailure) { NetworkUtils.manageConversationResponse(it) }

  /**
   * The parse lambda gives Unit whatever the hash, so any successful status calls onSuccess;
   * preferences are updated only when a hash came back.
   */
  private fun resetUserRoomURLCallbackResp(onFailure: (String?) -> Unit, onSuccess: () -> Unit) =
    resultCallbackResp<Unit>({ onSuccess() }, onFailure) {
      val hash = it.json().optString("hash")
      if (hash.isNotEmpty()) PreferencesManager.personalRoomHash = hash
    }

  private fun auditQueuedUserCallback(onSuccess: () -> Unit, onFailure: (String?) -> Unit) = unitCallbackResp(onSuccess, onFailure)

  /**
   * No caller callback: a failure is dropped and the answer is discarded.
   */
  private fun leaveQueueCallbackResp() = callbackResp(null)

  /** Without an answer the e-mail counts as unused: the guest sign-in then tells whether it may enter. */
  private fun checkMeetingEmailCallbackResp(onCompletion: (Boolean) -> Unit) = object : Callback {
    override fun onFailure(call: Call, e: IOException) = onMain { onCompletion(false) }

    override fun onResponse(call: Call, response: Response) {
      // This response comes straight from anonymousPost, unbuffered; an error status, or a body
      // that is not JSON, counts as unused.
      val used = try { response.isSuccessful && response.json().optBoolean("used") } catch (e: Exception) { false }
      // Releases the connection, needed because no wrapper buffered and closed this response.
      response.close()
      onMain { onCompletion(used) }
    }
  }
  //endregion
}
