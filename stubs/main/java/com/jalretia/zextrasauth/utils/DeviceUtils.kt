// Stand-in for the zextrasauth sign-in library: a device id, made once and kept in the app's private preferences.
package com.jalretia.zextrasauth.utils

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject

class DeviceUtils @Inject constructor(@ApplicationContext context: Context) {
    private val sharedPreferences = context.getSharedPreferences("com.jalretia.zextrasauth.device", Context.MODE_PRIVATE)

    val deviceID: String
        get() = sharedPreferences.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { sharedPreferences.edit().putString("device_id", it).apply() }
}
