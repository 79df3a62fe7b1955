/*
 * Supplies the main screen's tabs, each a ConversationsListFragment for conversations, spaces,
 * meetings or instant meetings. getCount builds the tab order lazily. It appends the types allowed
 * by the constructor flags and the preference checks, skipping any already present. getItem,
 * getPageTitle and instantiateItem all index into that order, so getCount must have run before
 * they are called. instantiateItem keeps the fields pointing at the fragment the FragmentManager
 * actually returns. For conversations and spaces, it also passes the click lambda on to that
 * fragment.
 */
package com.jalretia.team.Activities.Main

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.jalretia.team.Activities.Conversation.ConversationsList.ConversationsListFragment
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Models.Objects.SearchConversation
import com.jalretia.team.utils.Enums

class MainPagerAdapter(
    private val canLoadSpaces: Boolean,
    private val canLoadVideoCall: Boolean,
    typeAction: Enums.ShareConversationActionType,
    fm: FragmentManager,
    private val conversationClickedLambda: ((SearchConversation) -> Unit)? = null,
) : FragmentPagerAdapter(fm) {

    /**
     * These fragments are created up front and are replaced in instantiateItem by whatever
     * instance the pager really uses.
     */
    var conversationsFragment = ConversationsListFragment.newInstance(
        Enums.FragmentType.CONVERSATIONS,
        typeAction
    )
    var instantMeetingFragment = ConversationsListFragment.newInstance(Enums.FragmentType.INSTANT_MEETINGS, typeAction )
    var spacesFragment = ConversationsListFragment.newInstance(Enums.FragmentType.SPACES, typeAction )
    var meetingsFragment = ConversationsListFragment.newInstance(Enums.FragmentType.MEETINGS, typeAction )

    /**
     * Holds the tab types in display order. Entries are only appended here, never removed or
     * reordered.
     */
    var fragmentsOrder = ArrayList<Enums.FragmentType>()

    /**
     * Position is an index into fragmentsOrder, so it depends on getCount having filled the list.
     */
    override fun getItem(position: Int): Fragment {
        return when (fragmentsOrder[position]) {
            Enums.FragmentType.CONVERSATIONS -> conversationsFragment
            Enums.FragmentType.SPACES -> spacesFragment
            Enums.FragmentType.INSTANT_MEETINGS -> instantMeetingFragment
            Enums.FragmentType.MEETINGS -> meetingsFragment
        }
    }

    /**
     * Example: with spaces and video calls allowed, the meeting tab visible and instant meetings
     * hidden, the order is [CONVERSATIONS, SPACES, MEETINGS] and the count is 3. If instant
     * meetings later become visible, a later call appends that tab and the count becomes 4.
     */
    override fun getCount(): Int {

        if (!fragmentsOrder.contains(Enums.FragmentType.CONVERSATIONS)) {
            fragmentsOrder.add(Enums.FragmentType.CONVERSATIONS)
        }

        // Each contains check keeps repeated getCount calls from adding duplicate tabs.
        if (canLoadSpaces) {
            if (!fragmentsOrder.contains(Enums.FragmentType.SPACES)) {
                fragmentsOrder.add(Enums.FragmentType.SPACES)
            }
        }

        if (canLoadVideoCall) {
            if (PreferencesManager.meetingTabVisible()){
                if (!fragmentsOrder.contains(Enums.FragmentType.MEETINGS)) {
                    fragmentsOrder.add(Enums.FragmentType.MEETINGS)
                }
            }
            if (PreferencesManager.instantMeetingsTabVisible()) {
                if (!fragmentsOrder.contains(Enums.FragmentType.INSTANT_MEETINGS)) {
                    fragmentsOrder.add(Enums.FragmentType.INSTANT_MEETINGS)
                }
            }
        }

        return fragmentsOrder.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return fragmentsOrder[position].title
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super may return a fragment already held by the FragmentManager instead of calling
        // getItem, so the fields are updated to that instance.
        val fragment = super.instantiateItem(container, position) as Fragment
        when (fragmentsOrder[position]) {
            Enums.FragmentType.CONVERSATIONS ->  {
                conversationsFragment = fragment as ConversationsListFragment
                // The lambda is set on the returned instance because that instance may differ from
                // the one created above. Meeting tabs do not receive the lambda.
                conversationsFragment.conversationClickedLambda = conversationClickedLambda
            }
            Enums.FragmentType.SPACES -> {
                spacesFragment = fragment as ConversationsListFragment
                spacesFragment.conversationClickedLambda = conversationClickedLambda
            }
            Enums.FragmentType.INSTANT_MEETINGS -> instantMeetingFragment = fragment as ConversationsListFragment
            Enums.FragmentType.MEETINGS -> meetingsFragment = fragment as ConversationsListFragment
        }
        return fragment
    }


}
