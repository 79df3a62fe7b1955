/*
 * Shows the files downloaded for one conversation as a sortable list that supports multiple
 * selection. On creation it reads the conversation id from the intent and loads the conversation
 * from Realm. It then fills filePaths from the conversation's download directory, in the order
 * stored in preferences, and binds an adapter and a SelectionTracker to that list. The same list
 * object is passed to the adapter and to the key provider, so it is cleared and refilled in place
 * rather than replaced. Selection changes start or finish an action mode whose menu opens an
 * options bottom sheet for the chosen paths, and the adapter calls back here on deletions and
 * placeholder changes.
 */
package com.jalretia.team.Activities.Conversation.Attachment

import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.BottomSheets.AttachmentListOptionsBottomSheetFragment
import com.jalretia.team.BottomSheets.ListOrderBottomSheetFragment
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.FileDetailsLookup
import com.jalretia.team.utils.FileKeyProvider
import io.realm.Sort
import kotlinx.android.synthetic.main.activity_attachments_list.*
import java.io.File
import java.util.Locale

class AttachmentsListActivity : TeamBaseActivity(), AttachmentsListAdapter.AttachmentsListAdapterInterface {

    private var mAdapterAttachments: AttachmentsListAdapter? = null
    /**
     * Absolute paths in display order. This one instance is given to both the adapter and
     * FileKeyProvider, so only its contents may change.
     */
    private val filePaths = ArrayList<String>()
    var conversation: Conversation? = null
    var conversationUUID: String? = null

