/*
 * Stores and reads group chat messages in the dbn_groupchat_message table and keeps the
 * recent-conversation list kept by ChatMessageListDao in step with it. Writes turn a
 * ChatRoomMessage into column values and insert-or-replace them. After a successful write,
 * saveMessage and saveMessageAndUpdateList build a list entry with toChatMessageList and save it.
 * Reads map rows back through cursorToMessage, and most paged queries add filterCondition and
 * reverse a descending result so callers get oldest-first lists. deleteById rebuilds the room's
 * list entry from the latest remaining message, or removes the entry and posts an event once the
 * room is empty.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.dorravex.OAConnect.data.ChatAccountType;
import com.dorravex.OAConnect.data.ImagePathSource;
import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.data.db.DbAccess.RowMapper;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.Collections;
import java.util.List;

/**
 * 群聊消息Dao
 */
public class GroupChatMessageDao extends BaseTableDao {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static GroupChatMessageDao instance = null;
    /**
     * Shared WHERE fragment for the paged queries. The only rows it drops are those with msg_type
     * 'msg' whose msg_from equals msg_to, both non-null. A row with from "a", to "a" and type
     * "msg" is hidden; the same row with type other than "msg", or with a null sender, is kept.
     * Its leading and trailing spaces let it be spliced between other SQL words.
     */
    static String filterCondition = " ((msg_from!=msg_to and msg_from is not null and msg_to is not null) or ( msg_from is  null or msg_to is  null) or  msg_type!='msg' ) ";


    /**
     * Casts to ChatRoomMessage, so any other object type throws ClassCastException here.
     */
    @Override
    protected ContentValues toContentValues(Object o) {
        return toContentValues((ChatRoomMessage) o);
    }

    /**
     * The casts to ChatRoomMessage after the inherited queryOneWithArgs and queryList calls depend
     * on this mapping.
     */
    @Override
    protected Object fromCursor(Cursor cursor) {
        return cursorToMessage(cursor);
    }

    /**
     * Several methods below write the table name out literally rather than using tableName, so a
     * rename must change both.
     */
    public GroupChatMessageDao() {
        super("dbn_groupchat_message");
    }

    public static GroupChatMessageDao getInstance() {
        if (instance == null) {
            instance = new GroupChatMessageDao();
        }
        return instance;
    }

    /**
     * getByMsgId and every single-row update also match rows on msg_msgid.
     */
    @Override
    public String getPrimaryKeyColumn() {
        return "msg_msgid";
    }

    /**
     * Insert-or-replace keyed on the message id, then a refresh of the recent list. Returns the
     * row id from insertReplace, or -1 if it was never set; the list is touched only when that id
     * is positive.
     */
    public long saveMessage(ChatRoomMessage model) {
        long RowIndex = -1;
        // The empty ContentValues is replaced on the next line; only the mapped values are
        // written.
        ContentValues initialValues = new ContentValues();
        initialValues = toContentValues(model);
        RowIndex = DbAccess.getInstance().insertReplace(tableName, initialValues);
        if (RowIndex > 0) {
            // 加入到最近会话列表
            ChatMessageList chatMsgListModel = toChatMessageList(model);

            // Re-reading the stored row makes the list entry take the database msg_state. This
            // overrides the 0 that toChatMessageList forces for source "1".
            ChatRoomMessage chatRoomMsg = getByMsgId(model.getmsg_msgid());
            if (chatRoomMsg != null) {

                chatMsgListModel.setmsgList_state(chatRoomMsg.getmsg_state());
            }

            // Goes through saveMessageList, so a failure while saving the list entry is logged and
            // the row id is still returned.
            saveMessageList(chatMsgListModel);
        }
        return RowIndex;
    }

