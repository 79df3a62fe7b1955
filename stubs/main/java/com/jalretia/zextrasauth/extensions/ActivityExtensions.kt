// Stand-in for the zextrasauth sign-in library: tells the sign-in screens from the host app's.
package com.jalretia.zextrasauth.extensions

import android.app.Activity
import com.jalretia.zextrasauth.screens.ZxAuthActivity
import com.jalretia.zextrasauth.screens.qrscanner.QRScannerActivity
import com.jalretia.zextrasauth.screens.twofactors.TwoFactorsLoginActivity

fun Activity.isLoginActivity(): Boolean =
    this is ZxAuthActivity || this is QRScannerActivity || this is TwoFactorsLoginActivity
