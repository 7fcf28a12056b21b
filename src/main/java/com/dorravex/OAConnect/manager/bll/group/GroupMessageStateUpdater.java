/*
 * Writes a new state value for a message id into the local database. Each method does its updates
 * inside one DbAccess transaction, so the message-list row and the conversation rows change
 * together. updateMessageStateByAction touches the list table plus the one conversation table
 * chosen by the action; updateMessageState and updateMessageStatesBatch touch the list table and
 * all three conversation tables. Every update method is synchronized on the shared instance, so
 * calls made through getInstance run one at a time.
 */
package com.dorravex.OAConnect.manager.bll.group;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.HashMap;

/**
 * 消息状态更新
 */
public class GroupMessageStateUpdater{
    /**
     * Lazily created shared instance returned by getInstance.
     */
    static GroupMessageStateUpdater instance;
    private Context context = GlobalApplication.globalContext;

    /**
     * Synchronized so two threads calling at the same time on first use cannot both create an
     * instance.
     */
    public static synchronized GroupMessageStateUpdater getInstance()
    {
        if(instance == null)
        {
            instance = new GroupMessageStateUpdater();
        }
        return instance;
    }

    /**
     * action is compared with the values of NxinChatMessageBodyStyle nxChat, nxGroup and nxPublic;
     * an action matching none of them updates only the message-list row.
     */
    public  synchronized void updateMessageStateByAction(final int action,final String msg_msgid, final NxinChatMessageStateEnum StateEnumValue) {
        // The enum is turned into its int value before the transaction starts, so a null state
        // throws here and nothing is written.
        final int  msg_state = StateEnumValue.getValue();
        DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase database) {
                // The list table keeps the state in msgList_state while the conversation tables
                // use msg_state; both get the same number.
                DbAccess.getInstance()
                        .executeWithArgs("update dbn_chat_messagelist set msgList_state=? where msg_msgid=?",
                                new String[]{"" + msg_state,msg_msgid });
                // Each branch tests action on its own, so the table chosen depends only on which
                // style value equals action.
                if(action==(NxinChatMessageBodyStyle.nxChat.getValue())){
                    MyLogUtil.i("====单聊===");
                    DbAccess.getInstance()
                            .executeWithArgs("update dbn_chat_message set msg_state=? where msg_msgid=?",
                                    new String[]{"" + msg_state, msg_msgid});
                }
                if(action==(NxinChatMessageBodyStyle.nxGroup.getValue())){
                    MyLogUtil.i("====群聊===");
                    DbAccess.getInstance()
                            .executeWithArgs("update dbn_groupchat_message set msg_state=? where msg_msgid=?",
                                    new String[]{"" + msg_state, msg_msgid});
                }
                if(action==(NxinChatMessageBodyStyle.nxPublic.getValue())){
                    MyLogUtil.i("====公共账号聊===");
                    DbAccess.getInstance()
                            .executeWithArgs("update dbn_PublicAccount_chat_message set msg_state=? where msg_msgid=?",
                                    new String[]{"" + msg_state, msg_msgid});
                }
            }
        });
    }

    /**
     * For callers that do not know which conversation table holds the id: an UPDATE whose WHERE
     * matches no row changes nothing, so only tables holding msg_msgid are affected.
     */
    public  synchronized void updateMessageState(final String msg_msgid, final NxinChatMessageStateEnum StateEnumValue) {
        final int  msg_state = StateEnumValue.getValue();
        DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase database) {
                DbAccess.getInstance()
                        .executeWithArgs("update dbn_chat_messagelist set msgList_state=? where msg_msgid=?",
                                new String[]{"" + msg_state,msg_msgid });
                DbAccess.getInstance()
                        .executeWithArgs("update dbn_chat_message set msg_state=? where msg_msgid=?",
                                new String[]{"" + msg_state,msg_msgid });
                DbAccess.getInstance()
                        .executeWithArgs("update dbn_groupchat_message set msg_state=? where msg_msgid=?",
                                new String[]{"" + msg_state, msg_msgid});
                DbAccess.getInstance()
                        .executeWithArgs("update dbn_PublicAccount_chat_message set msg_state=? where msg_msgid=?",
                                new String[]{"" + msg_state, msg_msgid});
            }
        });
    }

    /**
     * Map keys are packet ids matched against msg_msgid; all entries are written in a single
     * transaction.
     */
    public  synchronized void updateMessageStatesBatch(final HashMap<String, NxinChatMessageStateEnum> statesByPacketId){
        DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase database) {
                int msg_state;
                for (String packetID : statesByPacketId.keySet()) {
                    //排除无效值
                    if (statesByPacketId.get(packetID) == null) {
                        continue;
                    }

                    // The value is looked up again by key, after the null check above.
                    msg_state = statesByPacketId.get(packetID).getValue();
                    DbAccess.getInstance()
                            .executeWithArgs("update dbn_chat_messagelist set msgList_state=? where msg_msgid=?",
                                    new String[]{"" + msg_state, packetID});
                    DbAccess.getInstance()
                            .executeWithArgs("update dbn_chat_message set msg_state=? where msg_msgid=?",
                                    new String[]{"" + msg_state, packetID});
                    DbAccess.getInstance()
                            .executeWithArgs("update dbn_groupchat_message set msg_state=? where msg_msgid=?",
                                    new String[]{"" + msg_state, packetID});
                    DbAccess.getInstance()
                            .executeWithArgs("update dbn_PublicAccount_chat_message set msg_state=? where msg_msgid=?",
                                    new String[]{"" + msg_state, packetID});
                }
            }
        });
    }
}
