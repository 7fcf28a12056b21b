/*
 * Gives each thread pool type value from ThreadPoolTypeEnum a thread count, and TypedThreadPool
 * sizes its pool from one of these constants. getInstance resolves a stored type value by scanning
 * values() in declaration order and comparing getType().
 */
package com.dorravex.OAConnect.manager.threadpool.manager;

import com.dorravex.OAConnect.manager.threadpool.constant.ThreadPoolConfig;
import com.dorravex.OAConnect.manager.threadpool.constant.ThreadPoolTypeEnum;

/**
 * 每种线程池类型的参数。name() 是池名，也是 PoolTask 任务名的前缀。
 */
public enum ThreadPoolParams {

    /**
     * The four general pools each get ThreadPoolConfig.MAX_COUNT threads.
     */
    WORK(ThreadPoolTypeEnum.THREAD_TYPE_WORK, ThreadPoolConfig.MAX_COUNT),
    SIMPLE_HTTP(ThreadPoolTypeEnum.THREAD_TYPE_SIMPLE_HTTP, ThreadPoolConfig.MAX_COUNT),
    FILE_HTTP(ThreadPoolTypeEnum.THREAD_TYPE_FILE_HTTP, ThreadPoolConfig.MAX_COUNT),
    OTHERS(ThreadPoolTypeEnum.THREAD_TYPE_OTHERS, ThreadPoolConfig.MAX_COUNT),
    // 排队执行：单线程，按提交顺序逐个运行
    QUEUE(ThreadPoolTypeEnum.THREAD_TYPE_QUEUE, 1),
    // 重连：单线程，两次重连不会同时进行
    RECONNECTION(ThreadPoolTypeEnum.THREAD_TYPE_RECONNECTION, 1);

    private final ThreadPoolTypeEnum type;
    private final int threadCount;

    ThreadPoolParams(ThreadPoolTypeEnum type, int threadCount) {
        this.type = type;
        this.threadCount = threadCount;
    }

    public int getType() {
        return type.getValue();
    }

    /**
     * Most threads the pool runs at once; further tasks wait in its queue.
     */
    public int getThreadCount() {
        return threadCount;
    }

    /**
     * An unknown type value gets the WORK parameters.
     */
    public static ThreadPoolParams getInstance(int type) {
        // Example: RECONNECTION's type value returns RECONNECTION, while a value that no constant
        // carries falls through to WORK.
        for (ThreadPoolParams params : values()) {
            if (params.getType() == type) {
                return params;
            }
        }
        return WORK;
    }
}
