/*
 * Shared base for the chat senders. It builds a message record for one of three chat kinds
 * (single, group, public account), stores it, turns it into an XMPP packet and registers that
 * packet with the resend manager, reporting each state change on the EventBus. Subclasses
 * implement three steps: prepareAndSend creates and saves, uploadThenSend fills the url when an
 * upload is needed, and sendUploaded calls sendXmpp. dispatchSend runs one of these steps on the
 * task pool. Every branch picks its factory method, DAO and message subclass from chatType, so
 * chatType must match the concrete message type passed in.
 */
package com.dorravex.OAConnect.im.message.b;

import android.text.TextUtils;

import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.listener.MessageSendCallback;
import com.dorravex.OAConnect.im.message.PendingMessageSender;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessagePacket;
import com.dorravex.OAConnect.im.timer.MessageResendManager;
import com.dorravex.OAConnect.manager.bll.group.MessageFactory;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.GroupChatMessageDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountMessageDao;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.model.eventbus.domain.SendChatMsgEvent;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;

import de.greenrobot.event.EventBus;

public abstract class ChatMessageSender
{
    /**
     * Loaded by initFields; it stays null for senders built with the chatType-only constructor
     * until sendXmpp loads it.
     */
    protected MessageFactory xmppManager;

    /**
     * Login JID used as the sender of created messages; it stays empty unless initFields ran.
     */
    protected String jid = "";
    /**
     * Selects the factory method, DAO and packet builder in every branch; a value other than chat,
     * groupchat or publicchat matches no branch.
     */
    public  BaseChatEnumType chatType = BaseChatEnumType.chat;// 聊天类型
    /**
     * Id from generateMessageId, made once per sender in initFields and passed as the first
     * argument to every create call.
     */
    public String accountId;
    /**
     * Room or account id passed to the group and public-account builders; the single-chat builder
     * does not take it.
     */
    public  String publicAttributeId;
    public  String toId;


    /**
     * Simple class name, used both as the log prefix and as the task-pool task name.
     */
    protected String getTag()
    {
        return this.getClass().getSimpleName();
    }

    /**
     * Sets only chatType; jid, accountId and xmppManager keep their defaults. This is the form
     * that each subclass getInstance builds.
     */
    public ChatMessageSender(BaseChatEnumType BaseChatType)
    {
        this.chatType = BaseChatType;
    }

    /**
     * Used by the full subclass constructors; chatType keeps its default of chat until the
     * subclass sets it.
     */
    public ChatMessageSender(String to, String PublicAttributeID)
    {
        this.publicAttributeId = PublicAttributeID;
        this.toId = to;

        initFields();
    }

    /**
     * Loads the login config on each construction to read the JID, then asks the factory for a new
     * id.
     */
    private void initFields()
    {
        xmppManager = MessageFactory.getInstance();
        LoginConfig loginConfig = LoginConfigStore.load();
        jid = loginConfig.getJID();
        this.accountId = xmppManager.generateMessageId();
    }

    /**
     * 创建不同类型的消息
     */
    public BaseChatMessage createMessage(String content, NxinChatMessageTypeEnum type, String url, String property, String filePath,
                                         String size)
    {
        BaseChatMessage publicMsg = null;
        if (chatType.equals(BaseChatEnumType.chat))
        {
            publicMsg = xmppManager
                    .createChatMessage(accountId, jid, toId, content, type, url, property, filePath, 2,
                            "0", System.currentTimeMillis(), size);
        }
        else if (chatType.equals(BaseChatEnumType.groupchat))
        {
            publicMsg = xmppManager
                    .createRoomMessage(accountId, jid, toId, publicAttributeId, content, type, url, property, filePath,
                            2, "0", System.currentTimeMillis(), size);
        }
        else if (chatType.equals(BaseChatEnumType.publicchat))
        {
            publicMsg = xmppManager
                    .createPublicAccountMessage(accountId, jid, toId, publicAttributeId, content, type, url, property, filePath,
                            2, "0", System.currentTimeMillis(), size);
        }
        // Here getGifPath returns empty; VideoSender overrides it with its persistentId, so that
        // id travels on the created message.
        if (!TextUtils.isEmpty(getGifPath()))
        {
            publicMsg.setmsg_gifPath(getGifPath());
        }
        return publicMsg;
    }

    /**
     * Hook for subclasses; an empty result means no gif path is set on the message.
     */
    public String getGifPath()
    {
        return "";
    }

