/*
 * Predicate that matches a User whose uuid equals the given UUID string.
 */
package com.jalretia.team.Managers.Persistence

import com.jalretia.team.Models.Realm.User

class UserUuidMatcher(private val userUUID:String):Function1<User,Boolean> {
    override fun invoke(realmUser: User): Boolean {
        return realmUser.uuid == userUUID
    }
}
