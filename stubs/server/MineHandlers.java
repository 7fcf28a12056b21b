// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// the user's own things: shake, counts, collections and covers.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Api.Call;
import stubs.server.Api.Fail;
import stubs.server.Api.Reply;

import static stubs.server.Content.arr;
import static stubs.server.Content.d;
import static stubs.server.Content.l;
import static stubs.server.Content.s;

/**
 * The user's own things: shake (020009), praise and point counts (020010), collections (026xxx)
 * and covers (027xxx). Tables: "shakes" (id = user id: lat, lng, time), "shops" (a user's shop:
 * url, icon, title, summary, location {lng, lat, address}), "collections" (id = collectID: owner,
 * collectType, originId, originImg, originName, datetime, data, stamp, deleted), "covers" (id,
 * title, imageUrl, price). Points are the profile's "integral"; owned covers User.data "covers",
 * the one in use User.data "cover" (profile backgroundImg is its picture).
 */
public final class MineHandlers {

    static void register() {
        Api.on("020009", MineHandlers::shake);
        Api.on("020010", MineHandlers::counts);
        Api.on("026001", MineHandlers::collect);
        Api.on("026002", MineHandlers::syncCollections);
        Api.on("026003", MineHandlers::uncollect);
        Api.on("027001", MineHandlers::exchangeCover);
        Api.on("027002", MineHandlers::ownCover);
        Api.on("027003", MineHandlers::setCover);
        Api.on("027004", MineHandlers::covers);
    }

    /**
     * 020009: type 1 finds the nearest other user who shook (or reported a place), type 2 the
     * nearest shop; none gives code 2.
     */
    static Reply shake(Call c) {
        User me = c.user();
        double lat = d(c.str("latitude")), lng = d(c.str("longitude"));
        if (Double.isNaN(lat) || Double.isNaN(lng)) throw new Fail(1, "无法获取您的位置");
        c.store.table("shakes").put(me.id, Api.obj("id", me.id, "lat", lat, "lng", lng, "time", System.currentTimeMillis()));
        double best = Double.MAX_VALUE;
        JsonObject hit = null;
        int type = c.num("type", 1);
        if (type == 2) {
            for (JsonObject shop : c.store.table("shops").values()) {
                JsonObject at = Api.obj(shop, "location");
                double m = Content.metres(lat, lng, d(s(at, "lat")), d(s(at, "lng")));
                if (m < best) {
                    best = m;
                    hit = Api.obj("nickName", s(shop, "title"), "headIcon", s(shop, "icon"), "url", s(shop, "url"), "type", 2);
                }
            }
        } else {
            for (User u : c.store.users.values()) {
                if (u.id.equals(me.id)) continue;
                JsonObject sh = c.store.table("shakes").get(u.id);
                double m = sh != null ? Content.metres(lat, lng, d(s(sh, "lat")), d(s(sh, "lng")))
                        : Content.metres(lat, lng, d(s(u.data, "latitude")), d(s(u.data, "longitude")));
                if (m < best) {
                    best = m;
                    hit = Api.obj("archiveId", u.id, "sex", (int) l(u.profile, "sex"), "nickName", u.nick(), "headIcon", u.p("headIcon"), "type", 1);
                }
            }
        }
        if (hit == null) throw new Fail(2, "没有摇到，再试一次吧");
        hit.addProperty("distance", Content.distance(best));
        Reply r = Reply.ok();
        hit.entrySet().forEach(e -> r.attrs.add(e.getKey(), e.getValue()));
        return r;
    }

    /** 020010: praises the user got (016xxx) and points. */
    static Reply counts(Call c) {
        User u = c.user();
        long praise = c.store.table("praises").values().stream().filter(p -> u.id.equals(s(p, "to"))).count();
        return Reply.ok().attr("praise", praise).attr("score", Content.points(u));
    }

    // ---- collections ----

