/*
 * Predicate that matches a MeetingSession whose uuid equals the given meeting session ID.
 */
package com.jalretia.team.Managers.Persistence

import com.jalretia.team.Models.Realm.MeetingSession

class MeetingSessionUuidMatcher(private val meetingSessionID:String):Function1<MeetingSession,Boolean> {
    override fun invoke(meetingSession: MeetingSession): Boolean {
        return meetingSession.uuid == meetingSessionID
    }
}
