/*
 * Keeps the chat services restartable. On creation this service registers a receiver. When the
 * receiver gets the IMchatService action while a login with a non-empty JID is stored, it asks
 * ChatServiceManager to start the services if synced. On destruction the service unregisters that
 * receiver, and if the user is still logged in it sends the core-server broadcast and starts the
 * services again, so a killed service tries to recover.
 */
package com.dorravex.OAConnect.im.chatservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dorravex.OAConnect.manager.bll.ChatServiceManager;
import com.dorravex.OAConnect.manager.broadcast.BroadcastManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

public class CoreService extends Service {

    @Override
    public void onCreate() {
        registerActionReceiver();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        // The whole teardown is wrapped so that any failure, such as unregistering a receiver that
        // isn't registered, still lets super.onDestroy run.
        try {
            MyLogUtil.d("CoreService-onDestroy");
            stopForeground(true);
            unregisterReceiver(chatReceiver);
            // The stored login is reloaded here. With no config or an empty JID the user counts as
            // logged out and nothing is restarted.
            LoginConfig loginConfig = LoginConfigStore.load();
            if (loginConfig != null && StringUtil.notEmpty(loginConfig.getJID())) {
                BroadcastManager.sendCoreServerBroadcast(getApplicationContext());
                ChatServiceManager.getInstance().startServicesIfSynced();
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        super.onDestroy();
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nxin.yu.ChatService.CoreService");
        filter.addAction("com.nxin.yu.ChatService.IMchatService");
        this.registerReceiver(chatReceiver, filter);
    }

    BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.nxin.yu.ChatService.IMchatService")) {
                LoginConfig loginConfig = LoginConfigStore.load();
                if (loginConfig != null && StringUtil.notEmpty(loginConfig.getJID())) {
                    ChatServiceManager.getInstance().startServicesIfSynced();
                }
            }
        }
    };
}
