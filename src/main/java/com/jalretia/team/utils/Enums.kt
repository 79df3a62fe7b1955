/*
 * Gathers the app's fixed vocabularies: string codes for message, notification and socket-command
 * types, plus display and configuration constants for conversations, tabs, sorting, video and
 * themes. Each enum pairs a constant with the raw value other code compares or sends, so changing
 * a string here changes what is matched or sent everywhere it is used. Several enums read
 * localized text from TeamApplication.teamContext in their constructors, which run once when the
 * enum class is first touched. The context must be ready by then, and that text stays in the
 * language active at that moment. Two companion lookups map incoming strings back to constants,
 * each with a fixed fallback.
 */
package com.jalretia.team.utils

import androidx.appcompat.app.AppCompatDelegate
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.R
import io.realm.Sort

object Enums {

    /**
     * DELETED and CONVERSATION_DELETED reuse strings that also appear in NotificationsTypes, so a
     * lookup by raw value has to pick the right enum rather than search both.
     */
    enum class MessageTypes(val value: String) {
        TEXT("text"),
        FILE_SHARE("file_share"),
        CONV_MEMBER_JOINED("conversation_member_joined"),
        CONVERSATION_MEMBER_LEFT("conversation_member_left"),
        CONV_PICTURE_CHANGED("conversation_picture_changed"),
        CONV_TOPIC_CHANGED("conversation_topic_changed"),
        CONV_NAME_CHANGED("conversation_name_changed"),
        CONVERSATION_CREATED("conversation_created"),
        MEETING_STARTED("meeting_started"),
        MEETING_ENDED("meeting_ended"),
        CONVERSATION_DELETED("conversation_deleted"),
        KICKED_MEMBER("conversation_member_kicked"),
        DELETED("deleted_message"),
        IS_WRITING("is_writing"),
        NOT_FOUND("not_found")
    }

    /**
     * Most meeting events carry a meeting_ prefix, but values such as user_talking, audio_offered,
     * webcam_closed and user_muted do not, so matching meeting events by prefix would miss them.
     */
    enum class NotificationsTypes(val value: String) {
        NEW_MESSAGE("new_message"),
        WRITING_STATUS("writing_status"),
        MESSAGE_ACK("message_ack"),
        USER_PRESENCE("user_presence"),
        USER_DETAILS("user_details"),
        CONVERSATION_OWNER("conversation_owner_changed"),
        PREVIEW_READY("preview_ready"),
        NEW_MEETING("new_meeting"),
        MEETING_STATE("meeting_state"),
        MEETING_ANSWERED("meeting_answered"),
        MEETING_JOINED("meeting_joined"),
        MEETING_MEMBER_JOINED("meeting_member_joined"),
        MEETING_MEMBER_LEFT("meeting_member_left"),
        MEETING_MEMBER_DISCONNECTED("meeting_member_disconnected"),
        MEETING_CLOSED("meeting_closed"),
        MEETING_SESSION_LIST("meeting_session_list"),
        MEETING_AUDIO_ANSWER("meeting_audio_answer"),
        MEETING_WEBCAM_ANSWER("meeting_webcam_answer"),
        MEETING_SCREEN_ANSWER("meeting_screen_answer"),
        MEETING_VIDEO_INPUT_OFFER("meeting_video_input_offer"),
        MEETING_USER_TALKING("meeting_user_talking"),
        /**
         * Differs from MEETING_USER_TALKING only by value: "user_talking" and
         * "meeting_user_talking" are separate strings and map to separate constants.
         */
        MEETING_ROOM_USER_TALKING("user_talking"),
        MEETING_MUTED("meeting_muted"),
        MEETING_AUDIO_OFFERED("audio_offered"),
        MEETING_WEBCAM_OFFERED("webcam_offered"),
        MEETING_SCREEN_OFFERED("screen_offered"),
        MEETING_WEBCAM_CLOSED("webcam_closed"),
        MEETING_SCREEN_CLOSED("screen_closed"),
        MEETING_AUDIO_CONNECTION_STATUS("audio_connection_status"),
        MEETING_WEBCAM_CONNECTION_STATUS("webcam_connection_status"),
        MEETING_SCREEN_CONNECTION_STATUS("screen_connection_status"),
        MEETING_SESSION_CONNECTION_STATUS("meeting_session_connection_status"),
        MEETING_SELF_CONNECTION_STATUS("meeting_self_connection_status"),
        MEETING_USER_MUTED("user_muted"),
        MEETING_USER_UNMUTED("user_unmuted"),
        MEETING_SESSION_DESIDERATA("meeting_session_desiderata"),
        MEETING_MEMBER_KICKED("meeting_member_kicked"),
        WEBRTC_DATA("webrtc_data"),
        MESSAGE_DELETED("deleted_message"),
        MESSAGE_EDITED("edited_message"),
        CONVERSATION_MUTED("conversation_muted"),
        CONVERSATION_CLEARED("conversation_cleared"),
        CONVERSATION_DELETED("conversation_deleted"),
        USER_ROOM_HASH_RESET("user_room_hash_reset"),
        ROOM_HASH_RESET("room_hash_reset"),
        QUEUED_USER_ADDED("queued_user_added"),
        QUEUED_USER_LEFT("queued_user_left"),
        QUEUED_USER_ACCEPTED("queued_user_accepted"),
        QUEUED_USER_REJECTED("queued_user_rejected"),
        USER_JOINED_ROOM("user_joined_room"),
        USER_SESSION_ID("user_session_id"),
        MEETING_RECORDING_STARTED("meeting_recording_started"),
        MEETING_RECORDING_STOPPED("meeting_recording_stopped")
    }

