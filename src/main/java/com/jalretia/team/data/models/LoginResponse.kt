/*
 * Models the JSON body of a login reply as Gson-mapped Kotlin data classes. It carries the session
 * cookie with its expiry, user info, a set of capability flags and limits, the product name and
 * the chosen API version. It also holds public URLs and paths for the API, websocket, login,
 * meet-now and user-room endpoints. @SerializedName maps each snake_case key to a camelCase
 * property, and the "version" key is read into ApiType.
 */
package com.jalretia.team.data.models

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("auth_token")
    val authToken: AuthToken,
    @SerializedName("user_info")
    val userInfo: UserInfo,
    val capabilities: Capabilities,
    @SerializedName("product_name")
    val productName: String,
    @SerializedName("selected_api_version")
    val selectedApiVersion: Int,
    @SerializedName("public_api_url")
    val publicApiUrl: String,
    @SerializedName("public_ws_url")
    val publicWsUrl: String,
    @SerializedName("public_login_url")
    val publicLoginUrl: String,
    @SerializedName("public_meet_now_url")
    val publicMeetNowUrl: String,
    @SerializedName("public_user_room_url")
    val publicUserRoomUrl: String,
    @SerializedName("public_api_path")
    val publicApiPath: String,
    @SerializedName("public_ws_path")
    val publicWsPath: String,
    @SerializedName("public_login_path")
    val publicLoginPath: String,
    @SerializedName("public_meet_now_path")
    val publicMeetNowPath: String,
    @SerializedName("public_user_room_path")
    val publicUserRoomPath: String,
    @SerializedName("version")
    val apiType: ApiType
) {

    /**
     * Session credential from the "auth_token" object; expireOn keeps the raw "expire_on" number
     * as a Long, with no conversion or unit applied here.
     */
    data class AuthToken(
        val cookie: String,
        @SerializedName("expire_on")
        val expireOn: Long
    )

    /**
     * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can
     * use. Keys absent from the JSON then keep these defaults: a missing "max_group_members"
     * leaves 10, a missing "spaces_functionality_enabled" leaves true, and both time limits fall
     * back to 0.
     */
    data class Capabilities(
        @SerializedName("can_create_conversation")
        val canCreateConversation: Boolean = false,

        @SerializedName("can_create_group")
        val canCreateGroup: Boolean = false,

        @SerializedName("can_create_space")
        val canCreateSpace: Boolean = false,

        @SerializedName("can_create_instant_meeting")
        val canCreateInstantMeeting: Boolean = false,

        @SerializedName("can_send_file")
        val canSendFile: Boolean = false,

        @SerializedName("can_video_call")
        val canVideoCall: Boolean = false,

        @SerializedName("edit_message_time_limit")
        val editMessageTimeLimit: Int = 0,

        @SerializedName("delete_message_time_limit")
        val deleteMessageTimeLimit: Int = 0,

        @SerializedName("can_reply_to_messages")
        val canReplyToMessages: Boolean = false,

        @SerializedName("can_forward_messages")
        val canForwardMessages: Boolean = false,

        @SerializedName("max_group_members")
        val maxGroupMembers: Int = 10,

        @SerializedName("hide_message_reads")
        val hideMessageReads: Boolean = false,

        @SerializedName("hide_user_presence")
        val hideUserPresence: Boolean = false,

        @SerializedName("is_videoserver_enabled")
        val isVideoserverEnabled: Boolean = false,

        @SerializedName("is_licensed")
        val isLicensed: Boolean = false,

        @SerializedName("has_meeting_rooms_feature")
        val hasMeetingRoomsFeature: Boolean = false,

        @SerializedName("videoserver_recording_enabled")
        val videoserverRecordingEnabled: Boolean = false,

        @SerializedName("virtual_background_enabled")
        val virtualBackgroundEnabled: Boolean = false,

        @SerializedName("spaces_functionality_enabled")
        val spacesFunctionalityEnabled: Boolean = true
    )
    /**
     * Filled from the JSON "version" key; Gson matches enum constants by exact, case-sensitive
     * name, so the value must read "Carbonio" or "Suite" to map.
     */
    enum class ApiType {
        Carbonio,
        Suite
    }
}
