/*
 * Persists the app's settings, server details, feature capabilities and per-conversation drafts in
 * three SharedPreferences files. Each value is a property whose getter reads with a fixed default
 * and whose setter writes through apply(). The main file holds session, server and capability
 * data, and it is the only one emptied by clearSharedPreferences. Server capabilities arrive
 * through setLoginCapabilities and setUserCapabilities, and the visibility helpers at the end
 * combine those stored flags with apiVersion and anonymousLogin. Email, auth token and server are
 * not kept in these files but pass through ZxAuthProvider.preferencesDao.
 */
package com.jalretia.team.Managers.Persistence

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.data.models.LoginResponse
import com.jalretia.team.data.models.UserInfo
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.ZxAuthProvider

object PreferencesManager {
    /**
     * All three files are opened from TeamApplication.teamContext when the object is first
     * touched, so that context has to be available before any member here is used.
     */
    private val sharedPrefs: SharedPreferences = TeamApplication.teamContext.getSharedPreferences(
        "com.jalretia.team.prefs",
        Context.MODE_PRIVATE
    )

    /**
     * Holds the theme choice and the install-referrer flag, which therefore survive
     * clearSharedPreferences.
     */
    private val persistentSharedPreferences: SharedPreferences = TeamApplication.teamContext.getSharedPreferences(
        "com.jalretia.team.theme.prefs",
        Context.MODE_PRIVATE
    )

    /**
     * Holds the two notification-request flags, which clearSharedPreferences also leaves
     * untouched.
     */
    private val xiaomiNotificationsSharedPreferences: SharedPreferences = TeamApplication.teamContext.getSharedPreferences(
        "com.jalretia.team.xiaomi.notifications.prefs",
        Context.MODE_PRIVATE
    )

    /**
     * Only the main file is handed out; the other two are reachable only through the properties
     * below.
     */
    fun getSharedPreferences() = sharedPrefs

    /**
     * Empties only the main file, so every property backed by it falls back to its getter default:
     * maxGroupMembers reads 10 again, apiType reads Suite and apiVersion reads 0.
     */
    fun clearSharedPreferences() = sharedPrefs.edit().clear().apply()

    var lastAppVersion: String
        get() = sharedPrefs.getString("last_version_pref", "")!!
        set(lastVersion) = sharedPrefs.edit().putString("last_version_pref", lastVersion).apply()

    var userUUID: String
        get() = sharedPrefs.getString("user_uuid", "")!!
        set(value) = sharedPrefs.edit().putString("user_uuid", value).apply()

    /**
     * Not stored in any file opened here; reads and writes go straight to
     * ZxAuthProvider.preferencesDao, as they do for authToken and server below.
     */
    var email: String
        get() {
            return ZxAuthProvider.preferencesDao.email
        }
        set(email) {
            ZxAuthProvider.preferencesDao.email = email
        }

    var authToken: String
        get() {
            return ZxAuthProvider.preferencesDao.zmAuthToken
        }
        set(authToken) {
            ZxAuthProvider.preferencesDao.zmAuthToken = authToken
        }

    var server: String
        get() {
            return ZxAuthProvider.preferencesDao.server
        }
        set(server) {
            ZxAuthProvider.preferencesDao.server = server
        }

    /**
     * Both are recomputed from apiType on every read, so they always follow the stored value
     * rather than a cached one.
     */
    val isCarbonioAPI get() =  apiType == LoginResponse.ApiType.Carbonio
    val isSuiteAPI get() =  apiType == LoginResponse.ApiType.Suite

    var anonymousLogin: Boolean
        get() = sharedPrefs.getBoolean("anonymous", false)
        set(anonymous) = sharedPrefs.edit().putBoolean("anonymous", anonymous).apply()

    /**
     * Defaults to 0, which the visibility helpers treat as a server below version 17 until a real
     * version is stored.
     */
    var apiVersion: Int
        get() = sharedPrefs.getInt("api_version", 0)
        set(version: Int) = sharedPrefs.edit().putInt(
            "api_version", version
        ).apply()

