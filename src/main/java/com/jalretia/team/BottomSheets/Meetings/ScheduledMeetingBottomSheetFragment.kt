/*
 * Shows a bottom sheet for a meeting conversation with its title, room link and owners, plus
 * actions to join the video call, copy or reset the link, add moderators and close the meeting.
 * The conversation and Realm come in through the constructor and are read by every handler.
 * onViewCreated attaches a change listener that dismisses the sheet once the conversation is
 * deleted or invalid, then setupView fills the views and wires the clicks, and onDestroy removes
 * that listener. Network actions answer through callbacks that move to the UI thread before they
 * touch views or show toasts.
 */
package com.jalretia.team.BottomSheets.Meetings

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalretia.team.R
import com.jalretia.team.Activities.Conversation.ConversationDetails.MembersAdapter
import com.jalretia.team.Activities.User.UserList.UsersListActivity
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.BottomSheets.MemberOptionsBottomSheetFragment
import com.jalretia.team.Components.BottomSheetListItem
import com.jalretia.team.Extend.copyToClipboard
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.Models.Realm.Member
import com.jalretia.team.utils.Utils

import io.realm.Realm
import io.realm.RealmResults

/**
 * The conversation is read through the given realm, so the link refresh after a reset only sees
 * the new value when both belong to the same Realm instance.
 */
class ScheduledMeetingBottomSheetFragment(
    val conversation: Conversation,
    val realm: Realm
) : BottomSheetDialogFragment() {

    /**
     * The system rebuilds a shown sheet through this after a rotation or a restart. The
     * conversation is not saved, so that sheet closes at once.
     */
    constructor() : this(Conversation(), RealmManager.getRealmInstance())

    companion object {
        const val TAG = "MessageActionsBS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null state means the sheet was rebuilt through the no-argument constructor, so the
        // Realm it opened is closed here because this instance will never use it.
        if (savedInstanceState != null) {
            RealmManager.closeRealmInstance(realm)
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet_scheduled_meeting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener may fire outside the UI thread, so dismissal is posted to the activity; if
        // the fragment has no activity at that moment, the dismissal is skipped.
        conversation.addChangeListener { conversation: Conversation, changeSet ->
            if (changeSet?.isDeleted == true || !conversation.isValid)
                activity?.runOnUiThread { dismiss() }
        }
        // setupView returns false only when no context is available as the adapter is built, and
        // the sheet is then closed.
        if (!setupView())
            dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the listener added in onViewCreated so it cannot call dismiss after the fragment
        // is destroyed. A rebuilt sheet's conversation is not managed and has none.
        if (conversation.isManaged) conversation.removeAllChangeListeners()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    private fun setupView(): Boolean {
        requireView().findViewById<TextView>(R.id.title_textView).text = this.conversation.getConversationTitle()
        requireView().findViewById<TextView>(R.id.link_textView).text = this.conversation.roomLink

        // Owners are looked up by the conversation's uuid in the same realm the sheet holds.
        val owners: RealmResults<Member> = RealmManager.getOwnersOfConversation(this.conversation.uuid, realm)

        requireView().findViewById<RecyclerView>(R.id.moderators_recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.moderators_recyclerView).adapter =
            MembersAdapter(context ?: return false, owners, false) {
                // Tapping your own row does nothing; any other owner opens a member options sheet
                // whose error callback shows its message as a long toast.
                if (it.user?.uuid != PreferencesManager.userUUID) {
                    val bottomSheet = MemberOptionsBottomSheetFragment(
                        it,
                        true,
                        {

                        },
                        {
                            activity?.runOnUiThread {
                                Toast.makeText(context, it, Toast.LENGTH_LONG).show()
                            }
                        }
                    )
                    bottomSheet.show(parentFragmentManager, bottomSheet.tag)
                }
            }

        // The join action is shown only when the video call preference allows it.
        requireView().findViewById<BottomSheetListItem>(R.id.action_join_room).isVisible = PreferencesManager.videoCallHandsetVisible()

        requireView().findViewById<BottomSheetListItem>(R.id.action_join_room).setOnClickListener {
            // The call is started from the application's current activity rather than this
            // fragment's; when there is none, the click is ignored and the sheet stays open.
            val activity = TeamApplication.currentActivity ?: return@setOnClickListener
            Utils.openVideoCallActivity(activity, conversation.uuid)

            dismiss()
        }

        requireView().findViewById<BottomSheetListItem>(R.id.action_copy_link).setOnClickListener {
            // With no room link, nothing is copied.
            conversation.roomLink?.let {
                it.copyToClipboard()
            }
        }

        requireView().findViewById<BottomSheetListItem>(R.id.action_add_moderator).setOnClickListener {
            val intent = Intent(
                activity,
                UsersListActivity::class.java
            )
            // These extras tell the user list which conversation to work on and that the picked
            // users become moderators.
            intent.putExtra("conversation_id", conversation.uuid)
            intent.putExtra("action_type", UsersListActivity.ActionType.ADD_MODERATORS)
            startActivity(intent)
            activity?.overridePendingTransition(
                R.anim.enter,
                R.anim.exit
            )
        }

        requireView().findViewById<BottomSheetListItem>(R.id.action_reset_link).setOnClickListener {
            NetworkManager.resetRoomHash(
                this.conversation.uuid,
                {
                    activity?.runOnUiThread {
                        // The refresh moves the realm to its latest version so roomLink returns
                        // the new link; without it the text view could keep showing the old one.
                        realm.refresh()
                        requireView().findViewById<TextView>(R.id.link_textView).text = conversation.roomLink
                        Toast.makeText(context, getString(R.string.meeting_room_link_reset), Toast.LENGTH_LONG).show()
                    }
                },
                {
                    activity?.runOnUiThread {
                        Toast.makeText(context, it, Toast.LENGTH_LONG).show()
                    }
                }
            )
        }

        requireView().findViewById<BottomSheetListItem>(R.id.action_delete_room).setOnClickListener {
            // A conversation without a meeting cannot be closed, so the click does nothing.
            val id = conversation.meeting?.id ?: return@setOnClickListener
            NetworkManager.closeMeeting(
                id,
                {
                    activity?.runOnUiThread {
                        // On success the sheet is dismissed first and the confirmation toast is
                        // shown afterwards.
                        dismiss()
                        Toast.makeText(context, getString(R.string.room_delete_success), Toast.LENGTH_LONG).show()                    }
                },
                {
                    // The failure toast always shows a fixed message and does not use the value
                    // passed to the callback.
                    activity?.runOnUiThread {
                        Toast.makeText(context, getString(R.string.error_room_deletion), Toast.LENGTH_LONG).show()
                    }
                }
            )
        }

        return true
    }
}