    /**
     * Command values are used verbatim and mix styles: the three EDIT_MESSAGE_* values are
     * camelCase while the rest are snake_case, so they must not be normalised to one case.
     */
    enum class WSCommands(val value: String) {
        SEND_TEXT_MESSAGE("send_text_message"),
        EDIT_MESSAGE_EDIT("editMessage"),
        EDIT_MESSAGE_FORWARD("forwardMessage"),
        EDIT_MESSAGE_DELETE("deleteMessages"),
        SEND_MESSAGE_ACK("send_message_ack"),
        SEND_WRITING_STATUS("send_writing_status"),
        SEND_WEBRTC_MESSAGE("send_webrtc_message"),
        JOIN_MEETING("join_meeting"),
        REFRESH_MEETING_SESSION("refresh_meeting_session"),
        LEAVE_MEETING("leave_meeting"),
        SEND_MEETING_ANSWER("send_meeting_answer"),
        SEND_WEBRTC_DATA("send_webrtc_data"),
        MEETING_AUDIO_OFFER("meeting_audio_offer"),
        MEETING_WEBCAM_OFFER("meeting_webcam_offer"),
        MEETING_CLOSE_WEBCAM("meeting_close_webcam"),
        MEETING_SCREEN_OFFER("meeting_screen_offer"),
        MEETING_CLOSE_SCREEN("meeting_close_screen"),
        MEETING_VIDEO_INPUT_ANSWER("meeting_video_input_answer"),
        MEETING_MUTE_USER("meeting_mute_user"),
        MEETING_SELF_MUTE_CONTROL("meeting_self_mute_control")
    }

    /**
     * Only ONLINE is defined, so no other presence string has a constant here.
     */
    enum class PresenceType(val value: String) {
        ONLINE("online")
    }

    enum class WritingStatus(val value: String) {
        WRITING("writing"),
        PAUSED("paused"),
        STOPPED("stopped")
    }

