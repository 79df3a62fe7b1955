// Stand-in for the Team server: meetings, their session rosters and the call signalling on the WebSocket.
package teamserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static teamserver.Json.bool;
import static teamserver.Json.obj;
import static teamserver.Json.str;

/**
 * Both paths of the app: by meeting id (meeting rooms: meeting_state, member joined/left, audio/webcam offers
 * answered with SDP, video-input offers with a track map) and by conversation id (meeting_joined,
 * meeting_session_list, answers, self mute). Peer-to-peer signalling is relayed as webrtc_data.
 */
final class TeamMeetings {
    static final class Session {
        final TeamServer.Client client;
        final boolean byMeetingId;
        boolean audioMuted, webcam, audioConnected, webcamConnected, audioOffered;
        String tracks = "";
        Session(TeamServer.Client client, boolean byMeetingId) { this.client = client; this.byMeetingId = byMeetingId; }
    }

    static final class Meeting {
        String id, convId, name;
        boolean scheduled, recorded;
        long startedAt;
        final Map<String, Session> sessions = new LinkedHashMap<>();
        final Set<String> participants = new LinkedHashSet<>();
    }

    private final TeamServer server;
    final Map<String, Meeting> byId = new HashMap<>();

    TeamMeetings(TeamServer server) { this.server = server; }

    /** The conversation's live meeting, or a new one that rings its members (unless scheduled). */
    Meeting create(TeamServer.Conv c, String creator, String name, boolean scheduled) {
        if (c.meeting != null) return c.meeting;
        Meeting m = new Meeting();
        m.id = UUID.randomUUID().toString();
        m.convId = c.id;
        m.name = name == null ? "" : name;
        m.scheduled = scheduled;
        m.startedAt = System.currentTimeMillis();
        c.meeting = m;
        byId.put(m.id, m);
        if (!scheduled)
            server.push(server.audience(c), obj("type", "new_meeting", "conversation_id", c.id, "meeting_id", m.id, "from", creator,
                "creator", creator, "name", m.name, "scheduled", false, "conversation_title", c.name != null ? c.name : c.topic));
        return m;
    }

    /** Meeting JSON; sessions of excludeUser or the session excludeSession are left out. */
    JsonObject json(Meeting m, String excludeUser, String excludeSession) {
        JsonArray members = new JsonArray();
        Map<String, List<String>> active = new LinkedHashMap<>();
        JsonObject desiderata = new JsonObject(), connections = new JsonObject();
        for (Map.Entry<String, Session> e : m.sessions.entrySet()) {
            Session x = e.getValue();
            if (x.client.userId.equals(excludeUser) || e.getKey().equals(excludeSession)) continue;
            members.add(obj("user_id", x.client.userId, "session_id", e.getKey()));
            active.computeIfAbsent(x.client.userId, k -> new ArrayList<>()).add(e.getKey());
            desiderata.add(e.getKey(), desiderata(x));
            connections.add(e.getKey(), connection(x));
        }
        return obj("id", m.id, "name", m.name, "conversation_id", m.convId, "scheduled", m.scheduled,
            "started_at", m.startedAt, "recorded", m.recorded, "status", "started", "members", members,
            "active_sessions", active, "desiderata", desiderata, "connections", connections, "ice_servers", new JsonArray());
    }

    void close(Meeting m) {
        byId.remove(m.id);
        TeamServer.Conv c = server.convs.get(m.convId);
        if (c == null) return;
        c.meeting = null;
        m.sessions.clear();
        server.push(server.audience(c), obj("type", "meeting_closed", "meeting_id", m.id));
        TeamServer.Msg end = server.msg(c, "meeting_ended", null);
        end.meetingId = m.id;
        end.participants = new ArrayList<>(m.participants);
        server.post(c, end, null);
    }

    void record(Meeting m, String by, boolean recording) {
        m.recorded = recording;
        toSessions(m, recording
            ? obj("type", "meeting_recording_started", "meeting_id", m.id, "started_by", by,
                "started_timestamp", (int) (System.currentTimeMillis() / 1000))
            : obj("type", "meeting_recording_stopped", "meeting_id", m.id));
    }

