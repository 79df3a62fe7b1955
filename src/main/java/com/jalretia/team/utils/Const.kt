/*
 * Holds compile-time constants grouped in nested singleton objects: field names, HTTP header
 * names, endpoint paths, preference file names and keys, notification channel IDs, action strings,
 * and a few numeric limits and result codes. No member has behavior or mutable state, and every
 * value is a const val, so the Kotlin compiler copies the literal into each place that reads it. A
 * changed value takes effect only in code compiled against it. Many objects repeat the same
 * literal, such as conversation_id, and each copy changes on its own, so renaming a key in one
 * object leaves the others untouched.
 */
package com.jalretia.team.utils

/**
 * The nested objects only namespace the names. Const.USER_UUID and Const.Preferences.USER_UUID are
 * separate declarations, even though both hold the same string.
 */
object Const {
    //FIREBASE MESSAGE CONSTS
    object FirebaseNotification {
        const val BODY = "body"
        /**
         * This value uses hyphens, while most keys in this file use underscores. A match against
         * it must use this exact spelling.
         */
        const val PREVIOUS_MESSAGE_ID = "previous-msg-id"
    }

    /**
     * Both this and CHANNEL_NAME_CHANGE_RESULT_CODE hold 9, so a comparison by value matches
     * either name.
     */
    const val CHANGED_SOMETHING = 9


    //CONSTS
    const val ERROR = "error"
    const val CHANNEL_NAME_CHANGE_RESULT_CODE = 9
    const val USER_UUID = "user_uuid"
    const val CONVERSATION_ID = "conversation_id"
    const val MESSAGE_ID = "message_id"
    /**
     * The value is not derived from the constant name. Only the string itself counts when it is
     * matched.
     */
    const val USERS_UUIDS = "usersEmails"
    const val UUID = "uuid"
    const val WS_WAITING = "WSWaiting"
    const val CHANGE_TOPIC = "changeTopic"
    /**
     * These limits are plain Ints with no unit in their type. MAX_DOCUMENT_SELECTABLE and
     * MAX_GROUP_USERS are both 10, but they are independent declarations.
     */
    const val MAX_DOCUMENT_SELECTABLE = 10
    const val MAX_SIZE_AVATAR = 256
    const val MIN_SAFE_MEMORY_REQUIRED = 150
    /**
     * The codes 7 and 42 differ from each other and from the two constants holding 9.
     */
    const val GROUP_TOPIC_CHANGE_RESULT_CODE = 7
    const val READ_REQUEST_CODE = 42
    /**
     * Holds the same text as SendTextMessage.TEMP_CLIENT_MESSAGE_UUID and
     * WebSocket.SendMessage.TEMP_MESSAGE_ID. All three names therefore yield one identical key.
     */
    const val TEMPORARY_CLIENT_MESSAGE = "temporary_client_message_id"
    const val MAX_GROUP_USERS = 10
    /**
     * If these values are read as minutes, as the names say, 10 is 600,000 ms and 3 is 180,000 ms.
     * Any conversion to another clock unit is done by the caller.
     */
    const val MINS_AUTH_EXPIRES = 10
    const val MINS_LAST_CALL_EXPIRES = 3
    const val PASSWORD = "password"
    /**
     * Android converts dp to px by multiplying by the screen density. At density 3.0 this 8 dp
     * radius becomes 24 px, and the 4 dp radius below becomes 12 px.
     */
    const val RADIUS_GROUP_AVATAR_DP = 8 //dp
    const val RADIUS_SPACE_CHANNEL_AVATAR_DP = 4 //dp
    /**
     * Starts with a slash. Appended to a base path that already ends in one, it yields a double
     * slash.
     */
    const val DOWNLOAD_DIR = "/Download"
    /**
     * A complete wss URL, which is a WebSocket over TLS. It differs from Preferences.WS_URL, which
     * is only a key string.
     */
    const val WS_ADDRESS = "wss://echo.websocket.org"
    /**
     * The channel IDs share one dotted prefix and differ only in their last segments. If they are
     * used as Android notification channel IDs, each ID identifies a channel once it is created,
     * so a renamed ID makes a new channel instead of altering the old one.
     */
    const val NOTIFICATION_ADVICE_CHANNEL_ID = "com.jalretia.team.notifications.advice.channel"
    const val NOTIFICATION_CALL_CHANNEL_ID = "com.jalretia.team.notifications.call.channel"
    const val NOTIFICATION_UPLOAD_CHANNEL_ID = "com.jalretia.team.notifications.upload.channel"
    const val NOTIFICATION_SUMMARY_CHANNEL_ID = "com.jalretia.team.notifications.summary.channel"
    const val NOTIFICATION_GROUP_CHANNEL_ID = "com.jalretia.team.notifications.new.group.channel"
    const val NOTIFICATION_SINGLE_CHANNEL_ID = "com.jalretia.team.notifications.new.channel"
    const val NOTIFICATION_INSTANT_MEETING_CHANNEL_ID = "com.jalretia.team.notifications.new.instant.meetings.channel"
    const val NOTIFICATION_SPACE_AND_CHANNELS_CHANNEL_ID = "com.jalretia.team.notifications.new.spaces.channel"
    const val SUPPORT_MAIL = "support@vendor.example"

