/*
 * Reacts to the whole app entering and leaving the foreground through process lifecycle events. On
 * start it clears the shared background flag, all notifications and the launcher badge, and purges
 * temporary Realm records. It then checks the session and either starts the authenticated session
 * or drops the socket, and finally resumes any active call. On stop it sets the flag again. Unless
 * a call is active, it also clears the requested-users cache and disconnects the socket; during a
 * call it moves the call to background mode instead.
 */
package com.jalretia.team.Application

import android.app.Activity
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jalretia.team.Activities.Call.EnteringMeetingActivity
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Network.NetworkUtils
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Managers.Realtime.NotificationsManager
import com.jalretia.team.Managers.Realtime.RealtimeManager
import com.jalretia.team.utils.AuthUtils
import com.jalretia.team.utils.Const
import com.jalretia.team.utils.Utils
import com.jalretia.team.utils.ZxAuthProvider
import com.jalretia.zextrasauth.extensions.isLoginActivity
import me.leolin.shortcutbadger.ShortcutBadger

class TeamAppObserver : LifecycleObserver {

    companion object {
        const val TAG = "TeamAppObserver"
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        Log.d(TAG, "FOREGROUND!")

        RealtimeManager.isBackground = false
        // Read before the cleanup below; the validity check later uses it to skip the meeting
        // entry screen.
        val lastActivity: Activity? = TeamApplication.currentActivity
        NotificationManagerCompat.from(TeamApplication.teamContext).cancelAll()


        ShortcutBadger.removeCount(TeamApplication.teamContext)

        RealmManager.deleteAllTemporaryFileMessages()

        RealmManager.deleteAllNotFoundMessages()

        RealmManager.deleteAllIsWritingMessages()
        RealmManager.deleteAllMeetingSessions()

        // Runs before the validity check below, which reads PreferencesManager.anonymousLogin.
        if (!CallManager.isActive) {
            AuthUtils.clearAnonymousLogin()
        }

        // Session validity is checked only outside the login screen, only for non-anonymous
        // logins, and only when the last activity is not the meeting entry screen.
        val checkValidity: Boolean =
            (!( TeamApplication.currentActivity?.isLoginActivity() ?: false) && !PreferencesManager.anonymousLogin &&
                    lastActivity !is EnteringMeetingActivity)
        if (checkValidity) {
            ZxAuthProvider.manageSessionValidity()
        }

        if (ZxAuthProvider.appIsLoggedIn()) {
            AuthUtils.initAuthenticatedSession()
        } else {

            WSManager.disconnectSocket()
        }

        // Free internal memory in megabytes is compared with the app's minimum threshold, and a
        // notification is shown when it falls below it.
        if (Utils.getAvailableInternalMemorySizeMB() < Const.MIN_SAFE_MEMORY_REQUIRED) {
            NotificationsManager.showLowMemoryNotification()
        }
         if(CallManager.isActive) {
            CallManager.exitBackgroundMode()
        }

        if (CallManager.youHaveBeenKicked) {
            Utils.showVideoCallKickMember(null)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        Log.d(TAG, "BACKGROUND!")
        RealtimeManager.isBackground = true
        // During a call the socket stays connected and the cached requested users are kept.
        if (!CallManager.isActive) {
            NetworkUtils.alreadyRequestedUsers.clear()
            WSManager.disconnectSocket()
        } else {
            CallManager.enterBackgroundMode()
        }

    }
}
