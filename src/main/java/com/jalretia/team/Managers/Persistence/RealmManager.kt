/*
 * Stores and reads the app's chat data in one Realm database: users, conversations, members,
 * messages, link previews, meetings, meeting sessions and queued WebSocket request texts. Query
 * methods run on a Realm the caller passes in and return live results bound to it, so the caller
 * keeps that instance open while reading and closes it afterwards. Write methods that take no
 * Realm open their own instance through getRealmInstance and hand it back to closeRealmInstance.
 * Message writes and deletions feed back into the owning Conversation, whose latest message,
 * has-latest flag and typing placeholder are recomputed after each change. A main-thread Handler
 * per conversation removes the typing placeholder once typing events stop.
 */
package com.jalretia.team.Managers.Persistence

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalretia.team.Managers.Network.NetworkUtils
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.Models.Realm.Meeting
import com.jalretia.team.Models.Realm.MeetingSession
import com.jalretia.team.Models.Realm.Member
import com.jalretia.team.Models.Realm.Message
import com.jalretia.team.Models.Realm.MessageLink
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.Models.Realm.WSRequest
import com.jalretia.team.utils.Enums.ConversationNotificationStatus
import com.jalretia.team.utils.Enums.ConversationTypes
import com.jalretia.team.utils.Enums.MessageTypes
import com.jalretia.team.utils.Enums.UploadStatus
import com.jalretia.team.utils.Enums.WritingStatus

import io.github.ponnamkarthik.richlinkpreview.MetaData
import io.realm.Case
import io.realm.ImportFlag.CHECK_SAME_VALUES_BEFORE_SET
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort

import org.json.JSONArray
import org.json.JSONObject

/**
 * As a Kotlin object, its init block runs once on first access, so the default configuration is
 * installed before any getRealmInstance call reaches Realm.getDefaultInstance().
 */
object RealmManager {

    /**
     * Monitor shared by getRealmInstance and closeRealmInstance, so opening and closing instances
     * never interleave across threads; it is declared before the init block and is therefore
     * already set when that block runs.
     */
    private val LOCK = Object()

    init {
        // Must run before any getDefaultInstance call; realmConfig has only a getter, so a fresh
        // configuration is built here and again on every later read.
        Realm.setDefaultConfiguration(realmConfig)
    }

    /**
     * Schema version 19 with RealmMigrationSteps as the migration; a schema change needs a higher
     * version and a matching migration step. UI-thread reads and writes are allowed because the
     * synchronous methods here may be called from the main thread.
     */
    private val realmConfig: RealmConfiguration
        private get() {
            return RealmConfiguration.Builder()
                .allowWritesOnUiThread(true)
                .allowQueriesOnUiThread(true)
                .schemaVersion(19)
                .migration(RealmMigrationSteps())
                .build()
        }

    /**
     * Realm counts instances per thread, and each call here adds one, so every call must be paired
     * with closeRealmInstance on the same thread. A method that opens one and then calls
     * createOrUpdateUsers briefly holds two on that thread.
     */
    fun getRealmInstance(): Realm {
        // Warn when too many Realm instances are open on the current thread;
        // instances are handed out and closed under a lock.
        if (Realm.getLocalInstanceCount(realmConfig) > 10)
            Log.e("WARNING", "Too much realm instances opened: " + Realm.getLocalInstanceCount(realmConfig))
        synchronized(LOCK) {
            return Realm.getDefaultInstance()
        }
    }

    fun closeRealmInstance(realm: Realm) {
        synchronized(LOCK) { realm.close() }
    }

    /**
     * Wipes every object of every model in a single transaction, then closes the instance it
     * opened.
     */
    fun dropAll() {
        val realm = getRealmInstance()
        realm.beginTransaction()
        // Listeners registered on this instance are dropped before the wipe, so they are not
        // called with the emptied data.
        realm.removeAllChangeListeners()
        realm.deleteAll()
        realm.commitTransaction()
        closeRealmInstance(realm)
    }

    //region User
    /**** Users  */
    fun getUsersFromQuery(query: String, realm: Realm): RealmResults<User> {
        // Leaves out the signed-in user by email, then keeps users whose name or email contains
        // the query, ignoring case; the group keeps the two alternatives inside the and. For
        // example, the query "an" matches users named Anna or Daniel, never the own account.
        // Sorted by name, then email on ties.
        return realm.where(User::class.java)
            .notEqualTo("email", PreferencesManager.email)
            .and()
            .beginGroup()
            .contains("name", query, Case.INSENSITIVE)
            .or()
            .contains("email", query, Case.INSENSITIVE)
            .endGroup()
            .sort("name", Sort.ASCENDING, "email", Sort.ASCENDING)
            .findAll()
    }

    fun getUsers(uuidArrayList: Array<String>, realm: Realm): RealmResults<User> {
        // Users whose uuid is in the array, sorted by email; unknown uuids are simply absent, so
        // the result can be shorter than the input.
        return realm.where(User::class.java).`in`("uuid", uuidArrayList).sort("email")
            .findAll()
    }

    fun getAllUsers(realm: Realm): RealmResults<User> {
        return realm.where(User::class.java).findAll()
    }

    fun getUser(uuid: String, realm: Realm): User? {
        // An empty uuid gives null without a query; otherwise the first user with that uuid, or
        // null when there is none.
        return if (uuid.isEmpty()) null else realm.where(User::class.java)
            .equalTo("uuid", uuid)
            .findFirst()
    }

    /**
     * Opens its own transaction on the caller's Realm, so that Realm must not already be in a
     * transaction; returns what deleteAllFromRealm reports for the matched users.
     */
    fun deleteUsers(uuidList: Array<String>, realm: Realm): Boolean {
        realm.beginTransaction()
        val result = realm.where(User::class.java).`in`("uuid", uuidList).findAll().deleteAllFromRealm()
        realm.commitTransaction()
        return result
    }

    fun deleteUser(uuid: String, realm: Realm): Boolean {
        return deleteUsers(arrayOf(uuid), realm)
    }

    /**
     * Changes only users already stored; an unknown uuid leaves the database as it was. A null
     * last_seen is written as null.
     */
    fun updatePresenceForUser(userUUID: String, last_seen: Long?, type: String) {
        val realmInstance = getRealmInstance()
        val user = getUser(userUUID, realmInstance!!)
        if (user != null) {
            realmInstance.beginTransaction()
            user.lastOnline = last_seen
            user.presenceType = type
            // CHECK_SAME_VALUES_BEFORE_SET skips fields whose value is unchanged, so listeners are
            // notified only for real changes; every upsert in this object uses the same flag.
            realmInstance.copyToRealmOrUpdate(user, CHECK_SAME_VALUES_BEFORE_SET)
            realmInstance.commitTransaction()
        }
        closeRealmInstance(realmInstance!!)
    }

    fun createOrUpdateUser(user: User) {
        createOrUpdateUsers(listOf(user))
    }

