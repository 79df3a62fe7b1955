/*
 * Previews local files picked for upload, lets the user page through them, give each file its own
 * trimmed caption and drop some, then starts one upload per remaining file and finishes with a
 * result code. Callers launch it through the companion start function, which packs the paths and
 * the optional conversation, user and reply ids into intent extras that setupView reads back. A
 * horizontal thumbnail strip and a ViewPager both show the paths list, and a selection in either
 * goes through onFocusChanged. That method saves the caption of the path losing focus and loads
 * the caption of the new one, so captions stay keyed by path in descriptionsList. Removing an item
 * edits paths and descriptionsList and then notifies both adapters.
 */
package com.jalretia.team.Activities.Preview

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Interface.MessageBubbleInterface
import com.jalretia.team.Managers.Persistence.FileManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.R

class UploadPreviewActivity: TeamBaseActivity(), MessageBubbleInterface {

    private var paths = ArrayList<String>()
    private var currentPath: String? = null
    /**
     * Caption per path. initDescriptionList seeds every path with an empty caption, so a file the
     * user never edits still uploads with one. Duplicate paths would share a single entry.
     */
    private var descriptionsList: HashMap<String, String> = HashMap()
    private var mAdapterPreview: PreviewSliderAdapter? = null
    private var mPreviewPageAdapter: PreviewViewPagerAdapter? = null
    private var conversationUUID: String? = null
    private var userUUID: String? = null
    private var replyMessage: String? = null
    private var conversation: Conversation? = null
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_upload_preview)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.translucent_scrim_top)))
        findViewById<AppBarLayout>(R.id.upload_prev_appbar).outlineProvider = null
        setupView()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Plays the reverse of the slide animation that start sets up.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    private fun setupView() {
        if(intent.hasExtra(CONVERSATION_ID_EXTRA)) {
            conversationUUID = intent?.extras?.getString(CONVERSATION_ID_EXTRA)
        }
        if(intent.hasExtra(USER_ID_EXTRA)) {
            userUUID = intent?.extras?.getString(USER_ID_EXTRA)
        }
        if(intent.hasExtra(PATHS_LIST_EXTRA)) {
            paths = intent?.extras?.getStringArrayList(PATHS_LIST_EXTRA) ?: arrayListOf()
        }
        if(intent.hasExtra(REPLIED_TO_EXTRA)) {
            replyMessage = intent?.extras?.getString(REPLIED_TO_EXTRA)
        }

        // Returning here keeps paths[0] below from throwing when no paths were passed in.
        if(paths.isEmpty()) {
            finish()
            return
        }

        conversation = RealmManager.getConversation(conversationUUID ?: "", realm)
        user = RealmManager.getUser(userUUID ?: "", realm)

        // Uses the conversation title when the conversation lookup returned one, otherwise the
        // user's name.
        title = conversation?.getConversationTitle() ?: user?.name
        initDescriptionList()

        // A thumbnail tap moves the pager to the adapter's position for that path, or 0 if there
        // is no adapter. If the page changes, onPageSelected calls onFocusChanged a second time.
        // That call finds currentPath already equal to path, so it only re-saves and reloads the
        // same text.
        mAdapterPreview = PreviewSliderAdapter(this, paths) { path ->
            findViewById<ViewPager>(R.id.viewpager_upload_preview).currentItem = mPreviewPageAdapter?.getItemPosition(path) ?: 0
            onFocusChanged(path)
        }

        findViewById<RecyclerView>(R.id.preview_recycler).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.preview_recycler).adapter = mAdapterPreview
        findViewById<RecyclerView>(R.id.preview_recycler).setHasFixedSize(true)
        setRecyclerVisibility()

        // The first file has focus at start; the empty check above guarantees index 0 exists.
        currentPath = paths[0]
        mAdapterPreview?.currentPath = currentPath ?: paths[0]

        mPreviewPageAdapter = PreviewViewPagerAdapter(this, paths)
        findViewById<ViewPager>(R.id.viewpager_upload_preview).adapter = mPreviewPageAdapter

        // onFocusChanged saves a caption only when focus moves. The text still in the composer
        // must therefore be stored for the current path before sending, or the last edit would be
        // lost.
        findViewById<FloatingActionButton>(R.id.fab_upload_files).setOnClickListener {
            currentPath?.let { path ->
                descriptionsList[path] = findViewById<EditText>(R.id.et_text_composer_preview).text.toString().trim()
            }

            // Sending consumes the conversation draft, which may have been loaded into the
            // composer below, so it is cleared and not shown again.
            conversationUUID?.let { conversationUUID ->
                val draft =  PreferencesManager.getConversationDraft(conversationUUID)
                if (!draft.isNullOrEmpty()) {
                    PreferencesManager.removeConversationDraft(conversationUUID)
                }
            }

            sendFiles()
        }

        findViewById<ViewPager>(R.id.viewpager_upload_preview).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Assumes pager positions follow the order of paths.
                onFocusChanged(paths[position])
            }
        })

        // Prefills the composer with the saved conversation draft, which then becomes the caption
        // of the first file once it is saved.
        conversationUUID?.let {  conversationUUID ->
            if (conversationUUID != "") {
                val draft =  PreferencesManager.getConversationDraft(conversationUUID)
                if (!draft.isNullOrEmpty())
                    findViewById<EditText>(R.id.et_text_composer_preview).setText(draft)
            }
        }
    }

    private fun setRecyclerVisibility() {
        // One file needs no thumbnail strip; this runs again after each removal.
        findViewById<RecyclerView>(R.id.preview_recycler).visibility = if (paths.size == 1)
            View.GONE
        else
            View.VISIBLE

    }

    /**
     * Both indexes are taken before currentPath changes so the old and the new thumbnail can each
     * be redrawn. For example, moving from index 2 to index 0 notifies items 2 and 0.
     */
    private fun onFocusChanged(path: String) {
        val prevIndex = paths.indexOf(currentPath)
        val currentIndex = paths.indexOf(path)
        findViewById<EditText>(R.id.et_text_composer_preview).clearFocus()

        currentPath?.let { path ->
            descriptionsList[path] = findViewById<EditText>(R.id.et_text_composer_preview).text.toString().trim()
        }

        currentPath = path
        mAdapterPreview?.currentPath = path

        if(descriptionsList.containsKey(path)) {
            findViewById<EditText>(R.id.et_text_composer_preview).setText(descriptionsList[path])
        } else {
            findViewById<EditText>(R.id.et_text_composer_preview).text.clear()
        }

        mAdapterPreview?.notifyItemChanged(prevIndex)
        mAdapterPreview?.notifyItemChanged(currentIndex)
        findViewById<RecyclerView>(R.id.preview_recycler).scrollToPosition(paths.indexOf(currentPath!!))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.upload_preview_menu, menu)
        return true
    }

    /**
     * Removing the only remaining file closes the screen without uploading anything.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_remove -> {
                findViewById<EditText>(R.id.et_text_composer_preview).clearFocus()
                if (paths.size > 1) {
                    val index = paths.indexOf(currentPath)
                    paths.remove(currentPath)
                    descriptionsList.remove(currentPath)
                    mAdapterPreview?.notifyItemRemoved(index)
                    mPreviewPageAdapter?.notifyDataSetChanged()
                    mPreviewPageAdapter?.finishUpdate(findViewById(R.id.viewpager_upload_preview))

                    // Focus moves to the file before the removed one, or to the new first file.
                    // With [a, b, c] and b removed, focus goes to a; with a removed, it goes to b,
                    // now at index 0.
                    val previousPath = if (index != 0) paths[index - 1] else paths.first()
                    currentPath = previousPath
                    mAdapterPreview?.currentPath = currentPath!!

                    mAdapterPreview?.notifyItemChanged(paths.indexOf(currentPath))
                    // Text typed for the removed file is discarded, and the new current file's
                    // stored caption is shown.
                    findViewById<EditText>(R.id.et_text_composer_preview).setText(descriptionsList[currentPath])

                    findViewById<ViewPager>(R.id.viewpager_upload_preview).currentItem =
                        mPreviewPageAdapter?.getItemPosition(currentPath!!) ?: 0

                    setRecyclerVisibility()
                } else {
                    finish()
                }
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    private fun initDescriptionList() {
        paths.forEach {
            descriptionsList[it] = ""
        }
    }

    /**
     * Starts one upload per remaining path in list order, each with its own caption and the shared
     * reply id. It then reports RESULT_CODE to the caller.
     */
    private fun sendFiles() {
        paths.forEach { path ->
            FileManager.performFileUpload(conversationUUID, userUUID, path, getMimeTypeFromPath(path), descriptionsList[path], replyMessage)
        }
        setResult(RESULT_CODE)
        finish()
    }

    /**
     * The text is cut after the last slash before looking for a dot, so "/dir.v2/scan" yields an
     * empty extension instead of "v2/scan". Any extension the map does not know falls back to the
     * generic binary type.
     */
    private fun getMimeTypeFromPath(path: String): String {
        val ext = path.substringAfterLast('/').substringAfterLast('.', "")
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
    }

    companion object {
        const val PATHS_LIST_EXTRA = "uri_list_extra"
        const val CONVERSATION_ID_EXTRA = "conversation_id_extra"
        const val USER_ID_EXTRA = "user_id_extra"
        const val REPLIED_TO_EXTRA ="replied_to_extra"
        const val RESULT_CODE = 10

        /**
         * Only non-null ids are added as extras, so setupView leaves the matching fields null. The
         * list is copied into an ArrayList because the extra requires one. RESULT_CODE also serves
         * as the request code for the result.
         */
        fun start(fragment: Fragment, paths: List<String>, conversationUUID: String? = null, userUUID: String? = null, repliedToMessageID: String? = null) {
            val i = Intent(fragment.requireContext(), UploadPreviewActivity::class.java)
            conversationUUID?.let { i.putExtra(CONVERSATION_ID_EXTRA, it) }
            userUUID?.let { i.putExtra(USER_ID_EXTRA, it) }
            repliedToMessageID?.let { i.putExtra(REPLIED_TO_EXTRA, it) }
            i.putStringArrayListExtra(PATHS_LIST_EXTRA, ArrayList(paths))
            fragment.startActivityForResult(i, RESULT_CODE)
            fragment.activity?.overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }
}