    /**
     * The three FILENAME values name separate stores, and the rest are keys. The keys mix
     * lowercase and uppercase styles. Kotlin string equality is case-sensitive, so each key must
     * be matched exactly as written.
     */
    object Preferences {
        const val THEME_PREFS_FILENAME = "com.jalretia.team.theme.prefs"
        const val PREFS_FILENAME = "com.jalretia.team.prefs"
        const val XIAOMI_NOTIFICATIONS_PREFS_FILENAME = "com.jalretia.team.xiaomi.notifications.prefs"
        const val LAST_CALL_TIMESTAMP_PREF = "lastCall_timestamp"
        const val TRUSTED_SERVERS_PREF = "TRUSTED_SERVERS_PREF"
        const val INSTALL_REFERRER_EVALUATED_PREF = "INSTALL_REFERRER_EVALUATED_PREF"
        const val THEME_PREF = "THEME_PREF"
        const val DRAFT_STARTPOINT_PREF = "draft_"
        /**
         * Identical to the top-level Const.USER_UUID value, so both names produce the same key.
         */
        const val USER_UUID = "user_uuid"

        //MEET NOW
        const val MEET_NOW_PATH = "public_meet_now_path"
        const val USER_ROOM_PATH = "public_user_room_path"

        //API CONFIGURATION
        const val API_URL = "api_url"
        const val API_VERSION = "api_version"
        const val WS_URL = "ws_url"
        const val API_TYPE = "api_type"

        //FIREBASE
        const val FIREBASE_TOKEN = "firebase_token"
        const val FIREBASE_TOKEN_PASSED = "firebase_token_passed"
        const val LOGIN_SUCCESS = "login_success"
        /**
         * Holds lowercase text. Capabilities.CAPABILITIES_CHANGED holds the uppercase form of the
         * same words, so the two are different keys in any case-sensitive store.
         */
        const val CAPABILITIES_CHANGED = "capabilities_changed"

        const val ANONYMOUS = "anonymous"

        const val LAST_VERSION_PREF = "last_version_pref"

        /**
         * Most values here mirror their constant names, but not all.
         * CAN_DELETE_MESSAGES_TIME_LIMIT holds delete_message_time_limit, and
         * HAS_MEETING_ROOMS_FEATURES holds the singular has_meeting_rooms_feature. A lookup
         * depends only on the value.
         */
        object Capabilities {
            const val MAX_GROUP_MEMBERS = "max_group_members"
            const val CAN_CREATE_INSTANT_MEETING = "can_create_instant_meeting"
            const val CAN_SEND_FILE = "can_send_file"
            const val CAN_REPLY_TO_MESSAGES = "can_reply_to_messages"
            const val CAN_FORWARD_MESSAGES = "can_forward_messages"
            const val CAN_CREATE_GROUP = "can_create_group"
            const val CAN_CREATE_CONVERSATION = "can_create_conversation"
            const val HIDE_USER_PRESENCE = "hide_user_presence"
            const val HIDE_MESSAGE_READS = "hide_message_reads"
            const val EDIT_MESSAGE_TIME_LIMIT = "edit_message_time_limit"
            const val CAN_DELETE_MESSAGES_TIME_LIMIT = "delete_message_time_limit"
            const val SPACES_FUNCTIONALITY_ENABLED = "spaces_functionality_enabled"
            const val CAN_CREATE_SPACE = "can_create_space"
            const val CAN_VIDEO_CALL = "can_video_call"
            const val IS_LICENSED = "is_licensed"
            const val HAS_MEETING_ROOMS_FEATURES = "has_meeting_rooms_feature"
            const val CAN_BE_INVITED_TO_SPACE = "can_be_invited_to_space"
            const val IS_VIDEOSERVER_ENABLED = "is_videoserver_enabled"
            const val GROUP_NOTIFICATIONS_REQUESTED = "group_notifications_requested"
            const val SINGLE_NOTIFICATIONS_REQUESTED = "single_notifications_requested"
            const val VIDEOSERVER_RECORDING_ENABLED = "videoserver_recording_enabled"
            const val CAPABILITIES_CHANGED = "CAPABILITIES_CHANGED"
        }

