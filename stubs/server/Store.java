// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// the backend's data, in memory, seeded from data/seed.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend's data, in memory, seeded from data/seed.json. Every handler runs while holding
 * the store's lock (synchronized on Store.get()); code of another thread (the IM component) takes
 * the same lock before it reads or changes anything.
 *
 * Typed parts: users, sessions, verification codes, rooms, files. Everything else lives in named
 * tables (table("publicAccounts"), table("circles")...): rows are JsonObjects keyed by their "id".
 */
public class Store {
    public static final String IM_DOMAIN = System.getProperty("stub.imDomain", "im.platform.example");
    private static final Store INSTANCE = new Store();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static Store get() {
        return INSTANCE;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Room> rooms = new LinkedHashMap<>();
    /** third-party logins: platform + ":" + openid/unionid -> user id */
    public final Map<String, String> bindings = new HashMap<>();
    /** uploaded files by URL path (without the leading "/") */
    public final Map<String, Blob> files = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    private final Map<String, Long> sequences = new HashMap<>();
    /** phone + "/" + codeSource -> {code, time}; phone -> the last code sent (test hook) */
    private final Map<String, String[]> codes = new HashMap<>();
    final Map<String, String[]> lastCode = new HashMap<>();
    private long version = 1;
    private ImHooks im = new ImHooks() {
    };

    public static class Blob {
        public final byte[] bytes;
        public final String name, type;

        public Blob(byte[] bytes, String name, String type) {
            this.bytes = bytes;
            this.name = name;
            this.type = type;
        }
    }

    // ---- ids, versions, tables ----

    /** Next number of a sequence, e.g. newId("user") */
    public String newId(String kind) {
        long n = sequences.getOrDefault(kind, 0L) + 1;
        sequences.put(kind, n);
        return String.valueOf(n);
    }

    public static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** The change counter the sync codes hand out as dataVersion/roomVersion/userVersion. */
    public long version() {
        return version;
    }

    public long bump() {
        return ++version;
    }

    public Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    public ImHooks im() {
        return im;
    }

    /** Installs the IM side and creates the XMPP accounts of the users already stored. */
    public synchronized void setIm(ImHooks hooks) {
        im = hooks;
        for (User u : users.values()) hooks.createAccount(u.jidName(), u.ofKey);
    }

    /** Remembers that u must drop an item (kind: user, room, account, black) at its next sync. */
    public void logDeletion(User u, String kind, String id) {
        u.deletions.add(new String[]{String.valueOf(bump()), kind, id});
    }

    public List<String> deletedSince(User u, String kind, long since) {
        List<String> ids = new ArrayList<>();
        for (String[] d : u.deletions) {
            if (d[1].equals(kind) && Long.parseLong(d[0]) > since && !ids.contains(d[2])) ids.add(d[2]);
        }
        return ids;
    }

    // ---- users and sessions ----

    public User createUser(String phone, String password, String nickName) {
        String id;
        do {
            id = String.valueOf(10000 + Long.parseLong(newId("user")));
        } while (users.containsKey(id));
        return addUser(id, phone, phone, password, null, nickName);
    }

    private User addUser(String id, String loginName, String phone, String password, String ofKey, String nickName) {
        User u = new User(id);
        u.loginName = loginName == null ? "" : loginName;
        u.phone = phone == null ? "" : phone;
        u.password = password == null ? token() : password;
        u.ofKey = ofKey == null ? token().substring(0, 16) : ofKey;
        for (String k : new String[]{"headIcon", "mainUrl", "realName", "email", "enterpriseName", "departmentName",
                "postionName", "areaId", "areaName", "backgroundImg", "twoDimension", "authentication", "levelImage"}) {
            u.set(k, "");
        }
        u.set("nickName", nickName);
        u.set("sex", "1");
        u.set("userType", "1");
        u.set("isPublic", "1");
        u.set("isPass", "0");
        u.set("isAuthorized", u.phone.isEmpty() ? "0" : "1");
        u.profile.addProperty("netSwitch", false);
        users.put(id, u);
        bump();
        im.createAccount(u.jidName(), u.ofKey);
        return u;
    }

    public User user(String id) {
        return id == null ? null : users.get(id);
    }

    /** By login name or bound phone. */
    public User userByLogin(String name) {
        for (User u : users.values()) {
            if (u.loginName.equals(name) || (!u.phone.isEmpty() && u.phone.equals(name))) return u;
        }
        return null;
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) if (!u.phone.isEmpty() && u.phone.equals(phone)) return u;
        return null;
    }

    /** By JID ("u10001@im...", with or without resource) or by its local part. */
    public User userByJid(String jid) {
        if (jid == null) return null;
        String s = jid;
        int i = s.indexOf('/');
        if (i >= 0) s = s.substring(0, i);
        i = s.indexOf('@');
        if (i >= 0) s = s.substring(0, i);
        return s.startsWith("u") ? users.get(s.substring(1)) : null;
    }

    /** By archiveId, else by jid: the two ways the app names another user. */
    public User userByIdOrJid(String id, String jid) {
        User u = user(id == null ? null : id.trim());
        return u != null ? u : userByJid(jid);
    }

    public String newSession(User u) {
        String t = token();
        sessions.put(t, u.id);
        return t;
    }

    /** Ends every session of u (the backend's session timeout): its next request gets code 3. */
    public void expireSessions(User u) {
        sessions.values().removeIf(u.id::equals);
    }

    public User userByToken(String token) {
        return token == null ? null : user(sessions.get(token));
    }

    // ---- friends ----

