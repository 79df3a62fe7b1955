/*
 * Reacts to the call notification's buttons, but only while CallManager reports an active call; a
 * broadcast that arrives after the call is over, or with a null context or intent, does nothing.
 */
package com.jalretia.team.Services.Receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Realtime.NotificationsManager

class CallNotificationReceiver: BroadcastReceiver() {

    enum class Actions{
        CLOSE_CALL,
        MUTE_UNMUTE
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if(context == null || intent == null)return
        if(CallManager.isActive){
            @Suppress("NON_EXHAUSTIVE_WHEN")
            when(intent.action){
                // Intent actions are compared with the enum constant names, so any other action
                // string falls through untouched.
                Actions.MUTE_UNMUTE.name -> {
                    CallManager.toggleAudioTrack()
                    NotificationsManager.showCallPersistentNotification(CallManager.conversationUUID)
                }
                Actions.CLOSE_CALL.name -> {
                    CallManager.closeCall()
                }
            }
        }
    }
}