    /**
     * Each constant bundles its type string, notification channel id, preference keys and
     * localized labels. leaveText and deleteText are null on SINGLE, INSTANT_MEETING, USER_ROOM
     * and UNKNOWN, and GROUP has no deleteText, so callers must handle null before showing either.
     */
    enum class ConversationTypes(
        val value: String,
        val channelID: String,
        val notificationID: String,
        val vibrationID: String,
        val soundID: String,
        val userTitle: String,
        val leaveText: String?,
        val deleteText: String?
    ) {
        SINGLE(
            "single",
            "com.jalretia.team.notifications.new.channel",
            "single_notifications",
            "single_vibration",
            "single_sounds",
            "",
            null,
            null
        ),
        /**
         * All constants are built together when the enum class loads, so touching even SINGLE runs
         * these getString calls, and teamContext must already be set by then.
         */
        GROUP(
            "group",
            "com.jalretia.team.notifications.new.group.channel",
            "group_notifications",
            "group_vibration",
            "group_sounds",
            TeamApplication.teamContext.getString(R.string.group),
            TeamApplication.teamContext.getString(R.string.leave_group),
            null
        ),
        INSTANT_MEETING(
            "instant_meeting",
            "com.jalretia.team.notifications.new.instant.meetings.channel",
            "instant_meetings_notifications",
            "instant_meetings_vibration",
            "instant_meetings_sounds",
            "",
            null,
            null
        ),
        /**
         * CHANNEL and SPACE share one channel id and identical notification, vibration and sound
         * keys, so a setting stored under those keys covers both types.
         */
        CHANNEL(
            "channel",
            "com.jalretia.team.notifications.new.spaces.channel",
            "spaces_and_channels_notifications",
            "spaces_and_channels_vibration",
            "spaces_and_channels_sounds",
            TeamApplication.teamContext.getString(R.string.channel),
            TeamApplication.teamContext.getString(R.string.leave_channel),
            TeamApplication.teamContext.getString(R.string.delete_channel)
        ),
        SPACE(
            "space",
            "com.jalretia.team.notifications.new.spaces.channel",
            "spaces_and_channels_notifications",
            "spaces_and_channels_vibration",
            "spaces_and_channels_sounds",
            TeamApplication.teamContext.getString(R.string.space),
            TeamApplication.teamContext.getString(R.string.leave_space),
            TeamApplication.teamContext.getString(R.string.delete_space)
        ),
        /**
         * Reuses INSTANT_MEETING's channel id and keys; it differs only in its value and in having
         * a title.
         */
        USER_ROOM(
            "user_room",
            "com.jalretia.team.notifications.new.instant.meetings.channel",
            "instant_meetings_notifications",
            "instant_meetings_vibration",
            "instant_meetings_sounds",
            TeamApplication.teamContext.getString(R.string.personal_room),
            null,
            null
        ),
        /**
         * Fallback constant: its string fields are empty and both optional texts are null, so it
         * carries no channel or preference keys of its own.
         */
        UNKNOWN(
            "unknown",
            "",
            "",
            "",
            "",
            "",
            null,
            null
        )
    }

    enum class MeetingAnswerType(val value: String) {
        JOINED("joined"),
        DISMISSED("dismissed")
    }

    /**
     * DateType and TeamDate carry no raw value; only name and ordinal identify a constant, so
     * reordering them changes what ordinal() and compareTo return.
     */
    enum class DateType {
        MESSAGE_TIME,
        DIVIDER_TIME,
        SUBTITLE_TIME,
        CONVERSATION_LIST_TIME
    }

    enum class TeamDate {
        MOMENT,
        MINUTES,
        TODAY,
        YESTERDAY,
        DATE,
        DATE_YEAR
    }

    enum class UploadStatus {
        STARTED,
        COMPLETED,
        CANCELLED,
        IN_PROGRESS,
        FAILED
    }

