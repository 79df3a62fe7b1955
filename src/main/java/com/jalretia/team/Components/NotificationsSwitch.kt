/*
 * Shows a per-conversation notification toggle, or explains why notifications are off and links to
 * where they can be turned back on. setupNotificationsSwitch runs its checks in order. It first
 * hides the view for conversations where muting does not apply, then checks app-wide
 * notifications, then the Android channel on API 26 and up or a shared preference below that; only
 * when all pass is the switch itself shown. Each toggle saves the mute state to the server or to
 * Realm, and each path ends by calling setupNotificationsSwitch again.
 */
package com.jalretia.team.Components

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.os.Build
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import com.jalretia.team.Activities.Settings.NotificationsSettingsActivity
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import android.widget.Toast

class NotificationsSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs)
{
	init
	{
		val attributes: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.NotificationsSwitch, 0 , 0)
		try { }
		finally { attributes.recycle() }
		
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		inflater.inflate(R.layout.component_notifications_switch_layout, this, true)
	}
	
	fun setupNotificationsSwitch(conversation: Conversation)
	{
		val applicationContext: Context = TeamApplication.teamContext
		// The activity is captured once per setup call; click handlers and network callbacks skip
		// the steps that need it when it was null.
		val activity = TeamApplication.currentActivity
		
		// Hidden for user rooms, instant meetings and spaces or channels the user is not a member of
		if((conversation.isUserRoom() || conversation.getConversationType() === Enums.ConversationTypes.INSTANT_MEETING
				|| (conversation.isSpaceOrChannel() && !conversation.isMember(PreferencesManager.userUUID))))
		{
			visibility=View.GONE
			return
		}
		
		/* Show the view */
		visibility=View.VISIBLE
		
		// App-wide notifications being off outranks every per-conversation setting, so the switch
		// is hidden and tapping the row opens the system settings.
		if (!NotificationManagerCompat.from(applicationContext).areNotificationsEnabled())
		{
			findViewById<TextView>(R.id.notifications_toggle_text).text =
				applicationContext.getString(R.string.app_notifications_disabled_click_here)
			findViewById<SwitchCompat>(R.id.switch_notifications).visibility = View.GONE
			/* Open android notifications settings */
			findViewById<RelativeLayout>(R.id.notification_container).setOnClickListener {
				if (activity == null) return@setOnClickListener
				Utils.goToNotificationsSettings(activity)
			}
			return
		}
		
		/* Check android channel settings */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			val notificationManager =  applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
			val channel = notificationManager.getNotificationChannel(conversation.getConversationType().channelID)
			// A channel that exists with importance below IMPORTANCE_MIN counts as disabled; a
			// null channel passes through to the switch.
			if (channel != null && channel.importance < NotificationManager.IMPORTANCE_MIN)
			{
				findViewById<TextView>(R.id.notifications_toggle_text).text =
					applicationContext.getString(R.string.notification_disabled_from_settings)
				findViewById<SwitchCompat>(R.id.switch_notifications).visibility = View.GONE
				/* Open specific channel settings */ findViewById<RelativeLayout>(R.id.notification_container).setOnClickListener {
					if (activity == null) return@setOnClickListener
					Utils.goToNotificationChannelSettings(
						activity,
						conversation.getConversationType().channelID
					)
				}
				return
			}
		}
		else
		{
			// Below Android O, the default shared preferences hold one flag per conversation type;
			// a missing key reads as true, so notifications count as enabled.
			if (!PreferenceManager.getDefaultSharedPreferences(applicationContext)
					.getBoolean(conversation.getConversationType().notificationID, true))
			{
				findViewById<TextView>(R.id.notifications_toggle_text).text =
					applicationContext.getString(R.string.notification_disabled_from_settings)
				findViewById<SwitchCompat>(R.id.switch_notifications).visibility = View.GONE
				/* Open Team notification settings */
				findViewById<RelativeLayout>(R.id.notification_container).setOnClickListener {
					// Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
					applicationContext.startActivity(
						Intent(
							applicationContext,
							NotificationsSettingsActivity::class.java
						).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					)
					activity?.overridePendingTransition(R.anim.enter, R.anim.exit)
				}
				return
			}
		}
		
		findViewById<SwitchCompat>(R.id.switch_notifications).visibility = View.VISIBLE
		// The old listener is removed before isChecked is set, so restoring the stored state does
		// not fire a mute request; each completed request calls this method again.
		findViewById<SwitchCompat>(R.id.switch_notifications).setOnCheckedChangeListener(null)
		findViewById<SwitchCompat>(R.id.switch_notifications).isChecked =
			conversation.notificationsEnabled()
		// A tap anywhere on the row toggles the switch, which then runs the checked-change
		// listener below.
		findViewById<RelativeLayout>(R.id.notification_container).setOnClickListener(View.OnClickListener {
			findViewById<SwitchCompat>(R.id.switch_notifications).toggle()
		})
		findViewById<TextView>(R.id.notifications_toggle_text).text =
			if (findViewById<SwitchCompat>(R.id.switch_notifications).isChecked) applicationContext.getString(
				R.string.enabled
			).capitalize()
			else applicationContext.getString(R.string.disabled).capitalize()
		findViewById<SwitchCompat>(R.id.switch_notifications).setOnCheckedChangeListener { _, isChecked ->
			val activeStatus =
				if (isChecked) Enums.ConversationNotificationStatus.ACTIVE else Enums.ConversationNotificationStatus.MUTED
			// When PreferencesManager.apiVersion is 10 or more, the state is sent to the server;
			// otherwise it is written only to the local Realm.
			if (PreferencesManager.apiVersion >= 10)
			{
				NetworkManager.muteConversation(
					conversation.uuid,
					activeStatus,
					object : Callback {
						override fun onResponse(call: Call, response: Response)
						{
							// OkHttp callbacks run off the main thread, so the rebuild is posted
							// with runOnUiThread, where setup reads the state again from the
							// conversation.
							activity?.runOnUiThread { setupNotificationsSwitch(conversation) }
						}
						
						override fun onFailure(call: Call, e: IOException)
						{
							if (activity != null) activity.runOnUiThread {
							    Toast.makeText(
                                    TeamApplication.teamContext,
                                    applicationContext.getString(R.string.error_mute_conversation),
                                    Toast.LENGTH_LONG
                                ).show()
								// Rebuilding after the error toast makes the switch show
								// conversation.notificationsEnabled() again rather than the user's
								// tap.
								setupNotificationsSwitch(conversation)
							}
						}
					})
			}
			else
			{
				RealmManager.setConversationNotificationStatus(conversation.uuid, activeStatus)
				// Rebuilt directly on the listener's thread, with no network round trip.
				setupNotificationsSwitch(conversation)
			}
		}
	}
}
