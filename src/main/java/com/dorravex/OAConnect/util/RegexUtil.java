/*
 * Checks strings against fixed patterns: phone numbers, e-mail, Chinese characters, letters,
 * special characters, blanks and default nicknames. Every check returns false for null except
 * checkBlank, which counts null as blank.
 */
package com.dorravex.OAConnect.util;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexUtil {

    /** 网址 (scheme optional) */
    public static final Pattern WEB_URL = Pattern.compile(
            "((https?|ftp)://)?([\\w-]+\\.)+[a-zA-Z]{2,}(:\\d+)?(/[\\w\\-./?%&=#+~:@!$,;]*)?");

    /**
     * Eleven digits, starting with 1 and then 3 to 9, e.g. 13812345678; matches() needs the whole
     * string to fit.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final Pattern LETTER = Pattern.compile("[a-zA-Z]");
    /** anything but Chinese characters, letters, digits, "_" and "-" */
    private static final Pattern SPECIAL = Pattern.compile("[^\\u4e00-\\u9fa5a-zA-Z0-9_\\-]");

    /** 11位手机号 */
    public static boolean isMobileNumber(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static boolean isContainChinese(String str) {
        // Uses find() rather than matches(), so one Chinese character anywhere in the string is
        // enough.
        return str != null && CHINESE.matcher(str).find();
    }

    public static boolean isContainLetter(String str) {
        return str != null && LETTER.matcher(str).find();
    }

    /** 是否含特殊字符 */
    public static boolean isHasSpecailString(String str) {
        return str != null && SPECIAL.matcher(str).find();
    }

    /** 空或含空白字符 */
    public static boolean checkBlank(String str) {
        // Compiles the whitespace pattern on each call; any space, tab or line break counts as
        // blank.
        return str == null || str.length() == 0 || Pattern.compile("\\s").matcher(str).find();
    }

    /** a-z or A-Z */
    public static boolean charIsLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * Whether the nickname is still the one given at registration: the cellphone number itself or
     * the number with its middle four digits masked (138****5678).
     */
    public static boolean isDefaultNickName(String nickName, String cellphone) {
        // Numbers shorter than 7 characters are rejected so that the masked form's first three and
        // last four digits never overlap or run out.
        if (nickName == null || cellphone == null || cellphone.length() < 7) {
            return false;
        }
        // For 13812345678 the masked form is 138****5678.
        String masked = cellphone.substring(0, 3) + "****" + cellphone.substring(cellphone.length() - 4);
        return nickName.equals(cellphone) || nickName.equals(masked);
    }
}
