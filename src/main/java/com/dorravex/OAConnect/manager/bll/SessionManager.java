/*
 * Nests an empty subclass of the event package's EventPoster under SessionManager.
 */
package com.dorravex.OAConnect.manager.bll;

/**
 * 会话相关的事件发布入口：SessionManager.EventPoster 即 manager.bll.event.EventPoster。
 */
public class SessionManager {

    public static class EventPoster extends com.dorravex.OAConnect.manager.bll.event.EventPoster {
    }
}
