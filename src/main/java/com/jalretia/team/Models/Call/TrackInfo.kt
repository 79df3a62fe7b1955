/*
 * Pairs a mid value with the session ID and video track type it belongs to.
 */
package com.jalretia.team.Models.Call

import com.jalretia.team.utils.Enums

data class TrackInfo(
    var mid: String, var sessionID: String, var videoTrackType: Enums.VideoTrackType)
