/*
 * Lets the user pick other users to start a one-to-one chat, build a group, or add members or
 * moderators to an existing conversation, depending on the ActionType passed in the launching
 * intent. onCreate reads the intent extras into fields and then builds the views. Typing in the
 * chip group triggers a delayed contact search that refreshes the adapter's rows. Tapping a row
 * either opens a chat straight away or adds a chip. The floating button then forwards the chosen
 * IDs to group creation or sends them through NetworkManager.
 */
package com.jalretia.team.Activities.User.UserList

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Activities.Conversation.GroupCreation.GroupCreationActivity
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.R
import com.jalretia.team.utils.Utils
import com.jalretia.zextrasavatar.JalretiaEditTextChipGroup
import java.util.Objects

class UsersListActivity : TeamBaseActivity() {
    enum class ActionType(val title: String) {
        /**
         * Each title is read from the application context when the enum class is first loaded, so
         * TeamApplication.teamContext must already be set by then or the !! throws.
         */
        CREATE_SINGLE_CONVERSATION(Objects.requireNonNull<String>(TeamApplication.teamContext!!.getString(R.string.new_conversation))),
        CREATE_GROUP_CONVERSATION(Objects.requireNonNull<String>(TeamApplication.teamContext!!.getString(R.string.group_creation))),
        ADD_MEMBERS(Objects.requireNonNull<String>(TeamApplication.teamContext!!.getString(R.string.add_members))),
        ADD_MODERATORS(Objects.requireNonNull<String>(TeamApplication.teamContext!!.getString(R.string.add_moderator)))
    }

    private var mAdapterUsers: UsersListAdapter? = null
    private var conversation: Conversation? = null
    private var isSpace: Boolean = false
    lateinit var action: ActionType
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity (the
     * main thread here); it is used only to delay and cancel contact searches.
     */
    private val handler = Handler()
    private var users: List<User> = emptyList()
    private var conversationUUID: String? = null

    companion object {
        const val CONVERSATION_ID = "conversation_id"
        const val ACTION_TYPE = "action_type"
        const val IS_SPACE = "isSpace"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_users_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // setupData must run first: every setup step in setupView reads action, conversation or
        // isSpace, which setupData assigns.
        setupData()
        setupView()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    /*
     *
     * SETUP METHODS
     *
     */

    private fun setupData() {
        // This starts the search before the adapter exists; mAdapterUsers is read with a safe
        // call, so a result that arrives before setupRecyclerView runs is dropped.
        getContacts("")

        conversationUUID = intent?.extras?.getString(CONVERSATION_ID)
        (intent?.extras?.getSerializable(ACTION_TYPE) as? ActionType)?.let {
            action = it
        } ?: run {
            // Reached when the extra is missing or is not an ActionType.
            Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show()
            finish()
        }

        intent?.extras?.getString(CONVERSATION_ID)?.let {
            conversationUUID = it
            conversation = RealmManager.getConversation(it, realm)
            // Having a conversation ID means users are being added to an existing chat, so the
            // button shows a checkmark.
            findViewById<FloatingActionButton>(R.id.fab_userlist).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_eva_checkmark))
        }

        intent?.extras?.let {
            // getBoolean yields false when IS_SPACE is absent.
            isSpace = it.getBoolean(IS_SPACE)
        }

        // Adding members or moderators needs a target conversation, so these actions close the
        // screen when no ID was passed.
        if (action == ActionType.ADD_MEMBERS || action == ActionType.ADD_MODERATORS) {
            if (conversationUUID == null) {
                Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show()
                finish()
            }
        }

