/*
 * Search-section callbacks with no-op defaults: one runs on every item-count query, one on result
 * taps.
 */
package com.jalretia.team.Activities.Conversation.ConversationsList

import com.jalretia.team.Models.Objects.SearchConversation

interface SearchConversationsAdapterInterface {

    fun recycleviewPlaceholderSetterSearch() {}

    fun onConversationSearchClicked(searchConversation: SearchConversation) {}

}
