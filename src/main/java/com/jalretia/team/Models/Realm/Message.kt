/*
 * Represents a chat message stored in Realm and turns its fields into display text, notification
 * text, file locations and read-state UI. getMessageText switches on the type string and looks up
 * users and conversations through RealmManager in this object's own realm. It compares IDs with
 * PreferencesManager.userUUID to choose first-person or third-person wording. getNotificationText
 * and getNotificationTextWithoutUser build on getMessageText, with a separate branch for file
 * shares. getReadStatus compares date with member read timestamps, and the icon and color helpers
 * both derive their choice from its result.
 */
package com.jalretia.team.Models.Realm

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Enums.ConversationTypes
import com.jalretia.team.utils.Enums.MessageTypes
import com.jalretia.team.utils.Utils
import com.jalretia.zextrasfilepreview.Utils.Enums.FileType
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.net.URLEncoder
import java.util.Locale

/**
 * Realm model keyed by uuid; fields apply to several message kinds, and the type string decides
 * which of them getMessageText reads.
 */
open class Message : RealmObject() {

    /**
     * Timestamp compared against members' read timestamps and formatted for meeting start and end
     * messages.
     */
    var date: Long = 0

    var sizeInBytes: Long? = null

    /**
     * Any non-null value makes isEdited true.
     */
    var editedDate: Long? = null

    @PrimaryKey
    lateinit var uuid: String

    /**
     * Body for TEXT messages; for file shares it is also part of the download file name and the
     * fallback notification text.
     */
    var text: String? = null
    var description: String? = null
    var type: String? = null
    var name: String? = null
    var topic: String? = null
    var invitedBy: String? = null
    var memberID: String? = null
    var kickedBy: String? = null
    /**
     * Any non-null value marks the message as forwarded; the UUID itself is not read here.
     */
    var forwardedUserUUID: String? = null
    var from: User? = null
    var contentType: String? = null
    var conversationUUID: String? = null
    var downloadSecret: String? = null

    var uploadStatus: Int? = null
    var uploadProgress: Int? = null

    /**
     * Checked before any timestamp, so a temporary message always reports TEMPORARY.
     */
    var isTemporary: Boolean = false

    /**
     * For IS_WRITING messages, the number of entries picks the wording: one, two or more than two.
     */
    lateinit var writingUsers: RealmList<User>

    var repliedMessage: Message? = null

    /**
     * Gives both lateinit properties a value so reading them never throws; a distinct uuid must
     * still be set before storing, since it is the primary key.
     */
    init {
        uuid = ""
        writingUsers = RealmList()
    }


    fun isForwarded(): Boolean {
        return forwardedUserUUID != null
    }

    fun isEdited(): Boolean {
        return editedDate != null
    }

    fun isDeleted(): Boolean {
        return type == MessageTypes.DELETED.value
    }

    fun isReply(): Boolean {
        return repliedMessage != null
    }

    /**
     * Returns false when there is no sender.
     */
    fun isMine(): Boolean {
        from?.let {
            return it.uuid == PreferencesManager.userUUID
        }
        return false
    }

    fun isWriting(): Boolean {
        return type == MessageTypes.IS_WRITING.value
    }

