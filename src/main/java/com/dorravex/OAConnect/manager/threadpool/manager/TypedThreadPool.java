/*
 * Builds an executor for one ThreadPoolParams constant. Core and maximum size both equal
 * getThreadCount(), and the LinkedBlockingQueue has no bound given, so extra tasks wait in the
 * queue instead of adding threads.
 */
package com.dorravex.OAConnect.manager.threadpool.manager;

import com.dorravex.OAConnect.manager.threadpool.constant.ThreadPoolConfig;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一种类型的线程池：最多 getThreadCount() 个线程，多出的任务在队列中按提交顺序等待；
 * 空闲线程 ThreadPoolConfig.TIMEOUT_MILLIS 后退出。execute/remove/shutdownNow 用 ThreadPoolExecutor 的。
 */
public class TypedThreadPool extends ThreadPoolExecutor {

    public TypedThreadPool(final ThreadPoolParams params) {
        super(params.getThreadCount(), params.getThreadCount(), ThreadPoolConfig.TIMEOUT_MILLIS,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        // Threads are named after the constant plus a counter starting at 1, for
                        // example QUEUE-1. The counter never resets, so a thread started again
                        // after a timeout gets the next number.
                        return new Thread(r, params.name() + "-" + count.getAndIncrement());
                    }
                });
        // Without this call core threads would never time out. With it, an idle pool drops to zero
        // threads after TIMEOUT_MILLIS and starts new ones when the next task arrives.
        allowCoreThreadTimeOut(true);
    }

}
