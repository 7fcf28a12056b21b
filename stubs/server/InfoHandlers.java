// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// remark and tag, industry labels, the industry home and its news, search, net switch.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import stubs.server.Api.Call;
import stubs.server.Api.Fail;
import stubs.server.Api.Reply;

import static stubs.server.Content.arr;
import static stubs.server.Content.l;
import static stubs.server.Content.match;
import static stubs.server.Content.s;

/**
 * Contact remark and tag (003007/003008), industry labels and the user's industry (003009,
 * 003010, 003011), the industry home (101001) and its news (060xxx), the search of 103020 and the
 * net switch (102001). Tables: "labels" (the tree: id, label, product, site, desktopUrl,
 * iconSelect, iconUnselect, isLogin, children), "homes" (id = level1, "0" for all: template),
 * "news" (id, title, imgUrl, linkUrl, columnCode, level1, createDate), "knowledge" (id, type
 * answer|disease|expert, title, summary, icon, url). The user's industry is User.data
 * level1..level3.
 */
public final class InfoHandlers {
    static final int NEWS_BATCH = 4;

    static void register() {
        Api.on("003007", InfoHandlers::tag);
        Api.on("003008", InfoHandlers::remark);
        Api.on("003009", c -> Reply.ok().dom("infos", new ArrayList<>(c.store.table("labels").values())));
        Api.on("003010", InfoHandlers::appStatus);
        Api.on("003011", InfoHandlers::saveIndustry);
        Api.on("060001", InfoHandlers::newsBatch);
        Api.on("060002", c -> newsPage(c, false));
        Api.on("060003", c -> newsPage(c, true));
        Api.on("101001", InfoHandlers::home);
        Api.on("102001", InfoHandlers::netSwitch);
        Api.on("103020", InfoHandlers::search);
    }

    // ---- contacts ----

    static User.Friend friend(Call c, User me) {
        User.Friend f = me.friends.get(c.str("contactArchiveId").trim());
        if (f == null) throw new Fail(1, "对方还不是你的好友");
        return f;
    }

    static Reply tag(Call c) {
        User me = c.user();
        friend(c, me).tag = c.need("lableName", "请选择关系");
        c.store.bump();
        return Reply.ok();
    }

    static Reply remark(Call c) {
        User me = c.user();
        String remark = c.str("remarkName").trim();
        if (remark.length() > 20) throw new Fail(1, "备注名不能超过20个字");
        friend(c, me).remark = remark;
        c.store.bump();
        return Reply.ok();
    }

    // ---- labels ----

    static JsonObject label(Iterable<?> nodes, String id) {
        for (Object n : nodes) {
            JsonObject o = n instanceof JsonObject ? (JsonObject) n : ((JsonElement) n).getAsJsonObject();
            if (s(o, "id").equals(id)) return o;
            JsonObject found = label(arr(o, "children"), id);
            if (found != null) return found;
        }
        return null;
    }

    /** The labels of level3, level2, level1 that exist, deepest first. */
    static List<JsonObject> chosenLabels(Call c) {
        List<JsonObject> path = new ArrayList<>();
        for (String k : new String[]{"level3", "level2", "level1"}) {
            JsonObject o = c.num(k, 0) > 0 ? label(c.store.table("labels").values(), String.valueOf(c.num(k, 0))) : null;
            if (o != null) path.add(o);
        }
        return path;
    }

    static void keepLevels(Call c, User u) {
        for (String k : new String[]{"level1", "level2", "level3"}) u.data.addProperty(k, c.num(k, 0));
    }

    static Reply appStatus(Call c) {
        User u = c.userOrNull();
        if (u != null && c.num("level1", 0) > 0) keepLevels(c, u);
        return Reply.ok();
    }

    /** 003011: level1..level3 must be a path from a top label down to a leaf. */
    static Reply saveIndustry(Call c) {
        User u = c.user();
        JsonObject node = null;
        Iterable<?> level = c.store.table("labels").values();
        for (String k : new String[]{"level1", "level2", "level3"}) {
            if (c.num(k, 0) <= 0) break;
            node = null;
            for (Object n : level) {
                JsonObject o = n instanceof JsonObject ? (JsonObject) n : ((JsonElement) n).getAsJsonObject();
                if (s(o, "id").equals(String.valueOf(c.num(k, 0)))) node = o;
            }
            if (node == null) break;
            level = arr(node, "children");
        }
        if (node == null || arr(node, "children").size() > 0) throw new Fail(1, "请选择完整的行业");
        keepLevels(c, u);
        return Reply.ok();
    }

