/*
 * Records which media a session has connected; when built from JSON a missing flag means false,
 * unlike the no-argument defaults.
 */
package com.jalretia.team.Models.Call

import org.json.JSONObject

class MeetingSessionConnection(var audio: Boolean = true, var webcam: Boolean = true, var screen: Boolean = false) {

    constructor(data: JSONObject) : this() {
        audio = data.optBoolean("audio_connected", false)
        webcam = data.optBoolean("webcam_connected", false)
        screen = data.optBoolean("screen_connected", false)
    }
}
