// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// what the backend hands to the IM side.
package stubs.server;

import com.google.gson.JsonObject;

/**
 * What the backend hands to the IM side (prosody and the nxincomponent). The default
 * does nothing; the IM code installs its own with Store.get().setIm(...), which then gets
 * createAccount for every user already in the store. Both methods are called while the store's
 * lock is held: keep them short (hand slow work to another thread).
 */
public interface ImHooks {

    /**
     * The XMPP account of a user: username = User.jidName(), password = User.ofKey. An account
     * that exists already (a server restarted with the same ids) gets this password.
     */
    default void createAccount(String username, String password) {
    }

    /**
     * Something the IM component may push to users. Kinds sent by this backend (data keys):
     * friend.request (verifyId, from, to), friend.accepted (verifyId, from, to), friend.added (from,
     * to), friend.deleted (from, to), room.update (roomId, by, topic?, description?, joinConfirm?),
     * room.invite (roomId, by, jids), room.kick (roomId, by, jids), room.apply (roomId, noticeId,
     * by, owner, jids, reason, content), room.file (roomId, by, fileCode, fileName), circle.trend (to,
     * data: a circle notification, see CircleHandlers.trend), article.notice (to, publicId, data: a
     * system notice, see MiscHandlers.notice), contact.interest (to, ids: users to suggest), organize.notice (to, type: 1 joined, 2 a member
     * left, 3 dissolved, 4 removed; data: oid, title, icon, auth, summary, datetime). from, to and
     * by are JIDs.
     */
    default void event(String kind, JsonObject data) {
    }
}
