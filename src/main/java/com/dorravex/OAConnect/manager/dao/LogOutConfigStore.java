/*
 * Keeps the logout display name, icon and login type in a private SharedPreferences file and reads
 * them back into a LogOutConfigModel. save and load reopen that file each time through the context
 * captured by the constructor.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorravex.OAConnect.data.LoginType;
import com.dorravex.OAConnect.model.LogOutConfigModel;
import com.dorravex.OAConnect.ui.GlobalApplication;

public class LogOutConfigStore {
    private static SharedPreferences preferences;
    /**
     * Static but assigned in the constructor, so each new instance resets it to the global
     * application context.
     */
    private static Context context;
    String prefsName = "ZNTLogOutConfig"; // 注销信息配置
    //Key
    private static String logoutPrefsKey = "ZNTLogOutConfig-logout";

    static LogOutConfigStore instance = null;

    public LogOutConfigStore() {
        context = GlobalApplication.globalContext;
    }

    public static LogOutConfigStore getInstance() {
        if (instance == null) {
            instance = new LogOutConfigStore();
        }
        return instance;
    }

    /**
     * getLoginType() must be non-null because toString is called on it. commit writes
     * synchronously before returning.
     */
    public synchronized void save(LogOutConfigModel logoutModel) {
        /*-----------保存注销信息----------*/
        preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = preferences.edit();
        localEditor.putString("LogOutName", logoutModel.getLogOutName());
        localEditor.putString("LogOutICO", logoutModel.getLogOutICO());
        localEditor.putString("LoginType", logoutModel.getLoginType()
                .toString());
        localEditor.commit();
    }


    /**
     * Keys that were never saved come back as empty strings, so the login type is whatever
     * LoginType.getEnum returns for "".
     */
    public synchronized LogOutConfigModel load() {
        LogOutConfigModel retModel;
        preferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        String LogOutName = preferences.getString("LogOutName", "");
        String LogOutICO = preferences.getString("LogOutICO", "");
        String loginType = preferences.getString("LoginType", "");

        retModel = new LogOutConfigModel();
        retModel.setLogOutICO(LogOutICO);
        retModel.setLogOutName(LogOutName);
        retModel.setLoginType(LoginType.getEnum(loginType));
        return retModel;
    }

}
