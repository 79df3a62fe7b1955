/*
 * Lets the user join a video meeting from a link given as an extra, an app-scheme or web deep
 * link, or one typed by hand. onCreate stores the link (setupData), then setupView shows either a
 * progress layout or an input form depending on enteringMeeting, and checkLinkOnOpen joins right
 * away when socket sync is done and the user is logged in. Logged-in users go through resolveLink,
 * which opens a waiting room or the call; other users first pass checkMeetingEmail and then an
 * anonymous login through the injected repository. Failures lead to meetingError, which resets
 * enteringMeeting and either redraws the form or closes the screen.
 */
package com.jalretia.team.Activities.Call

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.Toast

import androidx.core.view.ViewCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.jalretia.team.R
import com.jalretia.team.Extend.ViewExtension
import com.jalretia.team.Extend.utf8Decode
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.data.DefaultTeamRepository
import com.jalretia.team.data.succeeded
import com.jalretia.team.utils.AuthUtils
import com.jalretia.team.utils.Utils
import com.jalretia.team.utils.ZxAuthProvider

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_entering_meeting.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@AndroidEntryPoint
class EnteringMeetingActivity : Hilt_EnteringMeetingActivity() {
    companion object {
        const val EXTRA_SHOW_LINK_INSERTION = "EXTRA_SHOW_LINK_INSERTION"
        const val EXTRA_MEETING_LINK = "EXTRA_MEETING_LINK"
        /**
         * A null link asks the screen to show the link field so the user can type one; the link
         * extra is stored whether it is null or not.
         */
        fun start(context: Context, link: String?) {
            val newIntent: Intent = Intent(context, EnteringMeetingActivity::class.java)
            newIntent.putExtra(EXTRA_SHOW_LINK_INSERTION, link == null)
            newIntent.putExtra(EXTRA_MEETING_LINK, link)
            context.startActivity(newIntent)
        }
    }

    private var showLinkInsertion: Boolean = false
    /**
     * True while a join is in progress; setupView reads it to switch between the progress layout
     * and the form, so it must be set before each setupView call.
     */
    private var enteringMeeting: Boolean = false

    @Inject
    lateinit var teamRepository:DefaultTeamRepository
    /**
     * Meeting URL to join; it stays empty when neither an extra nor a deep link supplies one, and
     * then setupData leaves enteringMeeting false.
     */
    private var link: String = ""

