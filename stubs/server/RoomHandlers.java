// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// groups, their members, join requests and files.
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
 * Groups: 002004 (group sync), 002005 (members), 040xxx (detail, update, kick, invite/apply,
 * join requests, search) and 009xxx (group files). Creating, quitting and dismissing a group go
 * through the IM component, which uses the Store's room methods.
 */
public final class RoomHandlers {
    static final int MAX_MEMBERS = 500;

    static void register() {
        Api.on("002004", RoomHandlers::sync);
        Api.on("002005", RoomHandlers::members);
        Api.on("040001", RoomHandlers::detail);
        Api.on("040002", RoomHandlers::update);
        Api.on("040003", RoomHandlers::kick);
        Api.on("040004", RoomHandlers::join);
        Api.on("040005", RoomHandlers::noticeDetail);
        Api.on("040006", RoomHandlers::confirmNotice);
        Api.on("040007", RoomHandlers::search);
        Api.on("009001", RoomHandlers::addFile);
        Api.on("009002", RoomHandlers::deleteFile);
        Api.on("009003", RoomHandlers::files);
    }

    /** A group as user u sees it (ChatRoomModelParser's keys). */
    public static JsonObject roomJson(User u, Room r) {
        User owner = Store.get().user(r.owner);
        return Api.obj("roomId", r.id, "topic", r.topic, "createUser", owner == null ? "" : owner.jid(),
                "roomIcon", r.icon, "py", UserHandlers.spell(r.topic), "memberCount", String.valueOf(r.members.size()),
                "qrCode", qrCode(r), "authStatus", r.authStatus, "authType", r.authType, "description", r.description,
                "joinConfirm", r.joinConfirm, "descUpdateTime", r.descUpdateTime,
                "memberVersion", String.valueOf(r.memberVersion),
                "unDisturb", u != null && r.undisturb.contains(u.id) ? "1" : "0");
    }

