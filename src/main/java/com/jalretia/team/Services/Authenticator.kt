/*
 * Gives the platform account manager an authenticator that keeps no state and does no account
 * work. The two calls that may return a Bundle, addAccount and confirmCredentials, return null,
 * and the other five overrides throw UnsupportedOperationException, so a caller asking for tokens,
 * labels, credential updates, properties or features gets that exception.
 */
package com.jalretia.team.Services

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.content.Context
import android.os.Bundle

class Authenticator
/**
 * Simple constructor
 *
 * @param context The context used by the authenticator
 */
    (context: Context) : AbstractAccountAuthenticator(context) {

    override fun addAccount(response: AccountAuthenticatorResponse, accountType: String,
                            authTokenType: String?, requiredFeatures: Array<String>?,
                            options: Bundle?): Bundle? {
        // Null returns no result bundle, so no account is created through this authenticator.
        return null
    }

    override fun confirmCredentials(response: AccountAuthenticatorResponse, account: Account,
                                    options: Bundle): Bundle? {
        return null
    }

    override fun getAuthToken(response: AccountAuthenticatorResponse, account: Account,
                              authTokenType: String, options: Bundle): Bundle {
        // Every token request ends in this exception, so this class never issues a token.
        throw UnsupportedOperationException()
    }

    override fun getAuthTokenLabel(authTokenType: String): String {
        throw UnsupportedOperationException()
    }

    override fun updateCredentials(response: AccountAuthenticatorResponse, account: Account,
                                   authTokenType: String, options: Bundle): Bundle {
        throw UnsupportedOperationException()
    }

    override fun editProperties(response: AccountAuthenticatorResponse, accountType: String): Bundle {
        throw UnsupportedOperationException()
    }

    override fun hasFeatures(response: AccountAuthenticatorResponse, account: Account,
                             features: Array<String>): Bundle {
        throw UnsupportedOperationException()
    }
}
