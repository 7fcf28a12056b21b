/*
 * Holds request and result codes, intent extra keys, storage path suffixes and a screen ratio for
 * the UI, and inherits pageTag from PageConstants. screenRatio is computed once when the class
 * loads: the height is multiplied by 1f so the division is not integer division, and the result is
 * turned into text. A 1920 by 1080 screen gives about 1.78. A later change in screen size is not
 * reflected, and a zero width gives "Infinity" or "NaN" instead of throwing.
 */
package com.dorravex.OAConnect.data.config;

import com.dorravex.OAConnect.util.DeviceUtil;

public class UiConstants extends PageConstants {
    public static final int sizeEight = 8;
    public static final float ratio078 = 0.78f;
    public static final String keyUncancel = "uncancel";
    public static final String iconKey1 = "i1";
    public static final String iconKey2 = "i2";
    public static final String iconKey3 = "i3";
    public static final String iconKey4 = "i4";
    public static final String iconKey5 = "i5";
    public static final String iconKey6 = "i6";
    public static final String iconKey7 = "i7";
    public static final String iconKey8 = "i8";
    public static final String iconKey9 = "i9";

    /**
     * Same text as AppKeys.keyFrom, "from", so both constants address the same extra.
     */
    public static final String keyFrom = "from";
    //公众名片
    public static final String keyPublicCard = "public_card";
    //个人名片
    public static final String keyPersonCard = "person_card";
    //消息收藏
    public static final String keyChatCollect = "chat_collect";
    /**
     * Request codes 100 to 103 and result codes 200 to 301 are matched by int value, and no two
     * result codes here share a value, so each outcome can be told apart.
     */
    public static final int requestCode100 = 100;
    public static final int requestCode101 = 101;
    public static final int requestCode102 = 102;
    public static final int requestCode103 = 103;
    public static final int resultCode200 = 200;
    public static final int resultCode201 = 201;
    public static final int resultCode205 = 205;
    public static final int resultCode209 = 209;
    public static final int resultCode210 = 210;
    public static final int resultCode211 = 211;
    public static final int resultCode212 = 212;
    public static final int resultCode213 = 213;
    public static final int resultCode300 = 300;
    public static final int resultCode301 = 301;
    //电话附加KEY
    public static final String keyPhone = "phone";
    //FileProvider授权
    public static final String authorityFileProvider = "com.nxin.yu.fileprovider";
    public static final int mode1 = 1;
    public static final int mode2 = 2;
    public static final int mode3 = 3;
    //退出登录
    public static final String keyLogoutType = "logout_type";
    public static final String keyLogoutTypeInfo = "logout_type_info";
    //视频录制说明
    public static final String keyVideoRecordPageNote = "video_record_page_note";
    //目录路径
    public static final String dirSuffixRoot = "/nxin/yu/";
    /**
     * Each suffix is appended to the external storage root, so the root plus dirSuffixMedia gives
     * the same path as AppKeys.mediaDir.
     */
    public static final String dirSuffixDownload = "/nxin/yu/download/";
    public static final String dirSuffixMedia = "/nxin/yu/media/";
    public static final String dirSuffixVoice = "/nxin/yu/voice/";
    public static final String dirSuffixImage = "/nxin/yu/image/";
    public static final String dirSuffixVideo = "/nxin/yu/video/";
    public static final String dirSuffixFile = "/nxin/yu/file/";
    public static final String dirSuffixLog = "/nxin/yu/log/";
    public static final String dirSuffixTemp = "/nxin/yu/temp/";
    /**
     * A file named .nomedia in the temp directory tells Android's media scanner to skip that
     * directory, which keeps files such as the temporary camera image out of media listings.
     */
    public static final String dirSuffixNoMedia = "/nxin/yu/temp/.nomedia";
    public static final String dirSuffixException = "/nxin/yu/exception/";
    public static final int typeOne = 1;
    public static final int typeTwo = 2;
    public static final int typeThree = 3;
    public static final int typeFour = 4;
    public static final int typeFive = 5;
    public static final int typeSix = 6;
    public static final int variantOne = 1;
    public static final int variantTwo = 2;
    public static final int variantThree = 3;
    public static final int variantFour = 4;
    public static final int variantFive = 5;
    public static final int variantSix = 6;
    public static final int variantSeven = 7;
    /**
     * sizeTen and flagEnabled are not final, so a reassignment at runtime changes them for every
     * later reader in the process.
     */
    public static int sizeTen = 10;
    public static boolean flagEnabled = true;
    //高宽比
    public static final String screenRatio = (1f * DeviceUtil.getScreenHeight()) / DeviceUtil.getScreenWidth() + "";
}