    /**
     * A missing key or a stored name that matches no enum constant falls back to Suite; for
     * example, a saved "Foo" makes firstOrNull return null and the elvis operator yields Suite.
     */
    var apiType: LoginResponse.ApiType
        get() = sharedPrefs
                .getString("api_type", LoginResponse.ApiType.Suite.name)
                .let { apiTypeName ->
                    LoginResponse.ApiType.values().firstOrNull { it.name == apiTypeName }
                }
                ?: LoginResponse.ApiType.Suite
        set(type: LoginResponse.ApiType) = sharedPrefs
                .edit()
                .putString("api_type", type.name)
                .apply()


    var apiURL: String
        get() = sharedPrefs.getString("api_url", "")!!
        set(url: String) = sharedPrefs.edit().putString("api_url", url).apply()

    var wsURL: String
        get() = sharedPrefs.getString("ws_url", "")!!
        set(url: String) = sharedPrefs.edit().putString("ws_url", url).apply()

    var meetNowPath: String
        get() = sharedPrefs.getString("public_meet_now_path", "")!!
        set(path: String) = sharedPrefs.edit().putString("public_meet_now_path", path).apply()

    var publicUserRoomPath: String
        get() = sharedPrefs.getString("public_user_room_path", "")!!
        set(path: String) = sharedPrefs.edit().putString("public_user_room_path", path).apply()

    /**
     * Reads null until a token has been stored.
     */
    var firebaseToken: String?
        get() = sharedPrefs.getString("firebase_token", null)
        set(pFirebaseToken) {
            // Writing the token already held does nothing, so the sent flag is cleared only when
            // the token actually changes. The flag is reset before the new token is saved, and
            // assigning null over a stored token removes the key.
            if (pFirebaseToken != firebaseToken) {
                // the new token has not been sent to the server yet
                firebaseTokenSentToServer = false
                sharedPrefs.edit().putString("firebase_token", pFirebaseToken).apply()
            }
        }

    /**
     * Within this object only the firebaseToken setter resets this flag; setting it back to true
     * is left to callers.
     */
    var firebaseTokenSentToServer: Boolean
        get() = sharedPrefs.getBoolean("firebase_token_passed", false)
        set(value) = sharedPrefs.edit().putBoolean("firebase_token_passed", value).apply()

    // true after a successful login
    var initialSetupDone: Boolean
        get() = sharedPrefs.getBoolean("login_success", false)
        set(value) = sharedPrefs.edit().putBoolean("login_success", value).apply()

    /**
     * Reads 0L when nothing has been written yet.
     */
    var lastSecureTimestamp: Long
        get() = sharedPrefs.getLong("lastCall_timestamp", 0L)
        set(lastSecureTimestamp) = sharedPrefs.edit().putLong("lastCall_timestamp", lastSecureTimestamp).apply()

    var acceptUnsafeConnections: Boolean
        get() = sharedPrefs.getBoolean("TRUSTED_SERVERS_PREF", false)
        set(value: Boolean) = sharedPrefs.edit().putBoolean("TRUSTED_SERVERS_PREF", value).apply()

    // files order
    var orderListSelection : String
        get() = sharedPrefs.getString("file_order", Enums.OrderTypes.NAME_ASC.identifier)!!
        set(selection) = sharedPrefs.edit().putString("file_order", selection).apply()

    /**
     * Values to check if capabilities have actually changed
     */
    private val capabilitiesValues: List<Any> get() = listOf(
        canCreateConversation,
        canCreateGroup,
        canCreateSpace,
        canCreateInstantMeeting,
        canSendFile,
        canReplyToMessages,
        canForwardMessages,
        maxGroupMembers,
        deleteMessageTimeLimit,
        editMessageTimeLimit,
        hideMessageReads,
        hideUserPresence,
        isLicensed,
        hasMeetingRoomsFeatures,
        isVideoserverEnabled,
        videoserverRecordingEnabled,
        spacesFunctionalityEnabled
    )

