// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// ads, QR codes, comments on articles, shares, error reports.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubs.server.Api.Call;
import stubs.server.Api.Fail;
import stubs.server.Api.Reply;

/**
 * Ads (004001 message-list activity, 010002 splash ads), QR codes (011xxx), comments on articles
 * (015xxx), shares (017001) and the app's error reports (111111).
 * Tables: "activities", "ads", "chains" (id = the link's last path part), "settings" (row "ads": datetime, width, height), "articleComments"
 * (id, articleId, title, archiveId, content, createDate, praises[], replies[]), "shares",
 * "errorReports".
 */
public final class MiscHandlers {

    static void register() {
        Api.on("004001", MiscHandlers::activity);
        Api.on("010002", MiscHandlers::splashAds);
        Api.on("011001", c -> scan(c, false));
        Api.on("011002", c -> scan(c, true));
        Api.on("015002", MiscHandlers::reply);
        Api.on("015003", MiscHandlers::praise);
        Api.on("015004", MiscHandlers::deleteComment);
        Api.on("015005", MiscHandlers::cancelPraise);
        Api.on("015006", MiscHandlers::comment);
        Api.on("017001", MiscHandlers::share);
        Api.on("111111", MiscHandlers::errorReport);
    }

    /** 004001: the activity banner above the message list. */
    static Reply activity(Call c) {
        c.user();
        JsonArray list = new JsonArray();
        int width = 0, height = 0;
        for (JsonObject a : c.store.table("activities").values()) {
            if (!"1".equals(Api.str(a, "state", "1"))) continue;
            list.add(Api.obj("imageUrl", Api.str(a, "imageUrl", ""), "url", Api.str(a, "url", ""), "state", "1"));
            width = Integer.parseInt(Api.str(a, "width", "0"));
            height = Integer.parseInt(Api.str(a, "height", "0"));
        }
        return Reply.ok().attr("state", list.size() > 0 ? "1" : "0").dom("activityList", list).dom("width", width).dom("height", height);
    }

