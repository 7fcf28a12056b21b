/*
 * Starts the XMPP connection for a logged-in user. Each start command that finds a stored
 * non-empty JID spawns a worker thread that calls XmppConnectionManager.connect. When destroyed
 * while still logged in, the service sends the chat-service start broadcast so it can be started
 * again, then stops voice synthesis.
 */
package com.dorravex.OAConnect.im.chatservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorravex.OAConnect.im.XmppConnectionManager;
import com.dorravex.OAConnect.manager.broadcast.BroadcastManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.VoiceSynthesisUtils;

/*  IM服务*/
public class IMChatService extends Service {

    @Override
    public void onCreate() {
        MyLogUtil.e("IMChatService onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLogUtil.e("IMChatService onStartCommand=========#####################");
        LoginConfig loginConfig = LoginConfigStore.load();
        if (loginConfig != null && StringUtil.notEmpty(loginConfig.getJID())) {
            // connect runs on a fresh worker thread, not the service's main thread, so
            // onStartCommand returns without waiting for the connection.
            new ChatWorkerThread().start();
        }
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        MyLogUtil.e("IMChatService onDestroy");
        LoginConfig loginConfig = LoginConfigStore.load();
        if (loginConfig != null && StringUtil.notEmpty(loginConfig.getJID())) {
            BroadcastManager.sendChatServiceStartBroadcast();
        }
        stopForeground(true);
        VoiceSynthesisUtils.stopVoiceSynthesis();
        super.onDestroy();
    }

    private class ChatWorkerThread extends Thread {
        @Override
        public void run() {
            XmppConnectionManager.getInstance().connect();
        }
    }
}
