/*
 * Holds one outgoing packet, its callback and its timestamps so that a timer manager can resend it
 * and report the outcome. bindMessage or bindPacket must run first, because every other method
 * reads the packet and packet ID. resend sends through NxinMessageUtil unless onSuccess has
 * already set sent. onSuccess and onFailure record the state through GroupMessageStateUpdater,
 * post a list-update event and notify the listener.
 */
package com.dorravex.OAConnect.im.message;

import com.dorravex.OAConnect.im.callback.ChatMessageCallback;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessagePacket;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageUtil;
import com.dorravex.OAConnect.manager.bll.group.GroupMessageStateUpdater;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;

/*
消息发送者
*/
public class PendingMessageSender {
	private ChatMessageCallback listener;
	private String packetId = "";
	/**
	 * Stays 0 until the first resend, so a resend check made before then sees a very large gap.
	 */
	private long sentTime = 0;
	/**
	 * Set at bind time; the managers measure their 30-second timeout from this value.
	 */
	private long createdTime = 0;
	private NxinMessagePacket packet;
	/**
	 * Zero-length array used as the monitor for resend and the sent flag.
	 */
	final byte[] lock = new byte[0];
	BaseChatMessage chatMessage;
	boolean sent = false;
	
	//绑定发送数据
	public void bindMessage(BaseChatMessage baseChatMessage, NxinMessagePacket msg, ChatMessageCallback listener) {
		this.packetId = msg.getPacketID();
		this.listener = listener;
		this.packet = msg;
		this.createdTime = System.currentTimeMillis();

		this.chatMessage = baseChatMessage;
	}
	/**
	 * Unlike bindMessage, this leaves chatMessage untouched, so listeners may receive whatever
	 * message was bound before, or null.
	 */
	public void bindPacket(NxinMessagePacket msg, ChatMessageCallback listener) {
		this.packetId = msg.getPacketID();
		this.listener = listener;
		this.packet = msg;
		this.createdTime = System.currentTimeMillis();
	}

		public long getCreatedTime() {
		return createdTime;
	}

	public long getSentTime() {
		return sentTime;
	}

	//重发
	public void resend() {
		try {
			synchronized (lock) {
				// sent is checked under the same lock that onSuccess uses, so once success is
				// recorded no further resend goes out.
				if (packet != null && !sent) {
					// The time is stamped before sending, and exceptions are caught below, so a
					// failed attempt still counts as a send for the 10-second resend interval.
					sentTime = System.currentTimeMillis();
					NxinMessageUtil.sendMessage(packet);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 消息发送成功
	 */
	public void onSuccess() {
		synchronized (lock) { sent = true; }
		GroupMessageStateUpdater.getInstance().updateMessageStateByAction
				(packet.getBodyStyle().getValue(), packetId, NxinChatMessageStateEnum.Success);
		EventIMManager.postChatMessageListUpdate();
		if (listener != null) {
			listener.onMessageStatusChanged(packetId, chatMessage);
		}
	}

	/**
	 * 消息发送未成功回调
	 */
	public void onFailure() {
		// Failure does not set sent, and the listener is told through onMessageReceived rather
		// than onMessageStatusChanged.
		GroupMessageStateUpdater.getInstance().updateMessageStateByAction
				(packet.getBodyStyle().getValue(), packetId, NxinChatMessageStateEnum.Failure);
		EventIMManager.postChatMessageListUpdate();
		if (listener != null) {
			listener.onMessageReceived(packetId, chatMessage);
		}
	}
}
