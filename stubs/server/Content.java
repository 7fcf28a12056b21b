// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// helpers of the content families and the loading of data/content.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Api.Call;
import stubs.server.Api.Fail;

/**
 * Helpers shared by the content families (circles, services, organisations, notes, the trade
 * map...) and the loading of their seed, data/content.json (industry labels, circles and post
 * types, service catalogue and functions, home templates, news, covers, map points, trade goods).
 */
final class Content {
    private static long lastTime;

    /** Loads data/content.json into the store's tables (called once from the family registrations). */
    static void loadSeed() {
        try {
            Store.get().load(Paths.get(System.getProperty("stub.dir", "stubs/server"), "data", "content.json"));
        } catch (Exception e) {
            throw new IllegalStateException("data/content.json: " + e, e);
        }
    }

    /** A strictly increasing millisecond stamp: new rows sort and page by it. */
    static synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    static String s(JsonObject o, String key) {
        return Api.str(o, key, "");
    }

    static long l(JsonObject o, String key) {
        try {
            return Long.parseLong(s(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** true for true, "true" and "1". */
    static boolean b(JsonObject o, String key) {
        String v = s(o, key);
        return v.equals("true") || v.equals("1");
    }

    static double d(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /** The array under key, created when missing. */
    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static boolean has(JsonArray a, String v) {
        for (JsonElement e : a) if (e.isJsonPrimitive() && e.getAsString().equals(v)) return true;
        return false;
    }

    static void remove(JsonArray a, String v) {
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).isJsonPrimitive() && a.get(i).getAsString().equals(v)) a.remove(i);
    }

    /** A row of a table, or an error reply with msg. */
    static JsonObject row(Call c, String table, String id, String msg) {
        JsonObject o = c.store.table(table).get(id == null ? "" : id.trim());
        if (o == null) throw new Fail(1, msg);
        return o;
    }

    static List<JsonObject> rows(Call c, String table) {
        return new ArrayList<>(c.store.table(table).values());
    }

    /** Gives u n points (profile "integral") and returns the note the app shows. */
    static String award(User u, int n, String what) {
        int points = (int) d(u.p("integral").isEmpty() ? "0" : u.p("integral"));
        u.set("integral", String.valueOf(points + n));
        return what + "，积分+" + n;
    }

    static int points(User u) {
        double p = d(u.p("integral"));
        return Double.isNaN(p) ? 0 : (int) p;
    }

    /** Great-circle distance in metres (NaN when a coordinate is missing). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.toRadians(lat2 - lat1), g = Math.toRadians(lng2 - lng1);
        double a = Math.sin(r / 2) * Math.sin(r / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(g / 2) * Math.sin(g / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String distance(double m) {
        if (Double.isNaN(m)) return "";
        return m < 1000 ? Math.round(m) + "米" : String.format("%.1f公里", m / 1000);
    }

    /** The first n characters of text (the "summary" of posts). */
    static String cut(String text, int n) {
        return text.length() <= n ? text : text.substring(0, n) + "…";
    }

    static boolean match(String text, String keyword) {
        return !keyword.isEmpty() && text.toLowerCase().contains(keyword.toLowerCase());
    }
}
