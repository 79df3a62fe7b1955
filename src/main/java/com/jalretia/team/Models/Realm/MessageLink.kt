/*
 * Realm object holding the preview data for a link in a message, at most one per message because
 * messageID is the primary key.
 */
package com.jalretia.team.Models.Realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class MessageLink : RealmObject() {
    @PrimaryKey
    var messageID: String = ""
    var title: String? = null
    var description: String? = null
    var link: String? = null
    var favIconURL: String? = null
    var imageURL: String? = null
    var clickableLink: String? = null
}
