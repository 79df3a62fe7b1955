/*
 * Realm object keyed by its text, so equal texts share one row.
 */
package com.jalretia.team.Models.Realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class WSRequest : RealmObject(){
    @PrimaryKey
    var text : String = ""
}