    /**
     * The old values are snapshotted before any write because capabilitiesValues is rebuilt from
     * live preference reads each time. Since apply() updates the in-memory values at once, the
     * read after the writes sees the new values, and the two lists are compared element by
     * element.
     */
    fun setLoginCapabilities(capabilities: LoginResponse.Capabilities) {
        val oldValuesList = capabilitiesValues

        canCreateConversation = capabilities.canCreateConversation
        canCreateGroup = capabilities.canCreateGroup
        canCreateSpace = capabilities.canCreateSpace
        canCreateInstantMeeting = capabilities.canCreateInstantMeeting
        canSendFile = capabilities.canSendFile
        canReplyToMessages = capabilities.canReplyToMessages
        canForwardMessages = capabilities.canForwardMessages
        maxGroupMembers = capabilities.maxGroupMembers
        deleteMessageTimeLimit = capabilities.deleteMessageTimeLimit
        editMessageTimeLimit = capabilities.editMessageTimeLimit
        hideMessageReads = capabilities.hideMessageReads
        hideUserPresence = capabilities.hideUserPresence
        isLicensed = capabilities.isLicensed
        hasMeetingRoomsFeatures = capabilities.hasMeetingRoomsFeature
        isVideoserverEnabled = capabilities.isVideoserverEnabled
        videoserverRecordingEnabled = capabilities.videoserverRecordingEnabled
        spacesFunctionalityEnabled = capabilities.spacesFunctionalityEnabled

        // On the first login, while initialSetupDone is still false, capabilitiesChanged is left
        // as it is. Afterwards it is overwritten on every call, so a call with identical values
        // resets an earlier true to false. For example, maxGroupMembers going from 10 to 20 makes
        // the lists differ and stores true.
        if (initialSetupDone)
            capabilitiesChanged = oldValuesList != capabilitiesValues
    }

    var capabilitiesChanged: Boolean
        get() = sharedPrefs.getBoolean("capabilities_changed", false)
        set(changed) = sharedPrefs.edit().putBoolean("capabilities_changed", changed).apply()


    var canCreateConversation : Boolean
        get() = sharedPrefs.getBoolean("can_create_conversation", false)
        set(capability) = sharedPrefs.edit().putBoolean("can_create_conversation", capability).apply()

    var canCreateGroup : Boolean
        get() = sharedPrefs.getBoolean("can_create_group", false)
        set(capability) = sharedPrefs.edit().putBoolean("can_create_group", capability).apply()

    /**
     * Private flags like this one are written only by setLoginCapabilities and read only by the
     * change snapshot or the visibility helpers.
     */
    private var canCreateSpace : Boolean
        get() = sharedPrefs.getBoolean("can_create_space", false)
        set(capability) = sharedPrefs.edit().putBoolean("can_create_space", capability).apply()

    var canCreateInstantMeeting : Boolean
        get() = sharedPrefs.getBoolean("can_create_instant_meeting", false)
        set(capability) = sharedPrefs.edit().putBoolean("can_create_instant_meeting", capability).apply()

    var canSendFile : Boolean
        get() = sharedPrefs.getBoolean("can_send_file", false)
        set(capability) = sharedPrefs.edit().putBoolean("can_send_file", capability).apply()

    var canReplyToMessages : Boolean
        get() = sharedPrefs.getBoolean("can_reply_to_messages", false)
        set(capability) = sharedPrefs.edit().putBoolean("can_reply_to_messages", capability).apply()

    var canForwardMessages : Boolean
        get() = sharedPrefs.getBoolean("can_forward_messages", false)
        set(capability) = sharedPrefs.edit().putBoolean("can_forward_messages", capability).apply()

    /**
     * Defaults to 10 rather than 0 when the server has never sent a value.
     */
    var maxGroupMembers : Int
        get() = sharedPrefs.getInt("max_group_members", 10)
        set(capability) = sharedPrefs.edit().putInt("max_group_members", capability).apply()

    var deleteMessageTimeLimit : Int
        get() = sharedPrefs.getInt("delete_message_time_limit", 0)
        set(capability) = sharedPrefs.edit().putInt("delete_message_time_limit", capability).apply()

    var editMessageTimeLimit : Int
        get() = sharedPrefs.getInt("edit_message_time_limit", 0)
        set(capability) = sharedPrefs.edit().putInt("edit_message_time_limit", capability).apply()

    var hideMessageReads : Boolean
        get() = sharedPrefs.getBoolean("hide_message_reads", false)
        set(capability) = sharedPrefs.edit().putBoolean("hide_message_reads", capability).apply()

    var hideUserPresence : Boolean
        get() = sharedPrefs.getBoolean("hide_user_presence", false)
        set(capability) = sharedPrefs.edit().putBoolean("hide_user_presence", capability).apply()

    private var isLicensed : Boolean
        get() = sharedPrefs.getBoolean("is_licensed", false)
        set(capability) = sharedPrefs.edit().putBoolean("is_licensed", capability).apply()

