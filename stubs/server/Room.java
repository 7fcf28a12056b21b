// Stand-in for the app's backend (not its code; run as stubs.server.Main): a group (chat room) of the store.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A group (chat room). Members are keyed by user id; owner is the creator's user id. The IM
 * component reads the same rooms (Store.rooms / Store.roomsOf) and changes them through the
 * Store's room methods, under the store's lock.
 */
public class Room {
    public final String id;
    public String topic = "", owner = "", icon = "", description = "", descUpdateTime = "";
    /** "1": the owner approves joins; authStatus/authType: the group's certification */
    public String joinConfirm = "0", authStatus = "0", authType = "0";
    public final Map<String, Member> members = new LinkedHashMap<>();
    /** users who muted the group */
    public final Set<String> undisturb = new HashSet<>();
    /** group files (009xxx): fileCode, fileName, filePath, fileSize, smallIcon, createDate, author, jid */
    public final List<JsonObject> files = new ArrayList<>();
    /** join requests waiting for the owner (040004 with reason, 040005/040006) */
    public final Map<String, Notice> notices = new LinkedHashMap<>();
    public long memberVersion = 1;
    public boolean dismissed;
    public final long created = System.currentTimeMillis();

    public static class Member {
        public String groupNickName = "", remarkName = "";
        public final long joined = System.currentTimeMillis();
    }

    /** A join request: by (inviter or applicant) asks to add users to the room. */
    public static class Notice {
        public String id, by, reason = "", content = "", joinType = "";
        public final List<String> users = new ArrayList<>();
        public boolean confirmed;
        public final long created = System.currentTimeMillis();
    }

    Room(String id) {
        this.id = id;
    }

    public boolean has(String userId) {
        return members.containsKey(userId);
    }
}
