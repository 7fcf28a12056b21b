/*
 * Posts UI and state notifications on the default EventBus through static helpers, so callers need
 * no bus reference. Each helper builds a fresh event, and subscribers registered for that event
 * class receive it. Login, chat, circle note, supply-demand and plain circle events are covered.
 */
package com.dorravex.OAConnect.manager.bll.event;

import com.dorravex.OAConnect.model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.LoginMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.PlainMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.SupplyDemandEvent;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * 功能介绍：通过EventBus统一发布事件
 */
public class EventPoster {

    public static void postLoginEvent() {
        EventBus.getDefault().post(new LoginMsgEvent(LoginMsgEvent.TYPE_LOGIN));
    }

    public static void postLoginRefreshEvent() {
        // Uses the literal type 0 instead of a named LoginMsgEvent constant.
        EventBus.getDefault().post(new LoginMsgEvent(0));
    }
    public static void postLogoutEvent() {
        EventBus.getDefault().post(new LoginMsgEvent(LoginMsgEvent.TYPE_LOGOUT));
    }


    public static void postUnreadChatMessageEvent() {
        EventBus.getDefault().post(new ChatMessageEvent(ChatMessageEvent.TYPE_ToUnreadChatMessage));
    }

    public static void postRefreshPublicAccountEvent() {
        EventBus.getDefault().post(new ChatMessageEvent(ChatMessageEvent.TYPE_RefreshPublicAccount));
    }

    public static void postChatMessageTopEvent() {

        EventBus.getDefault().post(new ChatMessageEvent(ChatMessageEvent.TYPE_ToChatMessageTop));
    }

    public static void postCircleNoteAndSupplyEvents(){
        // Posts two events in order, a circle note event then a supply-demand event, both with
        // empty ids and the current time.
        EventBus.getDefault().post(new CircleNoteMsgEvent("", "", new Date(), 1, null, CircleNoteMsgEvent.CircleNoteSource.CircleSupplyPost));
        EventBus.getDefault().post(new SupplyDemandEvent("", "", new Date() , 0, null));
    }

    public static void postSupplyDemandEvent(){
        // Unlike the combined helper, this supply-demand event carries a null date.
        EventBus.getDefault().post(new SupplyDemandEvent("", "", null , 0, null));
    }

    public static void postCircleMsgEvent() {
        EventBus.getDefault().post(new PlainMsgEvent("", "", new Date(), 0));
    }

    public static void postCircleNoteEvent(String shieldArchiveID, CircleNoteMsgEvent.CircleNoteSource source) {
        // Carries the shield archive id and the caller's source, with type MsgEvent.TYPE_SHIELD.
        EventBus.getDefault().post(new CircleNoteMsgEvent(shieldArchiveID, "", new Date(), MsgEvent.TYPE_SHIELD, null, source));
    }

}