    void talking(Meeting m, String userId, boolean talking) {
        for (Map.Entry<String, Session> e : m.sessions.entrySet())
            if (e.getValue().client.userId.equals(userId))
                toSessions(m, obj("type", "meeting_user_talking", "meeting_id", m.id, "session_id", e.getKey(), "talking", talking));
    }

    void kick(Meeting m, String userId) {
        for (Map.Entry<String, Session> e : new ArrayList<>(m.sessions.entrySet()))
            if (e.getValue().client.userId.equals(userId)) leave(m, e.getValue().client, "meeting_member_kicked");
    }

    void disconnected(TeamServer.Client cl) {
        for (Meeting m : new ArrayList<>(byId.values()))
            if (m.sessions.containsKey(cl.sessionId)) leave(m, cl, "meeting_member_disconnected");
    }

    void command(TeamServer.Client cl, String type, JsonObject j) {
        TeamServer.Conv c = server.convs.get(str(j, "conversation_id"));
        Meeting m = byId.get(str(j, "meeting_id"));
        if (m == null && c != null && server.visible(c, cl.userId)) m = c.meeting;
        Session me = m == null ? null : m.sessions.get(cl.sessionId);
        switch (type) {
            case "join_meeting":
                if (j.has("meeting_id")) joinById(cl, m, j);
                else if (c != null && c.members.containsKey(cl.userId)) joinByConversation(cl, c, j);
                break;
            case "leave_meeting":
                if (me != null) leave(m, cl, "meeting_member_left");
                break;
            case "send_meeting_answer":
                if (m != null)
                    server.push(List.of(cl.userId), obj("type", "meeting_answered", "conversation_id", m.convId,
                        "meeting_id", m.id, "answer", str(j, "answer")));
                break;
            case "send_webrtc_data":
                if (me == null) break;
                for (TeamServer.Client to : server.clients)
                    if (to.sessionId.equals(str(j, "session_id")) && m.sessions.containsKey(to.sessionId))
                        server.send(to, obj("type", "webrtc_data", "meeting_id", m.id, "data", str(j, "data"),
                            "from_session", cl.sessionId, "from", cl.userId));
                break;
            case "meeting_audio_offer":
            case "meeting_webcam_offer": {
                if (me == null) break;
                boolean audio = type.equals("meeting_audio_offer");
                String sdp = str(j.getAsJsonObject("rtc_session_description"), "sdp");
                server.send(cl, obj("type", audio ? "meeting_audio_answer" : "meeting_webcam_answer", "meeting_id", m.id,
                    "rtc_session_description", obj("type", "answer", "sdp", answer(sdp))));
                if (audio) {
                    me.audioOffered = me.audioConnected = true;
                } else {
                    me.webcam = me.webcamConnected = true;
                    toSessions(m, obj("type", "webcam_offered", "meeting_id", m.id, "session_id", cl.sessionId));
                }
                toSessions(m, obj("type", audio ? "audio_connection_status" : "webcam_connection_status", "meeting_id", m.id,
                    "session_id", cl.sessionId, audio ? "audio_connected" : "webcam_connected", true));
                videoOffers(m);
                break;
            }
            case "meeting_close_webcam":
                if (me == null) break;
                me.webcam = me.webcamConnected = false;
                toSessions(m, obj("type", "webcam_closed", "meeting_id", m.id, "session_id", cl.sessionId));
                toSessions(m, obj("type", "webcam_connection_status", "meeting_id", m.id, "session_id", cl.sessionId,
                    "webcam_connected", false));
                videoOffers(m);
                break;
            case "meeting_mute_user": {
                Session target = m == null ? null : m.sessions.get(str(j, "session_id"));
                if (me == null || target == null || target != me && !server.isOwner(server.convs.get(m.convId), cl.userId)) break;
                if (j.has("muted")) {
                    boolean muted = bool(j, "muted", true);
                    target.audioMuted = muted;
                    toSessions(m, obj("type", muted ? "user_muted" : "user_unmuted", "meeting_id", m.id,
                        "session_id", str(j, "session_id"), muted ? "muted_by_user_id" : "unmuted_by_user_id", cl.userId));
                } else {
                    target.audioMuted = true;
                    server.send(target.client, obj("type", "meeting_muted", "meeting_id", m.id, "muted", true));
                    toSessions(m, sessionDesiderata(m, target));
                }
                break;
            }
            case "meeting_self_mute_control":
                if (me == null) break;
                me.audioMuted = bool(j, "muted", true);
                server.send(cl, obj("type", "meeting_muted", "meeting_id", m.id, "muted", me.audioMuted));
                toSessions(m, sessionDesiderata(m, me));
                break;
            default:
                // refresh_meeting_session and meeting_video_input_answer need no reply
        }
    }

