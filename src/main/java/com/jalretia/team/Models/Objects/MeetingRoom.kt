/*
 * Holds a room's identifiers, link and mutable owner list; as a data class it compares by value.
 */
package com.jalretia.team.Models.Objects

data class MeetingRoom(
    val uuid: String,
    val name: String,
    val link: String,
    val ownerMembers: ArrayList<String>
)
