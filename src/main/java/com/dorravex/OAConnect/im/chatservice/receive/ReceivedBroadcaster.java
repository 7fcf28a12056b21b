/*
 * For each receipt packet, records the acknowledged id in the application-wide map and marks the
 * matching message Success, using the packet type as the action. It then sends a system broadcast
 * carrying the action and the id, so registered receivers can refresh.
 */
package com.dorravex.OAConnect.im.chatservice.receive;

import android.content.Intent;

import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.manager.bll.group.GroupMessageStateUpdater;
import com.dorravex.OAConnect.model.im.receive.ReceiveMessageModel;
import com.dorravex.OAConnect.ui.GlobalApplication;

/**
 * 消息接收状态广播器
 *
 */
public class ReceivedBroadcaster {

	static ReceivedBroadcaster instance;
	public static ReceivedBroadcaster getInstance()
	{
		if (instance == null)
		{
			instance = new ReceivedBroadcaster();
		}
		return instance;
	}

	public synchronized void broadcastReceived(ReceiveMessageModel packet) throws Exception
	{
		int action = packet.getType();
		String receivedId = packet.getReceivedId();
		// Key and value are both the id, so the map works as a set of received ids.
		GlobalApplication.receivedMap.put(receivedId, receivedId);
		// The packet's type is passed as the action so the updater can tell which kind of message
		// the id belongs to.
		GroupMessageStateUpdater.getInstance().updateMessageStateByAction(action, receivedId, NxinChatMessageStateEnum.Success);
		Intent intent = new Intent();
		intent.setAction("com.nxin.yu.CHAT_RECEIVED");
		// Receivers read the action from CHAT_ACTION and the id from CHAT_RECEIVED.
		intent.putExtra("com.nxin.yu.CHAT_ACTION", action);
		intent.putExtra("com.nxin.yu.CHAT_RECEIVED", receivedId);
		GlobalApplication.globalContext.sendBroadcast(intent);
	}

}
