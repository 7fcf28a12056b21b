// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// the IM side: prosody's accounts and the app's group component (nxincomponent).
package stubs.server;

import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.stream.Stream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * The IM side of the stand-in, in the backend's process so that it shares the Store's
 * users and rooms. Main calls {@link #start}: it writes the XMPP accounts of the store's users as
 * prosody account files (mod_auth_internal_plain, under target/prosody/data), starts prosody with
 * stubs/prosody/prosody.cfg.lua when nothing listens on 5222 yet, and connects as the external
 * component nxincomponent.{IM_DOMAIN} (XEP-0114) to 127.0.0.1:5347.
 *
 * The component is the app's nxincomponent (wire format: the app's im/message/nxin/NxinMessage):
 * it carries out the group packets (body 2: create, invite, quit, kick, dismiss, update, and the
 * chat messages it fans out to the other members), delivers broadcasts (body 6) as 1:1 text, and
 * acknowledges every message a sender waits for (body 9, &lt;m type="original body" id="original
 * id"/&gt;): group and broadcast messages here, public-account messages and the copies of 1:1
 * chat messages that stubs/prosody/mod_nxin_route.lua hands it. The backend's events (ImHooks)
 * become the pushes the app handles (group events, friend verification, deletion, join requests).
 */
public class ImServer implements ImHooks {
    static final String HOST = Store.IM_DOMAIN, COMPONENT = "nxincomponent." + HOST, SECRET = "nxin-stand-in";
    static final int C2S_PORT = 5222, COMPONENT_PORT = 5347;
    /** target/prosody and stubs/prosody of the repository whose stubs/server is Main's stub.dir */
    static Path RUN = Paths.get("target/prosody"), CONFIG = Paths.get("stubs/prosody/prosody.cfg.lua");
    /** body styles (NxinChatMessageBodyStyle) and message types (NxinChatMessageTypeEnum) */
    static final int CHAT = 1, GROUP = 2, PUBLIC = 3, SYSTEM = 4, NORMAL = 5, BROADCAST = 6, RECEIVED = 9, CIRCLE_TREND = 41;
    static final int ORGANIZE_NOTICE = 8;
    static final int TEXT = 1, JSON = 6, COMMAND = 7, CREATE = 10, INVITE = 11, QUIT = 12, KICK = 13, DISMISS = 14, UPDATE = 15, NOTIFY = 16,
            ERROR = 18, JOIN_CONFIRM = 19, DESC_UPDATE = 20, VERIFYUSER = 31, VERIFIED = 32, DELFRIEND = 33, RECOMMEND_CONTACT = 34, GROUP_NOTICE = 23;
    /** GroupDataCodeEnum */
    static final String NOT_MEMBER = "400", CREATE_ERROR = "401", NOT_ADMIN = "403", NO_ROOM = "404";

    private static ImServer instance;
    private final BlockingDeque<String> out = new LinkedBlockingDeque<>();
    private volatile Writer writer;
    private final Store store = Store.get();

    /** Accounts, prosody (unless running), the component; waits up to 15 s for the component. */
    public static synchronized void start(Path stubDir) {
        if (instance != null) return;
        instance = new ImServer();
        Path root = stubDir.toAbsolutePath().normalize().getParent().getParent();
        // STUB_RUN (environment) gives another run directory, for a second set of stand-ins in its own network namespace.
        RUN = System.getenv("STUB_RUN") != null ? Paths.get(System.getenv("STUB_RUN")) : root.resolve("target/prosody");
        CONFIG = root.resolve("stubs/prosody/prosody.cfg.lua");
        boolean running = listening(C2S_PORT);
        try {
            if (!running) deleteTree(RUN.resolve("data"));
            Files.createDirectories(RUN.resolve("data"));
            writePem(stubDir.resolve("stub-keystore.p12"));
        } catch (Exception e) {
            System.out.println("[im] cannot prepare " + RUN + ": " + e);
        }
        Store.get().setIm(instance);
        if (!running) startProsody();
        Thread t = new Thread(instance::connectLoop, "nxincomponent");
        t.setDaemon(true);
        t.start();
        Thread w = new Thread(instance::writeLoop, "nxincomponent-out");
        w.setDaemon(true);
        w.start();
        for (int i = 0; i < 100 && instance.writer == null; i++) sleep(100);
        System.out.println("[im] component " + (instance.writer != null ? "connected" : "not connected (yet)"));
        if (running && !listening(COMPONENT_PORT)) {
            System.out.println("[im] another XMPP server holds port " + C2S_PORT + " (the system's prosody service? stop it)");
        }
    }

    /**
     * GET /stub/im (the test helper): starts prosody again if it is not running, waits up to 10 s
     * for the component, and tells whether both are up.
     */
    static synchronized JsonObject ensure() {
        if (instance != null && !listening(C2S_PORT)) {
            Store.get().setIm(instance);
            startProsody();
        }
        for (int i = 0; i < 100 && instance != null && instance.writer == null; i++) sleep(100);
        return Api.obj("prosody", listening(C2S_PORT), "component", instance != null && instance.writer != null);
    }

    // ---- prosody ----

    static void startProsody() {
        try {
            Process p = new ProcessBuilder("prosody", "--config", CONFIG.toString(), "-F")
                    .redirectErrorStream(true).redirectOutput(RUN.resolve("prosody.out").toFile()).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            for (int i = 0; i < 100 && p.isAlive() && !listening(COMPONENT_PORT); i++) sleep(100);
            System.out.println("[im] prosody " + (p.isAlive() ? "started" : "failed, see " + RUN.resolve("prosody.out")));
        } catch (IOException e) {
            System.out.println("[im] prosody not started (installed? apt-get install prosody): " + e);
        }
    }

    static boolean listening(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The backend's certificate (*.platform.example) and key as the PEM files the config names. */
    static void writePem(Path p12) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12.toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        String alias = Collections.list(ks.aliases()).stream().filter(a -> {
            try {
                return ks.isKeyEntry(a);
            } catch (Exception e) {
                return false;
            }
        }).findFirst().orElseThrow();
        Key key = ks.getKey(alias, "changeit".toCharArray());
        StringBuilder crt = new StringBuilder();
        for (Certificate c : ks.getCertificateChain(alias)) crt.append(pem("CERTIFICATE", c.getEncoded()));
        Files.write(RUN.resolve("im.crt"), crt.toString().getBytes(StandardCharsets.US_ASCII));
        Files.write(RUN.resolve("im.key"), pem("PRIVATE KEY", key.getEncoded()).getBytes(StandardCharsets.US_ASCII));
    }

    static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(x);
        }
    }

    /** prosody's datamanager file name: every non-alphanumeric character as %xx */
    static String enc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(Character.isLetterOrDigit(c) && c < 128 ? String.valueOf(c) : String.format("%%%02x", (int) c));
        return b.toString();
    }

    @Override
    public void createAccount(String username, String password) {
        try {
            Path dir = RUN.resolve("data").resolve(enc(HOST)).resolve("accounts");
            Files.createDirectories(dir);
            String pw = password.replace("\\", "\\\\").replace("\"", "\\\"");
            Files.write(dir.resolve(enc(username) + ".dat"), ("return {\n\t[\"password\"] = \"" + pw + "\";\n};\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.out.println("[im] account " + username + " not written: " + e);
        }
    }

    // ---- the component's connection (XEP-0114) ----

    void connectLoop() {
        while (true) {
            try (Socket s = new Socket("127.0.0.1", COMPONENT_PORT)) {
                Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                w.write("<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='" + COMPONENT + "'>");
                w.flush();
                XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(s.getInputStream(), "UTF-8");
                while (r.next() != XMLStreamConstants.START_ELEMENT) {
                }
                String id = r.getAttributeValue(null, "id");
                byte[] sha = MessageDigest.getInstance("SHA-1").digest((id + SECRET).getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : sha) hex.append(String.format("%02x", b & 0xff));
                w.write("<handshake>" + hex + "</handshake>");
                w.flush();
                El first = El.next(r);
                if (first == null || !first.name.equals("handshake")) throw new IOException("handshake refused: " + first);
                writer = w;
                System.out.println("[im] component " + COMPONENT + " connected");
                for (El st; (st = El.next(r)) != null; ) {
                    try {
                        synchronized (store) {
                            handle(st);
                        }
                    } catch (Exception e) {
                        System.out.println("[im] failed on " + st + ": " + e);
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                if (writer != null) System.out.println("[im] component connection lost: " + e);
            }
            writer = null;
            sleep(1000);
        }
    }

    /** Sends queued stanzas while connected; a failed one goes back to the head of the queue. */
    void writeLoop() {
        while (true) {
            String x = null;
            try {
                x = out.take();
                Writer w;
                while ((w = writer) == null) sleep(200);
                w.write(x);
                w.flush();
            } catch (Exception e) {
                if (x != null) out.addFirst(x);
                sleep(500);
            }
        }
    }

    /** One parsed element: name, attributes, text and child elements. */
    static class El {
        String name, text = "";
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<El> children = new ArrayList<>();

        /** The next element at this depth (skipping text), or null at the stream's end. */
        static El next(XMLStreamReader r) throws Exception {
            while (r.hasNext()) {
                int ev = r.next();
                if (ev == XMLStreamConstants.START_ELEMENT) return read(r);
                if (ev == XMLStreamConstants.END_ELEMENT) return null;
            }
            return null;
        }

        static El read(XMLStreamReader r) throws Exception {
            El e = new El();
            e.name = r.getLocalName();
            for (int i = 0; i < r.getAttributeCount(); i++) e.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
            StringBuilder t = new StringBuilder();
            while (true) {
                int ev = r.next();
                if (ev == XMLStreamConstants.START_ELEMENT) e.children.add(read(r));
                else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) t.append(r.getText());
                else if (ev == XMLStreamConstants.END_ELEMENT) break;
            }
            e.text = t.toString();
            return e;
        }

        El child(String n) {
            for (El c : children) if (c.name.equals(n)) return c;
            return null;
        }

        String attr(String k) {
            String v = attrs.get(k);
            return v == null ? "" : v;
        }

        @Override
        public String toString() {
            return "<" + name + " " + attrs + ">";
        }
    }

    // ---- what the app sends ----

    void handle(El st) {
        if (!st.name.equals("message") || "error".equals(st.attr("type"))) return;
        El body = st.child("body"), nxin = st.child("nxin"), mEl = nxin == null ? null : nxin.child("m");
        String from = st.attr("from"), to = st.attr("to"), id = st.attr("id");
        Map<String, String> m = mEl == null ? new LinkedHashMap<>() : new LinkedHashMap<>(mEl.attrs);
        int style = body == null ? -1 : num(body.text.trim());
        User u = store.userByJid(from);
        if (u == null) return;
        if (style == CHAT) {
            if (!bare(to).equals(COMPONENT)) ack(from, CHAT, id);
        } else if (style == GROUP) {
            group(u, from, id, m);
        } else if (style == PUBLIC) {
            ack(from, PUBLIC, id);
            if (num(m.get("type")) == COMMAND) publicCommand(u, bare(to), dec(m.get("content")));
        } else if (style == BROADCAST) {
            for (String jid : m.getOrDefault("toJID", "").split(",")) {
                User x = store.userByJid(jid.trim());
                if (x != null && !x.blacklist.contains(u.id)) {
                    send(u.jid(), x.jid(), newId(), CHAT, attrs("type", TEXT, "content", m.getOrDefault("content", "")));
                }
            }
            ack(from, BROADCAST, id);
        }
        // RECEIVED: the receipts of the messages the app got; nothing is kept for them here
    }

    /**
     * A public account's menu command (type command) from user u to the account's JID: a clockIn /
     * clockOut JSON ({commandKey, lng, lat, address}) becomes an attendance record of table
     * "clockRecords", which the account confirms; any other value is answered with the "reply" of
     * the account's menu entry of that commandValue (text, or a JSON object sent as a json message).
     */
    void publicCommand(User u, String accountJid, String value) {
        JsonObject a = null;
        for (JsonObject x : store.table("publicAccounts").values()) {
            if (accountJid.equals(Api.str(x, "jid", "pa" + Api.str(x, "id", "") + "@" + HOST))) a = x;
        }
        if (a == null) return;
        String publicId = Api.str(a, "id", ""), reply = null;
        int type = TEXT;
        if (value.trim().startsWith("{")) {
            JsonObject c = new com.google.gson.JsonParser().parse(value).getAsJsonObject();
            String key = Api.str(c, "commandKey", "");
            if (key.equals("clockIn") || key.equals("clockOut")) {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                JsonObject record = Api.obj("id", newId(), "userId", u.id, "accountId", publicId, "kind", key, "lng", Api.str(c, "lng", ""),
                        "lat", Api.str(c, "lat", ""), "address", Api.str(c, "address", ""), "time", time);
                store.table("clockRecords").put(Api.str(record, "id", ""), record);
                store.bump();
                reply = (key.equals("clockIn") ? "上班" : "下班") + "打卡成功\n时间：" + time + "\n地点：" + Api.str(c, "address", "");
            }
        } else {
            List<JsonObject> menus = new ArrayList<>();
            for (com.google.gson.JsonElement e : a.has("menulist") ? a.getAsJsonArray("menulist") : new com.google.gson.JsonArray()) {
                menus.add(e.getAsJsonObject());
                if (e.getAsJsonObject().has("children")) e.getAsJsonObject().getAsJsonArray("children").forEach(ch -> menus.add(ch.getAsJsonObject()));
            }
            for (JsonObject menu : menus) {
                if (value.equals(Api.str(menu, "commandValue", null)) && menu.has("reply")) {
                    type = menu.get("reply").isJsonObject() ? JSON : TEXT;
                    reply = Api.str(menu, "reply", "");
                }
            }
        }
        if (reply == null) reply = "暂不支持该指令：" + value;
        send(accountJid, u.jid(), newId(), PUBLIC, attrs("type", type, "content", b64(reply), "publicId", publicId));
    }

    /** The group packets (body 2) of member u, sent from the full JID from. */
    void group(User u, String from, String id, Map<String, String> m) {
        int type = num(m.get("type"));
        if (type == CREATE) {
            List<User> members = users(m.get("toJID"));
            members.remove(u);
            if (members.isEmpty()) {
                error(u, "", CREATE_ERROR, "请选择群成员");
                return;
            }
            String topic = dec(m.get("topic"));
            if (topic.isEmpty()) topic = u.nick() + "创建的群";
            Room r = store.createRoom(u, topic, members);
            String content = dec(m.get("content"));
            toMembers(r, id, event(r, CREATE, u, content.isEmpty() ? u.nick() + "创建了" + topic + "群" : content, "toJID", jids(members)));
            return;
        }
        Room r = store.room(m.get("roomId"));
        if (r == null) {
            error(u, m.get("roomId"), NO_ROOM, "该群组不存在");
            return;
        }
        if (!r.has(u.id)) {
            error(u, r.id, NOT_MEMBER, "你已不是该群成员");
            return;
        }
        if (type == INVITE) {
            List<User> add = users(m.get("toJID"));
            add.removeIf(x -> r.has(x.id));
            if (!add.isEmpty()) {
                store.addMembers(r, add);
                invite(r, u, add, dec(m.get("content")));
            }
        } else if (type == QUIT) {
            List<String> before = new ArrayList<>(r.members.keySet());
            store.removeMember(r, u);
            toUsers(before, id, event(r, QUIT, u, u.nick() + "退出了群聊"));
        } else if (type == KICK || type == DISMISS) {
            if (!u.id.equals(r.owner)) {
                error(u, r.id, NOT_ADMIN, "只有群主可以操作");
                return;
            }
            List<String> before = new ArrayList<>(r.members.keySet());
            if (type == DISMISS) {
                store.dismissRoom(r);
                toUsers(before, id, event(r, DISMISS, u, "群主解散了" + r.topic + "群"));
            } else {
                List<User> out = users(m.get("toJID"));
                out.remove(u);
                for (User x : out) store.removeMember(r, x);
                String content = dec(m.get("content"));
                toUsers(before, id, event(r, KICK, u, content.isEmpty() ? names(out) + "被移出了群聊" : content, "toJID", jids(out)));
            }
        } else if (type == UPDATE) {
            String topic = dec(m.get("topic"));
            if (!topic.isEmpty()) {
                r.topic = topic;
                store.bump();
                toMembers(r, id, event(r, UPDATE, u, dec(m.get("content"))));
            }
        } else if (type >= 1 && type <= 8 || type == NOTIFY) {
            // a chat message of the group: to the other members as sent, with its sender
            m.put("fromJID", u.jid());
            m.put("roomId", r.id);
            for (String mid : r.members.keySet()) {
                if (!mid.equals(u.id)) send(COMPONENT, store.user(mid).jid(), id, GROUP, m);
            }
            ack(from, GROUP, id);
        }
    }

    // ---- what the backend tells (ImHooks) ----

    @Override
    public void event(String kind, JsonObject d) {
        User from = store.userByJid(Api.str(d, "from", "")), to = store.userByJid(Api.str(d, "to", ""));
        User by = store.userByJid(Api.str(d, "by", ""));
        Room r = store.room(Api.str(d, "roomId", ""));
        switch (kind) {
            case "friend.request":
                if (from != null && to != null) send(from.jid(), to.jid(), newId(), NORMAL, attrs("type", VERIFYUSER, "content", b64(from.nick() + "请求添加你为好友")));
                break;
            case "friend.accepted":
            case "friend.added":
                if (from != null && to != null) {
                    JsonObject info = new JsonObject();
                    for (Map.Entry<String, com.google.gson.JsonElement> e : from.profile.entrySet()) info.add(e.getKey(), e.getValue());
                    info.addProperty("jid", from.jid());
                    info.addProperty("archiveId", from.id);
                    info.addProperty("mobilePhone", from.phone);
                    info.addProperty("isJoined", "1");
                    String extra = Api.obj("ret", 0, "oaUserInfo", info).toString();
                    send(from.jid(), to.jid(), newId(), NORMAL, attrs("type", VERIFIED, "content", b64("我们已经是好友了，现在可以开始聊天了"), "extra", b64(extra)));
                }
                break;
            case "friend.deleted":
                if (from != null && to != null) send(from.jid(), to.jid(), newId(), NORMAL, attrs("type", DELFRIEND, "content", ""));
                break;
            case "room.invite":
                if (r != null && by != null) invite(r, by, users(String.join(",", strings(d, "jids"))), Api.str(d, "content", ""));
                break;
            case "room.kick":
                if (r != null && by != null) {
                    List<User> out = users(String.join(",", strings(d, "jids")));
                    List<String> ids = new ArrayList<>(r.members.keySet());
                    for (User x : out) ids.add(x.id);
                    toUsers(ids, newId(), event(r, KICK, by, names(out) + "被移出了群聊", "toJID", jids(out)));
                }
                break;
            case "room.update":
                if (r != null && by != null) {
                    if (d.has("topic")) toMembers(r, newId(), event(r, UPDATE, by, by.nick() + "修改群名为" + r.topic));
                    if (d.has("description")) {
                        toMembers(r, newId(), event(r, DESC_UPDATE, by, "群描述已更新", "description", b64(r.description), "descUpdateTime", r.descUpdateTime));
                    }
                    if (d.has("joinConfirm")) toMembers(r, newId(), event(r, JOIN_CONFIRM, by, "", "joinConfirm", r.joinConfirm));
                }
                break;
            case "room.apply":
                User owner = store.userByJid(Api.str(d, "owner", ""));
                if (r != null && by != null && owner != null) {
                    List<User> who = users(String.join(",", strings(d, "jids")));
                    String text = who.size() == 1 && who.get(0) == by ? "\"" + by.nick() + "\"申请加入群聊"
                            : "\"" + by.nick() + "\"邀请\"" + names(who).replace("、", ",") + "\"加入群聊";
                    JsonObject data = Api.obj("id", Api.str(d, "noticeId", ""), "roomId", r.id, "nickName", by.nick(),
                            "url", by.p("headIcon"), "title", Api.str(d, "reason", ""), "content", text,
                            "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    send(by.jid(), owner.jid(), newId(), NORMAL, attrs("type", GROUP_NOTICE, "content", b64(Api.obj("type", "group_notice", "data", data).toString())));
                }
                break;
            case "article.notice":
                // a system notice (MiscHandlers.notice) from a public account's JID
                if (to != null) send("pa" + Api.str(d, "publicId", "") + "@" + HOST, to.jid(), newId(), PUBLIC, attrs("type", JSON,
                        "content", b64(Api.obj("type", "system", "data", d.get("data")).toString()), "publicId", Api.str(d, "publicId", "")));
                break;
            case "contact.interest":
                // "people you may know" (the Msg tab's dialog): id, name and icon of each user
                if (to != null) {
                    com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                    for (String uid : Api.str(d, "ids", "").split(",")) {
                        User x = store.user(uid.trim());
                        if (x != null) list.add(Api.obj("id", x.id, "name", x.nick(), "icon", x.p("headIcon")));
                    }
                    send(COMPONENT, to.jid(), newId(), NORMAL, attrs("type", RECOMMEND_CONTACT,
                            "content", b64(Api.obj("type", "recommend_contact_interest", "data", list).toString())));
                }
                break;
            case "organize.notice":
                if (to != null) send(COMPONENT, to.jid(), newId(), ORGANIZE_NOTICE, attrs("type", Api.str(d, "type", ""), "data", b64(d.get("data").toString())));
                break;
            case "circle.trend":
                if (to != null) send(COMPONENT, to.jid(), newId(), SYSTEM, attrs("type", CIRCLE_TREND, "content", b64(Api.obj("data", d.get("data")).toString())));
                break;
            default:
                // room.file: the members read the group's files through 009003
                break;
        }
    }

    // ---- pushes ----

    /** Invite event of r: the added users and their names/icons in toJID, to every member. */
    void invite(Room r, User by, List<User> added, String content) {
        StringBuilder list = new StringBuilder();
        for (User x : added) {
            if (list.length() > 0) list.append(',');
            list.append(x.jid()).append(':').append(x.nick().replace(":", "").replace(",", ""));
            if (!x.p("headIcon").isEmpty()) list.append(':').append(x.p("headIcon"));
        }
        if (content.isEmpty()) content = "\"" + by.nick() + "\"邀请\"" + names(added) + "\"加入了群聊";
        toMembers(r, newId(), event(r, INVITE, by, content, "toJID", list.toString()));
    }

    /** The attributes of a group event: the room, who did it (fromJID, memberName/Icon) and text. */
    Map<String, String> event(Room r, int type, User by, String content, String... more) {
        Map<String, String> m = attrs("type", type, "roomId", r.id, "fromJID", by.jid(), "topic", b64(r.topic),
                "roomIcon", b64(r.icon), "content", b64(content), "memberName", b64(by.nick()), "memberIcon", b64(by.p("headIcon")),
                "authType", r.authType, "authStatus", r.authStatus, "joinConfirm", r.joinConfirm);
        for (int i = 0; i + 1 < more.length; i += 2) m.put(more[i], more[i + 1]);
        return m;
    }

    void error(User u, String roomId, String code, String text) {
        send(COMPONENT, u.jid(), newId(), GROUP, attrs("type", ERROR, "roomId", roomId == null ? "" : roomId, "code", code,
                "fromJID", u.jid(), "content", b64(text)));
    }

    void toMembers(Room r, String id, Map<String, String> m) {
        toUsers(new ArrayList<>(r.members.keySet()), id, m);
    }

    void toUsers(List<String> userIds, String id, Map<String, String> m) {
        for (String uid : userIds) {
            User x = store.user(uid);
            if (x != null) send(COMPONENT, x.jid(), id, GROUP, m);
        }
    }

    /** The acknowledgement the sender's MessageResendManager waits for. */
    void ack(String to, int style, String id) {
        if (!id.isEmpty()) send(COMPONENT, to, newId(), RECEIVED, attrs("type", style, "id", id));
    }

    void send(String from, String to, String id, int style, Map<String, String> m) {
        StringBuilder x = new StringBuilder("<message type='chat' from='").append(esc(from)).append("' to='").append(esc(to))
                .append("' id='").append(esc(id)).append("'><body>").append(style).append("</body><nxin xmlns='www.nxin.com'><m");
        for (Map.Entry<String, String> e : m.entrySet()) x.append(' ').append(e.getKey()).append("='").append(esc(e.getValue())).append('\'');
        out.add(x.append("/></nxin></message>").toString());
    }

    // ---- small helpers ----

    static Map<String, String> attrs(Object... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
        return m;
    }

    List<User> users(String jidList) {
        List<User> l = new ArrayList<>();
        for (String item : (jidList == null ? "" : jidList).split(",")) {
            User x = store.userByJid(item.split(":")[0].trim());
            if (x != null && !l.contains(x)) l.add(x);
        }
        return l;
    }

    static List<String> strings(JsonObject d, String key) {
        List<String> l = new ArrayList<>();
        for (com.google.gson.JsonElement e : Store.array(d, key)) l.add(e.getAsString());
        return l;
    }

    static String jids(List<User> users) {
        StringBuilder b = new StringBuilder();
        for (User x : users) b.append(b.length() > 0 ? "," : "").append(x.jid());
        return b.toString();
    }

    static String names(List<User> users) {
        StringBuilder b = new StringBuilder();
        for (User x : users) b.append(b.length() > 0 ? "、" : "").append(x.nick());
        return b.toString();
    }

    static String bare(String jid) {
        int i = jid.indexOf('/');
        return i < 0 ? jid : jid.substring(0, i);
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
    }

    static String dec(String s) {
        try {
            return s == null ? "" : new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
