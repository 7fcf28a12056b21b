// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// the request codes' registry and the request/reply envelope.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/**
 * The request codes of zntServices.action (and the ZJS host): one handler per code, registered by
 * the family files (UserHandlers...) through {@link #on}. Main.registerAll lists the families.
 * Envelope: see the app's network/ResponseParser (request {"r","v","d":{"attrs","domains"}},
 * reply {"r","m","d":{"attrs","domains"}}).
 */
public final class Api {

    public interface Handler {
        Reply handle(Call c) throws Exception;
    }

    private static final Map<String, Handler> HANDLERS = new HashMap<>();

    public static void on(String code, Handler h) {
        if (HANDLERS.put(code, h) != null) {
            throw new IllegalStateException("code registered twice: " + code);
        }
    }

    public static boolean has(String code) {
        return HANDLERS.containsKey(code);
    }

    /** Runs one request under the store's lock; a failure becomes an error reply. */
    static Reply dispatch(JsonObject request, String token, String host) {
        String code = str(request, "r", "");
        JsonObject d = request.has("d") && request.get("d").isJsonObject() ? request.getAsJsonObject("d") : new JsonObject();
        Call c = new Call(code, request.has("v") ? request.get("v").getAsInt() : 1, obj(d, "attrs"), obj(d, "domains"), token, host);
        Handler h = HANDLERS.get(code);
        Reply reply;
        if (h == null) {
            System.out.println("[stub] no handler for code " + code + " " + request);
            reply = Reply.fail(1, "未知接口 " + code);
        } else {
            try {
                synchronized (Store.get()) {
                    reply = h.handle(c);
                }
            } catch (Fail f) {
                reply = Reply.fail(f.code, f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.fail(1, "服务器错误: " + e);
            }
        }
        if (reply.r == 0 && c.newToken != null) {
            reply.cookie = c.newToken;
        }
        return reply;
    }

    /** Ends a handler with an error reply (r = code, m = msg). Code 3 makes the app log out. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its code, version, attrs and domains (never null) and the session. */
    public static class Call {
        public final String code;
        public final int version;
        public final JsonObject attrs, domains;
        public final String token, host;
        public final Store store = Store.get();
        String newToken;

        Call(String code, int version, JsonObject attrs, JsonObject domains, String token, String host) {
            this.code = code;
            this.version = version;
            this.attrs = attrs;
            this.domains = domains;
            this.token = token;
            this.host = host;
        }

        /** The logged-in user, or a code 3 reply (session expired) when there is none. */
        public User user() {
            User u = userOrNull();
            if (u == null) {
                throw new Fail(3, "登录已失效，请重新登录");
            }
            return u;
        }

        public User userOrNull() {
            return store.userByToken(token);
        }

        /** Starts a session for u; its token goes back as the JSESSIONID cookie. */
        public String login(User u) {
            newToken = store.newSession(u);
            return newToken;
        }

        public String str(String key) {
            return Api.str(attrs, key, "");
        }

        public String str(String key, String def) {
            return Api.str(attrs, key, def);
        }

        public int num(String key, int def) {
            try {
                return Integer.parseInt(Api.str(attrs, key, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public boolean bool(String key) {
            String v = Api.str(attrs, key, "");
            return "true".equals(v) || "1".equals(v);
        }

        /** An attr that must be present and non-empty, else an error reply with msg. */
        public String need(String key, String msg) {
            String v = str(key).trim();
            if (v.isEmpty()) {
                throw new Fail(1, msg);
            }
            return v;
        }
    }

    /** A reply: r ("0" success), m, attrs, domains. */
    public static class Reply {
        public int r;
        public String m = "";
        public final JsonObject attrs = new JsonObject(), domains = new JsonObject();
        String cookie;

        public static Reply ok() {
            return new Reply();
        }

        public static Reply ok(String msg) {
            Reply r = new Reply();
            r.m = msg;
            return r;
        }

        public static Reply fail(int code, String msg) {
            Reply r = new Reply();
            r.r = code;
            r.m = msg == null ? "" : msg;
            return r;
        }

        public Reply attr(String key, Object value) {
            attrs.add(key, json(value));
            return this;
        }

        public Reply dom(String key, Object value) {
            domains.add(key, json(value));
            return this;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("r", String.valueOf(r));
            o.addProperty("m", m);
            JsonObject d = new JsonObject();
            d.add("attrs", attrs);
            d.add("domains", domains);
            o.add("d", d);
            // written as a server's JSON writer does: fields that are null are left out
            return new Gson().toJsonTree(o).getAsJsonObject();
        }
    }

    // ---- small JSON helpers shared by the handler files ----

    public static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object o : (Iterable<?>) v) a.add(json(o));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** {k1: v1, k2: v2, ...} */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add(String.valueOf(kv[i]), json(kv[i + 1]));
        return o;
    }

    public static JsonObject obj(JsonObject parent, String key) {
        JsonElement e = parent == null ? null : parent.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    public static String str(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return def;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Page p (0-based) of size n of a list. */
    public static <T> java.util.List<T> page(java.util.List<T> all, int p, int n) {
        int from = Math.max(0, p) * n;
        return from >= all.size() ? new java.util.ArrayList<T>() : all.subList(from, Math.min(all.size(), from + n));
    }
}
