/*
 * Small shared strings for launcher shortcuts, URL schemes and data URIs: a value such as
 * data:image/png;base64,AAAA starts with prefixDataImage, and its payload follows markerBase64.
 * PageConstants supplies pageTag through inheritance.
 */
package com.dorravex.OAConnect.data.config;

public class MiscConstants extends PageConstants {
    //安装快捷方式
    public static final String actionInstallShortcut = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String keyDuplicate = "duplicate";
    public static final String groupTagFirst = "xx_txl_wdqqz";
    public static final String groupTagSecond = "xx_txl_tjhy";
    public static final String keyArchiveIdMisc = "archiveId";
    //http
    public static final String prefixHttp = "http:";
    //https
    public static final String prefixHttps = "https:";
    //data.image
    public static final String prefixDataImage = "data:image/";
    //base64
    public static final String markerBase64 = ";base64,";
    //0
    public static final String valueZero = "0";
    //1
    public static final String valueOne = "1";
    //2
    public static final String valueTwo = "2";
    /**
     * Same numbers as valueZero to valueTwo but typed int, so "0".equals(0) is false.
     */
    public static final int intZero = 0;
    public static final int intOne = 1;
    public static final int intTwo = 2;
    public static final String stringTrue = "true";
    public static final String stringFalse = "false";
}
