// Stand-in for the zextrasauth sign-in library: the apps that share sign-in accounts, each with its accounts provider.
package com.jalretia.zextrasauth.common

import android.net.Uri

object Enums {
    enum class JalretiaApps(val appId: String, val appName: String, val contentUri: Uri) {
        TEAM("com.jalretia.team", "Team", Uri.parse("content://com.jalretia.team.zextrasauth.accounts/accounts")),
        CHATS("com.jalretia.chats", "Chats", Uri.parse("content://com.jalretia.chats.zextrasauth.accounts/accounts"))
    }
}
