// Stand-in for org.webrtc (native media engine): one media section (mid) of a connection, with its sender and receiver.
package org.webrtc;

public class RtpTransceiver {

    public enum RtpTransceiverDirection {
        SEND_RECV,
        SEND_ONLY,
        RECV_ONLY,
        INACTIVE
    }

    private final String kind;
    private String mid;
    private final RtpSender sender;
    private RtpReceiver receiver;
    private RtpTransceiverDirection direction;

    RtpTransceiver(String kind, String mid, RtpSender sender, RtpReceiver receiver, RtpTransceiverDirection direction) {
        this.kind = kind;
        this.mid = mid;
        this.sender = sender;
        this.receiver = receiver;
        this.direction = direction;
    }

    /** Null until the transceiver is in a session description. */
    public String getMid() {
        return mid;
    }

    public RtpSender getSender() {
        return sender;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }

    public RtpTransceiverDirection getDirection() {
        return direction;
    }

    String kind() {
        return kind;
    }

    void setMid(String mid) {
        this.mid = mid;
    }

    void setReceiver(RtpReceiver receiver) {
        this.receiver = receiver;
    }

    void setDirection(RtpTransceiverDirection direction) {
        this.direction = direction;
    }
}
