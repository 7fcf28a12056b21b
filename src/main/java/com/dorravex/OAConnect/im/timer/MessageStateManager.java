/*
 * Tracks a batch of senders and records their outcomes in the database, instead of calling each
 * sender's callbacks. replaceSenders swaps in a whole map and resends every entry, and
 * startPolling starts a 5-second timer. Each tick marks packets with a receipt as Success and
 * packets older than 30 seconds as Failure; all others are only logged and are not resent here.
 * flushStates then removes the finished IDs and passes all collected states to
 * updateMessageStatesBatch in one call.
 */
package com.dorravex.OAConnect.im.timer;

import com.dorravex.OAConnect.im.message.PendingMessageSender;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.manager.bll.group.GroupMessageStateUpdater;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息发送结果数据库作用类
 */
public class MessageStateManager extends BaseTimerTaskManager {
	private static MessageStateManager instance;
	final byte[] lock = new byte[1];
	private Map<String, PendingMessageSender> senders = new HashMap<>();
	private List<String> removedIds = new ArrayList<>();
	private HashMap<String, NxinChatMessageStateEnum> packetStates = new HashMap<>();

	public MessageStateManager(TimerBuilder timerBuilder) {
		super(timerBuilder);
	}

	public static synchronized MessageStateManager getInstance() {
		if (instance == null) {
			instance = new MessageStateManager(new TimerBuilder().setPeriod(5000).setInitialDelay(5000));
		}
		return instance;
	}

	public void replaceSenders(Map<String, PendingMessageSender> newSenders) {
		synchronized (lock) {
			// The map is stored by reference, so removals in flushStates change the caller's map;
			// newSenders must not be null.
			senders = newSenders;
			if (newSenders.size() > 0) {
				for (String packetID : newSenders.keySet()) {
					newSenders.get(packetID).resend();
				}
			}

			MyLogUtil.i("==========================addChatMessage");
		}
	}

	/**
	 * Errors from startTimer, such as a non-positive period, are printed rather than thrown, and
	 * calling this again after a successful start does nothing.
	 */
	public void startPolling() {
		try {
			startTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyLogUtil.i("==========================startRunTimer");
	}

	@Override
	public void performTask() {
		synchronized (lock) {
			// Every sender in the tick is judged against the same timestamp.
			long currentTime = System.currentTimeMillis();

			for (String packetID : senders.keySet()) {
				if (GlobalApplication.receivedMap.containsKey(packetID)) {
					scheduleRemoval(packetID);
					recordState(packetID, NxinChatMessageStateEnum.Success);
					MyLogUtil.i("==========================消息发送成功");
				} else {
					Long startTimer = senders.get(packetID).getCreatedTime();
					// Example: with a 5 s tick, a packet created at t=0 is first seen as older
					// than 30 s on a tick roughly 30 to 35 s later.
					if (currentTime - startTimer > 30000) {
						MyLogUtil.i("==========================消息发送失败");
						scheduleRemoval(packetID);
						recordState(packetID, NxinChatMessageStateEnum.Failure);
					} else {
						MyLogUtil.i("==========================消息重新尝试发送");
					}
				}
			}
			// Runs on every tick, even when nothing finished, in which case the updater receives
			// an empty map.
			flushStates();
		}
	}

	/**
	 * Keyed by packet ID, so a later state for the same ID within one tick replaces the earlier
	 * one.
	 */
	private synchronized void recordState(String packetID, NxinChatMessageStateEnum state) {
		packetStates.put(packetID, state);
	}

	private synchronized void flushStates() {
		for (String packetID : removedIds) {
			senders.remove(packetID);
		}

		GroupMessageStateUpdater.getInstance().updateMessageStatesBatch(packetStates);

		// Cleared right after the batch update, so each outcome is reported once.
		packetStates.clear();
		removedIds.clear();
	}


	/**
	 * Also deletes the receipt entry from receivedMap, so the receipt is consumed only once.
	 */
	private synchronized void scheduleRemoval(String packetID) {
		removedIds.add(packetID);
		if (GlobalApplication.receivedMap.containsKey(packetID)) {
			GlobalApplication.receivedMap.remove(packetID);
		}
	}

}
