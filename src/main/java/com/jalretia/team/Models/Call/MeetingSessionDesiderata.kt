/*
 * Records which media a session wants; audio is the inverse of "audio_muted", so a missing key
 * gives false and false gives true.
 */
package com.jalretia.team.Models.Call

import org.json.JSONObject

class MeetingSessionDesiderata(var audio: Boolean = false, var webcam: Boolean = false, var screen: Boolean = false) {

    constructor(data: JSONObject) : this() {
        audio = !data.optBoolean("audio_muted", true)
        webcam = data.optBoolean("webcam", false)
        screen = data.optBoolean("screen", false)
    }
}
