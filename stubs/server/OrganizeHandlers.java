// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// notes on a contact and organisations.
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
import static stubs.server.Content.has;
import static stubs.server.Content.l;
import static stubs.server.Content.s;

/**
 * Notes on a contact (103001-103005: records and credit documents) and organisations (103008-
 * 103016, 103019). Tables: "notes" (id, owner, toArchiveId, content, images, video, videoCover,
 * location, createTime), "creditTitles" (id, title: the document kinds), "credits" (id = owner/
 * contact/kind: images [{id, url}]), "organizations" (id = oid: title, headIcon, industry,
 * province, city, country, address, tel, site, auth, admin, members, clients (oids), datetime,
 * business).
 */
public final class OrganizeHandlers {

    static void register() {
        Api.on("103001", OrganizeHandlers::addNote);
        Api.on("103002", OrganizeHandlers::deleteNote);
        Api.on("103003", OrganizeHandlers::notes);
        Api.on("103004", OrganizeHandlers::saveCredit);
        Api.on("103005", OrganizeHandlers::credits);
        Api.on("103008", c -> orgList(c, true));
        Api.on("103009", OrganizeHandlers::create);
        Api.on("103010", OrganizeHandlers::addMembers);
        Api.on("103011", OrganizeHandlers::removeMembers);
        Api.on("103012", OrganizeHandlers::disband);
        Api.on("103013", OrganizeHandlers::members);
        Api.on("103014", OrganizeHandlers::detail);
        Api.on("103015", OrganizeHandlers::clients);
        Api.on("103016", OrganizeHandlers::edit);
        Api.on("103019", c -> orgList(c, false));
    }

    // ---- notes ----

    /** The archive a note is about: a contact (user id) or a company (an organisation's id, its window's 随手记). */
    static String contact(Call c) {
        String id = c.str("toArchiveId").trim();
        if (c.store.user(id) == null && c.store.table("organizations").get(id) == null) throw new Fail(1, "联系人不存在");
        return id;
    }

    static Reply addNote(Call c) {
        User me = c.user();
        String to = contact(c);
        JsonArray images = Store.array(c.attrs, "images");
        if (c.str("content").trim().isEmpty() && images.size() == 0 && c.str("video").isEmpty()) throw new Fail(1, "备忘内容不能为空");
        String id = CircleHandlers.newId(c, "notes"), time = String.valueOf(Content.now());
        c.store.table("notes").put(id, Api.obj("id", id, "owner", me.id, "toArchiveId", to, "content", c.str("content"), "images", images,
                "video", c.str("video"), "videoCover", c.str("videoCover"), "location", Api.obj(c.attrs, "location"), "createTime", time));
        return Reply.ok().attr("id", id).attr("createTime", time);
    }

    static Reply deleteNote(Call c) {
        User me = c.user();
        JsonObject n = Content.row(c, "notes", c.str("rid"), "该备忘已删除");
        if (!s(n, "owner").equals(me.id)) throw new Fail(1, "该备忘已删除");
        c.store.table("notes").remove(s(n, "id"));
        return Reply.ok();
    }

