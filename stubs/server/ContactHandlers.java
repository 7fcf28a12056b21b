// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// contacts, friends and friend requests, blacklist, praising users.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.server.Api.Call;
import stubs.server.Api.Fail;
import stubs.server.Api.Reply;

/**
 * Contacts: search, address book, common friends (002xxx), friends and friend requests (006xxx),
 * blacklist (014xxx), praising users (016xxx). Friend requests live in table "verifies" (from,
 * to, message, remark, state "0" asked / "1" accepted, time), praises in table "praises".
 */
public final class ContactHandlers {

    static void register() {
        Api.on("002002", ContactHandlers::addByJid);
        Api.on("002008", ContactHandlers::search);
        Api.on("002015", ContactHandlers::addressBook);
        Api.on("002025", ContactHandlers::commonFriends);
        Api.on("006001", ContactHandlers::addFriend);
        Api.on("006002", ContactHandlers::requestFriend);
        Api.on("006003", ContactHandlers::acceptFriend);
        Api.on("006004", ContactHandlers::deleteFriend);
        Api.on("006005", ContactHandlers::verifyList);
        Api.on("006006", ContactHandlers::addSeveral);
        Api.on("006007", ContactHandlers::undisturb);
        Api.on("014001", c -> black(c, true));
        Api.on("014002", c -> black(c, false));
        Api.on("016001", ContactHandlers::praise);
        Api.on("016002", ContactHandlers::praiseState);
        Api.on("016003", ContactHandlers::praiseList);
    }

    static User target(Call c, String idKey) {
        User u = c.store.userByIdOrJid(c.str(idKey), c.str("jid"));
        if (u == null) throw new Fail(1, "用户不存在");
        return u;
    }

    /**
     * Adds other as me's friend when other takes friends without verification; returns false when
     * other wants to verify (the app then sends 006002).
     */
    static boolean add(Call c, User me, User other, String remark) {
        if (other == me) throw new Fail(1, "不能添加自己为好友");
        if (other.blacklist.contains(me.id)) throw new Fail(1, "对方拒绝添加你为好友");
        if (me.isFriend(other.id)) return true;
        if ("1".equals(other.p("isPass"))) return false;
        me.blacklist.remove(other.id);
        c.store.befriend(me, other, remark, null);
        c.store.im().event("friend.added", Api.obj("from", me.jid(), "to", other.jid()));
        return true;
    }

    static Reply addFriend(Call c) {
        User me = c.user();
        return Reply.ok().attr("isPass", add(c, me, target(c, "archiveId"), c.str("remark")));
    }

    /** 002002: "add to contacts" from a chat. */
    static Reply addByJid(Call c) {
        User me = c.user();
        User other = target(c, "archiveId");
        if (!add(c, me, other, "")) {
            request(c, me, other, "", "");
            throw new Fail(1, "对方需要验证，已发送好友请求");
        }
        return Reply.ok();
    }

    static JsonObject request(Call c, User me, User other, String message, String remark) {
        JsonObject v = null;
        for (JsonObject x : c.store.table("verifies").values()) {
            if (me.id.equals(Api.str(x, "from", "")) && other.id.equals(Api.str(x, "to", "")) && "0".equals(Api.str(x, "state", ""))) v = x;
        }
        if (v == null) {
            String id = c.store.newId("verify");
            v = Api.obj("id", id, "from", me.id, "to", other.id, "state", "0");
            c.store.table("verifies").put(id, v);
        }
        v.addProperty("message", message);
        v.addProperty("remark", remark);
        v.addProperty("time", System.currentTimeMillis());
        c.store.im().event("friend.request", Api.obj("verifyId", Api.str(v, "id", ""), "from", me.jid(), "to", other.jid()));
        return v;
    }

    static Reply requestFriend(Call c) {
        User me = c.user();
        User other = target(c, "archiveId");
        if (other == me) throw new Fail(1, "不能添加自己为好友");
        if (me.isFriend(other.id)) throw new Fail(1, "你们已经是好友");
        if (other.blacklist.contains(me.id)) throw new Fail(1, "对方拒绝添加你为好友");
        request(c, me, other, c.str("verifyMessage"), c.str("remark"));
        return Reply.ok("好友请求已发送");
    }