    /**
     * Same write as saveMessage, but it keeps the unread count of any existing list entry. It
     * calls ChatMessageListDao.save directly, so exceptions from that save reach the caller.
     */
    public long saveMessageAndUpdateList(ChatRoomMessage model) {
        long RowIndex = -1;
        ContentValues initialValues = new ContentValues();
        initialValues = toContentValues(model);
        RowIndex = DbAccess.getInstance().insertReplace(tableName, initialValues);
        if (RowIndex > 0) {
            // 加入到最近会话列表
            ChatMessageList chatMsgListModel = toChatMessageList(model);

            ChatRoomMessage chatRoomMsg = getByMsgId(model.getmsg_msgid());
            if (chatRoomMsg != null) {

                chatMsgListModel.setmsgList_state(chatRoomMsg.getmsg_state());
            }
            // Looks up the current list entry by the key ChatMessageListDao builds from the new
            // model. Without this, the fresh entry would replace the stored unread count.
            ChatMessageList chatMsgListCachModel = ChatMessageListDao.getInstance().findByKey(ChatMessageListDao.getInstance().buildKey(chatMsgListModel));
            if (chatMsgListCachModel != null) {
                chatMsgListModel.setmsgList_UnReadCount(chatMsgListCachModel.getmsgList_UnReadCount());
            }
            ChatMessageListDao.getInstance().save(chatMsgListModel, false);
        }
        return RowIndex;
    }

    /**
     * Projects a message onto a recent-list entry. The room id becomes the public id, the account
     * type is GroupChat, and top is fixed at 1. Every type whose isMessage() is true is filed
     * under the generic "msg" type; others keep their own name.
     */
    public ChatMessageList toChatMessageList(ChatRoomMessage model) {
        ChatMessageList chatMsgList = new ChatMessageList();

        chatMsgList.setmsg_msgid(model.getmsg_msgid());
        chatMsgList.setmsgList_property(model.getmsg_property());
        chatMsgList.setmsgList_content(model.getmsg_content());
        chatMsgList.setmsgList_account_type(ChatAccountType.GroupChat.toString());
        chatMsgList.setmsgList_from(model.getmsg_from());
        chatMsgList.setmsgList_to(model.getmsg_to());
        chatMsgList.setmsgList_msgType(model.getmsg_msgtype().getName());
        chatMsgList.setmsgList_publicid(model.msg_roomid);
        chatMsgList.setmsgList_datetime(model.getmsg_datetime());
        // Concatenating with "" turns the source into a String, so a null source is stored as the
        // text "null".
        chatMsgList.setmsgList_Source(model.getmsg_source() + "");
        chatMsgList.setmsgList_top(1);

        if (model.getmsg_msgtype().isMessage()) {
            chatMsgList.setmsgList_type(NxinChatMessageTypeEnum.msg.getName());
        } else {
            chatMsgList.setmsgList_type(model.getmsg_msgtype().getName());
        }

        // A message whose source is "1" gets list state 0, and any other source copies the message
        // state. A null source throws NullPointerException here.
        if(model.getmsg_source().equals("1")){
            chatMsgList.setmsgList_state(0);
        }else {
            chatMsgList.setmsgList_state(model.getmsg_state());
        }

        return chatMsgList;
    }

    /**
     * Saves one list entry and logs the row index and content. Any exception is logged and
     * swallowed, so callers never see a failure.
     */
    public void saveMessageList(ChatMessageList chatMsgList) {
        long RowIndex = -1;
        try {
            RowIndex = ChatMessageListDao.getInstance().save(chatMsgList);
            MyLogUtil.write(getClassName() + "--savaMsgList--" + RowIndex + "--" + chatMsgList.getmsgList_content());
        } catch (Exception ext) {
            MyLogUtil.write(ext);
        }
    }

