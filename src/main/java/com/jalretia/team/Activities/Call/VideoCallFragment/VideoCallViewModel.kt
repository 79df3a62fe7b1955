/*
 * Keeps the video call screen's conversation, its UUID and the Bluetooth output flag across
 * configuration changes.
 */
package com.jalretia.team.Activities.Call.VideoCallFragment

import androidx.lifecycle.ViewModel

import com.jalretia.team.Models.Realm.Conversation

class VideoCallViewModel : ViewModel() {
    lateinit var conversation: Conversation
    lateinit var conversationUUID: String
    var bluetoothAudioOutputEnabled: Boolean = false
}
