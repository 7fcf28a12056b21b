/*
 * Static helpers for an Android client: hiding and showing the soft keyboard, dp/px conversion,
 * screen width, background and lock checks, reading fields from JSON message strings, posting chat
 * list updates to a Handler, building the per-user database name, character checks, analytics
 * events, installed-package and permission checks, and picking distinct random indexes. The
 * methods are independent, except that getDataBaseName calls the private DataBaseName while
 * holding the shared mutex lock. The keyboard-hiding and JSON methods catch their exceptions and
 * print the stack trace. The JSON methods then return an empty or partial string instead of
 * throwing.
 */
package com.dorravex.OAConnect.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Zero-length array used only as the lock object in getDataBaseName, so concurrent callers
     * read the stored name and build the result one at a time.
     */
    private static final byte[] mutex = new byte[0];

    /**
     * 处理databaseName
     */
    private static String DataBaseName(String strdatabasename) {
        // Removes every occurrence of "@" plus the IM server host, then every "_db". For example,
        // "sales_db@" + host becomes "sales_db" and then "sales". getDataBaseName adds the suffix
        // back afterwards.
        String strdbname = strdatabasename.replace("@" + ApiConfig.imServerHost, "");
        strdbname = strdbname.replace("_db", "");
        return strdbname;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Context cxt) {
        try {
            // The context must be an Activity: any other Context throws ClassCastException, which
            // the catch below prints. Nothing happens when no view has focus, because there is
            // then no window token to hide from.
            if (cxt != null && ((Activity) cxt).getCurrentFocus() != null)
                ((InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(((Activity) cxt).getCurrentFocus()
                                        .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * 隐藏指定EditText的软键盘
     */
    public static void hideSoftInputEditText(Context cxt, EditText edi) {
        try {
            // Unlike hideSoftInput, this takes the window token from the given EditText, so it
            // works for any Context and needs no focused view. A null EditText throws and is
            // caught.
            if (cxt != null) {
                ((InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(edi.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * No null checks or catch here, so a null context or EditText throws to the caller.
     */
    public static void showSoftInput(Context cxt, EditText edi) {
        ((InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edi, InputMethodManager.SHOW_IMPLICIT);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest. At density 2.0, 45 px
        // gives 22.5 + 0.5 = 23, so the result is 23 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 10 dp at density 1.5 gives 15 + 0.5 = 15.5, which
        // the cast truncates to 15 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Get ScreenWidth
     */
    public static int getScreenW(Context context) {
        // Reads the default display's metrics through the Activity's WindowManager, so context
        // must be an Activity or the cast throws.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 判断处于后台 或者 锁屏
     */
    public static boolean isBackgroundRunning(Context context) {
        String processName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        // A missing ActivityManager or process list is treated as not in the background.
        if (activityManager == null) {
            return false;
        }
        // get running application processes
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager
                .getRunningAppProcesses();
        if (processList == null) {
            return false;
        }
        // Only the first process whose name starts with this package name decides the result.
        // Process names that extend the package name also match the prefix.
        for (ActivityManager.RunningAppProcessInfo process : processList) {
            if (process.processName.startsWith(processName)) {
                // Background means importance is neither FOREGROUND nor VISIBLE, so a process that
                // is visible but not focused still counts as foreground.
                boolean isBackground = process.importance
                        != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.importance
                        != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                // A locked screen counts as background even when the process itself is in the
                // foreground.
                boolean isLockedState = keyguardManager
                        .inKeyguardRestrictedInputMode();
                if (isBackground || isLockedState) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        // If no process matches the package name, the result is also false.
        return false;
    }

    /**
     * 获取title
     */
    public static String getTitle(String result) {
        // The title stays empty unless a non-empty value is found. A parse error returns whatever
        // has been appended so far.
        String title = "";
        JSONObject data_onject = null;
        try {
            JSONObject object = new JSONObject(result);
            // A "data" object takes precedence; "card" is read only when "data" is absent.
            if (object.has("data")) {
                data_onject = object.getJSONObject("data");
                if (data_onject != null && data_onject.has("title")) {
                    if (StringUtil.notEmpty(data_onject.getString("title"))) {
                        title += data_onject.getString("title");
                    }
                }
            } else if (object.has("card")) {
                JSONObject cardObj = object.getJSONObject("card");
                // topTitle wins over bottomTitle. The chosen value is Base64-decoded by StringUtil
                // and passed through stringFilter before it is appended.
                if (cardObj.has("topTitle") && StringUtil.notEmpty(cardObj.getString("topTitle"))) {
                    title += StringUtil.stringFilter(StringUtil.DeCodeBase64String(cardObj.getString("topTitle")));
                } else if (cardObj.has("bottomTitle") && StringUtil.notEmpty(cardObj.getString("bottomTitle"))) {
                    title += StringUtil.stringFilter(StringUtil.DeCodeBase64String(cardObj.getString("bottomTitle")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return title;
    }

    public static String getContent(String result) {
        String content = "";
        JSONObject data_onject = null;
        try {
            JSONObject object = new JSONObject(result);
            // getJSONObject throws when "data" is missing or is not an object, so such input
            // returns an empty string through the catch.
            data_onject = object.getJSONObject("data");
            if (data_onject != null && data_onject.has("content")) {
                if (StringUtil.notEmpty(data_onject.getString("content"))) {
                    content += data_onject.getString("content");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    public static String getFunction(String result) {
        String function = "";
        JSONObject data_onject = null;
        try {
            JSONObject object = new JSONObject(result);
            // Same pattern as getContent, but reads the "function" field of "data".
            data_onject = object.getJSONObject("data");
            if (data_onject != null && data_onject.has("function")) {
                if (StringUtil.notEmpty(data_onject.getString("function"))) {
                    function += data_onject.getString("function");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return function;
    }


    /**
     * 多线程更新消息列表
     */
    public static void sendMessage(Handler handler, String key, int what, List<ChatMessageList> list) {
        // The whole list becomes the single element of the ArrayList stored under key, so the
        // receiving Handler must read element 0 to get the list. what tells the receiver which
        // kind of update this is.
        Message msg = new Message();
        msg.what = what;
        Bundle data = new Bundle();
        ArrayList updatelist = new ArrayList<>();
        updatelist.add(list);
        data.putParcelableArrayList(key, updatelist);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 获取当前要登陆的数据库
     */
    public static String getDataBaseName() {
        synchronized (mutex) {
            String strdbname = ShareUtilUser.getString("databasename", null);
            // A stored name has the host and "_db" stripped; when nothing is stored, the default
            // "znt_public" is used.
            if (StringUtil.notEmpty(strdbname)) {
                strdbname = DataBaseName(strdbname);
            } else {
                strdbname = "znt_public";
            }

            strdbname = StringUtil.Replace_Clent_Source(strdbname);
            // Appends "_db" only when it is absent, so a name that still contains it after
            // StringUtil.Replace_Clent_Source is not given the suffix twice.
            if (!strdbname.contains("_db")) {
                strdbname = strdbname + "_db";
            }
            return strdbname;
        }
    }

    /**
     * 检查对象
     */
    public static boolean isNotNull(Object cObject) {
        if (cObject == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断是否有特殊字符
     *
     * @param str
     * @return true 代表有 特殊字符
     */
    public static boolean isSymbol(String str) {
        boolean isSymbol = false;
        // Only these ten characters count as special. str must not be null, or contains throws.
        if (str.contains("!") || str.contains("@") || str.contains("#")
                || str.contains("$") || str.contains("&") || str.contains("*")
                || str.contains(")") || str.contains("(") || str.contains("~")
                || str.contains("%")) {
            isSymbol = true;
        }
        return isSymbol;
    }

    public static boolean isContainEmojiCharacter(String source) {
        if (!TextUtils.isEmpty(source)) {
            for (int i = 0, len = source.length(); i < len; i++) {
                char codePoint = source.charAt(i);
                // Returns true at the first char outside the allowed ranges: control chars below
                // 0x20 other than tab, LF and CR; the surrogate range 0xD800 to 0xDFFF; and 0xFFFE
                // or 0xFFFF. Because a char never exceeds 0xFFFF, characters above it arrive as
                // surrogate pairs and are reported, which catches many emoji. Null or empty input
                // gives false.
                if (!(codePoint == 0x0 || codePoint == 0x9 || codePoint == 0xA
                        || codePoint == 0xD || (codePoint >= 0x20 && codePoint <= 0xD7FF)
                        || (codePoint >= 0xE000 && codePoint <= 0xFFFD)
                        || (codePoint >= 0x10000 && codePoint <= 0x10FFFF))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void onEventClick(Context mContext, String id) {
        // Records a custom event under the given id with the Umeng analytics agent, MobclickAgent.
        MobclickAgent.onEvent(mContext, id);
    }

    public static void onEventClick(Context mContext, String id, String parameter) {
        // Overload that attaches one string parameter to the event.
        MobclickAgent.onEvent(mContext, id, parameter);
    }

    /**
     * 判断手机已安装app
     */
    public static boolean isInstallPackage(Context mContext, String packageName) {
        // Flag 0 asks for basic package info only. Each package name is collected and then matched
        // exactly, and a null list gives false.
        List<PackageInfo> packageInfos = mContext.getPackageManager().getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }

    public static ArrayList<Integer> getRandomNumber(int iCount, int iEnd) {
        Random r = new Random();
        ArrayList<Integer> numbers = new ArrayList<>();
        // When more numbers are asked for than the range holds, returns every value from 0 to
        // iEnd-1 in order, not random ones. For example, iCount 5 and iEnd 3 give [0, 1, 2].
        if (iCount > iEnd) {
            for (int i = 0; i < iEnd; i++) {
                numbers.add(i);
            }
        } else {
            int count = 0;
            // Draws again until iCount distinct values in [0, iEnd) are found, skipping
            // duplicates. With iCount 3 and iEnd 10, the result is three different numbers in the
            // order they were drawn. When iCount equals iEnd, the last values can take many
            // redraws.
            while (count < iCount) {
                int num = r.nextInt(iEnd);
                if (!numbers.contains(num)) {
                    numbers.add(num);
                    count++;
                }
            }
        }
        return numbers;
    }

    /**
     * 判断是否有指定权限
     */
    public static boolean isPermissionGarnted(Context context, String strPermission) {
        boolean isPermissionGarnted = false;
        PackageManager pm = context.getPackageManager();
        // Checks the permission against this app's own package name through PackageManager.
        isPermissionGarnted = pm.checkPermission(strPermission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        return isPermissionGarnted;
    }
}