    /**
     * Inserts new users and overwrites existing ones matched by primary key, all in one
     * transaction.
     */
    fun createOrUpdateUsers(users: List<User>) {
        val realmInstance = getRealmInstance()
        try {
            realmInstance!!.executeTransaction { instance -> instance.copyToRealmOrUpdate(users, CHECK_SAME_VALUES_BEFORE_SET) }
        } catch (e: IllegalStateException) {
            // The error goes to Crashlytics instead of the caller, and the method continues on to
            // close the instance.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        closeRealmInstance(realmInstance!!)
    }
    //endregion

    //region Conversation
    /**** Conversations  */
    fun getConversationsFromQuery(query: String, realm: Realm): RealmResults<Conversation> {
        // Loaded at once: the conversation search iterates the results right away.
        return realm.where(Conversation::class.java)
            .beginGroup()
            .equalTo("type", ConversationTypes.SINGLE.value)
            .or()
            .equalTo("type", ConversationTypes.GROUP.value)
            .endGroup()
            .and()
            .beginGroup()
            .contains("members.user.name", query, Case.INSENSITIVE)
            .or()
            .contains("topic", query, Case.INSENSITIVE)
            .or()
            .contains("members.user.email", query, Case.INSENSITIVE)
            .endGroup()
            .sort(
                "hasLatestMessage", Sort.DESCENDING,
                "latestMessage.date", Sort.DESCENDING
            )
            .findAll()
    }

    /**
     * Conversations whose type is the literal "space" or "channel" and whose member name, name or
     * topic contains the query. findAllAsync returns at once and fills the results on a background
     * thread, so callers read them once a change listener fires or isLoaded is true.
     */
    fun getSpacesAndChannelsFromQuery(query: String, realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java)
            .beginGroup().equalTo("type", "space").or()
            .equalTo("type", "channel").endGroup()
            .and()
            .beginGroup()
            .contains("members.user.name", query, Case.INSENSITIVE)
            .or().contains("name", query, Case.INSENSITIVE).or()
            .contains("topic", query, Case.INSENSITIVE).endGroup()
            .sort("name")
            .findAllAsync()
    }

