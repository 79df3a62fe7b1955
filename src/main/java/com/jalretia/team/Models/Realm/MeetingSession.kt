/*
 * Realm object that links one user to one session, with a primary key built from both ids.
 */
package com.jalretia.team.Models.Realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class MeetingSession : RealmObject() {
    /**
     * Built as "<sessionID>_<userID>" by [createUniqueKey].
     */
    @PrimaryKey
    var uuid: String = ""
    var sessionID: String? = null
    var user: User? = null

    /**
     * uuid stays empty until this runs; for example, sessionID "s1" and userID "u9" give uuid
     * "s1_u9".
     */
    fun createUniqueKey(sessionID: String, userID: String) {
        this.sessionID = sessionID
        this.uuid = "${this.sessionID}_$userID"
    }
}
