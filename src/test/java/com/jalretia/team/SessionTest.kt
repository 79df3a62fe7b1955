/*
 * Drives the signed-in session through its lifecycle in Robolectric: a trip to the background and
 * back, a server-side session expiry renewed by signing in again, logout from the drawer, a guest
 * joining a meeting by link, push-token delivery, capability changes, and two first-start paths.
 * Each test starts the app through the AppTest helpers and acts on real views or on the test
 * server. It then polls with waitUntil until the app's singletons (PreferencesManager,
 * RealmManager, WSManager, RealtimeManager) or the server show the effect. backgroundAndBack is
 * shared by three tests and needs a MainActivity controller to exist already. The two nested
 * Application subclasses seed preferences and system state before calling super.onCreate, so the
 * app's own start-up code runs on that seeded state.
 */
package com.jalretia.team

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.google.android.material.navigation.NavigationView
import com.jalretia.team.Activities.Call.EnteringMeetingActivity
import com.jalretia.team.Activities.Call.WaitingRoomActivity
import com.jalretia.team.Activities.Main.MainActivity
import com.jalretia.team.Activities.User.UserPersonal.UserPersonalActivity
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Managers.Realtime.RealtimeManager
import com.jalretia.team.Services.TeamMessagesService
import com.jalretia.team.utils.Const
import com.jalretia.team.utils.ZxAuthProvider
import com.jalretia.zextrasauth.screens.ZxAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class SessionTest : AppTest() {
    /** Every activity stops (the app goes to the background), then the main screen comes back. */
    private fun backgroundAndBack(whileAway: () -> Unit = {}) {
        // Picks the MainActivity controller before anything is torn down; last throws if none was
        // launched, so a test must call startSignedIn or launch first.
        val main = controllers.last { it.get() is MainActivity }
        // Every controller is paused and stopped, not just some, because the assertion below
        // expects RealtimeManager to report the app as in the background.
        controllers.forEach { it.pause().stop() }
        // Runs main-thread work that is queued or delayed by up to one second, so the background
        // state has settled before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(RealtimeManager.isBackground)
        // The screens left behind (the first launch, the sign-in screen) have finished: they go.
        controllers.filter { it !== main }.forEach { it.destroy() }
        // Leaves only main in controllers, so a later call of this helper finds it again and does
        // not try to stop screens already destroyed.
        controllers.retainAll(listOf(main))
        // Runs while every screen is stopped; callers use it to wait for the socket to close, and
        // by default it does nothing.
        whileAway()
        // restart then resume brings the kept MainActivity back through onRestart, onStart and
        // onResume, the path of returning to a running app rather than a fresh launch.
        main.restart().resume()
    }

    @Test
    fun backgroundClosesTheSocketAndForegroundReconnects() {
        startSignedIn("alice@team.test")
        // Exactly one client is required, so a duplicate connection would not satisfy the wait.
        waitUntil("the socket") { server.connectedClients("alice@team.test") == 1 }
        backgroundAndBack {
            waitUntil("the socket to close") { server.connectedClients("alice@team.test") == 0 }
        }
        // Still signed in: no sign-in screen, the socket comes back and syncs.
        waitUntil("the socket again") { server.connectedClients("alice@team.test") == 1 && WSManager.syncDone }
        assertFalse(RealtimeManager.isBackground)
        // Drains every intent the application has started so far, stopping at the first null; none
        // may target the sign-in screen, which would mean the return to the foreground lost the
        // session.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == ZxAuthActivity::class.java.name })
    }

    @Test
    fun refusedSessionIsRenewedWithTheStoredAccount() {
        val main = startSignedIn("alice@team.test")
        // Kept so that a renewed session can be told apart from the stale one.
        val oldToken = PreferencesManager.authToken
        server.expireSessions("alice@team.test")
        // The next REST call (a contacts search) gets 401: ZxAuthProvider signs in again and the team login follows.
        val search = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.app_bar_conversation_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("carol", false)
        // Renewal counts only when the token is non-empty and differs from the old one, so a
        // cleared token in between does not pass.
        waitUntil("a new session") { PreferencesManager.authToken.let { it.isNotEmpty() && it != oldToken } }
        assertTrue(ZxAuthProvider.appIsLoggedIn())
        (search.actionView as SearchView).setQuery("caro", false)
        // The tag follows the FragmentPagerAdapter naming scheme, the pager id plus the page
        // index, so this is page 0 of the main pager.
        val results = main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager_main}:0")!!
            .requireView().findViewById<RecyclerView>(R.id.search_recyclerView)
        // Rows are matched by their title text among the RecyclerView's current children, which
        // exist only for rows that have been laid out.
        waitUntil("the search to work again") {
            (0 until results.childCount).any { results.getChildAt(it).findViewById<TextView>(R.id.tv_convListItem_title)?.text?.toString() == "Carol Clark" }
        }
    }

    @Test
    fun logoutFromTheDrawerClearsDataAndShowsSignIn() {
        // Created on the server before sign-in, so the first sync brings it into Realm and the
        // wait below sees one conversation.
        server.createConversation("group", "Project X", "alice@team.test", "bob@team.test")
        val main = startSignedIn("alice@team.test")
        waitUntil("the synced conversation") { RealmManager.getSingleGroupConversations(RealmManager.getRealmInstance()).size == 1 }
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        // performIdentifierAction fires the navigation listener for the logout item, as a tap on
        // it would.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)

        launchStarted(ZxAuthActivity::class.java)
        // After logout the account, the setup flag, the stored user id and the synced
        // conversations must all be cleared.
        assertFalse(ZxAuthProvider.appIsLoggedIn())
        assertFalse(PreferencesManager.initialSetupDone)
        assertEquals("", PreferencesManager.userUUID)
        assertEquals(0, RealmManager.getSingleGroupConversations(RealmManager.getRealmInstance()).size)
        // The server must also see the socket go.
        waitUntil("the socket to close") { server.connectedClients("alice@team.test") == 0 }
    }

    @Test
    fun guestEntersAMeetingLinkFromTheSignInScreen() {
        val room = server.createConversation("instant_meeting", "Standup", "alice@team.test")
        // The link is read from the server's own record of the room just created, its public_url
        // field.
        val link = server.conversationsOf("alice@team.test").map { it.asJsonObject }
            .first { it["id"].asString == room }["public_url"].asString
        // Launching MainActivity while signed out leads to the sign-in screen, where the guest
        // path starts.
        launch(MainActivity::class.java)
        launchStarted(ZxAuthActivity::class.java).findViewById<View>(com.jalretia.zextrasauth.R.id.join_meeting_button).performClick()
        val entering = launchStarted(EnteringMeetingActivity::class.java)
        assertEquals(View.VISIBLE, entering.findViewById<View>(R.id.email_container).visibility)
        val enter = entering.findViewById<View>(R.id.enter_button)
        entering.findViewById<EditText>(R.id.link_editText).setText(link)
        entering.findViewById<EditText>(R.id.email_editText).setText("not an e-mail")
        // The link is already valid, so the enter button's state depends only on whether the
        // e-mail text is a valid address.
        assertFalse(enter.isEnabled)
        entering.findViewById<EditText>(R.id.email_editText).setText("guest@visitor.test")
        assertTrue(enter.isEnabled)
        enter.performClick()

        // A guest waits in the room's queue until the owner lets them in.
        val waiting = launchStarted(WaitingRoomActivity::class.java)
        assertEquals(waiting.getString(R.string.waiting_to_be_admitted_subtitle, "Standup"),
            waiting.findViewById<TextView>(R.id.subtitle_textView).text.toString())
        // The server assigns the guest a user id by e-mail, and the app must have stored that same
        // id with the anonymous flag set.
        val guest = server.userId("guest@visitor.test")
        assertTrue(PreferencesManager.anonymousLogin)
        assertEquals(guest, PreferencesManager.userUUID)
        // The room's queued_members must be exactly a one-element list holding the guest.
        val queued = server.conversationsOf("alice@team.test").map { it.asJsonObject }
            .first { it["id"].asString == room }["queued_members"].asJsonArray.map { it.asString }
        assertEquals(listOf(guest), queued)
    }

    @Test
    fun pushTokenReachesTheServerAtTheNextLogin() {
        startSignedIn("alice@team.test")
        // Google's servers are out of reach: no token yet, the login went on without one.
        assertFalse(PreferencesManager.firebaseTokenSentToServer)
        assertNull(server.pushTokenOf("alice@team.test"))

        // Calls onNewToken directly on a service built by Robolectric, the entry point through
        // which a new push token reaches the app.
        Robolectric.setupService(TeamMessagesService::class.java).onNewToken("device-token-1")
        // The token is expected on the server only after the next login, which the return from the
        // background provides.
        backgroundAndBack()
        // The server copy and the local sent flag are polled separately, since they need not
        // change at the same moment.
        waitUntil("the token on the server") { server.pushTokenOf("alice@team.test") == "device-token-1" }
        waitUntil("the sent flag") { PreferencesManager.firebaseTokenSentToServer }
    }

    @Test
    fun changedCapabilitiesShowANoticeThatOpensTheProfile() {
        startSignedIn("alice@team.test")
        // The capability changes on the server while the app runs, and the test expects the app to
        // pick up the change after it returns from the background.
        server.setCapability("alice@team.test", "can_create_group", false)
        backgroundAndBack()
        // getLatestDialog may return null or another dialog, so the wait polls on the type to
        // catch the MaterialDialog notice itself.
        waitUntil("the notice") { ShadowDialog.getLatestDialog() is MaterialDialog }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        // The changed capability must also be stored locally.
        assertFalse(PreferencesManager.canCreateGroup)
        // The notice's positive button is expected to open the profile screen.
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        launchStarted(UserPersonalActivity::class.java)
    }

    /** An install that last ran 1.8.0, with a notification channel that version had. */
    class UpgradedApplication : TestTeamApplication() {
        override fun onCreate() {
            // Assigned before the preference writes below, which run ahead of super.onCreate.
            TeamApplication.context = this
            // Seeds an older last-run version so that start-up sees an upgrade; the test expects
            // the value to be rewritten afterwards.
            PreferencesManager.lastAppVersion = "1.8.0"
            // Turned off here so the test can see the migration turn it back on.
            PreferencesManager.showDialogOnNewMeeting = false
            // Creates the old channel through the shadowed NotificationManager, so the migration
            // has a channel to delete.
            getSystemService(NotificationManager::class.java)
                .createNotificationChannel(NotificationChannel(OLD_CHANNEL, "Old", NotificationManager.IMPORTANCE_DEFAULT))
            super.onCreate()
        }
    }

    @Test @Config(application = UpgradedApplication::class)
    fun upgradeFromAnOldVersionMigratesAtStart() {
        assertEquals("2.2.6", PreferencesManager.lastAppVersion)
        assertTrue(PreferencesManager.showDialogOnNewMeeting)
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }
        assertFalse(OLD_CHANNEL in channels)
        assertTrue(Const.NOTIFICATION_SINGLE_CHANNEL_ID in channels)
    }

    /** A first start after an install from a meeting link: the Play Store holds its referrer. */
    class InstalledFromMeetingLink : TestTeamApplication() {
        override fun onCreate() {
            TeamApplication.context = this
            // Cleared so that start-up treats this run as one that has not yet asked for an
            // install referrer.
            PreferencesManager.installReferrerEvaluated = false
            // The install-referrer client binds to the store app's referrer service through this
            // action and component.
            val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
            val bind = Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store)
            val storeApp = ApplicationInfo().apply { packageName = store.packageName; enabled = true }
            // Registers the store package as installed and enabled, with a version code, so the
            // client finds a store to bind to.
            shadowOf(packageManager).installPackage(PackageInfo().apply {
                packageName = store.packageName
                @Suppress("DEPRECATION")
                versionCode = 90_000_000
                applicationInfo = storeApp
            })
            // A ResolveInfo for the bind intent lets the service be resolved before the bind is
            // attempted.
            shadowOf(packageManager).addResolveInfoForIntent(bind, ResolveInfo().apply {
                serviceInfo = ServiceInfo().apply { packageName = store.packageName; name = store.className; applicationInfo = storeApp }
            })
            // bindService for this intent then connects to the in-process stub, whose reply bundle
            // carries the referrer under the install_referrer key.
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, store, object : IGetInstallReferrerService.Stub() {
                override fun c(request: Bundle) = Bundle().apply {
                    putString("install_referrer", "utm_source=Design%20Review&utm_content=jalretia-team")
                }
            })
            super.onCreate()
        }
    }

    @Test @Config(application = InstalledFromMeetingLink::class)
    fun installReferrerHandsTheMeetingOnAtFirstStart() {
        // A plain launch of MainActivity triggers the start-up that reads the referrer.
        launch(MainActivity::class.java)
        val entering = launchStarted(EnteringMeetingActivity::class.java)
        // The referrer's utm_source value arrives percent-decoded as the meeting link extra:
        // Design%20Review becomes Design Review.
        assertEquals("Design Review", entering.intent.getStringExtra(EnteringMeetingActivity.EXTRA_MEETING_LINK))
        // The evaluated flag must be set, so the referrer is read only once.
        assertTrue(PreferencesManager.installReferrerEvaluated)
    }

    companion object {
        /**
         * A channel id that UpgradedApplication creates and the upgrade test expects to be gone
         * after migration.
         */
        const val OLD_CHANNEL = "com.jalretia.team.notifications.old.channel"
    }
}
