package com.jalretia.team.Activities.Settings

import android.os.Bundle
import android.preference.PreferenceCategory
import android.preference.PreferenceFragment
import android.preference.SwitchPreference
import androidx.appcompat.widget.Toolbar
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.R
import com.jalretia.team.utils.Enums

/**
 * In-app notification settings, used where the system has no notification channels (before
 * Android O). Each conversation type gets a notifications, vibration and sound switch, stored in
 * the default shared preferences under the type's keys, where Conversation reads them.
 */
@Suppress("DEPRECATION")
class NotificationsSettingsActivity : TeamBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = getString(R.string.nav_notifications)

        // A recreated activity gets its fragment back from the fragment manager
        if (savedInstanceState == null)
            fragmentManager.beginTransaction().replace(R.id.settings_container, NotificationsPreferenceFragment()).commit()
    }

    class NotificationsPreferenceFragment : PreferenceFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val context = activity
            preferenceScreen = preferenceManager.createPreferenceScreen(context)

            // One section per set of keys: USER_ROOM shares INSTANT_MEETING's keys and SPACE
            // shares CHANNEL's, and UNKNOWN has none.
            val sections = listOf(
                Enums.ConversationTypes.SINGLE to R.string.notifications_settings_single,
                Enums.ConversationTypes.GROUP to R.string.notifications_settings_group,
                Enums.ConversationTypes.INSTANT_MEETING to R.string.notifications_settings_instant_meetings,
                Enums.ConversationTypes.CHANNEL to R.string.notifications_settings_spaces_and_channels
            )
            for ((type, title) in sections) {
                val category = PreferenceCategory(context)
                category.setTitle(title)
                preferenceScreen.addPreference(category)
                for ((key, switchTitle) in listOf(
                    type.notificationID to R.string.notifications_settings_notifications,
                    type.vibrationID to R.string.notifications_settings_vibration,
                    type.soundID to R.string.notifications_settings_sound
                )) {
                    val switch = SwitchPreference(context)
                    switch.key = key
                    switch.setTitle(switchTitle)
                    // Unset keys are read as enabled
                    switch.setDefaultValue(true)
                    category.addPreference(switch)
                }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }
}
