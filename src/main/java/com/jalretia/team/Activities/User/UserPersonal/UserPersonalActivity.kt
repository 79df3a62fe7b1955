/*
 * Shows the signed-in user's profile screen: avatar, name, status, email, app version and a set of
 * permission rows read from PreferencesManager. onCreate loads the user from Realm by the stored
 * UUID and fills the screen once through setupView. It then registers a Realm change listener that
 * shows a snackbar and refreshes the user rows through setupCurrentUser; onDestroy removes that
 * listener. Five quick taps on the version row open HiddenInformationsActivity, the status row
 * opens the status editor, and the button opens an image picker for the profile picture.
 */
package com.jalretia.team.Activities.User.UserPersonal

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Activities.Settings.HiddenInformationsActivity
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.BottomSheets.ImagePickerBottomSheetFragment.ImagePickerBottomSheetFragment
import com.jalretia.team.BottomSheets.ImagePickerBottomSheetFragment.ImagePickerViewModel
import com.jalretia.team.Components.DescriptionValueItem
import com.jalretia.team.Extend.setup
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.R
import com.jalretia.zextrasavatar.JalretiaAvatarView

import io.realm.ObjectChangeSet

class UserPersonalActivity : TeamBaseActivity() {
    /**
     * Assigned in onCreate before setupView runs, because setupCurrentUser, the change listener
     * and onDestroy all read it.
     */
    lateinit var myUser: User

