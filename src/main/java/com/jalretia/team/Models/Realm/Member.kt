/*
 * Realm object that ties a user to a conversation id string, with owner, anonymity and last-read
 * values.
 */
package com.jalretia.team.Models.Realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Member : RealmObject() {
    @PrimaryKey
    var id: String = ""

    var conversation: String = ""
    var user: User? = null
    var anonymous: Boolean = false
    var isOwner: Boolean = false
    var lastRead: Long? = null

}
