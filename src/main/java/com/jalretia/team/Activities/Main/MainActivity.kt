/*
 * Hosts the signed-in main screen: a ViewPager of pages switched by a bottom navigation bar, a
 * navigation drawer with the user's header and settings links, a speed-dial FAB for creating
 * conversations or rooms, and a search action that filters the conversations and spaces pages.
 * onCreate restores the selected page type from saved state, then, only when the app is logged in,
 * loads the current user from Realm, registers the preference listener and builds the views in
 * order. The bottom bar and the pager keep each other in step through currentFragmentType and the
 * adapter's fragmentsOrder. Socket callbacks show or dismiss an indefinite "connecting" snackbar,
 * which onResume also dismisses once the socket is connected.
 */
package com.jalretia.team.Activities.Main

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.mikepenz.aboutlibraries.LibsBuilder
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Activities.Call.EnteringMeetingActivity
import com.jalretia.team.Activities.Settings.AboutActivity
import com.jalretia.team.Activities.Settings.MeetingSettingsActivity
import com.jalretia.team.Activities.Settings.NotificationsSettingsActivity
import com.jalretia.team.Activities.Settings.ThemeSettingsActivity
import com.jalretia.team.Activities.User.UserList.UsersListActivity
import com.jalretia.team.Activities.User.UserList.UsersListActivity.ActionType
import com.jalretia.team.Activities.User.UserPersonal.UserPersonalActivity
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Extend.setup
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Managers.Realtime.RealtimeManager
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.R
import com.jalretia.team.utils.AuthUtils
import com.jalretia.team.utils.Enums.FragmentType
import com.jalretia.team.utils.Enums.ShareConversationActionType
import com.jalretia.team.utils.Utils
import com.jalretia.team.utils.XiaomiUtils
import com.jalretia.team.utils.ZxAuthProvider
import com.jalretia.zextrasavatar.JalretiaAvatarView
import kotlinx.android.synthetic.main.activity_main.*
import java.util.NoSuchElementException

/**
 * Acts as its own drawer item listener; the socket callbacks at the bottom are overrides, and
 * realm comes from outside this class.
 */
