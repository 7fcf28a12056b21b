/*
 * Trampoline screen for home-screen shortcuts: it reads the shortcut kind from extra i1 and turns
 * it into a MainActivity intent carrying a "source" and its data, or into LoginActivity or
 * SplashActivity, then finishes in every case. Public-account shortcuts need
 * IntentRouter.isAvailable, while web shortcuts need it only when i4 is 1.
 */
package com.dorravex.OAConnect.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dorravex.OAConnect.manager.bll.label.UserLabelCache;
import com.dorravex.OAConnect.manager.bll.navigation.IntentRouter;
import com.dorravex.OAConnect.ui.main.MainActivity;

/**
 * 桌面快捷方式入口。Extra "i1" tells the kind of shortcut: 1 public account (i2 account id),
 * 2 web service (i3 url, i4 isforce), 5 industry (i2/i3/i4 levels), 6 native service. The
 * screen shows nothing; it hands the shortcut on to MainActivity's "source" routing and closes.
 */
public class LauncherSwitchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        Intent main = new Intent(mContext, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings a running MainActivity forward, drops the
        // screens above it and hands it this intent instead of creating a second instance.
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        switch (data.getIntExtra("i1", -1)) {
            case 1: // 公众号
                if (IntentRouter.isAvailable(mContext)) {
                    main.putExtra("source", "PublicChat");
                    main.putExtra("accountId", data.getStringExtra("i2"));
                    startActivity(main);
                } else {
                    startLogin();
                }
                break;
            case 2: // 网页服务，isforce 为1时需要登录
                // Example: with i4 = 0 the url opens even when IntentRouter is not available; only
                // i4 = 1 sends the user to log in.
                if (data.getIntExtra("i4", 0) == 1 && !IntentRouter.isAvailable(mContext)) {
                    startLogin();
                } else {
                    main.putExtra("source", "webview");
                    main.putExtra("url", data.getStringExtra("i3"));
                    startActivity(main);
                }
                break;
            case 5: // 行业：切换到快捷方式的标签，显示该行业的启动广告
                UserLabelCache.saveUserLabelLevels(data.getIntExtra("i2", 0), data.getIntExtra("i3", 0),
                        data.getIntExtra("i4", 0));
                main.putExtra("source", "launcher");
                startActivity(main);
                // SplashActivity is started after MainActivity so it shows on top; it gets i1 = 5
                // and the first two levels (i2, i3), but not i4.
                Intent splash = new Intent(mContext, SplashActivity.class);
                splash.putExtra("i1", 5);
                splash.putExtra("i2", data.getIntExtra("i2", 0));
                splash.putExtra("i3", data.getIntExtra("i3", 0));
                startActivity(splash);
                break;
            case 6: // 原生服务
                main.putExtra("source", "B");
                startActivity(main);
                break;
            default:
                // A missing or unknown i1 (the default -1, or 3 and 4) just opens the splash
                // screen.
                startActivity(new Intent(mContext, SplashActivity.class));
                break;
        }
        finish();
    }

    private void startLogin() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("from", "launcher");
        startActivity(intent);
    }
}
