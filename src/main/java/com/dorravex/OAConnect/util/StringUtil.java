package com.dorravex.OAConnect.util;

import android.content.pm.PackageInfo;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;

import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.google.gson.JsonElement;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** 搜索关键字高亮颜色 */
    private static final String HIGHLIGHT_COLOR = "#FF8800";
    private static final Pattern BASE64 = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");

    /**
     * 空值判断: null, a blank text or the text "null", an empty collection/map/array, a JSON null.
     * Numbers and other objects count as not empty.
     */
    public static boolean empty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            String s = o.toString().trim();
            return s.length() == 0 || "null".equalsIgnoreCase(s);
        }
        if (o instanceof Collection) {
            return ((Collection) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map) o).isEmpty();
        }
        if (o instanceof Object[]) {
            return ((Object[]) o).length == 0;
        }
        if (o instanceof JsonElement) {
            return ((JsonElement) o).isJsonNull();
        }
        return false;
    }

    public static boolean notEmpty(Object o) {
        return !empty(o);
    }

    /**
     * Base64 (UTF-8, no line breaks) of the text; null gives "".
     */
    public static String EncodeBase64String(String str) {
        if (str == null) {
            return "";
        }
        return Base64.encodeToString(str.getBytes(UTF8), Base64.NO_WRAP);
    }

    /**
     * The UTF-8 text of a Base64 string; null or "" gives "".
     */
    public static String DeCodeBase64String(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        return new String(Base64.decode(str.trim(), Base64.DEFAULT), UTF8);
    }

    /**
     * 判断字符串是否为base64加密数据 (line breaks ignored).
     */
    public static boolean isBase64Data(String str) {
        if (str == null) {
            return false;
        }
        String s = str.replaceAll("\\s", "");
        return s.length() > 0 && BASE64.matcher(s).matches();
    }

    /**
     * For storing message text in SQL text: & < > " ' become HTML entities.
     */
    public static String HtmlEncode(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    public static String HtmlDecode(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("&#39;", "'").replace("&quot;", "\"").replace("&gt;", ">")
                .replace("&lt;", "<").replace("&amp;", "&");
    }

    /**
     * The bare JID: the client source (the XMPP resource after "/") is cut off. null gives "".
     */
    public static String Replace_Clent_Source(String jid) {
        if (jid == null) {
            return "";
        }
        int index = jid.indexOf('/');
        return index >= 0 ? jid.substring(0, index) : jid;
    }

    public static int StringToInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getStringToInteger(String str) {
        return StringToInt(str);
    }

    public static String arrayToString(String[] array) {
        StringBuilder sb = new StringBuilder();
        if (array != null) {
            for (String s : array) {
                if (s != null) {
                    sb.append(s);
                }
            }
        }
        return sb.toString();
    }

    /**
     * User-Agent of every request: platform and app version, e.g. "DBN_Android/1.0".
     */
    public static String getAppVersion() {
        return AppKeys.platformDbnAndroid + "/" + getPackageInfo().versionName;
    }

    /**
     * The app's version number (versionCode) as text, so it can be compared as a number.
     */
    public static String getAppVersionNumber() {
        return String.valueOf(getPackageInfo().versionCode);
    }

    private static PackageInfo getPackageInfo() {
        try {
            return GlobalApplication.globalContext.getPackageManager()
                    .getPackageInfo(GlobalApplication.globalContext.getPackageName(), 0);
        } catch (Exception e) {
            PackageInfo info = new PackageInfo();
            info.versionName = "1.0";
            info.versionCode = 1;
            return info;
        }
    }

    /**
     * This device's id, the one the login request sends as "imei".
     */
    public static String getDeviceUUID() {
        return DeviceUtil.getImei();
    }

    /**
     * 文件名: the part after the last "/".
     */
    public static String getFilePathName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * All digits of the text, in order, e.g. "验证码：123456" gives "123456".
     */
    public static String getNumber(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll("[^0-9]", "");
    }

    /**
     * 全拼 (lower case) of the text; characters without pinyin stay as they are.
     */
    public static String getPinYin(String str) {
        if (str == null) {
            return "";
        }
        return HanYuPinYinUtility.hanziToPinyin(str).toLowerCase();
    }

    public static String getResurcesString(int resId) {
        return GlobalApplication.globalContext.getString(resId);
    }

    public static String getStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static boolean getUrlIsHttp(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * HTML of the text with every occurrence of keyword (case-insensitive) in the highlight
     * colour, for Html.fromHtml.
     */
    public static String setHighlight(String text, String keyword) {
        if (text == null) {
            return "";
        }
        String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        if (empty(keyword)) {
            return html;
        }
        Matcher m = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(text);
        StringBuilder sb = new StringBuilder();
        int last = 0;
        while (m.find()) {
            sb.append(escapeHtml(text.substring(last, m.start())))
                    .append("<font color=\"" + HIGHLIGHT_COLOR + "\">").append(escapeHtml(m.group())).append("</font>");
            last = m.end();
        }
        sb.append(escapeHtml(text.substring(last)));
        return sb.toString();
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * tips followed by the content, the keyword highlighted in the content.
     */
    public static Spanned ComparatorString(String content, String keyword, String tips) {
        return Html.fromHtml((tips == null ? "" : tips) + setHighlight(content, keyword));
    }

    /**
     * Display text: null becomes "", control characters other than line breaks and tabs are
     * dropped.
     */
    public static String stringFilter(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll("[\\p{Cc}&&[^\\r\\n\\t]]", "");
    }
}
