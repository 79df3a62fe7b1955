/*
 * Manages the session lifecycle: it wipes local persisted data, starts an authenticated session
 * and schedules an hourly background sync alarm. init must run before initAuthenticatedSession,
 * because the lateinit repository is read inside the launched coroutine. initAuthenticatedSession
 * fetches a Firebase token if none is stored and logs in for non-anonymous sessions. Once setup is
 * done, it connects the socket and schedules the sync.
 */
package com.jalretia.team.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import com.jalretia.team.Activities.Main.MainActivity
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.FileManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.R
import com.jalretia.team.Services.Receivers.BackgroundSyncReceiver
import com.jalretia.team.data.DefaultTeamRepository
import com.jalretia.team.data.Result

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object AuthUtils {

    const val TAG = "AuthUtils"

    /**
     * The SupervisorJob keeps the scope usable after a child coroutine fails. Main.immediate runs
     * the launch body straight away when the caller is already on the main thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Set only by init; reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var teamRepository: DefaultTeamRepository

    fun init(teamRepository: DefaultTeamRepository) {
        AuthUtils.teamRepository = teamRepository
    }

    fun logout(context: Context) {
        ZxAuthProvider.performLogout(context)
    }

    fun clearAppDataCode() {
        PreferencesManager.clearSharedPreferences()
        RealmManager.dropAll()
        FileManager.clearDownloadDirectory()
    }

    /**
     * Does nothing unless the anonymous flag is set, and it also wipes all local app data.
     */
    fun clearAnonymousLogin() {
        if (PreferencesManager.anonymousLogin) {
            ZxAuthProvider.clearData()
            clearAppDataCode()
        }
    }

    fun initAuthenticatedSession() {
        val context = TeamApplication.context

        // Captured before launching, so the first-usage decision uses the flag as it was at call
        // time, even if it changes while the coroutine suspends.
        val isFirstAppUsage = !PreferencesManager.initialSetupDone

        coroutineScope.launch {
            if (PreferencesManager.firebaseToken.isNullOrEmpty()) {
                teamRepository.updateFirebaseToken()
            }

            // Only non-anonymous sessions log in
            if (!PreferencesManager.anonymousLogin) {
                val responseLogin = teamRepository.login()
                // Only the first usage acts on the login result: failure reports the error code
                // and returns, skipping the socket and sync. On later usages a failed login is
                // ignored.
                if (isFirstAppUsage) {
                    when (responseLogin) {
                        is Result.Success -> {
                            MainActivity.start(context)
                        }
                        is Result.Failure -> {
                            ZxAuthProvider.appLoginError(
                                    context.getString(R.string.error_generic_try_again) +
                                            "\n" + context.getString(R.string.error) +
                                            ": ${responseLogin.error.code}"
                            )
                            return@launch
                        }
                    }
                }
            }
            // This is read again rather than reusing isFirstAppUsage, so on first usage the block
            // runs only if the flag became true meanwhile.
            if (PreferencesManager.initialSetupDone) {
                if (!WSManager.isConnected()) {
                    WSManager.connectSocket()
                }
                // Background sync
                scheduleBackgroundSync()
            }
        }
    }

    /**
     * Schedules an hourly background sync
     */
    fun scheduleBackgroundSync() {
        val context = TeamApplication.teamContext
        val alarmIntent = Intent(context.applicationContext, BackgroundSyncReceiver::class.java)
        // The fixed request code and receiver intent give the same PendingIntent on each call, so
        // setRepeating replaces the existing alarm instead of adding another.
        val pendingIntent = PendingIntent.getBroadcast(
                context.applicationContext, 0, alarmIntent, Utils.getPendingIntentFlags()
        )
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        try {
            // repeating 1hour later
            manager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                    AlarmManager.INTERVAL_HOUR,
                    pendingIntent
            )
        } catch (e: Exception) {
            // Failures are only logged; callers get no signal that sync was not scheduled.
            Log.e(TAG, "Error on background sync scheduling")
        }
    }
}
