/*
 * First-in first-out queue of strings backed by a ConcurrentLinkedQueue held in a static field.
 * dequeue returns null when the queue is empty, and constructing a new MessageQueue replaces the
 * shared queue with an empty one.
 */
package com.dorravex.OAConnect.manager.cache;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageQueue {
	static MessageQueue instance;

	private static ConcurrentLinkedQueue<String> messages;

	public static MessageQueue getInstance() {
		if (instance == null)
			instance = new MessageQueue();
		return instance;
	}

	public MessageQueue() {
		initQueue();
	}

	private void initQueue() {
		messages = new ConcurrentLinkedQueue<String>();
	}

	/**
	 * 添加消息到队列中
	 * 
	 * @param content
	 */
	public void enqueue(String content) {
		if (messages == null)
			initQueue();
		messages.offer(content);
	}

	public String dequeue() {
		if (messages == null)
			initQueue();
		return messages.poll();
	}

	public void clear() {
		if (messages != null)
			messages.clear();
	}

}
