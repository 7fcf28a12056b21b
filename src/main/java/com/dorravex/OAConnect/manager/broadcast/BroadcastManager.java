/*
 * Sends app-wide notifications as Android broadcast Intents. Each static helper creates an empty
 * Intent, sets one fixed action string, adds fixed or caller-supplied extras and passes it to
 * sendBroadcast. No state is kept between calls, so the helpers can be called in any order.
 * Receivers match on these action strings and extra keys, so a change to any literal here must
 * also be made on the receiving side.
 */
package com.dorravex.OAConnect.manager.broadcast;

import android.content.Context;
import android.content.Intent;

import com.dorravex.OAConnect.data.SynchronousDataStateEnum;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;

/**
 * Describe:各种广播
 */
public class BroadcastManager {

    /**
     * 联系人变更广播
     */
    public static void sendContactsChangeBroadcast(Context ctx, String contacts_type) {
        Intent intent = new Intent();
        // Besides the caller's contacts_type, a constant marker extra is added, so the receiver
        // gets the same second value on every call.
        intent.setAction("com.nxin.yu.Contacts_Broadcast");
        intent.putExtra("contacts_type", contacts_type);
        intent.putExtra("com.oatong.v2.contacts", "contacts_colleague_change");
        ctx.sendBroadcast(intent);
    }

    /**
     * 广播启动ChatService
     */
    public static void sendChatServiceStartBroadcast() {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.nxin.yu.ChatService.IMchatService");
        updateIntent.putExtra("com.nxin.yu.ChatService.IMchatService", "startChatServer");
        // Uses the application-wide context from GlobalApplication instead of a parameter, so it
        // needs no Context argument but depends on that field having been set first.
        GlobalApplication.globalContext.sendBroadcast(updateIntent);
    }

    /**
     * 广播启动CoreServer
     */
    public static void sendCoreServerBroadcast(Context ctx) {
        MyLogUtil.i("BroadcastManager " + ctx.toString() + "-sendCoreServerBroadcast");
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.nxin.yu.ChatService.CoreService");
        updateIntent.putExtra("com.nxin.yu.ChatService.CoreService", "CoreServer");
        ctx.sendBroadcast(updateIntent);
    }


    /**
     * 广播数据同步
     */
    public static void sendSynchronousDataBroadcast(Context ctx, SynchronousDataStateEnum state) {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.nxin.yu.SynchronousDataBroadcast");
        // The enum is sent as its toString() text, so a receiver has to turn the string back into
        // a state.
        updateIntent.putExtra("SynchronousDataState", state.toString());
        ctx.sendBroadcast(updateIntent);
    }

    /**
     * 广播刷新群共享文件列表状态
     */
    public static void sendChatRoomFileListBroadcast(Context ctx, int state) {
        Intent intent = new Intent();
        intent.setAction("com.nxin.yu.GroupFileUpActivity.ChatRoomFileListRef");
        // The int state is stored under a key that is identical to the action string.
        intent.putExtra("com.nxin.yu.GroupFileUpActivity.ChatRoomFileListRef", state);
        ctx.sendBroadcast(intent);
    }

    /**
     * 发送删除好友广播
     */
    public static void sendDelFriendBroadcast(Context ctx) {
        MyLogUtil.i("delfriend-SendDelfriendBroadcast");
        Intent intent = new Intent();
        intent.setAction("com.nxin.yu.delfriend");
        intent.putExtra("com.nxin.yu.delfriend", "delfriend");
        ctx.sendBroadcast(intent);
    }

    /**
     * 发送圈子详情广播
     */
    public static void sendCircleDetailsBroadcast(Context ctx, int position, String NoteID, String dataType) {
        Intent intent = new Intent();
        intent.setAction("com.nxin.yu.UI.Circle.CircleDetailsSupport");
        // The key is spelled "postion", and a receiver has to use that exact spelling to read the
        // position.
        intent.putExtra("postion", position);
        intent.putExtra("NoteID", NoteID);
        intent.putExtra("dataType", dataType);
        ctx.sendBroadcast(intent);

    }
}
