/*
 * Base activity that, between onCreate and onDestroy, listens to the realtime, call and
 * waiting-room managers and holds a Realm instance for subclasses. The realm is fetched in
 * onCreate, fetched again in onStart or onResume if it has been closed, and passed to RealmManager
 * for closing in onDestroy. Call, recording and waiting-room events rebuild the optional banner
 * view on the UI thread.
 */
package com.jalretia.team.Activities.Base

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.jalretia.team.Components.BannerView
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Call.WaitingRoomManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Managers.Realtime.RealtimeManager
import com.jalretia.team.Managers.Realtime.RealtimeManagerInterface
import com.jalretia.team.R

import io.realm.Realm

@Suppress("PropertyName")
open class TeamBaseActivity : AppCompatActivity(), RealtimeManagerInterface, CallManager.Interface,
    WaitingRoomManager.Interface {

    /**
     * Assigned in onCreate, so subclasses may only read it after calling super.onCreate.
     */
    lateinit var realm: Realm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        RealtimeManager.addListener(this)
        CallManager.addListener(this)
        WaitingRoomManager.addListener(this)

        Log.e("ActivityCreate", "Realm instance allocated!")
        realm = RealmManager.getRealmInstance()
    }

    override fun onStart() {
        super.onStart()

        // A realm closed elsewhere since onCreate is replaced here, so subclass code run after
        // start does not query a closed instance.
        if (realm.isClosed) {
            Log.e("ActivityStart", "Realm instance was closed, allocating a new one...")
            realm = RealmManager.getRealmInstance()
        }
    }

    override fun onResume() {
        super.onResume()
        // The banner is rebuilt on every resume so it shows call state that changed while the
        // activity was in the background.
        setupBannerView()

        if (realm.isClosed) {
            Log.e("ActivityResume", "Realm instance was closed, allocating a new one...")
            realm = RealmManager.getRealmInstance()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // These three calls pair with the registrations in onCreate, so the destroyed activity
        // stops receiving manager callbacks.
        RealtimeManager.removeListener(this)
        CallManager.removeListener(this)
        WaitingRoomManager.removeListener(this)

        Log.e("ActivityDestroy", "Realm instance closed!")
        RealmManager.closeRealmInstance(realm)
    }

    private fun setupBannerView() {
        // Layouts without a bannerView make findViewById return null, and the method then returns
        // without doing anything.
        val bannerView: BannerView = findViewById(R.id.bannerView) ?: return
        bannerView.setup(this)
    }

    /**
     * CallManager & WaitingRoomManager & Realtime Manager interfaces
     */

    override fun onLocalAudioTrackChanged() {
        // Manager callbacks are not assumed to run on the main thread, so view work is posted to
        // the UI thread.
        runOnUiThread {
            setupBannerView()
        }
    }

    override fun onSocketConnected() {

    }

    override fun onSocketDisconnected() {

    }

    override fun onCallEnded() {
        runOnUiThread {
            setupBannerView()
        }
    }

    override fun onWaitingRoomStatusChanged() {
        runOnUiThread {
            setupBannerView()
        }
    }

    /**
     * The flag is not used; the banner is rebuilt through setup(this) in every case.
     */
    override fun onReconnectionStatusChanged(isReconnecting: Boolean) {
        runOnUiThread {
            setupBannerView()
        }
    }

    override fun recordingStateChanged(isRecording: Boolean) {
        runOnUiThread {
            setupBannerView()
        }
    }

}
