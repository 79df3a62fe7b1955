/*
 * Builds a meeting model from a server JSON object, filling each field only when its key is
 * present and keeping the defaults otherwise. Sessions are built first, from "members" and then
 * from "active_sessions". Desiderata and connection entries are then attached to sessions found by
 * key, so this order matters: entries for sessions not built yet are skipped. ICE server entries
 * become WebRTC IceServer objects. A JSONException from a wrongly typed value leaves the
 * constructor.
 */
package com.jalretia.team.Models.Call

import com.jalretia.team.Managers.Persistence.PreferencesManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.PeerConnection.IceServer

class MeetingCall {
    var id: String
    var tempMeetingID: String? = null
    var activeSessions: ArrayList<MeetingSessionCall>
    var isCentralized: Boolean = false

    var status: String? = null
    var startedDate: String? = null
    var conversationID: String? = null
    var scheduled: Boolean = false

    var iceServers: ArrayList<IceServer>? = null

    constructor() {
        id = ""
        activeSessions = ArrayList()
    }

    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) {
        id = ""
        activeSessions = ArrayList()

        // Centralized is true by default when the meeting tab preference is on; a "type" key below
        // overrides this either way.
        if (PreferencesManager.meetingTabVisible()) isCentralized = true

        if (jsonObject.has("id")) {
            id = jsonObject.getString("id")
        }
        if (jsonObject.has("status")) {
            status = jsonObject.getString("status")
        }
        if (jsonObject.has("started_date")) {
            startedDate = jsonObject.getString("started_date")
        }
        if (jsonObject.has("conversation_id")) {
            conversationID = jsonObject.getString("conversation_id")
        }

        if (jsonObject.has("type")) {
            // Any type other than exactly "centralized", including a different case, gives false.
            isCentralized = jsonObject.getString("type").equals("centralized")
        }

        if (jsonObject.has("scheduled")) {
            scheduled = jsonObject.getBoolean("scheduled")
        }

        if (jsonObject.has("members")) {
            val members = ArrayList<MeetingSessionCall>()
            val jsonMembers = jsonObject.getJSONArray("members")
           for (i in 0 until jsonMembers.length()){
                // An element that is not an object throws ClassCastException here, not
                // JSONException.
                val jsonID = jsonMembers.get(i) as JSONObject
                // Members missing either key are skipped without an error.
                if (jsonID.has("session_id") && jsonID.has("user_id")) {
                    val sessionID = jsonID.getString("session_id")
                    val userID = jsonID.getString("user_id")
                    members.add(MeetingSessionCall(sessionID, userID))
                }
            }
            activeSessions = members
        }

        // This replaces the list built from "members", so when both keys exist only the active
        // sessions remain.
        if (jsonObject.has("active_sessions")) {
            val activeSessionsJSON = jsonObject.getJSONObject("active_sessions")
            activeSessions = parseActiveSessions(activeSessionsJSON)
        }

        if (jsonObject.has("desiderata")) {
            val desideratasJSON = jsonObject.getJSONObject("desiderata")
            for (sessionDesideKey in desideratasJSON.keys()) {
                val desideraJSON = desideratasJSON.getJSONObject(sessionDesideKey)
                // Desiderata are keyed by session ID; a key with no matching session is ignored.
                val session = getSession(sessionDesideKey) ?: continue
                session.desiderata = MeetingSessionDesiderata(desideraJSON)
            }
        }

        if (jsonObject.has("connections")) {
            val connectionsJSON = jsonObject.getJSONObject("connections")
            for (sessionConnKey in connectionsJSON.keys()) {
                val connectionJSON = connectionsJSON.getJSONObject(sessionConnKey)
                // Sessions without a connections entry keep the default connection, with audio and
                // webcam true.
                val session = getSession(sessionConnKey) ?: continue
                session.connection = MeetingSessionConnection(connectionJSON)
            }
        }

        if (jsonObject.has("ice_servers")) {
            // iceServers stays null when the key is absent, but becomes an empty list when the
            // array is empty or no entry has "urls".
            iceServers = ArrayList()
            val iceServersJSON = jsonObject.getJSONArray("ice_servers")
           for (i in 0 until iceServersJSON.length()) {
                val iceServerJSON: JSONObject = iceServersJSON.getJSONObject(i)
                val iceServer: IceServer? = formatIceServer(iceServerJSON)
                if (iceServer != null) iceServers!!.add(iceServer)
            }
        }
    }

    /**
     * Linear search: with duplicate session IDs the earliest one wins, and null is returned when
     * none match.
     */
    fun getSession(sessionID: String): MeetingSessionCall? {
        return activeSessions.firstOrNull{it.sessionID == sessionID}
    }

    /// USER_ID: [SESSION_ID, SESSION_ID, ...]
    @Throws(JSONException::class)
    fun parseActiveSessions(jsonActiveSessions: JSONObject): ArrayList<MeetingSessionCall> {
        // Flattens the user-to-sessions map into one list with one entry per session ID, e.g.
        // {"u1":["s1","s2"]} gives (s1,u1) and (s2,u1), in keys() order.
        val sessions = ArrayList<MeetingSessionCall>()
        for (key in jsonActiveSessions.keys()) {
            val userId = key
            val jsonArray: JSONArray = jsonActiveSessions.getJSONArray(key)
            for (i in 0 until jsonArray.length()) {
                // A non-string entry throws ClassCastException.
                val sessionID: String = jsonArray.get(i) as String
                sessions.add(MeetingSessionCall(sessionID, userId!!))
            }
        }
        return sessions
    }

    @Throws(JSONException::class)
    private fun formatIceServer(jsonObject: JSONObject): IceServer? {
        // With all three keys the server carries credentials; with only "urls" it has none;
        // otherwise null is returned and the caller drops the entry. "urls" is read as one string.
        return if (jsonObject.has("urls") && jsonObject.has("username") && jsonObject.has("credential")) {
            IceServer.builder(jsonObject.getString("urls"))
                .setUsername(jsonObject.getString("username"))
                .setPassword(jsonObject.getString("credential"))
                .createIceServer()
        }else if (jsonObject.has("urls")) {
            IceServer.builder(jsonObject.getString("urls"))
                .createIceServer()
        } else null
    }
}
