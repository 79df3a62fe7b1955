/*
 * Stores one conversation as a Realm object and works out its display text, links, membership
 * checks and notification settings from its stored fields. Most methods branch on the raw type
 * string, either by comparing it with Enums.ConversationTypes values or by mapping it through
 * getConversationType. Titles and subtitles are built from topic, name and the member users, and
 * the current user is recognised by PreferencesManager.userUUID. Channels look up their parent
 * space through RealmManager, using spaceID and this object's own realm. The notification,
 * vibration and sound checks read settings keyed by conversation type.
 */
package com.jalretia.team.Models.Realm

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.preference.PreferenceManager

import androidx.core.app.NotificationManagerCompat

import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.R
import com.jalretia.team.utils.Enums

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.net.URLEncoder

open class Conversation : RealmObject {

    @PrimaryKey
    open var uuid: String
    open var topic: String? = null
    open var type: String? = null
    open var imageURL: String?  = null
    open var expanded: Boolean? = null
    open var notificationStatus: String? = null
    open var meetingRoomHash: String? = null
    open var publicUrl: String? = null
    open var hasLatestMessage: Boolean = false
    open var lastClearDate: Long? = null

    open var meeting: Meeting? = null
    open var latestMessage: Message? = null
    /**
     * Held privately and reached only through isWritingMessage() and setWritingMessage(), which
     * read and replace it.
     */
    private var isWritingMessage: Message? = null

    // Members section
    open var members = RealmList<Member>()
    open var ownerMembers = RealmList<Member>()
    open var queuedMembers = RealmList<Member>()
    open var orderUnreadMessagesUUID = RealmList<String>()

    open var userID: String? = null


    open var name: String? = null
    open var spaceID: String? = null


    /**
     * The non-null uuid has no initializer, so this constructor must give it a value; it also
     * starts expanded as false and every member list as empty.
     */
    constructor() {
        uuid = ""
        orderUnreadMessagesUUID = RealmList<String>()
        expanded = false
        members = RealmList<Member>()
        ownerMembers = RealmList<Member>()
        queuedMembers = RealmList<Member>()
    }



    /**
     * Joins server, path, "/" and hash. User rooms use publicUserRoomPath and every other type
     * uses meetNowPath. Returns null when there is no hash.
     */
    val roomLink: String?
        get() {
            if (meetingRoomHash != null) {
                return "${PreferencesManager.server}${if (getConversationType() == Enums.ConversationTypes.USER_ROOM) PreferencesManager.publicUserRoomPath else PreferencesManager.meetNowPath}/$meetingRoomHash"
            }
            return null
        }

    /**
     * True only when a meeting is attached and it has at least one member.
     */
    fun meetingInProgress() : Boolean {
        this.meeting?.let {
            if(it.members.size > 0)
                return true
        }
        return false
    }

    fun isWriting() : Boolean {
        if(isSpaceOrChannel())
            return false
        // Spaces and channels never report typing. Other conversations need the stored message to
        // report writing and to have at least one writing user.
        return isWritingMessage?.isWriting() == true && isWritingMessage?.writingUsers.isNullOrEmpty() == false
    }

    fun isWritingMessage() : Message? = isWritingMessage

    fun setWritingMessage(writingMessage: Message?) {
        isWritingMessage = writingMessage
    }

    /**
     * Members whose user is null, or whose isMe is null, are skipped, because comparing null with
     * false fails.
     */
    fun getOtherUserInSingleConversation() : User? {
        if(getConversationType() == Enums.ConversationTypes.SINGLE) {
            for (m in members) {
                if (m.user?.isMe == false) {
                    return m.user
                }
            }
        }
        return null
    }

    /**
     * Does a linear search over the enum values. A null or unrecognised type string gives UNKNOWN.
     */
    fun getConversationType() : Enums.ConversationTypes {
        for(value in Enums.ConversationTypes.values()) {
            if(value.value == type) {
                return value
            }
        }
        return Enums.ConversationTypes.UNKNOWN
    }

    fun getUsers() : List<User> {
        val users = mutableListOf<User>()
        members.forEach {
            it.user?.let {
                user -> users.add(user)
            }
        }
        return users
    }

    fun getOwners() : List<Member> {
        return members.filter { it.isOwner }
    }

    /**
     * For a channel, ownership is asked of the parent space, and the result is false if that space
     * is not found. For other types, a member must match the user uuid and carry the owner flag.
     */
    fun isOwner(userID: String) : Boolean {
        return if(type == Enums.ConversationTypes.CHANNEL.value)
            RealmManager.getConversation(spaceID ?: "", realm)?.isOwner(userID) ?: false
        else members.firstOrNull { it.user?.uuid == userID && it.isOwner } != null
    }

    fun isMember(userID: String) : Boolean {
        return RealmManager.getMember(userID, uuid, realm) != null
    }

    fun isSpaceOrChannel() : Boolean {
        return type == Enums.ConversationTypes.SPACE.value || type == Enums.ConversationTypes.CHANNEL.value
    }

    fun isUserRoom() : Boolean {
        return type == Enums.ConversationTypes.USER_ROOM.value
    }

