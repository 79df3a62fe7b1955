/*
 * Shows a bottom sheet of actions on one conversation member: make them an owner, drop owner
 * status, remove them from the conversation, or open a conversation with them. After the view is
 * built, initView reads the member's user, fills the header, and picks which actions are visible
 * from the owner flag, the scheduled-meeting flag and the anonymous-login preference. Each action
 * closes the sheet first and then starts a NetworkManager request. A successful request reports
 * the user through onUserChanged, and a failed one passes its message to onError.
 */
package com.jalretia.team.BottomSheets

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalretia.team.Components.BottomSheetListItem
import com.jalretia.team.Extend.setup
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Models.Realm.Member
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.R
import com.jalretia.team.utils.Utils
import com.jalretia.zextrasavatar.JalretiaAvatarView

/**
 * The callbacks are vars held by the fragment, so the caller's lambdas run even after the sheet
 * has been dismissed by the tap that started the request.
 */
class MemberOptionsBottomSheetFragment(
        val member: Member,
        val forScheduledMeeting:Boolean,
        var onUserChanged: (user: User) -> Unit,
        var onError: (error: String) ->  Unit
): BottomSheetDialogFragment() {

    /**
     * The system rebuilds a shown sheet through this after a rotation or a restart. The member and
     * callbacks are not saved, so that sheet closes at once.
     */
    constructor() : this(Member(), false, {}, {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_space_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    /**
     * The theme passed in comes from the getTheme override at the end of the class.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            BottomSheetDialog(requireContext(), theme)

    private fun initView() {
        // With no user, none of the visibilities or click listeners below are set, so every action
        // keeps its layout default and does nothing.
        val user = member.user ?: return
        requireView().findViewById<JalretiaAvatarView>(R.id.avatar_bottomSheet).setup(user)
        // The title falls back from name to email to uuid, so a user with no name and an email
        // shows the email.
        requireView().findViewById<TextView>(R.id.title_bottomSheet).text = user.name ?: user.email ?: user.uuid
        // Only one of add and remove moderator is visible: an owner sees only the remove action,
        // and anyone else sees only the add action.
        requireView().findViewById<BottomSheetListItem>(R.id.action_add_moderator).visibility =
                if(!member.isOwner) View.VISIBLE else View.GONE
        requireView().findViewById<BottomSheetListItem>(R.id.action_remove_moderator).visibility =
                if(member.isOwner) View.VISIBLE else View.GONE
        // Removal from the conversation is offered only when the sheet is not for a scheduled
        // meeting.
        requireView().findViewById<BottomSheetListItem>(R.id.action_delete_user).visibility =
                if(!forScheduledMeeting) View.VISIBLE else View.GONE

        requireView().findViewById<BottomSheetListItem>(R.id.action_open_conversation).visibility =
            if(PreferencesManager.anonymousLogin) View.GONE else View.VISIBLE


        requireView().findViewById<BottomSheetListItem>(R.id.action_add_moderator).setOnClickListener {
            dismiss()
            NetworkManager.addConversationOwner(
                    userID = user.uuid,
                    conversationID = member.conversation,
                    onSuccess = {
                        onUserChanged(user)
                    },
                    onFailure = {
                        onError(it ?: "")
                    }
            )
        }
        requireView().findViewById<BottomSheetListItem>(R.id.action_remove_moderator).setOnClickListener {
            dismiss()
            NetworkManager.removeConversationOwner(
                    userID = user.uuid,
                    conversationID = member.conversation,
                    onSuccess = {
                        onUserChanged(user)
                    },
                    onFailure = {
                        onError(it ?: "")
                    }
            )
        }
        requireView().findViewById<BottomSheetListItem>(R.id.action_delete_user).setOnClickListener {
            dismiss()
            NetworkManager.kickFromConversation(
                    conversationID = member.conversation,
                    usersIDs = arrayListOf(user.uuid),
                    onSuccess = {
                        onUserChanged(user)
                    },
                    onFailure = {
                        onError(it ?: "")
                    }
            )
        }
        requireView().findViewById<BottomSheetListItem>(R.id.action_open_conversation).setOnClickListener {
            dismiss()
            // If the fragment is no longer attached to an activity, the listener returns after
            // dismissing and opens nothing.
            Utils.openConversationActivity(activity = activity ?: return@setOnClickListener, userID = user.uuid)
        }
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

}