    /**
     * The toolbar up arrow goes through onBackPressed so it plays the same slide-out animation as
     * the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super.onBackPressed so the finishing transition uses these slide animations
        // instead of the default ones.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_personal)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The !! throws if Realm holds no user for the stored UUID, so this screen can only open
        // once the current user has been saved locally.
        myUser = RealmManager.getUser(PreferencesManager.userUUID, realm)!!

        // The view is filled before the listener is registered, so the first render does not
        // depend on a Realm notification.
        setupView()
        // A null change set counts as no changed field, so no snackbar shows, but the rows are
        // still refreshed.
        myUser.addChangeListener { myUserChanged: User, changeSet: ObjectChangeSet? ->
            if (changeSet?.changedFields?.contains("status") == true) {
                Snackbar.make(findViewById<CoordinatorLayout>(R.id.user_personal_activity_container), getString(R.string.status_changed), Snackbar.LENGTH_LONG).show()
            }
            else if (changeSet?.changedFields?.contains("profilePicURL") == true && !myUserChanged.profilePicURL.isNullOrEmpty()) {
                Snackbar.make(findViewById<CoordinatorLayout>(R.id.user_personal_activity_container), getString(R.string.profile_picture_changed), Snackbar.LENGTH_LONG).show()
            }
            // Runs for every notification, whichever fields changed, so name and email edits also
            // reach the screen.
            setupCurrentUser()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every listener on myUser so the callback stops touching this activity's views
        // after it is destroyed.
        myUser.removeAllChangeListeners()
    }

    private fun setupView() {
        setupCurrentUser()

        // If the package lookup fails, the version row keeps whatever value the layout gave it.
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = packageInfo.versionName
            findViewById<DescriptionValueItem>(R.id.versionNumber_descriptionValueItem).setValue(version)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Five quick taps on the version number open the hidden informations page
        findViewById<DescriptionValueItem>(R.id.versionNumber_descriptionValueItem).setOnTouchListener(object:View.OnTouchListener{
            // Counts taps in the current quick run; lastTapTimeMs is the time of the previous
            // ACTION_UP.
            var numberOfTaps = 0
            var lastTapTimeMs: Long = 0
            var touchDownMs: Long = 0
            var handler = Handler()

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // The listener consumes every event, so performClick is called here to keep the
                // click reported to accessibility services.
                v.performClick()
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> touchDownMs = System.currentTimeMillis()
                    MotionEvent.ACTION_UP -> {

                        handler.removeCallbacksAndMessages(null)

                        // A release within the double-tap timeout of the previous one extends the
                        // run; otherwise the run restarts at 1. With a 300 ms timeout, releases at
                        // 0, 200, 400, 600 and 800 ms give counts 1 to 5 and open the page on the
                        // fifth, while a 500 ms pause resets the count.
                        if (numberOfTaps > 0
                            && System.currentTimeMillis() - lastTapTimeMs < ViewConfiguration.getDoubleTapTimeout()
                        ) {
                            numberOfTaps++
                        } else {
                            numberOfTaps = 1
                        }
                        lastTapTimeMs = System.currentTimeMillis()
                        // The check is for exactly 5, so a sixth quick tap raises the count to 6
                        // and does not open the page again.
                        if (numberOfTaps == 5) {
                            // Passes the application context, which is why goToHiddenInfoPage adds
                            // FLAG_ACTIVITY_NEW_TASK.
                            goToHiddenInfoPage(TeamApplication.teamContext)
                        }

                    }
                }
                return true
            }
        })

        // Each permission row is changed only when the permission is granted; otherwise it keeps
        // the text and icon set in the layout.
        if(PreferencesManager.canCreateConversation) {
            findViewById<DescriptionValueItem>(R.id.canCreateConversation_descriptionValueItem).setValue(getString(R.string.allowed))
            findViewById<DescriptionValueItem>(R.id.canCreateConversation_descriptionValueItem).setLeftIcon(ContextCompat.getDrawable(this, R.drawable.ic_eva_checkmark))
        }
        if(PreferencesManager.canCreateGroup) {
            findViewById<DescriptionValueItem>(R.id.canCreateGroup_descriptionValueItem).setValue(getString(R.string.allowed))
            findViewById<DescriptionValueItem>(R.id.canCreateGroup_descriptionValueItem).setLeftIcon(ContextCompat.getDrawable(this, R.drawable.ic_eva_checkmark))
        }
        if(PreferencesManager.spacesTabVisible()) {
            findViewById<DescriptionValueItem>(R.id.canBeInvitedIntoSpace_descriptionValueItem).setValue(getString(R.string.allowed))
            findViewById<DescriptionValueItem>(R.id.canBeInvitedIntoSpace_descriptionValueItem).setLeftIcon(ContextCompat.getDrawable(this, R.drawable.ic_eva_checkmark))
        }
        if(PreferencesManager.videoCallHandsetVisible()) {
            findViewById<DescriptionValueItem>(R.id.canVideoCall_descriptionValueItem).setValue(getString(R.string.allowed))
            findViewById<DescriptionValueItem>(R.id.canVideoCall_descriptionValueItem).setLeftIcon(ContextCompat.getDrawable(this, R.drawable.ic_eva_checkmark))
        }

        // The meeting rooms row is shown or hidden rather than given an allowed value.
        if(PreferencesManager.meetingTabVisible()) {
            findViewById<DescriptionValueItem>(R.id.hasMeetingRooms_descriptionValueItem).visibility = View.VISIBLE
        } else {
            findViewById<DescriptionValueItem>(R.id.hasMeetingRooms_descriptionValueItem).visibility = View.GONE
        }
        if(PreferencesManager.canSendFile) {
            findViewById<DescriptionValueItem>(R.id.canSendFiles_descriptionValueItem).setValue(getString(R.string.allowed))
            findViewById<DescriptionValueItem>(R.id.canSendFiles_descriptionValueItem).setLeftIcon(ContextCompat.getDrawable(this, R.drawable.ic_eva_checkmark))
        }
        if(PreferencesManager.canReplyToMessages) {
            findViewById<DescriptionValueItem>(R.id.canReplyMessage_descriptionValueItem).setValue(getString(R.string.allowed))
            findViewById<DescriptionValueItem>(R.id.canReplyMessage_descriptionValueItem).setLeftIcon(ContextCompat.getDrawable(this, R.drawable.ic_eva_checkmark))
        }
        if(PreferencesManager.canForwardMessages) {
            findViewById<DescriptionValueItem>(R.id.canForwardMessage_descriptionValueItem).setValue(getString(R.string.allowed))
            findViewById<DescriptionValueItem>(R.id.canForwardMessage_descriptionValueItem).setLeftIcon(ContextCompat.getDrawable(this, R.drawable.ic_eva_checkmark))
        }
        // The limit is always shown in minutes, but the checkmark appears only for a positive
        // limit, so a limit of 0 shows 0 minutes with no icon.
        findViewById<DescriptionValueItem>(R.id.canEditMessageTimeLimit_descriptionValueItem).setValue(String.format(getString(R.string.x_minutes), PreferencesManager.editMessageTimeLimit))
        if(PreferencesManager.editMessageTimeLimit > 0) {
            findViewById<DescriptionValueItem>(R.id.canEditMessageTimeLimit_descriptionValueItem).setLeftIcon(ContextCompat.getDrawable(this, R.drawable.ic_eva_checkmark))
        }
        findViewById<DescriptionValueItem>(R.id.canDeleteMessageTimeLimit_descriptionValueItem).setValue(String.format(getString(R.string.x_minutes), PreferencesManager.deleteMessageTimeLimit))
        if(PreferencesManager.deleteMessageTimeLimit > 0) {
            findViewById<DescriptionValueItem>(R.id.canDeleteMessageTimeLimit_descriptionValueItem).setLeftIcon(ContextCompat.getDrawable(this, R.drawable.ic_eva_checkmark))
        }
        // The two privacy rows are the reverse of the permission rows: when enabled they show
        // hidden with the not-interested icon.
        if(PreferencesManager.hideMessageReads) {
            findViewById<DescriptionValueItem>(R.id.hideMessageReads_descriptionValueItem).setValue(getString(R.string.hidden))
            findViewById<DescriptionValueItem>(R.id.hideMessageReads_descriptionValueItem).setLeftIcon(ContextCompat.getDrawable(this, R.drawable.ic_eva_not_interested))
        }
        if(PreferencesManager.hideUserPresence) {
            findViewById<DescriptionValueItem>(R.id.hideUserPresence_descriptionValueItem).setValue(getString(R.string.hidden))
            findViewById<DescriptionValueItem>(R.id.hideUserPresence_descriptionValueItem).setLeftIcon(ContextCompat.getDrawable(this, R.drawable.ic_eva_not_interested))
        }

        findViewById<FloatingActionButton>(R.id.upload_my_picture_fab).setOnClickListener {
            // Both callbacks passed to the picker do nothing, so this screen sees a new picture
            // only through the profilePicURL change in the Realm listener.
            val imagePickerBottomSheetFragment = ImagePickerBottomSheetFragment(ImagePickerViewModel.ImagePickerUse.SELECT_PROFILE_PICTURE, null, { _: String, _: String, _: java.io.InputStream -> }, { _: String -> })
            imagePickerBottomSheetFragment.show(this.supportFragmentManager, imagePickerBottomSheetFragment.tag)
        }

        // Go to UserPersonalStatusChangeActivity
        findViewById<DescriptionValueItem>(R.id.status_descriptionValueItem).setOnClickListener {
            // Opens the status editor, which uses the enter and exit animations instead of the
            // back slide.
            val statusChangeIntent = Intent(this, UserPersonalStatusChangeActivity::class.java)
            startActivity(statusChangeIntent)
            overridePendingTransition(R.anim.enter, R.anim.exit)
        }

    }

    private fun setupCurrentUser() {
        // Called on the first render and again after each Realm change, so every value set here
        // must be fully overwritten each time.
        findViewById<JalretiaAvatarView>(R.id.personal_avatar).setup(myUser)
        // A null name or email shows a fallback message, while an empty string is shown as it is.
        findViewById<DescriptionValueItem>(R.id.name_descriptionValueItem).setValue(if(myUser.name==null) getString(R.string.no_name_found) else myUser.name!!)
        // Status differs: both null and empty show the default status text, so the trailing elvis
        // branch never yields the empty string.
        findViewById<DescriptionValueItem>(R.id.status_descriptionValueItem).setValue(if(myUser.status.isNullOrEmpty()) getString(R.string.status_default) else myUser.status ?: "")
        findViewById<DescriptionValueItem>(R.id.email_descriptionValueItem).setValue(if(myUser.email==null) getString(R.string.no_email_found) else myUser.email!!)
    }

    private fun goToHiddenInfoPage(context: Context?) {
        val goToHiddenInfoPageIntent = Intent(context, HiddenInformationsActivity::class.java)
        // startActivity runs on this activity, and the flag lets the intent also work when the
        // given context is not an activity.
        goToHiddenInfoPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(goToHiddenInfoPageIntent)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    companion object{
        const val TAG = "UserPersonalActivity"
    }
}
