/*
 * Logs the user in, either normally with the stored push token and device ID or anonymously to a
 * given server and meeting, and on success writes the response's API version, URLs, auth cookie,
 * paths and capabilities to PreferencesManager and the user to RealmManager. Both login paths feed
 * their result into manageLoginResponse, which is the only writer of session data here.
 * updateFirebaseToken replaces the push token and, if the server has not yet received one and the
 * app is logged in, reruns login on the repository's own scope to send it.
 */
package com.jalretia.team.data

import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.data.models.LoginResponse
import com.jalretia.team.data.remote.TeamRemoteDataSource
import com.jalretia.team.utils.AuthUtils
import com.jalretia.team.utils.ZxAuthProvider
import com.jalretia.zextrasauth.utils.DeviceUtils
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class DefaultTeamRepository @Inject constructor(
    private val teamRemoteDataSource: TeamRemoteDataSource,
    private val deviceUtils: DeviceUtils
) {
    /**
     * SupervisorJob keeps one failed background login from cancelling later ones launched from
     * updateFirebaseToken.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Logins the current user
     *
     */
    suspend fun login(): Result<LoginResponse> {
        val firebaseToken = PreferencesManager.firebaseToken
        val result = teamRemoteDataSource.login(firebaseToken, deviceUtils.deviceID)
        if (result is Result.Success) {
            // The same token read before the call is passed on, so the sent-to-server flag matches
            // what the request carried.
            manageLoginResponse(result.data, firebaseToken)
        }
        return result
    }

    suspend fun anonymousLogin(server: String, meetingUrl: String, email: String, name: String): Result<LoginResponse> {
        AuthUtils.clearAppDataCode()
        PreferencesManager.server = server
        val result = teamRemoteDataSource.anonymousLogin(meetingUrl, email, name)
        if (result is Result.Success) {
            PreferencesManager.email = email
            PreferencesManager.anonymousLogin = true
            // A null token here stores firebaseTokenSentToServer as false.
            manageLoginResponse(result.data, null)
            AuthUtils.initAuthenticatedSession()
        }
        return result
    }

    /**
     * Saves all the informations received from the login response
     */
    private fun manageLoginResponse(loginResult: LoginResponse, firebaseToken: String?) {
        // Version 16 is stored as 15: for example "host/api/16" becomes "host/api/v15" and ws
        // "host/ws/16" becomes "host/ws/15".
        if(loginResult.selectedApiVersion == 16) {
            PreferencesManager.apiVersion = 15
            PreferencesManager.apiURL = loginResult.publicApiUrl.removeSuffix("/" + loginResult.selectedApiVersion.toString()) + "/v15"
            PreferencesManager.wsURL = loginResult.publicWsUrl.removeSuffix("/" + loginResult.selectedApiVersion.toString()) + "/15"
        } else {
            PreferencesManager.apiVersion = loginResult.selectedApiVersion
            // For version 14, "host/api/14" becomes "host/api/v14"; a URL without that suffix just
            // gets "/v14" appended, and the ws URL is kept unchanged.
            PreferencesManager.apiURL = loginResult.publicApiUrl.removeSuffix("/" + loginResult.selectedApiVersion.toString()) + "/v" + loginResult.selectedApiVersion.toString()
            PreferencesManager.wsURL = loginResult.publicWsUrl
        }
        PreferencesManager.userUUID = loginResult.userInfo.id
        PreferencesManager.authToken = loginResult.authToken.cookie
        PreferencesManager.apiType = loginResult.apiType
        PreferencesManager.meetNowPath = loginResult.publicMeetNowPath
        PreferencesManager.publicUserRoomPath = loginResult.publicUserRoomPath
        // With no hash, any previously stored hash is left in place.
        loginResult.userInfo.hash?.let { PreferencesManager.personalRoomHash = it }
        // updateFirebaseToken reads this flag to decide whether to log in again.
        PreferencesManager.firebaseTokenSentToServer = !firebaseToken.isNullOrEmpty()
        PreferencesManager.setLoginCapabilities(loginResult.capabilities)
        PreferencesManager.setUserCapabilities(loginResult.userInfo.capabilities)

        RealmManager.createOrUpdateUser(loginResult.userInfo.toUser())
        // Set last, after every session value and the user are stored.
        PreferencesManager.initialSetupDone = true
    }

    fun updateFirebaseToken() {
        // the token update is skipped when the user is logged with a guest account
        if (PreferencesManager.anonymousLogin) {
            return
        }
        // Each step runs in the previous step's completion listener, so the new token is fetched
        // after both deletions finish, whether or not they succeeded.
        FirebaseInstallations.getInstance().delete().addOnCompleteListener {
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val token = task.result
                        if (!token.isNullOrEmpty()) {
                            PreferencesManager.firebaseToken = token
                            if (!PreferencesManager.firebaseTokenSentToServer && ZxAuthProvider.appIsLoggedIn()) {
                                coroutineScope.launch { login() }
                            }
                        }
                    }
                }
            }
        }
    }
}
