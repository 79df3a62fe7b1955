// Stand-in for org.webrtc (native media engine): the sending side of a transceiver.
package org.webrtc;

public class RtpSender {

    private MediaStreamTrack track;

    RtpSender(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }

    void setTrack(MediaStreamTrack track) {
        this.track = track;
    }
}
