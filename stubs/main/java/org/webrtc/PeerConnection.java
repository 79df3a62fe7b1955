// Stand-in for org.webrtc (native media engine): a connection that writes and reads offers and answers as SDP text, gathers one host candidate per media section and reports the remote tracks an SDP announces; no media flows.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PeerConnection {

    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_LOCAL_PRANSWER,
        HAVE_REMOTE_OFFER,
        HAVE_REMOTE_PRANSWER,
        CLOSED
    }

    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    public enum IceGatheringState {
        NEW,
        GATHERING,
        COMPLETE
    }

    public enum SdpSemantics {
        PLAN_B,
        UNIFIED_PLAN
    }

    public static class IceServer {

        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(Collections.singletonList(uri));
        }

        public static class Builder {

            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                if (urls == null || urls.isEmpty()) {
                    throw new IllegalArgumentException("urls == null || urls.isEmpty(): " + urls);
                }
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {

        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {

        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    private static final String OFFER_TO_RECEIVE_AUDIO = "OfferToReceiveAudio";
    private static final String OFFER_TO_RECEIVE_VIDEO = "OfferToReceiveVideo";

    private final Observer observer;
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    /** Stream ids each local sender was added with. */
    private final Map<RtpSender, List<String>> senderStreams = new LinkedHashMap<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    /** Mids whose remote track has been reported. */
    private final Set<String> reportedMids = new HashSet<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final String sessionId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
    private final String iceUfrag = UUID.randomUUID().toString().substring(0, 8);
    private final String icePwd = UUID.randomUUID().toString().replace("-", "");
    private int sdpVersion = 1;
    private int nextMid = 0;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private boolean closed;

    /**
     * The configuration is ignored in this stub, so ICE servers and sdpSemantics have no effect;
     * the library builds its native connection from them.
     */
    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.observer = observer;
    }

    // region tracks

    public RtpSender addTrack(MediaStreamTrack track) {
        return addTrack(track, Collections.emptyList());
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (track == null) {
            throw new NullPointerException("No MediaStreamTrack specified in addTrack.");
        }
        RtpSender sender;
        synchronized (this) {
            if (closed) {
                throw new IllegalStateException("addTrack on a closed PeerConnection");
            }
            RtpTransceiver reusable = null;
            for (RtpTransceiver transceiver : transceivers) {
                if (transceiver.kind().equals(track.kind()) && transceiver.getSender().track() == null) {
                    reusable = transceiver;
                    break;
                }
            }
            if (reusable != null) {
                reusable.getSender().setTrack(track);
                sender = reusable.getSender();
            } else {
                sender = new RtpSender(track);
                transceivers.add(new RtpTransceiver(track.kind(), null, sender, null));
            }
            senderStreams.put(sender, new ArrayList<>(streamIds));
        }
        post(observer::onRenegotiationNeeded);
        return sender;
    }

    /**
     * Always returns true and adds each track through addTrack with the stream's id, even under
     * UNIFIED_PLAN, where the library's addStream refuses the stream and returns false.
     */
    public boolean addStream(MediaStream stream) {
        for (AudioTrack track : new ArrayList<>(stream.audioTracks)) {
            addTrack(track, Collections.singletonList(stream.getId()));
        }
        for (VideoTrack track : new ArrayList<>(stream.videoTracks)) {
            addTrack(track, Collections.singletonList(stream.getId()));
        }
        return true;
    }

    // endregion

    // region offer and answer

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            String sdp;
            synchronized (this) {
                if (closed) {
                    sdp = null;
                } else {
                    // Only OfferToReceiveAudio and OfferToReceiveVideo are read from the
                    // constraints here; any other key is ignored, unlike the library, which also
                    // honours keys such as IceRestart.
                    if (constraints != null) {
                        ensureReceiving(MediaStreamTrack.AUDIO_TRACK_KIND, constraints.find(OFFER_TO_RECEIVE_AUDIO));
                        ensureReceiving(MediaStreamTrack.VIDEO_TRACK_KIND, constraints.find(OFFER_TO_RECEIVE_VIDEO));
                    }
                    List<String[]> sections = new ArrayList<>();
                    for (RtpTransceiver transceiver : transceivers) {
                        if (transceiver.getMid() == null) {
                            transceiver.setMid(String.valueOf(nextMid++));
                        }
                        boolean send = transceiver.getSender() != null && transceiver.getSender().track() != null;
                        sections.add(section(transceiver, send ? "sendrecv" : "recvonly"));
                    }
                    sdp = write(sections, "actpass");
                }
            }
            if (sdp == null) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
            }
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            String sdp = null;
            String error = null;
            synchronized (this) {
                if (closed) {
                    error = "CreateAnswer called when PeerConnection is closed.";
                } else if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                    error = "CreateAnswer can't be called before SetRemoteDescription.";
                } else {
                    List<String[]> sections = new ArrayList<>();
                    for (Section remote : Section.parse(remoteDescription.description)) {
                        RtpTransceiver transceiver = transceiver(remote.mid);
                        boolean send = transceiver != null && transceiver.getSender() != null
                                && transceiver.getSender().track() != null && remote.receives();
                        boolean receive = remote.sends();
                        String direction = send && receive ? "sendrecv" : send ? "sendonly" : receive ? "recvonly" : "inactive";
                        sections.add(transceiver != null ? section(transceiver, direction)
                                : new String[] {remote.kind, remote.mid, direction, null, null});
                    }
                    sdp = write(sections, "active");
                }
            }
            if (error != null) {
                sdpObserver.onCreateFailure(error);
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
            }
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            SignalingState newState;
            List<IceCandidate> candidates = new ArrayList<>();
            synchronized (this) {
                if (closed || sdp == null || sdp.description == null) {
                    newState = null;
                } else {
                    localDescription = sdp;
                    newState = sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER
                            : sdp.type == SessionDescription.Type.PRANSWER ? SignalingState.HAVE_LOCAL_PRANSWER
                            : SignalingState.STABLE;
                    signalingState = newState;
                    int index = 0;
                    // Candidates are made up in this stub, one host candidate per m= section with
                    // port 50000 plus its index, and all are reported at once right after
                    // onSetSuccess; the library gathers them from network interfaces and ICE
                    // servers over time.
                    for (Section section : Section.parse(sdp.description)) {
                        candidates.add(new IceCandidate(section.mid, index,
                                "candidate:" + (index + 1) + " 1 udp 2122260223 " + iceUfrag + ".local " + (50000 + index)
                                        + " typ host generation 0 ufrag " + iceUfrag));
                        index++;
                    }
                }
            }
            if (newState == null) {
                sdpObserver.onSetFailure("SetLocalDescription failed: " + (closed ? "the connection is closed" : "no session description"));
                return;
            }
            observer.onSignalingChange(newState);
            sdpObserver.onSetSuccess();
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            for (IceCandidate candidate : candidates) {
                observer.onIceCandidate(candidate);
            }
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            connectIfReady();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            SignalingState newState = null;
            List<RtpTransceiver> newTracks = new ArrayList<>();
            synchronized (this) {
                if (!closed && sdp != null && sdp.description != null) {
                    remoteDescription = sdp;
                    newState = sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER
                            : sdp.type == SessionDescription.Type.PRANSWER ? SignalingState.HAVE_REMOTE_PRANSWER
                            : SignalingState.STABLE;
                    signalingState = newState;
                    // Any text is accepted as a remote SDP, and only m=, a=mid:, a=msid: and
                    // direction lines are read; the library parses and checks the whole
                    // description and calls onSetFailure on malformed input.
                    for (Section remote : Section.parse(sdp.description)) {
                        RtpTransceiver transceiver = transceiver(remote.mid);
                        if (transceiver == null) {
                            transceiver = unnamedTransceiver(remote.kind);
                            if (transceiver != null) {
                                transceiver.setMid(remote.mid);
                            } else {
                                transceiver = new RtpTransceiver(remote.kind, remote.mid,
                                        new RtpSender(null), null);
                                transceivers.add(transceiver);
                            }
                        }
                        if (remote.sends() && reportedMids.add(remote.mid)) {
                            String trackId = remote.trackId != null ? remote.trackId : "remote_" + remote.kind + "_" + remote.mid;
                            MediaStreamTrack track = MediaStreamTrack.AUDIO_TRACK_KIND.equals(remote.kind)
                                    ? new AudioTrack(trackId) : new VideoTrack(trackId);
                            transceiver.setReceiver(new RtpReceiver(track));
                            String streamId = remote.streamId != null ? remote.streamId : "remote_stream";
                            MediaStream stream = remoteStreams.get(streamId);
                            if (stream == null) {
                                stream = new MediaStream(streamId);
                                remoteStreams.put(streamId, stream);
                            }
                            if (track instanceof AudioTrack) {
                                stream.addTrack((AudioTrack) track);
                            } else {
                                stream.addTrack((VideoTrack) track);
                            }
                            newTracks.add(transceiver);
                        } else if (!remote.sends() && reportedMids.remove(remote.mid) && transceiver.getReceiver() != null) {
                            transceiver.getReceiver().track().end();
                        }
                    }
                    // Sections added later by this side must not reuse the remote side's mids.
                    for (Section section : Section.parse(sdp.description)) {
                        try {
                            nextMid = Math.max(nextMid, Integer.parseInt(section.mid) + 1);
                        } catch (NumberFormatException ignored) {
                            // A named mid never clashes with the numbers used here.
                        }
                    }
                }
            }
            if (newState == null) {
                sdpObserver.onSetFailure("SetRemoteDescription failed: " + (closed ? "the connection is closed" : "no session description"));
                return;
            }
            observer.onSignalingChange(newState);
            for (RtpTransceiver transceiver : newTracks) {
                MediaStream stream = streamOf(transceiver.getReceiver().track());
                observer.onAddTrack(transceiver.getReceiver(), stream != null ? new MediaStream[] {stream} : new MediaStream[0]);
                observer.onTrack(transceiver);
            }
            sdpObserver.onSetSuccess();
            connectIfReady();
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (this) {
            if (closed || candidate == null || remoteDescription == null) {
                return false;
            }
            // Candidates are only stored in this stub and take no part in connecting, while the
            // library hands them to ICE for connectivity checks.
            remoteCandidates.add(candidate);
            return true;
        }
    }

    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            signalingState = SignalingState.CLOSED;
            iceConnectionState = IceConnectionState.CLOSED;
            for (RtpTransceiver transceiver : transceivers) {
                if (transceiver.getReceiver() != null) {
                    transceiver.getReceiver().track().end();
                }
            }
        }
        post(() -> {
            observer.onSignalingChange(SignalingState.CLOSED);
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
        });
    }

    /** Frees the connection: here, closing it is all there is to free. */
    public void dispose() {
        close();
    }

    // endregion

    // region helpers

    private void post(Runnable runnable) {
        PeerConnectionFactory.signalingThread.execute(runnable);
    }

    /** Both descriptions are set: the plain stand-in connects at once. */
    private void connectIfReady() {
        // Candidates play no part here, unlike the library, where CONNECTED follows successful ICE
        // checks and FAILED or DISCONNECTED can follow instead.
        synchronized (this) {
            if (closed || localDescription == null || remoteDescription == null || iceConnectionState != IceConnectionState.NEW) {
                return;
            }
            iceConnectionState = IceConnectionState.CONNECTED;
        }
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onIceConnectionReceivingChange(true);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    }

    private void ensureReceiving(String kind, String offerToReceive) {
        if (!"true".equalsIgnoreCase(offerToReceive)) {
            return;
        }
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.kind().equals(kind)) {
                return;
            }
        }
        transceivers.add(new RtpTransceiver(kind, null, new RtpSender(null), null));
    }

    private RtpTransceiver transceiver(String mid) {
        for (RtpTransceiver transceiver : transceivers) {
            if (mid != null && mid.equals(transceiver.getMid())) {
                return transceiver;
            }
        }
        return null;
    }

    private RtpTransceiver unnamedTransceiver(String kind) {
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.getMid() == null && transceiver.kind().equals(kind)) {
                return transceiver;
            }
        }
        return null;
    }

    private MediaStream streamOf(MediaStreamTrack track) {
        for (MediaStream stream : remoteStreams.values()) {
            if (stream.audioTracks.contains(track) || stream.videoTracks.contains(track)) {
                return stream;
            }
        }
        return null;
    }

    /** {kind, mid, direction, stream id, track id} of a local section. */
    private String[] section(RtpTransceiver transceiver, String direction) {
        MediaStreamTrack track = transceiver.getSender() != null ? transceiver.getSender().track() : null;
        boolean sends = direction.startsWith("send");
        String streamId = null;
        if (sends && track != null) {
            List<String> streams = senderStreams.get(transceiver.getSender());
            streamId = streams == null || streams.isEmpty() ? "-" : streams.get(0);
        }
        return new String[] {transceiver.kind(), transceiver.getMid(), direction, streamId,
                sends && track != null ? track.id() : null};
    }

    /**
     * Writes a fixed minimal SDP with one codec per section (opus for audio, VP8 otherwise), no
     * DTLS fingerprint and no candidate lines, whereas the library's SDP lists every codec it
     * supports and a fingerprint.
     */
    private String write(List<String[]> sections, String setup) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n")
                .append("o=- ").append(sessionId).append(' ').append(sdpVersion++).append(" IN IP4 0.0.0.0\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n");
        if (!sections.isEmpty()) {
            sdp.append("a=group:BUNDLE");
            for (String[] section : sections) {
                sdp.append(' ').append(section[1]);
            }
            sdp.append("\r\n");
        }
        sdp.append("a=msid-semantic: WMS\r\n");
        for (String[] section : sections) {
            boolean audio = MediaStreamTrack.AUDIO_TRACK_KIND.equals(section[0]);
            String payload = audio ? "111" : "96";
            sdp.append("m=").append(section[0]).append(" 9 UDP/TLS/RTP/SAVPF ").append(payload).append("\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
                    .append("a=ice-pwd:").append(icePwd).append("\r\n")
                    .append("a=setup:").append(setup).append("\r\n")
                    .append("a=mid:").append(section[1]).append("\r\n")
                    .append("a=").append(section[2]).append("\r\n");
            if (section[4] != null) {
                sdp.append("a=msid:").append(section[3]).append(' ').append(section[4]).append("\r\n");
            }
            sdp.append("a=rtcp-mux\r\n")
                    .append("a=rtpmap:").append(payload).append(audio ? " opus/48000/2" : " VP8/90000").append("\r\n");
        }
        return sdp.toString();
    }

    /** One m= section of an SDP, as far as this stand-in reads it. */
    private static final class Section {

        String kind;
        String mid;
        String direction = "sendrecv";
        String streamId;
        String trackId;

        boolean sends() {
            return direction.equals("sendrecv") || direction.equals("sendonly");
        }

        boolean receives() {
            return direction.equals("sendrecv") || direction.equals("recvonly");
        }

        static List<Section> parse(String sdp) {
            List<Section> sections = new ArrayList<>();
            Section current = null;
            for (String rawLine : sdp.split("\\r?\\n")) {
                String line = rawLine.trim();
                if (line.startsWith("m=")) {
                    current = new Section();
                    String[] parts = line.substring(2).split(" ");
                    current.kind = parts[0];
                    current.mid = String.valueOf(sections.size());
                    sections.add(current);
                } else if (current == null) {
                    continue;
                } else if (line.startsWith("a=mid:")) {
                    current.mid = line.substring("a=mid:".length()).trim();
                } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
                    current.direction = line.substring(2);
                } else if (line.startsWith("a=msid:")) {
                    String[] parts = line.substring("a=msid:".length()).trim().split(" ");
                    current.streamId = parts[0];
                    current.trackId = parts.length > 1 ? parts[1] : null;
                }
            }
            return sections;
        }
    }

    // endregion
}
