/*
 * Carries whether a video call change should reload the aspect ratio; the empty constructor leaves
 * it true.
 */
package com.jalretia.team.Models.Call

class VideoCallChangesPayload {
    var reloadAspectRatio: Boolean = true

    constructor(reloadAspectRatio: Boolean) {
        this.reloadAspectRatio = reloadAspectRatio
    }

    constructor()
}
