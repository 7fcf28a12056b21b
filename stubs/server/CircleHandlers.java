// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// circles, their posts, comments, replies and praises.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import stubs.server.Api.Call;
import stubs.server.Api.Fail;
import stubs.server.Api.Reply;

import static stubs.server.Content.arr;
import static stubs.server.Content.has;
import static stubs.server.Content.l;
import static stubs.server.Content.s;

/**
 * Circles and their posts: 020xxx (post, list, delete, detail, report, circle info), 021xxx
 * comments, 022001 replies, 023001 praises, 024xxx join/quit/lists, 028001 job positions,
 * 103017/103018 the circle shield. Tables: "circles" (id, name, subTitle, imgUrl, level1,
 * postTypeList; who joined is User.circles), "posts" (id, ownerId, circleId ("" = the plaza),
 * postType, createDate, detail, imgList [{small, big}], praises [archiveId], jing, top, lng, lat,
 * address, supply), "postComments" (id, postId, archiveId, content, createDate, praises,
 * replies), "postReports", "positions"; the shield is User.data "circleShield".
 */
public final class CircleHandlers {
    static final int PAGE = 10;
    static final String[] TYPE_NAMES = {"", "普通贴", "猪病贴", "问诊贴", "求购贴", "供应贴", "技术贴", "求职贴", "招聘贴"};
    /** The detail keys the app's post views read for each post type (PostDetails/*PostInfo). */
    static final String[][] DETAIL_KEYS = {{"content", "title", "shareIcon", "shareSummary", "shareUrl"},
            {"content", "title", "shareIcon", "shareSummary", "shareUrl"}, {"sickPhase", "content"}, {"title", "content"},
            {"productName", "total", "phone", "content"}, {"productName", "total", "phone", "unitPrice", "content"}, {"title", "content"},
            {"expectPositionName", "expectedPosition", "expectedArea", "expectedSalary", "degree", "name", "sex", "age", "birthYear",
                    "workYear", "phone", "selfExplain"},
            {"jobName", "position", "companyName", "salaryRange", "workArea", "phone", "workYear", "requirement", "contacts"}};

    static void register() {
        Content.loadSeed();
        Api.on("020001", CircleHandlers::issue);
        Api.on("020002", CircleHandlers::list);
        Api.on("020003", CircleHandlers::delete);
        Api.on("020004", CircleHandlers::detail);
        Api.on("020007", CircleHandlers::report);
        Api.on("020008", c -> circleReply(c.userOrNull(), circle(c, c.str("circleId"))));
        Api.on("021001", CircleHandlers::comment);
        Api.on("021002", CircleHandlers::deleteComment);
        Api.on("022001", CircleHandlers::reply);
        Api.on("023001", CircleHandlers::praise);
        Api.on("024003", CircleHandlers::join);
        Api.on("024004", CircleHandlers::quit);
        Api.on("024005", CircleHandlers::toJoin);
        Api.on("024006", CircleHandlers::joined);
        Api.on("028001", c -> Reply.ok().dom("infos", new ArrayList<>(c.store.table("positions").values())));
        Api.on("103017", CircleHandlers::shield);
        Api.on("103018", CircleHandlers::shieldList);
    }

    /** The next free id of a table (seeded rows keep theirs). */
    static String newId(Call c, String table) {
        String id;
        do {
            id = c.store.newId(table);
        } while (c.store.table(table).containsKey(id));
        return id;
    }

    // ---- circles ----

    static JsonObject circle(Call c, String id) {
        return Content.row(c, "circles", id, "该圈子不存在");
    }

    static JsonObject circleJson(User u, JsonObject row) {
        JsonObject o = Api.obj("id", s(row, "id"), "name", s(row, "name"), "subTitle", s(row, "subTitle"), "imgUrl", s(row, "imgUrl"),
                "isJoin", u != null && u.circles.contains(s(row, "id")) ? "1" : "0");
        o.add("postTypeList", arr(row, "postTypeList"));
        return o;
    }

