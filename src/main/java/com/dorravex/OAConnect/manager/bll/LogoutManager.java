/*
 * Ends the user session. logout and logoutWithInfo both clear stored login state and then open
 * MainActivity with the logout type and message as extras. Clearing runs under the shared lock and
 * only when a stored config has a session id. It keeps the user's icon, login name and type for
 * the next login screen. It then clears globals, cookies, caches and the login store, stops
 * services, closes the database and posts a logout event.
 */
package com.dorravex.OAConnect.manager.bll;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.manager.bll.event.EventPoster;
import com.dorravex.OAConnect.manager.dao.LogOutConfigStore;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LogOutConfigModel;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilAd;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.StringUtil;

public class LogoutManager {

    /**
     * Guards both lazy creation of the singleton and the body of clearLoginData.
     */
    static final byte[] lock = new byte[0];
    static LogoutManager instance;

    public static LogoutManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LogoutManager();
                }
            }
        }

        return instance;
    }


    /**
     * 退出登录
     */
    public synchronized void logout(int type) {
        String info = "";
        // 3: token 过期
        if (type == 3) {
            // Only type 3 gets a built-in message, the token-expired string; other types pass an
            // empty string.
            info = GlobalApplication.globalContext.getString(R.string.token_expired);
        }
        clearLoginData();
        showLogoutActivity(type, info);
    }

    /**
     * 退出登录
     */
    public synchronized void logoutWithInfo(int type, String info) {
        clearLoginData();
        showLogoutActivity(type, info);
    }


    public synchronized void clearLoginData() {
        synchronized (lock) {

            MyLogUtil.i("---logout---clear--start---");
            LoginConfig logincofig = LoginConfigStore.load();
            // Without a session nothing is cleared, yet the callers still open MainActivity.
            if (logincofig != null &&
                    StringUtil.notEmpty(logincofig.getSessionId())) {

                // Taken from the loaded config before the store is cleared below, and saved
                // separately through LogOutConfigStore.
                LogOutConfigModel logoutModel = new LogOutConfigModel();
                logoutModel.setLogOutICO(logincofig.getUserLogoPath());
                logoutModel.setLogOutName(logincofig.getWebLoginName());
                logoutModel.setLoginType(logincofig.getLoginType());
                LogOutConfigStore.getInstance().save(logoutModel);

                AppKeys.loginJid = "";
                AppKeys.loginJidPwd = "";
                ShareUtilUser.setString("databasename", "");
                CookieStore.getInstance().clearCookies();
                LoginConfigStore.clear();

                CacheCleaner.clearCaches();
                //清除广告Shareuti数据
                ShareUtilAd.clearAll();

                // 清除 WebView 的 Cookie
                CookieSyncManager.createInstance(GlobalApplication.globalContext);
                // CookieSyncManager.getInstance below needs createInstance to have been called
                // first, or it throws IllegalStateException.
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
                GlobalApplication.stopService();

                //关闭数据库
                if (DbAccess.getInstance() != null) {
                    // The database is closed after caches and services are stopped and before the
                    // logout event goes out.
                    DbAccess.getInstance().closeAndReset();
                }
                EventPoster.postLogoutEvent();
            }
            MyLogUtil.i("---logout---clear--end---");
        }
    }


    /**
     * 显示登录界面
     */
    private void showLogoutActivity(int type, String info) {
        Intent intent = new Intent(GlobalApplication.globalContext, MainActivity.class);
        // Required because the activity is started from the application context rather than from
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("logout_type", type);
        intent.putExtra("logout_type_info", info);
        GlobalApplication.globalContext.startActivity(intent);
    }

}
