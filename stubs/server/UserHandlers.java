// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// login, registration, verification codes, sync, account and profile.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.Api.Call;
import stubs.server.Api.Fail;
import stubs.server.Api.Reply;

/**
 * 001xxx (login, register, verification codes, sync) and the account/profile codes of 002xxx.
 * Verification code sources (codeSource): 1 register, 4 find password, 5 the bound phone before a
 * change, 6 bind/change phone, 7 bind a third-party login, 8 quick login.
 */
public final class UserHandlers {
    /** The app's com.dorravex.System.jniEncryptInterface holds the same secret. */
    static final String APP_SECRET = "OAConnect-login-secret-v1";
    static final String APP_PACKAGE = System.getProperty("stub.appPackage", "com.dorravex.OAConnect");
    static final long VERIFIED_FOR = 30 * 60 * 1000L;

    static void register() {
        Api.on("001001", UserHandlers::reportLocation);
        Api.on("001002", UserHandlers::login);
        Api.on("001003", UserHandlers::sync);
        Api.on("001004", UserHandlers::authentications);
        Api.on("001005", UserHandlers::registerCode);
        Api.on("001006", UserHandlers::verifyCode);
        Api.on("001008", UserHandlers::registerCommit);
        Api.on("001009", UserHandlers::nickname);
        Api.on("001012", UserHandlers::findPasswordPhone);
        Api.on("001013", UserHandlers::sendCode);
        Api.on("001014", UserHandlers::registerCheck);
        Api.on("001015", UserHandlers::invite);
        Api.on("001017", UserHandlers::thirdPartyLogin);
        Api.on("001018", UserHandlers::bindThirdParty);
        Api.on("001020", UserHandlers::quickLogin);
        // whether the user is signed in on the web version (the web side: GET /stub/web)
        Api.on("002001", c -> Reply.ok().attr("isWebOnline", c.user().data.has("webOnline") && c.user().data.get("webOnline").getAsBoolean() ? 1 : 0));
        Api.on("002009", UserHandlers::userInfo);
        Api.on("002010", UserHandlers::portraits);
        Api.on("002011", UserHandlers::field);
        Api.on("002012", UserHandlers::settings);
        Api.on("002013", UserHandlers::field);
        Api.on("002014", UserHandlers::nickname);
        Api.on("002017", UserHandlers::resetPassword);
        Api.on("002020", c -> Reply.ok().dom("isAuthorized", c.user().p("isAuthorized")).dom("mobilePhone", c.user().phone));
        Api.on("002021", UserHandlers::codeToBoundPhone);
        Api.on("002022", UserHandlers::codeToNewPhone);
        Api.on("002024", UserHandlers::perfectInfo);
    }

    // ---- JSON of users ----

    /** A user as viewer sees it: the profile plus relation fields (remark, tag, isJoined...). */
    public static JsonObject userJson(User viewer, User u) {
        Store s = Store.get();
        JsonObject o = u.profile.deepCopy();
        boolean self = viewer != null && viewer.id.equals(u.id);
        User.Friend f = viewer == null ? null : viewer.friends.get(u.id);
        o.addProperty("archiveId", u.id);
        o.addProperty("archiveId_key", u.id);
        o.addProperty("jid", u.jid());
        o.addProperty("loginName", u.loginName);
        o.addProperty("mobilePhone", self || f != null || "1".equals(u.p("isPublic")) ? u.phone : "");
        o.addProperty("fullSpell", u.p("fullSpell").isEmpty() ? spell(u.nick()) : u.p("fullSpell"));
        o.addProperty("isEnable", "1");
        o.addProperty("isJoined", self || f != null ? "1" : "0");
        o.addProperty("remarkName", f == null ? "" : f.remark);
        o.addProperty("tag", f == null ? "" : f.tag);
        o.addProperty("unDisturb", f != null && f.undisturb ? "1" : "0");
        o.addProperty("isBlack", viewer != null && viewer.blacklist.contains(u.id) ? "1" : "0");
        o.addProperty("praiseNum", String.valueOf(s.table("praises").values().stream()
                .filter(p -> u.id.equals(Api.str(p, "to", ""))).count()));
        o.addProperty("contacts_state", "1");
        o.addProperty("isAuthorized", u.phone.isEmpty() ? "0" : u.p("isAuthorized"));
        o.addProperty("isInvite", u.data.has("inviter"));
        if (!o.has("level")) o.addProperty("level", 1);
        o.addProperty("isSetPwd", 1);
        o.addProperty("integralUrl", "http://jf.platform.example/personalPoints/myPoint");
        o.addProperty("levelUrl", "http://jf.platform.example/personalPoints/level");
        return o;
    }