        /**
         * Every value in this object is uppercase. PERSONAL_ROOM_URL adds a _PREF suffix that its
         * constant name lacks.
         */
        object Videocall {
            const val PROXIMITY_SENSOR_ENABLED_START = "PROXIMITY_SENSOR_ENABLED_START"
            const val MIC_ENABLED_START = "MIC_ENABLED_START"
            const val CAMERA_ENABLED_START = "CAMERA_ENABLED_START"
            const val RESOLUTION_PREF = "RESOLUTION_PREF"
            const val CAMERA_PREF = "CAMERA_PREF"
            const val DIALOG_ON_NEW_MEETING = "DIALOG_ON_NEW_MEETING"
            const val DIALOG_ON_MUTE_USER = "DIALOG_ON_MUTE_USER"
            const val PERSONAL_ROOM_URL = "PERSONAL_ROOM_URL_PREF"
        }
    }

    /**
     * Covers four categories (single, group, instant meetings, spaces and channels), each with
     * three keys. The keys are built from the category stem plus notifications, sounds or
     * vibration. Vibration is singular while the other two are plural, so single_vibration is
     * correct and single_vibrations is not.
     */
    object Notifications {
        const val SINGLE_NOTIFICATION = "single_notifications"
        const val GROUP_NOTIFICATION = "group_notifications"
        const val INSTANT_MEETINGS_NOTIFICATION = "instant_meetings_notifications"
        const val SPACES_AND_CHANNELS_NOTIFICATION = "spaces_and_channels_notifications"

        const val SINGLE_SOUND = "single_sounds"
        const val GROUP_SOUND = "group_sounds"
        const val INSTANT_MEETINGS_SOUND = "instant_meetings_sounds"
        const val SPACES_AND_CHANNELS_SOUND = "spaces_and_channels_sounds"

        const val SINGLE_VIBRATION = "single_vibration"
        const val GROUP_VIBRATION = "group_vibration"
        const val INSTANT_MEETINGS_VIBRATION = "instant_meetings_vibration"
        const val SPACES_AND_CHANNELS_VIBRATION = "spaces_and_channels_vibration"
    }

    /**
     * Each message type has both an uppercase and a lowercase spelling here. A converter between
     * the two forms maps OFFER to offer, ANSWER to answer, PRANSWER to pranswer and CANDIDATE to
     * candidate. The lowercase offer, answer and pranswer are the session description type values
     * of the WebRTC standard.
     */
    object Signalling {
        const val UPPER_OFFER = "OFFER"
        const val UPPER_CANDIDATE = "CANDIDATE"
        const val UPPER_ANSWER = "ANSWER"
        const val UPPER_PRANSWER = "PRANSWER"

        /**
         * SDP and TYPE hold the same text as
         * WebSocket.MeetingAudioVideoAnswerOffer.SessionDescription.SDP and TYPE.
         */
        const val SDP = "sdp"
        const val TYPE = "type"
        const val LOWER_OFFER = "offer"
        const val LOWER_CANDIDATE = "candidate"
        const val LOWER_ANSWER = "answer"
        const val LOWER_PRANSWER = "pranswer"
        /**
         * These two are camelCase, like the fields of a WebRTC ICE candidate. Most server keys in
         * this file are snake_case, so the two styles must not be converted into each other.
         */
        const val SDP_M_LINE_INDEX = "sdpMLineIndex"
        const val SDP_MID = "sdpMid"
    }

    /**
     * Holds allowed and desired keys for both video and audio, four separate keys in all.
     * ENABLE_DISABLE_TRACK is the only uppercase value in this object. TYPE repeats the generic
     * type key found in many other objects.
     */
    object EnableDisableTrack {
        const val VIDEO_ALLOWED = "videoAllowed"
        const val AUDIO_ALLOWED = "audioAllowed"

        const val VIDEO_DESIRED = "videoDesired"
        const val AUDIO_DESIRED = "audioDesired"

        const val TYPE = "type"
        const val ENABLE_DISABLE_TRACK = "ENABLE_DISABLE_TRACK"
        const val ENABLE_DISABLE_OBJ = "enableDisableObj"
        const val REQUEST_OR_RESULT = "requestOrResult"
        const val RESULT = "result"
    }