    static Reply netSwitch(Call c) {
        c.user().profile.addProperty("netSwitch", c.bool("netSwitch"));
        return Reply.ok();
    }

    // ---- news and the industry home ----

    /** News of an industry (level1 0: all), newest first. */
    static List<JsonObject> news(Call c, int level1, String column) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : c.store.table("news").values()) {
            if (level1 > 0 && l(n, "level1") != 0 && l(n, "level1") != level1) continue;
            if (!column.isEmpty() && !column.equals(s(n, "columnCode"))) continue;
            list.add(n);
        }
        list.sort(Comparator.comparingLong((JsonObject n) -> l(n, "createDate")).reversed());
        return list;
    }

    /**
     * GET https://m.platform.example/news/ID: the article's web page (what the app's WebView and
     * its share crawler read: title, description meta, the picture in a "img_max" block), or null.
     */
    static String articlePage(Store store, String path) {
        for (JsonObject n : store.table("news").values()) {
            if (s(n, "linkUrl").endsWith(path)) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + s(n, "title") + "</title>"
                        + "<meta name=\"description\" content=\"" + s(n, "title") + "：行业资讯正文\"></head><body><h3>" + s(n, "title")
                        + "</h3><div class=\"img_max\"><img src=\"" + s(n, "imgUrl") + "\"></div><p>行业资讯正文。</p></body></html>";
            }
        }
        return null;
    }

    static JsonArray infos(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject n : rows) {
            a.add(Api.obj("imgUrl", s(n, "imgUrl"), "infoId", s(n, "id"), "infoTitle", s(n, "title"), "linkUrl", s(n, "linkUrl")));
        }
        return a;
    }

    /** Batch p of the home's news; page is the batch to ask for next (they come round again). */
    static JsonObject batch(Call c, int p, String title) {
        List<JsonObject> all = news(c, c.num("level1", 0), "");
        int batches = Math.max(1, (all.size() + NEWS_BATCH - 1) / NEWS_BATCH);
        p = Math.floorMod(p, batches);
        return Api.obj("type", "x_news", "title", title, "page", (p + 1) % batches, "data", infos(Api.page(all, p, NEWS_BATCH)));
    }

    static Reply newsBatch(Call c) {
        JsonObject b = batch(c, c.num("page", 0), "行业资讯");
        Reply r = Reply.ok().attr("page", b.get("page").getAsInt());
        b.entrySet().forEach(e -> r.domains.add(e.getKey(), e.getValue()));
        return r;
    }

    /** 060002 (industry news) and 060003 (a column's news): page 1.., 20 a page. */
    static Reply newsPage(Call c, boolean column) {
        List<JsonObject> all = news(c, column ? 0 : c.num("level1", 0), column ? c.str("columnCode") : "");
        return Reply.ok().dom("data", infos(Api.page(all, c.num("page", 1) - 1, 20)));
    }

    /**
     * 101001: the home of the user's industry: the template of table "homes" (row level1, else
     * "0"), its news block filled from the news, its weather block placed where the user is.
     */
    static Reply home(Call c) {
        User u = c.userOrNull();
        JsonObject home = c.store.table("homes").get(String.valueOf(c.num("level1", 0)));
        if (home == null) home = c.store.table("homes").get("0");
        if (home == null) throw new Fail(1, "暂无首页数据");
        JsonArray template = new JsonArray();
        for (JsonElement e : arr(home, "template")) {
            JsonObject block = e.getAsJsonObject().deepCopy();
            if (s(block, "type").equals("x_news")) block = batch(c, 0, s(block, "title"));
            if (s(block, "type").equals("x_weather")) {
                JsonObject w = Api.obj(block, "data");
                w.addProperty("date", new SimpleDateFormat("MM月dd日").format(new Date()));
                if (u != null && !s(u.data, "city").isEmpty()) {
                    w.addProperty("city", s(u.data, "city"));
                    w.addProperty("district", s(u.data, "district"));
                }
            }
            template.add(block);
        }
        // the popup ad of the asked industry (level1/level2, 0 = any) comes as an x_ad_popup block
        for (JsonObject p : c.store.table("adPopups").values()) {
            if ((l(p, "level1") == 0 || l(p, "level1") == c.num("level1", 0)) && (l(p, "level2") == 0 || l(p, "level2") == c.num("level2", 0))) {
                template.add(Api.obj("type", "x_ad_popup", "data", Api.obj(p, "data")));
            }
        }
        Reply r = Reply.ok().dom("template", template);
        List<JsonObject> path = chosenLabels(c);
        if (!path.isEmpty()) {
            JsonObject label = path.get(0), icons = label;
            for (JsonObject o : path) if (!s(icons, "iconSelect").isEmpty()) break; else icons = o;
            r.attr("product", s(label, "product").isEmpty() ? s(label, "label") : s(label, "product"))
                    .attr("iconSelect", s(icons, "iconSelect")).attr("iconUnselect", s(icons, "iconUnselect"));
        }
        return r;
    }

    // ---- search ----

    static final String[][] GROUPS = {{"product", "产品"}, {"shop", "店铺"}, {"news", "资讯"}, {"answer", "知识库"},
            {"disease", "疾病"}, {"expert", "专家"}};

    static JsonObject item(String icon, String title, String summary, String url) {
        return Api.obj("icon", icon, "title", title, "summary", summary, "url", url);
    }

    /** Everything of one search group that matches keyword. */
    static List<JsonObject> found(Call c, String type, String key) {
        List<JsonObject> list = new ArrayList<>();
        String postUrl = "https://" + c.host + "/circle/postDetail.action?postId=";
        if (type.equals("news")) {
            for (JsonObject n : news(c, 0, "")) if (match(s(n, "title"), key)) list.add(item(s(n, "imgUrl"), s(n, "title"), "", s(n, "linkUrl")));
        } else if (type.equals("shop")) {
            for (JsonObject n : c.store.table("shops").values()) {
                if (match(s(n, "title") + " " + s(n, "summary"), key)) list.add(item(s(n, "icon"), s(n, "title"), s(n, "summary"), s(n, "url")));
            }
        }
        for (JsonObject p : c.store.table("posts").values()) {
            long t = l(p, "postType");
            JsonObject d = Api.obj(p, "detail");
            String title = t == 4 || t == 5 ? s(d, "productName") : s(d, "title").isEmpty() ? s(d, "summary") : s(d, "title");
            boolean in = type.equals("product") ? t == 4 || t == 5 : type.equals("disease") ? t == 2 : type.equals("answer") && (t == 3 || t == 6);
            if (in && match(title + " " + s(d, "content"), key)) {
                JsonArray imgs = arr(p, "imgList");
                list.add(item(imgs.size() > 0 ? s(imgs.get(0).getAsJsonObject(), "small") : "", title, s(d, "summary"), postUrl + s(p, "id")));
            }
        }
        for (JsonObject k : c.store.table("knowledge").values()) {
            if (s(k, "type").equals(type) && match(s(k, "title") + " " + s(k, "summary"), key)) {
                list.add(item(s(k, "icon"), s(k, "title"), s(k, "summary"), s(k, "url")));
            }
        }
        return list;
    }

    /**
     * 103020: per group of type (comma list) its count and items: 3 each when searching all,
     * page pageNum (1..) of 10 when one group is paged.
     */
    static Reply search(Call c) {
        String key = c.str("keywords").trim();
        boolean paged = c.attrs.has("pageNum");
        int page = c.num("pageNum", 1);
        JsonArray infos = new JsonArray();
        for (String type : c.str("type").split(",")) {
            String label = null;
            for (String[] g : GROUPS) if (g[0].equals(type.trim())) label = g[1];
            if (label == null) continue;
            List<JsonObject> all = found(c, type.trim(), key);
            List<JsonObject> items = paged ? Api.page(all, page - 1, 10) : Api.page(all, 0, 3);
            infos.add(Api.obj("type", type.trim(), "label", label, "count", all.size(), "data", items));
        }
        return Reply.ok().dom("infos", infos);
    }
}