    private var actionMode: ActionMode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attachments_list)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        setupView()
    }

    /**
     * Without a "conversation_id" extra nothing below runs, and the adapter and selection tracker
     * stay null.
     */
    private fun setupView() {
        if (intent.hasExtra("conversation_id"))
            conversationUUID = intent?.extras?.getString("conversation_id")

        conversationUUID?.also {
            conversation = RealmManager.getConversation(it, realm)
            title = conversation?.getConversationTitle()
            supportActionBar?.subtitle = getString(R.string.downloaded_attach)
            clearAndSetFilePaths()

            setOrderSelector()

            mAdapterAttachments = AttachmentsListAdapter(this, filePaths, this)

            attachments_recycler.layoutManager = LinearLayoutManager(this)
            attachments_recycler.adapter = mAdapterAttachments
            attachments_recycler.setHasFixedSize(true)

            order_list_bar.setOnClickListener {
                showBottomSheetOrderDialogFragment()
            }
            // Must run after the adapter is created, because it hands the new tracker to
            // mAdapterAttachments.
            initSelectionTracker()
        }
    }

    /**
     * filePaths is replaced only when the directory yields at least one file. A null or empty
     * listing leaves its previous contents as they were.
     */
    private fun clearAndSetFilePaths() {
        val orderedFilesList = getOrderedFilesList()
        orderedFilesList?.let {
            if (orderedFilesList.isNotEmpty()) {
                filePaths.clear()
                for (fileItem in orderedFilesList) {
                    filePaths.add(fileItem.absolutePath)
                }
            }
        }
    }

    // File names start with the id of their message, followed by '_' and the original name
    private fun getOrderedFilesList(): Array<File>? {
        // Yields null when there is no conversation, or when listFiles returns null because the
        // path is not a readable directory.
        return conversation?.let { conversation ->
            val output = File(conversation.getDownloadPath()).listFiles()
            if (output != null) {
                if (output.isNotEmpty()) {
                    val orderListSelection = PreferencesManager.orderListSelection
                    if (orderListSelection == Enums.OrderTypes.NAME_ASC.identifier) {
                        if (output.size > 1)
                            output.sortBy {
                                // Sorts by the part after the first '_'. For example,
                                // "42_report.pdf" sorts as "report.pdf", and a name with no '_'
                                // sorts as the whole name.
                                it.name.substringAfter('_', it.name)
                            }
                    } else if (orderListSelection == Enums.OrderTypes.NAME_DESC.identifier) {
                        if (output.size > 1)
                            output.sortByDescending {
                                it.name.substringAfter('_', it.name)
                            }
                    } else if (orderListSelection == Enums.OrderTypes.DATE_ASC.identifier) {
                        if (output.size > 1)
                            // Each file's message id is the text before the first '_', so
                            // "42_report.pdf" looks up message "42". compareValues orders null
                            // first, so files with no matching message or date come first.
                            output.sortWith { o1, o2 ->
                                compareValues(
                                    RealmManager.getMessage(o1.name.substringBefore('_', o1.name), realm)?.date,
                                    RealmManager.getMessage(o2.name.substringBefore('_', o2.name), realm)?.date
                                )
                            }
                    } else if (orderListSelection == Enums.OrderTypes.DATE_DESC.identifier) {
                        if (output.size > 1)
                            // The operands are swapped relative to DATE_ASC to reverse the order.
                            // Files without a message date therefore end up last here.
                            output.sortWith { o1, o2 ->
                                compareValues(
                                    RealmManager.getMessage(o2.name.substringBefore('_', o2.name), realm)?.date,
                                    RealmManager.getMessage(o1.name.substringBefore('_', o1.name), realm)?.date
                                )
                            }
                    } else if (orderListSelection == Enums.OrderTypes.SIZE_ASC.identifier) {
                        if (output.size > 1)
                            // Sorts by length() in bytes, smallest first.
                            output.sortBy {
                                it.length()
                            }
                    } else if (orderListSelection == Enums.OrderTypes.SIZE_DESC.identifier) {
                        if (output.size > 1)
                            output.sortByDescending {
                                it.length()
                            }
                    }
                }
            }
            // For an unrecognised selection, the array keeps whatever order listFiles returned.
            output
        }
    }

    private fun showBottomSheetOrderDialogFragment() {
        // Runs once a new order has been chosen. It updates the label and arrow, rebuilds
        // filePaths, and redraws the whole list, since any row may have moved.
        val bottomSheetFragment = ListOrderBottomSheetFragment {
            setOrderSelector()
            clearAndSetFilePaths()
            mAdapterAttachments?.notifyDataSetChanged()
        }
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    /**
     * The action mode is started only on the first selected item and is reused afterwards. A count
     * of zero finishes it, which leads to onDestroyActionMode.
     */
    private fun setupActionMode(checkedItems: Int) {

        if (checkedItems > 0) {
            if (actionMode == null) {
                actionMode = startActionMode(actionModeCallback)
                window.statusBarColor = ContextCompat.getColor(this, R.color.appBarColor)

            }
            // For example, three selected rows give the title "3 " followed by the files_selected
            // string.
            actionMode?.title = "$checkedItems ${getString(R.string.files_selected)}"
        } else
            actionMode?.finish()

    }

    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val inflater = mode.menuInflater
            inflater.inflate(R.menu.menu_item_selection, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false means the menu is left unchanged on each prepare pass.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.action_show_bottom_sheet -> {
                    if ((selectionTracker?.selection?.size() ?: 0) > 0) {
                        val selectedFilesPaths = arrayListOf<String>()
                        // Selection keys are the file paths themselves, from the string storage
                        // strategy and the FileKeyProvider built on filePaths.
                        selectionTracker?.selection?.forEach { filePath ->
                            selectedFilesPaths.add(filePath)
                        }
                        showBottomSheetMultipleSelection(selectedFilesPaths)
                    }
                    true
                }
                else -> false
            }
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
            deselectItems()
            // Clearing the reference lets the next selection start a fresh action mode in
            // setupActionMode.
            actionMode = null
        }
    }

    private var selectionTracker: SelectionTracker<String>? = null

    private fun initSelectionTracker() {
        // "folder_selection" identifies this selection when the tracker saves and restores state.
        selectionTracker = SelectionTracker.Builder(
            "folder_selection",
            attachments_recycler,
            FileKeyProvider(filePaths),
            FileDetailsLookup(attachments_recycler),
            StorageStrategy.createStringStorage()
        )
            .withSelectionPredicate(SelectionPredicates.createSelectAnything())
            .build()

        mAdapterAttachments?.selectionTracker = selectionTracker!!

        selectionTracker?.addObserver(object : SelectionTracker.SelectionObserver<String>() {
            override fun onSelectionChanged() {
                super.onSelectionChanged()
                // Keeps the action mode title and lifetime in step with every selection change.
                setupActionMode(selectionTracker?.selection?.size() ?: 0)
            }
        })
    }

    fun deselectItems() {
        // Calls clearSelection only when something is selected.
        if ((selectionTracker?.selection?.size() ?: 0) > 0)
            selectionTracker?.clearSelection()
    }

    private fun setOrderSelector() {
        // The stored identifier is uppercased to match an enum constant name. A null or unmatched
        // preference throws here, from the !! or from valueOf.
        val orderType = Enums.OrderTypes.valueOf(PreferencesManager.orderListSelection?.uppercase(Locale.ROOT)!!)
        order_selection_name.text = orderType.displayName
        order_selection_arrow_icon.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                if (orderType.order == Sort.ASCENDING) {
                    R.drawable.ic_eva_arrow_upward
                } else {
                    R.drawable.ic_eva_arrow_downward
                }
            )
        )
    }

    override fun deletedFile(path: String) {
        // The path is expected to be present in filePaths; indexOf gives -1 otherwise.
        val fileIndex = filePaths.indexOf(path)

        filePaths.removeAt(fileIndex)
        // The index is taken before removal so the adapter animates the row that was removed.
        mAdapterAttachments?.notifyItemRemoved(fileIndex)

        // The placeholder is shown once the last file is gone. Hiding it again is left to
        // recyclerViewPlaceHolderSetVisible.
        if (filePaths.size == 0)
            findViewById<LinearLayout>(R.id.attachments_recycler_placeholder).visibility = View.VISIBLE
    }

    override fun deselectAllFiles() {
        // Runs the interface's default behaviour first, then drops any selection held by the
        // tracker.
        super.deselectAllFiles()
        deselectItems()
    }

    override fun recyclerViewPlaceHolderSetVisible(visible: Boolean) {
        findViewById<LinearLayout>(R.id.attachments_recycler_placeholder).visibility =
            if (visible) View.VISIBLE else View.GONE
    }


    /**
     * Opens the options sheet for every path selected in the action mode.
     * attachments_activity_container and this activity are passed in as the sheet's container and
     * callback target.
     */
    fun showBottomSheetMultipleSelection(paths: ArrayList<String>) {
        val bottomSheetFragment = AttachmentListOptionsBottomSheetFragment(
            paths = paths,
            attachments_activity_container,
            this
        )
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    /**
     * Opens the same sheet for a single row, wrapping the path in a one-element list.
     */
    override fun revealBottomSheet(path: String) {
        val bottomSheetFragment = AttachmentListOptionsBottomSheetFragment(
            arrayListOf(path),
            attachments_activity_container,
            this
        )
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves exactly like the back button, including its exit
        // animation.
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The custom exit animation is applied after super has finished the activity.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

}
