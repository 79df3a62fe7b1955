package com.jalretia.team.Services.Receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.utils.ZxAuthProvider

/**
 * Fired every hour by the alarm AuthUtils.scheduleBackgroundSync sets. With no socket open (the
 * app in background) it runs the same conversation sync the socket runs when it opens.
 */
class BackgroundSyncReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (ZxAuthProvider.appIsLoggedIn() && !WSManager.isConnected()) {
            NetworkManager.getConversations()
        }
    }
}