    /**
     * 010002: the splash ads of the user's industry (level1/level2, 0 = any). datetime is the
     * stamp of the ad set; a client that sends the current stamp gets no list.
     */
    static Reply splashAds(Call c) {
        JsonObject set = c.store.table("settings").get("ads");
        String stamp = set == null ? "0" : Api.str(set, "datetime", "0");
        Reply r = Reply.ok().attr("datetime", stamp);
        if (set != null) r.attr("width", Integer.parseInt(Api.str(set, "width", "0"))).attr("height", Integer.parseInt(Api.str(set, "height", "0")));
        if (stamp.equals(c.str("datetime"))) return r;
        int l1 = c.num("level1", 0), l2 = c.num("level2", 0);
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonObject a : c.store.table("ads").values()) {
            int al1 = Integer.parseInt(Api.str(a, "level1", "0")), al2 = Integer.parseInt(Api.str(a, "level2", "0"));
            if ((al1 != 0 && al1 != l1) || (al2 != 0 && al2 != l2)) continue;
            JsonObject o = a.deepCopy();
            // an ad for any industry is served as one of the asking industry's (the app keeps ads by their levels)
            o.addProperty("level1", l1);
            o.addProperty("level2", l2);
            if (!o.has("endTime")) o.addProperty("endTime", now + 365L * 24 * 3600 * 1000);
            if (!o.has("startTime")) o.addProperty("startTime", now - 24 * 3600 * 1000L);
            list.add(o);
        }
        return r.dom("adList", list);
    }

    /** A "#智农链#" link (POSTed to its own URL, MainActivity code 100): what the link shows. */
    static Reply chain(JsonObject row) {
        if (row == null) return Reply.fail(1, "该链接已失效");
        Reply r = Reply.ok();
        for (String k : new String[]{"imgUrl", "text1", "text2", "text3", "openUrl"}) r.attr(k, Api.str(row, k, ""));
        return r;
    }

    /** The content of the app's QR codes: .../scanUserInfo.action?code=Base64(archiveId). */
    public static String qrUrl(String host, boolean person, String id) {
        return "https://" + host + (person ? "/scanUserInfo.action?code=" : "/scanPublicAccount.action?code=")
                + Base64.getEncoder().encodeToString(id.getBytes(StandardCharsets.UTF_8));
    }

    /** 011001/011002: what a scanned code names (code 1: not ours, open it as a web page). */
    static Reply scan(Call c, boolean person) {
        c.user();
        String code = c.str("code").trim();
        if (person) {
            User u = c.store.userByIdOrJid(code, code);
            if (u != null) return Reply.ok().attr("type", "person").attr("id", u.id);
        } else if (c.store.table("publicAccounts").containsKey(code)) {
            return Reply.ok().attr("type", "public").attr("id", code);
        }
        return Reply.fail(1, "无法识别的二维码").attr("url", "http://" + c.host + "/");
    }

    // ---- comments on articles ----

    static JsonObject commentRow(Call c) {
        JsonObject row = c.store.table("articleComments").get(c.need("commentId", "缺少评论"));
        if (row == null) throw new Fail(1, "该评论已删除");
        if (!row.has("praises")) row.add("praises", new JsonArray());
        if (!row.has("replies")) row.add("replies", new JsonArray());
        return row;
    }

    static JsonObject person(User u, Object... kv) {
        JsonObject o = Api.obj(kv);
        o.addProperty("archiveId", u.id);
        o.addProperty("nickName", u.nick());
        o.addProperty("headIcon", u.p("headIcon"));
        return o;
    }

    static JsonElement praiseOf(JsonObject row, User u) {
        for (JsonElement p : row.getAsJsonArray("praises")) if (u.id.equals(Api.str(p.getAsJsonObject(), "archiveId", ""))) return p;
        return null;
    }

    /** 015006: the comment with its praises and replies (ReviewInfo). */
    static Reply comment(Call c) {
        User me = c.user();
        JsonObject row = commentRow(c);
        JsonObject info = Api.obj("id", Api.str(row, "id", ""), "articleId", Api.str(row, "articleId", ""), "archiveId", Api.str(row, "archiveId", ""),
                "title", Api.str(row, "title", ""), "content", Api.str(row, "content", ""),
                "createDate", Api.str(row, "createDate", ""), "isPraised", praiseOf(row, me) != null);
        info = current(c, info);
        JsonArray praises = new JsonArray(), replies = new JsonArray();
        for (JsonElement p : row.getAsJsonArray("praises")) praises.add(current(c, p.getAsJsonObject()));
        for (JsonElement p : row.getAsJsonArray("replies")) replies.add(current(c, p.getAsJsonObject()));
        return Reply.ok().dom("commentInfo", info).dom("praiseInfo", praises).dom("replyInfo", replies);
    }

    /** A stored praise/reply with its author's current name and picture. */
    static JsonObject current(Call c, JsonObject p) {
        JsonObject o = p.deepCopy();
        User u = c.store.user(Api.str(p, "archiveId", ""));
        if (u != null) {
            o.addProperty("nickName", u.nick());
            o.addProperty("headIcon", u.p("headIcon"));
        }
        return o;
    }

    static Reply praise(Call c) {
        User me = c.user();
        JsonObject row = commentRow(c);
        if (praiseOf(row, me) != null) throw new Fail(1, "已经赞过了");
        JsonObject p = person(me, "id", c.store.newId("commentPraise"), "createDate", String.valueOf(System.currentTimeMillis()));
        row.getAsJsonArray("praises").add(p);
        return Reply.ok().attr("id", Api.str(p, "id", "")).attr("archiveId", me.id).attr("nickName", me.nick())
                .attr("headIcon", me.p("headIcon")).attr("createDate", Api.str(p, "createDate", ""));
    }

    static Reply cancelPraise(Call c) {
        User me = c.user();
        JsonObject row = commentRow(c);
        JsonElement p = praiseOf(row, me);
        if (p == null) throw new Fail(1, "还没有赞过");
        row.getAsJsonArray("praises").remove(p);
        return Reply.ok();
    }

    static Reply deleteComment(Call c) {
        User me = c.user();
        JsonObject row = commentRow(c);
        if (!me.id.equals(Api.str(row, "archiveId", ""))) throw new Fail(1, "只能删除自己的评论");
        c.store.table("articleComments").remove(Api.str(row, "id", ""));
        return Reply.ok();
    }

    /** 015002: a reply to the comment, or to one of its replies (parentReplyId). */
    static Reply reply(Call c) {
        User me = c.user();
        JsonObject row = commentRow(c);
        String content = c.need("replyContent", "回复内容不能为空");
        User parent = c.store.user(c.str("parentArchiveId"));
        JsonObject r = person(me, "id", c.store.newId("commentReply"), "content", content,
                "createDate", String.valueOf(System.currentTimeMillis()), "parentReplyId", c.str("parentReplyId"),
                "parentArchiveId", parent == null ? "" : parent.id, "parentNickName", parent == null ? "" : parent.nick());
        row.getAsJsonArray("replies").add(r);
        notice(c.store, me, row, content);
        Reply reply = Reply.ok();
        r.entrySet().forEach(e -> reply.attrs.add(e.getKey(), e.getValue()));
        return reply;
    }

    /**
     * The system notice (json type system, function 1, id = the comment) that the comment's author
     * gets from the news account (public account 1) when someone else replies to the comment.
     */
    static void notice(Store store, User from, JsonObject row, String text) {
        User to = store.user(Api.str(row, "archiveId", ""));
        if (to == null || to.id.equals(from.id)) return;
        JsonObject data = Api.obj("function", "1", "id", Api.str(row, "id", ""), "title", "评论回复", "article_title", Api.str(row, "title", ""),
                "content", from.nick() + "回复了你的评论：" + text, "dateTimer", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date()));
        store.im().event("article.notice", Api.obj("to", to.jid(), "publicId", "1", "data", data));
    }

    /**
     * GET /stub/articleComment?name=X&content=T[&commentId=C]: the article page's comment form (the
     * web side, outside the app): X comments on article 1, or replies to comment C. The new row's id.
     */
    static JsonObject webComment(Store s, java.util.Map<String, String> q) {
        User u = s.userByLogin(q.getOrDefault("name", ""));
        String content = q.getOrDefault("content", "");
        if (u == null || content.isEmpty()) return Api.obj("error", "name and content needed");
        String commentId = q.getOrDefault("commentId", "");
        if (commentId.isEmpty()) {
            JsonObject news = s.table("news").get("1");
            String id = "w" + s.newId("articleComment");
            s.table("articleComments").put(id, Api.obj("id", id, "articleId", "1", "title", news == null ? "" : Api.str(news, "title", ""),
                    "archiveId", u.id, "content", content, "createDate", String.valueOf(System.currentTimeMillis())));
            return Api.obj("id", id);
        }
        JsonObject row = s.table("articleComments").get(commentId);
        if (row == null) return Api.obj("error", "no comment " + commentId);
        if (!row.has("replies")) row.add("replies", new JsonArray());
        JsonObject r = person(u, "id", s.newId("commentReply"), "content", content, "createDate", String.valueOf(System.currentTimeMillis()),
                "parentReplyId", "", "parentArchiveId", "", "parentNickName", "");
        row.getAsJsonArray("replies").add(r);
        notice(s, u, row, content);
        return Api.obj("id", Api.str(r, "id", ""));
    }

    // ---- shares, error reports ----

    /** 017001: records a share and gives the user 2 points (profile "integral"). */
    static Reply share(Call c) {
        User u = c.user();
        String id = c.store.newId("share");
        c.store.table("shares").put(id, Api.obj("id", id, "archiveId", u.id, "shareType", c.str("shareType"), "channel", c.str("channel"),
                "title", c.str("title"), "url", c.str("url"), "time", System.currentTimeMillis()));
        int points = Integer.parseInt(u.p("integral").isEmpty() ? "0" : u.p("integral")) + 2;
        u.set("integral", String.valueOf(points));
        return Reply.ok().attr("integralTip", "分享成功 积分+2").attr("growthTip", "成长值+1");
    }

    static Reply errorReport(Call c) {
        String id = c.store.newId("errorReport");
        c.store.table("errorReports").put(id, Api.obj("id", id, "param", c.str("param"), "time", System.currentTimeMillis()));
        System.out.println("[stub] app error report: " + c.str("param"));
        return Reply.ok();
    }
}