class MainActivity : TeamBaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    
	/**
	 * Null until onCreate finds a logged-in session, and stays null if Realm has no user for the
	 * stored UUID; the drawer header then shows only the "Email:" label and no avatar.
	 */
	private var currentUser: User? = null
	/**
	 * Assigned only in onCreateOptionsMenu; reading it before the menu is created throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var searchView: SearchView
	/**
	 * Created in setupView, so it stays null when not logged in and the ?. calls in onResume and
	 * the socket callbacks do nothing then.
	 */
	private var snackBarConnectionStatus: Snackbar? = null
	/**
	 * Drives search visibility and the pager position; saved under FRAGMENT_SELECTED by its value
	 * string.
	 */
	private var currentFragmentType: FragmentType = FragmentType.CONVERSATIONS
	/**
	 * Main-looper handler used to debounce search queries; each text change clears all of its
	 * pending callbacks.
	 */
	internal val searchHandler: Handler = Handler(Looper.getMainLooper())
	
	/*----------------------------------- FRAGMENT ADAPTER -----------------------------------*/
	private val fragmentAdapter =
		MainPagerAdapter(PreferencesManager.spacesTabVisible(), true, ShareConversationActionType.NONE, supportFragmentManager)
	
	/**
	 * This listener gets every preference change. It only acts on "capabilities_changed" while the
	 * flag is still set, and it shows the dialog on the UI thread.
	 */
	private val preferencesChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
		if (key == "capabilities_changed" && PreferencesManager.capabilitiesChanged) runOnUiThread {
			// showCapabilitiesChangedDialog clears the flag before showing, so a later change
			// event that finds the flag already false shows nothing.
			showCapabilitiesChangedDialog()
		}
	}

	/*----------------------------------- ACTIVITY WORKFLOW -----------------------------------*/
	companion object {
		/**
		 * Bundle key under which onSaveInstanceState stores currentFragmentType.value and onCreate
		 * reads it back.
		 */
		const val FRAGMENT_SELECTED: String = "fragmentSelected"
		
		/**
		 * The default flags clear the existing task, so the main screen becomes the task's only
		 * activity; pass other flags to keep the back stack.
		 */
		fun start(context: Context, flags: Int = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = flags
            context.startActivity(intent)
        }

	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)
		setSupportActionBar(toolbar)
		
		// A saved value that matches no FragmentType falls back to CONVERSATIONS.
		if (savedInstanceState != null) currentFragmentType = FragmentType.values()
			.firstOrNull { it.value == savedInstanceState.getString(FRAGMENT_SELECTED) } ?: FragmentType.CONVERSATIONS
		
		// When not logged in nothing below runs: no views are wired, no user is loaded and the
		// preference listener is never registered.
		if (ZxAuthProvider.appIsLoggedIn()) {
			currentUser = RealmManager.getUser(PreferencesManager.userUUID, realm)
	        XiaomiUtils.checkNotificationPriority(this)
			// Handles a flag set while the activity was not running; the listener registered next
			// covers changes from now on.
			if (PreferencesManager.capabilitiesChanged) showCapabilitiesChangedDialog()
			PreferencesManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(preferencesChangeListener)
			
			// Passes the launch intent through onNewIntent so the first intent is handled the same
			// way as later ones.
			onNewIntent(intent)
			
			requestNotificationPermission()
			// setupView creates the snackbar and binds the pager and bottom bar; setupDrawer fills
			// the header from the user loaded above.
			setupView()
			setupDrawer()
			setupFAB()
			// Rebuilds the drawer header when the user's profilePicURL changes so the avatar
			// follows it; other field changes and a null changeSet are ignored. Removed again in
			// onDestroy.
			currentUser?.addChangeListener { u: User, changeSet ->
				if (changeSet != null && changeSet.changedFields.contains("profilePicURL")) {
					setupDrawer()
				}
			}
		}
	}
	
	override fun onResume() {
		super.onResume()
		// Covers a reconnect that happened while the activity was paused.
		if (WSManager.isConnected()) snackBarConnectionStatus?.dismiss()
	}
	
	override fun onDestroy() {
		super.onDestroy()
		// Removes the listeners added in onCreate so they stop firing for this destroyed activity.
		currentUser?.removeAllChangeListeners()
		PreferencesManager.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferencesChangeListener)
	}
	
	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putString(FRAGMENT_SELECTED, currentFragmentType.value)
	}

	override fun onBackPressed() {
		// Back first closes an open drawer; only a closed drawer lets the activity handle back.
		if (this.drawer_layout.isDrawerOpen(GravityCompat.START)) this.drawer_layout.closeDrawer(GravityCompat.START)
		else super.onBackPressed()
	}

	/*----------------------------------- SETUP VIEWS -----------------------------------*/
	private fun requestNotificationPermission() {
		// POST_NOTIFICATIONS is a runtime permission only from API 33; below it nothing is
		// requested. Request code 101 identifies this request in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 101)
			}
		}
	}

	private fun setupView() {
		// The title is the conversation list string on every page.
		supportActionBar!!.title = getString(R.string.activity_ConversationList_title)
		setupViewPager()
		setupBottomNavigation()
		// syncState shows the drawer icon in step with the drawer's current open or closed state.
		val toggle = object : ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {}
		drawer_layout.addDrawerListener(toggle)
		toggle.syncState()
		nav_view.setNavigationItemSelectedListener(this)
		// LENGTH_INDEFINITE keeps it up until onSocketConnected or onResume dismisses it.
		snackBarConnectionStatus = Snackbar.make(overlays_container, getString(R.string.connecting), Snackbar.LENGTH_INDEFINITE)
	}
	
	private fun setupViewPager() {
		this.viewpager_main.adapter = fragmentAdapter
		this.viewpager_main.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrollStateChanged(state: Int) { }
			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }
			override fun onPageSelected(position: Int) {
				// Maps a pager position to the menu item at the same index, so the menu order
				// after removals must match the adapter's page order. Setting selectedItemId fires
				// the bottom bar listener, which updates currentFragmentType before
				// invalidateOptionsMenu rebuilds the toolbar menu, so search visibility follows
				// the new page.
				main_bottom_navigation.selectedItemId = main_bottom_navigation.menu.getItem(position).itemId
				invalidateOptionsMenu()
			}
		})
		
	}

	private fun setupBottomNavigation() {

		// Items removed here must mirror the pages the adapter shows, since pager positions and
		// menu indexes are matched one to one.
		if (!PreferencesManager.spacesTabVisible()) {
			main_bottom_navigation.menu.removeItem(R.id.navigation_spaces)
		}

		if (!PreferencesManager.instantMeetingsTabVisible()) {
			main_bottom_navigation.menu.removeItem(R.id.navigation_instant_meetings)
		}

		if (!PreferencesManager.meetingTabVisible()) {
			main_bottom_navigation.menu.removeItem(R.id.navigation_meetings)
		}

		// Hides the whole bar when none of the three optional tabs is shown.
		main_bottom_navigation.visibility = if (!PreferencesManager.spacesTabVisible() && !PreferencesManager.instantMeetingsTabVisible() && !PreferencesManager.meetingTabVisible()) View.GONE else View.VISIBLE 

		// Maps the tapped item to its FragmentType, moves the pager to that type's index in
		// fragmentsOrder and checks the item by hand; returning false means the view does not mark
		// the selection itself. An item with no matching FragmentType throws
		// NoSuchElementException, caught so the selection is left unchanged.
		main_bottom_navigation.setOnNavigationItemSelectedListener {
			try {
				FragmentType.values().first { type -> type.menuItemId == it.itemId }.run {
					currentFragmentType = this
					setupFAB()
					viewpager_main.currentItem = fragmentAdapter.fragmentsOrder.indexOf(currentFragmentType)
					it.isChecked = true
					false
				}
			} catch (e: NoSuchElementException) {
				false
			}
		}

		// Re-tapping the current tab only refreshes the type and the FAB; the pager stays where it
		// is.
		main_bottom_navigation.setOnNavigationItemReselectedListener {
			try {
				FragmentType.values().first { type -> type.menuItemId == it.itemId }.run {
					currentFragmentType = this
					setupFAB()
				}
			} catch (e: NoSuchElementException) {

			}
		}
	}

	private fun setupDrawer() {
		val headerView = nav_view.getHeaderView(0)
		// Top padding of the status bar height keeps the drawer content below the status bar.
		nav_view.setPadding(0,getStatusBarHeight(),0,0)

		// With no name, the first line shows the "Email:" label so the email line below reads as
		// its value.
		headerView.findViewById<TextView>(R.id.drawer_user_name).text =
			if (currentUser?.name.isNullOrEmpty()) "${getString(R.string.Email)}:" else currentUser?.name

		headerView.findViewById<TextView>(R.id.drawer_email).text = currentUser?.email

		headerView.findViewById<LinearLayout>(R.id.user_header).setOnClickListener {
			goToPersonalDetailsPage()
		}

		val view = headerView.findViewById<JalretiaAvatarView>(R.id.drawer_avatar)
		// With no user the avatar view keeps its layout default.
		currentUser?.let { view.setup(it) } ?: return
	}
	
	internal fun showSnackbar(message: String) {
		Snackbar.make(overlays_container, message, Snackbar.LENGTH_LONG).show()
	}

	/*----------------------------------- ACTION BAR -----------------------------------*/
	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.main, menu)
		
		menu.findItem(R.id.app_bar_conversation_search).apply {
			// Search is hidden on the meetings page; invalidateOptionsMenu rebuilds this menu on
			// each page change, so the check always uses the current type.
			isVisible = currentFragmentType != FragmentType.MEETINGS
			searchView = actionView as SearchView
			// Lets the expanded search field take the full toolbar width.
			searchView.maxWidth = Integer.MAX_VALUE

			// While search is expanded the FAB and bottom bar are hidden and swiping is disabled,
			// so the user stays on the filtered page; collapsing reverses all four.
			val searchEnabledCode: (Boolean) -> Unit = { isEnabled ->
				fragmentAdapter.conversationsFragment.setSearchEnabled(isEnabled)
				fab.visibility = if (isEnabled) View.GONE else View.VISIBLE
				main_bottom_navigation.visibility = if (isEnabled) View.GONE else View.VISIBLE
				viewpager_main.setSwipeable(!isEnabled)
			}
			
			setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
				override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
					searchEnabledCode(false)
					// Returning true lets the item actually collapse or expand.
					return true
				}
				
				override fun onMenuItemActionExpand(item: MenuItem): Boolean {
					searchEnabledCode(true)
					return true
				}
			})

			// Both pages are filtered with the same trimmed query, whichever page is visible.
			val filterCode : (String) -> Unit = {
				fragmentAdapter.conversationsFragment.filterConversationsList(it.trim())
				fragmentAdapter.spacesFragment.filterConversationsList(it.trim())
			}

			searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
				override fun onQueryTextSubmit(newText: String): Boolean {
					newText.run {
						filterCode(this.trim())
					}
					// Returning false lets the SearchView run its default submit handling.
					return false
				}

				override fun onQueryTextChange(newText: String): Boolean {
					// Clearing pending callbacks first means only the last query typed within 300
					// ms is applied: typing "a", "ab", "abc" quickly filters once, with "abc". A
					// blank query runs at once, so clearing the field restores the full lists
					// without delay.
					searchHandler.removeCallbacksAndMessages(null)
					newText.run {
						if (this.trim().isEmpty())
							filterCode(this.trim())
						else {
							val runnable = Runnable { filterCode(this.trim()) }
							searchHandler.postDelayed(runnable, 300L)
						}

					}
					return false
				}

			})
		}
		return true
	}
	
	/**
	 * Adds both conversation actions, and the two room actions only when the meetings tab is
	 * enabled, all styled the same; the single listener then checks the matching capability flag
	 * before acting.
	 */
	private fun setupFAB() {
		fab.addActionItem(SpeedDialActionItem.Builder(R.id.fab_single_conversation_option, R.drawable.ic_eva_person_outline).apply {
			setFabBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.backgroundElevation))
			setFabImageTintColor(ContextCompat.getColor(this@MainActivity, R.color.icon_list_color))
			setLabelBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.backgroundElevation))
			setLabelColor(ContextCompat.getColor(this@MainActivity, R.color.icon_list_color))
			setLabel(getString(R.string.single_conversation))
		}.create())
		fab.addActionItem(SpeedDialActionItem.Builder(R.id.fab_group_conversation_option, R.drawable.ic_eva_people_outline).apply {
			setFabBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.backgroundElevation))
			setFabImageTintColor(ContextCompat.getColor(this@MainActivity, R.color.icon_list_color))
			setLabelBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.backgroundElevation))
			setLabelColor(ContextCompat.getColor(this@MainActivity, R.color.icon_list_color))
			setLabel(getString(R.string.group_conversation))
		}.create())

		if (PreferencesManager.meetingTabVisible()) {
			fab.addActionItem(SpeedDialActionItem.Builder(R.id.fab_create_room_option, R.drawable.ic_eva_video_outline).apply {
				setFabBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.backgroundElevation))
				setFabImageTintColor(ContextCompat.getColor(this@MainActivity, R.color.icon_list_color))
				setLabelBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.backgroundElevation))
				setLabelColor(ContextCompat.getColor(this@MainActivity, R.color.icon_list_color))
				setLabel(getString(R.string.create_room))
			}.create())
			fab.addActionItem(SpeedDialActionItem.Builder(R.id.fab_join_room_option, R.drawable.ic_log_in).apply {
				setFabBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.backgroundElevation))
				setFabImageTintColor(ContextCompat.getColor(this@MainActivity, R.color.icon_list_color))
				setLabelBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.backgroundElevation))
				setLabelColor(ContextCompat.getColor(this@MainActivity, R.color.icon_list_color))
				setLabel(getString(R.string.join_room))
			}.create())
		}
		
		fab.setOnActionSelectedListener { fabItem: SpeedDialActionItem? ->
			when (fabItem?.id) {
				// Each create action is gated by its capability flag from PreferencesManager;
				// without it only a snackbar explains why.
				R.id.fab_single_conversation_option -> if (PreferencesManager.canCreateConversation) goToConversationCreationPage(isGroup = false) else showSnackbar(getString(R.string.cannot_create_single_conversation))
				R.id.fab_group_conversation_option -> if (PreferencesManager.canCreateGroup) goToConversationCreationPage(isGroup = true) else showSnackbar(getString(R.string.cannot_create_group))
				R.id.fab_create_room_option -> if (PreferencesManager.canCreateInstantMeeting) Utils.openPlannedMeetingCreationDialog(
					this,
					{ showSnackbar(getString(R.string.meeting_created)) },
					{ showSnackbar(getString(R.string.error_generic)) }
				) else showSnackbar(getString(R.string.cannot_create_planned_meeting))
				// Joining a room is not gated by a capability flag.
				R.id.fab_join_room_option -> EnteringMeetingActivity.start(this, null)
			}
			// Returning false lets the speed dial close after an action is chosen.
			return@setOnActionSelectedListener false
		}
	}

	private fun getStatusBarHeight(): Int {
		// Looks up the platform dimen by name; getIdentifier returns 0 when it is not found, and
		// then no padding is added.
		val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
		return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
	}
	
	private fun goToConversationCreationPage(isGroup: Boolean) {
		val actionType = if (isGroup) ActionType.CREATE_GROUP_CONVERSATION else ActionType.CREATE_SINGLE_CONVERSATION
		val intent = Intent(TeamApplication.teamContext, UsersListActivity::class.java)
		// The ActionType enum goes in as a Serializable extra under "action_type".
		intent.putExtra("action_type", actionType)
		startActivity(intent)
		
		// Applies the shared enter and exit animations to the transition just started; every goTo
		// method uses the same pair.
		overridePendingTransition(R.anim.enter, R.anim.exit)
	}
	
	/*----------------------------------- ACTIONBAR ACTION -----------------------------------*/
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return super.onOptionsItemSelected(item)
	}

	override fun onNavigationItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.nav_notifications -> {
				// From API 26 opens the system notification settings for this app, setting both
				// the "app_package"/"app_uid" extras and EXTRA_APP_PACKAGE; below 26 the in-app
				// notification settings page is used.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					val intent = Intent()
					intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
					intent.putExtra("app_package", packageName)
					intent.putExtra("app_uid", applicationInfo.uid)
					intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)

					startActivity(intent)
					overridePendingTransition(R.anim.enter, R.anim.exit)
				} else goToNotificationSettingsPage()
			}
			R.id.nav_theme_settings -> goToThemeSettingsPage()
			R.id.nav_meeting_settings -> goToMeetingSettingsPage()
			R.id.nav_license -> goToAboutPage()
			R.id.nav_third_party -> goToLicensesPage()
			R.id.nav_contact_us -> {
				// An unknown package yields an empty version string, so the report still builds.
				val versionName = try { packageManager.getPackageInfo(packageName, 0).versionName } catch (e: PackageManager.NameNotFoundException) {
					e.printStackTrace()
					""
				}
				
				// The body leaves blank lines for the user's text, then appends account, server,
				// push-token and device details.
				val description = "${
					getString(R.string.add_description_here)}:" +
					"\n\n\n\n\n" +
					"${"User email: ${PreferencesManager.email}"}\n" +
					"Server: ${PreferencesManager.apiURL}\n" +
					"Firebase Token: ${PreferencesManager.firebaseToken}\n" +
					"Firebase token passed: ${PreferencesManager.firebaseTokenSentToServer}\n" +
					"App Version: ${getString(R.string.app_name)} $versionName\n" +
					"OS: Android ${Build.VERSION.SDK_INT}\n" +
					"Device: ${Build.MODEL}\n"
				
				val sendToEmail = "support@feedback.example"
				val subject = getString(R.string.mobile_feedback)
				// Subject and body are URI-encoded so spaces and newlines survive the mailto link;
				// ACTION_SENDTO with a mailto URI is offered only to email apps.
				val uriText = "mailto:$sendToEmail?&subject=${Uri.encode(subject)}&body=${Uri.encode(description)}"
				val uri = Uri.parse(uriText)
				val intentEmail = Intent(Intent.ACTION_SENDTO)
				intentEmail.data = uri
				// With no email app installed startActivity throws ActivityNotFoundException,
				// reported as a snackbar.
				try { startActivity(intentEmail) }
				catch (exception: ActivityNotFoundException) { (
					getString(R.string.no_mail_app_found)).run { showSnackbar(this) }
				}
			}
			// Logout goes through AuthUtils.
			R.id.nav_logout -> AuthUtils.logout(this)

		}
		// Every branch ends by closing the drawer; returning true shows the item as selected.
		drawer_layout.closeDrawer(GravityCompat.START)
		return true
	}
	
	private fun goToAboutPage() {
		startActivity(Intent(this, AboutActivity::class.java))
		overridePendingTransition(R.anim.enter, R.anim.exit)
	}
	
	private fun goToThemeSettingsPage() {
		startActivity(Intent(this, ThemeSettingsActivity::class.java))
		overridePendingTransition(R.anim.enter, R.anim.exit)
	}
	
	private fun goToMeetingSettingsPage() {
		startActivity(Intent(this, MeetingSettingsActivity::class.java))
		overridePendingTransition(R.anim.enter, R.anim.exit)
	}

	private fun goToLicensesPage() {
		// LibsBuilder starts its own licenses activity with this title, and the shared animations
		// are applied to it.
		LibsBuilder().withActivityTitle(getString(R.string.nav_third_party_text)).start(this)
		overridePendingTransition(R.anim.enter, R.anim.exit)
	}

	private fun goToNotificationSettingsPage(){
		startActivity(Intent(this, NotificationsSettingsActivity::class.java))
		overridePendingTransition(R.anim.enter, R.anim.exit)
	}

	private fun goToPersonalDetailsPage() {
		startActivity(Intent(this, UserPersonalActivity::class.java))
		overridePendingTransition(R.anim.enter, R.anim.exit)
	}
	
	/*----------------------------------- CAPABILITIES CHANGE -----------------------------------*/
	private fun showCapabilitiesChangedDialog() {
		// Clearing the flag before showing keeps the dialog from appearing twice, whether reached
		// from onCreate or from the preference listener.
		PreferencesManager.capabilitiesChanged = false

		MaterialDialog(this).apply {
			title(R.string.capabilities_changed)
			message(R.string.capabilities_changed_description)

			positiveButton(R.string.open) {
				goToPersonalDetailsPage()
			}

			// Discard only dismisses; the flag is already cleared, so the dialog does not return.
			negativeButton(R.string.discard) {

			}

			show()
		}
	}

	
	/*----------------------------------- SOCKET INTERFACE -----------------------------------*/
	override fun onSocketConnected() {
		// Socket callbacks may arrive off the main thread, so the snackbar work is posted to it.
		runOnUiThread {
			snackBarConnectionStatus?.dismiss()
		}
	}
	
	override fun onSocketDisconnected() {
		runOnUiThread {
			// Stays hidden while RealtimeManager reports the app in background; onResume or
			// onSocketConnected dismisses it once connected.
			if (!RealtimeManager.isBackground) snackBarConnectionStatus?.show()
		}
	}
}
