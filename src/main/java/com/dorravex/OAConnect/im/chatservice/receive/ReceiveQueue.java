/*
 * Orders incoming packets: enqueue appends to an unbounded blocking queue and then drains it on
 * the calling thread. Draining polls until the queue is empty and routes each packet by its body
 * style to a handler singleton. The dispatching flag blocks nested drains: if a handler enqueues
 * while a drain is running, the new packet waits in the queue and the outer loop picks it up.
 */
package com.dorravex.OAConnect.im.chatservice.receive;

import com.dorravex.OAConnect.im.chatservice.batch.GroupMessageBatcher;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.manager.dao.BaseManager;
import com.dorravex.OAConnect.model.im.receive.ReceiveMessageModel;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 消息队列
 */
public class ReceiveQueue extends BaseManager{
    private static ReceiveQueue instance;
    private LinkedBlockingQueue<ReceiveMessageModel> queue;
    /**
     * True while a drain loop is running; a second drainQueue call returns at once instead of
     * starting another loop.
     */
    private boolean dispatching = false;
    private ReceiveQueue() {
        queue = new LinkedBlockingQueue<>();
    }

    public static synchronized ReceiveQueue getInstance() {
        if (instance == null) {
            instance = new ReceiveQueue();
        }
        return instance;
    }

    /**
     * Synchronized so enqueues from several threads happen one at a time; the nested drain is also
     * covered by this lock.
     */
    public synchronized void enqueue(ReceiveMessageModel receiveMessageModel) {
        queue.offer(receiveMessageModel);
        MyLogUtil.i(getClassName()+"---enqueueMessage---content:"+receiveMessageModel.getContent() +"--size:"+queue.size());
        drainQueue();
    }

    public void drainQueue() {
        try {
            if (dispatching) {
                return;
            }
            dispatching = true;
            ReceiveMessageModel model;
            // poll returns null once the queue is empty, which ends the loop; packets added during
            // dispatch are handled in the same pass.
            while (true) {
                model = queue.poll();
                if(model == null)
                {
                    break;
                }
                MyLogUtil.i(getClassName()+"---pollMessage--content:"+model.getContent());
                // dispatch catches handler exceptions, so one failing packet does not stop the
                // loop and leave the flag stuck at true.
                dispatch(model);
            }

            dispatching = false;

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Delayed packets also go to the group batcher, whatever their body style, before routing. A
     * body value that matches no branch is dropped without a log entry.
     */
    private void dispatch(ReceiveMessageModel model) {
        try {
            int type = model.getBody();
            if (model.isDelay()) {
                GroupMessageBatcher.getInstance().addReceivedMessage(model, type);
            }
            if (type == NxinChatMessageBodyStyle.nxChat.getValue())// 单聊
            {
                ChatReceiveHandler.getInstance().handleChat(model);
            } else if (type == NxinChatMessageBodyStyle.nxPublic.getValue()) // 公众账号
            {
                PublicChatHandler.getInstance().onReceive(model);
            } else if (type == NxinChatMessageBodyStyle.nxGroup.getValue()) // 群聊天
            {
                GroupChatReceiver.getInstance().receivePacket(model);
            } else if (type == NxinChatMessageBodyStyle.nxNotify.getValue()) // 系统通知消息
            {
                NotifyChatHandler.getInstance().onReceive(model);
            } else if (type == NxinChatMessageBodyStyle.nxNormal.getValue()) // 普通消息
            {
                NormalChatReceiver.getInstance().receivePacket(model);
            } else if (type == NxinChatMessageBodyStyle.nxBrodcast.getValue()) // 广播消息
            {
                BroadcastReceiveHandler.getInstance().handleBroadcast(model);
            } else if (type == NxinChatMessageBodyStyle.received.getValue()) // 回执消息
            {
                // Receipts for messages sent from this device go to the broadcaster rather than to
                // a chat handler.
                ReceivedBroadcaster.getInstance().broadcastReceived(model);
            } else if (type == NxinChatMessageBodyStyle.nxData.getValue()) // 组织架构、异构系统消息
            {
                OrganizeReceiveHandler.getInstance().handleJsonMessage(model);
            } else if (type == NxinChatMessageBodyStyle.organize_notice.getValue()) // 组织架构变动消息
            {
                OrganizeReceiveHandler.getInstance().handleOrganizeMessage(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
