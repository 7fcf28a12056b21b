/*
 * Stores group-send messages in dbn_GroupSendMessage and mirrors each new one into the chat
 * message list. insertAndSave writes the content, the recipients as a JSON string and the send
 * time. When the returned row id is positive, it copies that id into the model, builds a
 * ChatMessageList entry of the group-send account type and saves it through ChatMessageListDao.
 * getPage reads a window of rows newest-first and reverses it, and toModel parses the stored
 * recipients JSON back into ChatGroupSendUserModel objects with Gson.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorravex.OAConnect.data.ChatAccountType;
import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.im.message.DBNMsgTypeEnum;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.model.chat.groupsend.ChatGroupSendMessageModel;
import com.dorravex.OAConnect.model.chat.groupsend.ChatGroupSendUserModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class GroupSendMessageDao extends BaseTableDao {

    private static GroupSendMessageDao instance = null;

    /**
     * Loaded once when the instance is built. toChatMessageList loads the current login itself,
     * so a later change of logged-in user is seen there.
     */
    LoginConfig loginConfig = LoginConfigStore.load();
    String logTag = "ChatGroupMsgSendListActivity---";
    @Override
    protected ContentValues toContentValues(Object model) {
        return toValues((ChatGroupSendMessageModel) model);
    }

    @Override
    protected Object fromCursor(Cursor cr) {
        return toModel(cr);
    }

    public GroupSendMessageDao() {
        super("dbn_GroupSendMessage");
    }

    public static GroupSendMessageDao getInstance() {
        if (instance == null)
            instance = new GroupSendMessageDao();
        return instance;
    }

    @Override
    public String getPrimaryKeyColumn() {
        return "id";
    }

    protected ContentValues toValues(ChatGroupSendMessageModel model) {
        // id is not among the values; insertAndSave takes it from the insert's return value
        // instead.
        ContentValues initialValues = new ContentValues();
        initialValues.put("msgcontent", model.getMessagContent());
        initialValues.put("senduser", model.getUserModelJson());
        initialValues.put("senddate", model.getSendTimer());
        return initialValues;
    }

    public long insertAndSave(ChatGroupSendMessageModel model) {
        // Only a positive id counts as success. Otherwise nothing is added to the chat list and
        // the non-positive value is returned.
        long long_id = DbAccess.getInstance().insertReplace(tableName, toValues(model));
        if (long_id > 0) {
            // The long row id is narrowed to int, so ids above Integer.MAX_VALUE would wrap.
            model.setId((int) long_id);
            ChatMessageList chatMsgListModel = toChatMessageList(model);
            saveToChatList(chatMsgListModel);
        }
        return long_id;
    }

    /**
     * 封装 ChatMessageList 数据
     */
    public ChatMessageList toChatMessageList(ChatGroupSendMessageModel model) {
        ChatMessageList chatMsgList = new ChatMessageList();
        // The chat-list message id is the group-send row id as text; for example, row 17 becomes
        // "17".
        chatMsgList.setmsg_msgid(model.getId() + "");
        chatMsgList.setmsgList_content(model.getMessagContent());
        chatMsgList.setmsgList_account_type(ChatAccountType.GroupSendChat.toString());
        chatMsgList.setmsgList_from(getUsername());
        chatMsgList.msgList_username = LoginConfigStore.load().getUserName();
        chatMsgList.setmsgList_to("");
        chatMsgList.setmsgList_msgType(DBNMsgTypeEnum.text.toString());
        chatMsgList.setmsgList_publicid("");
        chatMsgList.setmsgList_datetime(model.getSendTimer());
        chatMsgList.setmsgList_Source("");
        chatMsgList.setmsgList_top(1);
        chatMsgList.setmsgList_state(0);
        return chatMsgList;
    }

    public void saveToChatList(ChatMessageList chatMsgList) {
        // A failure while saving to the chat list is logged and swallowed, so insertAndSave still
        // returns the new id.
        try {
            MyLogUtil.i(getClassName() + "---savaMsgList---content:" + chatMsgList.getmsgList_content());
            ChatMessageListDao.getInstance().save(chatMsgList);
        } catch (Exception ext) {
            MyLogUtil.write(ext);
        }
    }

    /**
     * 分页获取消息列表
     */
    public List<ChatGroupSendMessageModel> getPage(int fromIndex, int pageSize) {
        // fromIndex is a row offset, not a page number. Offset 0 with size 20 selects the 20
        // highest ids.
        String sql = "select * from " + tableName + "  order by "
                + "id" + " desc limit ? , ?";
        MyLogUtil.i(logTag + "---getList.SQL:" + sql);
        // The list returned here must be non-null, because Collections.reverse is applied to it
        // directly.
        List<ChatGroupSendMessageModel> list = DbAccess
                .getInstance().queryList(
                        new DbAccess.RowMapper<ChatGroupSendMessageModel>() {
                            @Override
                            public ChatGroupSendMessageModel mapRow(Cursor cr) {
                                return toModel(cr);
                            }
                        }, sql,
                        new String[]{"" + fromIndex, "" + pageSize});
        // 倒序返回，让时间轴成为正向增长
        Collections.reverse(list);
        return list;
    }

    protected ChatGroupSendMessageModel toModel(Cursor cursor) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        ChatGroupSendMessageModel model = new ChatGroupSendMessageModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setMessagContent(cursor.getString(cursor.getColumnIndex("msgcontent")));
        model.setSendTimer(cursor.getLong(cursor.getColumnIndex("senddate")));
        String p = cursor.getString(cursor.getColumnIndex("senduser"));

        Type type = new TypeToken<List<ChatGroupSendUserModel>>() {
        }.getType();
        // A null senduser column makes fromJson return null, which leaves the model's user list
        // null.
        List<ChatGroupSendUserModel> userList = gson.fromJson(p, type);
        model.setUserModelList(userList);
        return model;
    }

}
