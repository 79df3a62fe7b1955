/*
 * Wraps one private SharedPreferences file with typed properties for the signed-in user, auth
 * tokens and branding values. Each getter reads straight from the file with a fixed default. Each
 * setter writes through apply(), which updates memory at once and saves to disk in the background.
 * isBasicLoginDataSet checks whether enough login data is present. The two clear methods reset
 * that data, and clearAll keeps a few values across the wipe.
 */
package com.jalretia.zextrasauth.data.local

import android.content.Context
import android.content.SharedPreferences
import com.jalretia.zextrasauth.data.models.SystemType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class PreferencesDao @Inject constructor(@ApplicationContext private val context: Context) {
    private val PREF_NAME = "com.jalretia.zextrasauth.prefs"
    private var sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * String getters fall back to an empty string for an absent key, so the !! holds as long as
     * only these non-null setters write the key.
     */
    var userUUID: String
        get() = sharedPreferences.getString("user_uuid", "")!!
        set(value) {
            sharedPreferences.edit().putString("user_uuid", value).apply()
        }

    var email: String
        get() = sharedPreferences.getString("email", "")!!
        set(value) {
            sharedPreferences.edit().putString("email", value).apply()
        }

    var server: String
        get() = sharedPreferences.getString("server", "")!!
        set(value) {
            sharedPreferences.edit().putString("server", value).apply()
        }

    var fullName: String
        get() = sharedPreferences.getString("name", "")!!
        set(value) {
            sharedPreferences.edit().putString("name", value).apply()
        }

    var loginWithQRCode: Boolean
        get() = sharedPreferences.getBoolean("login_with_qr_code", false)
        set(value) {
            sharedPreferences.edit().putBoolean("login_with_qr_code", value).apply()
        }

    /**
     * Unlike the other flags, this one defaults to true when never set.
     */
    var retryLoginWithQRCode: Boolean
        get() = sharedPreferences.getBoolean("retry_login_with_qr_code", true)
        set(value) {
            sharedPreferences.edit().putBoolean("retry_login_with_qr_code", value).apply()
        }

    var zxAuthToken: String
        get() = sharedPreferences.getString("zx_auth_token", "")!!
        set(value) {
            sharedPreferences.edit().putString("zx_auth_token", value).apply()
        }

    var zmAuthToken: String
        get() = sharedPreferences.getString("zm_auth_token", "")!!
        set(value) {
            sharedPreferences.edit().putString("zm_auth_token", value).apply()
        }

    var zxAuthApiVersion: Int
        get() = sharedPreferences.getInt("auth_api_version", 1)
        set(value) {
            sharedPreferences.edit().putInt("auth_api_version", value).apply()
        }

    var screenLockRequired: Boolean
        get() = sharedPreferences.getBoolean("screen_lock_required", false)
        set(value) {
            sharedPreferences.edit().putBoolean("screen_lock_required", value).apply()
        }

    var systemType: SystemType?
        get() {
            // A missing key, or a stored string that matches no SystemType value, reads as null;
            // setting null removes the key.
            val value = sharedPreferences.getString("system_type", null)
            return SystemType.values().find { it.value == value }
        }
        set(value) {
            sharedPreferences.edit().putString("system_type", value?.value).apply()
        }

    var colorPrimaryHex: String?
        get() = sharedPreferences.getString("primary_color_hex_pref", null)
        set(value) {
            sharedPreferences.edit().putString("primary_color_hex_pref", value).apply()
        }

    var logoUrl: String?
        get() = sharedPreferences.getString("logo_url_pref", null)
        set(value) {
            sharedPreferences.edit().putString("logo_url_pref", value).apply()
        }

    /**
     * Email, user UUID, server and zmAuthToken must all be non-empty;
     * JalretiaAccountDao.getCurrent uses this to choose between matching the saved email and
     * picking a preferred account.
     */
    fun isBasicLoginDataSet(): Boolean {
        return (email.isNotEmpty()
                && userUUID.isNotEmpty()
                && server.isNotEmpty()
                && zmAuthToken.isNotEmpty())
    }

    fun clearUserData() {
        // Emptying email and UUID is enough to make isBasicLoginDataSet return false while tokens
        // and server stay stored.
        email = ""
        userUUID = ""
    }

    fun clearAll() {
        // Values are read before clear() because reading them afterwards would give the defaults;
        // writing them back lets the last email and QR retry choice survive the wipe.
        val email = email
        val retryLoginWithQRCode = retryLoginWithQRCode
        sharedPreferences.edit().clear().apply() // CLEAN local data
        this.email = email
        this.retryLoginWithQRCode = retryLoginWithQRCode
    }
}
