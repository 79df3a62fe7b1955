/*
 * Predicate matching a Member whose id equals the id of the expected member.
 */
package com.jalretia.team.Managers.Persistence

import com.jalretia.team.Models.Realm.Member

class MemberIdMatcher(private val expectedMember: Member):Function1<Member,Boolean> {
    override fun invoke(realmMember: Member): Boolean {
        return realmMember.id == expectedMember.id
    }
}
