// Stand-in for the zextrasauth sign-in library: an account stored in an app's accounts provider.
package com.jalretia.zextrasauth.data.models

import com.jalretia.zextrasauth.common.Enums

data class JalretiaAccount(
    val id: String,
    val email: String,
    val password: String,
    val server: String,
    val fullName: String,
    val loginWithQRCode: Boolean,
    val creationDate: Long,
    val appId: Enums.JalretiaApps
)