    object MeetingURLType {
        /**
         * Matches Endpoint.MEET_NOW without its trailing slash. A whole-segment comparison against
         * meet-now therefore succeeds, but one against meet-now/ does not.
         */
        const val MEETING = "meet-now"
        const val USER = "user-room"
    }

    object Meeting {
        const val MEETING_ID = "meeting_id"
        const val MEETING = "meeting"
        /**
         * Same text as WebSocket.JoinMeeting.TEMPORARY_CLIENT_MEETING_ID, so the two names are
         * interchangeable.
         */
        const val TEMPORARY_CLIENT_MEETING_ID = "temporary_client_meeting_id"
        const val ACTIVE_SESSIONS = "active_sessions"
    }

    /**
     * Both actions carry the package-style prefix. Android matches an intent action by comparing
     * the whole string, so the sender and the receiver must use these exact values.
     */
    object Actions{
        const val REPLY_ACTION = "com.jalretia.team.ACTION_MESSAGE_REPLY"
        const val INCOMING_CALL_ACTION = "com.jalretia.team.INCOMING_CALL"
    }

    //WEBSOCKET NOTIFICATION CONSTS
    object WSNotification {
        const val TYPE = "type"
        const val CONV_ID = "conversation_id"
        const val MESSAGE_ID = "message_id"
        const val MESSAGE_DATE = "message_date"
        const val OWNERS = "owners"
        const val CONV_TYPE = "conversation_type"
        const val FROM = "from"
        const val MESSAGE = "message"
        const val DETAILS = "details"
        const val PRESENCE = "presence"
        const val STATUS = "status"
    }

    //CREATE SPACE
    object CreateSpace {
        const val NAME = "name"
        /**
         * Holds the same invited_user_ids key as CreateGroup.USERS, InviteToConversation.USERS and
         * the invited-user keys of CreateUserRoom and CreateInstantMeeting.
         */
        const val USERS = "invited_user_ids"
        const val TOPIC = "topic"
    }

    //CREATE CHANNEL

    object CreateChannel {
        const val NAME = "name"
        const val TOPIC = "topic"
        const val SPACE = "space_id"
    }

    //UPDATE OWNER
    object UpdateOwner {
        const val CONVERSATION_ID = "conversation_id"
        const val USER_ID = "user_id"
        const val USER_IDS = "user_ids"
    }

    //API CALL CONSTS
    object HttpHeader {
        /**
         * HTTP header field names compare case-insensitively. CONTENT_LENGTH, spelled
         * Content-length, therefore names the same header as Content-Length.
         */
        const val CONTENT_TYPE = "Content-Type"
        /**
         * Carries no charset parameter. JSON text exchanged under this media type is UTF-8.
         */
        const val CONTENT_TYPE_JSON = "application/json"
        const val COOKIE = "Cookie"
        const val CONTENT_LENGTH = "Content-length"
    }

    /**
     * Each path is joined to a base address. All entries start with a slash except MEET_NOW. LOGIN
     * and CHECK_MEETING_EMAIL carry an extra two-segment prefix, so on a shared base they resolve
     * to a different branch of the path tree than the other endpoints.
     */
    object Endpoint {
        const val ADD_CONVERSATION_OWNER = "/addConversationOwner"
        const val LOGIN = "/zx/team/login"
        const val SET_CONVERSATION_NAME = "/setConversationName"
        const val SET_CONVERSATION_TOPIC = "/setConversationTopic"
        const val REMOVE_CONVERSATION_OWNER = "/removeConversationOwner"
        const val SET_STATUS = "/setStatus"
        const val SEND_FILE = "/sendFile"
        const val GET_CONVERSATIONS = "/getConversations"
        const val KICK_FROM_CONVERSATION = "/kickFromConversation"
        const val GET_CONVERSATION = "/getConversation"
        const val LOGOUT = "/logout"
        const val SEND_TEXT_MESSAGE = "/sendTextMessage"
        const val DOWNLOAD_FILE = "/downloadFile"
        const val GET_USER_DETAILS = "/getUserDetails"
        const val UPLOAD_CONV_PICTURE = "/uploadConversationPicture"
        const val UPLOAD_USER_PICTURE = "/uploadUserPicture"
        const val DELETE_USER_PICTURE = "/deleteUserPicture"
        const val SEARCH_CONTACTS = "/searchContacts"
        const val CREATE_GROUP = "/createGroup"
        const val CREATE_CONVERSATION = "/createConversation"
        const val LEAVE_CONVERSATION = "/leaveConversation"
        const val INVITE_TO_CONVERSATION = "/inviteToConversation"
        const val DELETE_MESSAGES = "/deleteMessages"
        const val GET_HISTORY = "/getHistory"
        const val CREATE_MEETING = "/createMeeting"
        const val GET_MEETING = "/getMeeting"
        const val CLOSE_MEETING = "/closeMeeting"
        const val CREATE_INSTANT_MEETING = "/createInstantMeeting"
        const val CREATE_USER_ROOM = "/createUserRoom"
        const val LEAVE_QUEUE = "/leaveQueue"
        const val RESOLVE_ROOM_LINK = "/resolveRoomLink"
        const val AUDIT_QUEUED_USER = "/auditQueuedUser"
        const val RESET_ROOM_HASH = "/resetRoomHash"
        const val CREATE_SPACE = "/createSpace"
        const val CREATE_CHANNEL = "/createChannel"
        const val DELETE_CONVERSATION = "/deleteConversation"
        const val MUTE_CONVERSATION = "/muteConversation"
        const val CLEAR_CONVERSATION = "/clearConversation"
        const val EDIT_MESSAGE = "/editMessage"
        /**
         * Has no leading slash and ends with a slash. With a base ending in a slash and a
         * following segment such as abc, the result is base/meet-now/abc.
         */
        const val MEET_NOW = "meet-now/"
        const val CHECK_MEETING_EMAIL = "/zx/team/checkMeetingEmail"
        const val RESET_USER_ROOM_HASH = "/resetUserRoomHash"
        const val RESOLVE_USER_ROOM_LINK = "/resolveUserRoomLink"
        const val FORWARD_MESSAGE = "/forwardMessage"
        const val GET_PREVIEW = "/getPreview"
        const val JOIN_CONVERSATION = "/joinConversation"
    }

