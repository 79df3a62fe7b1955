/*
 * Sends the text a user typed into a notification's inline reply for one conversation. The
 * broadcast must carry a conversation_id extra, whose value serves as the RemoteInput result key
 * and as the notification tag; once the server answers, the notification with that tag, and an id
 * made from the same string by Utils.getIntIdFromString, is cancelled.
 */
package com.jalretia.team.Services.Receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.utils.Utils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MessageReplyReceiver : BroadcastReceiver() {
    val TAG: String = "MessageReplyReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        if("com.jalretia.team.ACTION_MESSAGE_REPLY" == intent.action &&
            intent.hasExtra("conversation_id")) {

            val conversationUUID = intent.getStringExtra("conversation_id") ?: return

            val messageText = getMessageText(intent, conversationUUID)
            NetworkManager.sendTextMessage(messageText.toString().trim(),
                conversationUUID, null, object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.e(TAG, e.message ?: "")
                    }

                    override fun onResponse(call: Call, response: Response) {
                        Log.e(TAG, "MESSAGE SEND")
                        NotificationManagerCompat.from(context)
                            .cancel(conversationUUID, Utils.getIntIdFromString(conversationUUID))

                    }
                })
        }
    }

    /**
     * Reads the reply stored under the conversation UUID as its result key; returns null when the
     * intent holds no RemoteInput results or no text under that key.
     */
    private fun getMessageText(intent: Intent, conversationUUID: String): CharSequence? {
        val remoteInput = RemoteInput.getResultsFromIntent(intent)
        return remoteInput?.getCharSequence(conversationUUID)
    }
}