    private var hasMeetingRoomsFeatures : Boolean
        get() = sharedPrefs.getBoolean("has_meeting_rooms_feature", false)
        set(capability) = sharedPrefs.edit().putBoolean("has_meeting_rooms_feature", capability).apply()

    private var isVideoserverEnabled : Boolean
        get() = sharedPrefs.getBoolean("is_videoserver_enabled", false)
        set(capability) = sharedPrefs.edit().putBoolean("is_videoserver_enabled", capability).apply()

    private var videoserverRecordingEnabled : Boolean
        get() = sharedPrefs.getBoolean("videoserver_recording_enabled", false)
        set(capability) = sharedPrefs.edit().putBoolean("videoserver_recording_enabled", capability).apply()

    /**
     * Unlike the other capability flags this defaults to true, so spacesTabVisible depends only on
     * canBeInvitedToSpace until login capabilities are stored.
     */
    private var spacesFunctionalityEnabled : Boolean
        get() = sharedPrefs.getBoolean("spaces_functionality_enabled", true)
        set(capability) = sharedPrefs.edit().putBoolean("spaces_functionality_enabled", capability).apply()

    //setting user capabilities
    fun setUserCapabilities(capabilities: UserInfo.Capabilities) {
        // These two user-level flags are not part of capabilitiesValues, so changing them never
        // sets capabilitiesChanged.
        canBeInvitedToSpace = capabilities.canBeInvitedToSpace
        canVideoCall = capabilities.canVideoCall
    }

    private var canBeInvitedToSpace : Boolean
        get() = sharedPrefs.getBoolean("can_be_invited_to_space", false)
        set(capability) = sharedPrefs.edit().putBoolean("can_be_invited_to_space", capability).apply()

    private var canVideoCall : Boolean
        get() = sharedPrefs.getBoolean("can_video_call", false)
        set(capability) = sharedPrefs.edit().putBoolean("can_video_call", capability).apply()

    var settingsXiaomiSingleConversationsRequested: Boolean
        get() = xiaomiNotificationsSharedPreferences.getBoolean("single_notifications_requested", false)
        set(value) {
            xiaomiNotificationsSharedPreferences.edit().putBoolean(
                "single_notifications_requested", value
            ).apply()
        }

    var settingsXiaomiGroupConversationsRequested: Boolean
        get() = xiaomiNotificationsSharedPreferences.getBoolean("group_notifications_requested", false)
        set(value) {
            xiaomiNotificationsSharedPreferences.edit().putBoolean(
                "group_notifications_requested", value
            ).apply()
        }

    var selectedTheme: Int
        get() {
            // API 27 (O_MR1) and below default to SET_BY_BATTERY_SAVER and newer versions to
            // SYSTEM_DEFAULT; a stored choice overrides either default.
            val DefaultAppTheme = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1)
                Enums.AppTheme.SET_BY_BATTERY_SAVER.value else  Enums.AppTheme.SYSTEM_DEFAULT.value