    /**
     * Same search over instant meetings, also loaded asynchronously, sorted by name.
     */
    fun getMeetingFromQuery(query: String, realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java)
            .equalTo("type", ConversationTypes.INSTANT_MEETING.value)
            .and()
            .beginGroup()
            .contains("members.user.name", query, Case.INSENSITIVE)
            .or()
            .contains("name", query, Case.INSENSITIVE)
            .or()
            .contains("topic", query, Case.INSENSITIVE)
            .endGroup()
            .sort("name")
            .findAllAsync()
    }

    /**
     * Only group conversations that list this user as a member; single chats are left out.
     */
    fun getCommonConversationsForUser(uuid: String, realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java)
            .equalTo("members.user.uuid", uuid)
            .equalTo("type", ConversationTypes.GROUP.value)
            .findAll()
    }

    /**
     * The first SINGLE conversation whose members include this user, or null.
     */
    fun getMySingleConversationWithUser(uuid: String, realm: Realm): Conversation? {
        return realm.where(Conversation::class.java)
            .equalTo("members.user.uuid", uuid)
            .equalTo("type", ConversationTypes.SINGLE.value)
            .findFirst()
    }

    /**
     * Sorted so conversations that have a latest message come first, newest first by that
     * message's date; those without one follow.
     */
    fun getSingleGroupConversations(realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java)
            .isNotNull("type")
            .equalTo("type", ConversationTypes.SINGLE.value).or()
            .equalTo("type", ConversationTypes.GROUP.value)
            .sort(
                "hasLatestMessage", Sort.DESCENDING,
                "latestMessage.date", Sort.DESCENDING
            )
            .findAll()
    }

    fun getAllInstantMeetings(realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java)
            .equalTo("type", ConversationTypes.INSTANT_MEETING.value)
            .sort("name")
            .findAll()
    }

    /**
     * Conversations whose linked meeting has at least one entry in its members list.
     */
    fun getActiveMeetings(realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java).isNotNull("meeting")
            .and()
            .isNotEmpty("meeting.members")
            .sort("name").findAll()
    }

    /**
     * Conversations with a scheduled meeting where the signed-in user is among ownerMembers.
     */
    fun getScheduledMeetings(realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java).isNotNull("meeting")
            .and()
            .equalTo("meeting.scheduled", true)
            .and()
            .equalTo("ownerMembers.user.uuid", PreferencesManager.userUUID)
            .sort("name").findAll()
    }

    fun getAllSpaces(realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java)
            .equalTo("type", ConversationTypes.SPACE.value)
            .sort("name")
            .findAll()
    }

    /**
     * Returns the space itself (uuid match) together with conversations whose spaceID points to
     * it, limited to those listing the signed-in user as a member. Sorting by type descending,
     * then name ascending, keeps rows of one type together.
     */
    fun getAllMyChannelsBySpaceUUID(uuid: String, realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java)
            .beginGroup().equalTo("uuid", uuid).or()
            .equalTo("spaceID", uuid).endGroup()
            .and()
            .contains("members.user.uuid", PreferencesManager.userUUID, Case.INSENSITIVE)
            .sort("type", Sort.DESCENDING, "name", Sort.ASCENDING)
            .findAll()
    }

    /**
     * Search form of getAllMyChannelsBySpaceUUID matching member name, topic, name or member
     * email; loaded asynchronously and sorted by name only.
     */
    fun getAllMyChannelsBySearchSpaceUUID(uuid: String, query: String, realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java)
            .beginGroup()
            .equalTo("uuid", uuid)
            .or()
            .equalTo("spaceID", uuid)
            .endGroup()
            .and()
            .beginGroup()
            .contains("members.user.name", query, Case.INSENSITIVE)
            .or()
            .contains("topic", query, Case.INSENSITIVE)
            .or().contains("name", query, Case.INSENSITIVE)
            .or().contains("members.user.email", query, Case.INSENSITIVE)
            .endGroup()
            .and()
            .contains("members.user.uuid", PreferencesManager.userUUID, Case.INSENSITIVE)
            .sort("name")
            .findAllAsync()
    }

    /**
     * Same set as getAllMyChannelsBySpaceUUID but without the membership filter.
     */
    fun getAllChannelsBySpaceUUID(uuid: String, realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java)
            .equalTo("uuid", uuid).or()
            .equalTo("spaceID", uuid)
            .sort("type", Sort.DESCENDING, "name", Sort.ASCENDING)
            .findAll()
    }

    fun getAllChannelsBySearchSpaceUUID(uuid: String, query: String, realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java)
            .beginGroup().equalTo("uuid", uuid).or()
            .equalTo("spaceID", uuid).endGroup()
            .and()
            .beginGroup().contains("members.user.name", query, Case.INSENSITIVE)
            .or().contains("topic", query, Case.INSENSITIVE).or()
            .contains("name", query, Case.INSENSITIVE).or()
            .contains("members.user.email", query, Case.INSENSITIVE)
            .endGroup()
            .sort("name")
            .findAllAsync()
    }

    fun getConversations(uuidList: Array<String>, realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java).`in`("uuid", uuidList).findAll()
    }

    fun getConversation(uuid: String, realm: Realm): Conversation? {
        return realm.where(Conversation::class.java)
            .equalTo("uuid", uuid)
            .findFirst()
    }

    /**
     * Finds the conversation through the id of its linked meeting.
     */
    fun getConversationFromMeetingID(meetingID: String, realm: Realm): Conversation? {
        return realm.where(Conversation::class.java)
            .equalTo("meeting.id", meetingID)
            .findFirst()
    }

    fun getAllConversations(realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java).findAll()
    }

    /**
     * Writes only when the stored hash differs, which spares listeners a notification when the
     * hash is unchanged.
     */
    fun updateConversationRoomHash(conversationUUID: String, hash: String) {
        val realm = getRealmInstance()
        val conversation = getConversation(conversationUUID, realm!!)
        if (conversation?.meetingRoomHash != hash) {
            realm.executeTransaction { instance: Realm? ->
                conversation?.meetingRoomHash = hash
            }
        }
        closeRealmInstance(realm)
    }

    /**
     * The meeting is looked up inside the same transaction; an unknown meeting id makes getMeeting
     * return null, which is then stored as the conversation's meeting. Unknown conversations are
     * left alone, and the commit still runs.
     */
    fun updateConversationMeeting(conversationUUID: String, meetingID: String) {
        val realmInstance = getRealmInstance()
        realmInstance!!.beginTransaction()
        val conversation = getConversation(conversationUUID, realmInstance)
        val meeting = getMeeting(meetingID, realmInstance)
        if (conversation != null) {
            conversation.meeting = (meeting)
            realmInstance.copyToRealmOrUpdate(conversation, CHECK_SAME_VALUES_BEFORE_SET)
        }
        realmInstance.commitTransaction()
        closeRealmInstance(realmInstance)
    }

    /**
     * First unlinks the meeting from its conversation, found through the meeting's conversationID,
     * and closes the instance; only then deleteMeeting opens its own transaction to delete the
     * meeting and its members list entries, keeping the two transactions apart.
     */
    fun removeConversationsMeeting(meetingID: String) {
        val realmInstance = getRealmInstance()
        realmInstance!!.executeTransaction { instance: Realm? ->
            val meeting = getMeeting(meetingID, realmInstance)
            val conversationID = meeting?.conversationID
            if (conversationID != null) {
                val conversation = getConversation(conversationID, realmInstance)
                conversation?.meeting = (null)
            }
        }
        closeRealmInstance(realmInstance)
        deleteMeeting(meetingID)
    }

    /**
     * Unknown conversations are skipped, but the transaction is still committed;
     * updateConversationExpanded below follows the same pattern.
     */
    fun updateConversationTopic(convUUID: String, topic: String) {
        val realmInstance = getRealmInstance()
        realmInstance!!.beginTransaction()
        val conversation = getConversation(convUUID, realmInstance)
        if (conversation != null) {
            conversation.topic = topic
            realmInstance.copyToRealmOrUpdate(conversation, CHECK_SAME_VALUES_BEFORE_SET)
        }
        realmInstance.commitTransaction()
        closeRealmInstance(realmInstance)
    }

    fun updateConversationExpanded(convUUID: String, expanded: Boolean) {
        val realmInstance = getRealmInstance()
        realmInstance!!.beginTransaction()
        val conversation = getConversation(convUUID, realmInstance)
        if (conversation != null) {
            conversation.expanded = expanded
            realmInstance.copyToRealmOrUpdate(conversation, CHECK_SAME_VALUES_BEFORE_SET)
        }
        realmInstance.commitTransaction()
        closeRealmInstance(realmInstance)
    }

    /**
     * With added true, appends each member whose id is not yet queued; with added false, removes
     * every queued entry with a matching id. Each change is its own transaction. Example: queued
     * [a], members [a, b], added gives [a, b]; then members [a], not added, gives [b].
     */
    fun updateConversationQueuedUsers(conversationUUID: String, members: List<Member>, added: Boolean) {
        val realmInstance = getRealmInstance()
        // An unknown conversation closes the instance and returns without changes.
        val conversation = getConversation(conversationUUID, realmInstance) ?: run {
            closeRealmInstance(realmInstance)
            return
        }
        for (m in members) {
            if (added && conversation.queuedMembers.none { it.id == m.id }) {
                realmInstance.executeTransaction { conversation.queuedMembers.add(m) }
            } else if (!added && conversation.queuedMembers.any { it.id == m.id }) {
                realmInstance.executeTransaction { conversation.queuedMembers.removeAll { it.id == m.id } }
            }
        }
        closeRealmInstance(realmInstance)
    }

    fun deleteConversation(uuid: String, realm: Realm): Boolean {
        return deleteConversations(arrayOf(uuid), realm)
    }

    /**
     * Matches by uuid or by spaceID, so passing a space's uuid also deletes its channels; for
     * example ["s1"] deletes space s1 and every conversation with spaceID s1. Opens its own
     * transaction on the caller's Realm.
     */
    fun deleteConversations(uuidList: Array<String>, realm: Realm): Boolean {
        realm.beginTransaction()
        val conversation = realm.where(Conversation::class.java)
            .`in`("uuid", uuidList).or()
            .`in`("spaceID", uuidList)
            .findAll()
        // Linked members, the meeting's members list entries and the meeting itself are deleted
        // first, because deleting the conversations leaves the objects they link to in place.
        for (c in conversation) {
            c.members.deleteAllFromRealm()
            if (c.meeting != null) {
                c.meeting!!.members?.deleteAllFromRealm()
            }
            c.meeting?.deleteFromRealm()
        }
        val result = conversation.deleteAllFromRealm()
        realm.commitTransaction()
        return result
    }

    /**
     * Keeps only the conversations whose uuid is in the array and deletes all others, so the array
     * must list every conversation to keep.
     */
    fun deleteOldConversations(conversationUUIDs: Array<String>) {
        val realmInstance = getRealmInstance()
        val conversations = realmInstance!!.where(Conversation::class.java)
            .not()
            .`in`("uuid", conversationUUIDs)
            .findAll()
        // Skipped when this instance is already in a transaction, where executeTransaction would
        // throw.
        if (!realmInstance.isInTransaction) realmInstance.executeTransaction { conversations.deleteAllFromRealm() }
        closeRealmInstance(realmInstance)
    }

    /**
     * Recomputes the latest message as the newest non-typing message and writes only when its uuid
     * changed; a null result clears latestMessage and sets hasLatestMessage false, which moves the
     * conversation below others in the sorted lists. It runs its own executeTransaction, so
     * callers call it after committing theirs.
     */
    private fun updateConversationLatestMessage(conversationUUID: String, realmInstance: Realm) {
        val conversation = getConversation(conversationUUID, realmInstance) ?: return
        val message = getConversationLatestMessage(conversationUUID, realmInstance)

        if (conversation.latestMessage?.uuid != message?.uuid) {
            // When updating the latest message check if is valid and managed
            if (message == null || message.isValid && message.isManaged) {
                realmInstance.executeTransaction {
                    conversation.latestMessage = message
                    conversation.hasLatestMessage = message != null
                }
            }
        }
    }

    /**
     * The typing placeholder is a Message whose uuid equals the conversation uuid (see
     * updateIsWritingMessage), hence the lookup by conversationUUID.
     */
    private fun updateConversationIsWritingMessage(conversationUUID: String) {
        val realmInstance = getRealmInstance()
        val conversation = getConversation(conversationUUID, realmInstance!!)
        val message = getMessage(conversationUUID, realmInstance)
        realmInstance.beginTransaction()

        // The placeholder is attached only for conversations that are neither space nor channel
        // and only while at least one user is writing; in every other case with a known
        // conversation the link is cleared.
        if (conversation != null && !conversation.isSpaceOrChannel() && message != null && message.isWriting() && !message.writingUsers.isEmpty()) {
            conversation.setWritingMessage(message)
        } else if (conversation != null) {
            conversation.setWritingMessage(null)
        }
        if (conversation != null) realmInstance.copyToRealmOrUpdate(conversation, CHECK_SAME_VALUES_BEFORE_SET)
        realmInstance.commitTransaction()
        closeRealmInstance(realmInstance)
    }

    /**
     * Appends the message uuid to the ordered unread list unless it is already there, so a
     * repeated delivery is not counted twice; returns the conversation, or null when it is
     * unknown.
     */
    fun addUnreadMessageToConversation(convUUID: String, messageUUID: String): Conversation? {
        val realmInstance = getRealmInstance()
        realmInstance!!.beginTransaction()
        val conversation = getConversation(convUUID, realmInstance)
        if (conversation != null && !conversation.orderUnreadMessagesUUID.contains(messageUUID)) {
            conversation.orderUnreadMessagesUUID.add(messageUUID)
        }
        if (conversation != null) realmInstance.copyToRealmOrUpdate(conversation, CHECK_SAME_VALUES_BEFORE_SET)
        realmInstance.commitTransaction()
        closeRealmInstance(realmInstance)
        return conversation
    }

    /**
     * Removes every listed uuid from the unread list; uuids that are not in it are ignored.
     */
    fun removeUnreadMessageToConversation(convUUID: String, messageUUIDs: List<String>) {
        val realmInstance = getRealmInstance()
        val conversation = getConversation(convUUID, realmInstance!!)
        realmInstance.beginTransaction()
        if (conversation != null) {
            conversation.orderUnreadMessagesUUID.removeAll(messageUUIDs)
        }
        if (conversation != null) {
            realmInstance.copyToRealmOrUpdate(conversation, CHECK_SAME_VALUES_BEFORE_SET)
        }
        realmInstance.commitTransaction()
        closeRealmInstance(realmInstance)
    }

    /**
     * Empties the unread list, so getTotalUnreadMessageCount drops by its former size.
     */
    fun removeAllUnreadMessages(conversationUUID: String) {
        val realmInstance = getRealmInstance()
        val conversation = getConversation(conversationUUID, realmInstance)
        if (conversation != null) {
            realmInstance.beginTransaction()
            conversation.orderUnreadMessagesUUID.clear()
            realmInstance.copyToRealmOrUpdate(conversation, CHECK_SAME_VALUES_BEFORE_SET)
            realmInstance.commitTransaction()
        }
        closeRealmInstance(realmInstance)
    }

    /**
     * Stores the status as its valueServer, the same form the conversation already holds.
     */
    fun setConversationNotificationStatus(conversationUUID: String, notificationStatus: ConversationNotificationStatus) {
        val realmInstance = getRealmInstance()
        val conversation = getConversation(conversationUUID, realmInstance)
        if (conversation != null) {
            realmInstance.beginTransaction()
            conversation.notificationStatus = notificationStatus.valueServer
            realmInstance.copyToRealmOrUpdate(conversation, CHECK_SAME_VALUES_BEFORE_SET)
            realmInstance.commitTransaction()
        }
        closeRealmInstance(realmInstance)
    }

    /**
     * refresh brings this instance up to the latest committed state before the stored clear date
     * is compared. Nothing happens when the date is unchanged or the conversation is unknown.
     */
    fun setConversationLastClearDate(conversationUUID: String, lastClearDate: Long) {
        val realmInstance = getRealmInstance()
        realmInstance!!.refresh()
        val conversation = getConversation(conversationUUID, realmInstance)
        if (conversation != null) {
            val currentClearDate = conversation.lastClearDate
            if (currentClearDate == null || currentClearDate != lastClearDate) {
                realmInstance.executeTransaction { instance: Realm? ->
                    conversation.lastClearDate = lastClearDate
                    // True only when the latest message is newer than the clear date. Example:
                    // latest at 1500, clear at 1000 gives true; latest at 900 gives false; with no
                    // latest message, 0 is compared instead.
                    conversation.hasLatestMessage = (if (conversation.latestMessage != null) conversation.latestMessage!!.date else 0L) > lastClearDate
                }
                // Deletes messages dated at or before the clear date; it runs after the first
                // transaction has closed because it opens its own with executeTransaction, and it
                // does not recompute latestMessage.
                deleteMessagesOfConversationBeforeDate(conversationUUID, lastClearDate, realmInstance)
            }
        }
        closeRealmInstance(realmInstance)
    }

    fun createOrUpdateConversations(conversations: List<Conversation>) {
        val realmInstance = getRealmInstance()
        try {
            realmInstance!!.beginTransaction()
            realmInstance.copyToRealmOrUpdate(conversations, CHECK_SAME_VALUES_BEFORE_SET)
            realmInstance.commitTransaction()
        } catch (e: IllegalStateException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        closeRealmInstance(realmInstance!!)
    }

    /**
     * Each element is parsed by NetworkUtils.parseConversationJSONObject into a flat list of Realm
     * objects, which is sorted here by type; objects of other types are dropped. Returns the
     * parsed conversations in parse order.
     */
    fun createOrUpdateConversations(data: JSONArray): ArrayList<Conversation> {
        val conversationsList = ArrayList<Conversation>()
        val usersList = ArrayList<User>()
        val membersList = ArrayList<Member>()
        val messagesList = ArrayList<Message>()
        val meetingsList = ArrayList<Meeting>()
        for (i in 0 until data.length()) {
            val obj: JSONObject = data[i] as JSONObject
            val objects = NetworkUtils.parseConversationJSONObject(obj)
            for (j in objects.indices) {
                when (val realmObject = objects[j]) {
                    is Conversation -> conversationsList.add(realmObject)
                    is User -> usersList.add(realmObject)
                    is Member -> membersList.add(realmObject)
                    is Message -> messagesList.add(realmObject)
                    is Meeting -> meetingsList.add(realmObject)
                    else -> {
                    }
                }
            }
        }
        createOrUpdateUsers(usersList)
        createOrUpdateMembers(membersList)
        // Each save below runs in its own method and transaction, so an error recorded in one step
        // leaves earlier ones in place. Messages are saved before conversations, so the
        // latest-message update inside createOrUpdateMessages skips conversations not stored yet.
        createOrUpdateMessages(messagesList)
        createOrUpdateMeetings(meetingsList)
        createOrUpdateConversations(conversationsList)
        return conversationsList
    }

    /**
     * Same steps as the array form, for one JSON object.
     */
    fun createOrUpdateConversation(conversationJSONObject: JSONObject): Conversation {
        val conversationsList = ArrayList<Conversation>()
        val usersList = ArrayList<User>()
        val membersList = ArrayList<Member>()
        val messagesList = ArrayList<Message>()
        val meetingsList = ArrayList<Meeting>()

        val objects = NetworkUtils.parseConversationJSONObject(conversationJSONObject)
        for (j in objects.indices) {
            when (val realmObject = objects[j]) {
                is Conversation -> conversationsList.add(realmObject)
                is User -> usersList.add(realmObject)
                is Member -> membersList.add(realmObject)
                is Message -> messagesList.add(realmObject)
                is Meeting -> meetingsList.add(realmObject)
            }
        }
        createOrUpdateUsers(usersList)
        createOrUpdateMembers(membersList)
        createOrUpdateMessages(messagesList)
        createOrUpdateMeetings(meetingsList)
        createOrUpdateConversations(conversationsList)
        // first() throws NoSuchElementException when parsing yields no Conversation.
        return conversationsList.first()
    }

    /**
     * Matches the personalRoomHash saved in preferences against meetingRoomHash.
     */
    fun getPersonalRoom(realm: Realm): Conversation? {
        return realm.where(Conversation::class.java).equalTo("meetingRoomHash", PreferencesManager.personalRoomHash).findFirst()
    }

    /**
     * Loads all USER_ROOM conversations and scans their owners in Kotlin; the first one with an
     * owner whose user uuid equals ownerID is returned, or null when none matches.
     */
    fun getPersonalRoomByOwner(ownerID: String, realm: Realm): Conversation? {
        val conversations = realm.where(Conversation::class.java)
            .equalTo("type", ConversationTypes.USER_ROOM.value)
            .findAll()
        for (conv in conversations) {
            if (conv.ownerMembers.any { it.user?.uuid == ownerID }) {
                return conv
            }
        }
        return null
    }

    //endregion
    //region Message
    /**** Messages  */
    fun getMessages(uuidList: Array<String>, realm: Realm): RealmResults<Message> {
        return realm.where(Message::class.java).`in`("uuid", uuidList).findAll()
    }

    /**
     * Also finds typing placeholders, whose uuid is the conversation uuid.
     */
    fun getMessage(uuid: String, realm: Realm): Message? {
        return realm.where(Message::class.java)
            .equalTo("uuid", uuid)
            .findFirst()
    }

    /**
     * Earliest message by date, leaving out typing placeholders and temporary messages.
     */
    fun getOldestMessage(realm: Realm): Message? {
        return realm.where(Message::class.java)
            .beginGroup()
            .notEqualTo("type", MessageTypes.IS_WRITING.value)
            .and()
            .notEqualTo("isTemporary", true)
            .endGroup()
            .sort("date", Sort.ASCENDING)
            .findFirst()
    }

    /**
     * Sums the unread list sizes of all conversations. Example: lists of 3, 0 and 2 entries give
     * 5.
     */
    fun getTotalUnreadMessageCount(realm: Realm): Int {
        var unreadTot = 0
        val conversations = realm.where(Conversation::class.java)
            .findAll()
        for (conv in conversations) {
            unreadTot += conv.orderUnreadMessagesUUID.size
        }
        return unreadTot
    }

    fun deleteMessage(uuid: String, realm: Realm): Boolean {
        return deleteMessages(arrayOf(uuid), realm)
    }

    /**
     * Resolves the uuids to stored messages and passes them to the private deleteMessages, which
     * also refreshes each affected conversation's latest message.
     */
    fun deleteMessages(uuidList: Array<String>, realm: Realm): Boolean {
        val messagesResult = realm.where(Message::class.java)
            .`in`("uuid", uuidList)
            .findAll()
        return deleteMessages(messagesResult, realm)
    }

    /**
     * Only temporary FILE_SHARE messages; temporary text messages stay in place.
     */
    fun deleteAllTemporaryFileMessages(): Boolean {
        val realmInstance = getRealmInstance()
        val messages = realmInstance!!.where(Message::class.java)
            .beginGroup().equalTo("isTemporary", true).and()
            .equalTo("type", MessageTypes.FILE_SHARE.value).endGroup()
            .findAll()
        val result = deleteMessages(messages, realmInstance)
        closeRealmInstance(realmInstance)
        return result
    }

    fun deleteAllNotFoundMessages(): Boolean {
        val realmInstance = getRealmInstance()
        val messages = realmInstance!!.where(Message::class.java)
            .equalTo("type", MessageTypes.NOT_FOUND.value)
            .findAll()
        val result = deleteMessages(messages, realmInstance)
        closeRealmInstance(realmInstance)
        return result
    }

    fun deleteAllIsWritingMessages(): Boolean {
        val realmInstance = getRealmInstance()
        val messages = realmInstance!!.where(Message::class.java)
            .equalTo("type", MessageTypes.IS_WRITING.value)
            .findAll()
        val result = deleteMessages(messages, realmInstance)
        closeRealmInstance(realmInstance)
        return result
    }

    fun deleteMessagesOfConversation(conversationUUID: String, realm: Realm): Boolean {
        realm.beginTransaction()
        val result = realm.where(Message::class.java)
            .equalTo("conversationUUID", conversationUUID)
            .findAll()
            .deleteAllFromRealm()
        realm.commitTransaction()
        return result
    }

    fun deleteMessagesOfConversationBeforeDate(conversationUUID: String, beforeDate: Long, realm: Realm): Boolean {
        val messages = realm.where(Message::class.java)
            .equalTo("conversationUUID", conversationUUID)
            .and()
            .lessThanOrEqualTo("date", beforeDate)
            .findAll()
        var result = false
        realm.executeTransaction { result = messages.deleteAllFromRealm() }
        return result
    }

    /**
     * Conversation uuids are collected before the deletion, because deleted objects can no longer
     * be read.
     */
    private fun deleteMessages(messagesResult: RealmResults<Message>, realm: Realm): Boolean {
        val conversationsToUpdate: MutableCollection<String?> = ArrayList()
        for (m in messagesResult) {
            conversationsToUpdate.add(m.conversationUUID)
        }
        var result = false
        // Deletion is committed first and refresh brings the instance up to date; then each
        // affected conversation gets its latest message recomputed. A uuid that appears twice is
        // recomputed twice, and the second pass finds nothing to change.
        realm.executeTransaction { result = messagesResult.deleteAllFromRealm() }
        realm.refresh()
        for (uuid in conversationsToUpdate) {
            if (uuid == null) continue
            updateConversationLatestMessage(uuid, realm)
        }
        return result
    }

    /**
     * One conversation's messages, keeping typing placeholders only while writingUsers is not
     * empty, so an emptied placeholder drops out of the list before the handler removes it.
     */
    private fun getMessagesOfConversationQuery(conversationUUID: String?, realmInstance: Realm): RealmQuery<Message> {
        return realmInstance.where(Message::class.java)
            .beginGroup()
            .equalTo("conversationUUID", conversationUUID)
            .and()
            .beginGroup()
            .notEqualTo("type", MessageTypes.IS_WRITING.value)
            .or()
            .isNotEmpty("writingUsers")
            .endGroup()
            .endGroup()
    }

    /**
     * Ascending by date; a typing placeholder, dated Long.MAX_VALUE, always sorts last.
     */
    fun getMessagesOfConversation(conversationUUID: String, realm: Realm): RealmResults<Message> {
        return getMessagesOfConversationQuery(conversationUUID, realm)
            .sort("date", Sort.ASCENDING)
            .findAll()
    }

    /**
     * Newest by date, leaving out typing placeholders, whose Long.MAX_VALUE date would otherwise
     * always win.
     */
    fun getConversationLatestMessage(conversationUUID: String, realm: Realm): Message? {
        return realm.where(Message::class.java)
            .beginGroup()
            .equalTo("conversationUUID", conversationUUID)
            .and()
            .notEqualTo("type", MessageTypes.IS_WRITING.value)
            .endGroup()
            .sort("date", Sort.DESCENDING)
            .findFirst()
    }

    fun getTemporaryTextMessages(realm: Realm): RealmResults<Message> {
        return realm.where(Message::class.java)
            .beginGroup().equalTo("isTemporary", true).and()
            .equalTo("type", MessageTypes.TEXT.value).endGroup()
            .sort("date").findAll()
    }

    /**
     * Progress only moves upward, and a null stored value counts as 0. Example: stored 40,
     * incoming 35 is ignored; incoming 60 is stored. The upload id is looked up as the message
     * uuid.
     */
    fun updateMessageUploadProgress(uploadId: String, progress: Int) {
        val realmInstance = getRealmInstance()
        val message = getMessage(uploadId, realmInstance!!)
        if (message != null && progress > (message.uploadProgress?:0) && message.isValid) {
            realmInstance.executeTransaction { message.uploadProgress = progress }
        }
        closeRealmInstance(realmInstance)
    }

    /**
     * Stores the enum's ordinal and writes only when it differs from the stored value.
     */
    fun updateMessageUploadStatus(uploadId: String, uploadStatus: UploadStatus) {
        val realmInstance = getRealmInstance()
        val message = getMessage(uploadId, realmInstance!!)
        if (message != null && (message.uploadStatus == null || message.uploadStatus != uploadStatus.ordinal) && message.isValid) {
            realmInstance.executeTransaction { message.uploadStatus = uploadStatus.ordinal }
        }
        closeRealmInstance(realmInstance)
    }

    /**
     * One main-looper Handler per conversation uuid, created on the first typing event and reused
     * after that; it only holds the pending expiry of that conversation's placeholder.
     */
    private val isWritingMessageHandlers = HashMap<String, Handler>()
    /**
     * Keeps one typing placeholder message per conversation, listing the users currently writing,
     * then updates the conversation's link to it and restarts the expiry timer.
     */
    fun updateIsWritingMessage(conversationUUID: String, userUUID: String, status: WritingStatus) {
        val realmInstance = getRealmInstance()
        val user = getUser(userUUID, realmInstance)
        val messageToUpdate = getMessage(conversationUUID, realmInstance)
        val realmMessage: Message
        // The stored placeholder is copied out of Realm so its writingUsers list can be edited
        // outside a transaction, then written back with copyToRealmOrUpdate.
        realmMessage = if (messageToUpdate != null) {
            realmInstance.copyFromRealm(messageToUpdate)
        } else {
            // With no placeholder stored, only WRITING creates one; STOPPED or PAUSED have nothing
            // to remove.
            if (status != WritingStatus.WRITING) {
                closeRealmInstance(realmInstance)
                return
            }
            val m = Message()
            m.uuid = conversationUUID
            m.conversationUUID = conversationUUID
            // Long.MAX_VALUE places the placeholder after every real message in ascending date
            // order.
            m.date = Long.MAX_VALUE
            m.type = (MessageTypes.IS_WRITING.value)
            m
        }
        when (status) {
            WritingStatus.WRITING -> {
                // Example: writingUsers [A]; B writing gives [A, B]; A stopped gives [B]; A
                // writing twice still adds A only once.
                if (realmMessage.writingUsers.none { it.uuid == userUUID }) {
                    realmMessage.writingUsers.add(user)
                }
            }
            WritingStatus.STOPPED, WritingStatus.PAUSED -> {
                if (realmMessage.writingUsers.any { it.uuid == userUUID }) {
                    realmMessage.writingUsers.removeAll { it.uuid == userUUID }
                }
            }
            else -> {
            }
        }
        realmInstance.beginTransaction()
        realmInstance.copyToRealmOrUpdate(realmMessage, CHECK_SAME_VALUES_BEFORE_SET)
        realmInstance.commitTransaction()
        closeRealmInstance(realmInstance)
        // Runs after this instance is closed; it opens its own instance to link or unlink the
        // placeholder on the conversation.
        updateConversationIsWritingMessage(conversationUUID)
        if (isWritingMessageHandlers[conversationUUID] == null) isWritingMessageHandlers[conversationUUID] = Handler(Looper.getMainLooper())
        val handler = isWritingMessageHandlers[conversationUUID]
        // Cancelling the pending callback restarts the countdown on every event, and when it fires
        // deleteMessage removes the whole placeholder, not just one user.
        handler?.removeCallbacksAndMessages(null)
        // Make IsWritingMessage Disappear by itself after 10 seconds from the last event.
        handler?.postDelayed({
            val realm = getRealmInstance()
            deleteMessage(conversationUUID, realm)
            closeRealmInstance(realm)
        }, 10000)
    }

    fun getFirstMessageForConversation(convUUID: String, realm: Realm): Message? {
        return realm.where(Message::class.java).beginGroup().equalTo("conversationUUID", convUUID)
            .and().notEqualTo("type", MessageTypes.IS_WRITING.value)
            .endGroup().sort("date", Sort.ASCENDING).findFirst()
    }

    /**
     * Upserts all messages in one transaction, and after the commit recomputes the latest message
     * of each distinct conversation, because updateConversationLatestMessage opens its own
     * transaction.
     */
    fun createOrUpdateMessages(messages: List<Message>) {
        val realmInstance = getRealmInstance()
        try {
            realmInstance!!.beginTransaction()
            realmInstance.copyToRealmOrUpdate(messages, CHECK_SAME_VALUES_BEFORE_SET)
            realmInstance.commitTransaction()
            val conversationsToUpdate: MutableCollection<String?> = ArrayList()
            for (m in messages) {
                conversationsToUpdate.add(m.conversationUUID)
            }
            // Example: messages from c1, c1 and c2 lead to two recomputations, one for c1 and one
            // for c2.
            for (c in conversationsToUpdate.distinct()) {
                if (c == null) continue
                updateConversationLatestMessage(c, realmInstance)
            }
        } catch (e: IllegalStateException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        closeRealmInstance(realmInstance!!)
    }

    /**
     * Parses each element with NetworkUtils.parseMessageJSONObject, collecting messages, users and
     * conversations; other types are dropped.
     */
    fun createOrUpdateMessages(data: JSONArray, skipNotExistingMessages: Boolean): ArrayList<Message> {
        val messagesList = ArrayList<Message>()
        val usersList = ArrayList<User>()
        val conversationsList = ArrayList<Conversation>()
        for (i in 0 until data.length()) {
            val obj: JSONObject = data[i] as JSONObject
            val objects = NetworkUtils.parseMessageJSONObject(obj)
            for (j in objects.indices) {
                when (val realmObject = objects[j]) {
                    is Message -> messagesList.add(realmObject)
                    is User -> usersList.add(realmObject)
                    is Conversation -> conversationsList.add(realmObject)
                }
            }
        }
        // Example: parsed m1, m2 and m3 with only m1 and m3 stored leaves m2 out of both the save
        // and the returned list; users and conversations are still saved.
        if (skipNotExistingMessages) {
            val realmInstance = getRealmInstance()
            val messageIdList = ArrayList<String>()
            for (m in messagesList) {
                messageIdList.add(m.uuid)
            }
            val realmMessages = getMessages(messageIdList.toTypedArray(), realmInstance)
            // Keep only the messages already stored locally
            messagesList.removeAll { message -> realmMessages.none { it.uuid == message.uuid } }
            closeRealmInstance(realmInstance)
        }
        createOrUpdateUsers(usersList)
        // Conversations are saved before messages, so the latest-message recomputation can find
        // them.
        createOrUpdateConversations(conversationsList)
        createOrUpdateMessages(messagesList)
        return messagesList
    }

    /**
     * Parses one message with its users and conversations and saves them all in one transaction,
     * then recomputes the conversation's latest message after the commit. If parsing yields
     * several Message objects, the last one is kept. Returns the parsed Message object.
     */
    fun createOrUpdateMessage(messageJSONObject: JSONObject, temporaryMessageUUID: String? = null): Message {
        var message = Message()
        val usersList = ArrayList<User>()
        val conversationsList = ArrayList<Conversation>()
        val realmInstance = getRealmInstance()
        val objects = NetworkUtils.parseMessageJSONObject(messageJSONObject)
        for (j in objects.indices) {
            when (val realmObject = objects[j]) {
                is Message -> message = realmObject
                is User -> usersList.add(realmObject)
                is Conversation -> conversationsList.add(realmObject)
            }
        }
        realmInstance!!.executeTransaction { instance: Realm? ->
            // If message is a local temporary one, invalidate the temp version, and swap it with the new one.
            if (temporaryMessageUUID != null) {
                // Read before it is deleted, because its conversationUUID is needed for the file
                // copy.
                val temporaryMessage = getMessage(temporaryMessageUUID, realmInstance)
                val parsedTemporaryUUID = message.text
                val parsedTemporaryFilename = message.getFileName()
                val conversationUUID = temporaryMessage?.conversationUUID

                // Copy the uploaded file for the conversation
                if (parsedTemporaryUUID != null && parsedTemporaryFilename != null && conversationUUID != null) FileManager.copyUploadedFile(parsedTemporaryUUID, parsedTemporaryFilename, conversationUUID)
                // Deleting the temporary message in the same transaction that stores the real one
                // means no reader sees both at once.
                temporaryMessage?.deleteFromRealm()
            }
            realmInstance.copyToRealmOrUpdate(usersList, CHECK_SAME_VALUES_BEFORE_SET)
            realmInstance.copyToRealmOrUpdate(conversationsList, CHECK_SAME_VALUES_BEFORE_SET)
            realmInstance.copyToRealmOrUpdate(message, CHECK_SAME_VALUES_BEFORE_SET)
        }
        if (message.conversationUUID != null) updateConversationLatestMessage(message.conversationUUID!!, realmInstance)
        closeRealmInstance(realmInstance)
        return message
    }

    /**
     * Turns the message into a DELETED tombstone in place: uuid, date and conversation stay and
     * the content fields are cleared, so it keeps its position in the list. Returns null when the
     * uuid is unknown.
     */
    fun setMessageDeleted(messageID: String): Message? {
        val realmInstance = getRealmInstance()
        val message = getMessage(messageID, realmInstance!!)
        if (message != null) {
            realmInstance.beginTransaction()

            // Shared file: delete the local copy
            if (message.type == MessageTypes.FILE_SHARE.value) {
                FileManager.deleteMessageFile(messageID)
            }
            message.type = MessageTypes.DELETED.value
            message.text = null
            message.description = null
            message.contentType = null
            message.forwardedUserUUID = null
            message.editedDate = null
            message.repliedMessage = null
            realmInstance.copyToRealmOrUpdate(message, CHECK_SAME_VALUES_BEFORE_SET)
            realmInstance.commitTransaction()
        }
        closeRealmInstance(realmInstance)
        return message
    }
    //endregion
    //region Message Links
    /**** Message Links */
    fun getMessageLink(messageUUID: String, realm: Realm): MessageLink? {
        return realm.where(MessageLink::class.java).equalTo("messageID", messageUUID).findFirst()
    }

    /**
     * One link preview per message, keyed by the message uuid as primary key; a null metaData
     * clears title, description, link and both image URLs, while clickableLink is always set.
     */
    fun createOrUpdateMessageLink(messageUUID: String, metaData: MetaData?, clickableLink: String): MessageLink {
        val realmInstance = getRealmInstance()
        realmInstance!!.beginTransaction()
        var messageLink = getMessageLink(messageUUID, realmInstance)
        if (messageLink == null) {
            // createObject with the primary key value creates the row inside the open transaction;
            // this path is taken only when no preview is stored yet.
            messageLink = realmInstance.createObject(MessageLink::class.java, messageUUID)
        }
        messageLink!!.title = metaData?.getTitle()
        messageLink.description = metaData?.getDescription()
        messageLink.link = metaData?.getUrl()
        messageLink.clickableLink = clickableLink
        messageLink.imageURL = metaData?.getImageurl()
        messageLink.favIconURL = metaData?.getFavicon()
        realmInstance.copyToRealmOrUpdate(messageLink, CHECK_SAME_VALUES_BEFORE_SET)
        realmInstance.commitTransaction()
        closeRealmInstance(realmInstance)
        return messageLink
    }
    //endregion
    //region Members
    /**** Member  */
    fun getMember(userID: String, conversationID: String, realm: Realm): Member? {
        // Member ids join user and conversation ids with a slash; user u1 in conversation c9 gives
        // "u1/c9".
        return realm.where(Member::class.java)
            .equalTo("id", userID + "/" + conversationID)
            .findFirst()
    }

    /**
     * Matches on the conversation field, which holds the conversation id string.
     */
    fun getOwnersOfConversation(conversationID: String, realm: Realm): RealmResults<Member> {
        return realm.where(Member::class.java)
            .equalTo("conversation", conversationID)
            .and()
            .equalTo("isOwner", true)
            .findAll()
    }

    fun getMembersOfConversation(conversationID: String, realm: Realm): RealmResults<Member> {
        return realm.where(Member::class.java).equalTo("conversation", conversationID).findAll()
    }

    /**
     * Opens its own transaction on the caller's Realm, so that Realm must not already be in one;
     * the same holds for deleteMembers.
     */
    fun deleteMember(userID: String, conversationID: String, realm: Realm): Boolean {
        realm.beginTransaction()
        val result = realm.where(Member::class.java)
            .equalTo("id", userID + "/" + conversationID)
            .findAll()
            .deleteAllFromRealm()
        realm.commitTransaction()
        return result
    }

    fun deleteMembers(uuids: Array<String>, realm: Realm): Boolean {
        realm.beginTransaction()

        // userUUID + "/" + conversationID
        val result = realm.where(Member::class.java).`in`("id", uuids).findAll().deleteAllFromRealm()
        realm.commitTransaction()
        return result
    }

    /**
     * Smallest lastRead among the conversation's members other than the signed-in user, or 0 when
     * none has a value. Example: lastRead values 120 and 90 give 90 here and 120 from the maximum
     * method below.
     */
    fun getMinimumMemberTimestampForConversation(convUUID: String, realm: Realm): Long {
        val time = realm.where(Member::class.java)
            .equalTo("conversation", convUUID)
            .notEqualTo("user.uuid", PreferencesManager.userUUID)
            .min("lastRead")
        return if (time == null) 0 else time.toLong()
    }

    fun getMaximumMemberTimestampForConversation(convUUID: String, realm: Realm): Long {
        val time = realm.where(Member::class.java)
            .equalTo("conversation", convUUID)
            .notEqualTo("user.uuid", PreferencesManager.userUUID)
            .max("lastRead")
        return if (time == null) 0 else time.toLong()
    }

    fun createOrUpdateMembers(members: List<Member>) {
        val realmInstance = getRealmInstance()
        try {
            realmInstance!!.beginTransaction()
            realmInstance.copyToRealmOrUpdate(members, CHECK_SAME_VALUES_BEFORE_SET)
            realmInstance.commitTransaction()
        } catch (e: IllegalStateException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        closeRealmInstance(realmInstance!!)
    }

    /**
     * Only moves lastRead forward, and a null stored value counts as 0. Example: stored 100 with
     * date 90 stays 100; date 150 stores 150.
     */
    fun updateMemberAckStatus(userID: String, conversationID: String, date: Long) {
        val realmInstance = getRealmInstance()
        realmInstance!!.beginTransaction()
        val member = getMember(userID, conversationID, realmInstance)
        if (member != null && (if (member.lastRead == null) 0L else member.lastRead!!) < date) {
            member.lastRead = (date)
            realmInstance.copyToRealmOrUpdate(member, CHECK_SAME_VALUES_BEFORE_SET)
        }
        realmInstance.commitTransaction()
        closeRealmInstance(realmInstance)
    }

    /**
     * Treats the array as the complete owner set: every member gets isOwner set to whether its
     * user uuid is listed, so members missing from the array lose ownership. Example: owners [a]
     * with members a and b gives a true and b false.
     */
    fun updateConversationOwners(conversationID: String, ownersUsersIDs: Array<String>) {
        val realmInstance = getRealmInstance()
        val members = getMembersOfConversation(conversationID, realmInstance!!)
        realmInstance.executeTransaction {
            for (m in members) {
                val u = m.user
                m.isOwner = ownersUsersIDs.contains(u?.uuid)
            }
        }
        closeRealmInstance(realmInstance)
    }
    //endregion
    //region Meetings
    /**** Meetings  */
    fun createOrUpdateMeetings(meetings: List<Meeting>) {
        val realmInstance = getRealmInstance()
        try {
            realmInstance!!.beginTransaction()
            realmInstance.copyToRealmOrUpdate(meetings, CHECK_SAME_VALUES_BEFORE_SET)
            realmInstance.commitTransaction()
        } catch (e: IllegalStateException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        closeRealmInstance(realmInstance!!)
    }

    fun getMeeting(meetingID: String, realm: Realm): Meeting? {
        return realm.where(Meeting::class.java).equalTo("id", meetingID).findFirst()
    }

    /**
     * When recording is false, startedBy and startedTS are cleared whatever was passed; when true
     * they are stored as given, including null.
     */
    fun setMeetingRecordingStatus(meetingID: String, startedBy: String? = null, startedTS: Int? = null, recording: Boolean) {
        val realmInstance = getRealmInstance()
        realmInstance!!.beginTransaction()
        val meeting = getMeeting(meetingID, realmInstance)
        if (meeting != null) {
            meeting.recorded = recording
            if (recording) {
                meeting.recordingStartedBy = startedBy
                meeting.recordingStartedTS = startedTS
            } else {
                meeting.recordingStartedBy = null
                meeting.recordingStartedTS = null
            }
            realmInstance.copyToRealmOrUpdate(meeting, CHECK_SAME_VALUES_BEFORE_SET)
        }
        realmInstance.commitTransaction()
        closeRealmInstance(realmInstance)
    }

    /**
     * The meeting's members list entries are deleted before the meeting itself, because deleting
     * the meeting leaves linked objects in place. An unknown id commits an empty transaction.
     */
    fun deleteMeeting(meetingID: String) {
        val realmInstance = getRealmInstance()
        realmInstance!!.beginTransaction()
        val meeting = realmInstance.where(Meeting::class.java).equalTo("id", meetingID).findFirst()
        if (meeting != null) {
            meeting.members.deleteAllFromRealm()
            meeting.deleteFromRealm()
        }
        realmInstance.commitTransaction()
        closeRealmInstance(realmInstance)
    }
    //endregion
    //region MeetingSessions
    /**** MeetingSessions  */
    fun getMeetingSession(userID: String, sessionID: String, realm: Realm): MeetingSession? {
        // Session uuids join session id and user id with an underscore; session s7 and user u1
        // give "s7_u1".
        return realm.where(MeetingSession::class.java)
            .equalTo("uuid", sessionID + "_" + userID)
            .findFirst()
    }

    fun createOrUpdateMeetingSessions(meetingSessions: List<MeetingSession>) {
        val realmInstance = getRealmInstance()
        try {
            realmInstance!!.beginTransaction()
            realmInstance.copyToRealmOrUpdate(meetingSessions, CHECK_SAME_VALUES_BEFORE_SET)
            realmInstance.commitTransaction()
        } catch (e: IllegalStateException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        closeRealmInstance(realmInstance!!)
    }

    fun deleteAllMeetingSessions() {
        val realmInstance = getRealmInstance()
        realmInstance!!.executeTransaction { instance ->
            instance.where(MeetingSession::class.java)
                .findAll()
                .deleteAllFromRealm()
        }
        closeRealmInstance(realmInstance)
    }

    /**
     * Deletes the session row and removes any entry with that uuid from the meeting's members
     * list, all in one transaction; with an unknown meeting, only the session row is deleted.
     */
    fun deleteMeetingSession(meetingID: String, sessionID: String, userID: String?) {
        val realmInstance = getRealmInstance()
        val meeting = getMeeting(meetingID, realmInstance!!)
        val uuid = sessionID + "_" + userID
        realmInstance.beginTransaction()
        realmInstance.where(MeetingSession::class.java)
            .equalTo("uuid", uuid)
            .findAll()
            .deleteAllFromRealm()
        if (meeting != null) {
            meeting.members.removeAll { it.uuid == uuid }
            realmInstance.copyToRealmOrUpdate(meeting, CHECK_SAME_VALUES_BEFORE_SET)
        }
        realmInstance.commitTransaction()
        closeRealmInstance(realmInstance)
    }

    /**
     * Only unlinks the given sessions from the meeting's members list; the session rows themselves
     * stay stored.
     */
    fun deleteMeetingSessions(meetingSessions: ArrayList<MeetingSession>, meetingID: String) {
        val realmInstance = getRealmInstance()
        val meeting = getMeeting(meetingID, realmInstance!!)
        realmInstance.beginTransaction()
        if (meeting != null) {
            meeting.members.removeAll(meetingSessions)
            realmInstance.copyToRealmOrUpdate(meeting, CHECK_SAME_VALUES_BEFORE_SET)
        }
        realmInstance.commitTransaction()
        closeRealmInstance(realmInstance)
    }

    /**
     * Appends the sessions to the meeting's members list without checking for entries already
     * there; an unknown meeting id leaves everything unchanged.
     */
    fun meetingAddMeetingSessions(meetingSessions: ArrayList<MeetingSession>, meetingID: String) {
        val realmInstance = getRealmInstance()
        val meeting = getMeeting(meetingID, realmInstance!!)
        realmInstance.beginTransaction()
        if (meeting != null) {
            meeting.members.addAll(meetingSessions)
            realmInstance.copyToRealmOrUpdate(meeting, CHECK_SAME_VALUES_BEFORE_SET)
        }
        realmInstance.commitTransaction()
        closeRealmInstance(realmInstance)
    }
    //endregion
    //region PersistedWSRequests
    /**** PersistedWSRequests  */
    fun createOrUpdateWSRequest(text: String) {
        val realmInstance = getRealmInstance()
        realmInstance!!.beginTransaction()
        var wsRequest = getWSRequest(text, realmInstance)
        if (wsRequest == null) {
            wsRequest = realmInstance.createObject(WSRequest::class.java, text)
        }
        realmInstance.copyToRealmOrUpdate(wsRequest, CHECK_SAME_VALUES_BEFORE_SET)
        realmInstance.commitTransaction()
        closeRealmInstance(realmInstance)
    }

    fun getAllWSRequests(realm: Realm): RealmResults<WSRequest> {
        return realm.where(WSRequest::class.java).findAll()
    }

    fun getWSRequest(text: String, realm: Realm): WSRequest? {
        return realm.where(WSRequest::class.java).equalTo("text", text).findFirst()
    }

    /**
     * Deletes every queued request; skipped when there are none or when this instance is already
     * inside a transaction, where executeTransaction would throw.
     */
    fun clearWSRequests() {
        val realmInstance = getRealmInstance()
        val wsRequests = getAllWSRequests(realmInstance!!)
        if (wsRequests.isNotEmpty()) {
            if (!realmInstance.isInTransaction) realmInstance.executeTransaction { wsRequests.deleteAllFromRealm() }
        }
        closeRealmInstance(realmInstance)
    }
    //endregion
}
