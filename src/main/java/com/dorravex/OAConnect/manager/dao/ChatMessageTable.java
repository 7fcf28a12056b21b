/*
 * Stores one-to-one chat messages in a SQLite table and keeps the separate conversation-list
 * entries in step with it. Inserts, deletes and state changes on a message also rebuild or update
 * the matching ChatMessageList row through ChatMessageListDao, so the conversation list shows the
 * newest message of each pair of users. Reads turn cursor rows back into ChatMessage objects
 * through toChatMessage, the inverse of buildContentValues. Most queries match a conversation in
 * both directions (A to B or B to A), and the paged lists are fetched newest first and then
 * reversed into ascending order.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.dorravex.OAConnect.data.ChatAccountType;
import com.dorravex.OAConnect.data.ImagePathSource;
import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatMessageTable extends BaseTableDao {
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static ChatMessageTable instance = null;
    /**
     * Matches a conversation in either direction, so its four placeholders must be bound as from,
     * to, from, to.
     */
    private String chatWhereClause = "(msg_from =? and msg_to =? ) or (msg_to =? and msg_from =? ) ";

    @Override
    protected ContentValues toContentValues(Object obj) {
        // Any object other than a ChatMessage makes this cast throw ClassCastException.
        ChatMessage model = (ChatMessage) obj;
        return buildContentValues(model);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return toChatMessage(cursor);
    }


    public ChatMessageTable() {
        // The table name handed to the base class here is the same one the hand-written queries
        // below spell out as dbn_chat_message.
        super("dbn_chat_message");
    }


    @Override
    public String getPrimaryKeyColumn() {
        // Rows are keyed by the message's string id msg_msgid, not by the numeric msg_id column
        // that the paging queries order by.
        return "msg_msgid";
    }

    public static ChatMessageTable getInstance() {
        if (instance == null) {
            instance = new ChatMessageTable();
        }

        return instance;
    }

    /**
     * Saves a message with replace semantics and then refreshes its conversation-list entry. When
     * msg_from is null, nothing is written and -1 is returned.
     */
    public synchronized long insertMessage(ChatMessage model) {
        ContentValues preference_content = new ContentValues();
        long RowIndex = -1;
        if (model.getmsg_from() != null) {

            // Marks the message as outgoing ("0") when the sender is the name returned by
            // getUsername, and as incoming ("1") otherwise. This runs before buildContentValues so
            // that the stored row and the list entry both carry it.
            if (model.getmsg_from().equals(getUsername()))
                model.setmsg_source("0");
            else
                model.setmsg_source("1");

            preference_content = buildContentValues(model);
            RowIndex = DbAccess.getInstance().insertReplace(
                    tableName, preference_content);
            // The list entry is only touched when the insert reported a row id greater than zero.
            if (RowIndex > 0) {
                ChatMessageList chatMsgListModel = toChatMessageList(model);
                ChatMessageList chatMsgListCachModel = ChatMessageListDao.getInstance().findByKey(ChatMessageListDao.getInstance().buildKey(chatMsgListModel));
                if (chatMsgListCachModel != null) {
                    // The new list entry is built from scratch, so the unread count already cached
                    // for that conversation is copied over; without this, each new message would
                    // reset it.
                    chatMsgListModel.setmsgList_UnReadCount(chatMsgListCachModel.getmsgList_UnReadCount());
                }
                ChatMessageListDao.getInstance().save(chatMsgListModel);
            }

        }

        return RowIndex;
    }


    /**
     * Same steps as insertMessage, except that the conversation-list entry is saved through the
     * two-argument save with false as the second argument.
     */
    public synchronized long insertMessageQuietly(ChatMessage model) {
        ContentValues preference_content = new ContentValues();
        long RowIndex = -1;
        if (model.getmsg_from() != null) {

            if (model.getmsg_from().equals(getUsername()))
                model.setmsg_source("0");
            else
                model.setmsg_source("1");

            preference_content = buildContentValues(model);
            RowIndex = DbAccess.getInstance().insertReplace(
                    tableName, preference_content);
            if (RowIndex > 0) {
                ChatMessageList chatMsgListModel = toChatMessageList(model);
                ChatMessageList chatMsgListCachModel = ChatMessageListDao.getInstance().findByKey(ChatMessageListDao.getInstance().buildKey(chatMsgListModel));
                if (chatMsgListCachModel != null) {
                    chatMsgListModel.setmsgList_UnReadCount(chatMsgListCachModel.getmsgList_UnReadCount());
                }
                ChatMessageListDao.getInstance().save(chatMsgListModel,false);
            }

        }

        return RowIndex;
    }


    /**
     * Builds a conversation-list entry from a message. msg_source must already be set, because the
     * equals call below dereferences it.
     */
    public ChatMessageList toChatMessageList(ChatMessage model) {
        ChatMessageList chatMsgList = new ChatMessageList();
        chatMsgList.setmsg_msgid(model.getmsg_msgid());
        chatMsgList.setmsgList_content(model.getmsg_content());
        chatMsgList.setmsgList_property(model.getmsg_property());
        chatMsgList.setmsgList_account_type(ChatAccountType.Chat.toString());
        chatMsgList.setmsgList_from(model.getmsg_from());
        chatMsgList.setmsgList_to(model.getmsg_to());
        chatMsgList.setmsgList_msgType(model.getmsg_msgtype().getName());
        chatMsgList.setmsgList_publicid("");
        chatMsgList.setmsgList_datetime(model.getmsg_datetime());
        chatMsgList.setmsgList_Source(model.getmsg_source());
        chatMsgList.setmsgList_top(1);
        chatMsgList.setmsgList_type("msg");
        // Only outgoing messages ("0") pass their delivery state on to the list entry. Incoming
        // ones always show state 0.
        if (model.getmsg_source().equals("0"))
            chatMsgList.setmsgList_state(model.getmsg_state());
        else
            chatMsgList.setmsgList_state(0);

        return chatMsgList;
    }

    /**
     * Sets the read flag of one message by its string id. Returns 1 if at least one row changed
     * and -1 if none did.
     */
    public int updateIsRead(String msg_msgid, int msg_isRead) {
        ContentValues initialValues = new ContentValues();
        int RowIndex = -1;

        initialValues.put("msg_isRead", msg_isRead);
        if (DbAccess.getInstance().updateRows("dbn_chat_message", initialValues,
                "msg_msgid=" + sqlLiteral(msg_msgid), null) > 0) {
            RowIndex = 1;

        }
        return RowIndex;
    }


    /**
     * Updates the state of one message and, only when a row changed, mirrors that state into the
     * conversation list.
     */
    public synchronized int updateState(String msg_msgid, int msg_state) {
        ContentValues initialValues = new ContentValues();
        int RowIndex = -1;
        try {
            initialValues.put("msg_state", msg_state);
            if (DbAccess.getInstance().updateRows("dbn_chat_message", initialValues,
                    "msg_msgid=" + sqlLiteral(msg_msgid), null) > 0) {
                // RowIndex is set before the list update. If updateStateByMsgId throws, the
                // exception is printed and the method still returns 1.
                RowIndex = 1;
                ChatMessageListDao.getInstance().updateStateByMsgId(msg_msgid, msg_state);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return RowIndex;
    }


    /**
     * Moves every row whose state is '2' to state '1', across all conversations. Returns 1 if any
     * row changed and -1 if none did.
     */
    public int resetSendingState() {
        ContentValues initialValues = new ContentValues();
        int RowIndex = -1;

        initialValues.put("msg_state", "1");
        if (DbAccess.getInstance()
                .updateRows("dbn_chat_message", initialValues, "msg_state='2'", null) > 0) {
            RowIndex = 1;
        }
        return RowIndex;
    }

    /**
     * Replaces the stored URL of one message. Returns 1 on a change and -1 if no row has that id.
     */
    public int updateUrl(String msg_msgid, String msg_url) {
        ContentValues initialValues = new ContentValues();
        int RowIndex = -1;

        initialValues.put("msg_url", msg_url);
        if (DbAccess.getInstance().updateRows("dbn_chat_message", initialValues,
                "msg_msgid=" + sqlLiteral(msg_msgid), null) > 0) {
            RowIndex = 1;
        }
        return RowIndex;
    }

    /**
     * Replaces the stored local file path of one message. Returns 1 on a change and -1 if no row
     * has that id.
     */
    public int updatePath(String msg_msgid, String filePath) {
        ContentValues initialValues = new ContentValues();
        int RowIndex = -1;

        initialValues.put("msg_path", filePath);
        if (DbAccess.getInstance().updateRows("dbn_chat_message", initialValues,
                "msg_msgid=" + sqlLiteral(msg_msgid), null) > 0) {
            RowIndex = 1;
        }
        return RowIndex;
    }

    @Override
    public void deleteById(String id) {
        // The message is loaded before it is deleted, because its sender and receiver are needed
        // afterwards to rebuild the conversation entry. An unknown id deletes nothing.
        ChatMessage msg_model=getByMsgId(id);
        if (msg_model!=null) {
            super.deleteById(id);
            updateChatList(msg_model);
        }
    }

    /**
     * Counts the messages between two users in both directions. Returns 0 without querying when
     * fromUser is empty.
     */
    public int countConversation(String fromUser, String toUser) {
        int count = 0;
        if (!StringUtil.empty(fromUser)) {
            // The order of the values must follow chatWhereClause: from, to, from, to.
            String values[] = new String[]{"" + fromUser, "" + toUser, "" + fromUser, "" + toUser,};
            count = DbAccess.getInstance().queryInt("select count(*) from " + getTableName() + " where " + chatWhereClause, values);
        }
        return count;
    }

    /**
     * Rebuilds the conversation entry from the message with the highest msg_id between the two
     * users. Does nothing if they share no messages.
     */
    public void refreshLastMessage(String fromUser, String toUser) {
        ChatMessage msg_model = lastMessage(fromUser, toUser);
        if (msg_model != null) {
            try {
                updateChatList(msg_model);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Brings the conversation-list entry for a message's pair of users up to date after that
     * conversation changed. Any exception is printed and dropped.
     */
    private void updateChatList(ChatMessage msg_model){
        try {
            if (msg_model != null && msg_model.getmsg_from() != null && msg_model.getmsg_to() != null) {
                ChatMessageList model = new ChatMessageList();
                model.setmsgList_from(msg_model.getmsg_from());
                model.setmsgList_to(msg_model.getmsg_to());
                model.setmsgList_account_type(ChatAccountType.Chat.toString());
                // countMessages matches both directions, so passing to and from in swapped order
                // still counts the whole conversation.
                if (countMessages(msg_model.getmsg_to(), msg_model.getmsg_from()) <= 0) {
                    // 会话中已无消息，清空会话列表内容
                    model.setmsgList_content("");
                    ChatMessageListDao.getInstance().updateContent(model);
                    String msgid = msg_model.getmsg_msgid();

                    // The deleted message's id is attached so that listeners of the delete event
                    // can tell which last message went away.
                    model.setmsg_msgid(msgid);
                    EventIMManager.postDeleteLastMsg(model);
                } else {
                    // The replacement entry comes from the newest message by msg_datetime, not by
                    // msg_id.
                    ChatMessage chatmodel = latestMessage(msg_model.getmsg_from(), msg_model.getmsg_to());
                    if (chatmodel != null) {
                        model = toChatMessageList(chatmodel);
                        ChatMessageListDao.getInstance().save(model);
                    } else {
                        model.setmsgList_content("");
                        ChatMessageListDao.getInstance().updateContent(model);
                    }
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a message to column values. toChatMessage reverses each step: content is HTML-encoded
     * here and decoded there.
     */
    protected ContentValues buildContentValues(ChatMessage model) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("msg_msgid", model.getmsg_msgid());
        initialValues.put("msg_content", StringUtil.HtmlEncode(model.getmsg_content()));
        initialValues.put("msg_url", model.getmsg_url());
        // Sender and receiver are stored after passing through StringUtil.Replace_Clent_Source, so
        // later lookups by user compare against these stored values.
        initialValues.put("msg_from",  StringUtil.Replace_Clent_Source(model.getmsg_from()));
        initialValues.put("msg_to", StringUtil.Replace_Clent_Source(model.getmsg_to()));
        initialValues.put("msg_property", model.getmsg_property());
        initialValues.put("msg_isRead", model.getmsg_isRead());
        initialValues.put("msg_datetime", model.getmsg_datetime());
        initialValues.put("msg_source", model.getmsg_source());
        initialValues.put("msg_path", model.getmsg_path());
        initialValues.put("msg_state", model.getmsg_state());
        initialValues.put("msg_body", model.getmsg_body());
        // The message type is stored as its name, and toChatMessage turns it back with
        // NxinChatMessageTypeEnum.getEnum.
        initialValues.put("msg_msgtype", model.getmsg_msgtype().getName());
        initialValues.put("msg_type", model.getmsg_type());
        initialValues.put("msg_size", model.getmsg_size());
        initialValues.put("msg_gifpath", model.getmsg_gifPath());
        initialValues.put("msg_ratio", model.getMsg_videoRatio());
        // Height and width share one column as "height,width". For example, height 480 and width
        // 640 are stored as "480,640".
        initialValues.put("img_size",model.getMsg_height()+","+model.getMsg_width());
        return initialValues;
    }


    /**
     * Returns one page of a conversation in ascending time order. fromIndex is an offset counted
     * from the newest message. Returns null when fromUser is empty.
     */
    public List<ChatMessage> listMessages(final String toUser, final String fromUser, long fromIndex, int pageSize) {
        List<ChatMessage> messageList = null;
        if (!StringUtil.empty(fromUser)) {
            String sql = "select * from " + tableName + " where (msg_from=? and msg_to=? )"
                    + "or (msg_to=? and msg_from=?) order by cast(msg_datetime as long) desc limit ? , ? ";
            String value[] = new String[]{"" + fromUser, "" + toUser, "" + fromUser, "" + toUser, "" + fromIndex,
                    "" + pageSize};
            messageList = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {

                @Override
                public Object mapRow(Cursor cursor) {
                    return mapChatMessage(cursor);
                }

                public ChatMessage mapChatMessage(Cursor cursor) {
                    return toChatMessage(cursor);
                }
            }, sql, value);
            // Rows come back newest first, and reversing them puts the oldest of the page at index
            // 0 for display.
            Collections.reverse(messageList);
        }
        return messageList;
    }


    /**
     * Here fromIndex is a timestamp, not an offset. The method returns up to pageSize messages
     * older than that time, oldest first.
     */
    public List<ChatMessage> listMessagesBefore(final String toUser, final String fromUser, long fromIndex, int pageSize) {
        String sql = "select * from " + tableName + " where ((msg_from=? and msg_to=? )"
                + "or (msg_to=? and msg_from=?)) and msg_datetime<?"
                + "order by msg_datetime  desc limit ?";
        String value[] = new String[]{"" + fromUser, "" + toUser, "" + fromUser, "" + toUser, "" + fromIndex,
                "" + pageSize};
        List<ChatMessage> messageList = queryMessages(sql, value);
        Collections.reverse(messageList);
        return messageList;
    }

    /**
     * Runs any SELECT on this table and maps every row with toChatMessage. The caller supplies the
     * SQL and binds the values in placeholder order.
     */
    public List<ChatMessage> queryMessages(String sql, String[] value) {
        List<ChatMessage> messageList;
        messageList = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return mapChatMessage(cursor);
            }

            public ChatMessage mapChatMessage(Cursor cursor) {
                return toChatMessage(cursor);
            }
        }, sql, value);
        return messageList;
    }

    /**
     * 查询消息记录：消息id大于等于此id
     *
     * @param msg_id 起始消息id
     */
    public List<ChatMessage> listMessagesFromId(final String toUser, final String fromUser, int msg_id) {
        // Stays null when fromUser is empty. Otherwise it holds whatever queryList returns.
        List<ChatMessage> messageList = null;
        if (!StringUtil.empty(fromUser)) {
            messageList = new ArrayList<ChatMessage>();
            String sql = "select * from dbn_chat_message where ((msg_from=? and msg_to=? ) or (msg_to=? and msg_from=?)) "
                    + "and msg_id>=?";
            String[] values = new String[]{"" + fromUser, "" + toUser, "" + fromUser, "" + toUser, "" + msg_id};
            messageList = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {

                @Override
                public Object mapRow(Cursor cursor) {
                    return mapChatMessage(cursor);
                }

                public ChatMessage mapChatMessage(Cursor cursor) {
                    return toChatMessage(cursor);
                }
            }, sql, values);
        }
        return messageList;
    }

    /**
     * 分页查询消息记录
     *
     * @param fromIndex 起始消息，0是从0开始，12是从12条开始
     * @param pageSize  查询消息条数
     * @param maxID     查询的最大id
     * @return 当前页内容
     */
    public List<ChatMessage> listMessagesPage(final String toUser, final String fromUser, int fromIndex, int pageSize,
                                              int maxID) {
        // Paging by msg_id: take the rows with id at most maxID, newest first, skip fromIndex rows
        // and keep pageSize rows.
        List<ChatMessage> messageList = null;
        if (!StringUtil.empty(fromUser)) {
            messageList = new ArrayList<ChatMessage>();
            String sql = "select * from dbn_chat_message where ((msg_from=? and msg_to=? )"
                    + "or (msg_to=? and msg_from=?)) " + "and msg_id<=? " + "order by msg_id desc " + "limit ? , ? ";
            String[] values = new String[]{"" + fromUser, "" + toUser, "" + fromUser, "" + toUser, "" + maxID,
                    "" + fromIndex, "" + pageSize};
            messageList = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
                @Override
                public Object mapRow(Cursor cursor) {
                    return mapChatMessage(cursor);
                }

                public ChatMessage mapChatMessage(Cursor cursor) {
                    return toChatMessage(cursor);
                }
            }, sql, values);
            // The null check guards the reverse; the other list methods reverse without one.
            if (messageList != null) {
                Collections.reverse(messageList);
            }
        }
        return messageList;
    }

    /**
     * Collects one image location per image message in the conversation, oldest message first.
     * Returns null when fromUser is empty.
     */
    public List<String> listImagePaths(final String toUser, final String fromUser, final ImagePathSource type) {
        List<String> messageList = null;
        if (!StringUtil.empty(fromUser)) {
            messageList = new ArrayList<String>();
            String sql = "select * from dbn_chat_message where msg_msgtype=? and"
                    + " ((msg_from=? and msg_to=? )" + "or (msg_to=? and msg_from=?)) " + " order by msg_id desc ";
            String value[] = new String[]{"" + NxinChatMessageTypeEnum.img.toString(), "" + fromUser, "" + toUser, "" + fromUser,
                    "" + toUser};
            messageList = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
                @Override
                public Object mapRow(Cursor cursor) {
                    return resolvePath(cursor);
                }

                public String resolvePath(Cursor cursor) {
                    String path = "";
                    try {
                        // In path mode, outgoing images ("0") prefer the local msg_path and
                        // incoming ones use msg_url. An empty result falls back to msg_url. In any
                        // other mode, msg_url is used directly.
                        if (type.equals(ImagePathSource.path)) {
                            if (cursor.getString(cursor.getColumnIndex("msg_source")).equals("0"))
                                path = cursor.getString(cursor.getColumnIndex("msg_path"));
                            else
                                path = cursor.getString(cursor.getColumnIndex("msg_url"));

                            if (StringUtil.empty(path))
                                path = cursor.getString(cursor.getColumnIndex("msg_url"));

                        } else
                            path = cursor.getString(cursor.getColumnIndex("msg_url"));

                    } catch (Exception ex) {
                        // A row that cannot be read still adds an entry, as an empty string, so
                        // the list keeps one entry per matching message.
                        MyLogUtil.write(ex);
                        path = "";
                    }
                    return path;
                }
            }, sql, value);
            Collections.reverse(messageList);
        }
        return messageList;
    }


    /**
     * Same lookup as listImagePaths, but for messages whose type is video.
     */
    public List<String> listVideoPaths(final String toUser, final String fromUser, final ImagePathSource type) {
        List<String> messageList = null;
        if (!StringUtil.empty(fromUser)) {
            messageList = new ArrayList<String>();
            String sql = "select * from dbn_chat_message where msg_msgtype=? and"
                    + " ((msg_from=? and msg_to=? )" + "or (msg_to=? and msg_from=?)) " + " order by msg_id desc ";
            String value[] = new String[]{"" + NxinChatMessageTypeEnum.video.toString(), "" + fromUser, "" + toUser, "" + fromUser,
                    "" + toUser};
            messageList = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
                @Override
                public Object mapRow(Cursor cursor) {
                    return resolvePath(cursor);
                }

                public String resolvePath(Cursor cursor) {
                    String path = "";
                    try {
                        // Same choice of path as for images: local path for outgoing messages in
                        // path mode, with msg_url as the fallback.
                        if (type.equals(ImagePathSource.path)) {
                            if (cursor.getString(cursor.getColumnIndex("msg_source")).equals("0"))
                                path = cursor.getString(cursor.getColumnIndex("msg_path"));
                            else
                                path = cursor.getString(cursor.getColumnIndex("msg_url"));

                            if (StringUtil.empty(path))
                                path = cursor.getString(cursor.getColumnIndex("msg_url"));

                        } else
                            path = cursor.getString(cursor.getColumnIndex("msg_url"));

                    } catch (Exception ex) {
                        MyLogUtil.write(ex);
                        path = "";
                    }
                    return path;
                }
            }, sql, value);
            Collections.reverse(messageList);
        }
        return messageList;
    }

    /**
     * Highest msg_id exchanged between the two users in either direction, as returned by queryInt
     * for a max(...) query.
     */
    public int maxMessageId(String from, String to) {
        String sql = "select max(msg_id)  from dbn_chat_message"
                + " where  (msg_from=? and msg_to=? ) or (msg_to=? and msg_from=?)";
        String clauses[] = new String[]{from, "" + to, "" + from, "" + to};
        return DbAccess.getInstance().queryInt(sql, clauses);
    }

    /**
     * Number of messages between the two users in either direction. updateChatList uses it to
     * decide whether to clear the conversation entry.
     */
    public int countMessages(String from, String to) {
        String sql = "select count(*)  from dbn_chat_message"
                + " where  (msg_from=? and msg_to=? ) or (msg_to=? and msg_from=?)";
        String clauses[] = new String[]{from, "" + to, "" + from, "" + to};
        return DbAccess.getInstance().queryInt(sql, clauses);
    }

    /**
     * The message with the highest msg_id in the conversation, or whatever queryOne returns when
     * there is none. refreshLastMessage relies on that being null.
     */
    public ChatMessage lastMessage(String from, String to) {
        String sql = "select  * from dbn_chat_message"
                + " where  (msg_from=? and msg_to=? ) or (msg_to=? and msg_from=?) order by msg_id desc LIMIT 1 ";
        String clauses[] = new String[]{from, "" + to, "" + from, "" + to};
        ChatMessage model = (ChatMessage) DbAccess.getInstance().queryOne(new DbAccess.RowMapper() {

            @Override
            public Object mapRow(Cursor cursor) {
                return mapChatMessage(cursor);
            }

            public ChatMessage mapChatMessage(Cursor cursor) {
                return toChatMessage(cursor);
            }
        }, sql, clauses);
        return model;
    }

    /**
     * Looks up a single message by its string id. deleteById uses it to decide whether anything
     * exists to delete.
     */
    public ChatMessage getByMsgId(String msg_msgid) {
        String sql = "select  * from dbn_chat_message"
                + " where  msg_msgid=? ";
        String clauses[] = new String[]{msg_msgid};
        ChatMessage model = (ChatMessage) DbAccess.getInstance().queryOne(new DbAccess.RowMapper() {

            @Override
            public Object mapRow(Cursor cursor) {
                return mapChatMessage(cursor);
            }

            public ChatMessage mapChatMessage(Cursor cursor) {
                return toChatMessage(cursor);
            }
        }, sql, clauses);
        return model;
    }

    /**
     * Like lastMessage but ordered by msg_datetime, so a message that arrived later with an
     * earlier timestamp does not win.
     */
    public ChatMessage latestMessage(String from, String to) {
        String sql = "select  * from " + getTableName() + " where  (msg_from=? and msg_to=? ) or (msg_to=? and msg_from=?) order by msg_datetime desc LIMIT 1 ";
        String clauses[] = new String[]{from, "" + to, "" + from, "" + to};
        ChatMessage model = (ChatMessage) queryOneWithArgs(sql, clauses);
        return model;
    }

    /**
     * Substring search over chat messages whose msg_type is 'msg', newest msg_id first. It
     * compares against the stored HTML-encoded content.
     */
    public List<ChatMessage> searchByContent(String value) {
        String strField = "msg_content like ? and msg_type='msg'";
        return queryWhere(strField, new String[]{"%" + value + "%"}, "msg_id");
    }

    /**
     * Builds a SELECT from an optional WHERE fragment and an optional ORDER BY column. An empty
     * string drops that clause, and any ordering is always descending.
     */
    public List<ChatMessage> queryWhere(String strField, String[] strFieldValueList, String order) {
        String sql = "select * from dbn_chat_message " + (strField.equals("") ? "" : " where  " + strField)
                + (order.equals("") ? "" : "order by  " + order + " desc");
        List<ChatMessage> list = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {

            @Override
            public Object mapRow(Cursor cursor) {
                return mapChatMessage(cursor);
            }

            public ChatMessage mapChatMessage(Cursor cursor) {
                return toChatMessage(cursor);
            }
        }, sql, strFieldValueList);

        return list;
    }

    /**
     * Reads one cursor row into a message. Every column named below must exist in the result, so
     * callers select * from this table.
     */
    protected ChatMessage toChatMessage(Cursor cursor) {
        ChatMessage model = new ChatMessage();
        model.msg_id = cursor.getInt(cursor.getColumnIndex("msg_id"));
        model.msg_msgid = cursor.getString(cursor.getColumnIndex("msg_msgid"));
        // Content is decoded because buildContentValues encodes it before storing.
        model.msg_content = StringUtil.HtmlDecode(cursor.getString(cursor.getColumnIndex("msg_content")));
        model.msg_url = cursor.getString(cursor.getColumnIndex("msg_url"));
        model.msg_from = cursor.getString(cursor.getColumnIndex("msg_from"));
        model.msg_to = cursor.getString(cursor.getColumnIndex("msg_to"));
        model.msg_property = cursor.getString(cursor.getColumnIndex("msg_property"));
        model.msg_isRead = cursor.getString(cursor.getColumnIndex("msg_isRead"));
        model.msg_datetime = cursor.getLong(cursor.getColumnIndex("msg_datetime"));
        model.msg_source = cursor.getString(cursor.getColumnIndex("msg_source"));
        model.msg_path = cursor.getString(cursor.getColumnIndex("msg_path"));
        model.msg_state = cursor.getInt(cursor.getColumnIndex("msg_state"));
        model.msg_body = cursor.getString(cursor.getColumnIndex("msg_body"));

        String msg_msgtype = cursor.getString(cursor.getColumnIndex("msg_msgtype"));

        model.msg_msgtype = NxinChatMessageTypeEnum.getEnum(msg_msgtype);
        model.msg_type = cursor.getString(cursor.getColumnIndex("msg_type"));
        model.msg_size = cursor.getString(cursor.getColumnIndex("msg_size"));
        model.msg_gifPath = cursor.getString(cursor.getColumnIndex("msg_gifpath"));
        model.msg_videoRatio = cursor.getString(cursor.getColumnIndex("msg_ratio"));
        String imgSize = cursor.getString(cursor.getColumnIndex("img_size"));
        if (!TextUtils.isEmpty(imgSize)) {
            String[] split = imgSize.split(",");
            // Height and width are set only when the column splits into exactly two parts. For
            // example, "480,640" gives height "480" and width "640", while a value without a comma
            // leaves both unset.
            if (split.length == 2) {
                model.setMsg_height(split[0]);
                model.setMsg_width(split[1]);
            }
        }
        return model;
    }

    /**
     * Builds the text of a REPLACE INTO statement for one message and returns it without running
     * it. The column list and the values list must stay in the same order.
     */
    public String toReplaceSql(ChatMessage model) {
        StringBuffer sb = new StringBuffer();
        sb.append("replace  INTO  ");
        sb.append("dbn_chat_message" + "(");
        sb.append("msg_msgid");
        sb.append(",msg_content");
        sb.append(",msg_url");
        sb.append(",msg_from");
        sb.append(",msg_to");
        sb.append(",msg_property");
        sb.append(",msg_isRead");
        sb.append(",msg_datetime");
        sb.append(",msg_source");
        sb.append(",msg_path");
        sb.append(",msg_state");
        sb.append(",msg_body");
        sb.append(",msg_size");
        sb.append(",msg_gifpath");
        sb.append(",msg_msgtype");
        sb.append(",msg_type");
        sb.append(",msg_ratio");
        sb.append(", img_size");
        sb.append(")");
        sb.append(" VALUES ");
        sb.append("(");
        sb.append(sqlLiteral(model.getmsg_msgid()));
        sb.append("," + sqlLiteral(StringUtil.HtmlEncode(model.getmsg_content())));
        sb.append("," + sqlLiteral(model.getmsg_url()));
        // Sender and receiver are written here as given, without the Replace_Clent_Source step
        // that buildContentValues applies.
        sb.append("," + sqlLiteral(model.getmsg_from()));
        sb.append("," + sqlLiteral(model.getmsg_to()));
        sb.append("," + sqlLiteral(model.getmsg_property()));
        sb.append("," + sqlLiteral(model.getmsg_isRead()));
        // Datetime and state are appended unquoted, as numbers. All other values go through
        // sqlLiteral.
        sb.append("," + model.getmsg_datetime());
        sb.append("," + sqlLiteral(model.getmsg_source()));
        sb.append("," + sqlLiteral(model.getmsg_path()));
        sb.append("," + model.getmsg_state());
        sb.append("," + sqlLiteral(model.getmsg_body()));
        sb.append("," + sqlLiteral(model.getmsg_size()));
        sb.append("," + sqlLiteral(model.getmsg_gifPath()));
        sb.append("," + sqlLiteral(model.getmsg_msgtype().getName()));
        sb.append("," + sqlLiteral(model.getmsg_type()));
        sb.append("," + sqlLiteral(model.getMsg_videoRatio()));
        // Uses the same "height,width" form as buildContentValues, so toChatMessage can split it
        // back.
        sb.append("," + sqlLiteral(model.getMsg_height() + "," + model.getMsg_width()));
        sb.append(");");
        return sb.toString();
    }

    /**
     * Returns the first image message whose URL equals the given one, or null if there is none.
     */
    public ChatMessage findByUrl(String url) {
        String sql = "select * from " + getTableName()+ " where msg_msgtype = "+sqlLiteral(NxinChatMessageTypeEnum.img.getName())+" and msg_url = "+sqlLiteral(url);
        List<ChatMessage> msgList = queryList(sql);
        if(msgList != null && msgList.size() != 0){
            return msgList.get(0);
        }
        return null;
    }

    /**
     * Returns the conversation's latest msg_datetime plus 10, or 0 when the two users share no
     * messages. For example, a latest time of 1000 gives 1010.
     */
    public long lastDatetime(String from,String to) {
        String sql = "select * from " + getTableName() + " where "+ conversationCondition(from,to);
        sql+= " order by msg_datetime desc limit 0,1";
        ChatMessage model = (ChatMessage) queryOne(sql);
        return model == null ? 0 : model.getmsg_datetime()+10;
    }

    /**
     * Same two-direction match as chatWhereClause, but with the values embedded as escaped
     * literals instead of placeholders.
     */
    public String conversationCondition(String from,String to){
        return "((msg_from =" + sqlLiteral(from) + " and msg_to =" + sqlLiteral(to) + " ) or (msg_to =" + sqlLiteral(from)
                + " and msg_from =" + sqlLiteral(to) + " )) ";
    }

    private static String sqlLiteral(Object value) {
        // sqlEscapeString wraps the text in single quotes and doubles any quote inside it. Because
        // of String.valueOf, a null argument becomes the text null.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

}
