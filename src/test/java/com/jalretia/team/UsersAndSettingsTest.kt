/*
 * Exercises the contacts, conversation, sharing and settings screens against the test server. This
 * covers single and group chats started from the speed-dial button, a group whose picture cannot
 * be read, duplicate picks, and the own profile's status and picture changes. It also covers theme
 * and meeting settings, drawer links to system screens, sharing and forwarding into chats, the
 * hidden session screen and a manufacturer-specific channel prompt. Small extension helpers on
 * MainActivity and UsersListActivity, plus groupFormWith, carry the repeated navigation. Most
 * steps open a screen, act on its views, then read the next started intent or poll server and
 * Realm state with waitUntil before asserting.
 */
package com.jalretia.team

import android.app.Activity
import android.app.NotificationChannel
import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.core.content.FileProvider
import com.jalretia.team.Activities.Preview.UploadPreviewActivity
import com.yalantis.ucrop.UCropActivity
import android.widget.Button
import com.leinardi.android.speeddial.SpeedDialView
import org.junit.Assert.assertNotNull
import java.io.File
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.jalretia.team.Activities.Call.VideoCallFragment.VideoCallFragmentHostActivity
import com.jalretia.team.Activities.Conversation.Conversation.ConversationActivity
import com.jalretia.team.Activities.Conversation.GroupCreation.GroupCreationActivity
import com.jalretia.team.Activities.Main.MainActivity
import com.jalretia.team.Activities.Settings.AboutActivity
import com.jalretia.team.Activities.Settings.HiddenInformationsActivity
import com.jalretia.team.Activities.Settings.MeetingSettingsActivity
import com.jalretia.team.Activities.Settings.ThemeSettingsActivity
import com.jalretia.team.Activities.Share.ShareConversationsActivity
import com.jalretia.team.Activities.User.UserList.UsersListActivity
import com.jalretia.team.Activities.User.UserPersonal.UserPersonalActivity
import com.jalretia.team.Activities.User.UserPersonal.UserPersonalStatusChangeActivity
import com.jalretia.team.Components.DescriptionValueItem
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.utils.Const
import com.leinardi.android.speeddial.FabWithLabelView
import com.mikepenz.aboutlibraries.ui.LibsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowBuild

class UsersAndSettingsTest : AppTest() {
    /**
     * Extension helpers scoped to MainActivity; fabOption taps the fab inside a speed-dial option
     * rather than the labelled row.
     */
    private fun MainActivity.fabOption(id: Int) = findViewById<FabWithLabelView>(id).fab.performClick()