    object UserInformations {
        /**
         * The wire key is id, not uuid. Network.User.UUID and Network.Conversation.UUID follow the
         * same pattern.
         */
        const val UUID = "id"
        const val EMAIL = "email"
        const val NAME = "name"
        const val STATUS_MSG = "status_message"
        const val FIRST_SETUP = "first_setup"
        const val IMAGE_URL = "image_url"
        const val FILE_ORDER = "file_order"
    }

    /**
     * Holds the same keys as WebSocket.SendMessage except TYPE. Here the text key is named
     * TEXT_MESSAGE, while WebSocket.SendMessage names it TEXT.
     */
    object SendTextMessage {
        const val CONVERSATION_ID = "conversation_id"
        const val REPLIED_TO = "replied_to"
        const val TEXT_MESSAGE = "text_message"
        const val TEMP_CLIENT_MESSAGE_UUID = "temporary_client_message_id"
    }

    object MuteConversation {
        const val CONVERSATION_ID = "conversation_id"
        const val NOTIFICATION_STATUS = "notification_status"
    }

    object DeleteConversation {
        const val CONVERSATION_ID = "conversation_id"
    }

    object CreateGroup {
        const val USERS = "invited_user_ids"
        const val TOPIC = "topic"
    }

    object CreateConversation {
        const val USER_ID = "user_id"
    }

    object KickedUser {
        const val CONVERSATION_ID = "conversation_id"
        /**
         * The value is kicked_user_ids, unlike UpdateOwner.USER_IDS, which is the bare user_ids.
         */
        const val USER_IDS = "kicked_user_ids"
    }

    //Invite to conversation
    object InviteToConversation {
        /**
         * Several constant names here differ from their values. ID sends conversation_id, and
         * SHOW_PREVIOUS_MESSAGES sends show_messages.
         */
        const val ID = "conversation_id"
        const val USER_ID = "id" //string
        const val USERS = "invited_user_ids" //array
        const val INVITED_USERS = "invited_users"
        const val AS_MODERATOR = "as_moderator"
        const val SHOW_PREVIOUS_MESSAGES = "show_messages"
    }

    //Leave group
    object LeaveGroup {
        const val ID = "conversation_id"
    }

    object UserSessionId {
        const val SESSION_ID = "session_id"
    }

    object UserJoinedRoom {
        const val CONVERSATION_ID = "conversation_id"
        const val INVITED_BY = "invited_by"
        const val USER_ID = "user_id"
        const val TEMPORARY = "temporary"
    }

    object QueuedUserEvent {
        const val ROOM_ID = "room_id"
        const val USER_ID = "user_id"
    }

    object ResetRoomHash {
        const val CONVERSATION_ID = "conversation_id"
        /**
         * The declaration spans two lines. Kotlin reads const val and ROOM_ID as one property, so
         * it behaves like its neighbours.
         */
        const val
        ROOM_ID = "room_id"
        const val HASH = "hash"
    }

