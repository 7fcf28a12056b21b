/*
 * Persists the recent-conversation list in SQLite through DbAccess and mirrors saves, unread
 * clears and deletions into ChatMessageListCache. save derives the row key with buildKey, carries
 * over the stored id and pin state, bumps the unread count, replaces the row, and then notifies
 * the change listener. Deletions remove rows, drop the matching cache entries and tell the delete
 * listener. Offline batches instead take raw SQL text from buildInsertSql and buildUpdateSql and
 * run it themselves.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dorravex.OAConnect.data.ChatAccountType;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.im.callback.MessageListCallback;
import com.dorravex.OAConnect.im.listener.MessageDeleteListener;
import com.dorravex.OAConnect.manager.bll.ChatNotifyManager;
import com.dorravex.OAConnect.manager.cache.ChatMessageListCache;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.List;

/**
 * 最近会话列表（dbn_chat_messagelist）。每个会话一行，以 msgList_key 区分：单聊为 "对方|本人|Chat"，
 * 群聊和公众号为 "publicid|类型"，群发为 "from|to|publicid|Source"（与 ChatMessageListCache.buildKey 相同）。
 * msgList_top 为 0 表示置顶，1 为不置顶。
 */
public class ChatMessageListDao extends BaseTableDao<ChatMessageList> {
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static ChatMessageListDao instance = null;
    /**
     * Single listener slots: setting one replaces the previous listener, and null silences
     * notifications.
     */
    private MessageListCallback changeListener;
    private MessageDeleteListener deleteListener;

    /**
     * 单聊两个方向的条件，参数依次为 a, b, b, a
     */
    private String chatWhereClause = "msgList_account_type=? and ((msgList_from=? and msgList_to=?) or (msgList_from=? and msgList_to=?))";

    public ChatMessageListDao() {
        super("dbn_chat_messagelist");
    }

    public static synchronized ChatMessageListDao getInstance() {
        if (instance == null) {
            instance = new ChatMessageListDao();
        }
        return instance;
    }

    /**
     * Rows are identified by msgList_key, the value buildKey produces.
     */
    @Override
    public String getPrimaryKeyColumn() {
        return "msgList_key";
    }

    public void setChangeListener(MessageListCallback listener) {
        this.changeListener = listener;
    }

