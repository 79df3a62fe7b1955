/*
 * Gives every SdpObserver callback an empty body, so subclasses override only what they need or
 * pass it as a silent observer.
 */
package com.jalretia.team.Managers.Call.PeerConnections

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

open class AppSdpObserver : SdpObserver {
    override fun onSetFailure(p0: String?) {
    }

    override fun onSetSuccess() {
    }

    override fun onCreateSuccess(p0: SessionDescription?) {
    }

    override fun onCreateFailure(p0: String?) {
    }
}