    object ResolveRoomLink {
        /**
         * The same hash key appears in ResetRoomHash and in Network.User.HASH.
         */
        const val HASH = "hash"
        const val CONVERSATION_ID = "conversation_id"
    }

    object LeaveQueueApi {
        const val ROOM_ID = "room_id"
    }

    object CreateUserRoom {
        const val INVITED_USER_IDS = "invited_user_ids"
        const val NAME = "name"
    }

    object CreateInstantMeeting {
        const val NAME = "name"
        const val INVITED_USER_IDS = "invited_user_ids"
        /**
         * User IDs and user emails are separate keys, so a request can carry either list or both.
         */
        const val INVITED_USER_EMAILS = "invited_user_emails"
    }

    object CloseMeeting {
        /**
         * The value is the bare id. Meeting.MEETING_ID and the WebSocket meeting objects use
         * meeting_id instead.
         */
        const val MEETING_ID = "id"
    }

    object CreateMeeting {
        const val CONVERSATION_ID = "conversation_id"
        const val NAME = "name"
        const val SCHEDULED = "scheduled"
    }

    object GetMeeting {
        const val ID = "id"
    }

    object ConversationDeleted {
        const val CONVERSATION_ID = "conversation_id"
    }

    object JoinConversation {
        const val CONVERSATION_ID = "conversation_id"
        const val CONVERSATION_TITLE = "conversation_title"
    }

    object ClearConversation {
        const val CONVERSATION_ID = "conversation_id"
        const val CLEAR_CONVERSATION_TIMESTAMP = "clear_conversation_timestamp"
    }

    object ConversationName {
        const val ID = "conversation_id"
        const val NAME = "name"
    }

    object GroupTopic {
        const val ID = "conversation_id"
        const val TOPIC = "topic"
    }

    /**
     * Shares its simple name with Network.SearchContacts, which holds the results key. Using both
     * in one file requires the qualified path or an import alias.
     */
    object SearchContacts {
        const val QUERY = "query"
        const val ONLY_INTERNAL = "only_internal"
    }

    //SET STATUS
    object SetStatus {
        const val MESSAGE = "message"
    }

    //GENERALS
    object Generals {
        //minimum api version compatible with current api
        const val MIN_API_VERSION = 1
        /**
         * If both bounds are inclusive, the API versions 1 through 22 pass a range check, which is
         * 22 values in all.
         */
        const val MAX_API_VERSION = 22
    }

    /**
     * Login nests key sets for users, messages and conversations. Messages.CONVERSATION_ID repeats
     * the conversation_id literal used across the file.
     */
    object Login {
        object Users {
            const val USER_IDS = "user_ids"
            const val EMAILS = "emails"
        }

        object Messages {
            const val FROM = "from"
            const val TO = "to"
            const val CONVERSATION_ID = "conversation_id"
            const val USER = "user"
        }

        object Conversations {
            const val NEWER_THAN = "newer_than"
        }
    }

    /**
     * Network nests key sets by entity name. Several entities reuse id and image_url under
     * different constant names (UUID, GROUP_PIC_URL, PROFILE_PIC_URL), so a constant's name does
     * not show its key.
     */
    object Network {
        object Conversation {
            const val TYPE = "type"
            const val PUBLIC_URL = "public_url"
            const val NOTIFICATION_STATUS = "notification_status"
            const val NAME = "name"
            const val UUID = "id"
            const val USER_ID = "user_id"
            const val MEMBERS = "members"
            const val OWNERS = "owners"
            /**
             * ROOM_HASH holds the plain hash key, the same text as Network.User.HASH.
             */
            const val ROOM_HASH = "hash"
            const val GROUP_PIC_URL = "image_url"
            const val LATEST_MESSAGE = "last_message"
            const val MEETING = "meeting"
            const val ORDERED_UNREAD_MESSAGE_UUID = "ordered_unread_message_ids"
            const val SPACE_ID = "space_id"
            const val TOPIC = "topic"
            const val QUEUED_MEMBERS = "queued_members"
            const val LAST_CLEAR_DATE = "last_clear_date"
        }

        object Members{
            const val LAST_READ = "last_read"
            const val ANONYMOUS = "anonymous"
            const val USER_ID = "user_id"
        }


        object User {
            const val EMAIL = "email"
            const val UUID = "id"
            const val PROFILE_PIC_URL = "image_url"
            const val NAME = "name"
            const val HASH = "hash"
            const val PRESENCE = "presence"
            /**
             * STATUS holds status_message, the same text as UserInformations.STATUS_MSG.
             */
            const val STATUS = "status_message"
            const val IS_LICENSED = "is_licensed"
            const val CAPABILITIES = "capabilities"

