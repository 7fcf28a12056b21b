/*
 * Stores public-account chat messages in the table dbn_PublicAccount_chat_message through
 * DbAccess, and keeps the conversation summary rows held by ChatMessageListDao in step with them.
 * buildValues and readMessage are the write and read mappings that every insert, update and query
 * goes through: content is HTML-encoded going in and decoded coming out. saveMessage first marks
 * the message's source, writes the row, and then pushes a summary built by toChatMessageList into
 * the chat list. deleteById removes a row and then rebuilds or clears that summary in
 * refreshChatList. Most paged loaders query newest first with LIMIT and then reverse the list, so
 * callers get the oldest message first.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorravex.OAConnect.data.ChatAccountType;
import com.dorravex.OAConnect.data.ImagePathSource;
import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.DBNMsgTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access object for one table. The two overrides below route BaseTableDao's generic row hooks
 * to buildValues and readMessage, so rows read through the base class (queryOne, getTableName,
 * super.deleteById) produce the same models as the queries written here.
 */
public class PublicAccountMessageDao extends BaseTableDao {


    /**
     * Casts without a check, so any argument that is not a PublicAccount_ChatMessage throws
     * ClassCastException.
     */
    @Override
    public ContentValues toContentValues(Object obj) {
        return buildValues((PublicAccount_ChatMessage) obj);
    }

    /**
     * Uses the same mapping as every query in this class, so base-class reads and local reads
     * return identical models.
     */
    @Override
    public Object fromCursor(Cursor cursor) {
        return readMessage(cursor);
    }


    /**
     * Shared instance, created on the first call to getInstance and then reused.
     */
    private static PublicAccountMessageDao instance = null;


    /**
     * Projection used by the paged and filtered loaders. It names every column that readMessage
     * reads. A column added to readMessage must also be added here; otherwise getColumnIndex
     * returns -1 for it, and reading index -1 from the cursor throws.
     */
    private static String columns ="msg_id,msg_msgid,msg_content,msg_url,msg_from,msg_to,msg_property,msg_isRead,msg_datetime,msg_source,msg_path,msg_state,msg_body,msg_msgtype,msg_publicid,msg_size,msg_gifpath,msg_ratio";

    public PublicAccountMessageDao(){
        // Passes the table name to BaseTableDao; getTableName returns it in the hand-built queries
        // further down.
        super("dbn_PublicAccount_chat_message");
    }

    @Override
    public String getPrimaryKeyColumn(){
        return "msg_msgid";
    }


    /**
     * Creates the instance on the first call and returns the same one afterwards. The constructor
     * is public, so other code can still create separate instances.
     */
    public static PublicAccountMessageDao getInstance() {
        if (instance == null) {
            instance = new PublicAccountMessageDao();
        }
        return instance;
    }

    /**
     * Mutates the caller's model: msg_source is set before mapping, so both the stored row and the
     * chat-list summary carry it. A message is marked "0" when its sender equals getUsername() and
     * "1" otherwise. The chat list is touched only when insertReplace returns a positive id, so a
     * failed write leaves the summary unchanged. The raw id is returned to the caller either way.
     */
    public synchronized long saveMessage(final PublicAccount_ChatMessage model) {
        ContentValues initialValues = new ContentValues();
        // equals is called on the sender, so a model with a null msg_from throws
        // NullPointerException before anything is written.
        if (model.getmsg_from().equals(getUsername())) {
            model.setmsg_source("0");
        } else {
            model.setmsg_source("1");
        }
        initialValues = buildValues(model);
        long long_id = DbAccess.getInstance().insertReplace("dbn_PublicAccount_chat_message", initialValues);
        // Non-positive results skip updateChatList.
        if (long_id > 0) {
            ChatMessageList chatMsgListModel = toChatMessageList(model);
            updateChatList(chatMsgListModel);
        }
        return long_id;

    }

