package com.dorravex.OAConnect.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.dorravex.OAConnect.ui.GlobalApplication;

/**
 * Toasts through the application context, so they can be shown from any class.
 */
public class ToastUtil {

    public static void showToastShort(String msg) {
        show(GlobalApplication.globalContext, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(int resId) {
        showToastShort(GlobalApplication.globalContext.getString(resId));
    }

    public static void showToastLong(String msg) {
        show(GlobalApplication.globalContext, msg, Toast.LENGTH_LONG);
    }

    public static void showToastLong(int resId) {
        showToastLong(GlobalApplication.globalContext.getString(resId));
    }

    /**
     * 积分/信用提示: the server's points message, in the middle of the screen.
     */
    public static void showToastCredit(Context context, String msg) {
        showCentered(context, msg);
    }

    /**
     * 分享成功提示 with the points and growth tips of the share reply.
     */
    public static void showToastSharedSuccess(Context context, String tips) {
        showCentered(context, TextUtils.isEmpty(tips) ? "分享成功" : "分享成功 " + tips);
    }

    private static void showCentered(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static void show(Context context, String msg, int duration) {
        if (msg == null) {
            return;
        }
        Toast.makeText(context, msg, duration).show();
    }
}
