// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// services, appraisals, supply and purchase posts, the service map and tab.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubs.server.Api.Call;
import stubs.server.Api.Fail;
import stubs.server.Api.Reply;

import static stubs.server.Content.arr;
import static stubs.server.Content.d;
import static stubs.server.Content.l;
import static stubs.server.Content.s;

/**
 * Services: the catalogue and the users' services (030xxx), appraisals (050xxx), supply and
 * purchase posts (080xxx), the service map (090xxx) and the service tab (101002). Tables:
 * "serviceCatalog" (id, title, type, items [{id, label, title, priceUnit}]), "userServices"
 * (id = sid: archiveId, contact, phoneno, area, address, longitude, latitude, province, city,
 * district, desc, items [{id, price}], imgList [{small, big}], datetime), "appraises" (id,
 * belong, belongId, ownerId, score, content, imgList, createDate, praises, comments),
 * "mapPoints" (id, type, subtype, lat, lng, tips, icon, head, url, clickType, bottom),
 * "serviceFunctions" (the service tab's groups: title, isPublic, data, level1, order).
 * Supply and purchase posts are posts (CircleHandlers) of type 5 and 4, circleId "" on the plaza.
 */
public final class ServiceHandlers {

    static void register() {
        Api.on("030001", ServiceHandlers::catalog);
        Api.on("030002", ServiceHandlers::publish);
        Api.on("030003", ServiceHandlers::unpublish);
        Api.on("030004", ServiceHandlers::detail);
        Api.on("030006", ServiceHandlers::list);
        Api.on("050001", ServiceHandlers::appraise);
        Api.on("050002", ServiceHandlers::deleteAppraise);
        Api.on("050003", c -> Reply.ok().dom("detail", appraiseJson(c, c.userOrNull(), appraiseRow(c), true)));
        Api.on("050004", ServiceHandlers::appraises);
        Api.on("050005", ServiceHandlers::praiseAppraise);
        Api.on("050006", ServiceHandlers::replyAppraise);
        Api.on("080001", ServiceHandlers::supply);
        Api.on("080002", ServiceHandlers::supplyDetail);
        Api.on("080003", ServiceHandlers::deleteSupply);
        Api.on("090001", ServiceHandlers::mapPoints);
        Api.on("090002", ServiceHandlers::mapBottom);
        Api.on("101002", ServiceHandlers::serviceTab);
    }

    // ---- catalogue and services ----

    static long catalogVersion(Call c) {
        return Math.abs((long) c.store.table("serviceCatalog").values().toString().hashCode()) + 1;
    }

    /** 030001: the catalogue, unless the app already holds its version. */
    static Reply catalog(Call c) {
        long ver = catalogVersion(c);
        Reply r = Reply.ok().attr("ver", ver);
        if (l(c.attrs, "ver") != ver) r.dom("service", new ArrayList<>(c.store.table("serviceCatalog").values()));
        return r;
    }

