package com.dorravex.OAConnect.manager.threadpool.constant;

/**
 *   线程池类型
 */
public enum  ThreadPoolTypeEnum {

    THREAD_TYPE_WORK(0),// work task
    THREAD_TYPE_SIMPLE_HTTP(1),// simple http task
    THREAD_TYPE_FILE_HTTP(2),//file http task
    THREAD_TYPE_OTHERS(3),// others task
    THREAD_TYPE_QUEUE(4),// 要排队执行的线程
    THREAD_TYPE_RECONNECTION(5);//重连
    
    /**
     * TaskPoolManager keys its pools by this value, so each value must stay unique.
     */
    private int _value;
    private ThreadPoolTypeEnum(int value) {
        this._value = value;
    }
    public int getValue() {
        return _value;
    }
}
