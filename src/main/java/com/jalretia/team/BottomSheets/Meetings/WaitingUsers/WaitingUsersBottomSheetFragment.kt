/*
 * Shows, in a bottom sheet, the users waiting to be let into one conversation, and lets the viewer
 * accept or reject each one. The conversation ID comes from the fragment arguments and is used to
 * load the Conversation from a Realm instance that is opened in onCreate. onViewCreated then uses
 * that instance, and onDestroy closes it. The conversation's queued members go to a
 * WaitingUsersAdapter, along with callbacks that toggle an empty placeholder and send each accept
 * or reject decision through NetworkManager. The fragment registers itself as a realtime listener
 * in onCreate and unregisters in onDestroy.
 */
package com.jalretia.team.BottomSheets.Meetings.WaitingUsers

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Managers.Realtime.RealtimeManager
import com.jalretia.team.Managers.Realtime.RealtimeManagerInterface
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.R
import io.realm.Realm

class WaitingUsersBottomSheetFragment: BottomSheetDialogFragment(), RealtimeManagerInterface {

    //Data
    lateinit var conversationID: String
    lateinit var conversation: Conversation
    lateinit var adapter: WaitingUsersAdapter

    //Persistence
    lateinit var realm: Realm

    companion object {
        private const val EXTRA_CONVERSATION_ID = "EXTRA_CONVERSATION_ID"

        /**
         * Puts the ID in the arguments Bundle, which the framework keeps when it recreates the
         * fragment, so setupData can read it back.
         */
        fun newInstance(conversationID: String): WaitingUsersBottomSheetFragment {
            val dialogFragment = WaitingUsersBottomSheetFragment()
            val args = Bundle()
            args.putString(EXTRA_CONVERSATION_ID, conversationID)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    /**
     * onCreateDialog reads this style through the theme property when it builds the dialog.
     */
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Realtime
        RealtimeManager.addListener(this)
        //Realm
        realm = RealmManager.getRealmInstance()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_waiting_room, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupData()
        // setupView runs only when setupData found the conversation, because the adapter needs its
        // queuedMembers.
        if(this::conversation.isInitialized) setupView()
    }

    override fun onDestroy() {
        super.onDestroy()
        RealtimeManager.removeListener(this)
        // Closes the instance opened in onCreate, but only if it was actually assigned.
        if(this::realm.isInitialized) {
            RealmManager.closeRealmInstance(realm)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // Opens the sheet fully expanded instead of at its collapsed peek height.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }

    private fun setupData() {
        val conversationId = arguments?.getString(EXTRA_CONVERSATION_ID)
        if(conversationId != null){
            this.conversationID = conversationId
        } else {
            this.dismiss()
        }
        // Looks the conversation up in the Realm instance opened in onCreate.
        val conversation = RealmManager.getConversation(conversationID, realm)
        if(conversation != null){
            this.conversation = conversation
        } else {
            this.dismiss()
        }
    }

    private fun setupView() {
        val context = TeamApplication.teamContext
        // Posts to the UI thread, so the adapter can report an empty or non-empty list from any
        // thread.
        val onPlaceholder: (Boolean) -> Unit = {empty: Boolean ->
            this.activity?.runOnUiThread {
                val placeholder = requireView().findViewById<LinearLayout>(R.id.placeholder_container)
                placeholder.visibility = if(empty) View.VISIBLE else View.GONE
            }
        }
        // Sends the accept or reject decision for one queued user; on failure it shows a generic
        // error toast on the UI thread.
        val onAudit = {user: String, accepted: Boolean ->
            NetworkManager.auditQueuedUser(conversationID, user, accepted, {
                // Nothing to do
            }, {error ->
                this.activity?.runOnUiThread {
                    Toast.makeText(context, TeamApplication.teamContext.getString(R.string.error_generic), Toast.LENGTH_LONG).show()
                }
            })
        }
        // The same Realm instance is passed to the adapter, so it stays valid only until onDestroy
        // closes it.
        adapter = WaitingUsersAdapter(context, conversation.queuedMembers, realm, onPlaceholder, onAudit)
        requireView().findViewById<RecyclerView>(R.id.waiting_user_recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.waiting_user_recycler).adapter = adapter
    }
}
