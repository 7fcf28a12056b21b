/*
 * Starts the IM chat and core services only when the stored isSync setting is true, and stops them
 * after closing the XMPP connection. Both services are started and stopped through the application
 * context.
 */
package com.dorravex.OAConnect.manager.bll;

import android.content.Intent;

import com.dorravex.OAConnect.im.XmppConnectionManager;
import com.dorravex.OAConnect.im.chatservice.CoreService;
import com.dorravex.OAConnect.im.chatservice.IMChatService;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.System.System_ConfigManager;

public class ChatServiceManager {

    private static ChatServiceManager instance;


    public static synchronized ChatServiceManager getInstance() {
        if (instance == null) {
            instance = new ChatServiceManager();
        }
        return instance;
    }


    /**
     * Private, so callers reach it only through startServicesIfSynced.
     */
    private void startIMServices() {
        GlobalApplication.globalContext.startService(new Intent(GlobalApplication.globalContext, IMChatService.class));
        GlobalApplication.globalContext.startService(new Intent(GlobalApplication.globalContext, CoreService.class));
    }

    public void stopIMServices() {
        try {
            // A failure while closing is printed and swallowed so that both services are still
            // stopped.
            XmppConnectionManager.getInstance().closeConnection();
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        GlobalApplication.globalContext.stopService(new Intent(GlobalApplication.globalContext, IMChatService.class));
        GlobalApplication.globalContext.stopService(new Intent(GlobalApplication.globalContext, CoreService.class));
    }


    public synchronized void startServicesIfSynced() {

        if (isSyncEnabled()) {
            startIMServices();
        }
    }

    private boolean isSyncEnabled() {
        System_Config_Model system_Model = System_ConfigManager.getInstance().getModel("isSync");
        // A missing row or any value other than true keeps the services off.
        return system_Model != null && system_Model.getSystem_Value().equals("true");
    }
}
