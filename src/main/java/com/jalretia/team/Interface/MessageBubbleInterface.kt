/*
 * Callbacks a message bubble raises to its host; empty default bodies let implementers override
 * only what they need.
 */
package com.jalretia.team.Interface

import com.jalretia.team.Models.Realm.Message

interface MessageBubbleInterface {
    fun scrollToMessage(messageUUID : String){}
	fun editMessage(message: Message){}
    fun replyToMessage(message: Message){}
    fun setOnLongClickListener(message: Message){}
}
