/*
 * Stores and reads saved login accounts for every JalretiaApps entry, each through its own content
 * provider URI, and passes passwords through CryptUtils on the way in and out. getAllForApp is the
 * only read path. getAll joins its results over all entries in enum order, and getCurrent and the
 * removal methods build on that list. updateData first clears old rows through removeOld, then
 * inserts one fresh row for ZxAuthConfig.callingApp built from PreferencesDao values.
 * ZxAuthConfig.init and those preferences must be set before it runs.
 */
package com.jalretia.zextrasauth.data.local

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import com.jalretia.zextrasauth.ZxAuthConfig
import com.jalretia.zextrasauth.common.Enums
import com.jalretia.zextrasauth.data.models.JalretiaAccount
import com.jalretia.zextrasauth.utils.CryptUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject

/**
 * Each JalretiaApps entry has its own content provider URI. Passwords are stored there encrypted
 * through cryptUtils.
 */
class JalretiaAccountDao @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferencesDao: PreferencesDao,
    private val cryptUtils: CryptUtils,
) {
    private val contentResolver: ContentResolver
        get() = context.contentResolver

    /**
     * Returns an empty list when the provider gives no cursor or no rows; the cursor is closed in
     * finally even if decryption or a column read throws.
     */
    private fun getAllForApp(app: Enums.JalretiaApps): List<JalretiaAccount> {
        val accountList = mutableListOf<JalretiaAccount>()
        val projection = arrayOf(
            "_id",
            "uuid",
            "email",
            "password",
            "server",
            "fullName",
            "loginWithQRCode",
            "creationDate"
        )

        val cursor = contentResolver.query(app.contentUri, projection, null, null, null)
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val id = cursor.getString(cursor.getColumnIndex("uuid"))
                    val email = cursor.getString(cursor.getColumnIndex("email"))
                    val passwordEncrypted = cursor.getString(cursor.getColumnIndex("password"))
                    val password = cryptUtils.decrypt(passwordEncrypted)
                    val server = cursor.getString(cursor.getColumnIndex("server"))
                    val fullName = cursor.getString(cursor.getColumnIndex("fullName"))
                    // Only the stored value 1 becomes true; any other integer reads as a non-QR
                    // login.
                    val withQRCode = cursor.getInt(cursor.getColumnIndex("loginWithQRCode"))
                    val creationDate = cursor.getLong(cursor.getColumnIndex("creationDate"))
                    accountList.add(
                        JalretiaAccount(
                            id = id,
                            email = email,
                            password = password,
                            server = server,
                            fullName = fullName,
                            loginWithQRCode = withQRCode == 1,
                            creationDate = creationDate,
                            appId = app
                        )
                    )
                } while (cursor.moveToNext())
            }
        } finally {
            cursor?.close()
        }

        return accountList
    }

    fun getAll(): List<JalretiaAccount> {
        return Enums.JalretiaApps.values().fold(mutableListOf<JalretiaAccount>()) { acc, app ->
            acc.apply {
                addAll(getAllForApp(app))
            }
        }
    }

    fun getCurrent(): JalretiaAccount? {
        val accounts = getAll()
        // When preferences hold complete login data, only an account matching both the saved email
        // and the saved QR flag is returned, or null if none matches.
        if (preferencesDao.isBasicLoginDataSet()) {
            val account = accounts.find {
                it.email == preferencesDao.email && it.loginWithQRCode == preferencesDao.loginWithQRCode
            }
            return account
        } else {
            // Otherwise the first account is kept unless a QR-code account comes later: for [A
            // password, B QR, C QR], A is taken, B replaces it, and C is ignored because B is
            // already QR.
            var preferredAccount: JalretiaAccount? = null
            accounts.forEach {
                if (preferredAccount == null)
                    preferredAccount = it
                else if ((!preferredAccount!!.loginWithQRCode) && it.loginWithQRCode)
                    preferredAccount = it
            }
            return preferredAccount
        }
    }

    fun updateData(password: String) {
        // Old rows go first so that after the insert only the new account remains, either for this
        // app or for all apps when logging in by QR code.
        removeOld()

        val values = ContentValues(7).apply {
            // This random uuid is read back as JalretiaAccount.id, which the removal methods pass
            // to delete.
            put("uuid", UUID.randomUUID().toString())
            put("email", preferencesDao.email)
            put("password", cryptUtils.encrypt(password))
            put("server", preferencesDao.server)
            put("fullName", preferencesDao.fullName)
            put("loginWithQRCode", if (preferencesDao.loginWithQRCode) 1 else 0)
            put("creationDate", System.currentTimeMillis())
        }

        contentResolver.insert(ZxAuthConfig.callingApp.contentUri, values)
    }

    fun removeAll() {
        // Each app is handled in its own try, so a failing provider for one entry does not stop
        // removal in the others; one delete is issued per account id.
        Enums.JalretiaApps.values().forEach { app ->
            try {
                getAllForApp(app)
                    .map { it.id }
                    .forEach { id ->
                        contentResolver.delete(app.contentUri, null, arrayOf(id))
                    }
            } catch (ignored: Exception) {
            }
        }
    }

    private fun removeAllForCurrentApp() {
        try {
            val accountsIds = getAllForApp(ZxAuthConfig.callingApp)
                .map { it.id }
                .toTypedArray()
            // Skips the delete call when this app has no stored accounts.
            if (accountsIds.isNotEmpty()) {
                contentResolver.delete(
                    ZxAuthConfig.callingApp.contentUri,
                    null,
                    accountsIds
                )
            }
        } catch (ignored: Exception) {
        }
    }

    private fun removeOld() {
        // if QRCode login remove all accounts of all apps
        if (preferencesDao.loginWithQRCode) {
            removeAll()
        } else {
            // remove ONLY all account for current app
            removeAllForCurrentApp()
        }
    }
}
