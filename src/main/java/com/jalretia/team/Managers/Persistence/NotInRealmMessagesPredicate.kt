package com.jalretia.team.Managers.Persistence

import com.jalretia.team.Models.Realm.Message

import io.realm.RealmResults

// True when no stored message has the same uuid as the fetched one.
class NotInRealmMessagesPredicate(private val realmMessages: RealmResults<Message>):Function1<Message,Boolean> {
    /**
     * Empty realmMessages lets every fetched message pass; each call scans all stored messages.
     */
    override fun invoke(messageFetched: Message): Boolean {
        for(realmMessage in realmMessages) {
            if(realmMessage.uuid == messageFetched.uuid) {
                return false
            }
        }
        return true
    }
}