    /**
     * 更新消息阅读状态
     */
    public int updateIsRead(String msg_msgid, int msg_isRead) {
        ContentValues initialValues = new ContentValues();
        int RowIndex = -1;

        try {
            initialValues.put("msg_isRead", msg_isRead + "");
            if (DbAccess.getInstance().updateRows("dbn_groupchat_message", initialValues,
                    "msg_msgid=?", new String[]{msg_msgid + ""}) > 0) {
                RowIndex = 1;
            }

        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return RowIndex;
    }


    /**
     * 更新消息状态
     */
    public synchronized int updateState(String msg_msgid, int msg_state) {
        ContentValues initialValues = new ContentValues();
        int RowIndex = -1;
        try {
            initialValues.put("msg_state", msg_state);
            if (DbAccess.getInstance().updateRows("dbn_groupchat_message", initialValues, "msg_msgid=?",
                    new String[]{msg_msgid + ""}) > 0) {
                RowIndex = 1;
                ChatMessageListDao.getInstance().updateStateByMsgId(msg_msgid,msg_state);
            }

        } catch (Exception ext) {
            ext.printStackTrace();
        }

        return RowIndex;
    }

    /**
     * 把状态为2的消息改为状态1
     */
    public int resetSendingStates() {
        ContentValues initialValues = new ContentValues();
        int RowIndex = -1;

        try {
            initialValues.put("msg_state", "1");
            RowIndex = DbAccess.getInstance().updateRows("dbn_groupchat_message", initialValues, "msg_state='2'", null);

        } catch (Exception ext) {
            ext.printStackTrace();
        }

        return RowIndex;
    }

    /**
     * 更新URL
     */
    public int updateUrl(String msg_msgid, String msg_url) {
        ContentValues initialValues = new ContentValues();
        int RowIndex = -1;
        initialValues.put("msg_url", msg_url);
        if (DbAccess.getInstance().updateRows("dbn_groupchat_message", initialValues,
                "msg_msgid=?", new String[]{msg_msgid + ""}) > 0) {
            RowIndex = 1;
        }
        return RowIndex;
    }

    /**
     * 更新本地缓存路径
     */
    public int updatePath(String msg_msgid, String filePath) {
        ContentValues initialValues = new ContentValues();
        int RowIndex = -1;
        initialValues.put("msg_path", filePath);
        if (DbAccess.getInstance().updateRows("dbn_groupchat_message", initialValues,
                "msg_msgid=?", new String[]{msg_msgid + ""}) > 0) {
            RowIndex = 1;
        }

        return RowIndex;
    }

    /**
     * The message is read before the delete because updateChatListAfterDelete needs its room id
     * and msg id. For an unknown id nothing is deleted and the list is left alone.
     */
    @Override
    public void deleteById(String id) {

        ChatRoomMessage msg_model = getByMsgId(id);
        if (msg_model != null) {
            super.deleteById(id);
            updateChatListAfterDelete(msg_model);
        }
    }

    /**
     * Removes every message of the room and returns the count that deleteWhere reports. The recent
     * list and its events are not updated here.
     */
    public int deleteByRoom(String msg_roomid) {
        int result = 0;
        String whereClause = " msg_roomid=? ";
        String[] whereArgs = {msg_roomid};
        result = DbAccess.getInstance().deleteWhere(tableName, whereClause, whereArgs);

        return result;
    }

    /**
     * 删除消息，维护最近联系人
     */
    private void updateChatListAfterDelete(ChatRoomMessage msg_model) {
        ChatMessageList model = new ChatMessageList();
        model.setmsgList_publicid(msg_model.getmsg_roomid());
        model.setmsgList_account_type(ChatAccountType.GroupChat.toString());

        // 删除最近会话列表
       if(countByRoom(msg_model.getmsg_roomid())<=0){
           model.setmsgList_content("");
           ChatMessageListDao.getInstance().deleteByPublicId(msg_model.getmsg_roomid());
           String msgid=msg_model.getmsg_msgid();
           model.setmsg_msgid(msgid);
           EventIMManager.postDeleteLastMsg(model);
       }else{
           // getLatestByRoom also ignores filterCondition, so the entry may come from a row the
           // paged views hide. Saving it through toChatMessageList resets the unread count the
           // model carries.
           ChatRoomMessage chatmodel = getLatestByRoom(msg_model.getmsg_roomid());
           if (chatmodel != null) {
               model = toChatMessageList(chatmodel);
               ChatMessageListDao.getInstance().save(model);
           }else {
               ChatMessageListDao.getInstance().deleteByPublicId(msg_model.getmsg_roomid());
           }
       }

    }

    /**
     * Maps a message to column values; cursorToMessage is its inverse. Content is HTML-encoded
     * here and decoded when read. msg_id is not written. Height and width share one column: height
     * 480 and width 640 are stored as "480,640".
     */
    protected ContentValues toContentValues(ChatRoomMessage model) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("msg_conten", StringUtil.HtmlEncode(model.getmsg_content()));
        initialValues.put("msg_msgid", model.getmsg_msgid());
        initialValues.put("msg_from", model.getmsg_from());
        initialValues.put("msg_to", model.getmsg_to());
        initialValues.put("msg_url", model.getmsg_url());
        initialValues.put("msg_isRead", model.getmsg_isRead());
        initialValues.put("msg_msgtype", model.getmsg_msgtype().getName());
        initialValues.put("msg_roomid", model.msg_roomid);
        initialValues.put("msg_datetime", model.getmsg_datetime());
        initialValues.put("msg_source", model.getmsg_source());
        initialValues.put("msg_property", model.getmsg_property());
        initialValues.put("msg_path", model.getmsg_path());
        initialValues.put("msg_state", model.getmsg_state());
        initialValues.put("msg_type", model.getmsg_type());
        initialValues.put("msg_body", model.msg_body);
        initialValues.put("msg_topic", model.msg_topic);
        initialValues.put("msg_toJID", model.msg_toJID);
        initialValues.put("msg_fromJID", model.msg_fromJID);
        initialValues.put("msg_fromName", model.getmsg_fromName());
        initialValues.put("msg_fromIcon", model.getmsg_fromIcon());
        initialValues.put("msg_size", model.getmsg_size());
        initialValues.put("msg_gifpath", model.getmsg_gifPath());
        initialValues.put("msg_ratio", model.getMsg_videoRatio());
        initialValues.put("img_size", model.getMsg_height() + "," + model.getMsg_width());
        return initialValues;
    }

