package com.jalretia.team

import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.google.firebase.provider.FirebaseInitProvider
import com.jalretia.team.Application.TeamApplication
import com.jalretia.zextrasauth.data.local.JalretiaAccountProvider
import com.liulishuo.okdownload.OkDownloadProvider
import org.robolectric.Robolectric

/**
 * TeamApplication as Android starts it: the manifest's content providers run before
 * Application.onCreate, which Robolectric leaves to the test (robolectric.properties names this class).
 */
open class TestTeamApplication : TeamApplication() {
    override fun onCreate() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.jalretia.team.firebaseinitprovider")
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "com.jalretia.team.lifecycle-process")
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.jalretia.team.com.liulishuo.okdownload")
        Robolectric.setupContentProvider(JalretiaAccountProvider::class.java, "com.jalretia.team.zextrasauth.accounts")
        super.onCreate()
    }
}