    static Reply acceptFriend(Call c) {
        User me = c.user();
        JsonObject v = c.store.table("verifies").get(c.need("verifyId", "缺少请求"));
        if (v == null || !me.id.equals(Api.str(v, "to", ""))) throw new Fail(1, "好友请求不存在");
        User from = c.store.user(Api.str(v, "from", ""));
        v.addProperty("state", "1");
        me.blacklist.remove(from.id);
        c.store.befriend(me, from, c.str("verifyRemark"), Api.str(v, "remark", ""));
        c.store.im().event("friend.accepted", Api.obj("verifyId", Api.str(v, "id", ""), "from", me.jid(), "to", from.jid()));
        c.store.im().event("friend.accepted", Api.obj("verifyId", Api.str(v, "id", ""), "from", from.jid(), "to", me.jid()));
        return Reply.ok();
    }

    static Reply deleteFriend(Call c) {
        User me = c.user();
        User other = target(c, "archiveId");
        c.store.unfriend(me, other);
        c.store.im().event("friend.deleted", Api.obj("from", me.jid(), "to", other.jid()));
        return Reply.ok();
    }

    /** 006005: the friend requests sent to the user (the "new friends" to accept). */
    static Reply verifyList(Call c) {
        User me = c.user();
        JsonArray list = new JsonArray();
        for (JsonObject v : c.store.table("verifies").values()) {
            String from = Api.str(v, "from", ""), to = Api.str(v, "to", "");
            if (!me.id.equals(to)) continue;
            User other = c.store.user(from);
            list.add(Api.obj("verifyId", Api.str(v, "id", ""), "archiveId", other.id, "jid", other.jid(), "nickName", other.nick(),
                    "headIcon", other.p("headIcon"), "mainUrl", other.p("mainUrl"), "verifyMessage", Api.str(v, "message", ""),
                    "state", Api.str(v, "state", "0"), "datetime", Api.str(v, "time", ""), "fromArchiveId", from));
        }
        return Reply.ok().dom("verifyList", list);
    }

    /** 006006: adds the recommended users (a request to those who verify). */
    static Reply addSeveral(Call c) {
        User me = c.user();
        int added = 0, asked = 0;
        for (String id : c.need("archiveIds", "请选择联系人").split(",")) {
            User other = c.store.user(id.trim());
            if (other == null || other == me || other.blacklist.contains(me.id)) continue;
            if (add(c, me, other, "")) added++;
            else {
                request(c, me, other, "我是" + me.nick(), "");
                asked++;
            }
        }
        return Reply.ok(asked == 0 ? "已添加" + added + "位好友" : "已添加" + added + "位好友，已向" + asked + "位发送好友请求");
    }

    static Reply undisturb(Call c) {
        User me = c.user();
        User other = c.store.userByJid(c.need("fjid", "缺少联系人"));
        if (other == null) throw new Fail(1, "用户不存在");
        User.Friend f = me.friends.get(other.id);
        if (f != null) f.undisturb = c.bool("undisturb");
        else me.data.addProperty("undisturb:" + other.id, c.bool("undisturb"));
        return Reply.ok();
    }

    static Reply black(Call c, boolean add) {
        User me = c.user();
        User other = c.store.user(c.need("blackId", "缺少用户"));
        if (other == null || other == me) throw new Fail(1, "用户不存在");
        if (add) {
            me.blacklist.add(other.id);
            if (me.isFriend(other.id)) {
                c.store.unfriend(me, other);
                c.store.im().event("friend.deleted", Api.obj("from", me.jid(), "to", other.jid()));
            }
            c.store.bump();
        } else if (me.blacklist.remove(other.id)) {
            c.store.logDeletion(me, "black", other.id);
        }
        return Reply.ok();
    }

