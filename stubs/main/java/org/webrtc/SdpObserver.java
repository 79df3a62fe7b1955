// Stand-in for org.webrtc (native media engine): told how creating or setting a session description went.
package org.webrtc;

public interface SdpObserver {

    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
