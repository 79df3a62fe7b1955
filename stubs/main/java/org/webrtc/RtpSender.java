// Stand-in for org.webrtc (native media engine): the sending side of a transceiver.
package org.webrtc;

public class RtpSender {

    private final String id;
    private MediaStreamTrack track;

    RtpSender(String id, MediaStreamTrack track) {
        this.id = id;
        this.track = track;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        this.track = track;
        return true;
    }
}
