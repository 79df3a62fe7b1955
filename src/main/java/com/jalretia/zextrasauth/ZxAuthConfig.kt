/*
 * Holds the host app's callbacks and Application in process-wide state, and builds a User-Agent
 * string from them. The host calls init once. It stores the lambdas, picks callingApp from the
 * package name and then tries to update the TLS security provider. Reading any lateinit field
 * before that call throws UninitializedPropertyAccessException. userAgent and appVersion are
 * worked out again on every read from the stored Application.
 */
package com.jalretia.zextrasauth

import android.app.Application
import android.content.Context
import android.os.Build
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.jalretia.zextrasauth.common.Enums
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext

object ZxAuthConfig {
    internal lateinit var onLoginPageShowedCode: () -> Unit
    internal lateinit var showEnterMeetingPageCode: () -> Unit
    internal lateinit var performOnLoginSuccess: () -> Unit
    internal lateinit var clearAppDataCode: () -> Unit
    internal lateinit var logOnCrashlytics: (isInfoLog: Boolean, message: String) -> Unit
    internal lateinit var application: Application
    internal lateinit var callingApp: Enums.JalretiaApps

    /**
     * Looked up from the package manager on every read; any failure leaves the placeholder value
     * instead of throwing.
     */
    private val appVersion: String
        get() {
            var version = " undefined"
            try {
                val pinfo = application.packageManager.getPackageInfo(application.packageName, 0)
                version = pinfo.versionName
            } catch (ignored: Exception) {
            }
            return version
        }

    /**
     * Joins app name, platform, version, SDK level and device model with " - ", so versionName 1.0
     * on SDK 30 gives the app name, then "Android - v1.0 - API30", then the model.
     */
    val userAgent: String
        get() = "${callingApp.appName} - Android - v$appVersion - API${Build.VERSION.SDK_INT} - ${Build.MODEL}"

    private fun initializeSSLContext(mContext: Context) {
        // The two steps have separate try blocks, so init still finishes when Play services are
        // missing or need repair.
        try {
            SSLContext.getInstance("TLSv1.2")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        try {
            ProviderInstaller.installIfNeeded(mContext.applicationContext)
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        }
    }

    fun init(
        application: Application,
        performOnLoginSuccess: () -> Unit,
        clearAppDataCode: () -> Unit,
        onLoginPageShowedCode: () -> Unit = {},
        showEnterMeetingPageCode: () -> Unit = {},
        logOnCrashlytics: (isInfoLog: Boolean, message: String) -> Unit = { _, _ -> }
    ) {
        this.application = application
        this.performOnLoginSuccess = performOnLoginSuccess
        this.clearAppDataCode = clearAppDataCode
        this.onLoginPageShowedCode = onLoginPageShowedCode
        this.showEnterMeetingPageCode = showEnterMeetingPageCode
        this.logOnCrashlytics = logOnCrashlytics
        // The first enum entry whose appId is a prefix of the package name wins, so entry order
        // decides between overlapping ids; with no match CHATS is used.
        callingApp = Enums.JalretiaApps.values().find {
            application.packageName.startsWith(it.appId)
        } ?: Enums.JalretiaApps.CHATS
        initializeSSLContext(application)
    }
}