    /** A catalogue item by id, with the type of its group. */
    static JsonObject catalogItem(Call c, String id) {
        for (JsonObject g : c.store.table("serviceCatalog").values()) {
            for (JsonElement e : arr(g, "items")) {
                if (s(e.getAsJsonObject(), "id").equals(id)) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("type", l(g, "type"));
                    return o;
                }
            }
        }
        return null;
    }

    static JsonObject serviceOf(Call c, String userId) {
        for (JsonObject sv : c.store.table("userServices").values()) if (s(sv, "archiveId").equals(userId)) return sv;
        return null;
    }

    /** 030002: publishes the user's service, or changes it (one per user). */
    static Reply publish(Call c) {
        User u = c.user();
        JsonObject sv = c.store.table("userServices").get(c.str("sid"));
        if (sv == null) sv = serviceOf(c, u.id);
        else if (!s(sv, "archiveId").equals(u.id)) throw new Fail(1, "只能修改自己的服务");
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.array(c.domains, "service")) {
            String id = s(e.getAsJsonObject(), "id");
            if (catalogItem(c, id) == null) throw new Fail(1, "服务项目不存在");
            items.add(Api.obj("id", id, "price", s(e.getAsJsonObject(), "price")));
        }
        if (items.size() == 0) throw new Fail(1, "请选择服务项目");
        c.need("contact", "请填写联系人");
        c.need("phoneno", "请填写联系电话");
        String sid = sv == null ? CircleHandlers.newId(c, "userServices") : s(sv, "id");
        JsonObject row = Api.obj("id", sid, "archiveId", u.id, "items", items, "imgList", Store.array(c.domains, "imgList"),
                "datetime", String.valueOf(Content.now()));
        for (String k : new String[]{"contact", "phoneno", "area", "address", "longitude", "latitude", "province", "city", "district", "desc"}) {
            row.addProperty(k, c.str(k));
        }
        c.store.table("userServices").put(sid, row);
        return Reply.ok(sv == null ? Content.award(u, 5, "发布成功") : "").attr("sid", sid);
    }

    static Reply unpublish(Call c) {
        User u = c.user();
        JsonObject sv = Content.row(c, "userServices", c.str("sid"), "该服务已删除");
        if (!s(sv, "archiveId").equals(u.id)) throw new Fail(1, "只能删除自己的服务");
        c.store.table("userServices").remove(s(sv, "id"));
        return Reply.ok();
    }

    static List<JsonObject> appraisesOf(Call c, String belong, String belongId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : c.store.table("appraises").values()) {
            if (s(a, "belong").equals(belong) && s(a, "belongId").equals(belongId)) list.add(a);
        }
        list.sort(Comparator.comparingLong((JsonObject a) -> l(a, "createDate")).reversed());
        return list;
    }

    static double score(Call c, String sid) {
        double sum = 0;
        List<JsonObject> list = appraisesOf(c, "1", sid);
        for (JsonObject a : list) sum += d(s(a, "score"));
        return list.isEmpty() ? 0 : Math.round(sum / list.size() * 10) / 10.0;
    }

    /** A service's items with their catalogue titles and units. */
    static JsonArray items(Call c, JsonObject sv) {
        JsonArray items = new JsonArray();
        for (JsonElement e : arr(sv, "items")) {
            JsonObject item = catalogItem(c, s(e.getAsJsonObject(), "id"));
            if (item != null) {
                items.add(Api.obj("id", s(item, "id"), "title", s(item, "title"), "price", s(e.getAsJsonObject(), "price"),
                        "priceUnit", s(item, "priceUnit")));
            }
        }
        return items;
    }

    /** 030004: a service (sid; empty: the user's own, if logged in) with its pictures, items and first appraisals. */
    static Reply detail(Call c) {
        User me = c.userOrNull();
        JsonObject sv = !c.str("sid").isEmpty() ? c.store.table("userServices").get(c.str("sid")) : me == null ? null : serviceOf(c, me.id);
        if (sv == null) return Reply.ok();
        User owner = c.store.user(s(sv, "archiveId"));
        Reply r = Reply.ok().attr("sid", s(sv, "id")).attr("jid", owner.jid()).attr("archiveId", owner.id)
                .attr("headIcon", owner.p("headIcon")).attr("nickName", owner.nick()).attr("datetime", s(sv, "datetime"));
        for (String k : new String[]{"phoneno", "area", "contact", "desc", "address", "province", "city", "district", "latitude", "longitude"}) {
            r.attr(k, s(sv, k));
        }
        List<JsonObject> all = appraisesOf(c, "1", s(sv, "id"));
        boolean mine = false;
        JsonArray comments = new JsonArray();
        for (JsonObject a : all) {
            mine |= me != null && s(a, "ownerId").equals(me.id);
            if (comments.size() < 3) comments.add(appraiseJson(c, me, a, true));
        }
        return r.attr("isComment", mine).attr("score", score(c, s(sv, "id"))).attr("isMore", all.size() > 3)
                .dom("imgList", arr(sv, "imgList")).dom("items", items(c, sv)).dom("comments", comments);
    }

    /** 030006: services newest first, 10 a page (refrushType 2: older than datetime), by area (a province or city takes its districts) and item. */
    static Reply list(Call c) {
        User me = c.userOrNull();
        long before = c.num("refrushType", 1) == 2 ? l(c.attrs, "datetime") : 0;
        String area = c.str("area").trim(), item = c.str("serviceTypeId").trim();
        List<JsonObject> all = Content.rows(c, "userServices");
        all.sort(Comparator.comparingLong((JsonObject sv) -> l(sv, "datetime")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject sv : all) {
            if (before > 0 && l(sv, "datetime") >= before) continue;
            if (!area.isEmpty() && !area.equals("0") && !s(sv, "area").startsWith(area.replaceAll("(00)+$", ""))) continue;
            boolean hasItem = item.isEmpty();
            for (JsonElement e : arr(sv, "items")) hasItem |= s(e.getAsJsonObject(), "id").equals(item);
            if (!hasItem || list.size() >= 10) continue;
            User owner = c.store.user(s(sv, "archiveId"));
            double m = me == null ? Double.NaN : Content.metres(d(s(me.data, "latitude")), d(s(me.data, "longitude")),
                    d(s(sv, "latitude")), d(s(sv, "longitude")));
            list.add(Api.obj("sid", s(sv, "id"), "headIcon", owner.p("headIcon"), "nickName", owner.nick(), "desc", s(sv, "desc"),
                    "area", s(sv, "area"), "datetime", s(sv, "datetime"), "archiveId", owner.id, "score", score(c, s(sv, "id")),
                    "distance", Content.distance(m)));
        }
        return Reply.ok().dom("serverList", list);
    }

    // ---- appraisals (belong 1: a service, 2: a shop) ----

    static JsonObject appraiseRow(Call c) {
        return Content.row(c, "appraises", c.str("commentId"), "该评价已删除");
    }

    static JsonObject appraiseJson(Call c, User viewer, JsonObject a, boolean full) {
        User w = c.store.user(s(a, "ownerId"));
        JsonArray praises = arr(a, "praises"), comments = arr(a, "comments"), praise = new JsonArray(), comment = new JsonArray();
        for (JsonElement e : praises) praise.add(Api.obj("archiveId", e.getAsString(), "nickName", c.store.user(e.getAsString()).nick()));
        for (JsonElement e : comments) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            User from = c.store.user(s(r, "fromId")), to = c.store.user(s(r, "toId"));
            r.addProperty("fromName", from == null ? "" : from.nick());
            r.addProperty("toName", to == null ? "" : to.nick());
            comment.add(r);
        }
        JsonObject o = Api.obj("commentId", s(a, "id"), "ownerId", w.id, "ownerHead", w.p("headIcon"), "ownerName", w.nick(),
                "createDate", s(a, "createDate"), "score", d(s(a, "score")), "content", s(a, "content"),
                "isPraised", viewer != null && Content.has(praises, viewer.id), "isDel", viewer != null && viewer.id.equals(w.id),
                "imgTotal", arr(a, "imgList").size(), "zanTotal", praises.size(), "commentTotal", comments.size(), "imgList", arr(a, "imgList"));
        if (full) {
            o.add("praise", praise);
            o.add("comment", comment);
        }
        return o;
    }

    static Reply appraise(Call c) {
        User u = c.user();
        String belong = c.str("belong"), belongId = c.need("belongId", "缺少评价对象");
        if (belong.equals("1")) {
            JsonObject sv = Content.row(c, "userServices", belongId, "该服务已删除");
            if (s(sv, "archiveId").equals(u.id)) throw new Fail(1, "不能评价自己的服务");
        }
        for (JsonObject a : appraisesOf(c, belong, belongId)) if (s(a, "ownerId").equals(u.id)) throw new Fail(1, "您已经评价过了");
        double score = d(c.str("score"));
        if (!(score >= 1 && score <= 5)) throw new Fail(1, "请为服务打分");
        String id = CircleHandlers.newId(c, "appraises");
        JsonObject a = Api.obj("id", id, "belong", belong, "belongId", belongId, "ownerId", u.id, "score", score, "content", c.str("content"),
                "imgList", Store.array(c.attrs, "imgList"), "createDate", String.valueOf(Content.now()), "praises", new JsonArray(),
                "comments", new JsonArray());
        c.store.table("appraises").put(id, a);
        return Reply.ok(Content.award(u, 2, "评价成功")).dom("info", appraiseJson(c, u, a, true));
    }

    static Reply deleteAppraise(Call c) {
        User u = c.user();
        JsonObject a = appraiseRow(c);
        if (!s(a, "ownerId").equals(u.id)) throw new Fail(1, "只能删除自己的评价");
        c.store.table("appraises").remove(s(a, "id"));
        return Reply.ok();
    }

    /** 050004: 10 appraisals newest first; refreshType 2 continues after commentId. */
    static Reply appraises(Call c) {
        User u = c.userOrNull();
        String after = c.num("refreshType", 1) == 1 ? "" : c.str("commentId");
        JsonArray list = new JsonArray();
        boolean started = after.isEmpty();
        for (JsonObject a : appraisesOf(c, c.str("belong"), c.str("belongId"))) {
            if (started && list.size() < 10) list.add(appraiseJson(c, u, a, true));
            if (s(a, "id").equals(after)) started = true;
        }
        return Reply.ok().dom("list", list);
    }

    static Reply praiseAppraise(Call c) {
        User u = c.user();
        JsonArray praises = arr(appraiseRow(c), "praises");
        if (Content.has(praises, u.id)) throw new Fail(1, "已经赞过了");
        praises.add(u.id);
        return Reply.ok();
    }

    /** 050006: a comment on an appraisal, or a reply (replyId) to one of its comments (toId). */
    static Reply replyAppraise(Call c) {
        User u = c.user();
        JsonObject a = appraiseRow(c);
        String content = c.need("content", "回复内容不能为空");
        User to = c.store.user(c.str("toId"));
        String id = c.store.newId("appraiseReply");
        arr(a, "comments").add(Api.obj("replyId", id, "parentId", c.str("replyId"), "fromId", u.id,
                "toId", to == null ? s(a, "ownerId") : to.id, "content", content));
        return Reply.ok().attr("replyId", id);
    }

    // ---- supply and purchase ----

    /** 080001: type 1 supply, 2 purchase; in a circle (circleId) or on the plaza; id edits a post. */
    static Reply supply(Call c) {
        User u = c.user();
        int type = c.num("type", 1) == 2 ? 4 : 5;
        JsonObject detail = Api.obj(c.domains, "detail");
        if (s(detail, "productName").trim().isEmpty()) throw new Fail(1, "请填写产品名称");
        String circleId = c.str("circleId");
        if (!circleId.isEmpty()) CircleHandlers.circle(c, circleId);
        JsonObject p;
        String msg = "";
        if (!c.str("id").isEmpty()) {
            JsonObject old = CircleHandlers.post(c, c.str("id"));
            if (!s(old, "ownerId").equals(u.id)) throw new Fail(1, "只能修改自己的帖子");
            c.store.table("posts").remove(s(old, "id"));
            p = CircleHandlers.newPost(c, u, s(old, "circleId"), type, detail, Store.array(c.domains, "imgList"));
            c.store.table("posts").remove(s(p, "id"));
            for (String k : new String[]{"id", "createDate", "praises"}) p.add(k, old.get(k));
            c.store.table("posts").put(s(p, "id"), p);
        } else {
            p = CircleHandlers.newPost(c, u, circleId, type, detail, Store.array(c.domains, "imgList"));
            msg = Content.award(u, 5, "发布成功");
        }
        return Reply.ok(msg).attr("id", s(p, "id")).attr("postId", s(p, "id")).attr("datetime", s(p, "createDate"));
    }

    static Reply supplyDetail(Call c) {
        JsonObject p = CircleHandlers.post(c, c.str("id"));
        User w = c.store.user(s(p, "ownerId"));
        JsonObject d = Api.obj(p, "detail");
        JsonObject info = Api.obj("jid", w.jid(), "archiveId", w.id, "headIcon", w.p("headIcon"), "nickname", w.nick(),
                "datetime", s(p, "createDate"));
        for (String k : new String[]{"phone", "productName", "total", "unitPrice", "content", "area", "address", "lat", "lng"}) {
            info.addProperty(k, s(d, k));
        }
        return Reply.ok().dom("detail", info).dom("imgList", arr(p, "imgList"));
    }

    static Reply deleteSupply(Call c) {
        User u = c.user();
        JsonObject p = CircleHandlers.post(c, c.str("id"));
        if (!s(p, "ownerId").equals(u.id)) throw new Fail(1, "只能删除自己的帖子");
        c.store.table("posts").remove(s(p, "id"));
        return Reply.ok();
    }

    // ---- the service map and the service tab ----

    static boolean inside(JsonArray box, double lat, double lng) {
        if (box.size() < 3 || Double.isNaN(lat)) return !Double.isNaN(lat);
        JsonObject ne = box.get(1).getAsJsonObject(), sw = box.get(2).getAsJsonObject();
        return lat <= d(s(ne, "latitude")) && lat >= d(s(sw, "latitude")) && lng <= d(s(ne, "longitude")) && lng >= d(s(sw, "longitude"));
    }

    /**
     * 090001: the points of category type (a service function item) inside the visible box:
     * the seeded points (origin 1) and, on the breeding (-2) and planting (-1) service maps, the
     * users' services offering an item of catalogue type 1 (breeding) or 2 (planting) (origin 2).
     */
    static Reply mapPoints(Call c) {
        String type = c.str("type"), subtype = c.str("subtype");
        String catalogType = type.equals("-2") ? "1" : type.equals("-1") ? "2" : "";
        JsonArray box = Store.array(c.domains, "point"), list = new JsonArray();
        for (JsonObject p : c.store.table("mapPoints").values()) {
            if (!s(p, "type").equals(type) || (!subtype.isEmpty() && !subtype.equals(s(p, "subtype")))) continue;
            if (!inside(box, d(s(p, "lat")), d(s(p, "lng")))) continue;
            JsonObject o = p.deepCopy();
            o.remove("bottom");
            o.addProperty("origin", "1");
            list.add(o);
        }
        for (JsonObject sv : c.store.table("userServices").values()) {
            boolean offers = false;
            for (JsonElement e : arr(sv, "items")) {
                JsonObject item = catalogItem(c, s(e.getAsJsonObject(), "id"));
                offers |= item != null && String.valueOf(l(item, "type")).equals(catalogType);
            }
            if (!offers || !inside(box, d(s(sv, "latitude")), d(s(sv, "longitude")))) continue;
            User w = c.store.user(s(sv, "archiveId"));
            list.add(Api.obj("id", s(sv, "id"), "sid", s(sv, "id"), "origin", "2", "lat", s(sv, "latitude"), "lng", s(sv, "longitude"),
                    "tips", w.nick(), "icon", "", "head", w.p("headIcon"), "url", "", "clickType", 1));
        }
        return Reply.ok().dom("pointList", list);
    }

    /** 090002: the bottom panel of a point: origin 2 a user's service, else the seeded point's. */
    static Reply mapBottom(Call c) {
        User me = c.userOrNull();
        if (c.num("origin", 1) == 2) {
            JsonObject sv = Content.row(c, "userServices", c.str("sid"), "该服务已删除");
            User w = c.store.user(s(sv, "archiveId"));
            JsonArray labels = new JsonArray(), items = new JsonArray(), imgs = arr(sv, "imgList");
            int i = 0;
            for (JsonElement e : items(c, sv)) {
                JsonObject it = e.getAsJsonObject();
                labels.add(Api.obj("type", "2", "text", s(it, "title"), "color", "#f08300"));
                items.add(Api.obj("image", i < imgs.size() ? s(imgs.get(i).getAsJsonObject(), "small") : "", "title", s(it, "title"),
                        "summary", s(sv, "desc"), "price", s(it, "price") + s(it, "priceUnit"), "url", ""));
                i++;
            }
            return Reply.ok().dom("headImage", w.p("headIcon")).dom("title", w.nick()).dom("summary", s(sv, "desc"))
                    .dom("title_url", "").dom("more_text", "").dom("more_url", "").dom("isSelf", me != null && me.id.equals(w.id))
                    .dom("label_first", labels).dom("label_third", Api.obj("imgUrl", "", "text", s(sv, "address"), "isNavigation", true))
                    .dom("items", items);
        }
        JsonObject p = Content.row(c, "mapPoints", c.str("id"), "该位置信息已失效");
        Reply r = Reply.ok();
        Api.obj(p, "bottom").entrySet().forEach(e -> r.domains.add(e.getKey(), e.getValue()));
        return r.dom("isSelf", false);
    }

    /** 101002: the shops near the user (nearest first) and the service function groups of the industry. */
    static Reply serviceTab(Call c) {
        double lat = d(c.str("lat")), lng = d(c.str("lng"));
        int level1 = c.num("level1", 0);
        List<JsonObject> shops = Content.rows(c, "shops");
        shops.sort(Comparator.comparingDouble((JsonObject sh) -> {
            double m = Content.metres(lat, lng, d(s(Api.obj(sh, "location"), "lat")), d(s(Api.obj(sh, "location"), "lng")));
            return Double.isNaN(m) ? 0 : m;
        }));
        JsonArray infos = new JsonArray();
        List<JsonObject> groups = Content.rows(c, "serviceFunctions");
        groups.sort(Comparator.comparingLong((JsonObject g) -> l(g, "order")));
        for (JsonObject g : groups) if (l(g, "level1") == 0 || l(g, "level1") == level1) infos.add(g);
        return Reply.ok().dom("shopList", Api.page(shops, 0, 5)).dom("infos", infos);
    }
}
