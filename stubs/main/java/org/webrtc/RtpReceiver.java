// Stand-in for org.webrtc (native media engine): the receiving side of a transceiver, with the remote track.
package org.webrtc;

public class RtpReceiver {

    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