    /** Meeting-rooms path: meeting_state to the joiner (once), meeting_member_joined to the conversation. */
    private void joinById(TeamServer.Client cl, Meeting m, JsonObject j) {
        if (m == null || m.sessions.containsKey(cl.sessionId)) return;
        TeamServer.Conv c = server.convs.get(m.convId);
        if (!c.members.containsKey(cl.userId)) return;
        Session x = new Session(cl, true);
        x.audioMuted = !bool(j, "with_audio", false);
        x.webcam = bool(j, "with_webcam", false);
        m.sessions.put(cl.sessionId, x);
        m.participants.add(cl.userId);
        JsonObject state = json(m, null, null);
        server.send(cl, obj("type", "meeting_state", "meeting_id", m.id, "target_session_id", cl.sessionId,
            "desiderata", state.get("desiderata"), "connections", state.get("connections")));
        server.push(server.audience(c), obj("type", "meeting_member_joined", "meeting_id", m.id, "session_id", cl.sessionId,
            "user_id", cl.userId, "with_audio", !x.audioMuted, "with_webcam", x.webcam));
        sessionLists(m);
    }

    /** Conversation path: the roster to those already in, then meeting_joined to the joiner. */
    private void joinByConversation(TeamServer.Client cl, TeamServer.Conv c, JsonObject j) {
        Meeting m = create(c, cl.userId, "", false);
        if (m.sessions.containsKey(cl.sessionId)) return;
        Session x = new Session(cl, false);
        JsonObject d = j.has("desiderata") ? j.getAsJsonObject("desiderata") : new JsonObject();
        x.audioMuted = bool(d, "audio_muted", false);
        x.webcam = bool(d, "webcam", false);
        m.sessions.put(cl.sessionId, x);
        m.participants.add(cl.userId);
        server.push(server.audience(c), obj("type", "meeting_member_joined", "meeting_id", m.id, "session_id", cl.sessionId,
            "user_id", cl.userId, "with_audio", !x.audioMuted, "with_webcam", x.webcam));
        sessionLists(m);
        server.send(cl, obj("type", "meeting_joined", "meeting", json(m, null, cl.sessionId),
            "temporary_client_meeting_id", str(j, "temporary_client_meeting_id")));
    }

    private void leave(Meeting m, TeamServer.Client cl, String event) {
        Session x = m.sessions.remove(cl.sessionId);
        if (x == null) return;
        TeamServer.Conv c = server.convs.get(m.convId);
        server.push(server.audience(c), obj("type", event, "meeting_id", m.id, "session_id", cl.sessionId, "user_id", cl.userId));
        if (m.sessions.isEmpty()) {
            close(m);
            return;
        }
        sessionLists(m);
        videoOffers(m);
    }

    /** meeting_session_list to each conversation-path session, without its own session. */
    private void sessionLists(Meeting m) {
        for (Map.Entry<String, Session> e : m.sessions.entrySet())
            if (!e.getValue().byMeetingId)
                server.send(e.getValue().client, obj("type", "meeting_session_list", "meeting_id", m.id,
                    "active_sessions", json(m, null, e.getKey()).get("active_sessions")));
    }