    /**
     * performIdentifierAction fires the navigation listener for the item without needing the
     * drawer open.
     */
    private fun MainActivity.drawerItem(id: Int) =
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)

    private fun UsersListActivity.pick(vararg names: String) {
        // Waits until every requested name is on screen, then clicks each one in order; a repeated
        // name is clicked twice, which pickingTheSameUserTwiceIsRefused relies on.
        val list = findViewById<RecyclerView>(R.id.userlist_users_recycler)
        waitUntil("the contacts") { list.texts().containsAll(names.toList()) }
        names.forEach { list.clickText(it) }
    }

    @Test
    fun startsAOneToOneChatFromTheMainButtonAndCallsThere() {
        val main = startSignedIn("alice@team.test")
        // The main speed-dial button must have an icon set.
        assertNotNull(main.findViewById<SpeedDialView>(R.id.fab).mainFab.drawable)
        main.fabOption(R.id.fab_single_conversation_option)
        launchStarted(UsersListActivity::class.java).pick("Bob Brown")
        // started yields the started intent; with no conversation yet, the chat is identified only
        // by the other user's id extra.
        val chat = started(ConversationActivity::class.java)
        assertEquals(server.userId("bob@team.test"), chat.getStringExtra("user_id_extra"))
        // A call with no conversation yet: the call creates it, and starts for it
        PreferencesManager.showDialogOnNewMeeting = false
        // The chat intent is launched as a real activity so that its menu item can be clicked.
        shadowOf(launch(ConversationActivity::class.java, chat)).clickMenuItem(R.id.action_videocall)
        val call = started(VideoCallFragmentHostActivity::class.java)
        // single fails unless the call created exactly one conversation on the server, and that
        // conversation's id must be the one handed to the call screen.
        val single = server.conversationsOf("alice@team.test").single().asJsonObject.text("id")
        assertEquals(single, call.getStringExtra("EXTRA_CONVERSATION_ID"))
    }

    /** Signed in as alice, from the main button to the new group's form with [names] picked. */
    private fun groupFormWith(vararg names: String): GroupCreationActivity {
        // fabOption is called on the MainActivity that startSignedIn returns.
        startSignedIn("alice@team.test").fabOption(R.id.fab_group_conversation_option)
        val picker = launchStarted(UsersListActivity::class.java)
        picker.pick(*names)
        // The user list's fab confirms the picked contacts and opens the group form.
        picker.findViewById<View>(R.id.fab_userlist).performClick()
        return launchStarted(GroupCreationActivity::class.java)
    }

    @Test
    fun createsAGroupWithTwoUsersAndATopic() {
        val form = groupFormWith("Bob Brown", "Carol Clark")
        // 3/50 counts the two picked users plus the signed-in user, matching the three members
        // checked on the server later.
        assertEquals("3/50", form.findViewById<TextView>(R.id.group_users_counter).text.toString())
        form.findViewById<EditText>(R.id.new_group_topic).setText("Launch")
        form.findViewById<View>(R.id.fab_groupCreation).performClick()
        launchStarted(MainActivity::class.java)
        // single with the type filter fails if no group or several groups were created.
        val group = server.conversationsOf("alice@team.test").map { it.asJsonObject }.single { it["type"].asString == "group" }
        assertEquals("Launch", group["topic"].asString)
        assertEquals(3, group.getAsJsonArray("members").size())
    }

    @Test
    fun aGroupWhosePictureFailsToUploadIsCreatedOnceAndLeft() {
        val form = groupFormWith("Bob Brown")
        // The picked picture can no longer be read when the group, once made, uploads it
        form.selectedImageMimeType = "image/png"
        // The stream is closed straight after the bytes are written, so any read during the upload
        // fails, yet the group itself must still be created exactly once.
        form.selectedImageInputStream = File(app.cacheDir, "group.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }.inputStream().apply { close() }
        form.findViewById<View>(R.id.fab_groupCreation).performClick()
        launchStarted(MainActivity::class.java)
        // The failure surfaces as the generic error toast, and the server still holds exactly one
        // group.
        assertEquals(form.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast())
        assertEquals(1, server.conversationsOf("alice@team.test").count { it.asJsonObject["type"].asString == "group" })
    }

    @Test
    fun pickingTheSameUserTwiceIsRefused() {
        val main = startSignedIn("alice@team.test")
        main.fabOption(R.id.fab_group_conversation_option)
        val picker = launchStarted(UsersListActivity::class.java)
        // The same name is picked twice; the second pick must be refused with a snackbar.
        picker.pick("Bob Brown", "Bob Brown")
        seeSnackbar(picker, picker.getString(R.string.already_selected))
    }

    @Test
    fun ownProfileShowsTheUserAndCapabilitiesThenChangesTheStatus() {
        val main = startSignedIn("alice@team.test")
        // The user header inside the drawer's first header view opens the profile.
        main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.user_header).performClick()
        val profile = launchStarted(UserPersonalActivity::class.java)
        // Local helper that reads the value a DescriptionValueItem shows.
        fun item(id: Int) = profile.findViewById<DescriptionValueItem>(id).getValue()
        assertEquals("Alice Adams", item(R.id.name_descriptionValueItem))
        assertEquals("alice@team.test", item(R.id.email_descriptionValueItem))
        assertEquals(profile.getString(R.string.allowed), item(R.id.canCreateGroup_descriptionValueItem))
        profile.findViewById<View>(R.id.status_descriptionValueItem).performClick()
        val edit = launchStarted(UserPersonalStatusChangeActivity::class.java)
        edit.findViewById<EditText>(R.id.et_status_personal).setText("On holiday")
        // clickMenuItem on the shadow runs the action_done handler as a tap on it would.
        shadowOf(edit).clickMenuItem(R.id.action_done)
        // The server is checked first, then the profile, and the snackbar is looked for only after
        // both updates have landed.
        waitUntil("the status on the server") { server.user("alice@team.test").text("status_message") == "On holiday" }
        waitUntil("the status on the profile") { item(R.id.status_descriptionValueItem) == "On holiday" }
        seeSnackbar(profile, profile.getString(R.string.status_changed))
    }

    @Test
    fun themeIsChosenAndAppliedAtOnce() {
        val main = startSignedIn("alice@team.test")
        main.drawerItem(R.id.nav_theme_settings)
        val screen = launchStarted(ThemeSettingsActivity::class.java)
        val spinner = screen.findViewById<Spinner>(R.id.theme_spinner)
        // The dark entry is found by its label rather than a fixed index, so the order of the
        // spinner entries does not matter.
        val dark = (0 until spinner.count).first { spinner.getItemAtPosition(it) == screen.getString(R.string.dark_theme_name) }
        spinner.setSelection(dark)
        // Choosing the entry must store MODE_NIGHT_YES and also set AppCompat's default night
        // mode.
        waitUntil("the theme") { PreferencesManager.selectedTheme == AppCompatDelegate.MODE_NIGHT_YES }
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(screen.getString(R.string.dark_theme), screen.findViewById<TextView>(R.id.theme_info_textView).text.toString())
        // the screens open now take the theme (AppCompat recreates them)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun textAndFileSharedFromAnotherAppAreSentToTheChosenChat() {
        // The single chat exists before sign-in, so it appears in the share picker.
        val single = server.createConversation("single", null, "alice@team.test", "bob@team.test")
        startSignedIn("alice@team.test")
        // An ACTION_SEND with text, addressed directly to the share screen as a chooser would
        // deliver it.
        val share = launch(ShareConversationsActivity::class.java, Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "look at this").setClass(app, ShareConversationsActivity::class.java))
        assertEquals(share.getString(R.string.share_text), share.supportActionBar!!.subtitle)
        clickConversation(share.root, single)
        // The text is sent only once the confirmation dialog is accepted.
        latestDialog().confirm()
        waitUntil("the message on the server") { server.messages(single).any { it.asJsonObject.text("text") == "look at this" } }
        // The share screen finishes after the text is sent.
        assertTrue(share.isFinishing)

        // another app hands a file as a content:// stream
        val budget = File(app.cacheDir, "budget.csv").apply { writeText("rent;1200") }
        val fileShare = launch(ShareConversationsActivity::class.java, Intent(Intent.ACTION_SEND).setType("text/csv")
            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(app, "com.jalretia.team.fileprovider", budget))
            .setClass(app, ShareConversationsActivity::class.java))
        clickConversation(fileShare.root, single)
        launchStarted(UploadPreviewActivity::class.java).findViewById<View>(R.id.fab_upload_files).performClick()
        // The file arrives as a message whose text is the file name.
        waitUntil("the file on the server") { server.messages(single).any { it.asJsonObject.text("text") == "budget.csv" } }
    }

    @Test
    fun sharingWhileSignedOutIsRefusedOnce() {
        // Launched with no sign-in at all; the screen must finish at once and show the no-accounts
        // toast.
        val share = launch(ShareConversationsActivity::class.java, Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "look at this").setClass(app, ShareConversationsActivity::class.java))
        assertTrue(share.isFinishing)
        assertEquals(share.getString(R.string.error_no_logged_accounts), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun messageIsForwardedToTwoChats() {
        val single = server.createConversation("single", null, "alice@team.test", "bob@team.test")
        val other = server.createConversation("single", null, "alice@team.test", "carol@team.test")
        val group = server.createConversation("group", "Crew", "alice@team.test", "bob@team.test", "carol@team.test")
        // Sent by another user, so the forwarded copies must name that user in forwarded_from.
        val message = server.sendMessageAs("bob@team.test", single, "pass it on")
        startSignedIn("alice@team.test")
        // The test waits for the message's local Realm copy before opening the share screen.
        waitUntil("the message in the app") { RealmManager.getMessage(message, RealmManager.getRealmInstance()) != null }
        val share = launch(ShareConversationsActivity::class.java, Intent(app, ShareConversationsActivity::class.java)
            .putExtra(ShareConversationsActivity.TYPE_ACTION, "forward").putExtra(ShareConversationsActivity.FORWARD_MESSAGE_ID, message))
        clickConversation(share.root, other)
        clickConversation(share.root, group)
        // The forward button is expected to appear only after targets are picked, so its
        // visibility is polled.
        val fab = share.findViewById<View>(R.id.fab_forward)
        waitUntil("the forward button") { fab.visibility == View.VISIBLE }
        fab.performClick()
        // Each target is polled on its own, so both chats must receive a copy that names the
        // original sender.
        for (target in listOf(other, group)) waitUntil("the forwarded message") {
            server.messages(target).map { it.asJsonObject }.any { it.text("text") == "pass it on" && it.text("forwarded_from") == server.userId("bob@team.test") }
        }
        assertTrue(share.isFinishing)
    }

    @Test
    fun fiveQuickTapsOnTheVersionShowTheSessionInformation() {
        val main = startSignedIn("alice@team.test")
        main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.user_header).performClick()
        val profile = launchStarted(UserPersonalActivity::class.java)
        val version = profile.findViewById<View>(R.id.versionNumber_descriptionValueItem)
        // Five down and up pairs at the current uptime make five quick taps, one tap per pair.
        repeat(5) {
            val t = SystemClock.uptimeMillis()
            version.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            version.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
        }
        val hidden = launchStarted(HiddenInformationsActivity::class.java)
        // The hidden screen must show the signed-in user's id as the server knows it.
        assertEquals(server.userId("alice@team.test"), hidden.findViewById<TextView>(R.id.user_id_txt).text.toString())
        assertEquals("22", hidden.findViewById<TextView>(R.id.api_version_txt).text.toString())
    }

    @Test
    fun meetingSettingsKeepTheMuteConfirmationAndHideTheRoomResetWithoutALicence() {
        val main = startSignedIn("alice@team.test")
        main.drawerItem(R.id.nav_meeting_settings)
        val screen = launchStarted(MeetingSettingsActivity::class.java)
        val mute = screen.findViewById<SwitchCompat>(R.id.mute_switch)
        // The switch must start from whatever the preference holds, so the test reads the value
        // instead of assuming a default.
        val before = PreferencesManager.showDialogOnMuteUser
        assertEquals(before, mute.isChecked)
        mute.performClick()
        // One click on the switch must flip the stored preference.
        assertEquals(!before, PreferencesManager.showDialogOnMuteUser)
        // Without a licence the room reset button stays gone.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.reset_personal_room_button).visibility)
    }

    @Test
    fun drawerOpensNotificationSettingsLicencesAndSupportMail() {
        val main = startSignedIn("alice@team.test")
        main.drawerItem(R.id.nav_notifications)
        // These intents go to system screens rather than app classes, so they are matched by
        // action.
        val settings = started("the notification settings") { it.action == Settings.ACTION_APP_NOTIFICATION_SETTINGS }
        assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        main.drawerItem(R.id.nav_third_party)
        started(LibsActivity::class.java)
        main.drawerItem(R.id.nav_contact_us)
        val mail = started("the mail") { it.action == Intent.ACTION_SENDTO }
        assertTrue(mail.data.toString().startsWith("mailto:support@feedback.example"))
        // The mail body is read through the decoded data string and must contain the signed-in
        // user's address.
        assertTrue(Uri.decode(mail.dataString).contains("User email: alice@team.test"))
    }

    @Test
    fun aboutShowsTheLicenceDocument() {
        val main = startSignedIn("alice@team.test")
        main.drawerItem(R.id.nav_license)
        val about = launchStarted(AboutActivity::class.java)
        // texts collects the strings in the PDF view's tree; any non-empty one shows that the
        // document was rendered.
        assertTrue(about.findViewById<View>(R.id.pdfView).texts().any { it.isNotEmpty() })
    }

    @Test
    fun xiaomiAsksToRaiseALowMessageChannel() {
        // Set before sign-in so that the start-up check runs for that manufacturer.
        ShadowBuild.setManufacturer("Xiaomi")
        val manager = app.getSystemService(NotificationManager::class.java)
        val id = Const.NOTIFICATION_SINGLE_CHANNEL_ID
        val name = manager.getNotificationChannel(id).name
        // The channel is deleted first so that the recreated one takes the low importance.
        manager.deleteNotificationChannel(id)
        manager.createNotificationChannel(NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW))
        startSignedIn("alice@team.test")
        val dialog = latestDialog()
        assertTrue(dialog.texts().contains(app.getString(R.string.xiaomi_single_notifications_message)))
        // The requested flag is set once the dialog shows.
        assertTrue(PreferencesManager.settingsXiaomiSingleConversationsRequested)
        dialog.confirm()
        // Confirming opens the system settings for that channel, identified by its id extra.
        val settings = started("the channel settings") { it.action == Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS }
        assertEquals(id, settings.getStringExtra(Settings.EXTRA_CHANNEL_ID))
    }

    @Test
    fun ownPictureIsChangedThenRemoved() {
        val main = startSignedIn("alice@team.test")
        main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.user_header).performClick()
        val profile = launchStarted(UserPersonalActivity::class.java)
        // Records the fragments already present, taps the upload fab, and returns the newest
        // fragment with a view that was not there before, which is the sheet just opened.
        fun options(): Fragment {
            val before = profile.supportFragmentManager.fragments.toList()
            profile.findViewById<View>(R.id.upload_my_picture_fab).performClick()
            waitUntil("the picture options") { profile.supportFragmentManager.fragments.any { it.view != null && it !in before } }
            return profile.supportFragmentManager.fragments.last { it.view != null && it !in before }
        }
        // a picture chosen as a content:// document, then cropped on the crop screen
        options().tap(R.id.action_choose_picture)
        // The picker request is taken so that the result can be answered on its intent, as if a
        // document had been chosen.
        val request = shadowOf(profile).nextStartedActivityForResult
        val photo = File(app.cacheDir, "me.png").apply {
            // A real 40 by 30 PNG is written so that the crop screen can decode it.
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().setData(FileProvider.getUriForFile(app, "com.jalretia.team.fileprovider", photo)))
        // Receiving the picked picture makes the profile start the crop screen for a result.
        val crop = shadowOf(profile).nextStartedActivityForResult
        val cropScreen = launch(UCropActivity::class.java, crop.intent)
        // The crop button is found by its text among all views in the window and must be the only
        // match.
        views(cropScreen.window.decorView) { it is Button && it.text == "Crop" }.single().performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).resultCode)
        // The crop screen's own result is passed back to the profile, which goes on to upload the
        // picture.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).resultIntent)
        waitUntil("the picture in the app") {
            RealmManager.getUser(PreferencesManager.userUUID, profile.realm)?.profilePicURL != null
        }
        // The server must hold an image URL as well.
        assertTrue(server.user("alice@team.test").text("image_url") != null)

        val sheet = options()
        val reset = sheet.requireView().findViewById<View>(R.id.action_reset_picture)
        // With a picture set, the reset entry is expected to be visible.
        assertEquals(View.VISIBLE, reset.visibility)
        reset.performClick()
        waitUntil("no picture on the server") { server.user("alice@team.test").text("image_url") == null }
        // The sheet must dismiss itself after the reset.
        waitUntil("the options to close") { !sheet.isAdded }
        waitUntil("no picture in the app") {
            RealmManager.getUser(PreferencesManager.userUUID, profile.realm)?.profilePicURL == null
        }
    }

    @Test
    fun preMeetingOptionsAreAskedUntilTurnedOff() {
        val group = server.createConversation("group", "Crew", "alice@team.test", "bob@team.test")
        startSignedIn("alice@team.test")
        // Forced on, so the options dialog appears whatever an earlier state left behind.
        PreferencesManager.showDialogOnNewMeeting = true
        val chat = launch(ConversationActivity::class.java, Intent(app, ConversationActivity::class.java).putExtra("conversation_id_extra", group))
        shadowOf(chat).clickMenuItem(R.id.action_videocall)
        val dialog = latestDialog()
        assertTrue(dialog.texts().contains(chat.getString(R.string.meeting_start_options)))
        // The checkbox is unticked before confirming, so later meetings skip the dialog, as the
        // last assertion checks.
        dialog.findViewById<CheckBox>(R.id.dialog_on_new_meeting_checkbox).isChecked = false
        dialog.confirm()
        val call = started(VideoCallFragmentHostActivity::class.java)
        assertEquals(group, call.getStringExtra("EXTRA_CONVERSATION_ID"))
        assertEquals(false, PreferencesManager.showDialogOnNewMeeting)
    }
}
