/*
 * Acknowledges broadcast packets. The singleton's handleBroadcast sends an nxBrodcast receipt for
 * live packets and does nothing else with them.
 */
package com.dorravex.OAConnect.im.chatservice.receive;

import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.model.im.receive.ReceiveMessageModel;

public class BroadcastReceiveHandler extends BaseReceiveHandler {
    static BroadcastReceiveHandler instance;

    public static BroadcastReceiveHandler getInstance() {
        if (instance == null) {
            instance = new BroadcastReceiveHandler();
        }
        return instance;
    }

    /**
     * 处理广播消息
     */
    public synchronized void handleBroadcast(ReceiveMessageModel packet) {
        // Delayed packets get no receipt and are otherwise ignored.
        if (!packet.isDelay()) {
            sendReceipt(packet, NxinChatMessageBodyStyle.nxBrodcast);
        }
    }

}