    static Reply circleReply(User u, JsonObject row) {
        Reply r = Reply.ok();
        circleJson(u, row).entrySet().forEach(e -> r.domains.add(e.getKey(), e.getValue()));
        return r;
    }

    static Reply join(Call c) {
        User u = c.user();
        JsonObject row = circle(c, c.str("id"));
        if (!u.circles.add(s(row, "id"))) throw new Fail(1, "已经加入该圈子");
        c.store.bump();
        return circleReply(u, row);
    }

    static Reply quit(Call c) {
        User u = c.user();
        JsonObject row = circle(c, c.str("id"));
        if (!u.circles.remove(s(row, "id"))) throw new Fail(1, "还没有加入该圈子");
        c.store.logDeletion(u, "circle", s(row, "id"));
        return Reply.ok();
    }

    static Reply joined(Call c) {
        User u = c.user();
        JsonArray list = new JsonArray();
        for (JsonObject row : c.store.table("circles").values()) if (u.circles.contains(s(row, "id"))) list.add(circleJson(u, row));
        return Reply.ok().dom("circleList", list);
    }

    /**
     * 024005: circles the user has not joined. Type 1 (and version 1): those of the user's
     * industry (level1; a circle with level1 0 belongs to all); type 2: the others, 10 at a time
     * after circleId.
     */
    static Reply toJoin(Call c) {
        User u = c.userOrNull();
        int level1 = c.num("level1", 0), type = c.num("type", 1);
        String after = c.str("circleId");
        JsonArray list = new JsonArray();
        boolean started = after.isEmpty();
        for (JsonObject row : c.store.table("circles").values()) {
            String id = s(row, "id");
            if (u != null && u.circles.contains(id)) continue;
            long l1 = l(row, "level1");
            boolean industry = l1 == 0 || l1 == level1;
            if (type != 2) {
                if (industry) list.add(circleJson(u, row));
            } else if (!industry) {
                if (started && list.size() < PAGE) list.add(circleJson(u, row));
                if (id.equals(after)) started = true;
            }
        }
        return Reply.ok().dom("circleList", list);
    }

    // ---- posts ----

    static JsonObject post(Call c, String id) {
        return Content.row(c, "posts", id, "该帖子已删除");
    }

    static String typeName(Call c, JsonObject post) {
        int type = (int) l(post, "postType");
        JsonObject circle = c.store.table("circles").get(s(post, "circleId"));
        if (circle != null) {
            for (JsonElement t : arr(circle, "postTypeList")) {
                if (s(t.getAsJsonObject(), "id").equals(String.valueOf(type))) return s(t.getAsJsonObject(), "name");
            }
        }
        return type > 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "";
    }