    public ChatMessageList toChatMessageList(PublicAccount_ChatMessage model) {
        ChatMessageList chatMsgList = new ChatMessageList();
        chatMsgList.setmsg_msgid(model.getmsg_msgid());
        chatMsgList.setmsgList_property(model.getmsg_property());
        chatMsgList.setmsgList_content(model.getmsg_content());
        chatMsgList.setmsgList_account_type(ChatAccountType.PublicAccount.toString());
        chatMsgList.setmsgList_from(model.getmsg_from());
        chatMsgList.setmsgList_to(model.getmsg_to());
        chatMsgList.setmsgList_msgType(model.getmsg_msgtype().getName());
        chatMsgList.setmsgList_publicid(model.getmsg_publicid());
        chatMsgList.setmsgList_datetime(model.getmsg_datetime());
        chatMsgList.setmsgList_Source(model.getmsg_source() + "");
        chatMsgList.setmsgList_top(1);

        // Any type whose isMessage() is true collapses to the single summary type named by
        // NxinChatMessageTypeEnum.msg. Every other type, for example a non-message notice type,
        // keeps its own name.
        if (model.getmsg_msgtype().isMessage())
            chatMsgList.setmsgList_type(NxinChatMessageTypeEnum.msg.getName());
        else
            chatMsgList.setmsgList_type(model.getmsg_msgtype().getName());
        // The send state is copied only for messages marked "0" by saveMessage. Every other
        // message gets state 0 in the summary, whatever its stored msg_state is.
        if (model.getmsg_source().equals("0")) {
            chatMsgList.setmsgList_state(model.getmsg_state());
        } else {
            chatMsgList.setmsgList_state(0);
        }
        return chatMsgList;
    }

    /**
     * Synchronized on this DAO instance, the same monitor used by saveMessage and updateState. A
     * save and its summary write therefore cannot interleave with another save or state change
     * made through the same instance. The call from saveMessage re-enters the monitor it already
     * holds.
     */
    public synchronized void updateChatList(ChatMessageList chatMsgList) {
        ChatMessageListDao dao = ChatMessageListDao.getInstance();
        dao.save(chatMsgList);

    }

    /**
     * Matches the row by the numeric msg_id, which is concatenated into the where clause, and
     * rewrites every other column from buildValues. buildValues leaves out msg_id, so the id
     * itself never changes. Returns that msg_id when at least one row changed and -1 otherwise.
     * Unlike saveMessage, it does not update the chat-list summary.
     */
    public long updateMessage(final PublicAccount_ChatMessage model) {
        ContentValues initialValues = new ContentValues();
        long RowIndex = -1;// -1失败 成功时为msg_id
        initialValues = buildValues(model);
        if (DbAccess.getInstance().updateRows("dbn_PublicAccount_chat_message", initialValues, "msg_id=" + model.getmsg_id(), null) > 0) {
            RowIndex = model.getmsg_id();
        }
        return RowIndex;

    }

    /**
     * 根据message id修改消息已读
     */
    public int updateReadState(final String msg_msgid, final int msg_isRead) {
        ContentValues initialValues = new ContentValues();
        int RowIndex = -1;// -1失败 1成功
        initialValues.put("msg_isRead", msg_isRead);
        if (DbAccess.getInstance().updateRows("dbn_PublicAccount_chat_message", initialValues, "msg_msgid=?", new String[]{"" + msg_msgid}) > 0) {
            RowIndex = 1;
        }
        return RowIndex;
    }

