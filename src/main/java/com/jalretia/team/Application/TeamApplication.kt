/*
 * Sets up process-wide state when the app starts and exposes it through companion properties, so
 * code without a Context can reach the application, its context, analytics and the current
 * activity. onCreate fills those statics first, applies the saved theme, and initializes and
 * compacts Realm. It then wires authentication, with callbacks for login success, data clearing,
 * the login page and the meeting entry page. Next it registers the foreground observer and
 * activity tracking, clears temporary files, runs version updates, creates notification channels
 * and starts the upload service. Last, the Play Store install referrer is read on first launch and
 * may open a meeting room.
 */
package com.jalretia.team.Application

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.jalretia.team.Activities.Call.EnteringMeetingActivity
import com.jalretia.team.Events.GlobalUploadBroadcastReceiver
import com.jalretia.team.Extend.utf8Decode
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.FileManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Realtime.NotificationsManager
import com.jalretia.team.data.DefaultTeamRepository
import com.jalretia.team.utils.AuthUtils
import com.jalretia.team.utils.Utils
import com.jalretia.team.utils.ZxAuthProvider
import com.jalretia.zextrasauth.ZxAuth
import com.jalretia.zextrasauth.ZxAuthConfig
import dagger.hilt.android.HiltAndroidApp
import io.realm.Realm
import javax.inject.Inject
import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.observer.request.RequestObserver

@HiltAndroidApp
open class TeamApplication : Hilt_TeamApplication() {

    /**
     * Injected by Hilt during super.onCreate, so it can be used only after that call.
     */
    @Inject
    lateinit var teamRepository: DefaultTeamRepository

    @Inject
    lateinit var  zxAuth: ZxAuth

    companion object {
        const val TAG = "TeamApplication"
        /**
         * These lateinit statics are set in onCreate; reading them before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var application: Application
        lateinit var context: Context
        val teamContext:  Context
        get() {
            return context
        }
        lateinit var firebaseAnalytics: FirebaseAnalytics
        lateinit var activityLifeCycleCallbackImplementation: ActivityLifeCycleCallbackImplementation
        /**
         * Reads the activity held by the lifecycle callback object created in onCreate; it is
         * nullable, and the callers below check for null before starting anything.
         */
        val currentActivity: Activity?
            get() = activityLifeCycleCallbackImplementation.currentActivity
        val applicationInstance: Application
            get() = application

    }


    override fun onCreate() {
        super.onCreate()

        application = this

        context = applicationContext

        activityLifeCycleCallbackImplementation = ActivityLifeCycleCallbackImplementation()

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        AppCompatDelegate.setDefaultNightMode(PreferencesManager.selectedTheme)

        Realm.init(this.applicationContext)

        // Compact Realm DB
        val configuration = Realm.getDefaultConfiguration()
        // Without a default Realm configuration, onCreate returns here and skips auth setup,
        // observer registration, the upload service and referrer handling.
        if (configuration != null) {
            Realm.compactRealm(configuration)
        } else
            return

        //main session initialization
        AuthUtils.init(teamRepository)
        ZxAuthProvider.init(zxAuth)

        // The login page callback drops a live socket and marks initial setup as not done. The
        // meeting page callback does nothing when no activity is current.
        ZxAuthConfig.init(this,
                performOnLoginSuccess = { AuthUtils.initAuthenticatedSession() },
                clearAppDataCode = {
                    AuthUtils.clearAppDataCode()
                },
                onLoginPageShowedCode = {
                    if (WSManager.isConnected()) WSManager.disconnectSocket()
                    PreferencesManager.initialSetupDone = false
                    teamRepository.updateFirebaseToken()
                },
                showEnterMeetingPageCode = {
                    val activity = currentActivity ?: return@init
                    EnteringMeetingActivity.start(context = activity, null)
                })

        // Registered after AuthUtils and ZxAuthProvider are initialized, because its foreground
        // handler calls both.
        ProcessLifecycleOwner.get().lifecycle.addObserver(TeamAppObserver())

        // These callbacks feed currentActivity, which the meeting page callback and the referrer
        // handler depend on.
        registerActivityLifecycleCallbacks(activityLifeCycleCallbackImplementation)


        FileManager.clearTempFilesDirectory()

        /* Check if the version of the app has changed and perform update operations */
        Utils.checkVersionAndUpdate()

        /* Create Notification Channels */
        NotificationsManager.createNotificationChannels()

        /* Init upload service */

        UploadServiceConfig.initialize(
                context = this,
                defaultNotificationChannel = "com.jalretia.team.notifications.upload.channel",
                debug = false)

        // Bound to the process lifecycle, this observer routes upload request events to
        // GlobalUploadBroadcastReceiver.
        RequestObserver(this, ProcessLifecycleOwner.get(), GlobalUploadBroadcastReceiver()).register()

        // Runs on every process start, unlike the foreground observer, which skips this while a
        // call is active.
        AuthUtils.clearAnonymousLogin()


        managePlayStoreReferralLink()
    }

    private fun managePlayStoreReferralLink(){
        // The flag is stored right after the asynchronous connection is requested, not when a
        // result arrives, so once it is saved later launches do not query the referrer again.
        if(!PreferencesManager.installReferrerEvaluated) {
            val referrerClient = InstallReferrerClient.newBuilder(this).build()
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            // Connection established
                            val response = referrerClient.installReferrer
                            // A null referrer makes both derived values null, so no meeting is
                            // opened.
                            val referrerUrl: String? = response.installReferrer
                            // substringAfter returns the whole string when the key is missing. For
                            // "utm_source=My%20Room&utm_content=jalretia-team", meetingId is
                            // "jalretia-team" and roomName is utf8Decode of "My%20Room".
                            val meetingId = referrerUrl?.substringAfter("utm_content=")
                            val roomName = referrerUrl?.substringAfter("utm_source=")?.substringBefore("&utm_content=")?.utf8Decode()

                            // A meeting opens only for that exact utm_content value, and only when
                            // an activity is current to start it from.
                            if (roomName != null && meetingId == "jalretia-team") {
                                val activity = currentActivity
                                if (activity != null) EnteringMeetingActivity.start(context = activity, roomName)
                            }

                            referrerClient.endConnection()
                        }
                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            // API not available on the current Play Store app
                            referrerClient.endConnection()
                        }
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            // Connection couldn't be established
                            referrerClient.endConnection()
                        }
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {
                }
            })

            PreferencesManager.installReferrerEvaluated = true
        }
    }
}