    /**
     * Spaces and channels use name and fall back to topic, which must then be non-null. For
     * example, name "Design" gives "Design - #" plus the general string for a space, and "#Design"
     * for a channel.
     */
    fun getConversationTitle() : String {
        val context = TeamApplication.teamContext

        return when(type) {
            Enums.ConversationTypes.SINGLE.value, Enums.ConversationTypes.GROUP.value -> if(topic.isNullOrEmpty()) getTopicFromUsersName() else topic ?: ""
            Enums.ConversationTypes.SPACE.value -> {
                val spaceName = if(name.isNullOrEmpty()) topic!! else name!!
                "$spaceName - #${context.getString(R.string.general)}"
            }
            Enums.ConversationTypes.CHANNEL.value -> {
                val channelName = if(name.isNullOrEmpty()) topic!! else name!!
                "#$channelName"
            }
            // Tries name first, then topic, and finally the list of member names.
            Enums.ConversationTypes.INSTANT_MEETING.value -> if(name.isNullOrEmpty()) topic ?: getTopicFromUsersName() else name!!
            Enums.ConversationTypes.USER_ROOM.value -> {
                if(name.isNullOrEmpty()) ""
                else String.format(context.getString(R.string.user_room_name), name!!)
            }
            else -> ""
        }
    }

    /**
     * A group with no topic shows a count of users who have a User attached; three such users give
     * "3 " plus the members string. Channels return the parent space's title, or null if the space
     * is not found.
     */
    fun getConversationSubtitle() : String? {
        val users = getUsers().toList()
        val context = TeamApplication.teamContext

        return when(type) {
           Enums.ConversationTypes.GROUP.value -> {
               if(topic.isNullOrEmpty()) "${users.size} ${context.getString(R.string.members)}"
               else getTopicFromUsersName()
            }
            Enums.ConversationTypes.INSTANT_MEETING.value -> getTopicFromUsersName()
            Enums.ConversationTypes.SINGLE.value -> {
                // Here the other user is chosen by uuid against the stored user UUID.
                // getOtherUserInSingleConversation uses the isMe flag instead.
                val otherUser = users.firstOrNull { it.uuid != PreferencesManager.userUUID }
                otherUser?.subtitle ?: ""
            }
            Enums.ConversationTypes.SPACE.value -> "${users.size} ${context.getString(R.string.members)}"
            Enums.ConversationTypes.CHANNEL.value -> {
                val space = RealmManager.getConversation(spaceID ?: "", realm)
                space?.getConversationTitle()
            }
            else -> ""
        }



    }


    fun userHasJoined() : Boolean {
        return members.firstOrNull { it.user?.uuid == PreferencesManager.userUUID } != null
    }

    /**
     * The uuid is URL-encoded so that characters such as "/" cannot add extra path segments under
     * filesDir/Download.
     */
    fun getDownloadPath() : String {
        return TeamApplication.teamContext.filesDir.absolutePath + "/Download/" + URLEncoder.encode(uuid, "utf-8")
    }

    /**
     * The current user is shown as the localized "you" string. Anyone else is shown by name, or by
     * uuid when the name is null.
     */
    private fun getTopicFromUsersName() : String {
        val users = getUsers().toList()
        val context = TeamApplication.teamContext

        val listString = StringBuilder()

        for (i in users) {
            if(i.uuid == PreferencesManager.userUUID){
                listString.append(context.getString(R.string.you))
            } else {
                listString.append(i.name ?: i.uuid)
            }

            // No separator is added after an entry whose uuid matches the last user's, so users A,
            // B and C give "A, B, C".
            if(i.uuid != users.last().uuid) {
                listString.append(", ")
            }

        }
        return listString.toString()
    }



    fun notificationsEnabled() : Boolean {
        val context = TeamApplication.teamContext
        val conversationType = getConversationType()

        // On Android O and later, the per-type notification channel decides. Importance below
        // IMPORTANCE_MIN means the channel is blocked, and a missing channel does not block. Older
        // versions read a preference keyed by notificationID, which defaults to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .getNotificationChannel(conversationType.channelID)

            if(channel != null && channel.importance < NotificationManager.IMPORTANCE_MIN) {
                return false
            }
        } else if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(conversationType.notificationID, true) == false) {
            return false
        }

        // Even when the type is allowed, the conversation's own status must be ACTIVE and
        // notifications must be enabled for the whole app.
        return this.getNotificationStatus() == Enums.ConversationNotificationStatus.ACTIVE && NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    fun vibrationEnabled() : Boolean {
        val context = TeamApplication.teamContext
        val conversationType = getConversationType()
        // An unset preference counts as enabled.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(conversationType.vibrationID, true)
    }

    fun soundEnabled() : Boolean {
        val context = TeamApplication.teamContext
        val conversationType = getConversationType()
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(conversationType.soundID, true)
    }

    // Distinct JVM name so it does not clash with the getter of the notificationStatus property
    @JvmName("getNotificationStatus_2")
    fun getNotificationStatus() : Enums.ConversationNotificationStatus {
        // A null stored status is treated as the ACTIVE server value before it is converted.
        return Enums.ConversationNotificationStatus.getConversationStatusFromValue(notificationStatus ?: Enums.ConversationNotificationStatus.ACTIVE.valueServer)
    }

    /**
     * Only user rooms with a set userID resolve an owner, which is looked up in this object's
     * realm.
     */
    fun getPersonalRoomOwner() : User? {
        return if (getConversationType() == Enums.ConversationTypes.USER_ROOM && userID != null) {
            RealmManager.getUser(userID!!, realm)
        } else {
            null
        }
    }
}