    /**
     * 根据message id修改消息发送状态
     */
    public synchronized int updateState(final String msg_msgid, final int msg_state) {
        ContentValues initialValues = new ContentValues();
        int RowIndex = -1;// -1失败 1成功
        try {
            initialValues.put("msg_state", msg_state);

            if (DbAccess.getInstance().updateRows("dbn_PublicAccount_chat_message", initialValues, "msg_msgid=?", new String[]{"" + msg_msgid})>0) {
                RowIndex=1;
                ChatMessageListDao.getInstance().updateStateByMsgId(msg_msgid,msg_state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return RowIndex;
    }

    /**
     * Bulk-changes every row whose msg_state is 2 to state 1. The filter is a fixed literal and
     * has no parameters. This method is not synchronized and does not touch the chat list. It
     * returns -1 both on an exception and when no row was in state 2.
     */
    public int resetSendingStates() {
        ContentValues initialValues = new ContentValues();
        int RowIndex = -1;// -1失败 1成功
        try {
            initialValues.put("msg_state", "1");

            if (DbAccess.getInstance().updateRows("dbn_PublicAccount_chat_message", initialValues, " msg_state='2'", null) > 0) {
                RowIndex = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return RowIndex;
    }

    /**
     * 根据message id修改文件路径url
     */
    public int updateUrl(final String msg_msgid, final String msg_url) {
        ContentValues initialValues = new ContentValues();
        int RowIndex = -1;// -1失败 1成功
        try {
            initialValues.put("msg_url", msg_url);
            if (DbAccess.getInstance().updateRows("dbn_PublicAccount_chat_message", initialValues, "msg_msgid=?", new String[]{"" + msg_msgid}) > 0) {
                RowIndex = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return RowIndex;
    }

    /**
     * 根据message id修改文件路径path
     */
    public int updatePath(final String msg_msgid, final String filePath) {
        ContentValues initialValues = new ContentValues();
        int RowIndex = -1;// -1失败 1成功
        try {
            initialValues.put("msg_path", filePath);
            if (DbAccess.getInstance().updateRows("dbn_PublicAccount_chat_message", initialValues, "msg_msgid=?", new String[]{"" + msg_msgid}) > 0) {
                RowIndex = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return RowIndex;
    }


    /**
     * Deletes by the numeric row id and, unlike deleteById, leaves the chat-list summary as it is.
     */
    public void deleteByRowId(String msg_id) {
        DbAccess.getInstance().deleteByField("dbn_PublicAccount_chat_message", "msg_id", msg_id);
    }

    /**
     * Removes every message of one public account without refreshing the chat list.
     * deleteByAccount below deletes the same rows but also returns the count that deleteWhere
     * reports.
     */
    public void deleteByPublicId(String publicid) {
        DbAccess.getInstance().deleteByField("dbn_PublicAccount_chat_message", "msg_publicid", publicid);
    }

    /**
     * 根据message id删除消息
     */
    @Override
    public void deleteById(final String id) {
        PublicAccount_ChatMessage msg_model =findByMsgId(id);
        if (msg_model != null) {
            super.deleteById(id);
            refreshChatList(msg_model);
        }

    }
    /**
     * 删除该公共账号下的消息
     */
    public int deleteByAccount(String AccountID) {
        String whereClause = " msg_publicid=? ";
        String[] whereArgs = new String[]{AccountID};
        return DbAccess.getInstance().deleteWhere("dbn_PublicAccount_chat_message", whereClause, whereArgs);
    }

    /**
     * 根据双方ID删除消息
     */
    public int deleteChatBetween(String fromUser, String toUser ) {
        // An empty sender returns 0 without any query. Otherwise this deletes from
        // dbn_chat_message, not from this DAO's table, and matches the pair in both directions:
        // fromUser to toUser and toUser to fromUser.
        if (!StringUtil.empty(fromUser)) {
            String  whereClause = "(msg_from=? and msg_to=? )"
                    + "or (msg_from=? and msg_to=?) ";
            String[] whereArgs = new String[]{fromUser + "", toUser + "", toUser + "", fromUser + ""};
            return DbAccess.getInstance().deleteWhere("dbn_chat_message", whereClause, whereArgs);
        } else {
            return 0;
        }
    }

    /**
     * Recomputes the conversation summary after a delete. When no messages remain between the two
     * parties, it blanks the summary content and posts a delete-last-message event carrying the
     * removed message's id. Otherwise it rebuilds the summary from the newest remaining message of
     * the same public id.
     */
    private void refreshChatList(PublicAccount_ChatMessage msg_model) {
        int count;
        ChatMessageList model = new ChatMessageList();
        model.setmsgList_publicid(msg_model.getmsg_publicid());
        model.setmsgList_account_type(ChatAccountType.PublicAccount.toString());
        // countConversation matches both directions, so passing to and from swapped gives the same
        // count. Deleting an A-to-B message counts the remaining A-to-B and B-to-A rows together.
        count = countConversation(msg_model.getmsg_to(), msg_model.getmsg_from());
        if (count <= 0) {
            model.setmsgList_content("");
           // The model carries only the public id, the account type and empty content at this
           // point, so updateContent receives just enough to locate and blank the summary.
           ChatMessageListDao.getInstance().updateContent(model);
            String msgid = msg_model.getmsg_msgid();
            // The id is set after updateContent, so the event carries the deleted message's id.
            model.setmsg_msgid(msgid);
            EventIMManager.postDeleteLastMsg(model);
        } else {
            PublicAccount_ChatMessage chatmodel = findLatestByPublicId(msg_model.getmsg_publicid());
            if (chatmodel != null) {
                // Replaces the partial model with a full summary, so the content, time, type and
                // state all come from the new newest message.
                model = toChatMessageList(chatmodel);
                ChatMessageListDao.getInstance().save(model);
            } else {
                // Reached when rows remain between the two parties but none of them carry this
                // public id. The summary is then blanked the same way as when no rows remain.
                model.setmsgList_content("");
                ChatMessageListDao.getInstance().updateContent(model);
            }
        }
    }
    /**
     * Maps every stored column except msg_id, so updateMessage keeps the row's id and an insert
     * leaves msg_id to the database. Content is HTML-encoded, as in buildInsertSql, and readMessage
     * HTML-decodes it on every read.
     */
    public ContentValues buildValues(PublicAccount_ChatMessage model) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("msg_msgid", model.getmsg_msgid());
        initialValues.put("msg_content", StringUtil.HtmlEncode(model.getmsg_content()));
        initialValues.put("msg_url", model.getmsg_url());
        // from and to pass through StringUtil.Replace_Clent_Source here. buildInsertSql writes
        // them without that call.
        initialValues.put("msg_from", StringUtil.Replace_Clent_Source(model.getmsg_from()));
        initialValues.put("msg_to", StringUtil.Replace_Clent_Source(model.getmsg_to()));
        initialValues.put("msg_property", model.getmsg_property());
        initialValues.put("msg_isRead", model.getmsg_isRead());
        initialValues.put("msg_datetime", model.getmsg_datetime());
        initialValues.put("msg_source", model.getmsg_source());
        initialValues.put("msg_path", model.getmsg_path());
        initialValues.put("msg_state", model.getmsg_state());
        initialValues.put("msg_body", model.getmsg_body());
        // Stores the type's getName(). A model with a null type throws NullPointerException at
        // this point.
        initialValues.put("msg_msgtype", model.getmsg_msgtype().getName());
        initialValues.put("msg_publicid", model.getmsg_publicid());
        initialValues.put("msg_size", model.getmsg_size());
        initialValues.put("msg_gifpath", model.getmsg_gifPath());
        initialValues.put("msg_ratio", model.getMsg_videoRatio());
        return initialValues;
    }
    /**
     * 获取消息
     */
    public PublicAccount_ChatMessage findByMsgId(String msg_msgid) {
        return (PublicAccount_ChatMessage) DbAccess.getInstance().queryOne(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return readRow(cursor);
            }

            // Forwards to readMessage, so all loaders share one row mapping.
            public PublicAccount_ChatMessage readRow(Cursor cursor) {
                return readMessage(cursor);
            }
        }, "select * from dbn_PublicAccount_chat_message where  msg_msgid=? ", new String[]{msg_msgid});

    }

    /**
     * Inlines the id into the SQL instead of binding it, with each single quote doubled. For
     * example, O'Hara becomes 'O''Hara', and a null id becomes the literal text null. Rows are
     * ordered by msg_datetime without a cast, unlike the paged loaders, and only the newest row is
     * kept.
     */
    public PublicAccount_ChatMessage findLatestByPublicId(String publicId){
       String sql = "select * from " + getTableName()  + " where msg_publicid='" + String.valueOf(publicId).replace("'", "''") + "' order by  msg_datetime desc  LIMIT 1 ";
       return (PublicAccount_ChatMessage) queryOne(sql);

    }


    /**
     * 载入最近的消息, 最新时间日期在最下
     */
    public List<PublicAccount_ChatMessage> loadRecentMessages(String publicAccountID, long fromIndex, int pageSize) {
        if (StringUtil.empty(publicAccountID))
            return null;
        List<PublicAccount_ChatMessage> list = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
                                                                                        @Override
                                                                                        public Object mapRow(Cursor cursor) {
                                                                                            return readRow(cursor);
                                                                                        }

                                                                                        public PublicAccount_ChatMessage readRow(Cursor cursor) {
                                                                                            return readMessage(cursor);
                                                                                        }
                                                                                    },
                "select " + columns + " from dbn_PublicAccount_chat_message where msg_publicid=? order by cast(msg_datetime as long) desc limit ? , ? ",
                new String[]{publicAccountID, fromIndex + "", pageSize + ""}
        );
        // Flips the newest-first page, so the most recent message ends up last.
        Collections.reverse(list);
        return list;
    }

    /**
     * maxId is compared against msg_datetime, not msg_id. Rows strictly earlier than it are taken
     * newest first, up to pageSize, and then reversed. With numeric datetimes 900, 950, 999 and
     * 1000, maxId 1000 and pageSize 2 return 950 then 999. There is no empty-id guard here.
     */
    public List<PublicAccount_ChatMessage> loadMessagesBefore(String publicAccountID,long maxId, int pageSize) {
        String sql = "select " + columns + " from dbn_PublicAccount_chat_message where msg_publicid=? and msg_datetime<?  order by msg_datetime desc limit ?";
        String[] values = new String[]{ publicAccountID, maxId + "", pageSize + ""};
        List<PublicAccount_ChatMessage> msgList = queryMessages(sql, values);
        Collections.reverse(msgList);
        return msgList;
    }

    /**
     * Runs caller-supplied SQL through the shared row mapping. The statement must select every
     * column that readMessage reads, such as the columns list.
     */
    public List<PublicAccount_ChatMessage> queryMessages(String sql, String[] values) {
        List<PublicAccount_ChatMessage> list = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return readRow(cursor);
            }

            public PublicAccount_ChatMessage readRow(Cursor cursor) {
                return readMessage(cursor);
            }
        }, sql, values);
        return list;
    }


    /**
     * 按时间升序载入消息，时间最旧在最上
     */
    public List<PublicAccount_ChatMessage> loadMessagesAscending(String publicAccountID, int fromIndex, int pageSize) {
        if (StringUtil.empty(publicAccountID))
            return null;
        List<PublicAccount_ChatMessage> list = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
                                                                                        @Override
                                                                                        public Object mapRow(Cursor cursor) {
                                                                                            return readRow(cursor);
                                                                                        }

                                                                                        public PublicAccount_ChatMessage readRow(Cursor cursor) {
                                                                                            return readMessage(cursor);
                                                                                        }
                                                                                    },
                "select " + columns + " from dbn_PublicAccount_chat_message where msg_publicid=? order by cast(msg_datetime as long) asc limit ? , ? ",
                new String[]{publicAccountID, fromIndex + "", pageSize + ""}
        );
        return list;

    }

    /**
     * 载入某id后的所有消息
     */
    public List<PublicAccount_ChatMessage> loadMessagesFromId(String publicAccountID, int msg_id) {
        if (StringUtil.empty(publicAccountID))
            return null;
        List<PublicAccount_ChatMessage> list = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
                                                                                        @Override
                                                                                        public Object mapRow(Cursor cursor) {
                                                                                            return readRow(cursor);
                                                                                        }

                                                                                        public PublicAccount_ChatMessage readRow(Cursor cursor) {
                                                                                            return readMessage(cursor);
                                                                                        }
                                                                                    },
                "select " + columns + " from dbn_PublicAccount_chat_message where msg_publicid=? and msg_id>=?",
                new String[]{publicAccountID, msg_id + ""}
        );

        return list;

    }


    /**
     * 分页载入不超过某id的消息，maxid不大于0时按msg_id分页
     */
    public List<PublicAccount_ChatMessage> loadMessagesUpToId(String publicAccountID, int fromIndex, int pageSize, int maxid) {
        if (StringUtil.empty(publicAccountID))
            return null;
        List<PublicAccount_ChatMessage> list = new ArrayList<PublicAccount_ChatMessage>();
        if (maxid > 0) {
            list = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
                                                        @Override
                                                        public Object mapRow(Cursor cursor) {
                                                            return readRow(cursor);
                                                        }

                                                        public PublicAccount_ChatMessage readRow(Cursor cursor) {
                                                            return readMessage(cursor);
                                                        }
                                                    },
                    "select " + columns + " from dbn_PublicAccount_chat_message where msg_publicid=? and msg_id<=? order by cast(msg_datetime as long) desc limit ? , ? ",
                    new String[]{publicAccountID, (maxid + 1) + "", fromIndex + "", pageSize + ""}
            );
            // This is the only loader that checks for a null list before reversing it.
            if (list != null)
                Collections.reverse(list);

        } else {
            list = loadMessagesPage(publicAccountID, fromIndex, pageSize);
        }

        return list;

    }





    /**
     * 分页查询某个公共账号里的消息
     */
    public List<PublicAccount_ChatMessage> loadMessagesPage(String publicid, int minpage, int maxpage) {
        List<PublicAccount_ChatMessage> list =
                DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
                                                     @Override
                                                     public PublicAccount_ChatMessage mapRow(Cursor cursor) {
                                                         return readMessage(cursor);
                                                     }
                                                 },
                        "select  " + columns + "  from dbn_PublicAccount_chat_message where msg_publicid=?   order by msg_id desc limit ? , ? ",
                        new String[]{"" + publicid, "" + minpage, "" + maxpage});
        Collections.reverse(list);
        return list;

    }


    /**
     * 查询 某个公共账号里的消息
     */
    public List<PublicAccount_ChatMessage> loadMessagesByType(DBNMsgTypeEnum msg_msgtype,
                                                              String msg_state,
                                                              String msg_publicid) {
        if (StringUtil.empty(msg_publicid))
            return null;

        List<PublicAccount_ChatMessage> list =
                DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
                                                     @Override
                                                     public PublicAccount_ChatMessage mapRow(Cursor cursor) {
                                                         return readMessage(cursor);
                                                     }
                                                 },
                        "select  " + columns + "  from dbn_PublicAccount_chat_message where msg_publicid=? and msg_msgtype=?  and msg_state=?  order by msg_id desc  ",
                        new String[]{"" + msg_publicid, "" + msg_msgtype.toString(), "" + msg_state});


        Collections.reverse(list);


        return list;

    }

    /**
     * 查询 某个公共账号里图片消息的路径
     */
    public List<String> listImagePaths(String msg_publicid, final ImagePathSource type) {
        if (StringUtil.empty(msg_publicid))
            return null;

        List<String> list =
                DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
                                                     @Override
                                                     public String mapRow(Cursor cursor) {
                                                         return readRow(cursor);
                                                     }

                                                     public String readRow(Cursor cursor) {
                                                         String filePath = "";
                                                         try {
                                                             if (type.equals(ImagePathSource.path)) {
                                                                 if (cursor.getString(cursor.getColumnIndex("msg_source")).equals("0")) {//自己的消息，读本地路径
                                                                     filePath = cursor.getString(cursor.getColumnIndex("msg_path"));
                                                                 } else {//别人的消息，读url
                                                                     filePath = cursor.getString(cursor.getColumnIndex("msg_url"));
                                                                 }

                                                                 if (StringUtil.empty(filePath)) {
                                                                     filePath = cursor.getString(cursor.getColumnIndex("msg_url"));
                                                                 }
                                                             } else {
                                                                 filePath = cursor.getString(cursor.getColumnIndex("msg_url"));
                                                             }
                                                         } catch (Exception ex) {
                                                             MyLogUtil.write(ex);
                                                             filePath = "";
                                                         }

                                                         return filePath;

                                                     }
                                                 },
                        "select  " + columns + "  from dbn_PublicAccount_chat_message where msg_publicid=? and msg_msgtype=?    order by msg_id desc  ",
                        new String[]{"" + msg_publicid, "" + DBNMsgTypeEnum.img.toString()});


        Collections.reverse(list);


        return list;

    }

    /**
     * 查询 某个公共账号里视频消息的路径
     */
    public List<String> listVideoPaths(String msg_publicid, final ImagePathSource type) {
        if (StringUtil.empty(msg_publicid))
            return null;

        List<String> list =
                DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
                                                     @Override
                                                     public String mapRow(Cursor cursor) {
                                                         return readRow(cursor);
                                                     }

                                                     public String readRow(Cursor cursor) {
                                                         String filePath = "";
                                                         try {
                                                             if (type.equals(ImagePathSource.path)) {
                                                                 if (cursor.getString(cursor.getColumnIndex("msg_source")).equals("0")) {//自己的消息，读本地路径
                                                                     filePath = cursor.getString(cursor.getColumnIndex("msg_path"));
                                                                 } else {//别人的消息，读url
                                                                     filePath = cursor.getString(cursor.getColumnIndex("msg_url"));
                                                                 }

                                                                 if (StringUtil.empty(filePath)) {
                                                                     filePath = cursor.getString(cursor.getColumnIndex("msg_url"));
                                                                 }
                                                             } else {
                                                                 filePath = cursor.getString(cursor.getColumnIndex("msg_url"));
                                                             }
                                                         } catch (Exception ex) {
                                                             MyLogUtil.write(ex);
                                                             filePath = "";
                                                         }

                                                         return filePath;

                                                     }
                                                 },
                        "select  " + columns + "  from dbn_PublicAccount_chat_message where msg_publicid=? and msg_msgtype=?    order by msg_id desc  ",
                        new String[]{"" + msg_publicid, "" + NxinChatMessageTypeEnum.video.toString()});


        Collections.reverse(list);


        return list;

    }




    /**
     * Returns the single count that queryInt reads. Six bound values go in: the state, the type's
     * string form, and then the two parties in each direction.
     */
    public int countByState(PublicAccount_ChatMessage model) {

        String sql = "select count(*) "
                + " from " + "dbn_PublicAccount_chat_message"
                + " where msg_state=? "
                + "and msg_type=? "
                + "and (msg_from=? and msg_to=? ) "
                + "or (msg_from=? and msg_to=?)";

        return DbAccess.getInstance().queryInt(sql, new String[]{model.getmsg_state() + "", model.getmsg_msgtype() + "",
                model.getmsg_from(),
                model.getmsg_to() + "",
                model.getmsg_to() + "",
                model.getmsg_from() + ""});
    }



    /**
     * Counts messages between two parties in both directions. countConversation("A", "B") and
     * countConversation("B", "A") bind the same four values in a different order and return the
     * same number.
     */
    public int countConversation(String from, String to) {

        String sql = "select count(*) "
                + " from " + "dbn_PublicAccount_chat_message" + " "
                + " where  "
                + "((msg_from=? and msg_to=? ) "
                + "or (msg_from=? and msg_to=?))";

        return DbAccess.getInstance().queryInt(sql, new String[]{from, to + "",
                to + "",
                from + ""});
    }

    /**
     * Same two-direction match as countConversation, also filtered on the msg_type column by the
     * given string.
     */
    public int countByTypeAndParties(String msgtype, String from, String to) {

        String sql = "select count(*) "
                + " from " + "dbn_PublicAccount_chat_message" + " "
                + " where  "
                + " msg_type=? and "
                + "((msg_from=? and msg_to=? ) "
                + "or (msg_from=? and msg_to=?))";

        return DbAccess.getInstance().queryInt(sql, new String[]{msgtype + "", from, to + "",
                to + "",
                from + ""});
    }

    /**
     * Counts every row stored for one public account id. A null id is bound as the text "null".
     */
    public int countByPublicId(String publicid) {

        String sql = "select count(*) "
                + " from " + "dbn_PublicAccount_chat_message" + " "
                + " where  "
                + " msg_publicid=?";

        return DbAccess.getInstance().queryInt(sql, new String[]{publicid + ""});
    }

    /**
     * Reads the highest numeric msg_id among messages between the two parties, in either
     * direction, through queryInt.
     */
    public int maxMsgId(String from, String to) {

        String sql = "select max(msg_id) "
                + " from " + "dbn_PublicAccount_chat_message" + " "
                + " where  "
                + "((msg_from=? and msg_to=? ) "
                + "or (msg_from=? and msg_to=?))";

        return DbAccess.getInstance().queryInt(sql, new String[]{from, to + "",
                to + "",
                from + ""});
    }
    /**
     * 通过msg content
     */
    public List<PublicAccount_ChatMessage> searchByContent(String value) {
        String strField = "msg_content like ?";
        return queryWithClause(strField, new String[]{"%" + value + "%"}, "msg_id");

    }

    /**
     * strField is concatenated into the SQL as it is, so values belong in strFieldValueList as ?
     * placeholders. An empty strField drops the WHERE clause, an empty order drops the ORDER BY
     * clause, and a non-empty order always sorts descending. Null arguments throw at the equals
     * calls.
     */
    public List<PublicAccount_ChatMessage> queryWithClause(String strField
            , String[] strFieldValueList, String order) {
        String sql = "select * from " + "dbn_PublicAccount_chat_message" + " "
                + (strField.equals("") ? "" : " where  " + strField)
                + (order.equals("") ? "" : "order by  " + order + " desc");
        return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
                                                    public Object mapRow(Cursor cursor) {
                                                        return readRow(cursor);
                                                    }

                                                    public PublicAccount_ChatMessage readRow(Cursor cursor) {
                                                        return readMessage(cursor);
                                                    }
                                                },
                sql,
                strFieldValueList);
    }

    /**
     * Requires every column in columns to be present in the cursor. The content is HTML-decoded,
     * reversing buildValues. The type string is turned back into an enum with
     * NxinChatMessageTypeEnum.getEnum. msg_datetime is read as a long and msg_state as an int,
     * while msg_isRead comes back as a string.
     */
    public PublicAccount_ChatMessage readMessage(Cursor cursor) {
        PublicAccount_ChatMessage model = new PublicAccount_ChatMessage();
        model.setmsg_id(cursor.getInt(cursor.getColumnIndex("msg_id")));
        model.setmsg_msgid(cursor.getString(cursor
                .getColumnIndex("msg_msgid")));
        model.setmsg_content(StringUtil.HtmlDecode(cursor.getString(cursor
                .getColumnIndex("msg_content"))));
        model.setmsg_url((cursor.getString(cursor.getColumnIndex("msg_url"))));
        model.setmsg_from(cursor.getString(cursor.getColumnIndex("msg_from")));
        model.setmsg_to(cursor.getString(cursor.getColumnIndex("msg_to")));
        model.setmsg_property(cursor.getString(cursor
                .getColumnIndex("msg_property")));
        model.setmsg_isRead(cursor.getString(cursor
                .getColumnIndex("msg_isRead")));
        model.setmsg_datetime(cursor.getLong(cursor
                .getColumnIndex("msg_datetime")));
        model.setmsg_source(cursor.getString(cursor
                .getColumnIndex("msg_source")));
        model.setmsg_path(cursor.getString(cursor.getColumnIndex("msg_path")));
        model.setmsg_state(cursor.getInt(cursor
                .getColumnIndex("msg_state")));
        model.setmsg_body(cursor.getString(cursor
                .getColumnIndex("msg_body")));
        model.setmsg_msgtype(NxinChatMessageTypeEnum.getEnum(cursor.getString(cursor
                .getColumnIndex("msg_msgtype"))));
        model.setmsg_publicid(cursor.getString(cursor
                .getColumnIndex("msg_publicid")));
        model.msg_size = cursor.getString(cursor
                .getColumnIndex("msg_size"));

        model.msg_gifPath = cursor.getString(cursor
                .getColumnIndex("msg_gifpath"));
        model.msg_videoRatio = cursor.getString(cursor
                .getColumnIndex("msg_ratio"));
        return model;
    }


    /**
     * Builds a REPLACE INTO statement as one string, unlike buildValues, which goes through
     * ContentValues. Text values are single-quoted after escapeSqlText, so a null field is written
     * as the text 'null'. msg_datetime and msg_state are appended as bare numbers. msg_id is never
     * written. The VALUES order follows the column list, with msg_publicid after msg_gifpath.
     */
    public String buildInsertSql(PublicAccount_ChatMessage model) {
        StringBuilder sql = new StringBuilder();
        sql.append("replace  INTO  ");
        sql.append("dbn_PublicAccount_chat_message");
        sql.append("(");
        sql.append("msg_msgid");
        sql.append(",");
        sql.append("msg_content");
        sql.append(",");
        sql.append("msg_url");
        sql.append(",");
        sql.append("msg_from");
        sql.append(",");
        sql.append("msg_to");
        sql.append(",");
        sql.append("msg_property");
        sql.append(",");
        sql.append("msg_isRead");
        sql.append(",");
        sql.append("msg_datetime");
        sql.append(",");
        sql.append("msg_source");
        sql.append(",");
        sql.append("msg_path");
        sql.append(",");
        sql.append("msg_state");
        sql.append(",");
        sql.append("msg_body");
        sql.append(",");
        sql.append("msg_msgtype");
        sql.append(",");
        sql.append("msg_size");
        sql.append(",");
        sql.append("msg_gifpath");
        sql.append(",");
        sql.append("msg_publicid");
        sql.append(",");
        sql.append("msg_ratio");

        sql.append(")");
        sql.append("VALUES");
        sql.append(" ");
        sql.append("(");

        sql.append("'");
        sql.append(escapeSqlText(model.getmsg_msgid()));
        sql.append("'");
        sql.append(",");

        sql.append("'");
        sql.append(escapeSqlText(StringUtil.HtmlEncode(model.getmsg_content())));
        sql.append("'");
        sql.append(",");

        sql.append("'");
        sql.append(escapeSqlText(model.getmsg_url()));
        sql.append("'");
        sql.append(",");

        sql.append("'");
        sql.append(escapeSqlText(model.getmsg_from()));
        sql.append("'");
        sql.append(",");

        sql.append("'");
        sql.append(escapeSqlText(model.getmsg_to()));
        sql.append("'");
        sql.append(",");

        sql.append("'");
        sql.append(escapeSqlText(model.getmsg_property()));
        sql.append("'");
        sql.append(",");


        sql.append("'");
        sql.append(escapeSqlText(model.getmsg_isRead()));
        sql.append("'");
        sql.append(",");

        // Unquoted, because the datetime is appended as a number.
        sql.append(model.getmsg_datetime());
        sql.append(",");

        sql.append("'");
        sql.append(escapeSqlText(model.getmsg_source()));
        sql.append("'");
        sql.append(",");

        sql.append("'");
        sql.append(escapeSqlText(model.getmsg_path()));
        sql.append("'");
        sql.append(",");

        sql.append(model.getmsg_state());
        sql.append(",");

        sql.append("'");
        sql.append(escapeSqlText(model.getmsg_body()));
        sql.append("'");
        sql.append(",");

        sql.append("'");
        sql.append(escapeSqlText(model.getmsg_msgtype().getName()));
        sql.append("'");
        sql.append(",");

        sql.append("'");
        sql.append(escapeSqlText(model.getmsg_size()));
        sql.append("'");
        sql.append(",");

        sql.append("'");
        sql.append(escapeSqlText(model.getmsg_gifPath()));
        sql.append("'");
        sql.append(",");

        sql.append("'");
        sql.append(escapeSqlText(model.getmsg_publicid()));
        sql.append("'");
        sql.append(",");

        sql.append("'");
        sql.append(escapeSqlText(model.getMsg_videoRatio()));
        sql.append("'");
        sql.append(");");

        return sql.toString();
    }

    /**
     * Converts the value with String.valueOf and doubles every single quote, so O'Neil becomes
     * O''Neil and null becomes null. The caller adds the surrounding quotes.
     */
    private static String escapeSqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 最后一条消息的时间加10，没有消息时返回0
     */
    public long getLastDatetime(String publicAttributeID) {

       String sql = "select * from " + getTableName()  + " where msg_publicid ='" + String.valueOf(publicAttributeID).replace("'", "''")
               + "' order by msg_datetime desc limit 0,1";

        PublicAccount_ChatMessage model = (PublicAccount_ChatMessage)queryOne(sql);
        return model == null ? 0 : model.getmsg_datetime() + 10;
    }
}
