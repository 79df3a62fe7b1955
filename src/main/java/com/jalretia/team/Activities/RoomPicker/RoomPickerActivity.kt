/*
 * Lets the user pick a virtual meeting room and hands the choice back to the calling activity as a
 * result intent. onCreate checks the login and meeting-tab settings first, and either closes with
 * a toast or calls setupView. setupView wires up three sources of a room: the personal room row,
 * the list of scheduled meetings, and a button that creates a new meeting. Each source ends in
 * returnAction, which packs the room's uuid, name, link and moderator ids into extras and leaves
 * the screen.
 */
package com.jalretia.team.Activities.RoomPicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Activities.Conversation.ConversationsList.Meeting.MeetingsAdapter
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Objects.MeetingRoom
import com.jalretia.team.R
import com.jalretia.team.utils.Utils
import com.jalretia.team.utils.ZxAuthProvider

class RoomPickerActivity : TeamBaseActivity {

    /**
     * Keys for the result intent's extras, which the caller reads back after RESULT_OK.
     */
    companion object {
        const val EXTRA_PICKED_ROOM_ID = "extra_picked_room_id"
        const val EXTRA_PICKED_ROOM_NAME = "extra_picked_room_name"
        const val EXTRA_PICKED_ROOM_LINK = "extra_picked_room_link"
        const val EXTRA_PICKED_ROOM_MODERATORS = "extra_picked_room_moderators"

        const val PICKER_ROOM_ACTION = "com.jalretia.team.action.ROOM_PICKER"
    }

    constructor() : super()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_picker)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Anonymous logins get no up arrow, so the toolbar offers no back navigation.
        supportActionBar?.setDisplayHomeAsUpEnabled(!PreferencesManager.anonymousLogin)
        supportActionBar?.setDisplayShowHomeEnabled(!PreferencesManager.anonymousLogin)
        supportActionBar?.title = getString(R.string.select_virtual_room)

        // The checks run in order: no logged-in account first, then a disabled meeting tab. Either
        // failure ends the task through alertError, so setupView only runs when both checks pass.
        if (!ZxAuthProvider.appIsLoggedIn()) {
            alertError(getString(R.string.error_no_logged_accounts))
        } else if (!PreferencesManager.meetingTabVisible(false)) {
            alertError(getString(R.string.no_meeting_room_enable))
        } else {
            setupView()
        }
    }

    private fun setupView() {
        // Setup choose a room actions
        val realUser = RealmManager.getUser(PreferencesManager.userUUID, realm)
        // The personal room title is formatted with the user's name, or their email when the name
        // is null. The plain string is used when no user is stored.
        val personalRoomName = if (realUser!= null) {
            val persRoom = getString(R.string.personal_room_title)
            String.format(persRoom, realUser.name ?: realUser.email)
        } else getString(R.string.personal_room)

        findViewById<TextView>(R.id.personalRoom_item_title).text = personalRoomName
        findViewById<LinearLayout>(R.id.personalRoom_item).setOnClickListener {
            Log.e("RoomPicker", "room select = Personal room")
            // A tap does nothing while the personal link is empty. When it is returned, the room
            // has an empty uuid and no moderators.
            if (PreferencesManager.getPersonalRoomLink().isNotEmpty()) {
                returnAction(MeetingRoom("", personalRoomName, PreferencesManager.getPersonalRoomLink(), arrayListOf()))
            }
        }

        val scheduledRooms = RealmManager.getScheduledMeetings(realm)
        // This sets the placeholder's visibility from the initial query. After that, the adapter's
        // isEmpty callback keeps it in step.
        findViewById<LinearLayout>(R.id.room_placeholder).visibility = if (scheduledRooms.isEmpty()) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.picker_room_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.picker_room_list).adapter = MeetingsAdapter(
                this, scheduledRooms,
                true,
                true,
                realm,
                { room ->
                    Log.e("RoomPicker", "room select = ${room.name}")
                    // Rooms with a null or empty link are ignored. The moderators are the ids of
                    // the room's ownerMembers.
                    if (room.roomLink?.isNotEmpty() == true) {
                        returnAction(MeetingRoom(room.uuid, room.getConversationTitle(), room.roomLink!!, ArrayList(room.ownerMembers.map { it.id })))
                    }
                }, { isEmpty ->
                    findViewById<LinearLayout>(R.id.room_placeholder).visibility = if(isEmpty) View.VISIBLE else View.GONE
                }
        )
        // The create button is shown only when PreferencesManager.canCreateInstantMeeting is true.
        findViewById<FloatingActionButton>(R.id.fab_create_room).visibility = if(!PreferencesManager.canCreateInstantMeeting) View.GONE else View.VISIBLE
        findViewById<FloatingActionButton>(R.id.fab_create_room).setOnClickListener {
            Utils.openPlannedMeetingCreationDialog(this,
                { meetingUuid ->
                    if (!meetingUuid.isNullOrEmpty()) {
                        // runOnUiThread moves the realm read and the snackbar onto the main
                        // thread, whatever thread the creation callback used.
                        runOnUiThread {
                            // The refresh lets this realm instance see the newly created
                            // conversation before it is looked up by uuid.
                            realm.refresh()
                            val room = RealmManager.getConversation(meetingUuid, realm)
                            if (room != null && room.roomLink?.isNotEmpty() == true) {
                                returnAction(MeetingRoom(room.uuid, room.getConversationTitle(), room.roomLink!!, ArrayList(room.ownerMembers.map { it.id })))
                            } else {
                                showSnackbar(getString(R.string.error_generic))
                            }
                        }
                    }
                }, { error ->
                    showSnackbar(getString(R.string.error_generic))
                })
        }

    }

    /**
     * Sets RESULT_OK with PICKER_ROOM_ACTION and the room's fields before leaving. The caller
     * therefore gets the extras only through this path.
     */
    fun returnAction(room: MeetingRoom) {
        val resultIntent = Intent()
        resultIntent.action = PICKER_ROOM_ACTION
        resultIntent.putExtra(EXTRA_PICKED_ROOM_ID, room.uuid)
        resultIntent.putExtra(EXTRA_PICKED_ROOM_NAME, room.name)
        resultIntent.putExtra(EXTRA_PICKED_ROOM_LINK, room.link)
        resultIntent.putStringArrayListExtra(EXTRA_PICKED_ROOM_MODERATORS, room.ownerMembers)
        setResult(Activity.RESULT_OK, resultIntent)
        // Leaving through onBackPressed rather than finish plays the custom exit transition.
        onBackPressed()
    }

    fun showSnackbar(message: String) {
        Snackbar.make(findViewById<ConstraintLayout>(R.id.room_picker_container), message, Snackbar.LENGTH_LONG).show()
    }

    /**
     * The toast is shown first, and then the whole task is removed, not only this activity.
     */
    private fun alertError(error: String) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        finishAndRemoveTask()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The transition is overridden after super.onBackPressed, which finishes the activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

}
