/*
 * Holds a uuid, a title and three nullable fields; as a plain class it compares by reference.
 */
package com.jalretia.team.Models.Objects

class SearchConversation(
    val uuid: String,
    val title: String,
    val subtitle: String?,
    val type: String?,
    val imageURL: String?
)
