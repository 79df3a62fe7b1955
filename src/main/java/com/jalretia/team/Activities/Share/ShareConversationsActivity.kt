/*
 * Screen that lets the user pick target conversations either for content another app sends in
 * (share) or for forwarding an existing message. onCreate inflates the layout, then setupData
 * reads the TYPE_ACTION extra, checks the mode's preconditions and calls setupView. setupView
 * wires the chip field, the pager and the bottom navigation, then applies share- or
 * forward-specific UI. Tapping an item in a pager fragment adds a chip. Chip text filters the
 * fragment lists, and in forward mode chips toggle the forward button. On that button, selected
 * IDs without a local conversation get one created over the network, and the forward is sent once
 * every request has answered.
 */
package com.jalretia.team.Activities.Share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Activities.Main.MainPagerAdapter
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.FileManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Objects.SearchConversation
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.Models.Realm.Message
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import com.jalretia.team.utils.ZxAuthProvider
import com.jalretia.zextrasavatar.JalretiaEditTextChipGroup
import java.io.IOException
import java.util.NoSuchElementException
import kotlinx.android.synthetic.main.activity_share_conversations.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ShareConversationsActivity : TeamBaseActivity() {
    /**
     * Assigned only in setupViewPager; the chip listeners and the bottom navigation listener read
     * it, so none of them may fire before setupViewPager has run.
     */
    lateinit var fragmentAdapter: MainPagerAdapter

    /**
     * Evaluated once at construction: the spaces tab appears only if the preference is on and the
     * API version is at least 15. The same flag shows or hides the bottom navigation.
     */
    private var showSpace: Boolean = (PreferencesManager.spacesTabVisible() && PreferencesManager.apiVersion >= 15)

    /**
     * Set only in FORWARD mode; managementForward returns silently if this or forwardConversation
     * is null.
     */
    private var forwardMessage: Message? = null
    private var forwardConversation: Conversation? = null

    /**
     * Stays SHARE when the TYPE_ACTION extra is missing or empty.
     */
    private var actionType: Enums.ShareConversationActionType = Enums.ShareConversationActionType.SHARE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_share_conversations)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        setupData()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applied after super so the closing transition uses these animations.
        this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    private fun setupData() {
        // The extra is parsed only when non-empty, so an absent value keeps the SHARE default.
        if (intent?.extras?.getString(TYPE_ACTION)?.isNotEmpty() == true) {
            actionType = Enums.ShareConversationActionType.getActionTypeFromValue(intent?.extras?.getString(
                    TYPE_ACTION)!!)
        }

        when (actionType) {
            Enums.ShareConversationActionType.SHARE -> {
                // More than 10 streams only shows a toast and the flow continues. For example, 12
                // files warn, and the subtitle later reports 10.
                if (intent?.action == Intent.ACTION_SEND_MULTIPLE) {
                    if ((intent?.getParcelableArrayListExtra<Parcelable>(
                                Intent.EXTRA_STREAM)?.size ?: 0) > 10) {
                        Toast.makeText(this, String.format(getString(
                                R.string.cannot_upload_more_than_x_files),
                                10), Toast.LENGTH_LONG).show()
                    }
                }
                // Not being logged in, or an API version below 3, ends the task before any view
                // setup.
                if (!ZxAuthProvider.appIsLoggedIn()) {
                    Toast.makeText(this, getString(R.string.error_no_logged_accounts),
                            Toast.LENGTH_LONG).show()
                    finishAndRemoveTask()
                    return
                }
                if (PreferencesManager.apiVersion < 3) {
                    Toast.makeText(this, getString(R.string.feature_not_available_yet),
                            Toast.LENGTH_LONG).show()
                    finishAndRemoveTask()
                    return
                }
                setupView()
            }

            Enums.ShareConversationActionType.FORWARD -> {
                // If the message is not in Realm or has no conversationUUID, the elvis return
                // leaves setupData without calling setupView.
                if (intent?.extras?.getString(FORWARD_MESSAGE_ID)?.isNotEmpty() == true) {
                    forwardMessage = RealmManager.getMessage(
                            intent?.extras?.getString(FORWARD_MESSAGE_ID)!!, realm)
                    forwardConversation = RealmManager.getConversation(
                            forwardMessage?.conversationUUID ?: return, realm)
                } else {
                    // Without a message id only a toast is shown, and setupView still runs with
                    // forwardMessage null.
                    Toast.makeText(this, getString(R.string.feature_not_available_yet),
                            Toast.LENGTH_LONG).show()
                }
                setupView()
            }

            else -> finishAndRemoveTask()
        }
    }

    /**
     * The chip listeners are registered first but only touch fragmentAdapter once text or chips
     * change, after setupViewPager has assigned it.
     */
    private fun setupView() {
        setupChips()
        setupViewPager()
        setupBottomNavigation()
        when (actionType) {
            Enums.ShareConversationActionType.SHARE -> {
                setupShare()
            }
            Enums.ShareConversationActionType.FORWARD -> {
                setupForward()
            }

            else -> finishAndRemoveTask()
        }
    }

    private fun setupViewPager() {
        // The trailing lambda receives the SearchConversation picked in a pager fragment and turns
        // it into a chip.
        fragmentAdapter = MainPagerAdapter(showSpace, false, actionType,
                supportFragmentManager
        ) {
            addConversationChip(it)
        }
        viewpager_share.adapter = fragmentAdapter
        viewpager_share.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                /*NOOP*/
            }

            override fun onPageScrolled(position: Int,
                                        positionOffset: Float,
                                        positionOffsetPixels: Int) { /*NOOP*/
            }

            // Keeps the bottom navigation in step with swipes by selecting the menu item at the
            // same index as the page.
            override fun onPageSelected(position: Int) {
                share_bottom_navigation.selectedItemId = share_bottom_navigation.menu.getItem(
                        position).itemId
            }
        })
    }

    private fun setupBottomNavigation() {
        // The meeting entries are dropped from this screen's menu before the listener is attached.
        share_bottom_navigation.menu.removeItem(R.id.navigation_instant_meetings)
        share_bottom_navigation.menu.removeItem(R.id.navigation_meetings)
        share_bottom_navigation.visibility = if (showSpace) View.VISIBLE else View.GONE

        val ref = this
        // Maps the tapped item to a FragmentType via menuItemId, then to a page index via the
        // adapter's fragmentsOrder. indexOf gives -1 if the type is not in that order. Every path
        // returns false, so the item is marked by setting isChecked directly.
        share_bottom_navigation.setOnNavigationItemSelectedListener {
            try {
                val pager = ref.findViewById<ViewPager>(R.id.viewpager_share)
                val fragmentsOrder: List<Enums.FragmentType> = ref.fragmentAdapter.fragmentsOrder
                for (type: Enums.FragmentType in Enums.FragmentType.values()) {
                    if (type.menuItemId == it.itemId) {
                        pager.currentItem = fragmentsOrder.indexOf(type)
                        it.isChecked = true
                        return@setOnNavigationItemSelectedListener false
                    }
                }
            } catch (ignored: NoSuchElementException) {
            }
            return@setOnNavigationItemSelectedListener false
        }
    }

    /**
     * Share mode never uses the forward button. ACTION_SEND with text/plain gets the text
     * subtitle; any other single or multiple send is treated as files.
     */
    private fun setupShare() {
        title = getString(R.string.select_conversation)
        fab_forward.visibility = View.GONE
        when (intent?.action) {
            Intent.ACTION_SEND -> {
                if (intent?.type == "text/plain") {
                    handleSendText()
                } else {
                    handleSendFile(intent)
                }
            }
            Intent.ACTION_SEND_MULTIPLE -> {
                handleSendFile(intent)
            }
            else -> {
                finishAndRemoveTask()
            }
        }
    }

    /**
     * The button is made visible but hidden at once; the chip listener shows it when at least one
     * chip exists.
     */
    private fun setupForward() {
        title = getString(R.string.forward_from) + " " + forwardConversation?.getConversationTitle()
        fab_forward.visibility = View.VISIBLE
        fab_forward.hide()

        val ref = this
        fab_forward.setOnClickListener {
            val selected = ref.findViewById<JalretiaEditTextChipGroup>(
                    R.id.selected_conversations_editTextChipGroup).getSelectedItemsIDs()

            // Selected IDs that resolve to local conversations are collected here. The rest are
            // treated below as user UUIDs needing a new single conversation.
            val conversationUUIDs: ArrayList<String> =
                    ArrayList(
                            RealmManager.getConversations(selected.toTypedArray(),
                                    ref.realm).map { it.uuid })

            val notExistentConversationsUUIDs: List<String> =
                    selected.filter { it !in conversationUUIDs }

            when {
                notExistentConversationsUUIDs.isEmpty() -> {
                    ref.managementForward(conversationUUIDs)
                }
                else -> {
                    // Counts finished requests, successes and failures alike. It is only touched
                    // inside runOnUiThread, so it is not raced. For example, with 3 chips of which
                    // 1 is local, managementForward runs once, after the second callback, with 1
                    // to 3 UUIDs depending on what Realm then holds.
                    var count = 0
                    for (userUUID: String in notExistentConversationsUUIDs) {
                        NetworkManager.createConversation(userUUID, object : Callback {
                            override fun onResponse(call: Call, response: Response) {
                                ref.runOnUiThread {
                                    // The response body is not read; the new conversation is
                                    // looked up in Realm by user, and it is skipped if not found.
                                    val newConversation: Conversation? =
                                            RealmManager.getMySingleConversationWithUser(userUUID,
                                                    ref.realm)
                                    if (newConversation != null) {
                                        conversationUUIDs.add(newConversation.uuid)
                                    }
                                    count++
                                    if (count == notExistentConversationsUUIDs.size) {
                                        ref.managementForward(conversationUUIDs)
                                    }
                                }
                            }

                            // A failed creation still counts toward completion, so the remaining
                            // targets are forwarded anyway.
                            override fun onFailure(call: Call, e: IOException) {
                                ref.runOnUiThread {
                                    Toast.makeText(TeamApplication.teamContext,
                                            ref.getString(
                                                    R.string.cannot_create_conversation),
                                            Toast.LENGTH_LONG).show()
                                    count++
                                    if (count == notExistentConversationsUUIDs.size) {
                                        ref.managementForward(conversationUUIDs)
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * An empty list shows the forward error, and a closed websocket shows the connection error.
     * Otherwise the forward is sent, returning silently if the source conversation or message is
     * null.
     */
    internal fun managementForward(conversationUUIDs: ArrayList<String>) {
        when {
            conversationUUIDs.isEmpty() -> {
                val string: String = getString(R.string.error_forward)
                forwardErrorDialog(string)
            }
            WSManager.isConnected() -> {
                WSManager.messageForward(
                        forwardConversation?.uuid ?: return,
                        forwardMessage?.uuid ?: return,
                        conversationUUIDs)

                // With several targets the screen just closes; with exactly one, that conversation
                // is opened.
                if (conversationUUIDs.size > 1) {
                    finishAndRemoveTask()
                } else {
                    openConversation(conversationUUIDs.first())
                }
            }
            else -> {
                val string: String = getString(R.string.check_connection_try_later)
                forwardErrorDialog(string)
            }
        }
    }

    /**
     * Confirming the dialog closes the whole task, so every error ends the flow.
     */
    private fun forwardErrorDialog(text: String) {
        MaterialDialog(this).show {
            title(R.string.error_title)
            message(text = text)
            positiveButton(R.string.ok, click = {
                finishAndRemoveTask()
            })
        }
    }

    /**
     * If the UUID is a local conversation it is opened directly; otherwise it is passed as the
     * third argument with a null second one.
     */
    private fun openConversation(userUserUUID: String) {
        if (RealmManager.getConversation(userUserUUID, realm) != null) {
            Utils.openConversationActivity(this, userUserUUID)
        } else {
            Utils.openConversationActivity(this, null, userUserUUID)
        }
        this.finishAndRemoveTask()
    }

    /**
     * Only updates the subtitle, and clipData takes precedence over data. For several clip items
     * the count is capped at 10, so 4 gives "Upload 4 files" and 15 gives "Upload 10 files". A
     * single item or a plain data URI shows the file name. Any exception falls back to the generic
     * upload subtitle.
     */
    private fun handleSendFile(intent: Intent) {
        try {
            when {
                intent.clipData != null -> {
                    when {
                        intent.clipData?.itemCount!! > 1 -> {
                            supportActionBar?.subtitle = getString(
                                    R.string.upload).capitalize() + " " + (if (intent.clipData?.itemCount!! < 10) intent.clipData?.itemCount else 10) + " " + getString(
                                    R.string.files)
                        }
                        else -> {
                            val imageUri: Uri = intent.clipData!!.getItemAt(0).uri
                            supportActionBar?.subtitle = getString(
                                    R.string.upload).capitalize() + " " + FileManager.getFileNameFromUri(
                                    imageUri)
                        }
                    }
                }
                intent.data != null -> {
                    supportActionBar?.subtitle = getString(
                            R.string.upload).capitalize() + " " + FileManager.getFileNameFromUri(
                            intent.data!!)
                }
            }
        } catch (e: Exception) {
            supportActionBar?.subtitle = getString(R.string.upload_file)
        }
    }

    private fun handleSendText() {
        supportActionBar?.subtitle = getString(R.string.share_text)
    }

    private fun setupChips() {
        val ref = this
        // Empty text turns off search in the conversations fragment. Both fragments are filtered
        // with the current text either way.
        selected_conversations_editTextChipGroup.setOnTextChangedListener {
            when {
                it.isEmpty() -> {
                    ref.fragmentAdapter.conversationsFragment.setSearchEnabled(false)
                }
                else -> {
                    ref.fragmentAdapter.conversationsFragment.setSearchEnabled(true)
                }
            }
            ref.fragmentAdapter.conversationsFragment.filterConversationsList(it)
            ref.fragmentAdapter.spacesFragment.filterConversationsList(it)
        }
        // Only forward mode reacts: no chips hides the forward button, one or more shows it.
        selected_conversations_editTextChipGroup.setOnChipsChangedListener {
            when (ref.actionType) {
                Enums.ShareConversationActionType.FORWARD -> {
                    when {
                        it.isEmpty() -> ref.fab_forward.hide()
                        else -> ref.fab_forward.show()
                    }
                }
                else -> {
                    /*NOOP*/
                }
            }
        }
    }

    /**
     * Selecting the same conversation twice is ignored by checking the chip IDs.
     */
    private fun addConversationChip(searchConversation: SearchConversation) {
        val isAlreadySelected = selected_conversations_editTextChipGroup.getSelectedItemsIDs().contains(
                searchConversation.uuid)

        if (!isAlreadySelected) {
            // Only single conversations get an avatar UUID, that of the user taken from the local
            // conversation. A conversation missing from Realm yields null.
            val avatarUUID =
                    if (searchConversation.type == Enums.ConversationTypes.SINGLE.value) {
                        run {
                            val conversation: Conversation =
                                    RealmManager.getConversation(searchConversation.uuid,
                                            realm) ?: return@run null
                            return@run Utils.getUserFromSingleConversation(conversation)?.uuid
                        }
                    } else {
                        null
                    }

            selected_conversations_editTextChipGroup.insertChip(searchConversation.uuid,
                    searchConversation.title, false, searchConversation.imageURL,
                    PreferencesManager.authToken, avatarUUID)
        }
    }

    companion object {
        /**
         * Intent extra keys; FORWARD_MESSAGE_ID carries the UUID of the message to forward.
         */
        const val TYPE_ACTION = "type_action"
        const val FORWARD_MESSAGE_ID = "forward_message_id"
    }
}