    public void setDeleteListener(MessageDeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    protected ContentValues toContentValues(ChatMessageList model) {
        ContentValues values = new ContentValues();
        // A known id is written back, so replacing a row keeps its id (ChatMessageList.equals).
        if (model.getmsgList_id() > 0) {
            values.put("msgList_id", model.getmsgList_id());
        }
        values.put("msg_msgid", model.getmsg_msgid());
        values.put("msgList_content", model.getmsgList_content());
        values.put("msgList_account_type", model.getmsgList_account_type());
        values.put("msgList_from", model.getmsgList_from());
        values.put("msgList_to", model.getmsgList_to());
        values.put("msgList_UnReadCount", model.getmsgList_UnReadCount());
        values.put("msgList_msgType", model.getmsgList_msgType());
        values.put("msgList_publicid", model.getmsgList_publicid());
        values.put("msgList_datetime", model.getmsgList_datetime());
        values.put("msgList_Source", model.getmsgList_Source());
        values.put("msgList_top", model.getmsgList_top());
        // The state is stored as text, so fromCursor parses it back.
        values.put("msgList_state", "" + model.getmsgList_state());
        values.put("msgList_type", model.getmsgList_type());
        values.put("msgList_property", model.getmsgList_property());
        values.put("msgList_userName", model.getmsgList_UserName());
        values.put("msgList_headico", model.getmsgList_headico());
        // Writes whatever key the model holds; save sets it from buildKey first.
        values.put("msgList_key", model.getmsgList_Key());
        values.put("msgList_topTimer", model.getMsgList_topTimer());
        return values;
    }

    @Override
    protected ChatMessageList fromCursor(Cursor cursor) {
        ChatMessageList model = new ChatMessageList();
        model.setmsgList_id(cursor.getInt(cursor.getColumnIndex("msgList_id")));
        model.setmsg_msgid(getString(cursor, "msg_msgid"));
        model.setmsgList_content(getString(cursor, "msgList_content"));
        model.setmsgList_account_type(getString(cursor, "msgList_account_type"));
        model.setmsgList_from(getString(cursor, "msgList_from"));
        model.setmsgList_to(getString(cursor, "msgList_to"));
        model.setmsgList_UnReadCount(cursor.getInt(cursor.getColumnIndex("msgList_UnReadCount")));
        model.setmsgList_msgType(getString(cursor, "msgList_msgType"));
        model.setmsgList_publicid(getString(cursor, "msgList_publicid"));
        model.setmsgList_datetime(cursor.getLong(cursor.getColumnIndex("msgList_datetime")));
        model.setmsgList_Source(getString(cursor, "msgList_Source"));
        model.setmsgList_top(cursor.getInt(cursor.getColumnIndex("msgList_top")));
        String state = getString(cursor, "msgList_state");
        // getString turns null into "", and both an empty or non-numeric value fall back to 0
        // (Success).
        try {
            model.setmsgList_state(Integer.parseInt(state));
        } catch (NumberFormatException e) {
            model.setmsgList_state(0);
        }
        model.setmsgList_type(getString(cursor, "msgList_type"));
        model.setmsgList_property(getString(cursor, "msgList_property"));
        model.setmsgList_UserName(getString(cursor, "msgList_userName"));
        model.setmsgList_headico(getString(cursor, "msgList_headico"));
        model.setmsgList_Key(getString(cursor, "msgList_key"));
        model.setMsgList_topTimer(cursor.getLong(cursor.getColumnIndex("msgList_topTimer")));
        return model;
    }

    /**
     * Null columns become "", so string fields are never null after loading.
     */
    private String getString(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }

    /**
     * 会话键，与 ChatMessageListCache.buildKey 相同
     */
    public String buildKey(ChatMessageList model) {
        // For Chat, both directions collapse into one key. A message received from alice to bob
        // (Source "1") gives alice|bob|Chat, and bob's reply from bob to alice (Source "0") also
        // gives alice|bob|Chat.
        String accountType = model.getmsgList_account_type();
        if (ChatAccountType.Chat.toString().equals(accountType)) {
            if ("1".equals(model.getmsgList_Source())) {
                return model.getmsgList_from() + "|" + model.getmsgList_to() + "|" + accountType;
            }
            return model.getmsgList_to() + "|" + model.getmsgList_from() + "|" + accountType;
        } else if (ChatAccountType.GroupChat.toString().equals(accountType)
                || ChatAccountType.PublicAccount.toString().equals(accountType)) {
            // Groups and public accounts get one row per publicid, keyed as publicid, "|", then
            // the account type text.
            return model.getmsgList_publicid() + "|" + accountType;
        }
        // Other types, such as broadcasts, key on from, to, publicid and Source, so each direction
        // gets a separate row.
        return model.getmsgList_from() + "|" + model.getmsgList_to() + "|" + model.getmsgList_publicid() + "|"
                + model.getmsgList_Source();
    }

    public ChatMessageList findByKey(String key) {
        // Concatenating with "" turns a null key into the text "null" rather than a null binding.
        return queryOneWithArgs("select * from dbn_chat_messagelist where msgList_key=?", new String[]{key + ""});
    }

    public long save(ChatMessageList model) {
        return save(model, true);
    }

    /**
     * 保存会话（同键替换）。置顶状态沿用已有记录；countUnread 为 true 时，收到的消息（Source "1"）
     * 在已有未读数上加一（正在打开的单聊和公众号会话除外），否则保留 model 中的未读数。
     */
    public synchronized long save(ChatMessageList model, boolean countUnread) {
        // Stays -1 if the write fails or throws; the exception is logged, not rethrown.
        long rowId = -1;
        try {
            String key = buildKey(model);
            model.setmsgList_Key(key);
            ChatMessageList old = findByKey(key);
            // Reusing the stored id makes toContentValues write it back. Pin state and pin time
            // also come from the stored row, so a new message never unpins a conversation.
            if (old != null) {
                model.setmsgList_id(old.getmsgList_id());
                model.setmsgList_top(old.getmsgList_top());
                model.setMsgList_topTimer(old.getMsgList_topTimer());
            }
            // Example: a closed chat with stored count 3 becomes 4, then 5, after two received
            // messages. For the open chat, or when countUnread is false, the model's own count is
            // written unchanged.
            if (countUnread && "1".equals(model.getmsgList_Source()) && !isOpenChat(model)) {
                model.setmsgList_UnReadCount((old != null ? old.getmsgList_UnReadCount() : 0) + 1);
            }
            rowId = DbAccess.getInstance().insertReplace(getTableName(), toContentValues(model));
            // The cache and the listener are updated only for a positive row id, so a failed write
            // leaves the cache as it was.
            if (rowId > 0) {
                model.setmsgList_id((int) rowId);
                ChatMessageListCache.getInstance().put(model);
                if (changeListener != null) {
                    changeListener.setChatMessageList(model);
                }
            }
        } catch (Exception e) {
            MyLogUtil.write(e);
        }
        return rowId;
    }

    /**
     * Only single chats and public accounts can count as open, so groups always count unread here.
     * An empty currentChatJid means no chat is open, and the match is against the sender (from).
     */
    private boolean isOpenChat(ChatMessageList model) {
        String accountType = model.getmsgList_account_type();
        if (ChatAccountType.Chat.toString().equals(accountType) || ChatAccountType.PublicAccount.toString().equals(accountType)) {
            return !AppKeys.currentChatJid.equals("") && AppKeys.currentChatJid.equals(model.getmsgList_from());
        }
        return false;
    }

    /**
     * 离线消息批量写入用的插入语句（调用方直接执行 SQL 文本，值以转义后的字面量写入）
     */
    public String buildInsertSql(ChatMessageList model) {
        // Unlike save, this reads no stored row, so the id, pin state and unread count come only
        // from the model.
        if (model.getmsgList_Key() == null || model.getmsgList_Key().equals("")) {
            model.setmsgList_Key(buildKey(model));
        }
        ContentValues values = toContentValues(model);
        StringBuilder columns = new StringBuilder();
        StringBuilder literals = new StringBuilder();
        // Columns and literals are appended in the same loop, so they stay paired whatever order
        // ContentValues iterates in.
        for (String column : values.keySet()) {
            if (columns.length() > 0) {
                columns.append(",");
                literals.append(",");
            }
            columns.append(column);
            literals.append(sqlLiteral(values.get(column)));
        }
        return "replace into dbn_chat_messagelist(" + columns + ") values(" + literals + ")";
    }

    /**
     * 离线消息批量写入用的更新语句，按 msgList_key 更新
     */
    public String buildUpdateSql(ChatMessageList model) {
        if (model.getmsgList_Key() == null || model.getmsgList_Key().equals("")) {
            model.setmsgList_Key(buildKey(model));
        }
        ContentValues values = toContentValues(model);
        // Dropping the id and the pin fields keeps their stored values in the row being updated.
        values.remove("msgList_id");
        values.remove("msgList_top");
        values.remove("msgList_topTimer");
        StringBuilder sets = new StringBuilder();
        for (String column : values.keySet()) {
            if (sets.length() > 0) {
                sets.append(",");
            }
            sets.append(column).append("=").append(sqlLiteral(values.get(column)));
        }
        return "update dbn_chat_messagelist set " + sets + " where msgList_key=" + sqlLiteral(model.getmsgList_Key());
    }

    /**
     * Numbers print bare (3 gives 3), null gives null, and everything else goes through
     * sqlEscapeString, which quotes the text and doubles single quotes (it's gives 'it''s').
     */
    private static String sqlLiteral(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return DatabaseUtils.sqlEscapeString(value.toString());
    }

    public List<ChatMessageList> getAllMessageLists() {
        // Pinned rows (0) come before unpinned ones (1); within each group the latest pin time
        // comes first, then the newest message.
        return queryList("select * from dbn_chat_messagelist order by msgList_top asc, msgList_topTimer desc, msgList_datetime desc");
    }

    public int getUnreadTotal() {
        return DbAccess.getInstance().queryInt("select sum(msgList_UnReadCount) from dbn_chat_messagelist", null);
    }

    /**
     * 会话是否提示新消息（未设置免打扰）。群按 publicid 查，单聊和公众号按对方 JID 查。
     */
    public boolean shouldNotify(ChatMessageList model) {
        System_Config_Model config;
        // Groups look up the room config by publicid; other rows look up the peer, which is to for
        // sent rows (Source "0") and from otherwise.
        if (ChatAccountType.GroupChat.toString().equals(model.getmsgList_account_type())) {
            config = ChatNotifyManager.getChatRoomConfig(model.getmsgList_publicid());
        } else {
            String peer = "0".equals(model.getmsgList_Source()) ? model.getmsgList_to() : model.getmsgList_from();
            config = ChatNotifyManager.getChatConfig(peer);
        }
        // No stored config means notify; otherwise only a value of "0" notifies, and any other
        // value mutes.
        return config == null || "0".equals(config.getSystem_Value());
    }

    private String[] chatArgs(String a, String b) {
        // The order Chat, a, b, b, a fills account type, then (from=a and to=b), then (from=b and
        // to=a), so either direction matches.
        return new String[]{ChatAccountType.Chat.toString(), a + "", b + "", b + "", a + ""};
    }

    public ChatMessageList findChatModel(String fromJid, String toJid) {
        // If several rows match, the one with the newest datetime wins.
        return queryOneWithArgs("select * from dbn_chat_messagelist where " + chatWhereClause
                + " order by msgList_datetime desc limit 1", chatArgs(fromJid, toJid));
    }

    public ChatMessageList findLatestChat(String userId, String targetId) {
        return findChatModel(userId, targetId);
    }

    public ChatMessageList findPublicModelLatest(String publicId) {
        // Groups and public accounts share this lookup by publicid; the next four methods run the
        // same query.
        return queryOneWithArgs("select * from dbn_chat_messagelist where msgList_publicid=? order by msgList_datetime desc limit 1",
                new String[]{publicId + ""});
    }

    public ChatMessageList findGroupModel(String roomId) {
        return findPublicModelLatest(roomId);
    }

    public ChatMessageList findGroupLatest(String roomId) {
        return findPublicModelLatest(roomId);
    }

    public ChatMessageList getModelByRoomId(String roomId) {
        return findPublicModelLatest(roomId);
    }

    public ChatMessageList findPublicAccountModel(String publicId) {
        return findPublicModelLatest(publicId);
    }

    public void clearUnreadChat(String userId, String targetId) {
        ContentValues values = new ContentValues();
        values.put("msgList_UnReadCount", 0);
        // Zeroes both directions in the table, then marks the newest matching row read in the
        // cache; if no row exists, only the table update runs and it changes nothing.
        DbAccess.getInstance().updateRows(getTableName(), values, chatWhereClause, chatArgs(userId, targetId));
        ChatMessageList model = findChatModel(userId, targetId);
        if (model != null) {
            ChatMessageListCache.getInstance().markRead(model);
        }
    }

    public void clearUnreadPublic(String publicId) {
        ContentValues values = new ContentValues();
        values.put("msgList_UnReadCount", 0);
        // Zeroes every row with this publicid, then marks the newest of them read in the cache.
        DbAccess.getInstance().updateRows(getTableName(), values, "msgList_publicid=?", new String[]{publicId + ""});
        ChatMessageList model = findPublicModelLatest(publicId);
        if (model != null) {
            ChatMessageListCache.getInstance().markRead(model);
        }
    }

    /**
     * 保存置顶状态（其他字段照旧）
     */
    public void update(ChatMessageList model) {
        // Only the pin fields reach the table, but the cache receives the whole model as given,
        // including fields that were not written.
        ContentValues values = new ContentValues();
        values.put("msgList_top", model.getmsgList_top());
        values.put("msgList_topTimer", model.getMsgList_topTimer());
        String key = model.getmsgList_Key();
        if (key == null || key.equals("")) {
            key = buildKey(model);
        }
        DbAccess.getInstance().updateRows(getTableName(), values, "msgList_key=?", new String[]{key});
        ChatMessageListCache.getInstance().put(model);
    }

    /**
     * Changes the table only; the cache and the listeners are not touched.
     */
    public void updateTopByPublicId(String publicId, int top, long topTimer) {
        ContentValues values = new ContentValues();
        values.put("msgList_top", top);
        values.put("msgList_topTimer", topTimer);
        DbAccess.getInstance().updateRows(getTableName(), values, "msgList_publicid=?", new String[]{publicId + ""});
    }

    /**
     * Changes both directions of the chat in the table only, without touching the cache.
     */
    public void updateTopByUsers(String fromJid, String toJid, int top, long topTimer) {
        ContentValues values = new ContentValues();
        values.put("msgList_top", top);
        values.put("msgList_topTimer", topTimer);
        DbAccess.getInstance().updateRows(getTableName(), values, chatWhereClause, chatArgs(fromJid, toJid));
    }

    /**
     * 更新会话显示的内容（如最后一条消息被删除后清空）
     */
    public void updateContent(ChatMessageList model) {
        ContentValues values = new ContentValues();
        values.put("msgList_content", model.getmsgList_content());
        String key = model.getmsgList_Key();
        if (key == null || key.equals("")) {
            key = buildKey(model);
        }
        DbAccess.getInstance().updateRows(getTableName(), values, "msgList_key=?", new String[]{key});
        // Re-reads the row so the cache gets the full stored row, not just the new content.
        ChatMessageList cached = findByKey(key);
        if (cached != null) {
            ChatMessageListCache.getInstance().put(cached);
        }
    }

    public void updateContentByPublicId(String publicId, String content) {
        ContentValues values = new ContentValues();
        values.put("msgList_content", content);
        // Changes the table only; the cache keeps its old content.
        DbAccess.getInstance().updateRows(getTableName(), values, "msgList_publicid=?", new String[]{publicId + ""});
    }

    public void updateStateByMsgId(String msgId, int state) {
        ContentValues values = new ContentValues();
        values.put("msgList_state", "" + state);
        // The row is re-read and passed to the change listener only when a row changed; the cache
        // is not updated here.
        if (DbAccess.getInstance().updateRows(getTableName(), values, "msg_msgid=?", new String[]{msgId + ""}) > 0) {
            ChatMessageList model = queryOneWithArgs("select * from dbn_chat_messagelist where msg_msgid=?", new String[]{msgId + ""});
            if (model != null && changeListener != null) {
                changeListener.updateChatMessageListState(model);
            }
        }
    }

    /**
     * 启动时把仍在发送中（2）的会话状态改为失败（1）
     */
    public int resetSendingState() {
        // Returns the number of rows changed; the match is against the text "2" because the state
        // is stored as text.
        ContentValues values = new ContentValues();
        values.put("msgList_state", "1");
        return DbAccess.getInstance().updateRows(getTableName(), values, "msgList_state=?", new String[]{"2"});
    }

    public void deleteModel(ChatMessageList model) {
        String key = model.getmsgList_Key();
        if (key == null || key.equals("")) {
            key = buildKey(model);
        }
        // Removes the row from both the table and the cache by the same key; the delete listener
        // is not called here.
        DbAccess.getInstance().deleteWhere(getTableName(), "msgList_key=?", new String[]{key});
        ChatMessageListCache.getInstance().removeByKey(key);
    }

    public void deleteByPublicId(String publicId) {
        // Read before deleting, so the listener receives the removed row.
        ChatMessageList model = findPublicModelLatest(publicId);
        DbAccess.getInstance().deleteWhere(getTableName(), "msgList_publicid=?", new String[]{publicId + ""});
        if (model != null) {
            ChatMessageListCache.getInstance().removeByKey(model.getmsgList_Key());
            if (deleteListener != null) {
                deleteListener.deleteChatMessage(model);
            }
        }
    }

    public void deleteChatByUsers(String userA, String userB) {
        // Read before deleting, so the cache key and the listener come from the removed row.
        ChatMessageList model = findChatModel(userA, userB);
        DbAccess.getInstance().deleteWhere(getTableName(), chatWhereClause, chatArgs(userA, userB));
        if (model != null) {
            ChatMessageListCache.getInstance().removeByKey(model.getmsgList_Key());
            if (deleteListener != null) {
                deleteListener.deleteChatMessage(model);
            }
        }
    }

    public void deletePublicAccountMessages(List<PublicAccountModel> accounts) {
        // A null list is ignored; each account is deleted in turn, and each deletion notifies the
        // listener separately.
        if (accounts != null) {
            for (PublicAccountModel account : accounts) {
                deleteByPublicId(account.getaccount_accountid());
            }
        }
    }

    @Override
    public void deleteAll() {
        // Clears the table, then the cache, then calls the listener once.
        super.deleteAll();
        ChatMessageListCache.getInstance().clearAll();
        if (deleteListener != null) {
            deleteListener.deleteAllChatMessage();
        }
    }
}
