/*
 * Models a user record parsed from JSON and converts it into the Realm User entity. toUser copies
 * the scalar fields across, flattens the nested Presence into the last-online time and presence
 * type, and turns the Capabilities booleans into string flags.
 */
package com.jalretia.team.data.models

import com.google.gson.annotations.SerializedName
import com.jalretia.team.Models.Realm.User
import io.realm.RealmList

data class UserInfo(
    @SerializedName("email") val email: String,
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String?,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("presence") val presence: Presence,
    @SerializedName("status_message") val statusMessage: String?,
    @SerializedName("hash") val hash: String?,
    @SerializedName("is_licensed") val isLicensed: Boolean = false,
    @SerializedName("capabilities") val capabilities: Capabilities
) {
    /**
     * Builds a new User on each call and does not write it to Realm itself.
     */
    fun toUser(): User {
        val user = User()
        user.uuid = id
        user.email = email
        user.name = name
        user.status = statusMessage
        user.profilePicURL = imageUrl
        // lastSeen is copied as a raw Long, with no unit conversion.
        user.lastOnline = presence.lastSeen
        user.presenceType = presence.type
        user.isLicensed = isLicensed
        // Only capabilities that are true become entries. If both are false the list is empty, and
        // if both are true can_be_invited_to_space comes before can_video_call.
        val capabilitiesList = RealmList<String>()
        if (capabilities.canBeInvitedToSpace) capabilitiesList.add("can_be_invited_to_space")
        if (capabilities.canVideoCall) capabilitiesList.add("can_video_call")
        user.capabilities = capabilitiesList
        return user
    }

    data class Presence(
        val type: String,
        @SerializedName("last_seen")
        val lastSeen: Long
    )

    /**
     * Both flags default to false, so a capability given no value reads as not granted.
     */
    data class Capabilities(
        @SerializedName("can_video_call") val canVideoCall: Boolean = false,
        @SerializedName("can_be_invited_to_space") val canBeInvitedToSpace: Boolean = false
    )
}