    /**
     * Stores a post of u (020001 and the supply/purchase posts of 080001). The detail gets the
     * keys its type's views read, its summary and the names the job posts show.
     */
    static JsonObject newPost(Call c, User u, String circleId, int type, JsonObject detail, JsonArray images) {
        JsonObject d = detail == null ? new JsonObject() : detail.deepCopy();
        if (type == 7) {
            String[] pos = s(d, "expectedPosition").split(",");
            d.addProperty("expectPositionName", positionName(c, pos[pos.length - 1]));
            long birth = l(d, "birthYear");
            d.addProperty("age", birth > 0 ? String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - birth) : "");
        }
        for (String k : DETAIL_KEYS[type > 0 && type < DETAIL_KEYS.length ? type : 0]) {
            if (!d.has(k) || d.get(k).isJsonNull()) {
                if (k.equals("sickPhase")) d.addProperty(k, 0);
                else d.addProperty(k, "");
            }
        }
        String text = type == 8 ? s(d, "jobName") + " " + s(d, "companyName") : type == 7 ? s(d, "name") + " " + s(d, "expectPositionName")
                : s(d, "content").isEmpty() ? s(d, "title") : s(d, "content");
        d.addProperty("summary", Content.cut(text.trim(), 80));
        JsonArray imgs = new JsonArray();
        for (JsonElement e : images == null ? new JsonArray() : images) {
            JsonObject i = e.getAsJsonObject();
            String small = Api.str(i, "sImg", s(i, "small")), big = Api.str(i, "bImg", s(i, "big"));
            if (!big.isEmpty() || !small.isEmpty()) imgs.add(Api.obj("small", small.isEmpty() ? big : small, "big", big.isEmpty() ? small : big));
        }
        String id = newId(c, "posts");
        JsonObject p = Api.obj("id", id, "ownerId", u.id, "circleId", circleId, "postType", type, "createDate", String.valueOf(Content.now()),
                "detail", d, "imgList", imgs, "praises", new JsonArray(), "jing", false, "top", false,
                "lng", s(d, "lng"), "lat", s(d, "lat"), "address", s(d, "address"));
        c.store.table("posts").put(id, p);
        return p;
    }

    static String positionName(Call c, String id) {
        for (JsonObject t : c.store.table("positions").values()) {
            for (JsonElement e : arr(t, "children")) if (s(e.getAsJsonObject(), "id").equals(id)) return s(e.getAsJsonObject(), "name");
        }
        return "";
    }

    static Reply issue(Call c) {
        User u = c.user();
        JsonObject circle = circle(c, c.str("circleId"));
        if (!u.circles.contains(s(circle, "id"))) throw new Fail(1, "请先加入该圈子");
        int type = c.num("postType", 1);
        JsonObject detail = Api.obj(c.domains, "detail");
        JsonArray images = Store.array(c.domains, "imgList");
        if (type == 1 && s(detail, "content").trim().isEmpty() && images.size() == 0 && s(detail, "shareUrl").isEmpty()) {
            throw new Fail(1, "帖子内容不能为空");
        }
        JsonObject p = newPost(c, u, s(circle, "id"), type, detail, images);
        return Reply.ok(Content.award(u, 5, "发帖成功")).attr("postId", Long.parseLong(s(p, "id")));
    }

    static int commentCount(Call c, String postId) {
        int n = 0;
        for (JsonObject m : c.store.table("postComments").values()) if (s(m, "postId").equals(postId)) n++;
        return n;
    }

    /** A post as the lists (CirclePostParser) and the detail (PostInfo) read it. */
    static JsonObject postJson(Call c, User viewer, JsonObject p, boolean withComments) {
        User w = c.store.user(s(p, "ownerId"));
        JsonObject circle = c.store.table("circles").get(s(p, "circleId"));
        JsonArray praises = arr(p, "praises");
        JsonObject d = Api.obj(p, "detail");
        JsonObject o = Api.obj("id", s(p, "id"), "ownerId", w == null ? "" : w.id, "createDate", s(p, "createDate"),
                "headIcon", w == null ? "" : w.p("headIcon"), "nickName", w == null ? "" : w.nick(),
                "authentication", w == null ? "" : w.p("authentication"), "level", w == null || w.p("level").isEmpty() ? 1 : (int) l(w.profile, "level"),
                "levelImage", w == null ? "" : w.p("levelImage"), "zanTotal", praises.size(), "commentTotal", commentCount(c, s(p, "id")),
                "circleId", s(p, "circleId"), "circleName", circle == null ? "" : s(circle, "name"),
                "isPraised", viewer != null && has(praises, viewer.id), "fromType", 1,
                "template", !s(d, "shareUrl").isEmpty() ? 2 : arr(p, "imgList").size() == 0 ? 1 : arr(p, "imgList").size() == 1 ? 3 : 4,
                "jing", Content.b(p, "jing"), "postType", String.valueOf(l(p, "postType")), "postTypeName", typeName(c, p),
                "lng", s(p, "lng"), "lat", s(p, "lat"), "address", s(p, "address"), "detail", d,
                "isDel", false, "isPublish", viewer != null && w != null && viewer.id.equals(w.id));
        JsonArray imgs = new JsonArray();
        for (JsonElement e : arr(p, "imgList")) {
            imgs.add(Api.obj("postImage", s(e.getAsJsonObject(), "big"), "smallImage", s(e.getAsJsonObject(), "small")));
        }
        o.add("imgList", imgs);
        JsonArray zan = new JsonArray();
        for (JsonElement e : praises) zan.add(person(c, e.getAsString()));
        o.add("zanList", zan);
        if (withComments) {
            JsonArray comments = new JsonArray();
            for (JsonObject m : comments(c, s(p, "id"))) {
                JsonObject x = person(c, s(m, "archiveId"));
                x.addProperty("id", s(m, "id"));
                x.addProperty("content", s(m, "content"));
                comments.add(x);
            }
            o.add("comment", comments);
        }
        return o;
    }

    static JsonObject person(Call c, String id) {
        User u = c.store.user(id);
        return Api.obj("archiveId", id, "nickName", u == null ? "" : u.nick(), "headIcon", u == null ? "" : u.p("headIcon"));
    }

    static List<JsonObject> comments(Call c, String postId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : c.store.table("postComments").values()) if (s(m, "postId").equals(postId)) list.add(m);
        return list;
    }

    static JsonArray shields(User u) {
        if (!u.data.has("circleShield")) u.data.add("circleShield", new JsonArray());
        return u.data.getAsJsonArray("circleShield");
    }

    /** The ids of the posts u collected (026001 entries of collectType 1). */
    static List<String> collected(Call c, String userId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject k : c.store.table("collections").values()) {
            if (s(k, "owner").equals(userId) && !k.has("deleted") && l(k, "collectType") == 1) ids.add(s(Api.obj(k, "data"), "id"));
        }
        return ids;
    }

    /**
     * 020002: a page of 10 posts, newest first; pushType 0 continues below postVersion (the last
     * createDate shown). With circleId: that circle ("-1" all), jing 1 the elite ones, without
     * the posters the viewer shields; without circleId: the posts of archiveId (partType 0) or the
     * posts archiveId collected (partType 1). A circle's first page carries its top posts.
     */
    static Reply list(Call c) {
        User me = c.userOrNull();
        boolean byCircle = c.attrs.has("circleId");
        String circleId = c.str("circleId"), owner = c.str("archiveId");
        long before = c.num("pushType", 1) == 0 ? l(c.attrs, "postVersion") : 0;
        boolean jing = c.num("jing", 0) == 1;
        int label = c.num("labelBusiness", 0);
        List<String> collected = !byCircle && c.num("partType", 0) == 1 ? collected(c, owner) : null;
        JsonArray shield = me == null ? new JsonArray() : shields(me);
        List<JsonObject> all = new ArrayList<>(c.store.table("posts").values());
        all.sort(Comparator.comparingLong((JsonObject p) -> l(p, "createDate")).reversed());
        JsonArray page = new JsonArray(), top = new JsonArray();
        for (JsonObject p : all) {
            if (byCircle) {
                if (!circleId.equals("-1") && !circleId.equals(s(p, "circleId"))) continue;
                if (has(shield, s(p, "ownerId")) || (jing && !Content.b(p, "jing"))) continue;
                if (label > 0) {
                    JsonObject circle = c.store.table("circles").get(s(p, "circleId"));
                    if (circle != null && l(circle, "level1") != 0 && l(circle, "level1") != label) continue;
                }
                if (!circleId.equals("-1") && Content.b(p, "top") && before == 0) {
                    top.add(Api.obj("id", s(p, "id"), "content", s(Api.obj(p, "detail"), "summary"), "jing", Content.b(p, "jing")));
                }
            } else if (collected != null ? !collected.contains(s(p, "id")) : !owner.equals(s(p, "ownerId"))) {
                continue;
            }
            if (before > 0 && l(p, "createDate") >= before) continue;
            if (page.size() < PAGE) page.add(postJson(c, me, p, true));
        }
        Reply r = Reply.ok().dom("postList", page);
        if (top.size() > 0) r.dom("topList", top);
        return r;
    }

    static Reply delete(Call c) {
        User u = c.user();
        JsonObject p = post(c, c.str("id"));
        if (!u.id.equals(s(p, "ownerId"))) throw new Fail(1, "只能删除自己的帖子");
        String id = s(p, "id");
        c.store.table("posts").remove(id);
        c.store.table("postComments").values().removeIf(m -> s(m, "postId").equals(id));
        return Reply.ok("删除成功").attr("id", Long.parseLong(id)).dom("id", Long.parseLong(id));
    }

    /** 020004: the post, its praises and its comments with their replies and praises. */
    static Reply detail(Call c) {
        User me = c.userOrNull();
        JsonObject p = post(c, c.str("postId"));
        JsonArray praise = new JsonArray(), comments = new JsonArray();
        for (JsonElement e : arr(p, "praises")) praise.add(person(c, e.getAsString()));
        for (JsonObject m : comments(c, s(p, "id"))) {
            JsonObject x = person(c, s(m, "archiveId"));
            JsonArray praises = arr(m, "praises"), plist = new JsonArray(), replies = new JsonArray();
            for (JsonElement e : praises) plist.add(person(c, e.getAsString()));
            for (JsonElement e : arr(m, "replies")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                User from = c.store.user(s(r, "replyArchiveId")), to = c.store.user(s(r, "toReplyArchiveId"));
                r.addProperty("replyName", from == null ? "" : from.nick());
                r.addProperty("toReplyName", to == null ? "" : to.nick());
                replies.add(r);
            }
            for (String k : new String[]{"id", "postId", "content", "createDate"}) x.addProperty(k, s(m, k));
            x.addProperty("praiseTotal", praises.size());
            x.addProperty("isPraised", me != null && has(praises, me.id));
            x.add("postReplyVos", replies);
            x.add("praiseList", plist);
            comments.add(x);
        }
        return Reply.ok().dom("postDetail", Api.obj("post", postJson(c, me, p, false), "praise", praise, "comment", comments));
    }

    static Reply report(Call c) {
        User u = c.user();
        JsonObject p = post(c, c.str("postId"));
        String id = newId(c, "postReports");
        c.store.table("postReports").put(id, Api.obj("id", id, "postId", s(p, "id"), "archiveId", u.id, "type", c.str("type"),
                "time", System.currentTimeMillis()));
        return Reply.ok("举报成功，我们会尽快处理");
    }

    // ---- comments, replies, praises ----

    static Reply comment(Call c) {
        User u = c.user();
        JsonObject p = post(c, c.str("postId"));
        String content = c.need("content", "评论内容不能为空");
        String id = newId(c, "postComments");
        c.store.table("postComments").put(id, Api.obj("id", id, "postId", s(p, "id"), "archiveId", u.id, "content", content,
                "createDate", String.valueOf(Content.now()), "praises", new JsonArray(), "replies", new JsonArray()));
        trend(c, u, s(p, "ownerId"), "1", p, id, content, "", "");
        return Reply.ok(Content.award(u, 2, "评论成功")).attr("id", id);
    }

    static JsonObject commentRow(Call c, String id) {
        return Content.row(c, "postComments", id, "该评论已删除");
    }

    static Reply deleteComment(Call c) {
        User u = c.user();
        JsonObject m = commentRow(c, c.str("commentId"));
        JsonObject p = c.store.table("posts").get(s(m, "postId"));
        if (!u.id.equals(s(m, "archiveId")) && (p == null || !u.id.equals(s(p, "ownerId")))) throw new Fail(1, "只能删除自己的评论");
        c.store.table("postComments").remove(s(m, "id"));
        return Reply.ok();
    }

    static Reply reply(Call c) {
        User u = c.user();
        JsonObject m = commentRow(c, c.str("commentId"));
        String content = c.need("content", "回复内容不能为空");
        String parent = c.str("parentReplyId");
        // without a parent reply it is a reply to the comment itself, aimed at the comment's author
        User to = parent.isEmpty() || parent.equals("0") ? null : c.store.user(c.str("toReplyArchiveId"));
        String id = c.store.newId("postReply");
        arr(m, "replies").add(Api.obj("id", id, "parentReplyId", c.str("parentReplyId"), "replyArchiveId", u.id,
                "toReplyArchiveId", to == null ? s(m, "archiveId") : to.id, "content", content, "createDate", String.valueOf(Content.now())));
        trend(c, u, to == null ? s(m, "archiveId") : to.id, parent.isEmpty() || parent.equals("0") ? "3" : "5",
                c.store.table("posts").get(s(m, "postId")), s(m, "id"), s(m, "content"), id, content);
        return Reply.ok().attr("id", id);
    }

    /** 023001: postPraiseType 1 praises a post, 2 a comment (targetId). */
    static Reply praise(Call c) {
        User u = c.user();
        boolean post = !"2".equals(c.str("postPraiseType"));
        JsonObject target = post ? post(c, c.str("targetId")) : commentRow(c, c.str("targetId"));
        JsonArray praises = arr(target, "praises");
        if (has(praises, u.id)) throw new Fail(1, "已经赞过了");
        praises.add(u.id);
        if (post) trend(c, u, s(target, "ownerId"), "2", target, "", "", "", "");
        else trend(c, u, s(target, "archiveId"), "4", c.store.table("posts").get(s(target, "postId")), s(target, "id"), s(target, "content"), "", "");
        return Reply.ok();
    }

    /**
     * A circle notification (IM notify, type circle_trends_data) to the user toId about what from
     * did: trendType 1 commented on a post, 2 praised a post, 3 replied to a comment, 4 praised a
     * comment, 5 replied to a reply (circle_trend_TypeEnum). Nothing for one's own doing.
     */
    static void trend(Call c, User from, String toId, String type, JsonObject post, String commentId, String comment,
                      String replyId, String reply) {
        User to = c.store.user(toId);
        if (to == null || to.id.equals(from.id) || post == null) return;
        User owner = c.store.user(s(post, "ownerId"));
        JsonArray imgs = arr(post, "imgList");
        JsonObject d = Api.obj(post, "detail");
        JsonObject data = Api.obj("id", c.store.newId("trends"), "trendType", type, "postId", s(post, "id"), "date", String.valueOf(Content.now()),
                "fromArchiveId", from.id, "fromName", from.nick(), "fromHeadIcon", from.p("headIcon"), "toArchiveId", to.id, "toName", to.nick(),
                "ownerArchiveId", owner == null ? "" : owner.id, "postOwnerName", owner == null ? "" : owner.nick(),
                "postCont", s(d, "title").isEmpty() ? s(d, "summary") : s(d, "title"),
                "postImg", imgs.size() > 0 ? s(imgs.get(0).getAsJsonObject(), "small") : "test",
                "shareIcon", s(d, "shareIcon"), "shareSummary", s(d, "shareSummary"), "shareUrl", s(d, "shareUrl"),
                "commentId", commentId, "cmtCont", reply.isEmpty() ? comment : reply, "replyId", replyId, "replyCont", reply);
        c.store.im().event("circle.trend", Api.obj("to", to.jid(), "data", data));
    }

    // ---- the shield ----

    /** 103017: switch true hides archiveId's posts from the user's circle lists, false shows them again. */
    static Reply shield(Call c) {
        User u = c.user();
        User other = c.store.user(c.str("archiveId"));
        if (other == null) throw new Fail(1, "用户不存在");
        JsonArray list = shields(u);
        Content.remove(list, other.id);
        if (c.bool("switch")) list.add(other.id);
        return Reply.ok();
    }

    static Reply shieldList(Call c) {
        User u = c.user();
        JsonArray infos = new JsonArray();
        for (JsonElement e : shields(u)) infos.add(person(c, e.getAsString()));
        return Reply.ok().dom("infos", infos);
    }
}