    static Reply search(Call c) {
        User me = c.user();
        String key = c.need("searchKey", "请输入关键字").trim();
        List<User> found = new ArrayList<>();
        for (User u : c.store.users.values()) {
            if (u == me) continue;
            if (u.nick().contains(key) || u.p("realName").contains(key) || u.phone.equals(key) || u.loginName.equals(key) || u.id.equals(key)) found.add(u);
        }
        JsonArray list = new JsonArray();
        for (User u : Api.page(found, c.num("currentPage", 1) - 1, 10)) list.add(UserHandlers.userJson(me, u));
        return Reply.ok().attr("count", found.size()).dom("userList", list);
    }

    /** 002015: which of the phone's contacts (mobileNums, comma list) are registered. */
    static Reply addressBook(Call c) {
        User me = c.user();
        JsonArray list = new JsonArray();
        for (String n : c.str("mobileNums").split("[,;]")) {
            String phone = n.replaceAll("[^0-9]", "");
            if (phone.startsWith("86") && phone.length() == 13) phone = phone.substring(2);
            User u = phone.isEmpty() ? null : c.store.userByPhone(phone);
            if (u != null && u != me) list.add(Api.obj("mobilePhone", n.trim(), "archiveId", u.id, "name", u.nick(), "jid", u.jid()));
        }
        return Reply.ok().dom("addressBookInfo", list);
    }

    static Reply commonFriends(Call c) {
        User me = c.user();
        User other = target(c, "archiveId");
        JsonArray infos = new JsonArray();
        for (String f : other.friends.keySet()) {
            if (me.friends.containsKey(f)) infos.add(Api.obj("archiveId", f, "icon", c.store.user(f).p("headIcon")));
        }
        return Reply.ok().dom("infos", infos);
    }

    // ---- praise ----

    static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    static JsonObject praisedToday(Call c, User me, User other) {
        String today = day(System.currentTimeMillis());
        for (JsonObject p : c.store.table("praises").values()) {
            if (me.id.equals(Api.str(p, "from", "")) && other.id.equals(Api.str(p, "to", "")) && today.equals(day(p.get("time").getAsLong()))) return p;
        }
        return null;
    }

    static User praised(Call c) {
        User u = c.store.userByIdOrJid(c.str("toId"), c.str("toId"));
        if (u == null) throw new Fail(1, "用户不存在");
        return u;
    }

    static Reply praise(Call c) {
        User me = c.user();
        User other = praised(c);
        if (other == me) throw new Fail(1, "不能给自己点赞");
        if (praisedToday(c, me, other) != null) throw new Fail(1, "今天已经赞过了");
        String id = c.store.newId("praise");
        c.store.table("praises").put(id, Api.obj("id", id, "from", me.id, "to", other.id, "anonymous", c.bool("anonymous") ? "1" : "0",
                "remark", c.str("remark"), "time", System.currentTimeMillis()));
        return Reply.ok();
    }

    static Reply praiseState(Call c) {
        User me = c.user();
        User other = praised(c);
        boolean today = praisedToday(c, me, other) != null;
        return Reply.ok().attr("canPraise", other != me && !today).attr("isPraised", today);
    }

    /** 016003: type 1 the praises the user got, 2 those the user gave; page from 0, 10 a page. */
    static Reply praiseList(Call c) {
        User me = c.user();
        boolean got = c.num("type", 1) == 1;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : c.store.table("praises").values()) if (me.id.equals(Api.str(p, got ? "to" : "from", ""))) found.add(0, p);
        JsonArray list = new JsonArray();
        for (JsonObject p : Api.page(found, c.num("page", 0), 10)) {
            User other = c.store.user(Api.str(p, got ? "from" : "to", ""));
            boolean anonymous = got && "1".equals(Api.str(p, "anonymous", "0"));
            list.add(Api.obj("archiveId", anonymous ? "" : other.id, "name", anonymous ? "" : other.nick(),
                    "headIcon", anonymous ? "" : other.p("headIcon"), "remark", Api.str(p, "remark", ""),
                    "date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(p.get("time").getAsLong())),
                    "anonymous", Api.str(p, "anonymous", "0")));
        }
        return Reply.ok().dom("count", found.size()).dom("praiseList", list);
    }
}
