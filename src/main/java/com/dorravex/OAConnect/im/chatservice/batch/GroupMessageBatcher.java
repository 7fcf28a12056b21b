/*
 * Batches group-chat traffic so bursts are handled in bulk, guarded by one lock. Message ids
 * collect into a comma-separated receipt string, sender details into a member list, and delayed
 * room messages into an event list. A single-threaded scheduler is started on demand and ticks
 * once a second. Once more than 500 ms have passed since the last received message, it sends the
 * receipt, saves the members, posts the events, and shuts itself down. Receipts can also go out
 * earlier, when 100 ids are pending.
 */
package com.dorravex.OAConnect.im.chatservice.batch;

import android.text.TextUtils;

import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinReceiptMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageUtil;
import com.dorravex.OAConnect.manager.dao.BaseManager;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.im.receive.ReceiveMessageModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @describe IM 群聊消息批量控制
 * 1.消息最少一秒批量一次
 * 2.100条消息执行一次
 */
public class GroupMessageBatcher extends BaseManager {

    private static GroupMessageBatcher instance;

    /**
     * Lazily creates the one shared instance; the method is synchronized so two threads can't each
     * create one.
     */
    public static synchronized GroupMessageBatcher getInstance() {
        if (instance == null)
            instance = new GroupMessageBatcher();
        return instance;
    }

    private ScheduledThreadPoolExecutor scheduler;
    /**
     * A private monitor for the batch state. The scheduler's tick takes it too, so a flush never
     * interleaves with an add.
     */
    private final byte[] lock = new byte[1];
    /**
     * Receipts for the whole batch go to the recipient of the most recently received message.
     */
    private String currentTo;
    private String pendingMsgIds = "";
    private List<ChatRoomMemberModel> groupMembers = new ArrayList<>();
    private List<ChatRoomMessage> pendingEvents = new ArrayList<>();
    private boolean eventsPosted = false;
    private boolean membersSaved = false;

    private long lastReceiveTime;
    private int batchSize = 100;//N条消息执行一次
    /**
     * The idle check only runs on each one-second tick, so a flush happens on the first tick after
     * 500 ms of quiet. A message at 0 ms is skipped by the immediate tick and flushed at about
     * 1000 ms.
     */
    private int idleTimeoutMs = 500;//最大等待时间

    private GroupMessageBatcher() {
        // 私有构造函数
    }

    public void addReceivedMessage(ReceiveMessageModel message, int nxinStyle) throws Exception {
        synchronized (lock) {
            String packetID = message.getMsgId();
            currentTo = message.getTo();
            if (!TextUtils.isEmpty(pendingMsgIds)) {
                String[] split = pendingMsgIds.split(",");
                // The size check runs before the new id is added. With 100 ids pending, the 101st
                // sends those 100 and starts a fresh string holding only itself.
                if (split.length >= batchSize) {
                    sendReceipt(pendingMsgIds);
                    pendingMsgIds = "";
                } else {
                    pendingMsgIds += ",";
                }
            }
            pendingMsgIds += packetID;
            // Only received message ids refresh this timestamp, so group members and delayed
            // events added alone don't extend the idle wait.
            lastReceiveTime = System.currentTimeMillis();
            scheduleFlush();
        }
    }

    public void addGroupMember(ChatRoomMessage chatRoomMsg) {
        synchronized (lock) {
            //规避重复保存群成员
            if (membersSaved) {
                groupMembers.clear();
                membersSaved = false;
            }
            ChatRoomMemberModel chatRoomMemberModel = new ChatRoomMemberModel();
            chatRoomMemberModel.setmember_JID(chatRoomMsg.getmsg_fromJID());
            chatRoomMemberModel.setmember_roomid(chatRoomMsg.getmsg_roomid());
            chatRoomMemberModel.setmember_name(chatRoomMsg.getmsg_fromName());
            chatRoomMemberModel.setmember_headico(chatRoomMsg.getmsg_fromIcon());
            chatRoomMemberModel.setMember_fullSpell(StringUtil.getPinYin(chatRoomMsg.getmsg_fromName()));
            MyLogUtil.i(getClassName() + "----addGroupMember---");
            // contains and indexOf rely on ChatRoomMemberModel.equals. A match is overwritten with
            // the newer details rather than added again.
            if (groupMembers.contains(chatRoomMemberModel)) {
                groupMembers.set(groupMembers.indexOf(chatRoomMemberModel), chatRoomMemberModel);
            } else
                groupMembers.add(chatRoomMemberModel);
        }
    }

    public void addChatMessage(ChatRoomMessage chatRoomMsg, boolean isDelay) {
        if (isDelay) {
            synchronized (lock) {
                if (eventsPosted) {
                    pendingEvents.clear();
                    eventsPosted = false;
                }
                pendingEvents.add(chatRoomMsg);
                scheduleFlush();
            }
        } else {
            // Undelayed messages skip the lock and the batch and go out at once as a one-item
            // list.
            List<ChatRoomMessage> groupMsgList = new ArrayList<>();
            groupMsgList.add(chatRoomMsg);
            EventIMManager.postChatRoomMsgs(groupMsgList);
        }
    }

    public void scheduleFlush() {
        if (scheduler == null) {
            scheduler = new ScheduledThreadPoolExecutor(1);
            // With an initial delay of 0 the first tick runs right away. It usually waits on the
            // lock the caller still holds, then finds too little idle time to flush.
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastReceiveTime > idleTimeoutMs) {
                            flushAll();
                            // 停止调度器,因为没有可执行的消息
                            if (scheduler != null) {
                                // Shutting down from inside its own task stops later ticks.
                                // Nulling the field lets the next scheduleFlush start a new
                                // scheduler.
                                scheduler.shutdown();
                                scheduler = null;
                            }
                        }
                    }
                }
            }, 0, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Called under lock from the tick. Receipt ids reset here; members and events reset only when
     * the next ones arrive, using the saved and posted flags.
     */
    private void flushAll() {
        sendReceipt(pendingMsgIds);
        if (!membersSaved)
            saveGroupMembers();
        if (!eventsPosted)
            sendBatchEventBus(pendingEvents);
        pendingMsgIds = "";
    }

    private void saveGroupMembers() {
        MyLogUtil.i(getClassName() + "---saveGroupMember--groupMemberList.size:" + groupMembers.size());
        if (groupMembers.size() != 0) {
            // The whole list is written under the first member's room id, so every member in it is
            // stored as part of that one room.
            GroupMemberDao.getInstance().replaceMembers(groupMembers, groupMembers.get(0).getmember_roomid(), false);
            membersSaved = true;
        }
    }

    public void sendReceipt(String msgIds) {
        MyLogUtil.i(getClassName() + "---msgTo:" + currentTo + "----msgIds:" + msgIds);
        if (!TextUtils.isEmpty(msgIds)) {
            NxinReceiptMessage received = new NxinReceiptMessage(msgIds, NxinChatMessageBodyStyle.nxChat);
            received.setComponentName(ApiConfig.componentName);
            received.setTo(currentTo);
            NxinMessageUtil.sendReceipt(received);
        }
    }

    private void sendBatchEventBus(List<ChatRoomMessage> eventList) {
        MyLogUtil.i(getClassName() + "----sendBatchEventBus---eventList.size:" + eventList.size());
        if (eventList.size() != 0) {
            EventIMManager.postChatRoomMsgs(eventList);
            eventsPosted = true;
        }
    }
}