        title = action.title
    }

    private fun setupView() {
        setMembersCount()
        setupRecyclerView()
        setupFab()
        setupEditTextChipGroup()
        setupShowPreviousMessagesOption()
    }

    private fun setupRecyclerView() {
        mAdapterUsers = UsersListAdapter(this,
                                         null,
                                         findViewById<JalretiaEditTextChipGroup>(R.id.user_list_editTextChipGroup).getSelectedItemsIDs(),
                                         conversation,
                                         this@UsersListActivity::manageUserClicked)

        findViewById<RecyclerView>(R.id.userlist_users_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.userlist_users_recycler).adapter = mAdapterUsers
    }

    private fun setupFab() {
        // The button stays hidden until at least one chip is selected (see the chips-changed
        // listener).
        findViewById<FloatingActionButton>(R.id.fab_userlist).hide()

        findViewById<FloatingActionButton>(R.id.fab_userlist).setOnClickListener { v ->
            if (action == ActionType.CREATE_GROUP_CONVERSATION) {
                val newConversationIntent = Intent(this, GroupCreationActivity::class.java)

                // Under the key "usersEmails", the extra holds the selected item IDs exactly as
                // getSelectedItemsIDs returns them.
                newConversationIntent.putExtra("usersEmails", findViewById<JalretiaEditTextChipGroup>(R.id.user_list_editTextChipGroup).getSelectedItemsIDs().toTypedArray())

                startActivity(newConversationIntent)
                overridePendingTransition(R.anim.enter, R.anim.exit)
                return@setOnClickListener
            }
            // Without a conversation ID there is nothing to invite into, so the click does
            // nothing.
            val conversationID = conversationUUID ?: return@setOnClickListener
            val usersIDs = findViewById<JalretiaEditTextChipGroup>(R.id.user_list_editTextChipGroup).getSelectedItemsIDs()
            val showPreviousMessages = findViewById<SwitchMaterial>(R.id.switch_show_previous_messages).isChecked

            NetworkManager.inviteToConversation(conversationID,
                                                usersIDs,
                                                showPreviousMessages,
                                                {
                                                    // For moderators the owner call runs only after the
                                                    // invite succeeds, and it reuses the same IDs. A
                                                    // failure in either call shows a Snackbar and leaves
                                                    // the screen open so the user can retry.
                                                    if (action == ActionType.ADD_MODERATORS) {
                                                        NetworkManager.addConversationOwners(usersIDs, conversationID, {
                                                            runOnUiThread { finish() }
                                                        }, { errorMessage ->
                                                            runOnUiThread {
                                                                Snackbar.make(findViewById<CoordinatorLayout>(R.id.userslist_layout), errorMessage ?: getString(R.string.error_generic), Snackbar.LENGTH_LONG).show()
                                                            }
                                                        })
                                                    } else {
                                                        runOnUiThread { finish() }
                                                    }
                                                },
                                                { errorMessage ->
                                                    runOnUiThread {
                                                        Snackbar.make(findViewById<CoordinatorLayout>(R.id.userslist_layout), errorMessage ?: getString(R.string.error_generic), Snackbar.LENGTH_LONG).show()
                                                    }
                                                })
        }
    }

    private fun setupEditTextChipGroup() {
        findViewById<ConstraintLayout>(R.id.selected_users_container).visibility = View.VISIBLE
        // && binds tighter than ||, so this reads as CREATE_GROUP_CONVERSATION || (ADD_MEMBERS &&
        // !isSpace): the counter is hidden for spaces, for moderators and for single chats.
        val showUserCountContainer = action == ActionType.CREATE_GROUP_CONVERSATION || action == ActionType.ADD_MEMBERS && !isSpace
        findViewById<LinearLayout>(R.id.counter_container).visibility = if (showUserCountContainer) View.VISIBLE else View.GONE

        findViewById<JalretiaEditTextChipGroup>(R.id.user_list_editTextChipGroup).setOnTextChangedListener { s ->
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ getContacts(s) }, 300)
        }

        findViewById<JalretiaEditTextChipGroup>(R.id.user_list_editTextChipGroup).setOnChipsChangedListener { selectedChips ->
            mAdapterUsers?.selectedUserUUIDs = findViewById<JalretiaEditTextChipGroup>(R.id.user_list_editTextChipGroup).getSelectedItemsIDs()
            mAdapterUsers?.notifyDataSetChanged()
            setMembersCount()

            if (selectedChips.isEmpty()) {
                findViewById<FloatingActionButton>(R.id.fab_userlist).hide()
            } else {
                findViewById<FloatingActionButton>(R.id.fab_userlist).show()
            }
        }
    }

    private fun getContacts(toSearch: String) {
        NetworkManager.searchContacts(toSearch) {
            runOnUiThread {
                // A null result counts as an empty list. The current user's own UUID is removed so
                // that they cannot pick themselves. The remaining IDs are resolved to User rows
                // from the local Realm.
                val usersData = it.orEmpty()
                        .map { contact -> contact.uuid }
                        .filter { userId -> userId != PreferencesManager.userUUID }
                mAdapterUsers?.updateData(RealmManager.getUsers(usersData.toTypedArray(), realm))
            }
        }
    }

    private fun setupShowPreviousMessagesOption() {
        // The switch is shown only for ADD_MEMBERS when PreferencesManager.apiVersion is at least
        // 12; its checked state is still read on every invite.
        findViewById<LinearLayout>(R.id.switch_previous_messages_container).visibility = if (PreferencesManager.apiVersion >= 12 && action == ActionType.ADD_MEMBERS) View.VISIBLE else View.GONE
    }

    /*
     *
     * PRIVATE METHODS
     *
     */

    private fun setMembersCount() {
        // Shows selected plus existing members over the limit. With no conversation the current
        // user counts as 1: two chips and a limit of 10 give "3/10".
        findViewById<TextView>(R.id.users_counter).text = "${findViewById<JalretiaEditTextChipGroup>(R.id.user_list_editTextChipGroup).getSelectedItemsIDs().size + (conversation?.members?.size
                ?: 1)}/${PreferencesManager.maxGroupMembers}"
    }

    private fun manageUserClicked(user: User) {
        // Default current user
        val currentMembers = conversation?.members?.size ?: 1
        val selectedMembers = findViewById<JalretiaEditTextChipGroup>(R.id.user_list_editTextChipGroup).getSelectedItemsIDs()

        // A user who already has a chip is refused with a message before any action-specific
        // handling.
        if (selectedMembers.contains(user.uuid)) {
            val snackBarMessage = getString(R.string.already_selected)
            showUserLimitSnackBar(snackBarMessage)
            return
        }
        when {
            // A single chat opens at once, skipping both chips and the member limit.
            action == ActionType.CREATE_SINGLE_CONVERSATION -> // Single chat
            {
                Utils.openConversationActivity(this, null, user.uuid)
                finish()
            }
            // The new chip is refused once members plus selected would reach the limit. With a
            // limit of 10, a 7-member conversation and 3 chips, 7 + 3 >= 10 blocks the addition,
            // so totals never exceed the limit. Spaces and moderator selection skip this check.
            !isSpace && action != ActionType.ADD_MODERATORS && currentMembers + (selectedMembers.size) >= PreferencesManager.maxGroupMembers -> {
                val snackBarMessage = getString(R.string.max_user_snack)
                showUserLimitSnackBar(snackBarMessage)
            }
            else -> insertChip(user)
        }
    }

    private fun showUserLimitSnackBar(snackBarMessage: String) {
        val snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.userslist_layout), snackBarMessage, Snackbar.LENGTH_LONG)
        // The action is given a null listener.
        snackbar.setAction("Action", null)
        snackbar.show()
    }

    private fun insertChip(user: User) {
        findViewById<JalretiaEditTextChipGroup>(R.id.user_list_editTextChipGroup).insertChip(
                user.uuid,
                user.name ?: user.email ?: user.uuid,
                false,
                user.profilePicURL,
                PreferencesManager.authToken
                                                                                           )
    }
}
