// Stand-in for org.webrtc (native media engine): the receiving side of a transceiver, with the remote track.
package org.webrtc;

public class RtpReceiver {

    private final String id;
    private final MediaStreamTrack track;

    RtpReceiver(String id, MediaStreamTrack track) {
        this.id = id;
        this.track = track;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
