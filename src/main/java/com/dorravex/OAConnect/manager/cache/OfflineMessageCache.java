/*
 * Buffers incoming chat, group and public-account messages so they can be written to the database
 * in one batch. addMessage turns each message into a message SQL statement and a conversation-list
 * row. updateUnreadCount then computes that row's unread count against ChatMessageListCache and
 * records one insert or update statement per conversation key. saveToDatabase runs all pending
 * message statements, then all list statements, posts a list-update event and empties both
 * buffers. Until it runs, only the in-memory list cache reflects the buffered messages.
 */
package com.dorravex.OAConnect.manager.cache;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.manager.dao.BaseManager;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.GroupChatMessageDao;
import com.dorravex.OAConnect.manager.dao.PublicAccountMessageDao;
import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.model.chat.ChatOfflineMessageCacheHashModel;
import com.dorravex.OAConnect.model.chat.ChatOfflineMessageCacheModel;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 离线消息缓存
 */
public class OfflineMessageCache
	extends BaseManager {
    private static OfflineMessageCache instance = null;

    public static synchronized OfflineMessageCache getInstance() {
	if (instance == null)
	    instance = new OfflineMessageCache();
	return instance;
    }

    public OfflineMessageCache() {

    }

    /**
     * Message statements in arrival order, one per handled message.
     */
    private List<String> pendingSql = new ArrayList<String>();// 记录消息SQL

    /**
     * Holds at most one list statement per conversation key; a later message for the same key
     * replaces the earlier statement.
     */
    private HashMap<String, String> offlineSqlByKey = new HashMap<String, String>();// 记录消息列表的SQL
    /**
     * Last unread count computed for each conversation key, used to continue counting for
     * conversations not yet in the database.
     */
    private HashMap<String, Integer> unreadCounts = new HashMap<String, Integer>();

    public synchronized void addMessage(ChatOfflineMessageCacheModel model) {
	ChatOfflineMessageCacheHashModel offlineHashModel = new ChatOfflineMessageCacheHashModel();

	offlineHashModel.setContent(model.getContent());
	offlineHashModel.setFromJID(model.getFromJID());
	offlineHashModel.setMsgSource(model.getMsgSource());
	offlineHashModel.setMsgType(model.getMsgType());
	offlineHashModel.setObject(model.getObject());
	offlineHashModel.setRoomID(model.getRoomID());
	offlineHashModel.setToJID(model.getToJID());

	MyLogUtil.i(getClassName() + "--当前消息内容:" + model.getContent() + "---msgSources:" + model.getMsgSource());

	// The source string chooses which DAO builds the SQL and which type getObject() is cast to.
	// Any other source adds nothing.
	if (model.getMsgSource().equals("NewChat")) {
	    ChatMessage chatModel = (ChatMessage) model.getObject();
	    pendingSql.add(ChatMessageTable.getInstance().toReplaceSql(chatModel));
	    ChatMessageList offlineChatMessageModel = ChatMessageTable.getInstance().toChatMessageList(
		    chatModel);
	    updateUnreadCount(offlineChatMessageModel);

	    MyLogUtil.i(getClassName() + "---fromL:" + offlineHashModel.getFromJID() + ";to:"
		    + offlineHashModel.getToJID() + ";Count:" + offlineChatMessageModel.getmsgList_UnReadCount());

	} else if (model.getMsgSource().equals("NewGroupChat")) {
	    ChatRoomMessage chatModel = (ChatRoomMessage) model.getObject();
	    String groupChatSQL = GroupChatMessageDao.getInstance().toReplaceSql(chatModel);
	    pendingSql.add(groupChatSQL);
	    MyLogUtil.i(getClassName() + "----sqlList.size:" + pendingSql.size());

	    ChatMessageList offlineChatMessageModel = GroupChatMessageDao.getInstance().toChatMessageList(
		    chatModel);
	    updateUnreadCount(offlineChatMessageModel);
	} else if (model.getMsgSource().equals("NewPublicChat")) {

	    PublicAccount_ChatMessage chatModel = (PublicAccount_ChatMessage) model.getObject();
	    pendingSql.add(PublicAccountMessageDao.getInstance().buildInsertSql(chatModel));
	    ChatMessageList offlineChatMessageModel = PublicAccountMessageDao.getInstance().toChatMessageList(
		    chatModel);

	    updateUnreadCount(offlineChatMessageModel);

	    MyLogUtil.i("//////fromL:" + offlineHashModel.getFromJID() + ";to:" + offlineHashModel.getToJID()
		    + ";publicID:" + offlineHashModel.getRoomID() + ";Count:"
		    + offlineChatMessageModel.getmsgList_UnReadCount());

	}
    }

    public synchronized void saveToDatabase() {
	MyLogUtil.e(getClassName() + "---saveToDataBase----size1:" + pendingSql.size() + "---size2:"
		+ offlineSqlByKey.size());

	DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {

	    @Override
	    public void run(SQLiteDatabase database) {
		// Each statement runs in its own try, so an empty or failing statement is skipped and the
		// rest still run.
		for (int i = 0; i < pendingSql.size(); i++) {
		    try {
			if (StringUtil.notEmpty(pendingSql.get(i))) {
			    database.execSQL(pendingSql.get(i));

			}
		    } catch (Exception ext) {
			ext.printStackTrace();
		    }
		}

	    }
	});

	// List rows are written after the message rows, in a second transaction.
	DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {

	    @Override
	    public void run(SQLiteDatabase database) {
		Iterator iter = offlineSqlByKey.keySet().iterator();
		while (iter.hasNext()) {
		    try {
			String key = (String) iter.next();
			MyLogUtil.i("offline_list_SQL-key:" + key);
			MyLogUtil.i("offline_list_SQL-value:" + offlineSqlByKey.get(key));
			if (StringUtil.notEmpty(offlineSqlByKey.get(key))) {
			    database.execSQL(offlineSqlByKey.get(key));

			}
		    } catch (Exception ext) {
			ext.printStackTrace();
		    }
		}

	    }
	});

	// Both buffers are cleared only after both transactions, so messages added afterwards start a
	// new batch. unreadCounts is kept.
	EventIMManager.postChatMessageListUpdate();

	offlineSqlByKey.clear();
	pendingSql.clear();
    }

    private synchronized void updateUnreadCount(ChatMessageList offlineChatMessageModel) {

	int unCount = 0;
	// The key is stored on the row, so the written list entry carries the same identity the cache
	// uses.
	String key = ChatMessageListCache.getInstance().buildKey(offlineChatMessageModel);
	offlineChatMessageModel.setmsgList_Key(key);
	// getModel reloads from the database on a miss, so a conversation saved by an earlier batch is
	// found here.
	ChatMessageList chatmsglistmodel = ChatMessageListCache.getInstance().getModel(key);
	String strSQL = "";
	if (chatmsglistmodel != null) {
	    unCount = chatmsglistmodel.getmsgList_UnReadCount();
	    MyLogUtil.e(getClassName() + "---消息列表已有该对话消息---未读数:" + chatmsglistmodel.getmsgList_UnReadCount());

	    unCount += 1;
	    offlineChatMessageModel.setmsgList_UnReadCount(unCount);
	    offlineChatMessageModel.setmsgList_id(chatmsglistmodel.getmsgList_id());

	    long preTime = chatmsglistmodel.getmsgList_datetime();
	    long currentTime = offlineChatMessageModel.getmsgList_datetime();
	    MyLogUtil.i(getClassName() + "---currentTime:" + currentTime + "---preTime:" + preTime + "--dx:"
		    + (currentTime - preTime) + "--unCount:" + unCount);
	    // 新消息不早于已有记录时，更新列表记录
	    if (currentTime >= preTime) {
		// Example: a cached count of 2 and a message at least as new give an update statement with
		// count 3 and the old row id, and the new row replaces the cached one.
		strSQL = ChatMessageListDao.getInstance().buildUpdateSql(offlineChatMessageModel);
		ChatMessageListCache.getInstance().put(offlineChatMessageModel);
	    }
	    // 较早的消息只更新缓存中的未读数
	    else {
		// An older message still raises the count, but the newer cached row is kept and no
		// statement is recorded for this message. Any earlier statement for the key stays.
		chatmsglistmodel.setmsgList_UnReadCount(unCount);
		ChatMessageListCache.getInstance().put(chatmsglistmodel);
	    }

	} else {
	    MyLogUtil.i(getClassName() + "---消息列表没有该对话消息---");
	    // Example: three messages for a new conversation before a save give counts 1, 2 and 3, and
	    // only the insert statement with count 3 remains for that key.
	    if (offlineSqlByKey.containsKey(key)) {

		int preUncount = unreadCounts.get(key);
		unCount = preUncount + 1;

	    } else
		unCount = 1;

	    offlineChatMessageModel.setmsgList_UnReadCount(unCount);
	    MyLogUtil
		    .e(getClassName() + "---chatmsglistmodel:3-uncount:"
			    + offlineChatMessageModel.getmsgList_UnReadCount());
	    strSQL = ChatMessageListDao.getInstance().buildInsertSql(offlineChatMessageModel);

	}

	// Recorded on every call, so the next message for a key still missing from the list cache can
	// continue from this count.
	unreadCounts.put(key, unCount);

	if (!TextUtils.isEmpty(strSQL)) {
	    offlineSqlByKey.put(key, strSQL);
	}
    }

}
