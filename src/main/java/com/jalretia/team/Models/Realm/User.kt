/*
 * Realm-persisted user keyed by uuid, with derived properties that turn the stored fields into
 * display values. subtitle and isOnline also read PreferencesManager, so their results change with
 * the hideUserPresence setting. subtitle and colorForAvatar use TeamApplication.teamContext for
 * strings and colour.
 */
package com.jalretia.team.Models.Realm

import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.zextrasavatar.Utils.Utils

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class User : RealmObject() {

    // ORM Fields
    @PrimaryKey
    var uuid: String = ""

    var isLicensed: Boolean = false

    var capabilities: RealmList<String> = RealmList()

    var email: String? = null

    var status: String? = null

    var name: String? = null

    var lastOnline: Long? = null

    var presenceType: String? = null

    var profilePicURL: String? = null


    val colorForAvatar: Int
        get() = Utils.calculateColor(TeamApplication.teamContext, uuid)

    /**
     * Falls back from name to email to uuid, so it is never null; a user with only uuid "u1" shows
     * "u1".
     */
    val displayName: String
        get() = name ?: email ?: uuid

    /**
     * Returns null when presence is hidden. Otherwise it gives the online text, or else the
     * last-seen text with the formatted lastOnline, or the offline text when lastOnline is null.
     */
    val subtitle: String?
        get() =
            if (PreferencesManager.hideUserPresence)
                null
            else if (presenceType == Enums.PresenceType.ONLINE.value) {
                TeamApplication.teamContext.getString(R.string.online)
            } else {
                if (lastOnline != null) {
                    "${TeamApplication.teamContext.getString(R.string.last_seen)} ${com.jalretia.team.utils.Utils.getCorrectDateString(lastOnline, Enums.DateType.SUBTITLE_TIME)}"
                } else {
                    TeamApplication.teamContext.getString(R.string.offline)
                }
            }

    /**
     * True if any of email, lastOnline or presenceType is missing; an empty email or presence
     * string counts as missing.
     */
    val isIncomplete
        get() = email.isNullOrEmpty() || lastOnline == null || presenceType.isNullOrEmpty()

    fun canBeAddedIntoSpace() = capabilities.contains("can_be_invited_to_space")

    /**
     * Hiding presence forces this to false even for an online user, which matches subtitle.
     */
    val isOnline
        get() = !PreferencesManager.hideUserPresence && presenceType == Enums.PresenceType.ONLINE.value

    fun canVideoCall() = capabilities.contains("can_video_call")

    val isMe
        get() = uuid == PreferencesManager.userUUID

}