    /**
     * Null messages are ignored. The cast must match chatType: chat expects ChatMessage, groupchat
     * ChatRoomMessage, publicchat PublicAccount_ChatMessage.
     */
    public void saveToDb(BaseChatMessage publicMsg)
    {
        if (publicMsg != null)
        {
            if (chatType.equals(BaseChatEnumType.chat))
            {
                ChatMessageTable.getInstance().insertMessage((ChatMessage) publicMsg);
            }
            else if (chatType.equals(BaseChatEnumType.groupchat))
            {
                GroupChatMessageDao.getInstance().saveMessage((ChatRoomMessage) publicMsg);
            }
            else if (chatType.equals(BaseChatEnumType.publicchat))
            {
                PublicAccountMessageDao.getInstance().saveMessage((PublicAccount_ChatMessage) publicMsg);
            }
        }
    }

    /**
     * 取出消息数据，封装xmppmsg,发送消息
     */
    public void sendXmpp(BaseChatMessage publicMsg, String lng, String lat)
    {
        if (publicMsg != null)
        {
            // Without a network no packet is built; the message is only marked failed (state 1)
            // and the event is posted.
            if (!NetworkManager.getInstance().isNetworkAvailable())
            {
                // 用户发消息时，网络不稳定，改为失败状态
                postSendEvent(SendChatMsgEvent.sendFailureType, publicMsg);
            }
            else
            {
                NxinMessagePacket msg = null;

                String msg_size = publicMsg.getmsg_size();
                // controlType and publicMsg are read inside the callbacks below, so they must stay
                // unchanged locals.
                NxinChatMessageTypeEnum controlType = publicMsg.getmsg_msgtype();
                String content = publicMsg.getmsg_content();
                String url = publicMsg.getmsg_url();
                String property = publicMsg.getmsg_property();
                String msgId = publicMsg.getmsg_msgid();
                String from = publicMsg.getmsg_from();
                String to = publicMsg.getmsg_to();
                String msg_height = publicMsg.getMsg_height();
                String msg_width = publicMsg.getMsg_width();
                try
                {
                    MyLogUtil.i(getTag() + "sendXMPPMsg-- xml:3----msgId:" + msgId + "--url:" + url);
                    // Loaded here because senders from the chatType-only constructor never ran
                    // initFields.
                    if (xmppManager == null)
                    {
                        xmppManager = MessageFactory.getInstance();
                    }
                    if (chatType.equals(BaseChatEnumType.chat))
                    {
                        msg = xmppManager
                                .createSingleMessage(msgId, from, to, controlType, content, url, property, lng, lat, msg_size,
                                        msg_height, msg_width);
                    }
                    else if (chatType.equals(BaseChatEnumType.groupchat))
                    {
                        // The group and public branches cast publicMsg to read the room or account
                        // id; a mismatched subclass throws ClassCastException, which the catch
                        // below turns into a failure event.
                        String roomId = ((ChatRoomMessage) publicMsg).getmsg_roomid();
                        msg = xmppManager
                                .createRoomPacket(msgId, from, to, roomId, controlType, content, url, property, lng, lat, msg_size,
                                        msg_height, msg_width);
                    }
                    else if (chatType.equals(BaseChatEnumType.publicchat))
                    {
                        String publicAccountId = ((PublicAccount_ChatMessage) publicMsg).getmsg_publicid();
                        msg = xmppManager
                                .createPublicMessage(msgId, from, to, publicAccountId, content, url, property, controlType, lng, lat,
                                        msg_size, msg_height, msg_width);
                    }

                    // If no chatType branch matched, msg is still null here and the call throws
                    // into the catch.
                    MyLogUtil.i(getTag() + "---sendXMPPMsg--xmlMsg:" + msg.serialize());

                    // The sender is bound to both the stored message and the packet, then
                    // registered with MessageResendManager under the packet id; the callback below
                    // reports the outcome.
                    PendingMessageSender sendingThred = new PendingMessageSender();
                    sendingThred.bindMessage(publicMsg, msg, new MessageSendCallback()
                    {
                        // Posts a failure event. Command messages are excluded here, in the
                        // success callback and in the catch, so a command never changes state
                        // through this method.
                        @Override
                        public void onMessageReceived(String packetID, BaseChatMessage msg)
                        {
                            MyLogUtil.i(getTag() + "---sendXMPPMsg--onSendingFailed---baseActivity消息发送失败--1");
                            if (controlType.getValue() != NxinChatMessageTypeEnum.command.getValue())
                            {
                                if (publicMsg != null)
                                {
                                    postSendEvent(SendChatMsgEvent.sendFailureType, publicMsg);
                                }
                            }
                        }

                        // Posts success, which sets state 0, for every non-command message.
                        @Override
                        public void onMessageStatusChanged(String packetID, BaseChatMessage msg)
                        {
                            if (controlType.getValue() != NxinChatMessageTypeEnum.command.getValue())
                            {
                                if (publicMsg != null)
                                {
                                    postSendEvent(SendChatMsgEvent.sendSuccessType, publicMsg);
                                    MyLogUtil.i(
                                            getTag() + "sendMsg--msg onSendingComplete-publicAccountMenuModel xml:5----" + "成功:");
                                }
                            }
                        }
                    });

                    MessageResendManager.getInstance().addSender(msg.getPacketID(), sendingThred);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    MyLogUtil.i(
                            getTag() + "sendMsg--msg public-publicAccountMenuModel xml:5----" + "失败:" + e.toString());
                    // Command messages fail without any event; all others also trigger a chat list
                    // refresh before the failure event.
                    if (controlType.getValue() != NxinChatMessageTypeEnum.command.getValue())
                    {
                        EventIMManager.postChatMessageListUpdate();
                        postSendEvent(SendChatMsgEvent.sendFailureType, publicMsg);
                    }
                }
            }
        }
    }

