// Stand-in for the Team server: sign-in, HTTP API and the one WebSocket, in memory, on okhttp's MockWebServer.
package teamserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import static teamserver.Json.bool;
import static teamserver.Json.lng;
import static teamserver.Json.obj;
import static teamserver.Json.str;
import static teamserver.Json.strings;

/**
 * Listens on 127.0.0.1 (free port). Paths, all relative to {@link #url()}:
 * <ul>
 * <li>{@code POST /zx/auth/login} {email, password}: the sign-in stand-in's call. 200
 *   {user_id, email, name, server, zm_auth_token} (the token is the Cookie value the app sends verbatim, and what
 *   PreferencesDao keeps as zm_auth_token); wrong e-mail or password: 401 {"error":"invalid_credentials"}.</li>
 * <li>{@code POST /zx/team/login} (Cookie; LoginRequest): the full LoginResponse, api_version 22, "Carbonio",
 *   public_api_url {url}/zx/team, public_ws_url wss://.../zx/team/ws. auth_method "anonymous_access" with the
 *   room link as Referer makes a guest. Bad cookie: 401 {"error":"invalid_credentials"}.</li>
 * <li>{@code POST /zx/team/checkMeetingEmail} {email}: {"used": bool}.</li>
 * <li>{@code GET /zx/team/ws} (Cookie): the WebSocket; 401 without a valid cookie.</li>
 * <li>{@code /zx/team/v<N>/<method>}: every API call of the app (see {@link #api}); downloadFile and getPreview by
 *   GET. Pictures: {@code GET /zx/team/image/(user|conversation)/<id>}.</li>
 * </ul>
 * resolveRoomLink / resolveUserRoomLink / joinConversation answer {conversation_id, conversation_title, queued}:
 * queued = the user waits in the room's queue. Meetings carry no "type": the app's own rule picks the path.
 * Nobody is licensed (is_licensed is always false).
 */
public final class TeamServer implements Closeable {
    static final String COOKIE = "ZM_AUTH_TOKEN=";
    static final int API_VERSION = 22;
    private static final Pattern API = Pattern.compile("/zx/team/v\\d+/(\\w+)");
    private static final int PAGE = 50;

    static final class User {
        String id, email, password, name, status = "", hash, pictureType, pushToken;
        final JsonObject capabilities = new JsonObject();
        byte[] picture;
        int pictureVersion;
        boolean guest;
        long lastSeen;
    }

    static final class Member {
        final String userId;
        long lastRead, lastClearDate;
        String notificationStatus = "active";
        final List<String> unread = new ArrayList<>();
        Member(String userId) { this.userId = userId; }
    }

    static final class Conv {
        String id, type, name, topic, spaceId, hash, ownerId, pictureType;
        byte[] picture;
        int pictureVersion;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Set<String> owners = new LinkedHashSet<>(), queued = new LinkedHashSet<>();
        final List<Msg> messages = new ArrayList<>();
        TeamMeetings.Meeting meeting;
    }

    static final class Msg {
        String id, convId, type, from, text, description, contentType, name, topic, memberId, invitedBy, kickedBy,
            forwardedFrom, repliedTo, meetingId;
        long date;
        Long edited;
        byte[] data;
        List<String> participants;
    }

    static final class Client {
        final String sessionId = "s-" + UUID.randomUUID();
        final String userId;
        WebSocket ws;
        Client(String userId) { this.userId = userId; }
    }

    private final MockWebServer web = new MockWebServer();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Conv> convs = new LinkedHashMap<>();
    final List<Client> clients = new CopyOnWriteArrayList<>();
    final TeamMeetings meetings = new TeamMeetings(this);
    private long lastDate;
    private volatile long downloadRate;