            return persistentSharedPreferences.getInt(
                "THEME_PREF",
                DefaultAppTheme
            )
        }
        set(selectedThemePref) = persistentSharedPreferences.edit().putInt(
            "THEME_PREF", selectedThemePref
        ).apply()

    var installReferrerEvaluated: Boolean
        get() = persistentSharedPreferences.getBoolean("INSTALL_REFERRER_EVALUATED_PREF", false)
        set(value) {
            persistentSharedPreferences.edit().putBoolean(
                "INSTALL_REFERRER_EVALUATED_PREF", value
            ).apply()
        }

    /**
     * Drafts are keyed as "draft_" followed by the id, so id "42" uses "draft_42". A conversation
     * with no draft yields an empty string rather than null.
     */
    fun getConversationDraft (conversationID : String) : String? {
        return sharedPrefs.getString("draft_$conversationID", "")
    }

    fun setConversationDraft (conversationID : String, value : String) {
        sharedPrefs.edit().putString("draft_$conversationID", value).apply()
    }

    /**
     * Removing the key makes getConversationDraft return the empty default again.
     */
    fun removeConversationDraft (conversationID : String) {
        sharedPrefs.edit().remove("draft_$conversationID").apply()
    }

    /**
     * Stores an ordinal of Enums.Resolutions and defaults to HIGH's ordinal, so reordering that
     * enum changes what saved values mean.
     */
    var cameraCaptureResolution : Int
        get() = sharedPrefs.getInt("RESOLUTION_PREF", Enums.Resolutions.HIGH.ordinal)
        set(value) {
            sharedPrefs.edit().putInt("RESOLUTION_PREF", value).apply()
        }

    /**
     * This and the meeting-start and dialog flags below default to true, so they stay on until the
     * user turns them off.
     */
    var cameraEnabledAtMeetingStart : Boolean
        get() = sharedPrefs.getBoolean("CAMERA_ENABLED_START", true)
        set(value) {
            sharedPrefs.edit().putBoolean("CAMERA_ENABLED_START", value).apply()
        }

    var microphoneEnabledAtMeetingStart : Boolean
        get() = sharedPrefs.getBoolean("MIC_ENABLED_START", true)
        set(value) {
            sharedPrefs.edit().putBoolean("MIC_ENABLED_START", value).apply()
        }

    var proximitySensorEnabledAtMeetingStart : Boolean
        get() = sharedPrefs.getBoolean("PROXIMITY_SENSOR_ENABLED_START", true)
        set(value) {
            sharedPrefs.edit().putBoolean("PROXIMITY_SENSOR_ENABLED_START", value).apply()
        }


    var showDialogOnNewMeeting : Boolean
        get() = sharedPrefs.getBoolean("DIALOG_ON_NEW_MEETING", true)
        set(value) {
            sharedPrefs.edit().putBoolean("DIALOG_ON_NEW_MEETING", value).apply()
        }

    var showDialogOnMuteUser : Boolean
        get() = sharedPrefs.getBoolean("DIALOG_ON_MUTE_USER", true)
        set(value) {
            sharedPrefs.edit().putBoolean("DIALOG_ON_MUTE_USER", value).apply()
        }

    /**
     * Stores the value field of Enums.Camera rather than an ordinal, with FRONT as the default.
     */
    var preferredCamera: Int
        get() = sharedPrefs.getInt("CAMERA_PREF", Enums.Camera.FRONT.value)
        set(value: Int) {
            sharedPrefs.edit().putInt("CAMERA_PREF", value).apply()
        }

    /**
     * Used as the last segment of getPersonalRoomLink and defaults to an empty string.
     */
    var personalRoomHash: String
        get() = sharedPrefs.getString("PERSONAL_ROOM_URL_PREF", "").toString()
        set(pServer: String) {
            sharedPrefs.edit().putString("PERSONAL_ROOM_URL_PREF", pServer).apply()
        }

    /**
     * Plain concatenation with nothing inserted between server and path. With server "S", path
     * "/P" and hash "H" the result is "S/P/H"; with no stored hash the link ends in "/".
     */
    fun getPersonalRoomLink() : String {
        return server + publicUserRoomPath + "/" + personalRoomHash
    }

    /**
     * Both flags must be true; before any capabilities are stored this is false, because
     * canBeInvitedToSpace defaults to false.
     */
    fun spacesTabVisible() = canBeInvitedToSpace && spacesFunctionalityEnabled

    /**
     * Below API version 17 the tab is always hidden. Otherwise it needs a licence or an anonymous
     * login, plus the meeting-rooms feature, and it needs canVideoCall only when checkVideoCall is
     * true. For example, an anonymous, unlicensed session with meeting rooms but no video call
     * shows the tab only when called with false.
     */
    fun meetingTabVisible(checkVideoCall : Boolean = true) : Boolean {
        if (apiVersion < 17) {
            return false
        }
        return (isLicensed || anonymousLogin) && hasMeetingRoomsFeatures &&
                if (checkVideoCall) canVideoCall else true
    }

    /**
     * Below version 17 only canVideoCall counts. From 17 on, the meeting-rooms feature must be
     * absent, while meetingTabVisible requires it to be present, so the two tabs are never both
     * visible at version 17 or above.
     */
    fun instantMeetingsTabVisible() : Boolean {
        return if (apiVersion < 17){
            canVideoCall
        }else {
            isLicensed && !hasMeetingRoomsFeatures && canVideoCall
        }

    }

    /**
     * From version 17 the video server must also be enabled; older servers rely on canVideoCall
     * alone.
     */
    fun videoCallHandsetVisible() : Boolean {
        return if (apiVersion < 17){
            canVideoCall
        }else {
            isVideoserverEnabled && canVideoCall
        }
    }
}