    /**
     * Main-thread scope with a SupervisorJob, so one failed launch does not cancel the others; it
     * is cancelled in onDestroy.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entering_meeting)
        // Only one call at a time: if a call is running, the screen closes before any link is
        // read.
        if (CallManager.isActive) {
            Toast.makeText(this, R.string.videocall_already_active, Toast.LENGTH_LONG).show()
            finish()
            return
        }

        setupData()
        setupView()
        checkLinkOnOpen()
    }

    private fun setupData() {
        intent.extras?.let {
            showLinkInsertion = it.getBoolean(EXTRA_SHOW_LINK_INSERTION)
        }
        intent.extras?.let {
            if (it.getString(EXTRA_MEETING_LINK) != null)
                link = it.getString(EXTRA_MEETING_LINK)!!
        }

        // The app scheme carries the meeting link URL-encoded in the url query parameter; without
        // that parameter the return leaves link as the extra set it and skips clearing intent.data
        // and computing enteringMeeting.
        if (intent.data?.scheme == "jalretia-team") {// jalretia-team://jalretia.team?url=<encoded meeting link>
            link = intent.data?.getQueryParameter("url")?.utf8Decode() ?: return
        } else if (intent.data?.host == "jalretia.team") {// https://jalretia.team/<meeting host>/<meeting path>
            // Rebuilds the meeting URL as https plus everything after the host, so the meeting's
            // own host and path are the path of the web link.
            link = "https://${(intent.data ?: return).toString().substringAfter("jalretia.team/")}"
        }
        intent.data = null

        // An automatic join only starts for a logged-in user with a known link; users who are not
        // logged in must fill in the email form first.
        enteringMeeting = link.isNotEmpty() && ZxAuthProvider.appIsLoggedIn()
    }

    private fun setupView() {
        val loggedUser = ZxAuthProvider.appIsLoggedIn()
        progressBar.visibility = if (enteringMeeting) View.VISIBLE else View.GONE
        link_textView.visibility = if (enteringMeeting) View.VISIBLE else View.GONE
        icon_imageView.visibility = if (!enteringMeeting) View.VISIBLE else View.GONE
        // The link field appears only when the screen was started without a link, and the email
        // field only for users who are not logged in.
        link_container.visibility = if (!enteringMeeting && showLinkInsertion) View.VISIBLE else View.GONE
        email_container.visibility = if (!enteringMeeting && !loggedUser) View.VISIBLE else View.GONE
        enter_button.visibility = if (!enteringMeeting) View.VISIBLE else View.GONE
        title_textView.text = if (enteringMeeting) {
            getString(R.string.entering_meeting)
        } else {
            getString(R.string.app_name)
        }
        subtitle_textView.text = if (!enteringMeeting && !loggedUser) {
            getString(R.string.enter_meeting_external_msg)
        } else {
            getString(R.string.you_entering_meeting)
        }

        // Moves the back button and content below the status bar, then consumes the insets so
        // child views do not apply them again.
        ViewCompat.setOnApplyWindowInsetsListener(container_view) { _, insets ->
            with(ViewExtension) {
                back_button.setMarginTop(insets.systemWindowInsetTop + Utils.dpAsPixels(16))
                layout_container_view.setMarginTop(insets.systemWindowInsetTop / 2)
            }
            insets.consumeSystemWindowInsets()
        }

        // Both watchers re-run checkJoinEnabled after every edit, so the enter button follows the
        // current field values.
        link_editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                checkJoinEnabled()
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

        })

        email_editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                checkJoinEnabled()
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

        })

        link_textView.text = link

        back_button.setOnClickListener {
            finish()
        }

        hang_up_button.setOnClickListener {
            finish()
        }

        enter_button.setOnClickListener {
            // A typed link replaces the one from setupData only when the link field was offered.
            if (showLinkInsertion) link = link_editText.text.toString()

            if (loggedUser) {
                resolveLink()
            } else {
                checkMeetingEmail()
            }
        }
    }

    // Only the visible fields have to hold a valid value
    private fun checkJoinEnabled() {
        enter_button.isEnabled = if (link_container.visibility == View.VISIBLE) {
            Patterns.WEB_URL.matcher(link_editText.text ?: "").matches()
        } else {
            true
        } && if (email_container.visibility == View.VISIBLE) {
            Patterns.EMAIL_ADDRESS.matcher(email_editText.text ?: "").matches()
        } else {
            true
        }
    }

    /**
     * Runs the block on the main looper after one second; used to show toasts and redraw after a
     * logout or an error.
     */
    private fun delayExecution(function: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                function()
            },
            1000
        )
    }

    /**
     * Called from onCreate and again from onConversationsSyncDone, so a join skipped because sync
     * was not done yet is retried when sync completes. If either feature flag is off, meetingError
     * runs instead.
     */
    private fun checkLinkOnOpen() {
        val loggedUser = ZxAuthProvider.appIsLoggedIn()
        if (!showLinkInsertion || PreferencesManager.anonymousLogin) {
            if (WSManager.syncDone && loggedUser) {
                if (PreferencesManager.videoCallHandsetVisible() && PreferencesManager.meetingTabVisible()) {
                    resolveLink()
                } else {
                    meetingError()
                }
            }
        }
    }

    private fun resolveLink() {
        // Both callbacks switch to the UI thread before touching views or starting activities.
        NetworkManager.resolveRoomLinkAndCheckConversation(link, { id, isWaitingRoom ->
            runOnUiThread {
                if (isWaitingRoom) {
                    val intent = Intent(this, WaitingRoomActivity::class.java)
                    // In an anonymous session the waiting room starts in a fresh task that clears
                    // the existing one; otherwise it opens on top and this screen finishes itself.
                    if (PreferencesManager.anonymousLogin) intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    if (!PreferencesManager.anonymousLogin) finish()
                } else {
                    // This screen finishes through the callback passed to openVideoCallActivity.
                    Utils.openVideoCallActivity(this, id) {
                        finish()
                    }
                }
            }
        }, { isOtherCompanyError, _ ->
            runOnUiThread {
                // Only non-anonymous users see the other-organization dialog, and dismissing it
                // closes the screen; every other failure goes to meetingError.
                if (!PreferencesManager.anonymousLogin && isOtherCompanyError) {
                    MaterialDialog(this).show {
                        title(R.string.attention)
                        message(R.string.error_meeting_other_organization)
                        positiveButton(android.R.string.ok)
                        onDismiss {
                            finish()
                        }
                    }
                } else {
                    meetingError()
                }
            }
        })
    }

    private fun getServer(): String {
        var server = link.substringAfter("https://").substringAfter("http://").substringBefore("/")
        server = if (link.startsWith("https://")) {
            "https://$server"
        } else if (link.startsWith("http://")) {
            "http://$server"
        } else {
            server
        }
        return server
    }

    private fun getEmail(): String = email_editText.text.toString()

    private fun checkMeetingEmail() {
        val server = getServer()
        val email = getEmail()

        // Switches to the progress layout while the server checks the email.
        enteringMeeting = true
        setupView()
        NetworkManager.checkMeetingEmail(server, email, link) { isEmailUsed ->
            if (isEmailUsed) {
                delayExecution {
                    Toast.makeText(this, R.string.already_registered_account_alert, Toast.LENGTH_LONG).show()
                    AuthUtils.logout(this)
                }
            } else {
                anonymousLogin()
            }
        }
    }

    private fun anonymousLogin() {
        val server = getServer()
        val email = getEmail()

        coroutineScope.launch {
            val result = teamRepository.anonymousLogin(server, link, email, email)

            // Only a result whose succeeded is false leads to meetingError; any other outcome
            // needs no further step in this method.
            if (result.succeeded == false) {
                meetingError()
            }
        }
    }

    private fun meetingError() {
        enteringMeeting = false
        // For logged-in, non-anonymous users, a typed link keeps the form (toast and redraw after
        // one second), while a link from outside closes the screen at once. In every other case
        // the anonymous session is cleared and the socket closed before the form is redrawn.
        if (ZxAuthProvider.appIsLoggedIn() && !PreferencesManager.anonymousLogin) {
            if (showLinkInsertion) {
                delayExecution {
                    Toast.makeText(this, R.string.error_entering_meeting_link, Toast.LENGTH_LONG).show()
                    setupView()
                }
            } else {
                Toast.makeText(this, R.string.error_entering_meeting_link, Toast.LENGTH_LONG).show()
                finish()
            }
        } else {
            AuthUtils.clearAnonymousLogin()
            WSManager.disconnectSocket()
            delayExecution {
                Toast.makeText(this, R.string.error_entering_meeting_link, Toast.LENGTH_LONG).show()
                setupView()
            }
        }
    }

    /**
     * Conversation sync has finished, so the automatic join is tried again.
     */
    override fun onConversationsSyncDone() {
        checkLinkOnOpen()
    }

    override fun onDestroy() {
        // Cancelling the scope stops a pending anonymous login before the activity is destroyed.
        coroutineScope.cancel()
        super.onDestroy()
    }
}