    /** A fresh video-input offer to each session whose set of forwarded webcams changed. */
    private void videoOffers(Meeting m) {
        for (Map.Entry<String, Session> e : m.sessions.entrySet()) {
            Session to = e.getValue();
            if (!to.byMeetingId || !to.audioOffered) continue;
            List<String> senders = new ArrayList<>();
            for (Map.Entry<String, Session> o : m.sessions.entrySet())
                if (!o.getKey().equals(e.getKey()) && o.getValue().webcam && o.getValue().webcamConnected) senders.add(o.getKey());
            String tracks = String.join(",", senders);
            if (tracks.equals(to.tracks)) continue;
            to.tracks = tracks;
            JsonObject trackMap = new JsonObject();
            StringBuilder sdp = new StringBuilder(sessionHeader());
            for (int i = 0; i < senders.size(); i++) {
                trackMap.add(String.valueOf(i), obj("session_id", senders.get(i), "type", "webcam"));
                sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 127.0.0.1\r\na=mid:").append(i)
                    .append("\r\na=sendonly\r\na=rtcp-mux\r\na=rtpmap:96 VP8/90000\r\na=msid:").append(senders.get(i))
                    .append(" webcam\r\n").append(transport("actpass"));
            }
            server.send(to.client, obj("type", "meeting_video_input_offer", "meeting_id", m.id,
                "rtc_session_description", obj("type", "offer", "sdp", sdp.toString()), "track_map", trackMap));
        }
    }

    private void toSessions(Meeting m, JsonObject event) {
        for (Session x : m.sessions.values()) server.send(x.client, event);
    }

    private JsonObject sessionDesiderata(Meeting m, Session x) {
        JsonObject o = obj("type", "meeting_session_desiderata", "meeting_id", m.id, "session_id", x.client.sessionId);
        for (Map.Entry<String, com.google.gson.JsonElement> e : desiderata(x).entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private static JsonObject desiderata(Session x) {
        return obj("audio_muted", x.audioMuted, "webcam", x.webcam, "screen", false);
    }

    private static JsonObject connection(Session x) {
        boolean p2p = !x.byMeetingId;
        return obj("audio_connected", p2p || x.audioConnected, "webcam_connected", p2p ? x.webcam : x.webcamConnected,
            "screen_connected", false);
    }

    /** An ice-lite media server's answer to an offer: the same media sections, mirrored direction. */
    static String answer(String offer) {
        StringBuilder out = new StringBuilder();
        List<String[]> sections = new ArrayList<>();
        for (String line : String.valueOf(offer).split("\r?\n")) {
            if (line.startsWith("m=")) sections.add(new String[] {line, "", "sendrecv", ""});
            else if (!sections.isEmpty()) {
                String[] sec = sections.get(sections.size() - 1);
                if (line.startsWith("a=mid:")) sec[1] = line.substring(6);
                else if (line.equals("a=sendonly")) sec[2] = "recvonly";
                else if (line.equals("a=recvonly")) sec[2] = "sendonly";
                else if (line.equals("a=inactive")) sec[2] = "inactive";
                else if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:") || line.startsWith("a=rtcp-fb:"))
                    sec[3] += line + "\r\n";
            }
        }
        out.append(sessionHeader());
        for (String[] sec : sections) {
            String[] m = sec[0].split(" ", 3);
            out.append(m[0]).append(" 9 ").append(m.length > 2 ? m[2] : "").append("\r\nc=IN IP4 127.0.0.1\r\n")
                .append("a=mid:").append(sec[1]).append("\r\na=").append(sec[2]).append("\r\na=rtcp-mux\r\n")
                .append(sec[3]).append(transport("passive"));
        }
        return out.toString();
    }

    private static String sessionHeader() {
        return "v=0\r\no=- " + System.currentTimeMillis() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=ice-lite\r\n"
            + "a=msid-semantic: WMS *\r\n";
    }

    private static String transport(String setup) {
        return "a=ice-ufrag:team\r\na=ice-pwd:teamserverstandinpassword\r\na=fingerprint:sha-256 "
            + "AB:CD:EF:01:23:45:67:89:AB:CD:EF:01:23:45:67:89:AB:CD:EF:01:23:45:67:89:AB:CD:EF:01:23:45:67:89\r\n"
            + "a=setup:" + setup + "\r\na=candidate:1 1 udp 2130706431 127.0.0.1 9 typ host\r\n";
    }
}
