// Stand-in for the zextrasauth sign-in library: the host app's handle on the session (sign-in on the server's /zx/auth/login, session checks, logout).
package com.jalretia.zextrasauth

import android.content.Context
import com.jalretia.zextrasauth.data.local.JalretiaAccountDao
import com.jalretia.zextrasauth.data.local.PreferencesDao
import com.jalretia.zextrasauth.data.models.JalretiaAccount
import com.jalretia.zextrasauth.screens.ZxAuthActivity
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class ZxAuth(
    private val context: Context,
    val preferencesDao: PreferencesDao,
    private val jalretiaAccountDao: JalretiaAccountDao
) {
    private val client = OkHttpClient()

    /** The stored account of this app, or the first one of a sibling app when nobody is signed in. */
    val currentAccount: JalretiaAccount?
        get() = jalretiaAccountDao.getCurrent()

    fun isLoggedIn() = preferencesDao.isBasicLoginDataSet()

    /**
     * Signs in with e-mail and password on [server] ("https://" when no scheme is given), keeps the
     * session in preferencesDao and the account in the accounts provider. [onResult] gets null on
     * success, else the message to show; it runs on a background thread.
     */
    fun signIn(server: String, email: String, password: String, onResult: (error: String?) -> Unit) {
        val base = if (server.contains("://")) server.trimEnd('/') else "https://${server.trimEnd('/')}"
        val url = "$base/zx/auth/login".toHttpUrlOrNull()
        if (url == null || email.isEmpty() || password.isEmpty()) {
            onResult(context.getString(R.string.zxauth_error_fields))
            return
        }
        val body = JSONObject().put("email", email).put("password", password).toString()
            .toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(url).header("User-Agent", ZxAuthConfig.userAgent).post(body).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onResult(context.getString(R.string.zxauth_error_unreachable, e.message))
            }

            override fun onResponse(call: Call, response: Response) {
                val error = response.use {
                    when {
                        it.code == 401 -> context.getString(R.string.zxauth_error_credentials)
                        !it.isSuccessful -> context.getString(R.string.zxauth_error_server, it.code)
                        else -> try {
                            val json = JSONObject(it.body!!.string())
                            preferencesDao.userUUID = json.getString("user_id")
                            preferencesDao.email = json.getString("email")
                            preferencesDao.fullName = json.getString("name")
                            preferencesDao.server = json.optString("server", base)
                            preferencesDao.zmAuthToken = json.getString("zm_auth_token")
                            preferencesDao.loginWithQRCode = false
                            jalretiaAccountDao.updateData(password)
                            null
                        } catch (e: JSONException) {
                            context.getString(R.string.zxauth_error_server, it.code)
                        }
                    }
                }
                onResult(error)
            }
        })
    }

    /** Opens the sign-in screen when there is no session. */
    fun manageSessionValidity() {
        if (!isLoggedIn()) ZxAuthActivity.start(context)
    }

    /**
     * The server refused the session token: signs in again with the stored account and lets the host
     * app start its session again, else asks the user.
     */
    fun tryToUpdateSession() {
        val account = currentAccount
        if (account == null) {
            expireSession(null)
            return
        }
        signIn(account.server, account.email, account.password) { error ->
            if (error == null) ZxAuthConfig.performOnLoginSuccess() else expireSession(error)
        }
    }

    /** The host app's first login failed: the user signs in again. */
    fun showLoginError(message: String) = expireSession(message)

    private fun expireSession(message: String?) {
        preferencesDao.clearUserData()
        ZxAuthActivity.start(context, message)
    }

    fun logout(context: Context) {
        preferencesDao.clearAll()
        ZxAuthConfig.clearAppDataCode()
        ZxAuthActivity.start(context)
    }

    fun clearData() = preferencesDao.clearAll()
}