    /** 103003: the user's notes on toArchiveId, newest first, 10 a page after rid. */
    static Reply notes(Call c) {
        User me = c.user();
        String to = contact(c);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject n : c.store.table("notes").values()) if (s(n, "owner").equals(me.id) && s(n, "toArchiveId").equals(to)) all.add(n);
        all.sort(Comparator.comparingLong((JsonObject n) -> l(n, "createTime")).reversed());
        String after = c.str("rid");
        boolean started = after.isEmpty();
        JsonArray docs = new JsonArray();
        for (JsonObject n : all) {
            if (started && docs.size() < 10) {
                JsonObject o = n.deepCopy();
                o.remove("owner");
                docs.add(o);
            }
            if (s(n, "id").equals(after)) started = true;
        }
        return Reply.ok().dom("documents", docs);
    }

    static String creditKey(User me, String to, String kind) {
        return me.id + "/" + to + "/" + kind;
    }

    /** 103005: every document kind with the pictures the user keeps of toArchiveId. */
    static Reply credits(Call c) {
        User me = c.user();
        String to = contact(c);
        JsonArray docs = new JsonArray();
        for (JsonObject kind : c.store.table("creditTitles").values()) {
            JsonObject saved = c.store.table("credits").get(creditKey(me, to, s(kind, "id")));
            docs.add(Api.obj("id", s(kind, "id"), "title", s(kind, "title"), "images", saved == null ? new JsonArray() : arr(saved, "images")));
        }
        return Reply.ok().dom("documents", docs);
    }

    static Reply saveCredit(Call c) {
        User me = c.user();
        String to = contact(c);
        JsonObject kind = Content.row(c, "creditTitles", c.str("id"), "资料类型不存在");
        JsonArray images = new JsonArray();
        for (JsonElement e : Store.array(c.attrs, "images")) {
            JsonObject i = e.getAsJsonObject();
            if (s(i, "url").isEmpty()) continue;
            images.add(Api.obj("id", s(i, "id").isEmpty() ? c.store.newId("creditImage") : s(i, "id"), "url", s(i, "url")));
        }
        String key = creditKey(me, to, s(kind, "id"));
        c.store.table("credits").put(key, Api.obj("id", key, "images", images));
        return Reply.ok();
    }

    // ---- organisations ----

    static JsonObject org(Call c) {
        return Content.row(c, "organizations", c.str("oid"), "该组织已解散");
    }

    static boolean isMember(JsonObject o, User u) {
        return s(o, "admin").equals(u.id) || has(arr(o, "members"), u.id);
    }

    static JsonObject adminOf(Call c, JsonObject o, User u) {
        if (!s(o, "admin").equals(u.id)) throw new Fail(1, "只有管理员可以操作");
        return o;
    }

    static Reply orgList(Call c, boolean idTitle) {
        User u = c.user();
        JsonArray list = new JsonArray();
        for (JsonObject o : c.store.table("organizations").values()) {
            if (!isMember(o, u)) continue;
            list.add(idTitle ? Api.obj("id", s(o, "id"), "title", s(o, "title"))
                    : Api.obj("oid", s(o, "id"), "title", s(o, "title"), "auth", s(o, "auth"), "headIcon", s(o, "headIcon")));
        }
        return Reply.ok().dom(idTitle ? "info" : "organizationList", list);
    }

    /**
     * Adds the members of a create/invite request: "user" ids, and "createUser" name + phone
     * (an account is opened for a phone that has none). Returns {t1: archiveId, t2: phone}.
     */
    static JsonArray join(Call c, JsonObject o) {
        JsonArray users = new JsonArray(), members = arr(o, "members");
        for (JsonElement e : Store.array(c.attrs, "members")) {
            JsonObject part = e.getAsJsonObject();
            for (JsonElement m : arr(part, "data")) {
                User u;
                if (s(part, "type").equals("createUser")) {
                    String phone = s(m.getAsJsonObject(), "phone").replaceAll("[^0-9]", "");
                    if (phone.isEmpty()) continue;
                    u = c.store.userByPhone(phone);
                    if (u == null) u = c.store.createUser(phone, null, s(m.getAsJsonObject(), "name"));
                } else {
                    u = c.store.user(m.getAsString());
                    if (u == null) continue;
                }
                if (!isMember(o, u)) {
                    members.add(u.id);
                    notice(c, o, 1, c.user().nick() + "邀请你加入了" + s(o, "title"), u.id);
                }
                users.add(Api.obj("t1", u.id, "t2", u.phone));
            }
        }
        return users;
    }

    static Reply create(Call c) {
        User me = c.user();
        String title = c.need("title", "请输入组织名称");
        if (title.length() < 3 || title.length() > 20) throw new Fail(1, "组织名称为3-20个字");
        if (c.str("industry").isEmpty()) throw new Fail(1, "请选择所属行业");
        for (JsonObject o : c.store.table("organizations").values()) if (s(o, "title").equals(title)) throw new Fail(1, "该组织名称已存在");
        String oid = CircleHandlers.newId(c, "organizations");
        JsonObject o = Api.obj("id", oid, "title", title, "headIcon", c.str("headIcon"), "auth", "-1", "admin", me.id,
                "members", new JsonArray(), "clients", new JsonArray(), "datetime", String.valueOf(Content.now()), "address", "", "tel", "", "site", "");
        for (String k : new String[]{"industry", "province", "city", "country"}) o.addProperty(k, c.str(k));
        c.store.table("organizations").put(oid, o);
        JsonArray users = join(c, o);
        return Reply.ok().attr("oid", oid).attr("datetime", s(o, "datetime")).attr("auth", "-1").attr("adminJID", me.jid())
                .attr("adminName", me.nick()).attr("adminPhone", me.phone).attr("users", users);
    }

    static Reply addMembers(Call c) {
        User me = c.user();
        JsonObject o = adminOf(c, org(c), me);
        return Reply.ok().dom("users", join(c, o));
    }

    /** 103011: type 1 the admin removes archiveIds, type 2 the user leaves. */
    static Reply removeMembers(Call c) {
        User me = c.user();
        JsonObject o = org(c);
        JsonArray ids = Store.array(c.attrs, "archiveIds");
        if ("2".equals(c.str("type"))) {
            if (s(o, "admin").equals(me.id)) throw new Fail(1, "管理员不能退出，请解散组织");
            if (!isMember(o, me)) throw new Fail(1, "你不是该组织成员");
            Content.remove(arr(o, "members"), me.id);
            notice(c, o, 2, me.nick() + "退出了" + s(o, "title"), s(o, "admin"));
        } else {
            adminOf(c, o, me);
            for (JsonElement e : ids) {
                if (!has(arr(o, "members"), e.getAsString())) continue;
                Content.remove(arr(o, "members"), e.getAsString());
                notice(c, o, 4, "你已被移出" + s(o, "title"), e.getAsString());
            }
        }
        return Reply.ok();
    }

    static Reply disband(Call c) {
        JsonObject o = adminOf(c, org(c), c.user());
        c.store.table("organizations").remove(s(o, "id"));
        for (JsonElement e : arr(o, "members")) notice(c, o, 3, s(o, "title") + "已解散", e.getAsString());
        for (JsonObject x : c.store.table("organizations").values()) Content.remove(arr(x, "clients"), s(o, "id"));
        return Reply.ok();
    }

    /** An organisation notice over IM (organize_notice; type 1 joined, 2 a member left, 3 dissolved, 4 removed) to user id. */
    static void notice(Call c, JsonObject o, int type, String summary, String id) {
        User u = c.store.user(id);
        if (u == null) return;
        c.store.im().event("organize.notice", Api.obj("to", u.jid(), "type", type, "data", Api.obj("oid", s(o, "id"), "title", s(o, "title"),
                "icon", s(o, "headIcon"), "auth", s(o, "auth"), "summary", summary, "datetime", String.valueOf(Content.now()))));
    }

    static JsonObject memberJson(User u) {
        return Api.obj("archiveId", u.id, "headIcon", u.p("headIcon"), "name", u.p("realName").isEmpty() ? u.nick() : u.p("realName"));
    }

    static Reply members(Call c) {
        User me = c.user();
        JsonObject o = org(c);
        if (!isMember(o, me)) throw new Fail(1, "你不是该组织成员");
        JsonArray infos = new JsonArray();
        for (JsonElement e : arr(o, "members")) {
            User u = c.store.user(e.getAsString());
            if (u != null) infos.add(memberJson(u));
        }
        return Reply.ok().dom("admin", memberJson(c.store.user(s(o, "admin")))).dom("infos", infos);
    }

    /** 103014: the organisation oid, or its client company cid, as the user sees it. */
    static Reply detail(Call c) {
        User me = c.user();
        JsonObject o = org(c);
        String relation = isMember(o, me) ? "成员" : "";
        if (!c.str("cid").isEmpty()) {
            if (!has(arr(o, "clients"), c.str("cid"))) throw new Fail(1, "该客户不存在");
            o = Content.row(c, "organizations", c.str("cid"), "该企业不存在");
            relation = "客户";
        }
        User admin = c.store.user(s(o, "admin"));
        JsonObject info = Api.obj("isJoin", isMember(o, me), "relation", relation, "adminJID", admin.jid(), "adminName", admin.nick(),
                "adminPhone", admin.phone, "business", Api.obj(o, "business"));
        for (String k : new String[]{"title", "headIcon", "industry", "province", "city", "country", "address", "tel", "site", "auth"}) {
            info.addProperty(k, s(o, k));
        }
        return Reply.ok().dom("info", info);
    }

    /** 103015: client companies, and the people the members tagged as clients. */
    static Reply clients(Call c) {
        User me = c.user();
        JsonObject o = org(c);
        if (!isMember(o, me)) throw new Fail(1, "你不是该组织成员");
        JsonArray companies = new JsonArray(), people = new JsonArray();
        for (JsonElement e : arr(o, "clients")) {
            JsonObject x = c.store.table("organizations").get(e.getAsString());
            if (x != null) companies.add(Api.obj("cid", s(x, "id"), "name", s(x, "title"), "headIcon", s(x, "headIcon"), "auth", s(x, "auth")));
        }
        List<String> seen = new ArrayList<>();
        List<String> staff = new ArrayList<>();
        staff.add(s(o, "admin"));
        for (JsonElement e : arr(o, "members")) staff.add(e.getAsString());
        for (String id : staff) {
            User u = c.store.user(id);
            if (u == null) continue;
            u.friends.forEach((fid, f) -> {
                if (f.tag.contains("客户") && !seen.contains(fid) && !staff.contains(fid)) {
                    seen.add(fid);
                    User x = c.store.user(fid);
                    people.add(Api.obj("archiveId", x.id, "name", x.nick(), "headIcon", x.p("headIcon")));
                }
            });
        }
        return Reply.ok().dom("companyCustomer", companies).dom("privateCustomer", people);
    }

    static Reply edit(Call c) {
        JsonObject o = adminOf(c, org(c), c.user());
        String title = c.need("title", "请输入组织名称");
        if (title.length() < 3 || title.length() > 20) throw new Fail(1, "组织名称为3-20个字");
        for (String k : new String[]{"title", "headIcon", "industry", "province", "city", "country", "address", "tel", "site"}) {
            if (c.attrs.has(k)) o.addProperty(k, c.str(k));
        }
        return Reply.ok();
    }
}