    /**
     * Returns an empty string for any type not matched below, and for matched types whose source
     * field is null.
     */
    fun getMessageText(): String {
        val context = TeamApplication.teamContext
        var messageText = ""

        when (type) {
            MessageTypes.CONV_MEMBER_JOINED.value -> {
                // A null ID is looked up as an empty string instead of being skipped.
                val invitedUser = RealmManager.getUser(invitedBy ?: "", realm)
                val memberUser = RealmManager.getUser(memberID ?: "", realm)

                // The joined member is checked before the inviter. If the current user joined, the
                // result is "invited by X" when the inviter is found and "joined" otherwise.
                messageText = if (memberID == PreferencesManager.userUUID) {
                    if (invitedUser != null) {
                        context.getString(R.string.you_invited_by_x).format(invitedUser.displayName)
                    } else {
                        context.getString(R.string.you_joined_the_conversation)
                    }
                } else {
                    if (invitedBy == PreferencesManager.userUUID) {
                        context.getString(R.string.you_have_invited_x).format(memberUser?.displayName)
                    } else {
                        if(invitedUser != null)
                            context.getString(R.string.x_invited_by_y).format(memberUser?.displayName, invitedUser.displayName)
                        else
                            context.getString(R.string.x_joined_the_conversation).format(memberUser?.displayName)
                    }
                }
            }
            MessageTypes.CONVERSATION_MEMBER_LEFT.value -> {
                val member = RealmManager.getUser(memberID ?: "", realm)

                messageText = if (memberID == PreferencesManager.userUUID) {
                    context.getString(R.string.you_left_conversation)
                } else {
                    context.getString(R.string.x_left_the_conversation).format(member?.displayName)
                }
            }
            MessageTypes.KICKED_MEMBER.value -> {
                val member = RealmManager.getUser(memberID ?: "", realm)

                // Only kickedBy is compared with the current user, so a message where the current
                // user was removed takes the third-person branch.
                messageText = if (kickedBy == PreferencesManager.userUUID) {
                    context.getString(R.string.you_removed_x).format(member?.displayName)
                } else {
                    val kickedByUser = RealmManager.getUser(kickedBy ?: "", realm)
                    context.getString(R.string.x_removed_by_y).format(member?.displayName, kickedByUser?.displayName)
                }
            }
            MessageTypes.CONV_TOPIC_CHANGED.value -> {
                messageText = if (from?.uuid == PreferencesManager.userUUID) {
                    context.getString(R.string.you_changed_topic_in_x).format(topic)
                } else {
                    context.getString(R.string.x_changed_topic_in_y).format(from?.displayName, topic)
                }
            }
            MessageTypes.CONV_NAME_CHANGED.value -> {
                messageText = if (from?.uuid == PreferencesManager.userUUID) {
                    context.getString(R.string.you_changed_name_in_x).format(name)
                } else {
                    context.getString(R.string.x_changed_name_in_y).format(from?.displayName, name)
                }
            }
            MessageTypes.CONV_PICTURE_CHANGED.value -> {
                // Three cases: the current user is the sender, another known sender, or no sender
                // recorded.
                if (from?.uuid == PreferencesManager.userUUID) {
                    messageText = context.getString(R.string.you_changed_picture)
                } else {
                    if(from != null) {
                        messageText = context.getString(R.string.x_changed_picture).format(from?.displayName)
                    } else {
                        messageText = context.getString(R.string.conversation_picture_changed)
                    }
                }
            }
            MessageTypes.CONVERSATION_CREATED.value -> {
                if (from?.uuid == PreferencesManager.userUUID) {
                    messageText = context.getString(R.string.you_created_conversation)
                } else {
                    if(from != null) {
                        messageText = context.getString(R.string.x_created_conversation).format(from?.displayName)
                    } else {
                        messageText = context.getString(R.string.created_conversation)
                    }
                }
            }
            MessageTypes.MEETING_STARTED.value -> {
                 // The date is formatted as a message time, and its first letter is capitalized in
                 // the device locale before it is inserted.
                 var result = Utils.getCorrectDateString(date, Enums.DateType.MESSAGE_TIME)
                messageText = context.getString(R.string.meeting_started_at).format(result.capitalize(Locale.getDefault()))
            }
            MessageTypes.MEETING_ENDED.value -> {
                val result = Utils.getCorrectDateString(date, Enums.DateType.MESSAGE_TIME)
                messageText = context.getString(R.string.meeting_ended_at).format(result.capitalize(Locale.getDefault()))
            }
            MessageTypes.TEXT.value -> {
                // The elvis return gives the same empty string the method ends with when text is
                // null.
                messageText = text ?: return messageText
            }
            MessageTypes.FILE_SHARE.value -> {
                messageText = description ?: return messageText
            }
            MessageTypes.DELETED.value -> {
                messageText = context.getString(R.string.deleted_message_body)
            }
            MessageTypes.IS_WRITING.value -> {
                // An empty writingUsers list leaves the text empty.
                if (writingUsers.size == 1) {
                    // Returns early when conversationUUID is null. In a SINGLE conversation the
                    // name is left out because only one other person can be typing.
                    val conversation = RealmManager.getConversation(conversationUUID ?: return messageText, realm)
                    if (conversation?.getConversationType() == ConversationTypes.SINGLE) {
                        messageText = context.getString(R.string.is_writing)
                    } else {
                        messageText = context.getString(R.string.x_is_writing).format(writingUsers.first()?.displayName)
                    }
                } else if (writingUsers.size == 2) {
                    messageText = context.getString(R.string.x_and_y_are_writing).format(writingUsers.first()?.displayName, writingUsers.last()?.displayName)
                } else if (writingUsers.size > 2) {
                    messageText = context.getString(R.string.some_people_are_writing)
                }
            }
        }

        return messageText
    }

    /**
     * Single conversations get no sender prefix. Other conversations get "You", then the sender's
     * name, email or a new-user label. A group message from a sender with no name but an email
     * becomes "<email>: <text>".
     */
    fun getNotificationText(conversationTypeValue: String): String {
        var notificationText = ""

        notificationText = if (conversationTypeValue == ConversationTypes.SINGLE.value) {
            getNotificationTextWithoutUser()
        } else {
            from?.let {
                if (it.uuid == PreferencesManager.userUUID) {
                    "${TeamApplication.teamContext.getString(R.string.you)}: ${getNotificationTextWithoutUser()}"
                } else {
                    "${from?.name ?: from?.email ?: TeamApplication.teamContext.getString(R.string.new_user)}: ${getNotificationTextWithoutUser()}"
                }
            } ?: run {
                getNotificationTextWithoutUser()
            }
        }

        return notificationText
    }

