// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// public and service accounts, the app version.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubs.server.Api.Call;
import stubs.server.Api.Fail;
import stubs.server.Api.Reply;

/**
 * Public and service accounts (007xxx, 110001) and the app version (007006). Accounts are the
 * rows of table "publicAccounts" (seed: id, name, headIcon, intro, type, isService, isForce,
 * recommend, menulist...); who follows what is User.follows.
 */
public final class PublicAccountHandlers {

    static void register() {
        Api.on("007003", PublicAccountHandlers::follow);
        Api.on("007004", PublicAccountHandlers::unfollow);
        Api.on("007006", PublicAccountHandlers::version);
        Api.on("007009", PublicAccountHandlers::detail);
        Api.on("007010", PublicAccountHandlers::follow);
        Api.on("007013", PublicAccountHandlers::search);
        Api.on("007014", PublicAccountHandlers::recommend);
        Api.on("007015", PublicAccountHandlers::refresh);
        Api.on("110001", PublicAccountHandlers::notFollowed);
    }

    /** An account as u sees it (PublicAccountParser's keys): state 1 followed, 2 not. */
    public static JsonObject accountJson(User u, JsonObject row) {
        JsonObject o = row.deepCopy();
        String id = Api.str(row, "id", "");
        long followers = Store.get().users.values().stream().filter(x -> x.follows.contains(id)).count();
        o.addProperty("accountId", id);
        o.addProperty("state", u != null && u.follows.contains(id) ? 1 : 2);
        o.addProperty("isService", Integer.parseInt(Api.str(row, "isService", "0")));
        o.addProperty("attentionCount", String.valueOf(followers));
        o.addProperty("jid", Api.str(row, "jid", "pa" + id + "@" + Store.IM_DOMAIN));
        if (!o.has("menulist")) o.add("menulist", new JsonArray());
        return o;
    }

    static JsonObject account(Call c) {
        JsonObject a = c.store.table("publicAccounts").get(c.need("accountId", "缺少公共号"));
        if (a == null) throw new Fail(1, "该公共号不存在");
        return a;
    }

    static Reply withMenus(User u, JsonObject a) {
        JsonObject o = accountJson(u, a);
        return Reply.ok().dom("publicAccount", o).dom("menulist", o.get("menulist"));
    }

    static Reply follow(Call c) {
        User u = c.user();
        JsonObject a = account(c);
        if ("0".equals(Api.str(a, "isCanFocus", "1"))) throw new Fail(1, "该公共号暂不能关注");
        u.follows.add(Api.str(a, "id", ""));
        c.store.bump();
        return withMenus(u, a);
    }

    static Reply unfollow(Call c) {
        User u = c.user();
        JsonObject a = account(c);
        if ("1".equals(Api.str(a, "isForce", "0"))) throw new Fail(1, "该公共号不能取消关注");
        String id = Api.str(a, "id", "");
        if (u.follows.remove(id)) c.store.logDeletion(u, "account", id);
        return Reply.ok();
    }

    static Reply detail(Call c) {
        return withMenus(c.user(), account(c)).attr("accountVersionId", String.valueOf(c.store.version()));
    }

    /** 007013: accounts whose name contains accountName; attention "0" only those not followed. */
    static Reply search(Call c) {
        User u = c.user();
        String key = c.str("accountName").trim();
        boolean notFollowed = "0".equals(c.str("attention"));
        JsonArray list = new JsonArray();
        for (JsonObject a : c.store.table("publicAccounts").values()) {
            if (notFollowed && u.follows.contains(Api.str(a, "id", ""))) continue;
            if (Api.str(a, "name", "").contains(key)) list.add(accountJson(u, a));
        }
        return Reply.ok().dom("publicAccountList", list);
    }

    /** 007014: one recommended account the user does not follow yet (none: no "account"). */
    static Reply recommend(Call c) {
        User u = c.user();
        for (JsonObject a : c.store.table("publicAccounts").values()) {
            String id = Api.str(a, "id", "");
            if ("true".equals(Api.str(a, "recommend", "false")) && !u.follows.contains(id)) {
                return Reply.ok().dom("account", Api.obj("accountId", id, "name", Api.str(a, "name", ""),
                        "summary", Api.str(a, "intro", ""), "icon", Api.str(a, "headIcon", "")));
            }
        }
        return Reply.ok();
    }

    /** 007015: the followed public accounts and the service accounts (as in the 001003 sync). */
    static Reply refresh(Call c) {
        User u = c.user();
        JsonArray attention = new JsonArray(), services = new JsonArray();
        for (JsonObject a : c.store.table("publicAccounts").values()) {
            if ("1".equals(Api.str(a, "isService", "0"))) services.add(accountJson(u, a));
            else if (u.follows.contains(Api.str(a, "id", ""))) attention.add(accountJson(u, a));
        }
        return Reply.ok().dom("addAttentionAccountList", attention).dom("addServiceList", services);
    }

    /** 110001: the public accounts the user could still follow. */
    static Reply notFollowed(Call c) {
        User u = c.user();
        JsonArray infos = new JsonArray();
        for (JsonObject a : c.store.table("publicAccounts").values()) {
            if (!"1".equals(Api.str(a, "isService", "0")) && !u.follows.contains(Api.str(a, "id", ""))) infos.add(accountJson(u, a));
        }
        return Reply.ok().dom("infos", infos);
    }

    /** 007006: the newest app version of table "versions" (row "android"). */
    static Reply version(Call c) {
        JsonObject v = c.store.table("versions").get("android");
        if (v == null) throw new Fail(1, "暂无版本信息");
        // a client at the released version (or newer) has nothing to update
        if (Double.parseDouble(Api.str(v, "newVersion", "1")) <= Double.parseDouble(c.str("versionId", "0"))) throw new Fail(1, "当前已是最新版本");
        return Reply.ok().attr("newVersion", Api.str(v, "newVersion", "1")).attr("appUrl", Api.str(v, "appUrl", ""))
                .attr("desc", Api.str(v, "desc", "")).attr("force", Api.str(v, "force", "0"));
    }
}
