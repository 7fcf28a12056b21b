package com.dorravex.OAConnect.util;

import android.content.Intent;
import android.text.TextUtils;

import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.WebViewActivity;

public class WebViewUtil {
    public static void ToNewProcessWebActivity(String strURL, String originId, String originName, String originImg, String resourceId, boolean isCollect) {
        try {
            Intent mIntent = new Intent(GlobalApplication.globalContext, WebViewActivity.class);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!strURL.toLowerCase().trim().startsWith("http:") && !strURL.toLowerCase().trim().startsWith("https:")) {
                strURL = "http://" + strURL;
            }
            mIntent.putExtra("url", strURL);
            PublicAccountModel publicAccountModel = PublicAccountDao.getInstance().findByJid(originId);
            // A non-empty resourceId gives from 7 even when an account matches. Otherwise an
            // account found by originId gives from 4 plus its account id and attach menu. If
            // neither applies, from is 2.
            if (!TextUtils.isEmpty(resourceId)) {
                mIntent.putExtra("from", 7);
                mIntent.putExtra("resourceId", resourceId);
            } else if (publicAccountModel != null) {
                mIntent.putExtra("accountId", publicAccountModel.getaccount_accountid());
                mIntent.putExtra("i9", publicAccountModel.getaccount_attachMenu());
                mIntent.putExtra("from", 4);
            } else {
                mIntent.putExtra("from", 2);
            }
            mIntent.putExtra("originId", originId);
            mIntent.putExtra("originName", originName);
            mIntent.putExtra("originImg", originImg);
            mIntent.putExtra("isCollect", isCollect);
            GlobalApplication.globalContext.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ToNewProcessWebActivityUrl(String strURL) {
        try {
            Intent mIntent = new Intent(GlobalApplication.globalContext, WebViewActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!strURL.toLowerCase().trim().startsWith("http:") && !strURL.toLowerCase().trim().startsWith("https:")) {
                strURL = "http://" + strURL;
            }
            mIntent.putExtra("url", strURL);
            // Fixed code 1 with no origin extras, unlike ToNewProcessWebActivity.
            mIntent.putExtra("from", 1);
            GlobalApplication.globalContext.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