    /**
     * menuItemId holds a generated R.id value, which may change between builds and so should not
     * be stored. title and placeholder are resolved from resources once, at class initialization.
     */
    enum class FragmentType(val value: String, val menuItemId: Int, val title: String, val placeholder: String) {
        CONVERSATIONS(
            "normal_conversations_tab",
            R.id.navigation_conversations,
            TeamApplication.teamContext.getString(R.string.conversations),
            TeamApplication.teamContext.getString(R.string.no_conversations_found_placeholder)
        ),
        SPACES(
            "spaces_conversations_tab",
            R.id.navigation_spaces,
            TeamApplication.teamContext.getString(R.string.spaces),
            TeamApplication.teamContext.getString(R.string.spaces_and_channels_placeholder_text)
        ),
        INSTANT_MEETINGS(
            "instant_meeting_conversations_tab",
            R.id.navigation_instant_meetings,
            TeamApplication.teamContext.getString(R.string.instant_meetings),
            TeamApplication.teamContext.getString(R.string.instant_meetings_placeholder_text)
        ),
        MEETINGS(
            "meeting_conversations_tab",
            R.id.navigation_meetings,
            TeamApplication.teamContext.getString(R.string.meetings_title),
            TeamApplication.teamContext.getString(R.string.meetings_placeholder_text)
        );
    }

    /**
     * code holds the standard HTTP status number; any other status, such as 500, has no constant
     * here.
     */
    enum class ResponseErrorCodes(val code: Int) {
        UNAUTHORIZED(401),
        PAYMENT_REQUIRED(402),
        FORBIDDEN(403),
        NOT_FOUND(404)
    }

    /**
     * Login error identifiers paired with the message shown to the user
     */
    enum class LoginErrors(val value: String, val message: String) {
        UNSUPPORTED_AUTH_METHOD("unsupported_auth_method", TeamApplication.teamContext.getString(R.string.unsupported_auth_method)),
        CLIENT_TOO_OLD("client_too_old", TeamApplication.teamContext.getString(R.string.client_too_old)),
        SERVER_TOO_OLD("server_too_old", TeamApplication.teamContext.getString(R.string.server_too_old)),
        INVALID_CREDENTIALS("invalid_credentials", TeamApplication.teamContext.getString(R.string.wrong_credentials)),
        NEED_PASSWORD("need_password", TeamApplication.teamContext.getString(R.string.require_password)),
        NOT_ENABLED("not_enabled", TeamApplication.teamContext.getString(R.string.service_not_enabled))
    }

    /**
     * width and height are pixel sizes, and resolution is the height followed by p. VERY_LOW, HIGH
     * and VERY_HIGH are about 16:9 (1280/720 ≈ 1.78, 426/240 ≈ 1.78), while LOW and MEDIUM are 4:3
     * (640/480 ≈ 1.33), so stepping between levels changes aspect ratio as well as size.
     */
    enum class Resolutions(val width: Int, val height: Int, val resolution: String) {
        VERY_LOW(426, 240, "240p"),
        LOW(480, 360, "360p"),
        MEDIUM(640, 480, "480p"),
        HIGH(1280, 720, "720p"),
        VERY_HIGH(1920, 1080, "1080p")
    }

    /**
     * value is set explicitly, so FRONT stays 0 and BACK stays 1 even if the constants are
     * reordered, whereas ordinal() would change.
     */
    enum class Camera(val value: Int) {
        FRONT(0),
        BACK(1)
    }

    /**
     * identifier is unique per constant, value names the field shared by each ascending/descending
     * pair, order is the Realm Sort direction and displayName is the localized label. For example,
     * DATE_DESC sorts "date" with Sort.DESCENDING, newest first, and is labelled from
     * R.string.latest.
     */
    enum class OrderTypes(
        val identifier: String,
        val value: String,
        val order: Sort,
        val displayName: String
    ) {
        NAME_ASC(
            "name_asc",
            "name",
            Sort.ASCENDING,
            TeamApplication.teamContext.getString(R.string.name_a_z)
        ),
        NAME_DESC(
            "name_desc",
            "name",
            Sort.DESCENDING,
            TeamApplication.teamContext.getString(R.string.name_z_a)
        ),
        DATE_ASC(
            "date_asc",
            "date",
            Sort.ASCENDING,
            TeamApplication.teamContext.getString(R.string.oldest)
        ),
        DATE_DESC(
            "date_desc",
            "date",
            Sort.DESCENDING,
            TeamApplication.teamContext.getString(R.string.latest)
        ),
        SIZE_ASC(
            "size_asc",
            "size",
            Sort.ASCENDING,
            TeamApplication.teamContext.getString(R.string.size_smaller_bigger)
        ),
        SIZE_DESC(
            "size_desc",
            "size",
            Sort.DESCENDING,
            TeamApplication.teamContext.getString(R.string.size_bigger_smaller)
        )
    }