            object Presence {
                const val TYPE = "type"
                const val LAST_SEEN = "last_seen"
            }
        }

        object GetConversations {
            const val CONVERSATIONS = "conversations"
            const val DELETED_CONVERSATION_IDS = "deleted_conversation_ids"
        }

        object Message {
            const val MESSAGE = "message"
            const val TYPE = "type"
            const val NAME = "name"
            /**
             * IS_TEMP is camelCase (isTemporary), while the rest of this object is snake_case. A
             * lookup must use that exact casing.
             */
            const val IS_TEMP = "isTemporary"
            const val CONVERSATION = "conversation_id"
            const val ID = "id"
            const val FROM = "from"
            const val DATE = "date"
            const val TEXT = "text"
            const val DESCRIPTION = "description"
            const val REPLIED_TO = "replied_to"
            const val SIZE = "size"
            const val FORWARDED_FROM_UUID = "forwarded_from"
            const val EDITED = "edited"
            const val DOWNLOAD_SECRET = "download_secret"
            const val MORE_AVAILABLE = "more_available"
            const val CONTENT_TYPE = "content_type"
            const val INVITED_BY = "invited_by"
            const val KICKED_BY = "kicked_by"
            const val MEMBER_ID = "member_id"
            const val MEMBER_EMAIL = "member_email"
            const val PARTICIPANTS = "participants"
            const val MEETING_ID = "meeting_id"
            const val TOPIC = "topic"
        }

        object SearchContacts {
            const val RESULTS = "results"
        }

        object Meeting {
            /**
             * Here the meeting key is the bare id, while WebSocket meeting messages use meeting_id
             * for the same concept.
             */
            const val MEETING_ID = "id"
            const val STARTED_DATE = "started_at"
            const val CONVERSATION_ID = "conversation_id"
            const val RECORDED = "recorded"
            const val SCHEDULED = "scheduled"
            const val NAME = "name"
            object Members {
                const val USER_ID = "user_id"
                const val SESSION_ID = "session_id"
                const val MEMBERS = "members"
            }
        }

        object AuditQueuedUser {
            const val ROOM_ID = "room_id"
            const val USER_ID = "user_id"
            /**
             * ACCEPT holds accepted, in the past tense, not the constant's own word.
             */
            const val ACCEPT = "accepted"
        }
    }

    /**
     * This TYPE, and the TYPE in most nested objects, holds type. MeetingMutedUnmuted,
     * MeetingOpenClosed, MeetingMember, MeetingAnswered and MeetingRecording declare no TYPE. For
     * them, this outer constant supplies the same string.
     */
    object WebSocket {
        const val TYPE = "type"

        object SendMessage {
            const val TYPE = "type"
            const val TEXT = "text_message"
            const val REPLIED_TO = "replied_to"
            const val CONVERSATION_ID = "conversation_id"
            const val TEMP_MESSAGE_ID = "temporary_client_message_id"
        }

        /**
         * Besides editing keys, this object holds FORWARD_TO and DELETE_MESSAGE_IDS. The delete
         * key's value is message_ids, not a delete-specific word.
         */
        object EditedMessage {
            const val TYPE = "type"
            const val FORWARD_TO = "forward_to"
            const val TEXT = "text"
            const val MESSAGE_ID = "message_id"
            const val CONVERSATION_ID = "conversation_id"
            const val DELETE_MESSAGE_IDS = "message_ids"
        }

        object SendMessageAck {
            const val TYPE = "type"
            const val CONVERSATION_ID = "conversation_id"
            const val MESSAGE_ID = "message_id"
        }

        object SendWritingStatus {
            const val TYPE = "type"
            const val CONVERSATION_ID = "conversation_id"
            const val STATUS = "status"
        }

        object JoinMeeting {
            const val TYPE = "type"
            const val MEETING_ID = "meeting_id"
            const val TEMPORARY_CLIENT_MEETING_ID = "temporary_client_meeting_id"
            const val CONVERSATION_ID = "conversation_id"
            const val WITH_AUDIO = "with_audio"
            const val WITH_WEBCAM = "with_webcam"
            const val DESIDERATA = "desiderata"

            /**
             * AUDIO_MUTED and WEBCAM here hold the same text as the matching keys in
             * MeetingSessionDesiderata, which adds a SCREEN key.
             */
            object Desiderata {
                const val AUDIO_MUTED = "audio_muted"
                const val WEBCAM = "webcam"
            }
        }

