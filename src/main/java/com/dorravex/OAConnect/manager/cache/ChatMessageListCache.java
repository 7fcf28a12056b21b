/*
 * Keeps conversation-list entries in memory, keyed by a string built from each entry's
 * participants, group or public id and account type. The single instance fills itself from
 * ChatMessageListDao when it is first created, and a lookup miss triggers a full reload before
 * giving up. put replaces the entry under its computed key, so entries for the same conversation
 * collapse into one. Other code calls buildKey to compute the same key, so callers and cache agree
 * on which entry is which only while that function stays unchanged.
 */
package com.dorravex.OAConnect.manager.cache;

import com.dorravex.OAConnect.data.ChatAccountType;
import com.dorravex.OAConnect.manager.dao.BaseManager;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 消息列表缓存
 */
public class ChatMessageListCache
	extends BaseManager {
    /**
     * Maps the result of buildKey to the entry for that conversation.
     */
    private HashMap<String, ChatMessageList> cache = new HashMap<String, ChatMessageList>();

    private static ChatMessageListCache instance = null;

    static final byte[] lock = new byte[0];

    /**
     * Creates the instance lazily while holding both the class monitor and lock. Creating it runs
     * loadAll, so the first call reads the database.
     */
    public static synchronized ChatMessageListCache getInstance() {
	synchronized (lock) {
	    if (instance == null)
		instance = new ChatMessageListCache();
	    return instance;
	}
    }

    private ChatMessageListCache() {
	loadAll();
    }

    public void loadAll() {
	try {
	    MyLogUtil.i(getClassName() + "-InitData---getAllMessageList");
	    // Only a non-null result is loaded; entries already cached are kept over the loaded ones.
	    // On null or an exception the previous entries stay.
	    List<ChatMessageList> ChatModelList = ChatMessageListDao.getInstance().getAllMessageLists();
	    if (ChatModelList != null) {
		HashMap<String, ChatMessageList> current = new HashMap<String, ChatMessageList>(cache);
		cache.clear();
		for (ChatMessageList model : ChatModelList) {
		    String key = buildKey(model);
		    cache.put(key, model);
		}
		cache.putAll(current);
	    }
	} catch (Exception ext) {
	    ext.printStackTrace();
	}
    }

    public synchronized ChatMessageList getModel(String key) {
	MyLogUtil.i(getClassName() + "-getModel-key=" + key);
	ChatMessageList model = cache.get(key);
	// A miss reloads every row from the DAO and retries once. It returns null if the key is still
	// absent after the reload.
	if (model == null) {
	    loadAll();
	    MyLogUtil.i(getClassName() + "-getModel-is null" + key);
	    model = cache.get(key);
	} else {
	    MyLogUtil.i(getClassName() + "-getModel-not null" + key);
	}
	return model;
    }

    public synchronized void removeByKey(String key) {
	boolean isContains = cache.containsKey(key);
	MyLogUtil.i(getClassName() + "-Delete-key=" + key + ";isContains=" + isContains);
	if (isContains) {
	    cache.remove(key);
	}
    }

    public void clearAll() {
	cache.clear();
    }

    public void markRead(ChatMessageList model) {
	String key = buildKey(model);
	if (cache.containsKey(key)) {
	    // Only clears the unread count of a cached entry. An unknown key does nothing, and nothing
	    // is written to the database.
	    cache.get(key).setmsgList_UnReadCount(0);
	}
    }

    public synchronized void put(ChatMessageList model) {
	String key = buildKey(model);
	MyLogUtil.i(getClassName() + "-Add-key=" + key + "-uncount:" + model.getmsgList_UnReadCount());
	removeByKey(key);
	cache.put(key, model);
    }

    public String buildKey(ChatMessageList offlineChatMessageModel) {
	String key = offlineChatMessageModel.getmsgList_from() + "|" + offlineChatMessageModel.getmsgList_to()
		+ "|" + offlineChatMessageModel.getmsgList_publicid() + "|"
		+ offlineChatMessageModel.getmsgList_Source();

	// 按会话类型生成键
	if (offlineChatMessageModel.getmsgList_account_type().equals(ChatAccountType.Chat.toString())) {
	    // Example: from=a, to=b with Source "1" gives a|b|<type>, and from=b, to=a with any other
	    // Source also gives a|b|<type>, so both land on the same key.
	    if (offlineChatMessageModel.getmsgList_Source().equals("1")) {
		// Source为1时按from|to排列
		key = offlineChatMessageModel.getmsgList_from() + "|" + offlineChatMessageModel.getmsgList_to()
			+ "|" + offlineChatMessageModel.getmsgList_account_type();
	    } else {
		// 否则按to|from排列
		key = offlineChatMessageModel.getmsgList_to() + "|" + offlineChatMessageModel.getmsgList_from()
			+ "|" + offlineChatMessageModel.getmsgList_account_type();
	    }

	} else if (offlineChatMessageModel.getmsgList_account_type().equals(ChatAccountType.GroupChat.toString())) {
	    // Group and public-account entries are keyed only by publicid and type, so from, to and
	    // Source don't affect the key. Any other type keeps the four-field key built above.
	    key = offlineChatMessageModel.getmsgList_publicid() + "|"
		    + offlineChatMessageModel.getmsgList_account_type();
	} else if (offlineChatMessageModel.getmsgList_account_type().equals(
		ChatAccountType.PublicAccount.toString())) {
	    key = offlineChatMessageModel.getmsgList_publicid() + "|"
		    + offlineChatMessageModel.getmsgList_account_type();
	}

	return key;
    }

}
