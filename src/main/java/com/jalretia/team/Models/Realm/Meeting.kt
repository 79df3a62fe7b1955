/*
 * Realm-persisted meeting keyed by id, storing schedule and recording details plus one session
 * entry per member.
 */
package com.jalretia.team.Models.Realm

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Meeting : RealmObject() {

    // ORM Fields
    @PrimaryKey
    var id: String = ""

    var name: String? = null

    var startedAt: Long? = null

    var scheduled: Boolean = false

    var recorded: Boolean = false

    var recordingStartedBy: String? = null

    var recordingStartedTS: Int? = null

    var conversationID: String? = null

    /**
     * getUsers maps these sessions to their users and drops null ones, so it can return fewer
     * users than there are sessions.
     */
    var members: RealmList<MeetingSession> = RealmList()

    // Methods
    fun getUsers(): List<User> = members.map { it.user }.filterNotNull()
}
