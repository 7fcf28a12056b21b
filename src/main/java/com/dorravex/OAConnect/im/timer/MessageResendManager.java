/*
 * Tracks sent chat packets until their receipt arrives, resending them and timing them out.
 * addSender stores a PendingMessageSender under its packet ID, sends it at once and makes sure the
 * 500 ms timer is running. Each tick checks GlobalApplication.receivedMap: a receipt means
 * success, 30 seconds since creation means failure, and otherwise the packet is resent if 10
 * seconds have passed since the last send. All map access happens under lock.
 */
package com.dorravex.OAConnect.im.timer;

import com.dorravex.OAConnect.im.message.PendingMessageSender;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天消息发送超时管理类
 */
public class MessageResendManager extends BaseTimerTaskManager {
	private static MessageResendManager instance;
	final byte[] lock = new byte[1];
	private Map<String, PendingMessageSender> pendingSenders = new HashMap<>();
	private List<String> removedIds = new ArrayList<>();

	public MessageResendManager(TimerBuilder timerBuilder) {
		super(timerBuilder);
	}

	public static synchronized MessageResendManager getInstance() {
		if (instance == null) {
			// The first tick comes 200 ms after the first addSender, then one every 500 ms.
			instance = new MessageResendManager(new TimerBuilder().setPeriod(500).setInitialDelay(200));
		}
		return instance;
	}

	public void addSender(String packetID, PendingMessageSender messageSender) {
		synchronized (lock) {
			pendingSenders.put(packetID, messageSender);
			messageSender.resend();
			try {
				startTimer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void performTask() {
		synchronized (lock) {
			for (String packetID : pendingSenders.keySet()) {
				if (GlobalApplication.receivedMap.containsKey(packetID)) {
					// scheduleRemoval also deletes the receipt entry, so each receipt triggers
					// onSuccess only once.
					scheduleRemoval(packetID);
					pendingSenders.get(packetID).onSuccess();
					MyLogUtil.i(getClassName() + "------消息发送成功");
				} else {
					long currentTime = System.currentTimeMillis();
					Long startTimer = pendingSenders.get(packetID).getCreatedTime();
					// Example: created at t=0 ms, a tick at 30,100 ms reports failure, while a
					// tick at 29,900 ms may only resend.
					if (currentTime - startTimer > 30000) {
						MyLogUtil.i(getClassName() + "------消息发送失败");
						scheduleRemoval(packetID);
						pendingSenders.get(packetID).onFailure();
					} else {
						//这里判断发现如果消息没有发送成功的话我们每隔10秒去重新发一下
						if (pendingSenders.get(packetID) != null && currentTime - pendingSenders.get(packetID).getSentTime() >= 10000) {
							pendingSenders.get(packetID).resend();
							MyLogUtil.i(getClassName() + "-------消息重新尝试发送=" + packetID);
						}
					}
				}
			}
			// Removal is deferred until after the loop because removing from the HashMap while
			// iterating its keySet would throw ConcurrentModificationException.
			for (String packetID : removedIds) {
				pendingSenders.remove(packetID);
			}
			removedIds.clear();

		}
	}

	/**
	 * Synchronizes on this object rather than on lock; performTask calls it while already holding
	 * lock.
	 */
	private synchronized void scheduleRemoval(String packetID) {
		removedIds.add(packetID);
		if (GlobalApplication.receivedMap.containsKey(packetID)) {
			GlobalApplication.receivedMap.remove(packetID);
		}
	}

}