    public void befriend(User a, User b, String remarkOfB, String remarkOfA) {
        if (!a.friends.containsKey(b.id)) a.friends.put(b.id, new User.Friend());
        if (!b.friends.containsKey(a.id)) b.friends.put(a.id, new User.Friend());
        if (remarkOfB != null && !remarkOfB.isEmpty()) a.friends.get(b.id).remark = remarkOfB;
        if (remarkOfA != null && !remarkOfA.isEmpty()) b.friends.get(a.id).remark = remarkOfA;
        bump();
    }

    public void unfriend(User a, User b) {
        if (a.friends.remove(b.id) != null) logDeletion(a, "user", b.id);
        if (b.friends.remove(a.id) != null) logDeletion(b, "user", a.id);
    }

    // ---- verification codes ----

    /** "Sends" a code (the SMS gateway is outside: it is printed) and returns it. */
    public String sendCode(String phone, String source, String type) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        String[] entry = {code, String.valueOf(System.currentTimeMillis()), source};
        codes.put(phone + "/" + source, entry);
        lastCode.put(phone, entry);
        System.out.println("[stub-sms] " + ("1".equals(type) ? "voice" : "sms") + " to " + phone
                + " source " + source + " code " + code);
        return code;
    }

    /** True when code is the one last sent to phone for source within 10 minutes. */
    public boolean checkCode(String phone, String source, String code, boolean consume) {
        String[] e = codes.get(phone + "/" + source);
        boolean ok = e != null && e[0].equals(code == null ? "" : code.trim())
                && System.currentTimeMillis() - Long.parseLong(e[1]) < 10 * 60 * 1000L;
        if (ok && consume) codes.remove(phone + "/" + source);
        return ok;
    }

    // ---- rooms ----

    public Room room(String id) {
        Room r = id == null ? null : rooms.get(id);
        return r == null || r.dismissed ? null : r;
    }

    public List<User> members(Room r) {
        List<User> list = new ArrayList<>();
        for (String id : r.members.keySet()) list.add(users.get(id));
        return list;
    }

    public List<Room> roomsOf(User u) {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values()) if (!r.dismissed && r.has(u.id)) list.add(r);
        return list;
    }

    public Room createRoom(User owner, String topic, Collection<User> members) {
        Room r = new Room(String.valueOf(200000 + Long.parseLong(newId("room"))));
        r.owner = owner.id;
        r.topic = topic == null ? "" : topic;
        rooms.put(r.id, r);
        r.members.put(owner.id, new Room.Member());
        addMembers(r, members);
        return r;
    }

    public void addMembers(Room r, Collection<User> add) {
        for (User u : add) if (!r.has(u.id)) r.members.put(u.id, new Room.Member());
        r.memberVersion = bump();
    }

    /** Quit or kick: the user leaves, and drops the room at its next sync. */
    public void removeMember(Room r, User u) {
        if (r.members.remove(u.id) != null) {
            r.undisturb.remove(u.id);
            logDeletion(u, "room", r.id);
            r.memberVersion = bump();
        }
        if (u.id.equals(r.owner) && !r.members.isEmpty()) r.owner = r.members.keySet().iterator().next();
    }

    public void dismissRoom(Room r) {
        r.dismissed = true;
        for (String id : r.members.keySet()) logDeletion(users.get(id), "room", r.id);
        bump();
    }

    // ---- seed ----

    /**
     * data/seed.json: users (id, loginName, phone, password, ofKey, profile, data (e.g. the last
     * reported latitude/longitude), friends, follows,
     * circles), rooms (id, topic, owner, members), tables (name -> rows with "id"), images (key,
     * color: generated placeholder pictures served under that key).
     */
    public void load(Path seed) throws Exception {
        JsonObject s = new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : array(s, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = addUser(Api.str(o, "id", null), Api.str(o, "loginName", ""), Api.str(o, "phone", ""),
                    Api.str(o, "password", null), Api.str(o, "ofKey", null), "");
            for (Map.Entry<String, JsonElement> p : Api.obj(o, "profile").entrySet()) u.profile.add(p.getKey(), p.getValue());
            for (Map.Entry<String, JsonElement> p : Api.obj(o, "data").entrySet()) u.data.add(p.getKey(), p.getValue());
            for (JsonElement c : array(o, "follows")) u.follows.add(c.getAsString());
            for (JsonElement c : array(o, "circles")) u.circles.add(c.getAsString());
            sequences.put("user", Math.max(sequences.getOrDefault("user", 0L), Long.parseLong(u.id) - 10000));
        }
        for (JsonElement e : array(s, "users")) {
            JsonObject o = e.getAsJsonObject();
            for (JsonElement f : array(o, "friends")) befriend(users.get(Api.str(o, "id", "")), users.get(f.getAsString()), null, null);
        }
        for (JsonElement e : array(s, "rooms")) {
            JsonObject o = e.getAsJsonObject();
            List<User> members = new ArrayList<>();
            for (JsonElement m : array(o, "members")) members.add(users.get(m.getAsString()));
            Room r = createRoom(users.get(Api.str(o, "owner", "")), Api.str(o, "topic", ""), members);
            r.description = Api.str(o, "description", "");
        }
        for (Map.Entry<String, JsonElement> t : Api.obj(s, "tables").entrySet()) {
            for (JsonElement row : t.getValue().getAsJsonArray()) {
                JsonObject o = row.getAsJsonObject();
                table(t.getKey()).put(Api.str(o, "id", newId(t.getKey())), o);
            }
        }
        for (JsonElement e : array(s, "images")) {
            JsonObject o = e.getAsJsonObject();
            files.put(Api.str(o, "key", ""), new Blob(Uploads.png(Api.str(o, "color", "888888")), Api.str(o, "key", ""), "image/png"));
        }
    }

    public static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