    /**
     * Binds the id as a query argument and maps the single row through cursorToMessage.
     */
    public ChatRoomMessage getByMsgId(String msg_msgid) {
        String sql = "select  * from dbn_groupchat_message"
                + " where  msg_msgid=? ";
        return (ChatRoomMessage) DbAccess.getInstance().queryOne(
                new RowMapper() {
                    @Override
                    public Object mapRow(Cursor cursor) {
                        return toRow(cursor);
                    }

                    public ChatRoomMessage toRow(Cursor cursor) {
                        return cursorToMessage(cursor);
                    }
                },
                sql, new String[]{msg_msgid});
    }

    /**
     * Picks the row with the largest msg_datetime in the room, with no filterCondition and no cast
     * of the column.
     */
    public ChatRoomMessage getLatestByRoom(String roomid) {
        String sql = "select  * from " +
                getTableName()
                + " where msg_roomid =? order by  "
                + "msg_datetime desc  LIMIT 1 ";
        return (ChatRoomMessage) queryOneWithArgs(sql, new String[]{roomid});
    }

    /**
     * 从数据库中分页获取最近的pageSize条消息
     *
     * @param msg_roomid 群聊ID
     * @param fromIndex  需要加载的消息偏移索引
     * @param pageSize   一页消息的条数
     */
    public List<ChatRoomMessage> getRecentPage(String msg_roomid, long fromIndex, int pageSize) {

        List<ChatRoomMessage> Messages = null;

        if (StringUtil.empty(msg_roomid)) {
            return null;
        }

        String sql = "select * from dbn_groupchat_message"
                + " where "
                + "msg_roomid=? and " + filterCondition
                + "order by cast(msg_datetime as long)" + " desc limit ? , ? ";

        String[] value = {msg_roomid + "", fromIndex + "", pageSize + ""};
        Messages = DbAccess.getInstance().queryList(new RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toRow(cursor);
            }

            public ChatRoomMessage toRow(Cursor cursor) {
                return cursorToMessage(cursor);

            }
        }, sql, value);
        // The query runs newest-first, so reversing hands the page back in chronological order.
        Collections.reverse(Messages);

        return Messages;
    }


    /**
     * 从数据库中分页获取pageSize条比fromIndex时间早的消息
     *
     * @param msg_roomid 群聊ID
     * @param pageSize   一页消息的条数
     */
    public List<ChatRoomMessage> getOlderPage(String msg_roomid, long fromIndex, int pageSize) {

        List<ChatRoomMessage> Messages = null;

        if (StringUtil.empty(msg_roomid)) {
            return null;
        }

        String sql = "select * from dbn_groupchat_message"
                + " where "
                + "msg_roomid=? and " + filterCondition
                + " and msg_datetime<?"
                + " order by msg_datetime  desc limit ?  ";

        String[] value = {msg_roomid + "",
                fromIndex + "", pageSize + ""};

        Messages = queryList(sql, value);
        Collections.reverse(Messages);


        return Messages;
    }

    /**
     * 从数据库中按时间升序分页获取消息
     *
     * @param msg_roomid 群聊ID
     * @param fromIndex  需要加载的消息偏移索引
     * @param pageSize   一页消息的条数
     */
    public List<ChatRoomMessage> getPageAsc(String msg_roomid, int fromIndex, int pageSize) {

        List<ChatRoomMessage> Messages = null;

        if (StringUtil.empty(msg_roomid)) {
            return null;
        }

        String sql = "select * from dbn_groupchat_message"
                + " where "
                + "msg_roomid=? and " + filterCondition
                + " order by cast(msg_datetime as long) asc limit ? , ? ";

        String[] value = {msg_roomid + "", fromIndex + "", pageSize + ""};
        Messages = DbAccess.getInstance().queryList(new RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toRow(cursor);
            }

            public ChatRoomMessage toRow(Cursor cursor) {
                return cursorToMessage(cursor);

            }
        }, sql, value);


        return Messages;
    }

    /**
     * 从数据库中获取msg_id大于等于指定值的消息
     *
     * @param msg_roomid 群聊ID
     * @param msg_id     最新消息的数据库索引(>=)
     */
    public List<ChatRoomMessage> getMessagesFromId(String msg_roomid, int msg_id) {

        List<ChatRoomMessage> Messages = null;

        if (StringUtil.empty(msg_roomid)) {
            return null;
        }

        String sql = "select * from dbn_groupchat_message"
                + " where "
                + "msg_roomid=? " +
                "and msg_id>=?";

        String[] value = {msg_roomid + "", msg_id + ""};
        Messages = DbAccess.getInstance().queryList(new RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toRow(cursor);
            }

            public ChatRoomMessage toRow(Cursor cursor) {
                return cursorToMessage(cursor);

            }
        }, sql, value);


        return Messages;
    }

    /**
     * 从数据库中分页获取msg_id小于等于maxID的消息
     *
     * @param msg_roomid 群聊ID
     * @param fromIndex  需要加载的消息偏移索引
     * @param pageSize   一页消息的条数
     * @param maxID      消息最大msg_id
     */
    public List<ChatRoomMessage> getPageBeforeId(String msg_roomid, int fromIndex, int pageSize, int maxID) {

        List<ChatRoomMessage> Messages = null;

        if (StringUtil.empty(msg_roomid)) {
            return null;
        }

        String sql = "select * from dbn_groupchat_message"
                + " where  "
                + "msg_roomid=? and "
                + filterCondition + " and "
                + "msg_id<=?  "
                + "  order by msg_id desc limit ? , ? ";

        String[] value = {msg_roomid + "", maxID + "", fromIndex + "", pageSize + ""};
        Messages = DbAccess.getInstance().queryList(new RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toRow(cursor);
            }

            public ChatRoomMessage toRow(Cursor cursor) {
                return cursorToMessage(cursor);

            }
        }, sql, value);

        if (Messages != null) {
            Collections.reverse(Messages);
        }

        return Messages;
    }

    /**
     * Returns one path string per visible message of the given type in the room, in ascending
     * msg_id order. For ImagePathSource.path it prefers the local msg_path when msg_source is "0"
     * and otherwise msg_url. An empty choice falls back to msg_url. Other sources always use
     * msg_url.
     */
    public List<String> getPathList( String msg_roomid, final ImagePathSource type, String msgType) {

        List<String> Messages = null;

        if (StringUtil.empty(msg_roomid)) {
            return null;
        }

        String sql = "select * from dbn_groupchat_message"
                + " where  "
                + "msg_roomid=? "
                + " and msg_msgtype=? "
                + "  and " + filterCondition
                + "  " + "  order by msg_id desc ";

        Messages = DbAccess.getInstance().queryList(new RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toPath(cursor);
            }

            public String toPath(Cursor cursor) {
                try {
                    String path;
                    if (type.equals(ImagePathSource.path)) {
                        if (cursor.getString(cursor.getColumnIndex("msg_source")).equals("0")) {
                            path = cursor.getString(cursor.getColumnIndex("msg_path"));
                        } else {
                            path = cursor.getString(cursor.getColumnIndex("msg_url"));
                        }

                        if (StringUtil.empty(path)) {
                            path = cursor.getString(cursor.getColumnIndex("msg_url"));
                        }

                    } else {
                        path = cursor.getString(cursor.getColumnIndex("msg_url"));
                    }
                    MyLogUtil.i(getClassName() + path);
                    return path;
                } catch (Exception ext) {
                    MyLogUtil.write(ext);
                }
                return "";
            }
        }, sql, new String[]{msg_roomid, msgType});

        // Rows were fetched newest-first by msg_id; reversing gives oldest-first paths.
        Collections.reverse(Messages);

        return Messages;
    }


    /**
     * 根据群聊ID获取消息数量
     */
    public int countByRoom(String msg_roomid) {
        String sql = "select count(*)  from  dbn_groupchat_message" +
                " where   msg_roomid=?    ";
        return DbAccess.getInstance().queryInt(sql, new String[]{msg_roomid + ""});
    }

    /**
     * 根据群聊ID获取最大消息msg_id
     */
    public int maxIdByRoom(String msg_roomid) {
        String sql = "select max(msg_id)"
                + "  from  dbn_groupchat_message"
                + " where   msg_roomid=?   and " + filterCondition + "  ";
        return DbAccess.getInstance().queryInt(sql, new String[]{msg_roomid + ""});
    }

    /**
     * Substring search over stored content across every room, limited to rows whose msg_type is
     * 'msg', highest msg_id first. The value goes in as a bound argument, but % and _ inside it
     * still act as LIKE wildcards.
     */
    public List<ChatRoomMessage> searchByContent(String value) {
        String strField = "msg_conten like ? and msg_type='msg'";

        return queryOrdered(strField, new String[]{"%" + value + "%"}, "msg_id");

    }

    /**
     * strField and order are pasted into the SQL as given, while strFieldValueList is bound to the
     * ? placeholders in strField. An empty strField gives no WHERE clause. An empty order gives no
     * ORDER BY; otherwise the order column is always sorted descending.
     */
    public List<ChatRoomMessage> queryOrdered(String strField, String[] strFieldValueList,
                                              String order) {
        String sql = "select * from dbn_groupchat_message "
                + (strField.equals("") ? "" : " where  " + strField + " ")
                + (order.equals("") ? "" : "order by  " + order + " desc");

        return DbAccess.getInstance().queryList(new RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toRow(cursor);
            }

            public ChatRoomMessage toRow(Cursor cursor) {
                return cursorToMessage(cursor);

            }
        }, sql, strFieldValueList);
    }

    /**
     * Fills a message column by column. The first exception, for example from a missing column, is
     * logged and the partly filled model is still returned. Fields set before the failure keep
     * their values and the rest stay at defaults.
     */
    protected ChatRoomMessage cursorToMessage(Cursor cursor) {
        ChatRoomMessage model = new ChatRoomMessage();

        try {

            model.setmsg_id(cursor.getInt(cursor.getColumnIndex("msg_id")));
            model.setmsg_content(StringUtil.HtmlDecode(cursor.getString(cursor.getColumnIndex("msg_conten"))));
            model.setmsg_msgid(cursor.getString(cursor.getColumnIndex("msg_msgid")));
            model.setmsg_from(cursor.getString(cursor.getColumnIndex("msg_from")));
            model.setmsg_to(cursor.getString(cursor.getColumnIndex("msg_to")));
            model.setmsg_url(cursor.getString(cursor.getColumnIndex("msg_url")));
            model.setmsg_isRead(cursor.getString(cursor.getColumnIndex("msg_isRead")));
            model.setmsg_msgtype(NxinChatMessageTypeEnum.getEnum(cursor.getString(cursor.getColumnIndex("msg_msgtype"))));
            model.setmsg_roomid(cursor.getString(cursor.getColumnIndex("msg_roomid")));
            model.setmsg_datetime(cursor.getLong(cursor.getColumnIndex("msg_datetime")));
            model.setmsg_source(cursor.getString(cursor.getColumnIndex("msg_source")));
            model.setmsg_property(cursor.getString(cursor.getColumnIndex("msg_property")));
            model.setmsg_path(cursor.getString(cursor.getColumnIndex("msg_path")));
            model.setmsg_state(cursor.getInt(cursor.getColumnIndex("msg_state")));
            model.setmsg_type(cursor.getString(cursor.getColumnIndex("msg_type")));

            model.setmsg_body(cursor.getString(cursor.getColumnIndex("msg_body")));
            model.setmsg_topic(cursor.getString(cursor.getColumnIndex("msg_topic")));
            model.setmsg_toJID(cursor.getString(cursor.getColumnIndex("msg_toJID")));
            model.setmsg_fromJID(cursor.getString(cursor.getColumnIndex("msg_fromJID")));
            model.setmsg_fromName(cursor.getString(cursor.getColumnIndex("msg_fromName")));
            model.setmsg_fromIcon(cursor.getString(cursor.getColumnIndex("msg_fromIcon")));

            model.msg_size = cursor.getString(cursor.getColumnIndex("msg_size"));
            model.msg_gifPath = cursor.getString(cursor.getColumnIndex("msg_gifpath"));
            model.msg_videoRatio = cursor.getString(cursor.getColumnIndex("msg_ratio"));
            String imgSize = cursor.getString(cursor.getColumnIndex("img_size"));
            // Height and width are restored only when the stored text splits into exactly two
            // parts. "480,640" gives height "480" and width "640", while an empty or one-part
            // value leaves both unset.
            if (!TextUtils.isEmpty(imgSize)) {
                String[] split = imgSize.split(",");
                if (split.length == 2) {
                    model.setMsg_height(split[0]);
                    model.setMsg_width(split[1]);
                }
            }


        } catch (Exception ext) {
            MyLogUtil.write(ext);
        }
        return model;
    }

    /**
     * Builds a single REPLACE statement as text with the same columns as toContentValues.
     * msg_state is the only value written unquoted, as a number. Because quote uses
     * String.valueOf, a null field becomes the text 'null' rather than SQL NULL.
     */
    public String toReplaceSql(ChatRoomMessage model) {
        String sql = "replace  INTO  dbn_groupchat_message("
                + "msg_conten,"
                + "msg_msgid,"
                + "msg_from,"
                + "msg_to,"
                + "msg_url,"
                + "msg_isRead,"
                + "msg_msgtype,"
                + "msg_roomid,"
                + "msg_datetime,"
                + "msg_source,"
                + "msg_property,"
                + "msg_path,"
                + "msg_state,"
                + "msg_type,"
                + "msg_body,"
                + "msg_topic,"
                + "msg_size,"
                + "msg_gifpath,"
                + "msg_toJID,"
                + "msg_fromJID,"
                + "msg_fromName,"
                + "msg_fromIcon,"
               + "msg_ratio,"
               + "img_size"

                + ") " + "VALUES " + "("
                + quote(StringUtil.HtmlEncode(model.getmsg_content())) + ","
                + quote(model.getmsg_msgid()) + "," + quote(model.getmsg_from()) + ","
                + quote(model.getmsg_to()) + "," + quote(model.getmsg_url()) + ","
                + quote(model.getmsg_isRead()) + ","
                + quote(model.getmsg_msgtype().getName()) + ","
                + quote(model.getmsg_roomid()) + "," + quote(model.getmsg_datetime()) + ","
                + quote(model.getmsg_source()) + ","
                + quote(model.getmsg_property()) + ","
                + quote(model.getmsg_path()) + "," + model.getmsg_state() + ","
                + quote(model.getmsg_type()) + ","
                + quote(model.getmsg_body()) + ","
                + quote(model.getmsg_topic()) + ","
                + quote(model.getmsg_size()) + ","
                + quote(model.getmsg_gifPath()) + ","
                + quote(model.getmsg_toJID()) + ","
                + quote(model.getmsg_fromJID()) + ","
                + quote(model.getmsg_fromName()) + ","
                + quote(model.getmsg_fromIcon()) + ","
                + quote(model.getMsg_videoRatio()) + ","
                + quote(model.getMsg_height() + "," + model.getMsg_width()) + ");";

        return sql;
    }

    /**
     * sqlEscapeString wraps the text in single quotes and doubles any embedded quote, so O'Neil
     * becomes 'O''Neil'.
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


    /**
     * Returns the first image message whose msg_url equals the given url, or null when none
     * exists. The query has no ORDER BY, so with duplicates the row picked is whichever comes
     * first.
     */
    public ChatRoomMessage getImageByUrl(String url) {
        ChatRoomMessage msg = null;
        String sql = "select * from " + getTableName() + " where "
                + "msg_msgtype = '"
                + NxinChatMessageTypeEnum.img.getName()
                + "' and msg_url"
                + " = ?";
        List<ChatRoomMessage> msgList = queryList(sql, new String[]{url + ""});
        if (msgList == null || msgList.size() == 0) {
            return null;
        } else {
            msg = msgList.get(0);
            return msg;
        }
    }

    /**
     * Returns the newest msg_datetime in the room plus 10, or 0 for a room with no messages. A
     * latest datetime of 1000 gives 1010.
     */
    public long getLastTime(String publicAttributeID) {
        String sql = "select * from " + getTableName() + " where msg_roomid =? order by msg_datetime desc limit 0,1";
        ChatRoomMessage model = (ChatRoomMessage) queryOneWithArgs(sql, new String[]{publicAttributeID + ""});
        if (model == null) {
            return 0;
        } else {
            return model.getmsg_datetime() + 10;
        }

    }
}
