/*
 * Chooses how a JalretiaAvatarView is filled from a conversation, a user or a search result,
 * always ending in its five-argument setup call with the stored auth token. A single chat shows
 * its other user, a personal room shows its owner, and other conversation types use their own
 * image and title. A search result is first looked up as a conversation, then as a user.
 */
package com.jalretia.team.Extend

import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Objects.SearchConversation
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import com.jalretia.zextrasavatar.JalretiaAvatarView

import io.realm.Realm

fun JalretiaAvatarView.setup(conversation: Conversation) {
    when (conversation.getConversationType()) {
        // If no user can be found for the chat, the view is left as it was.
        Enums.ConversationTypes.SINGLE -> Utils.getUserFromSingleConversation(conversation)?.let { setup(it) } ?: return
        Enums.ConversationTypes.USER_ROOM -> conversation.getPersonalRoomOwner()?.let { setup(it) } ?: return
        // Groups pass 8 dp as pixels in the slot where other conversation types pass 4 dp and
        // users pass null.
        Enums.ConversationTypes.GROUP -> setup(
            conversation.uuid,
            conversation.getConversationTitle(),
            Utils.dpAsPixels(8),
            conversation.imageURL,
            PreferencesManager.authToken,
        )
        else -> setup(
            conversation.uuid,
            conversation.name ?: conversation.topic ?: conversation.uuid,
            Utils.dpAsPixels(4),
            conversation.imageURL,
            PreferencesManager.authToken,
        )
    }
}

fun JalretiaAvatarView.setup(user: User) {
    setup(
        user.uuid,
        user.name ?: user.email ?: user.uuid,
        null,
        user.profilePicURL,
        PreferencesManager.authToken,
    )
}

/**
 * Needs an open Realm from the caller; when the uuid matches neither a conversation nor a user,
 * the view is not touched.
 */
fun JalretiaAvatarView.setup(searchConversation: SearchConversation, realm: Realm) {
    RealmManager.getConversation(searchConversation.uuid, realm)?.let { setup(it) }
        ?: RealmManager.getUser(searchConversation.uuid, realm)?.let { setup(it) }
}
