/*
 * Two shared limits: a timeout of 5 * 1000 = 5000 milliseconds and a count of 10.
 */
package com.dorravex.OAConnect.manager.threadpool.constant;

public class ThreadPoolConfig {
    public final static  long TIMEOUT_MILLIS = 5 * 1000;
    public final static int MAX_COUNT =10;
}