    fun getNotificationTextWithoutUser(): String {
        var notificationText = ""

        // Maps the MIME type to a FileType; only image, video and audio get their own emoji and
        // label.
        if (type == MessageTypes.FILE_SHARE.value) {
            // File
            val fileTypeDescriptor = FileType.initFromMimeType(contentType ?: "")

            // Emoji and label for the file type
            val emojiAndText = when (fileTypeDescriptor) {
                FileType.IMAGE -> Pair("\uD83D\uDCF7", TeamApplication.teamContext.getString(R.string.photo_name).capitalize())
                FileType.VIDEO -> Pair("\uD83D\uDCF9", TeamApplication.teamContext.getString(R.string.video_name).capitalize())
                FileType.AUDIO -> Pair("\uD83C\uDFB5", TeamApplication.teamContext.getString(R.string.audio).capitalize())
                else -> Pair("", "")
            }

            // A blank emoji means another file type; those use a generic prefix followed by text.
            notificationText = if (emojiAndText.first.isBlank()) {
                "\uD83D\uDCC4 ${this.text}"
            } else {
                // A non-empty description takes precedence over the generic type label.
                if (!description.isNullOrEmpty()) {
                    "${emojiAndText.first} $description"
                } else {
                    "${emojiAndText.first} ${emojiAndText.second}"
                }
            }
        } else {
            // Text
            notificationText = getMessageText()
        }

        return notificationText
    }

    /**
     * Looks the link up by this message's uuid in the same realm.
     */
    fun getMessageLink(): MessageLink? {
        return RealmManager.getMessageLink(uuid, realm)
    }

    fun getPreviewURL(): String? {
        // The message ID is appended raw, while the conversation ID is URL-encoded as UTF-8.
        return PreferencesManager.apiURL + "/getPreview" + "?message_id=$uuid" + "&conversation_id=" + URLEncoder.encode(conversationUUID, "utf-8")
    }

    fun getFileName(): String? {
        contentType?.let {
            // Slashes in text become underscores so the name cannot add directory levels. With
            // uuid "m1" and text "a/b.png" the result is "m1_a_b.png". Returns null when
            // contentType is null.
            return "${uuid}_$text".replace('/', '_')
        }
        return null
    }

    fun getFilePath(): String? {
        contentType?.let {
            return TeamApplication.teamContext.filesDir.absolutePath + "/Download/" + URLEncoder.encode(conversationUUID, "utf-8") + "/" + getFileName()
        }
        return null
    }

    fun isReadByMe(): Boolean {
        // The !! throws if conversationUUID is null. With no member record, lastRead counts as 0,
        // so only a date of 0 or less counts as read.
        val member = RealmManager.getMember(PreferencesManager.userUUID, conversationUUID!!, realm)
        return date <= (member?.lastRead ?: 0L)
    }

    fun getReadStatus(): ReadStatus {
        // With min 100 and max 200, a date of 90 gives READ_BY_ALL, 150 gives READ_BY_SOME and 250
        // gives UNREAD. The !! requires conversationUUID to be set.
        val readByOtherMinimumTimestamp = RealmManager.getMinimumMemberTimestampForConversation(conversationUUID!!, realm)
        val readByOtherTopTimestamp = RealmManager.getMaximumMemberTimestampForConversation(conversationUUID!!, realm)

        return if(isTemporary) {
            ReadStatus.TEMPORARY
        } else if (date <= readByOtherMinimumTimestamp) {
            ReadStatus.READ_BY_ALL
        } else if (date > readByOtherMinimumTimestamp && date <= readByOtherTopTimestamp) {
            ReadStatus.READ_BY_SOME
        } else {
            ReadStatus.UNREAD
        }
    }

    /**
     * READ_BY_ALL and READ_BY_SOME share the same icon; getReadStatusColor is what tells them
     * apart.
     */
    fun getReadStatusIcon(context: Context): Drawable? {
        return when(getReadStatus()) {
            ReadStatus.TEMPORARY -> ContextCompat.getDrawable(context, R.drawable.ic_eva_clock_outline)
            ReadStatus.READ_BY_ALL -> ContextCompat.getDrawable(context, R.drawable.ic_eva_done_all)
            ReadStatus.READ_BY_SOME -> ContextCompat.getDrawable(context, R.drawable.ic_eva_done_all)
            ReadStatus.UNREAD -> ContextCompat.getDrawable(context, R.drawable.ic_eva_checkmark)
        }
    }

    /**
     * Only READ_BY_ALL gets the read color; every other status uses the list icon color.
     */
    fun getReadStatusColor(context: Context): Int {
        return when (getReadStatus()) {
            ReadStatus.READ_BY_ALL -> ContextCompat.getColor(context, R.color.read_check_color)
            else -> ContextCompat.getColor(context, R.color.icon_list_color)
        }
    }



    /**
     * getReadStatus checks the cases in this order: temporary first, then timestamps from fully
     * read to unread.
     */
    enum class ReadStatus {
        TEMPORARY, READ_BY_ALL, READ_BY_SOME, UNREAD
    }

}
