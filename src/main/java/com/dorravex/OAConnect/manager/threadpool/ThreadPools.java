/*
 * Hands out the process-wide task pool, taken from ObjectCache so every caller shares one
 * TaskPoolManager, and a cached thread pool created on first use.
 */
package com.dorravex.OAConnect.manager.threadpool;

import com.dorravex.OAConnect.manager.threadpool.api.TaskPool;
import com.dorravex.OAConnect.manager.threadpool.manager.TaskPoolManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
	private static ExecutorService executor = null;

	public static TaskPool getTaskPool() {
		return ObjectCache.getInstance(TaskPoolManager.class);
	}

	public static ExecutorService getExecutor() {
		initExecutor();
		return executor;
	}

	/**
	 * Synchronized so that concurrent first calls create only one executor.
	 */
	private static synchronized void initExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
	}
}