        object RefreshMeetingSession {
            const val TYPE = "type"
            const val MEETING_ID = "meeting_id"
        }

        object LeaveMeeting {
            const val TYPE = "type"
            const val MEETING_ID = "meeting_id"
            const val CONVERSATION_ID = "conversation_id"
        }

        object SendMeetingAnswer {
            const val TYPE = "type"
            const val MEETING_ID = "meeting_id"
            const val ANSWER = "answer"
        }

        object MeetingAudioVideoAnswerOffer {
            const val TYPE = "type"
            const val MEETING_ID = "meeting_id"
            const val TRACK_MAP = "track_map"
            const val RTC_SESSION_DESCRIPTION = "rtc_session_description"

            /**
             * Mirrors Signalling.TYPE and Signalling.SDP. This nested object keeps the pair under
             * the offer/answer message.
             */
            object SessionDescription {
                const val TYPE = "type"
                const val SDP = "sdp"
            }

            /**
             * TrackMap reuses session_id, the same key as the SESSION_ID fields of the other
             * meeting objects.
             */
            object TrackMap {
                const val TYPE = "type"
                const val SESSION_ID = "session_id"
            }
        }

        object MeetingUserTalking {
            const val TYPE = "type"
            const val MEETING_ID = "meeting_id"
            const val SESSION_ID = "session_id"
            const val TALKING = "talking"
        }

        object MeetingCloseWebcam {
            const val TYPE = "type"
            const val MEETING_ID = "meeting_id"
        }

        object MeetingMuteUnmuteUser {
            const val TYPE = "type"
            const val MEETING_ID = "meeting_id"
            const val USER_ID = "user_id"
            const val SESSION_ID = "session_id"
            const val MUTED = "muted"
        }

        object MeetingConnectionStatus {
            const val TYPE = "type"
            const val MEETING_ID = "meeting_id"
            const val SESSION_ID = "session_id"
            const val WEBCAM_CONNECTED = "webcam_connected"
            const val SCREEN_CONNECTED = "screen_connected"
            const val AUDIO_CONNECTED = "audio_connected"
        }

        object MeetingSessionDesiderata {
            const val TYPE = "type"
            const val MEETING_ID = "meeting_id"
            const val SESSION_ID = "session_id"
            const val WEBCAM = "webcam"
            const val SCREEN = "screen"
            const val AUDIO_MUTED = "audio_muted"
        }

        /**
         * Muting and unmuting each record a user ID and a session ID, giving four distinct keys.
         */
        object MeetingMutedUnmuted {
            const val MEETING_ID = "meeting_id"
            const val SESSION_ID = "session_id"
            const val MUTED_BY_USER_ID = "muted_by_user_id"
            const val MUTED_BY_SESSION_ID = "muted_by_session_id"
            const val UNMUTED_BY_USER_ID = "unmuted_by_user_id"
            const val UNMUTED_BY_SESSION_ID = "unmuted_by_session_id"
        }

        object SendWebRTCData {
            const val TYPE = "type"
            const val MEETING_ID = "meeting_id"
            const val USER_ID = "user_id"
            const val SESSION_ID = "session_id"
            const val DATA = "data"
        }

        /**
         * Holds the meeting and conversation keys together with CONVERSATION_TITLE. That value
         * matches JoinConversation.CONVERSATION_TITLE.
         */
        object MeetingOpenClosed {
            const val MEETING_ID = "meeting_id"
            const val CONVERSATION_ID = "conversation_id"
            const val NAME = "name"
            const val SCHEDULED = "scheduled"
            const val CREATOR = "creator"
            const val CONVERSATION_TITLE = "conversation_title"
            const val FROM = "from"
        }

        object MeetingMember {
            const val MEETING_ID = "meeting_id"
            const val SESSION_ID = "session_id"
            const val USER_ID = "user_id"
            const val CONVERSATION_ID = "conversation_id"
            /**
             * WITH_AUDIO and WITH_WEBCAM hold the same text as the keys in JoinMeeting.
             */
            const val WITH_AUDIO = "with_audio"
            const val WITH_WEBCAM = "with_webcam"
        }

        object MeetingAnswered {
            const val MEETING_ID = "meeting_id"
            const val CONVERSATION_ID = "conversation_id"
            const val ANSWER = "answer"
        }

        object MeetingRecording {
            const val MEETING_ID = "meeting_id"
            const val STARTED_BY = "started_by"
            /**
             * STARTED_TIMESTAMP is a key name only. The object carries no unit for the value
             * stored under it.
             */
            const val STARTED_TIMESTAMP = "started_timestamp"
        }
    }

}
