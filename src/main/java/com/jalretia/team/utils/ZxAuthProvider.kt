package com.jalretia.team.utils

import android.content.Context
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.zextrasauth.ZxAuth
import com.jalretia.zextrasauth.data.local.PreferencesDao

/**
 * The app's way to the sign-in library: session state, checks, logout. init() must run first.
 */
object ZxAuthProvider {

    private lateinit var zxAuth: ZxAuth

    fun init(zxAuth: ZxAuth) {
        ZxAuthProvider.zxAuth = zxAuth
    }

    val preferencesDao: PreferencesDao
        get() = zxAuth.preferencesDao

    /**
     * A named user is logged in once the library holds the basic login data; a guest, once the
     * anonymous login has been set up.
     */
    fun appIsLoggedIn(): Boolean =
        zxAuth.isLoggedIn() || (PreferencesManager.anonymousLogin && PreferencesManager.initialSetupDone)

    /**
     * Opens the sign-in screen when there is no valid session.
     */
    fun manageSessionValidity() = zxAuth.manageSessionValidity()

    /**
     * The server refused the session cookie: the library signs in again or asks the user to.
     */
    fun tryToUpdateSession() = zxAuth.tryToUpdateSession()

    fun performLogout(context: Context) = zxAuth.logout(context)

    fun clearData() = zxAuth.clearData()

    /**
     * The first login failed: the user is sent back to the sign-in screen, which shows the message.
     */
    fun appLoginError(message: String) = zxAuth.showLoginError(message)
}