    static Reply collect(Call c) {
        User u = c.user();
        JsonArray list = Store.array(c.domains, "collect");
        if (list.size() == 0) throw new Fail(1, "没有要收藏的内容");
        for (JsonElement e : list) {
            JsonObject k = e.getAsJsonObject().deepCopy();
            String id = s(k, "collectID").isEmpty() ? Store.token() : s(k, "collectID");
            String resource = s(Api.obj(k, "data"), "id");
            if (l(k, "collectType") == 1 && !resource.isEmpty() && CircleHandlers.collected(c, u.id).contains(resource)) {
                throw new Fail(1, "已经收藏过了");
            }
            JsonObject old = c.store.table("collections").get(id);
            if (old != null && !s(old, "owner").equals(u.id)) throw new Fail(1, "收藏失败");
            k.addProperty("id", id);
            k.addProperty("collectID", id);
            k.addProperty("owner", u.id);
            if (s(k, "datetime").isEmpty()) k.addProperty("datetime", String.valueOf(System.currentTimeMillis()));
            k.addProperty("stamp", c.store.bump());
            c.store.table("collections").put(id, k);
        }
        return Reply.ok();
    }

    /** 026002: what changed since datetime (a store version): new entries and deleted ids. */
    static Reply syncCollections(Call c) {
        User u = c.user();
        long since = l(c.attrs, "datetime");
        JsonArray collect = new JsonArray(), deleted = new JsonArray();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject k : c.store.table("collections").values()) if (s(k, "owner").equals(u.id) && l(k, "stamp") > since) mine.add(k);
        mine.sort((a, b) -> Long.compare(l(b, "datetime"), l(a, "datetime")));
        for (JsonObject k : mine) {
            if (k.has("deleted")) {
                deleted.add(s(k, "collectID"));
            } else {
                JsonObject o = k.deepCopy();
                for (String x : new String[]{"owner", "stamp", "id"}) o.remove(x);
                collect.add(o);
            }
        }
        return Reply.ok().attr("datetime", String.valueOf(c.store.version())).dom("collect", collect).dom("delete", deleted);
    }

    static Reply uncollect(Call c) {
        User u = c.user();
        JsonObject k = c.store.table("collections").get(c.need("collectID", "缺少收藏"));
        if (k == null || k.has("deleted") || !s(k, "owner").equals(u.id)) throw new Fail(1, "该收藏已删除");
        k.addProperty("deleted", true);
        k.addProperty("stamp", c.store.bump());
        return Reply.ok();
    }

    // ---- covers ----

    static JsonArray owned(User u) {
        if (!u.data.has("covers")) u.data.add("covers", new JsonArray());
        return u.data.getAsJsonArray("covers");
    }

    static Reply covers(Call c) {
        User u = c.user();
        JsonArray infos = new JsonArray();
        for (JsonObject row : Api.page(Content.rows(c, "covers"), c.num("page", 0), 10)) {
            String id = s(row, "id");
            int status = id.equals(s(u.data, "cover")) ? 2 : Content.has(owned(u), id) ? 1 : 0;
            infos.add(Api.obj("id", id, "title", s(row, "title"), "imageUrl", s(row, "imageUrl"), "price", (int) l(row, "price"), "status", status));
        }
        return Reply.ok().dom("infos", infos);
    }

    static Reply exchangeCover(Call c) {
        User u = c.user();
        JsonObject row = Content.row(c, "covers", c.str("id"), "该封面不存在");
        if (Content.has(owned(u), s(row, "id"))) throw new Fail(1, "已经兑换过该封面");
        int price = (int) l(row, "price"), points = Content.points(u);
        if (points < price) throw new Fail(1, "积分不足，还差" + (price - points) + "积分");
        u.set("integral", String.valueOf(points - price));
        owned(u).add(s(row, "id"));
        return Reply.ok("兑换成功，消耗" + price + "积分");
    }

    static Reply setCover(Call c) {
        User u = c.user();
        JsonObject row = Content.row(c, "covers", c.str("id"), "该封面不存在");
        if (l(row, "price") > 0 && !Content.has(owned(u), s(row, "id"))) throw new Fail(1, "请先兑换该封面");
        u.set("backgroundImg", s(row, "imageUrl"));
        u.data.addProperty("cover", s(row, "id"));
        c.store.bump();
        return Reply.ok();
    }

    /** 027002: a picture of the user's own (uploaded) as the cover. */
    static Reply ownCover(Call c) {
        User u = c.user();
        u.set("backgroundImg", c.need("backgroundImg", "请选择封面图片"));
        u.data.addProperty("cover", "");
        c.store.bump();
        return Reply.ok();
    }
}
