/*
 * Extends the splash screen with a one-time save of the screen size, analytics setup and the
 * choice of the first screen. onCreate stores the display width and height the first time only,
 * and starts analytics only in non-debuggable builds. goNext sends the user to industry selection,
 * nickname entry or the main screen, then closes the splash.
 */
package com.dorravex.OAConnect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dorravex.OAConnect.manager.bll.label.UserLabelCache;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.ui.industry.Industry1Activity;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.ui.register.NicknameActivity;
import com.dorravex.OAConnect.util.ChannelUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends SplashAdActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveScreenSize();
        // Analytics is initialised only in builds that are not debuggable.
        if (!DeviceUtil.isApkDebugable()) {
            initAnalytics();
        }
    }

    private void initAnalytics() {
        MobclickAgent.openActivityDurationTrack(true); //true表示MobclickAgent自动统计Activity为页面
        MobclickAgent.updateOnlineConfig(this);
        AnalyticsConfig.setChannel(ChannelUtil.getChannel(mContext));
    }

    //保存屏幕尺寸
    private void saveScreenSize() {
        // The "a7" flag defaults to true and is set to false after "a1" (width) and "a2" (height)
        // are written, so the size is stored only on the first launch.
        if (ShareUtilMain.getBoolean("a7", true)) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            ShareUtilMain.setInt("a1", dm.widthPixels);
            ShareUtilMain.setInt("a2", dm.heightPixels);
            ShareUtilMain.setBoolean("a7", false);
        }
    }

    @Override
    protected void goNext() {
        // An empty cached label JSON sends the user to industry selection; otherwise a logged-in
        // user without a nickname is sent to NicknameActivity, and everyone else goes to
        // MainActivity.
        if ("".equals(UserLabelCache.getUserLabelJson())) {
            Intent intent = new Intent(mContext, Industry1Activity.class);
            intent.putExtra("from", "splash");
            startActivity(intent);
        } else {
            if (isLogin()) {
                LoginConfig loginConfig = LoginConfigStore.load();
                if (TextUtils.isEmpty(loginConfig.getNickname())) {
                    startActivity(new Intent(mContext, NicknameActivity.class));
                } else {
                    startActivity(new Intent(mContext, MainActivity.class));
                }
            } else {
                startActivity(new Intent(mContext, MainActivity.class));
            }
        }
        // Finishing removes the splash, so Back from the next screen does not return to it.
        finish();
    }
}