    /**
     * These constants carry no raw values. VIDEO_IN has no counterpart in VideoTrackType, which
     * lists only WEBCAM and SCREEN.
     */
    enum class JanusConnectionTypes {
        AUDIO,
        VIDEO_IN,
        WEBCAM,
        SCREEN
    }

    /**
     * WEBCAM and SCREEN share names with JanusConnectionTypes constants but belong to a separate
     * type, so converting between the two needs an explicit mapping.
     */
    enum class VideoTrackType(val identifier: String) {
        WEBCAM("webcam"),
        SCREEN("screen")
    }

    enum class ShareConversationActionType(val identifier: String) {
        SHARE("share"),
        FORWARD("forward"),
        NONE("");

        companion object {
            /**
             * Compares value exactly, case included, against the SHARE and FORWARD identifiers,
             * and anything else falls to NONE. So "forward" gives FORWARD, while "Forward" or
             * "copy" give NONE, and the method never throws.
             */
            fun getActionTypeFromValue(value: String): ShareConversationActionType {
                return when (value) {
                    SHARE.identifier -> {
                        SHARE
                    }
                    FORWARD.identifier -> {
                        FORWARD
                    }
                    else -> {
                        NONE
                    }
                }
            }
        }
    }

    /**
     * valueServer is the raw status, displayName the localized label, and index an explicit
     * position equal to each constant's ordinal (ACTIVE 0, MUTED 1). Keep index in step with the
     * order if constants are added.
     */
    enum class ConversationNotificationStatus(val valueServer: String, val displayName: String, val index: Int) {
        ACTIVE(
            "active",
            TeamApplication.teamContext.getString(R.string.allow),
            0
        ),
        MUTED(
            "muted",
            TeamApplication.teamContext.getString(R.string.mute),
            1
        );

        companion object {
            /**
             * Unknown values fall back to ACTIVE rather than failing. So "muted" gives MUTED, but
             * "MUTED" or an unexpected status gives ACTIVE, which treats the conversation as not
             * muted.
             */
            fun getConversationStatusFromValue(value: String): ConversationNotificationStatus {
                return when (value) {
                    ACTIVE.valueServer -> {
                        ACTIVE
                    }
                    MUTED.valueServer -> {
                        MUTED
                    }
                    else -> {
                        ACTIVE
                    }
                }
            }
        }
    }

    /**
     * value is an AppCompatDelegate night-mode constant of the kind
     * AppCompatDelegate.setDefaultNightMode accepts, while title and description are localized
     * once, at class initialization.
     */
    enum class AppTheme(val title: String, val description: String, val value: Int) {
        LIGHT(
            TeamApplication.teamContext.getString(R.string.light_theme_name),
            TeamApplication.teamContext.getString(R.string.light_theme),
            AppCompatDelegate.MODE_NIGHT_NO
        ),
        DARK(
            TeamApplication.teamContext.getString(R.string.dark_theme_name),
            TeamApplication.teamContext.getString(R.string.dark_theme),
            AppCompatDelegate.MODE_NIGHT_YES
        ),
        /**
         * MODE_NIGHT_AUTO_BATTERY switches to the dark theme while the system battery saver is on
         * and back to light when it is off.
         */
        SET_BY_BATTERY_SAVER(
            TeamApplication.teamContext.getString(R.string.default_battery_saver_theme_name),
            TeamApplication.teamContext.getString(R.string.battery_saver_theme_description),
            AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
        ),
        /**
         * MODE_NIGHT_FOLLOW_SYSTEM takes light or dark from the device-wide dark theme setting.
         */
        SYSTEM_DEFAULT(
            TeamApplication.teamContext.getString(R.string.system_default_theme_name),
            TeamApplication.teamContext.getString(R.string.system_default_theme_description),
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        );
    }
}
