// Stand-in for the app's backend (not its code; run as stubs.server.Main): a user of the store.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A user of the store. id is the app's archiveId; the XMPP account is jidName() with password
 * ofKey. profile holds the fields the app shows and edits (headIcon, mainUrl, nickName, realName,
 * email, enterpriseName, departmentName, postionName, areaId, areaName, sex, isPublic, isPass,
 * ...); data is free for other code families (their per-user state).
 */
public class User {
    public final String id;
    public String loginName, phone, password, ofKey;
    public final JsonObject profile = new JsonObject();
    public final JsonObject data = new JsonObject();
    /** friend id -> relation (the remark and tag this user gave the friend) */
    public final Map<String, Friend> friends = new LinkedHashMap<>();
    public final Set<String> blacklist = new LinkedHashSet<>();
    /** followed public accounts (table "publicAccounts") */
    public final Set<String> follows = new LinkedHashSet<>();
    /** joined circles (table "circles") */
    public final Set<String> circles = new LinkedHashSet<>();
    /** deletions the app still has to sync: {version, kind, id} */
    final List<String[]> deletions = new ArrayList<>();
    public long created = System.currentTimeMillis();

    public static class Friend {
        public String remark = "", tag = "好友";
        public boolean undisturb;
    }

    User(String id) {
        this.id = id;
    }

    public String jidName() {
        return "u" + id;
    }

    public String jid() {
        return jidName() + "@" + Store.IM_DOMAIN;
    }

    public String p(String key) {
        return Api.str(profile, key, "");
    }

    public void set(String key, String value) {
        profile.addProperty(key, value == null ? "" : value);
    }

    public String nick() {
        String n = p("nickName");
        return n.isEmpty() ? (p("realName").isEmpty() ? loginName : p("realName")) : n;
    }

    public boolean isFriend(String otherId) {
        return friends.containsKey(otherId);
    }
}