    /** Three users, as an administrator would have made them: alice, bob and carol @team.test, password "secret". */
    public TeamServer() {
        addUser("alice@team.test", "secret", "Alice Adams");
        addUser("bob@team.test", "secret", "Bob Brown");
        addUser("carol@team.test", "secret", "Carol Clark");
        web.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                synchronized (TeamServer.this) {
                    try {
                        return route(r);
                    } catch (RuntimeException e) {
                        return error(400, "bad_request");
                    }
                }
            }
            // Lets gotev's "Expect: 100-continue" uploads go on.
            @Override public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.EXPECT_CONTINUE);
            }
        });
    }

    // ---- public API for tests and the start ----

    /** One certificate for 127.0.0.1 per process, made here and trusted by {@link #trustCertificate()}. */
    private static final HeldCertificate CERTIFICATE =
        new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
    private static boolean trusted;

    /** Serves HTTPS (the app's clients speak TLS only) with the certificate this process trusts. */
    public TeamServer start() throws IOException {
        trustCertificate();
        web.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERTIFICATE).build().sslSocketFactory(), false);
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    /**
     * Makes this JVM trust the server's certificate, as a device trusts its server's. It must run before the app
     * builds its HTTP clients, which read the trusted certificates once.
     */
    public static synchronized void trustCertificate() throws IOException {
        if (trusted) return;
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("team-server", CERTIFICATE.certificate());
            File file = File.createTempFile("team-server", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                store.store(out, "team-server".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "team-server");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            trusted = true;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Base address, e.g. https://127.0.0.1:40123 (no trailing slash): the "server" the user types. */
    public String url() { return "https://127.0.0.1:" + web.getPort(); }

    @Override public void close() throws IOException {
        for (Client c : clients) if (c.ws != null) c.ws.close(1001, "server stopped");
        clients.clear();
        web.shutdown();
    }

    public synchronized String addUser(String email, String password, String name) {
        User u = new User();
        u.id = UUID.randomUUID().toString();
        u.email = email;
        u.password = password;
        u.name = name;
        u.hash = newHash();
        users.put(u.id, u);
        return u.id;
    }

    public synchronized String userId(String email) { return byEmail(email).id; }

    /** A user's details as the user sees them (status_message, image_url, hash ...). */
    public synchronized JsonObject user(String email) { User u = byEmail(email); return userJson(u, u.id); }

    /** Makes a conversation (single, group, space, instant_meeting or user_room) as ownerEmail would. */
    public synchronized String createConversation(String type, String name, String ownerEmail, String... memberEmails) {
        List<String> ids = new ArrayList<>();
        for (String e : memberEmails) ids.add(byEmail(e).id);
        boolean group = type.equals("group"); // a group is named by its topic (createGroup)
        return newConv(type, group ? null : name, group ? name : null, null, byEmail(ownerEmail).id, ids).id;
    }

    /** Makes a channel of a space, as one of the space's owners would. */
    public synchronized String createChannel(String spaceId, String name, String ownerEmail) {
        return newConv("channel", name, null, spaceId, byEmail(ownerEmail).id, List.of()).id;
    }

    public synchronized String sendMessageAs(String email, String conversationId, String text) {
        return text(byEmail(email).id, convs.get(conversationId), text, null, null).id;
    }

    /** Every message of a conversation, oldest first, as the app receives them. */
    public synchronized JsonArray messages(String conversationId) {
        JsonArray a = new JsonArray();
        for (Msg m : convs.get(conversationId).messages) a.add(msgJson(m, true));
        return a;
    }

    public synchronized JsonArray conversationsOf(String email) {
        JsonArray a = new JsonArray();
        String uid = byEmail(email).id;
        for (Conv c : convs.values()) if (listed(c, uid)) a.add(convJson(c, uid));
        return a;
    }

    /** The live meeting of a conversation with all its sessions, or null. */
    public synchronized JsonObject meetingOf(String conversationId) {
        Conv c = convs.get(conversationId);
        return c == null || c.meeting == null ? null : meetings.json(c.meeting, null, null);
    }

    /** The user shares a file in the conversation, as the app's upload does; the message's id. */
    public synchronized String sendFileAs(String email, String conversationId, String name, String contentType, byte[] data) {
        Conv c = convs.get(conversationId);
        Msg m = msg(c, "file_share", byEmail(email).id);
        m.text = name;
        m.contentType = contentType;
        m.data = data;
        post(c, m, null);
        return m.id;
    }

    /** A slow network: downloads go at this many bytes a second from now on (0: at full speed). */
    public void slowDownloads(long bytesPerSecond) { downloadRate = bytesPerSecond; }

    /** The user starts (or finds) the conversation's meeting, which rings its other members; its id. */
    public synchronized String startMeetingAs(String email, String conversationId) {
        return meetings.create(convs.get(conversationId), byEmail(email).id, null, false).id;
    }

    /** Ends every session of a user, as an administrator would: the server refuses their tokens from now on. */
    public synchronized void expireSessions(String email) {
        tokens.values().removeIf(byEmail(email).id::equals);
    }

    /** Sets one capability of a user, as an administrator would; the next team login carries it. */
    public synchronized void setCapability(String email, String name, boolean value) {
        byEmail(email).capabilities.addProperty(name, value);
    }

    /** An owner removes a member from a conversation (and its meeting), as kickFromConversation does. */
    public synchronized void kickAs(String ownerEmail, String conversationId, String memberEmail) {
        kick(convs.get(conversationId), byEmail(ownerEmail).id, byEmail(memberEmail).id);
    }

    /** The push token the user's app gave at its last team login, or null. */
    public synchronized String pushTokenOf(String email) { return byEmail(email).pushToken; }

    public int connectedClients(String email) {
        String uid = userId(email);
        int n = 0;
        for (Client c : clients) if (c.userId.equals(uid)) n++;
        return n;
    }

    /** A moderator starts or stops recording the conversation's live meeting (from another client). */
    public synchronized void setRecording(String conversationId, String byEmail, boolean recording) {
        meetings.record(convs.get(conversationId).meeting, byEmail == null ? null : byEmail(byEmail).id, recording);
    }

    /** The media server hears a user talk, or stop talking, in the conversation's live meeting. */
    public synchronized void setTalking(String conversationId, String email, boolean talking) {
        meetings.talking(convs.get(conversationId).meeting, byEmail(email).id, talking);
    }

    // ---- routing ----

    private MockResponse route(RecordedRequest r) {
        String path = r.getRequestUrl().encodedPath();
        switch (path) {
            case "/zx/auth/login": return authLogin(Json.parse(r.getBody().readUtf8()));
            case "/zx/team/login": return teamLogin(r, Json.parse(r.getBody().readUtf8()));
            case "/zx/team/checkMeetingEmail": {
                User u = byEmailOrNull(str(Json.parse(r.getBody().readUtf8()), "email"));
                return ok(obj("used", u != null && !u.guest));
            }
            case "/zx/team/ws": {
                User me = auth(r);
                if (me == null) return error(401, "invalid_credentials");
                return new MockResponse().withWebSocketUpgrade(new Socket(new Client(me.id)));
            }
            default:
        }
        User me = auth(r);
        if (path.startsWith("/zx/team/image/")) return me == null ? error(401, "invalid_credentials") : image(path);
        Matcher m = API.matcher(path);
        if (!m.matches()) return error(404, "not_found");
        if (me == null) return error(401, "invalid_credentials");
        return api(m.group(1), me, r);
    }

    User auth(RecordedRequest r) {
        String token = token(r);
        return token == null ? null : users.get(tokens.get(token));
    }

    /** The session token of the request's Cookie header (sent verbatim, as the login gave it). */
    private String token(RecordedRequest r) {
        String cookie = r.getHeader("Cookie");
        if (cookie == null) return null;
        for (String part : cookie.split(";")) if (tokens.containsKey(part.trim())) return part.trim();
        return null;
    }

    private MockResponse authLogin(JsonObject b) {
        User u = byEmailOrNull(str(b, "email"));
        if (u == null || u.guest || !u.password.equals(str(b, "password"))) return error(401, "invalid_credentials");
        return ok(obj("user_id", u.id, "email", u.email, "name", u.name, "server", url(), "zm_auth_token", newToken(u)));
    }

    private MockResponse teamLogin(RecordedRequest r, JsonObject b) {
        String method = str(b, "auth_method");
        User u;
        String cookie;
        if ("anonymous_access".equals(method)) {
            String referer = r.getHeader("Referer");
            if (referer == null || roomByHash(referer.substring(referer.lastIndexOf('/') + 1)) == null)
                return error(404, "not_found");
            String email = str(b, "email");
            if (email == null || byEmailOrNull(email) != null) return error(403, "need_password");
            u = users.get(addUser(email, UUID.randomUUID().toString(), str(b, "name") == null ? email : str(b, "name")));
            u.guest = true;
            cookie = newToken(u);
        } else if ("zimbra_token".equals(method)) {
            u = auth(r);
            if (u == null) return error(401, "invalid_credentials");
            cookie = token(r);
        } else {
            return error(400, "unsupported_auth_method");
        }
        Long max = lng(b, "max_carbonio_api_version");
        int version = max == null ? API_VERSION : (int) Math.min(API_VERSION, max);
        String ws = "ws" + url().substring(4);
        JsonObject caps = obj("can_create_conversation", true, "can_create_group", true, "can_create_space", true,
            "can_create_instant_meeting", true, "can_send_file", true, "can_video_call", true,
            "edit_message_time_limit", 1440, "delete_message_time_limit", 1440, "can_reply_to_messages", true,
            "can_forward_messages", true, "max_group_members", 50, "hide_message_reads", false,
            "hide_user_presence", false, "is_videoserver_enabled", true, "is_licensed", false,
            "has_meeting_rooms_feature", true, "videoserver_recording_enabled", false,
            "virtual_background_enabled", false, "spaces_functionality_enabled", true);
        for (Map.Entry<String, JsonElement> e : u.capabilities.entrySet()) caps.add(e.getKey(), e.getValue());
        if (str(b, "firebase_token") != null) u.pushToken = str(b, "firebase_token");
        return ok(obj("auth_token", obj("cookie", cookie, "expire_on", System.currentTimeMillis() + 86_400_000L),
            "user_info", userJson(u, u.id), "capabilities", caps, "product_name", "Team", "selected_api_version", version,
            "public_api_url", url() + "/zx/team", "public_ws_url", ws + "/zx/team/ws",
            "public_login_url", url() + "/zx/auth/login", "public_meet_now_url", url() + "/meet-now",
            "public_user_room_url", url() + "/user-room", "public_api_path", "/zx/team", "public_ws_path", "/zx/team/ws",
            "public_login_path", "/zx/auth/login", "public_meet_now_path", "/meet-now",
            "public_user_room_path", "/user-room", "version", "Carbonio"));
    }

    private MockResponse image(String path) {
        String[] p = path.split("/");
        String kind = p[p.length - 2], id = p[p.length - 1];
        byte[] bytes = null;
        String type = null;
        if (kind.equals("user") && users.containsKey(id)) { bytes = users.get(id).picture; type = users.get(id).pictureType; }
        if (kind.equals("conversation") && convs.containsKey(id)) { bytes = convs.get(id).picture; type = convs.get(id).pictureType; }
        return bytes == null ? error(404, "not_found") : bytes(bytes, type);
    }

    // ---- the app's API calls ----

    private MockResponse api(String method, User me, RecordedRequest r) {
        HttpUrl q = r.getRequestUrl();
        boolean raw = method.equals("sendFile") || method.endsWith("Picture") && method.startsWith("upload");
        JsonObject b = raw ? new JsonObject() : Json.parse(r.getBody().readUtf8());
        Conv c = convs.get(q.queryParameter("conversation_id") != null ? q.queryParameter("conversation_id")
            : str(b, "conversation_id") != null ? str(b, "conversation_id") : str(b, "room_id"));
        if (c != null && !visible(c, me.id)) c = null;
        String uid = me.id;
        switch (method) {
            case "getConversations": {
                JsonArray a = new JsonArray();
                for (Conv x : convs.values()) if (listed(x, uid)) a.add(convJson(x, uid));
                return ok(obj("conversations", a, "deleted_conversation_ids", new JsonArray()));
            }
            case "getConversation":
                return c == null ? error(404, "not_found") : ok(convJson(c, uid));
            case "createConversation": {
                User other = users.get(str(b, "user_id"));
                if (other == null) return error(404, "not_found");
                for (Conv x : convs.values())
                    if (x.type.equals("single") && x.members.containsKey(uid) && x.members.containsKey(other.id)
                        && (x.members.size() == 2 || other.id.equals(uid))) return ok(convJson(x, uid));
                return ok(convJson(newConv("single", null, null, null, uid, List.of(other.id)), uid));
            }
            case "createGroup": {
                Conv x = newConv("group", null, str(b, "topic"), null, uid, strings(b, "invited_user_ids"));
                return ok(convJson(x, uid));
            }
            case "createSpace": {
                Conv x = newConv("space", str(b, "name"), str(b, "topic"), null, uid, strings(b, "invited_user_ids"));
                return ok(convJson(x, uid));
            }
            case "createChannel": {
                Conv space = convs.get(str(b, "space_id"));
                if (space == null || !space.owners.contains(uid)) return error(403, "forbidden");
                Conv x = newConv("channel", str(b, "name"), str(b, "topic"), space.id, uid, List.of());
                return ok(convJson(x, uid));
            }
            case "getHistory": {
                if (c == null) return error(404, "not_found");
                Member m = c.members.get(uid);
                long clear = m == null ? 0 : m.lastClearDate;
                Long from = lng(b, "from"), to = lng(b, "to");
                List<Msg> in = new ArrayList<>();
                for (Msg x : c.messages)
                    if (x.date > clear && (from == null || x.date >= from) && (to == null || x.date < to)) in.add(x);
                JsonArray a = new JsonArray();
                for (Msg x : in.subList(Math.max(0, in.size() - PAGE), in.size())) a.add(msgJson(x, true));
                return ok(obj("messages", a, "more_available", in.size() > PAGE));
            }
            case "getUserDetails": {
                JsonObject results = new JsonObject();
                for (String id : strings(b, "user_ids"))
                    results.add(id, users.containsKey(id) ? obj("user_details", userJson(users.get(id), uid)) : new JsonObject());
                return ok(obj("results", results));
            }
            case "searchContacts": {
                String query = String.valueOf(str(b, "query")).toLowerCase(Locale.ROOT);
                JsonArray a = new JsonArray();
                for (User u : users.values())
                    if (!u.guest && !u.id.equals(uid) && (u.name.toLowerCase(Locale.ROOT).contains(query)
                        || u.email.toLowerCase(Locale.ROOT).contains(query))) a.add(userJson(u, uid));
                return ok(obj("results", a));
            }
            case "setStatus":
                me.status = str(b, "message") == null ? "" : str(b, "message");
                userChanged(me);
                return ok(userJson(me, uid));
            case "uploadUserPicture":
                me.picture = r.getBody().readByteArray();
                me.pictureType = mime(r);
                me.pictureVersion++;
                userChanged(me);
                return ok(userJson(me, uid));
            case "deleteUserPicture":
                me.picture = null;
                userChanged(me);
                return ok(userJson(me, uid));
            case "uploadConversationPicture":
                if (c == null || !c.members.containsKey(uid)) return error(404, "not_found");
                c.picture = r.getBody().readByteArray();
                c.pictureType = mime(r);
                c.pictureVersion++;
                post(c, msg(c, "conversation_picture_changed", uid), null);
                return ok(convJson(c, uid));
            case "sendFile": {
                if (c == null || !c.members.containsKey(uid)) return error(404, "not_found");
                Msg m = msg(c, "file_share", uid);
                String disposition = String.valueOf(r.getHeader("Content-Disposition"));
                m.text = dispositionValue(disposition, "filename");
                m.description = dispositionValue(disposition, "description");
                m.contentType = mime(r);
                m.data = r.getBody().readByteArray();
                m.repliedTo = q.queryParameter("replied_to");
                post(c, m, q.queryParameter("temporary_client_message_id"));
                return ok(msgJson(m, true));
            }
            case "downloadFile":
            case "getPreview": {
                Msg m = c == null ? null : find(c, q.queryParameter("message_id"));
                if (m == null || m.data == null
                    || method.equals("getPreview") && !String.valueOf(m.contentType).startsWith("image/")) return error(404, "not_found");
                if (r.getMethod().equals("HEAD"))
                    return new MockResponse().setHeader("Content-Type", m.contentType).setHeader("Content-Length", m.data.length);
                MockResponse file = bytes(m.data, m.contentType);
                return downloadRate > 0 ? file.throttleBody(downloadRate / 10, 100, TimeUnit.MILLISECONDS) : file;
            }
            case "sendTextMessage":
                if (c == null || !c.members.containsKey(uid)) return error(404, "not_found");
                return ok(msgJson(text(uid, c, str(b, "text_message"), str(b, "replied_to"), str(b, "temporary_client_message_id")), true));
            case "setConversationTopic":
            case "setConversationName": {
                if (c == null || !c.members.containsKey(uid)) return error(404, "not_found");
                boolean topic = method.equals("setConversationTopic");
                Msg m = msg(c, topic ? "conversation_topic_changed" : "conversation_name_changed", uid);
                String value = str(b, topic ? "topic" : "name") == null ? "" : str(b, topic ? "topic" : "name");
                if (topic) c.topic = m.topic = value; else c.name = m.name = value;
                post(c, m, null);
                return ok(convJson(c, uid));
            }
            case "muteConversation": {
                if (c == null || !c.members.containsKey(uid)) return error(404, "not_found");
                c.members.get(uid).notificationStatus = str(b, "notification_status");
                JsonObject res = obj("conversation_id", c.id, "notification_status", str(b, "notification_status"));
                push(List.of(uid), withType("conversation_muted", res));
                return ok(res);
            }
            case "clearConversation": {
                if (c == null || !c.members.containsKey(uid)) return error(404, "not_found");
                Member m = c.members.get(uid);
                m.lastClearDate = now();
                m.unread.clear();
                push(List.of(uid), obj("type", "conversation_cleared", "conversation_id", c.id, "clear_conversation_timestamp", m.lastClearDate));
                return ok(new JsonObject());
            }
            case "leaveConversation": {
                if (c == null || !c.members.containsKey(uid)) return error(404, "not_found");
                Msg m = msg(c, "conversation_member_left", uid);
                m.memberId = uid;
                post(c, m, null);
                removeMember(c, uid);
                return ok(new JsonObject());
            }
            case "deleteConversation":
                if (c == null || !c.owners.contains(uid) && !c.type.equals("single")) return error(403, "forbidden");
                delete(c);
                return ok(new JsonObject());
            case "inviteToConversation": {
                if (c == null || !c.members.containsKey(uid)) return error(404, "not_found");
                Map<String, Boolean> invited = new LinkedHashMap<>();
                for (String id : strings(b, "invited_user_ids")) invited.put(id, false);
                if (b.has("invited_users"))
                    for (JsonElement e : b.getAsJsonArray("invited_users"))
                        invited.put(str(e.getAsJsonObject(), "id"), bool(e.getAsJsonObject(), "as_moderator", false));
                boolean history = bool(b, "show_messages", true);
                for (Map.Entry<String, Boolean> e : invited.entrySet()) {
                    if (!users.containsKey(e.getKey()) || c.members.containsKey(e.getKey())) continue;
                    Member nm = addMember(c, e.getKey());
                    if (!history) nm.lastClearDate = now();
                    if (e.getValue()) c.owners.add(e.getKey());
                    Msg m = msg(c, "conversation_member_joined", uid);
                    m.memberId = e.getKey();
                    m.invitedBy = uid;
                    post(c, m, null);
                }
                return ok(new JsonObject());
            }
            case "kickFromConversation": {
                if (c == null || !isOwner(c, uid)) return error(403, "forbidden");
                for (String id : strings(b, "kicked_user_ids")) kick(c, uid, id);
                return ok(new JsonObject());
            }
            case "addConversationOwner":
            case "removeConversationOwner": {
                if (c == null || !isOwner(c, uid)) return error(403, "forbidden");
                List<String> ids = strings(b, "user_ids");
                if (str(b, "user_id") != null) ids.add(str(b, "user_id"));
                for (String id : ids) {
                    if (!c.members.containsKey(id)) continue;
                    if (method.startsWith("add")) c.owners.add(id); else c.owners.remove(id);
                }
                push(audience(c), obj("type", "conversation_owner_changed", "conversation_id", c.id, "owners", c.owners));
                return ok(new JsonObject());
            }
            case "joinConversation": {
                if (c == null) return error(404, "not_found");
                if (c.type.equals("channel") && !c.members.containsKey(uid)) {
                    addMember(c, uid);
                    Msg m = msg(c, "conversation_member_joined", uid);
                    m.memberId = uid;
                    m.invitedBy = uid;
                    post(c, m, null);
                }
                return ok(roomAnswer(c, enter(c, me)));
            }
            case "resolveRoomLink":
            case "resolveUserRoomLink": {
                Conv room = roomByHash(str(b, "hash"));
                if (room == null || room.type.equals("user_room") != method.equals("resolveUserRoomLink")) return error(404, "not_found");
                return ok(roomAnswer(room, enter(room, me)));
            }
            case "resetRoomHash":
                if (c == null || c.hash == null || !isOwner(c, uid)) return error(403, "forbidden");
                c.hash = newHash();
                push(audience(c), obj("type", "room_hash_reset", "room_id", c.id, "hash", c.hash));
                return ok(obj("hash", c.hash));
            case "createUserRoom": {
                Conv room = null;
                for (Conv x : convs.values()) if (x.type.equals("user_room") && uid.equals(x.ownerId)) room = x;
                if (room == null) {
                    room = newConv("user_room", str(b, "name") == null ? me.name : str(b, "name"), null, null, uid, strings(b, "invited_user_ids"));
                } else {
                    for (String id : strings(b, "invited_user_ids")) if (users.containsKey(id)) addMember(room, id);
                }
                return ok(convJson(room, uid));
            }
            case "resetUserRoomHash": {
                me.hash = newHash();
                push(List.of(uid), obj("type", "user_room_hash_reset", "hash", me.hash));
                for (Conv x : convs.values())
                    if (x.type.equals("user_room") && uid.equals(x.ownerId)) {
                        x.hash = me.hash;
                        push(audience(x), obj("type", "room_hash_reset", "room_id", x.id, "hash", x.hash));
                    }
                return ok(obj("hash", me.hash));
            }
            case "createInstantMeeting": {
                // A planned room: its scheduled meeting, which the creator manages, comes with it.
                Conv room = newConv("instant_meeting", str(b, "name"), null, null, uid, strings(b, "invited_user_ids"));
                meetings.create(room, uid, room.name, true);
                return ok(convJson(room, uid));
            }
            case "createMeeting":
                if (c == null || !c.members.containsKey(uid)) return error(404, "not_found");
                return ok(meetings.json(meetings.create(c, uid, str(b, "name"), bool(b, "scheduled", false)), uid, null));
            case "getMeeting":
            case "closeMeeting": {
                TeamMeetings.Meeting mt = meetings.byId.get(str(b, "id"));
                if (mt == null || !visible(convs.get(mt.convId), uid)) return error(404, "not_found");
                if (method.equals("getMeeting")) return ok(meetings.json(mt, uid, null));
                meetings.close(mt);
                return ok(new JsonObject());
            }
            case "auditQueuedUser": {
                String who = str(b, "user_id");
                if (c == null || !isOwner(c, uid)) return error(403, "forbidden");
                if (!c.queued.remove(who)) return error(404, "not_found");
                boolean accepted = bool(b, "accepted", false);
                List<String> to = new ArrayList<>(c.owners);
                to.add(who);
                push(to, obj("type", accepted ? "queued_user_accepted" : "queued_user_rejected", "room_id", c.id, "user_id", who));
                if (accepted) admit(c, who, uid);
                return ok(new JsonObject());
            }
            case "leaveQueue":
                if (c != null && c.queued.remove(uid))
                    push(c.owners, obj("type", "queued_user_left", "room_id", c.id, "user_id", uid));
                return ok(new JsonObject());
            default:
                return error(404, "unknown_method");
        }
    }

    // ---- WebSocket ----

    private final class Socket extends WebSocketListener {
        private final Client client;
        Socket(Client client) { this.client = client; }

        @Override public void onOpen(WebSocket ws, Response response) {
            synchronized (TeamServer.this) {
                client.ws = ws;
                boolean first = connected(client.userId) == 0;
                clients.add(client);
                send(client, obj("type", "user_session_id", "session_id", client.sessionId));
                if (first) presence(users.get(client.userId));
            }
        }

        @Override public void onMessage(WebSocket ws, String text) {
            synchronized (TeamServer.this) {
                try {
                    command(client, Json.parse(text));
                } catch (RuntimeException ignored) {
                    // a malformed command changes nothing
                }
            }
        }

        @Override public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            gone(client);
        }

        @Override public void onClosed(WebSocket ws, int code, String reason) { gone(client); }

        @Override public void onFailure(WebSocket ws, Throwable t, Response response) { gone(client); }
    }

    private synchronized void gone(Client client) {
        if (!clients.remove(client)) return;
        meetings.disconnected(client);
        User u = users.get(client.userId);
        if (connected(u.id) == 0) {
            u.lastSeen = System.currentTimeMillis();
            presence(u);
        }
    }

    private void command(Client cl, JsonObject j) {
        String type = str(j, "type");
        Conv c = convs.get(str(j, "conversation_id"));
        boolean member = c != null && c.members.containsKey(cl.userId);
        switch (String.valueOf(type)) {
            case "send_text_message":
                if (member) text(cl.userId, c, str(j, "text_message"), str(j, "replied_to"), str(j, "temporary_client_message_id"));
                break;
            case "editMessage": {
                Msg m = member ? find(c, str(j, "message_id")) : null;
                if (m == null || !cl.userId.equals(m.from) || m.type.equals("deleted_message")) break;
                m.text = str(j, "text");
                m.edited = now();
                push(audience(c), obj("type", "edited_message", "conversation_id", c.id, "message", msgJson(m, true)));
                break;
            }
            case "deleteMessages":
                if (!member) break;
                for (String id : strings(j, "message_ids")) {
                    Msg m = find(c, id);
                    if (m == null || !cl.userId.equals(m.from) && !isOwner(c, cl.userId)) continue;
                    m.type = "deleted_message";
                    m.text = m.description = m.contentType = null;
                    m.data = null;
                    for (Member x : c.members.values()) x.unread.remove(id);
                    push(audience(c), obj("type", "deleted_message", "conversation_id", c.id, "message_id", id));
                }
                break;
            case "forwardMessage": {
                Msg src = member ? find(c, str(j, "message_id")) : null;
                if (src == null || src.type.equals("deleted_message")) break;
                for (String to : strings(j, "forward_to")) {
                    Conv target = convs.get(to);
                    if (target == null || !target.members.containsKey(cl.userId)) continue;
                    Msg m = msg(target, src.type, cl.userId);
                    m.text = src.text;
                    m.description = src.description;
                    m.contentType = src.contentType;
                    m.data = src.data;
                    m.forwardedFrom = src.forwardedFrom != null ? src.forwardedFrom : src.from;
                    post(target, m, null);
                }
                break;
            }
            case "send_message_ack": {
                Msg m = member ? find(c, str(j, "message_id")) : null;
                if (m == null) break;
                Member me = c.members.get(cl.userId);
                me.lastRead = Math.max(me.lastRead, m.date);
                me.unread.removeIf(id -> { Msg x = find(c, id); return x == null || x.date <= m.date; });
                push(audience(c), obj("type", "message_ack", "from", cl.userId, "conversation_id", c.id,
                    "message_date", m.date, "message_id", m.id));
                break;
            }
            case "send_writing_status":
                if (!member) break;
                List<String> others = new ArrayList<>(audience(c));
                others.remove(cl.userId);
                push(others, obj("type", "writing_status", "conversation_id", c.id, "from", cl.userId, "status", str(j, "status")));
                break;
            default:
                meetings.command(cl, String.valueOf(type), j);
        }
    }

    // ---- state changes ----

    Msg text(String uid, Conv c, String text, String repliedTo, String tempId) {
        Msg m = msg(c, "text", uid);
        m.text = text;
        m.repliedTo = repliedTo;
        post(c, m, tempId);
        return m;
    }

    Msg msg(Conv c, String type, String from) {
        Msg m = new Msg();
        m.id = UUID.randomUUID().toString();
        m.convId = c.id;
        m.type = type;
        m.from = from;
        m.date = now();
        return m;
    }

    /** The types that the app takes for notices to itself, not messages to the user: it counts none of them unread. */
    private static final Set<String> NOTICES = Set.of("conversation_topic_changed", "conversation_picture_changed",
        "conversation_member_joined", "conversation_member_kicked", "conversation_member_left", "meeting_ended");

    /** Stores a message and pushes it as new_message to every member, the sender included. */
    void post(Conv c, Msg m, String tempId) {
        c.messages.add(m);
        if (!NOTICES.contains(m.type))
            for (Member x : c.members.values()) {
                if (x.userId.equals(m.from)) x.lastRead = m.date; else x.unread.add(m.id);
            }
        push(audience(c), obj("type", "new_message", "conversation_type", c.type, "message", msgJson(m, true),
            "temporary_client_message_id", tempId));
    }

    Conv newConv(String type, String name, String topic, String spaceId, String ownerId, Collection<String> memberIds) {
        Conv c = new Conv();
        c.id = UUID.randomUUID().toString();
        c.type = type;
        c.name = name;
        c.topic = topic;
        c.spaceId = spaceId;
        addMember(c, ownerId);
        for (String id : memberIds) if (users.containsKey(id)) addMember(c, id);
        if (!type.equals("single")) c.owners.add(ownerId);
        if (type.equals("user_room")) {
            c.ownerId = ownerId;
            c.hash = users.get(ownerId).hash;
        } else if (type.equals("instant_meeting")) {
            c.hash = newHash();
        }
        convs.put(c.id, c);
        post(c, msg(c, "conversation_created", ownerId), null);
        return c;
    }

    Member addMember(Conv c, String uid) {
        return c.members.computeIfAbsent(uid, Member::new);
    }

    private void removeMember(Conv c, String uid) {
        c.members.remove(uid);
        c.owners.remove(uid);
        if (c.members.isEmpty()) {
            if (c.meeting != null) meetings.close(c.meeting);
            convs.remove(c.id);
        }
    }

    private void kick(Conv c, String by, String id) {
        if (c.meeting != null) meetings.kick(c.meeting, id);
        if (!c.members.containsKey(id)) return;
        Msg m = msg(c, "conversation_member_kicked", by);
        m.memberId = id;
        m.kickedBy = by;
        post(c, m, null);
        removeMember(c, id);
    }

    private void delete(Conv c) {
        if (c.type.equals("space"))
            for (Conv x : new ArrayList<>(convs.values())) if (c.id.equals(x.spaceId)) delete(x);
        if (c.meeting != null) meetings.close(c.meeting);
        push(audience(c), obj("type", "conversation_deleted", "conversation_id", c.id));
        convs.remove(c.id);
    }

    /** A room's member goes in; anybody else waits in the queue, except registered users in an instant meeting. */
    private boolean enter(Conv c, User u) {
        if (c.members.containsKey(u.id) || c.hash == null) return false;
        if (c.type.equals("instant_meeting") && !u.guest) {
            admit(c, u.id, u.id);
            return false;
        }
        if (c.queued.add(u.id)) push(c.owners, obj("type", "queued_user_added", "room_id", c.id, "user_id", u.id));
        return true;
    }

    private void admit(Conv c, String uid, String by) {
        addMember(c, uid);
        push(audience(c), obj("type", "user_joined_room", "conversation_id", c.id, "user_id", uid,
            "invited_by", by, "temporary", users.get(uid).guest));
    }

    private JsonObject roomAnswer(Conv c, boolean queued) {
        return obj("conversation_id", c.id, "conversation_title", c.name != null ? c.name : c.topic, "queued", queued);
    }

    private void userChanged(User u) {
        for (Client cl : clients) send(cl, obj("type", "user_details", "details", userJson(u, cl.userId)));
    }

    private void presence(User u) {
        JsonObject ev = obj("type", "user_presence", "from", u.id, "presence", presenceJson(u));
        for (Client cl : clients) send(cl, ev);
    }

    // ---- who sees what ----

    boolean visible(Conv c, String uid) {
        return c != null && (listed(c, uid) || c.queued.contains(uid));
    }

    private boolean listed(Conv c, String uid) {
        if (c.members.containsKey(uid)) return true;
        Conv space = c.spaceId == null ? null : convs.get(c.spaceId);
        return space != null && space.members.containsKey(uid);
    }

    boolean isOwner(Conv c, String uid) {
        Conv space = c.spaceId == null ? null : convs.get(c.spaceId);
        return c.owners.contains(uid) || space != null && space.owners.contains(uid);
    }

    /** Users who get a conversation's events: its members, and for a channel the members of its space. */
    Set<String> audience(Conv c) {
        Set<String> out = new LinkedHashSet<>(c.members.keySet());
        Conv space = c.spaceId == null ? null : convs.get(c.spaceId);
        if (space != null) out.addAll(space.members.keySet());
        return out;
    }

    void push(Collection<String> userIds, JsonObject event) {
        for (Client cl : clients) if (userIds.contains(cl.userId)) send(cl, event);
    }

    void send(Client cl, JsonObject event) {
        if (cl.ws != null) cl.ws.send(event.toString());
    }

    private int connected(String uid) {
        int n = 0;
        for (Client c : clients) if (c.userId.equals(uid)) n++;
        return n;
    }

    // ---- JSON shapes the app's parsers read ----

    JsonObject userJson(User u, String viewer) {
        return obj("id", u.id, "email", u.email, "name", u.name, "status_message", u.status, "is_licensed", false,
            "image_url", u.picture == null ? null : url() + "/zx/team/image/user/" + u.id + "?v=" + u.pictureVersion,
            "presence", presenceJson(u), "capabilities", obj("can_be_invited_to_space", !u.guest, "can_video_call", true),
            "hash", u.id.equals(viewer) ? u.hash : null);
    }

    private JsonObject presenceJson(User u) {
        // A user never seen online has no last_seen
        return obj("type", connected(u.id) > 0 ? "online" : "offline", "last_seen", u.lastSeen == 0 ? null : u.lastSeen);
    }

    JsonObject convJson(Conv c, String viewer) {
        Member me = c.members.get(viewer);
        JsonArray members = new JsonArray();
        for (Member m : c.members.values())
            members.add(obj("user_id", m.userId, "last_read", m.lastRead, "anonymous", users.get(m.userId).guest));
        Msg last = null;
        for (Msg m : c.messages) if (me == null || m.date > me.lastClearDate) last = m;
        return obj("id", c.id, "type", c.type, "name", c.name, "topic", c.topic, "space_id", c.spaceId,
            "image_url", c.picture == null ? null : url() + "/zx/team/image/conversation/" + c.id + "?v=" + c.pictureVersion,
            "notification_status", me == null ? "active" : me.notificationStatus, "hash", c.hash, "user_id", c.ownerId,
            "public_url", c.hash == null ? null : url() + (c.type.equals("user_room") ? "/user-room/" : "/meet-now/") + c.hash,
            "last_clear_date", me == null || me.lastClearDate == 0 ? null : me.lastClearDate,
            "ordered_unread_message_ids", me == null ? List.of() : me.unread, "owners", c.owners, "members", members,
            "queued_members", c.queued, "last_message", last == null ? null : msgJson(last, true),
            "meeting", c.meeting == null ? null : meetings.json(c.meeting, null, null));
    }

    JsonObject msgJson(Msg m, boolean withReply) {
        Msg replied = withReply && m.repliedTo != null ? find(convs.get(m.convId), m.repliedTo) : null;
        return obj("id", m.id, "conversation_id", m.convId, "type", m.type, "from", m.from, "date", m.date,
            "text", m.text, "description", m.description, "content_type", m.contentType,
            "size", m.data == null ? null : (long) m.data.length, "name", m.name, "topic", m.topic,
            "member_id", m.memberId, "invited_by", m.invitedBy, "kicked_by", m.kickedBy, "edited", m.edited,
            "forwarded_from", m.forwardedFrom, "participants", m.participants, "meeting_id", m.meetingId,
            "replied_to", replied == null ? null : msgJson(replied, false));
    }

    // ---- small helpers ----

    Msg find(Conv c, String id) {
        if (c == null || id == null) return null;
        for (Msg m : c.messages) if (m.id.equals(id)) return m;
        return null;
    }

    private Conv roomByHash(String hash) {
        for (Conv c : convs.values()) if (hash != null && hash.equals(c.hash)) return c;
        return null;
    }

    private User byEmailOrNull(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(String.valueOf(email))) return u;
        return null;
    }

    private User byEmail(String email) {
        User u = byEmailOrNull(email);
        if (u == null) throw new IllegalArgumentException("no user " + email);
        return u;
    }

    private String newToken(User u) {
        String token = COOKIE + UUID.randomUUID();
        tokens.put(token, u.id);
        return token;
    }

    private static String newHash() { return UUID.randomUUID().toString().replace("-", "").substring(0, 16); }

    /** Message dates in ms, strictly increasing so that history paging by date never skips one. */
    synchronized long now() {
        lastDate = Math.max(System.currentTimeMillis(), lastDate + 1);
        return lastDate;
    }

    private static String mime(RecordedRequest r) {
        String t = r.getHeader("Content-Type");
        return t == null ? "application/octet-stream" : t.split(";")[0].trim();
    }

    /** Reads {@code name*=UTF-8''<form-encoded>} out of a Content-Disposition header. */
    private static String dispositionValue(String header, String name) {
        Matcher m = Pattern.compile(name + "\\*=UTF-8''([^;]*)").matcher(header);
        if (!m.find()) return null;
        return URLDecoder.decode(m.group(1).trim(), StandardCharsets.UTF_8);
    }

    private static JsonObject withType(String type, JsonObject o) {
        JsonObject e = o.deepCopy();
        e.addProperty("type", type);
        return e;
    }

    static MockResponse ok(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    static MockResponse error(int code, String error) {
        return ok(obj("error", error)).setResponseCode(code);
    }

    private static MockResponse bytes(byte[] data, String type) {
        return new MockResponse().setHeader("Content-Type", type == null ? "application/octet-stream" : type)
            .setBody(new Buffer().write(data));
    }
}