    /**
     * The group's QR code picture (https://images.example/qr/grp/ROOM.png, made once into the
     * store's files): it holds the join link https://chat.platform.example/qr/grp?id=Base64(roomId),
     * which the app's QR recognition opens (GroupApplyJoinActivity, joinType 3).
     */
    static String qrCode(Room r) {
        String key = "qr/grp/" + r.id + ".png";
        if (!Store.get().files.containsKey(key)) {
            try {
                String link = "https://chat.platform.example/qr/grp?id=" + java.util.Base64.getEncoder().encodeToString(r.id.getBytes("UTF-8"));
                com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(link, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
                java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < m.getWidth(); x++) for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(img, "png", out);
                Store.get().files.put(key, new Store.Blob(out.toByteArray(), r.id + ".png", "image/png"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return "https://images.example/" + key;
    }

    /** A member (ChatRoomMemberParser's keys); state 0 is an active member. */
    public static JsonObject memberJson(Room r, String userId) {
        User u = Store.get().user(userId);
        Room.Member m = r.members.get(userId);
        return Api.obj("jid", u.jid(), "archiveId", u.id, "nickName", u.nick(), "groupNickName", m == null ? "" : m.groupNickName,
                "remarkName", m == null ? "" : m.remarkName, "headIcon", u.p("headIcon"),
                "fullSpell", UserHandlers.spell(u.nick()), "state", 0);
    }

    static JsonArray memberList(Room r) {
        JsonArray a = new JsonArray();
        for (String id : r.members.keySet()) a.add(memberJson(r, id));
        return a;
    }

    static Room room(Call c, int goneCode) {
        Room r = c.store.room(c.need("roomId", "缺少群号"));
        if (r == null) throw new Fail(goneCode, "该群已解散");
        return r;
    }

    static Room memberRoom(Call c, User u) {
        Room r = room(c, 2);
        if (!r.has(u.id)) throw new Fail(1, "你不是该群成员");
        return r;
    }

    /** The users named by a comma list of JIDs; an item may be "jid:nickName:headIcon". */
    static List<User> users(Call c, String list) {
        List<User> users = new ArrayList<>();
        for (String item : list.split(",")) {
            User u = c.store.userByJid(item.split(":")[0].trim());
            if (u != null && !users.contains(u)) users.add(u);
        }
        return users;
    }

    static List<String> jids(List<User> users) {
        List<String> l = new ArrayList<>();
        for (User u : users) l.add(u.jid());
        return l;
    }

    static Reply sync(Call c) {
        User u = c.user();
        JsonArray add = new JsonArray(), del = new JsonArray();
        for (Room r : c.store.roomsOf(u)) add.add(roomJson(u, r));
        for (String id : c.store.deletedSince(u, "room", UserHandlers.since(c, "roomVersion"))) {
            Room r = c.store.room(id);
            if (r == null || !r.has(u.id)) del.add(id);
        }
        return Reply.ok().attr("roomVersion", String.valueOf(c.store.version())).dom("addRoomList", add).dom("delRoomList", del);
    }

    static Reply members(Call c) {
        User u = c.user();
        Room r = room(c, 2);
        return Reply.ok().dom("peopleList", memberList(r)).dom("room", roomJson(u, r));
    }

    /** 040001: the group and its members (also for a user who is about to join). */
    static Reply detail(Call c) {
        User u = c.user();
        Room r = room(c, 2);
        return Reply.ok().dom("room", roomJson(u, r))
                .dom("member", Api.obj("add", memberList(r), "del", new JsonArray(), "memberVersion", String.valueOf(r.memberVersion)));
    }

    /** 040002: topic (any member), undisturb (the caller's own), description and joinConfirm (owner). */
    static Reply update(Call c) {
        User u = c.user();
        Room r = memberRoom(c, u);
        boolean owner = u.id.equals(r.owner);
        JsonObject event = Api.obj("roomId", r.id, "by", u.jid());
        if ((c.attrs.has("description") || c.attrs.has("joinConfirm")) && !owner) throw new Fail(1, "只有群主可以修改");
        if (!c.str("topic").trim().isEmpty()) {
            r.topic = c.str("topic").trim();
            event.addProperty("topic", r.topic);
        }
        if (c.attrs.has("undisturb")) {
            if (c.bool("undisturb")) r.undisturb.add(u.id);
            else r.undisturb.remove(u.id);
        }
        if (c.attrs.has("description")) {
            r.description = c.str("description");
            r.descUpdateTime = String.valueOf(System.currentTimeMillis());
            event.addProperty("description", r.description);
        }
        if (c.attrs.has("joinConfirm")) {
            r.joinConfirm = "1".equals(c.str("joinConfirm")) || c.bool("joinConfirm") ? "1" : "0";
            event.addProperty("joinConfirm", r.joinConfirm);
        }
        c.store.bump();
        if (event.size() > 2) c.store.im().event("room.update", event);
        return Reply.ok();
    }

    static Reply kick(Call c) {
        User u = c.user();
        Room r = memberRoom(c, u);
        if (!u.id.equals(r.owner)) throw new Fail(1, "只有群主可以移除成员");
        List<User> out = users(c, c.need("jid", "请选择成员"));
        out.remove(u);
        for (User x : out) c.store.removeMember(r, x);
        c.store.im().event("room.kick", Api.obj("roomId", r.id, "by", u.jid(), "jids", jids(out)));
        return Reply.ok();
    }

    /**
     * 040004: joinType 2 invites toJID (a JID list), 1 (search) and 3 (QR code) apply for the
     * caller. With joinConfirm on, a non-owner gets -4; the same request with a reason then
     * becomes a join request for the owner (040005/040006). -1 full, -2 no such group, -3 other.
     */
    static Reply join(Call c) {
        User u = c.user();
        Room r = room(c, -2);
        boolean invite = "2".equals(c.str("joinType"));
        if (invite && !r.has(u.id)) throw new Fail(-3, "你不是该群成员");
        List<User> add = invite ? users(c, c.str("toJID")) : new ArrayList<>(List.of(u));
        add.removeIf(x -> r.has(x.id));
        if (add.isEmpty()) throw new Fail(-3, invite ? "所选成员已在群中" : "你已经是该群成员");
        if (r.members.size() + add.size() > MAX_MEMBERS) throw new Fail(-1, "群成员已满");
        if (c.attrs.has("reason")) {
            Room.Notice n = new Room.Notice();
            n.id = c.store.newId("notice");
            n.by = u.id;
            n.reason = c.str("reason");
            n.content = c.str("content");
            n.joinType = c.str("joinType");
            for (User x : add) n.users.add(x.id);
            r.notices.put(n.id, n);
            User owner = c.store.user(r.owner);
            c.store.im().event("room.apply", Api.obj("roomId", r.id, "noticeId", n.id, "by", u.jid(), "owner", owner.jid(),
                    "jids", jids(add), "reason", n.reason, "content", n.content, "joinType", n.joinType));
            return Reply.ok("已提交申请，等待群主确认");
        }
        if ("1".equals(r.joinConfirm) && !u.id.equals(r.owner)) throw new Fail(-4, "该群需要群主确认才能加入");
        c.store.addMembers(r, add);
        c.store.im().event("room.invite", Api.obj("roomId", r.id, "by", u.jid(), "jids", jids(add), "content", c.str("content")));
        return Reply.ok();
    }

    static Room.Notice notice(Call c, Room[] room) {
        String id = c.need("noticeId", "缺少通知");
        for (Room r : c.store.rooms.values()) {
            Room.Notice n = r.notices.get(id);
            if (n != null) {
                room[0] = r;
                return n;
            }
        }
        throw new Fail(1, "通知不存在");
    }

    /** 040005: the users a join request is about. */
    static Reply noticeDetail(Call c) {
        c.user();
        Room.Notice n = notice(c, new Room[1]);
        JsonArray member = new JsonArray();
        for (String id : n.users) {
            User x = c.store.user(id);
            member.add(Api.obj("headIcon", x.p("headIcon"), "nickName", x.nick(), "jid", x.jid()));
        }
        return Reply.ok().attr("member", member).attr("reason", n.reason).attr("confirm", n.confirmed ? "1" : "0");
    }

    /** 040006: the owner accepts a join request (-2: the group is gone). */
    static Reply confirmNotice(Call c) {
        User u = c.user();
        Room[] room = new Room[1];
        Room.Notice n = notice(c, room);
        Room r = room[0];
        if (r.dismissed) throw new Fail(-2, "该群已解散");
        if (!u.id.equals(r.owner)) throw new Fail(1, "只有群主可以确认");
        if (!n.confirmed) {
            List<User> add = new ArrayList<>();
            for (String id : n.users) if (!r.has(id)) add.add(c.store.user(id));
            c.store.addMembers(r, add);
            n.confirmed = true;
            c.store.im().event("room.invite", Api.obj("roomId", r.id, "by", c.store.user(n.by).jid(), "jids", jids(add), "content", n.content));
        }
        return Reply.ok();
    }

    /** 040007: groups whose name holds keyword (or with that id); no keyword: groups to recommend, those the caller is not in. */
    static Reply search(Call c) {
        User u = c.user();
        String key = c.str("keyword").trim();
        List<Room> found = new ArrayList<>();
        for (Room r : c.store.rooms.values()) {
            if (!r.dismissed && (key.isEmpty() ? !r.has(u.id) : r.topic.contains(key) || r.id.equals(key))) found.add(r);
        }
        JsonArray groups = new JsonArray();
        for (Room r : Api.page(found, c.num("page", 0), 10)) {
            groups.add(Api.obj("roomId", r.id, "topic", r.topic, "roomIcon", r.icon, "authType", r.authType,
                    "memberCount", String.valueOf(r.members.size()), "description", r.description));
        }
        return Reply.ok().dom("groups", groups);
    }

    // ---- group files ----

    static Reply addFile(Call c) {
        User u = c.user();
        JsonObject f = Api.obj(c.domains, "roomfile");
        Room r = c.store.room(Api.str(f, "roomId", ""));
        if (r == null) throw new Fail(2, "该群已解散");
        if (!r.has(u.id)) throw new Fail(1, "你不是该群成员");
        String path = Api.str(f, "filePath", "");
        if (path.isEmpty()) throw new Fail(1, "文件地址为空");
        String code = Api.str(f, "fileCode", "");
        if (code.isEmpty()) code = "file" + c.store.newId("roomfile");
        for (JsonObject old : r.files) if (code.equals(Api.str(old, "fileCode", ""))) throw new Fail(1, "文件已存在");
        String name = Api.str(f, "fileName", "");
        JsonObject file = Api.obj("fileCode", code, "fileName", name, "filePath", path, "fileSize", Api.str(f, "fileSize", ""),
                "smallIcon", Api.str(f, "smallIcon", ""), "createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                "author", u.nick(), "jid", u.jid(), "roomId", r.id,
                "extension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        r.files.add(0, file);
        c.store.im().event("room.file", Api.obj("roomId", r.id, "by", u.jid(), "fileCode", code, "fileName", name));
        return Reply.ok().attr("fileCode", code);
    }

    static Reply deleteFile(Call c) {
        User u = c.user();
        String code = c.need("fileCode", "缺少文件");
        for (Room r : c.store.rooms.values()) {
            for (JsonObject f : r.files) {
                if (code.equals(Api.str(f, "fileCode", ""))) {
                    if (!u.jid().equals(Api.str(f, "jid", "")) && !u.id.equals(r.owner)) throw new Fail(1, "只能删除自己上传的文件");
                    r.files.remove(f);
                    return Reply.ok();
                }
            }
        }
        throw new Fail(1, "文件不存在");
    }

    /** 009003: page currentPage (from 0, 10 a page) of the group's files, searchName filters. */
    static Reply files(Call c) {
        User u = c.user();
        Room r = memberRoom(c, u);
        String key = c.str("searchName").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject f : r.files) if (key.isEmpty() || Api.str(f, "fileName", "").contains(key)) found.add(f);
        JsonArray list = new JsonArray();
        for (JsonObject f : Api.page(found, c.num("currentPage", 0), 10)) list.add(f);
        return Reply.ok().attr("roomId", r.id).attr("count", found.size()).dom("fileInfoList", list);
    }
}
