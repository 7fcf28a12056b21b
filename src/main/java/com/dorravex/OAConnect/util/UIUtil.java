/*
 * Groups screen helpers: a dialog offering to open an unrecognised scanned code in the browser,
 * filling a verification code from a received SMS, reading drawable ids from the application's
 * manifest meta-data, and spacing TabLayout tabs. The methods share no state; each works only from
 * the context or view passed in.
 */
package com.dorravex.OAConnect.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.System.sms.smsradar.Sms;

import java.lang.reflect.Field;

public class UIUtil {
    /**
     * 显示二维码内容
     */
    public static void showDialog(final Context mContext, final String result) {
        //提示
        //啊噢，二维码内容不识别:XXX
        DialogHelper.showChoice(mContext, mContext.getString(R.string.text_qrcode_error_tips) + result, R.string.openurl, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            // The chosen action passes the raw scanned text to DeviceUtil.openBrowser unchanged.
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                DeviceUtil.openBrowser(mContext, result);//用浏览器打开
            }
        });
    }

    public static void getSmsContent(Context mContext, EditText et, Sms sms) {
        try {

            if (sms != null && sms.getMsg() != null) {
                // The key phrase is the verification_code_key resource with the app name filled
                // in. A code is taken only when the message contains both this phrase and the
                // company string.
                String verification_code_key = String.format(mContext.getString(R.string.verification_code_key), mContext.getString(R.string.app_name));
                String company = mContext.getString(R.string.company);
                if (sms.getMsg().contains(company) && sms.getMsg().contains(verification_code_key)) {
                    // Keeps the text before the first full-width comma, from which
                    // StringUtil.getNumber pulls the code. With no such comma, indexOf returns -1
                    // and substring throws; the catch prints the exception and leaves the field
                    // unchanged.
                    String sms_content = sms.getMsg().substring(0, sms.getMsg().indexOf("，"));
                    String sms_code = StringUtil.getNumber(sms_content);
                    et.setText(sms_code);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 返回应用程序图标id
     *
     * @return 当前应用程序图标id
     */
    public static int getIconRes(Context mContext) {
        // Reads the IMAGE_ICON meta-data entry; the two methods below do the same for
        // IMAGE_ICON_SMALL and IMAGE_SPLASH.
        return getMetaDataRes(mContext, "IMAGE_ICON");
    }

    /**
     * 返回应用程序 小 图标id
     *
     * @return 当前应用程序 小 图标id
     */
    public static int getIconSmallRes(Context mContext) {
        return getMetaDataRes(mContext, "IMAGE_ICON_SMALL");
    }


    /**
     * 返回应用程序的闪屏显示图片
     *
     * @return 当前应用程序的闪屏显示图片
     */
    public static int getSplashRes(Context mContext) {
        return getMetaDataRes(mContext, "IMAGE_SPLASH");
    }


    /**
     * 从application中的meta-data读取资源id
     *
     * @param key key名
     * @return 资源id，读取失败返回-1
     */
    public static int getMetaDataRes(Context mContext, String key) {
        // Returns -1 only when the lookup throws, for example when the application has no
        // meta-data bundle at all. A bundle without the key gives Bundle.getInt's default of 0.
        int iconId = -1;
        try {
            PackageManager pm = mContext.getApplicationContext().getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(mContext.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            iconId = appInfo.metaData.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iconId;
    }

    public static void setTabLine(TabLayout tab, int margin_left, int margin_right) {
        Field mTabStrip = null;
        try {
            // Reads TabLayout's private mTabStrip field by reflection. If the support library in
            // use has no such field, the exception is printed and the tabs are left as they are.
            mTabStrip = tab.getClass().getDeclaredField("mTabStrip");

            mTabStrip.setAccessible(true);
            LinearLayout ll_tab = null;
            ll_tab = (LinearLayout) mTabStrip.get(tab);
            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                View child = ll_tab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 gives every tab an equal share of the strip; the dp
                // margins are converted to pixels for each tab.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = DeviceUtil.dp2px(margin_left);
                params.rightMargin = DeviceUtil.dp2px(margin_right);
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }
}