    /** Lower-case letters of an ASCII name ("" for other scripts): the contact list's fullSpell. */
    static String spell(String name) {
        StringBuilder sb = new StringBuilder();
        for (char ch : name.toCharArray()) if (ch < 128 && Character.isLetterOrDigit(ch)) sb.append(Character.toLowerCase(ch));
        return sb.toString();
    }

    /** The reply of the login codes: session, XMPP account, user info (LoginManager reads it). */
    static Reply loginReply(Call c, User u, String token) {
        return Reply.ok().attr("TOKENID", token).attr("archiveId", u.id).attr("userId_key", u.id)
                .attr("of_id", u.jid()).attr("of_key", u.ofKey)
                .dom("userInfo", userJson(u, u));
    }

    static Reply newSession(Call c, User u) {
        remember(c, u);
        return loginReply(c, u, c.login(u));
    }

    /** Device, place and industry levels sent with the login codes. */
    static void remember(Call c, User u) {
        for (String k : new String[]{"imei", "os", "osRelease", "deviceModel", "longitude", "latitude", "desc", "province", "city", "district"}) {
            if (c.attrs.has(k)) u.data.addProperty(k, c.str(k));
        }
        for (String k : new String[]{"level1", "level2", "level3"}) {
            if (c.num(k, 0) != 0) u.data.addProperty(k, c.num(k, 0));
        }
        u.data.addProperty("lastLogin", System.currentTimeMillis());
    }

    // ---- login ----

