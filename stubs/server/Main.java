// Stand-in for the app's backend (not its code): its entry point, run as java ... stubs.server.Main;
// the HTTPS/HTTP servers and the test hooks.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in: java -cp TEST_CLASSPATH stubs.server.Main, from the repository
 * root. HTTPS on 127.0.0.1:443 (chat..., zjs..., the picture hosts; certificate from
 * stub-keystore.p12) and HTTP on 127.0.0.1:80 (upload..., api.qiniu.com); the app reaches them
 * through the hosts file stubs/hosts (-Djdk.net.hosts.file) and trusts the certificate through
 * stub-truststore.jks (-Djavax.net.ssl.trustStore). Settings: -Dstub.dir (default stubs/server),
 * -Dstub.httpsPort, -Dstub.httpPort, -Dstub.bind.
 *
 * Test hooks: GET /stub/ping, GET /stub/sms?phone=N (the last code sent to N), GET
 * /stub/user?name=X (a user's id, jid and its XMPP password ofKey, friends, groups and profile by login name, phone, id or jid), GET
 * /stub/im (prosody and the IM component, see ImServer, which Main also starts), GET
 * /stub/interest?name=X&ids=A,B (pushes those users to X as "people you may know"), GET
 * /stub/expire?name=X (X's sessions time out), GET
 * /stub/release?newVersion=N[&force=&desc=&appUrl=] (publishes the app version 007006 offers), GET
 * /stub/room?id=R (a group: topic, owner, settings, member JIDs, files, join requests, dismissed), GET
 * /stub/articleComment?name=X&content=T[&commentId=C] (the article page's comment form, MiscHandlers.webComment).
 */
public class Main {

    /** The request-code families: one line each (ZJS codes go through the same dispatcher). */
    static void registerAll() {
        UserHandlers.register();
        ContactHandlers.register();
        RoomHandlers.register();
        PublicAccountHandlers.register();
        MiscHandlers.register();
        Uploads.register();
        CircleHandlers.register();
        InfoHandlers.register();
        MineHandlers.register();
        ServiceHandlers.register();
        OrganizeHandlers.register();
        ZjsHandlers.register();
    }

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(System.getProperty("stub.dir", "stubs/server"));
        Store.get().load(dir.resolve("data/seed.json"));
        registerAll();
        ImServer.start(dir);
        InetAddress bind = InetAddress.getByName(System.getProperty("stub.bind", "127.0.0.1"));

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("stub-keystore.p12").toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, Integer.getInteger("stub.httpsPort", 443)), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(bind, Integer.getInteger("stub.httpPort", 80)), 64);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", Main::route);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        // In-process parts of other stand-ins start here (the IM component installs
        // its ImHooks with Store.get().setIm(...) and reads Store.get().rooms under the store's lock).
        System.out.println("[stub] ready: https " + https.getAddress() + ", http " + http.getAddress()
                + ", " + Store.get().users.size() + " users");
    }

    static void route(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String token = cookie(ex.getRequestHeaders().getFirst("Cookie"));
            boolean post = "POST".equals(method);
            if (path.startsWith("/stub/")) {
                hook(ex, path, query);
            } else if (post && (path.equals("/zntServices.action") || path.equals("/znt/path"))) {
                String text = new String(Base64.getMimeDecoder().decode(new String(body(ex), StandardCharsets.UTF_8).trim()), StandardCharsets.UTF_8);
                JsonObject request = new JsonParser().parse(text).getAsJsonObject();
                Api.Reply reply = Api.dispatch(request, token, host);
                System.out.println("[stub] " + Api.str(request, "r", "?") + " -> " + reply.r + " " + reply.m);
                if (reply.cookie != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + reply.cookie + "; Path=/");
                byte[] out = reply.toJson().toString().getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "text/plain;charset=UTF-8", Base64.getEncoder().encodeToString(out).getBytes(StandardCharsets.UTF_8));
            } else if (post && path.startsWith("/chain/")) {
                Api.Reply reply;
                synchronized (Store.get()) {
                    reply = MiscHandlers.chain(Store.get().table("chains").get(path.substring("/chain/".length())));
                }
                byte[] out = reply.toJson().toString().getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "text/plain;charset=UTF-8", Base64.getEncoder().encodeToString(out).getBytes(StandardCharsets.UTF_8));
            } else if (post && path.equals("/phoneUploadV2")) {
                json(ex, 200, Uploads.single(host, query, token, ex.getRequestHeaders().getFirst("Content-Type"), body(ex)));
            } else if (post && path.equals("/batchImageUpload")) {
                json(ex, 200, Uploads.batch(host, query, token, ex.getRequestHeaders().getFirst("Content-Type"), body(ex)));
            } else if (post && path.equals("/")) {
                Object[] r = Uploads.qiniuUpload(ex.getRequestHeaders().getFirst("Content-Type"), body(ex));
                ex.getResponseHeaders().set("X-Reqid", Store.token().substring(0, 16));
                json(ex, (Integer) r[0], (JsonObject) r[1]);
            } else if (path.equals("/v2/query")) {
                json(ex, 200, Uploads.zone());
            } else if (path.equals("/status/get/prefop")) {
                json(ex, 200, Uploads.prefop(query.getOrDefault("id", "")));
            } else if ("GET".equals(method) && host.equals("m.platform.example") && path.startsWith("/news/")) {
                String page;
                synchronized (Store.get()) {
                    page = InfoHandlers.articlePage(Store.get(), path);
                }
                if (page == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                Store.Blob b = Uploads.file(path);
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, b.type, b.bytes);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** Test hooks: ping, the last verification code of a phone, a user's state. */
    static void hook(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        if (path.equals("/stub/im")) {
            json(ex, 200, ImServer.ensure());
            return;
        }
        JsonObject out = new JsonObject();
        synchronized (Store.get()) {
            Store s = Store.get();
            if (path.equals("/stub/sms")) {
                String[] c = s.lastCode.get(q.getOrDefault("phone", ""));
                if (c != null) out = Api.obj("phone", q.get("phone"), "code", c[0], "source", c[2]);
            } else if (path.equals("/stub/user")) {
                String name = q.getOrDefault("name", "");
                User u = s.userByLogin(name);
                if (u == null) u = s.userByIdOrJid(name, name);
                if (u != null) {
                    java.util.List<String> rooms = new java.util.ArrayList<>();
                    for (Room r : s.roomsOf(u)) rooms.add(r.id);
                    out = Api.obj("id", u.id, "jid", u.jid(), "loginName", u.loginName, "phone", u.phone, "nickName", u.nick(),
                            "friends", u.friends.keySet(), "blacklist", u.blacklist, "rooms", rooms, "follows", u.follows, "ofKey", u.ofKey, "profile", u.profile);
                    java.util.List<String> asked = new java.util.ArrayList<>();
                    for (JsonObject v : s.table("verifies").values()) {
                        if (u.id.equals(Api.str(v, "to", "")) && "0".equals(Api.str(v, "state", ""))) asked.add(Api.str(v, "from", "") + ":" + Api.str(v, "message", ""));
                    }
                    out.add("requests", Api.json(asked));
                    JsonObject relations = new JsonObject();
                    for (Map.Entry<String, User.Friend> f : u.friends.entrySet()) relations.add(f.getKey(), Api.obj("remark", f.getValue().remark, "tag", f.getValue().tag, "undisturb", f.getValue().undisturb));
                    out.add("relations", relations);
                    int praised = 0;
                    for (JsonObject p : s.table("praises").values()) if (u.id.equals(Api.str(p, "to", ""))) praised++;
                    out.addProperty("praised", praised);
                }
            } else if (path.equals("/stub/room")) {
                // a group as its owner sees it, with its members' JIDs, files and join requests
                Room r = s.rooms.get(q.getOrDefault("id", ""));
                if (r != null) {
                    out = RoomHandlers.roomJson(s.user(r.owner), r);
                    java.util.List<String> members = new java.util.ArrayList<>(), notices = new java.util.ArrayList<>();
                    for (String id : r.members.keySet()) members.add(s.user(id).jid());
                    for (Room.Notice n : r.notices.values()) notices.add(n.id + ":" + n.confirmed);
                    out.add("members", Api.json(members));
                    out.add("files", Api.json(r.files));
                    out.add("notices", Api.json(notices));
                    out.addProperty("dismissed", r.dismissed);
                }
            } else if (path.equals("/stub/articleComment")) {
                out = MiscHandlers.webComment(s, q);
            } else if (path.equals("/stub/expire")) {
                // the sessions of name X time out (the backend's session timeout)
                User u = s.userByLogin(q.getOrDefault("name", ""));
                if (u != null) s.expireSessions(u);
                out = Api.obj("ok", u != null);
            } else if (path.equals("/stub/interest")) {
                // the backend's "people you may know" push to name X (outside the app's requests): the users ids (a,b,...)
                User u = s.userByLogin(q.getOrDefault("name", ""));
                if (u != null) s.im().event("contact.interest", Api.obj("to", u.jid(), "ids", q.getOrDefault("ids", "")));
                out = Api.obj("ok", u != null);
            } else if (path.equals("/stub/web")) {
                // the web version's sign-in (outside the app): name X is signed in there (online=1) or not
                User u = s.userByLogin(q.getOrDefault("name", ""));
                if (u != null) u.data.addProperty("webOnline", "1".equals(q.get("online")));
                out = Api.obj("ok", u != null);
            } else if (path.equals("/stub/release")) {
                // publishes an app version (what 007006 offers): newVersion, appUrl, desc, force
                JsonObject v = s.table("versions").get("android");
                for (String k : new String[]{"newVersion", "appUrl", "desc", "force"}) {
                    if (q.containsKey(k)) v.addProperty(k, q.get(k));
                }
                out = v.deepCopy();
            } else if (!path.equals("/stub/ping")) {
                send(ex, 404, "text/plain", "unknown hook".getBytes(StandardCharsets.UTF_8));
                return;
            } else {
                out = Api.obj("ok", true);
            }
        }
        json(ex, 200, out);
    }

    static byte[] body(HttpExchange ex) throws Exception {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    static void json(HttpExchange ex, int status, JsonObject o) throws Exception {
        send(ex, status, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    /**
     * The session token from the Cookie header. The app sends "JSESSIONID=T" pairs, or (uploads)
     * its stored form "JSESSIONID=T=domain".
     */
    static String cookie(String header) {
        if (header == null) return null;
        for (String part : header.split("[;,]")) {
            String[] kv = part.trim().split("=");
            if (kv.length >= 2 && kv[0].equals("JSESSIONID")) return kv[1];
        }
        return null;
    }
}