    /**
     * 发送事件,发送消息类型
     */
    public void postSendEvent(int type, BaseChatMessage publicMsg)
    {
        // Maps the event type to the stored state: failure 1, success 0, progress 2. Any other
        // type leaves the state unchanged but still posts the event. The same object is both
        // mutated and posted, so subscribers see the new state.
        if (type == SendChatMsgEvent.sendFailureType)
        {
            publicMsg.setmsg_state(1);
        }
        else if (type == SendChatMsgEvent.sendSuccessType)
        {
            publicMsg.setmsg_state(0);
        }
        else if (type == SendChatMsgEvent.sendProgressType)
        {
            publicMsg.setmsg_state(2);
        }
        SendChatMsgEvent baseChatMsgEvent = new SendChatMsgEvent();
        baseChatMsgEvent.setEventType(type);
        baseChatMsgEvent.setChatType(chatType.toString());
        baseChatMsgEvent.setBaseChatMessage(publicMsg);
        EventBus.getDefault().post(baseChatMsgEvent);
    }


    /**
     * 发送任务前，准备好发送的数据，如果需要上传，在可以在这直接上传
     */
    public abstract void prepareAndSend();

    /**
     * 上传数据
     */
    public abstract void uploadThenSend(BaseChatMessage chatMessage);

    /**
     * 数据已经上传好了，发送数据
     */
    public abstract void sendUploaded(BaseChatMessage chatMessage);

    /**
     * Runs one step on the task pool. Type 0 runs prepareAndSend from the sender's own fields;
     * type 1 runs uploadThenSend and type 2 runs sendUploaded on the given message. Other values
     * do nothing, and for types 1 and 2 a null message shows a toast instead. For example,
     * dispatchSend(1, msg) on a getInstance image sender re-uploads, because that step reads its
     * path from msg.
     */
    public void dispatchSend(final int type, final BaseChatMessage chatMessage)
    {
        PoolTask taskObject = new PoolTask();
        taskObject.setTaskName(getTag());
        taskObject.setOnRunListener(new PoolTask.OnRunListener()
        {
            @Override
            public void onRun()
            {
                if (type == 0)
                {
                    prepareAndSend();
                }
                else if (type == 1)
                {
                    if (chatMessage == null)
                    {
                        ToastUtil.showToastShort("chatMessage = null");
                    }
                    else
                    {
                        uploadThenSend(chatMessage);
                    }
                }
                else if (type == 2)
                {
                    if (chatMessage == null)
                    {
                        ToastUtil.showToastShort("chatMessage = null");
                    }
                    else
                    {
                        sendUploaded(chatMessage);
                    }
                }
            }
        });
        // Returns at once; the step runs on a pool thread, so the events it posts come from that
        // thread.
        ThreadPools.getTaskPool().addTask(taskObject);
    }
}
