// Stand-in for org.webrtc (native media engine): one media section (mid) of a connection, with its sender and receiver.
package org.webrtc;

public class RtpTransceiver {

    private final String kind;
    private String mid;
    private final RtpSender sender;
    private RtpReceiver receiver;

    RtpTransceiver(String kind, String mid, RtpSender sender, RtpReceiver receiver) {
        this.kind = kind;
        this.mid = mid;
        this.sender = sender;
        this.receiver = receiver;
    }

    /** Null until the transceiver is in a session description. */
    public String getMid() {
        return mid;
    }

    public RtpSender getSender() {
        return sender;
    }

    /** Null while the remote side sends nothing on this mid. */
    public RtpReceiver getReceiver() {
        return receiver;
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
}