    /** The app's jniEncryptInterface: sign = hex HMAC-SHA256(package + "&" + timestamp). */
    static void checkSign(Call c) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] sign = mac.doFinal((APP_PACKAGE + "&" + c.str("timestamp")).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : sign) sb.append(String.format("%02x", b & 0xff));
        if (c.str("timestamp").isEmpty() || !sb.toString().equalsIgnoreCase(c.str("sign"))) {
            throw new Fail(1, "签名校验失败");
        }
    }

    /** Base64(IV + AES/CBC(text)), key = first 16 bytes of SHA-256(secret). */
    static String decrypt(String value) {
        try {
            byte[] all = Base64.getMimeDecoder().decode(value);
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(APP_SECRET.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(1, "登录信息无效");
        }
    }

    static Reply login(Call c) throws Exception {
        checkSign(c);
        String name = decrypt(c.str("loginName")).trim(), pwd = decrypt(c.str("loginPwd"));
        User u = c.store.userByLogin(name);
        if (u == null) throw new Fail(1, "该账号不存在");
        if (!u.password.equals(pwd)) throw new Fail(1, "密码错误，请重新输入");
        return newSession(c, u);
    }

    static Reply quickLogin(Call c) throws Exception {
        checkSign(c);
        String phone = c.need("mobilePhone", "请输入手机号");
        if (!c.store.checkCode(phone, "8", c.str("verifyCode"), true)) throw new Fail(1, "验证码错误或已过期");
        User u = c.store.userByPhone(phone);
        if (u == null) u = c.store.createUser(phone, null, "");
        return newSession(c, u);
    }

    /** 001001: the location report after start; answers like a login with the same session. */
    static Reply reportLocation(Call c) {
        User u = c.user();
        remember(c, u);
        return loginReply(c, u, c.token);
    }

    static String bindingKey(Call c) {
        JsonObject info = Api.obj(c.domains, "info");
        String id = Api.str(info, "unionid", "");
        if (id.isEmpty()) id = Api.str(info, "openid", "");
        if (id.isEmpty()) throw new Fail(1, "授权信息不完整");
        return c.str("platform") + ":" + id;
    }

    /** 001017: status 2 logs in a bound account, status 1 asks the app to bind a phone first. */
    static Reply thirdPartyLogin(Call c) {
        User u = c.store.user(c.store.bindings.get(bindingKey(c)));
        if (u == null) return Reply.ok().attr("status", 1);
        return newSession(c, u).attr("status", 2);
    }

    /**
     * 001018: binds the third-party account to the phone (a new user when it has none); -3 when
     * the account is bound to another user, -2 when the phone's user has another account of the
     * same platform.
     */
    static Reply bindThirdParty(Call c) {
        String key = bindingKey(c);
        String phone = c.need("mobilePhone", "请输入手机号");
        if (!c.store.checkCode(phone, c.str("codeSource", "7"), c.str("verificationCode"), true)) {
            throw new Fail(1, "验证码错误或已过期");
        }
        JsonObject info = Api.obj(c.domains, "info");
        User u = c.store.userByPhone(phone);
        String bound = c.store.bindings.get(key);
        if (bound != null && (u == null || !bound.equals(u.id))) throw new Fail(-3, "该账号已绑定其他手机号");
        for (Map.Entry<String, String> b : c.store.bindings.entrySet()) {
            if (u != null && b.getValue().equals(u.id) && b.getKey().startsWith(c.str("platform") + ":") && !b.getKey().equals(key)) {
                throw new Fail(-2, "该手机号已被其他账号绑定");
            }
        }
        if (u == null) {
            u = c.store.createUser(phone, null, Api.str(info, "nickname", ""));
            String icon = Api.str(info, "headimgurl", Api.str(info, "figureurl_qq_2", ""));
            u.set("headIcon", icon);
            u.set("mainUrl", icon);
            String gender = Api.str(info, "sex", Api.str(info, "gender", ""));
            u.set("sex", "0".equals(gender) || "女".equals(gender) ? "0" : "1");
        }
        c.store.bindings.put(key, u.id);
        return newSession(c, u).attr("status", 2);
    }

    // ---- register ----

    static String phone(Call c) {
        String phone = c.need("mobilePhone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Fail(1, "手机号格式不正确");
        return phone;
    }

    /** 001014: the number is free (0) or registered already (2). */
    static Reply registerCheck(Call c) {
        String phone = phone(c);
        if (c.store.userByLogin(phone) != null) throw new Fail(2, "该手机号已注册");
        String pwd = c.str("loginPwd");
        if (pwd.length() < 6 || pwd.length() > 20) throw new Fail(1, "密码长度为6-20位");
        return Reply.ok();
    }

    static Reply registerCode(Call c) {
        String phone = phone(c);
        if (c.store.userByLogin(phone) != null) throw new Fail(2, "该手机号已注册");
        c.store.sendCode(phone, "1", c.str("type", "0"));
        return Reply.ok("验证码已发送");
    }

    /** 001008: creates the account and logs it in. */
    static Reply registerCommit(Call c) {
        String phone = phone(c);
        if (c.store.userByLogin(phone) != null) throw new Fail(2, "该手机号已注册");
        if (!c.store.checkCode(phone, "1", c.str("verificationCode"), true)) throw new Fail(1, "验证码错误或已过期");
        String pwd = c.str("loginPwd");
        if (pwd.length() < 6) throw new Fail(1, "密码长度为6-20位");
        User u = c.store.createUser(phone, pwd, "");
        return newSession(c, u);
    }

    /** 001015: who invited the new user; the inviter, when registered, becomes a friend. */
    static Reply invite(Call c) {
        User u = c.user();
        String mbl = c.str("invMbl").trim();
        u.data.addProperty("inviter", mbl);
        User inviter = mbl.isEmpty() ? null : c.store.userByPhone(mbl);
        if (inviter != null && inviter != u) c.store.befriend(u, inviter, null, null);
        return Reply.ok();
    }

    // ---- verification codes, password, phone binding ----

    /** 001013: codeSource 4 (find password) needs a registered number, 7 and 8 any. */
    static Reply sendCode(Call c) {
        String phone = phone(c);
        String source = c.str("codeSource", "8");
        if ("4".equals(source) && c.store.userByPhone(phone) == null) throw new Fail(2, "该手机号未注册");
        c.store.sendCode(phone, source, c.str("type", "0"));
        return Reply.ok("验证码已发送");
    }

    static Reply findPasswordPhone(Call c) {
        User u = c.store.userByPhone(phone(c));
        if (u == null) throw new Fail(2, "该手机号未注册，");
        return Reply.ok().attr("loginName", u.loginName);
    }

    static void markVerified(Call c, String phone, String source) {
        c.store.table("verified").put(phone + "/" + source, Api.obj("id", phone + "/" + source, "time", System.currentTimeMillis()));
    }

    static boolean verified(Call c, String phone, String source) {
        JsonObject v = c.store.table("verified").get(phone + "/" + source);
        return v != null && System.currentTimeMillis() - v.get("time").getAsLong() < VERIFIED_FOR;
    }

    /** 001006: checks a code; source 6 then binds the number to the logged-in user. */
    static Reply verifyCode(Call c) {
        String phone = phone(c), source = c.str("codeSource");
        User me = "6".equals(source) ? c.user() : null;
        if (me != null) {
            User other = c.store.userByLogin(phone);
            if (other != null && other != me) throw new Fail(2, "该手机号已被其他账号绑定");
            if ("1".equals(me.p("isAuthorized")) && !me.phone.isEmpty() && !me.phone.equals(phone) && !verified(c, me.phone, "5")) {
                throw new Fail(1, "请先验证原手机号");
            }
        }
        if (!c.store.checkCode(phone, source, c.str("verificationCode"), true)) throw new Fail(1, "验证码错误或已过期");
        if (me == null) {
            markVerified(c, phone, source);
            return Reply.ok();
        }
        if (me.loginName.equals(me.phone) || me.loginName.isEmpty()) me.loginName = phone;
        me.phone = phone;
        me.set("isAuthorized", "1");
        c.store.bump();
        return Reply.ok("绑定成功");
    }

    /** 002021: a code to the bound number, before it is changed. */
    static Reply codeToBoundPhone(Call c) {
        User u = c.user();
        String phone = phone(c);
        if (!phone.equals(u.phone)) throw new Fail(1, "手机号与绑定的手机号不一致");
        c.store.sendCode(phone, "5", c.str("type", "0"));
        return Reply.ok("验证码已发送");
    }

    /** 002022: a code to a number the user wants to bind (isAuthorized 1: replacing the bound one). */
    static Reply codeToNewPhone(Call c) {
        User u = c.user();
        String phone = phone(c);
        User other = c.store.userByLogin(phone);
        if (other != null && other != u) throw new Fail(2, "该手机号已被其他账号绑定");
        if ("1".equals(c.str("isAuthorized")) && phone.equals(u.phone)) throw new Fail(1, "新手机号不能与原手机号相同");
        c.store.sendCode(phone, "6", c.str("type", "0"));
        return Reply.ok("验证码已发送");
    }

    /** 002017: a new password after the number was verified with codeSource 4 (001006). */
    static Reply resetPassword(Call c) {
        String phone = phone(c);
        User u = c.store.userByPhone(phone);
        if (u == null) throw new Fail(2, "该手机号未注册");
        if (!verified(c, phone, "4")) throw new Fail(1, "验证已过期，请重新获取验证码");
        String pwd = c.str("loginPwd");
        if (pwd.length() < 6 || pwd.length() > 20) throw new Fail(1, "密码长度为6-20位");
        u.password = pwd;
        c.store.table("verified").remove(phone + "/4");
        return Reply.ok("密码修改成功");
    }

    // ---- profile ----

    /** 002009: the user's own info without archiveId/jid, else another user's card. */
    static Reply userInfo(Call c) {
        User me = c.user();
        String id = c.str("archiveId"), jid = c.str("jid");
        if (id.isEmpty() && jid.isEmpty()) {
            return Reply.ok().dom("userInfo", userJson(me, me));
        }
        User u = c.store.userByIdOrJid(id, jid);
        if (u == null) throw new Fail(1, "用户不存在");
        JsonArray icons = new JsonArray();
        int count = 0;
        for (String f : u.friends.keySet()) {
            if (me.friends.containsKey(f)) {
                count++;
                if (icons.size() < 6) icons.add(c.store.user(f).p("headIcon"));
            }
        }
        JsonObject shop = new JsonObject();
        JsonObject s = c.store.table("shops").get(u.id);
        if (s != null) shop = s;
        return Reply.ok().dom("userInfo", userJson(me, u)).dom("commonFriends", Api.obj("count", count, "icons", icons)).dom("shop", shop);
    }

    static Reply nickname(Call c) {
        User u = c.user();
        String nick = c.need("nickName", "昵称不能为空").trim();
        if (nick.length() > 20) throw new Fail(1, "昵称不能超过20个字");
        u.set("nickName", nick);
        c.store.bump();
        return Reply.ok();
    }

    static Reply portraits(Call c) {
        User u = c.user();
        u.set("headIcon", c.need("headIcon", "头像不能为空"));
        u.set("mainUrl", c.str("mainUrl", c.str("headIcon")));
        c.store.bump();
        return Reply.ok();
    }

    static final Set<String> EDITABLE = new HashSet<>(Arrays.asList("email", "realName", "enterpriseName", "departmentName", "postionName", "sex", "areaId", "areaName"));

    /** 002011/002013: one profile field, named by "fieldName". */
    static Reply field(Call c) {
        User u = c.user();
        String name = c.str("fieldName");
        if (!EDITABLE.contains(name)) throw new Fail(1, "不能修改该字段");
        u.set(name, c.str(name).trim());
        if ("areaId".equals(name)) u.set("areaName", areaName(u.p("areaId")));
        c.store.bump();
        return Reply.ok();
    }

    static Map<String, JsonObject> areas;

    /**
     * The name of an area with the areas above it ("河北省 石家庄市"), from the area table the app
     * bundles too (src/main/assets/data/area.json); "" for an unknown id.
     */
    static synchronized String areaName(String id) {
        if (areas == null) {
            areas = new HashMap<>();
            try {
                java.nio.file.Path file = java.nio.file.Paths.get(System.getProperty("stub.dir", "stubs/server"), "../../src/main/assets/data/area.json");
                for (JsonElement e : new JsonParser().parse(new String(java.nio.file.Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonArray()) {
                    areas.put(Api.str(e.getAsJsonObject(), "area_id", ""), e.getAsJsonObject());
                }
            } catch (Exception e) {
                System.out.println("[stub] no area table: " + e);
            }
        }
        JsonObject area = areas.get(id);
        if (area == null) return "";
        StringBuilder name = new StringBuilder();
        for (String part : Api.str(area, "axis", "").split("\\$")) {
            JsonObject a = areas.get(part);
            String n = a == null ? "" : Api.str(a, "area_name", "");
            if (!n.isEmpty() && !n.contains("辖")) name.append(name.length() > 0 ? " " : "").append(n);
        }
        return name.toString();
    }

    /** 002012: isPublic (phone visible) and isPass (friends must be verified), "1"/"0". */
    static Reply settings(Call c) {
        User u = c.user();
        boolean any = false;
        for (String k : new String[]{"isPublic", "isPass"}) {
            if (c.attrs.has(k)) {
                u.set(k, "1".equals(c.str(k)) || "true".equals(c.str(k)) ? "1" : "0");
                any = true;
            }
        }
        if (!any) throw new Fail(1, "没有要修改的设置");
        return Reply.ok();
    }

    static Reply perfectInfo(Call c) {
        User u = c.user();
        u.set("nickName", c.need("nickName", "昵称不能为空"));
        if (!c.str("headIconSmall").isEmpty()) u.set("headIcon", c.str("headIconSmall"));
        if (!c.str("headIconBig").isEmpty()) u.set("mainUrl", c.str("headIconBig"));
        if (!c.str("areaId").isEmpty()) {
            u.set("areaId", c.str("areaId"));
            u.set("areaName", areaName(c.str("areaId")));
        }
        c.store.bump();
        return Reply.ok();
    }

    /** 001004: the authentication state of the user's contacts. */
    static Reply authentications(Call c) {
        JsonArray infos = new JsonArray();
        for (String f : c.user().friends.keySet()) {
            infos.add(Api.obj("archiveId", f, "authentication", c.store.user(f).p("authentication")));
        }
        return Reply.ok().dom("infos", infos);
    }

    // ---- sync ----

    static long since(Call c, String key) {
        try {
            return Long.parseLong(c.str(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 001003: everything the app keeps locally (contacts, groups, followed public accounts and
     * service accounts, blacklist, joined circles), with the deletions since the versions it sent.
     */
    static Reply sync(Call c) {
        User u = c.user();
        Store s = c.store;
        long dv = since(c, "dataVersion"), rv = since(c, "roomVersion"), uv = since(c, "userVersion");
        JsonArray addUsers = new JsonArray(), delUsers = new JsonArray();
        for (String f : u.friends.keySet()) addUsers.add(userJson(u, s.user(f)));
        for (String id : s.deletedSince(u, "user", uv)) {
            if (!u.friends.containsKey(id)) delUsers.add(Api.obj("archiveId", id, "jid", "u" + id + "@" + Store.IM_DOMAIN));
        }
        JsonArray addRooms = new JsonArray(), delRooms = new JsonArray();
        for (Room r : s.roomsOf(u)) addRooms.add(RoomHandlers.roomJson(u, r));
        for (String id : s.deletedSince(u, "room", rv)) {
            Room r = s.room(id);
            if (r == null || !r.has(u.id)) delRooms.add(id);
        }
        JsonArray attention = new JsonArray(), services = new JsonArray(), delAttention = new JsonArray(), delServices = new JsonArray();
        for (JsonObject a : s.table("publicAccounts").values()) {
            boolean service = "1".equals(Api.str(a, "isService", "0"));
            if (service) services.add(PublicAccountHandlers.accountJson(u, a));
            else if (u.follows.contains(Api.str(a, "id", ""))) attention.add(PublicAccountHandlers.accountJson(u, a));
        }
        for (String id : s.deletedSince(u, "account", dv)) if (!u.follows.contains(id)) delAttention.add(Api.obj("accountId", id));
        JsonArray black = new JsonArray(), delBlack = new JsonArray();
        for (String b : u.blacklist) {
            User x = s.user(b);
            black.add(Api.obj("archiveId", x.id, "jid", x.jid(), "headIcon", x.p("headIcon"), "nickName", x.nick(), "fullSpell", spell(x.nick())));
        }
        for (String id : s.deletedSince(u, "black", dv)) if (!u.blacklist.contains(id)) delBlack.add(id);
        JsonArray circles = new JsonArray(), delCircles = new JsonArray();
        for (Map.Entry<String, JsonObject> e : s.table("circles").entrySet()) {
            if (u.circles.contains(e.getKey())) {
                JsonObject o = e.getValue().deepCopy();
                o.addProperty("isJoin", "1");
                circles.add(o);
            }
        }
        for (String id : s.deletedSince(u, "circle", dv)) if (!u.circles.contains(id)) delCircles.add(Api.obj("id", id));
        String v = String.valueOf(s.version());
        return Reply.ok().attr("dataVersion", v).attr("roomVersion", v).attr("userVersion", v)
                .dom("addUserList", addUsers).dom("delUserList", delUsers)
                .dom("addRoomList", addRooms).dom("delRoomList", delRooms)
                .dom("addAttentionAccountList", attention).dom("delAttentionAccountList", delAttention)
                .dom("addServiceList", services).dom("delServiceList", delServices)
                .dom("hiddenAccountList", new JsonArray())
                .dom("addBlack", black).dom("delBlack", delBlack)
                .dom("addCircle", circles).dom("deleteCircle", delCircles);
    }
}
