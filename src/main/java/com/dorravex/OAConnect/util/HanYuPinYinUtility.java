package com.dorravex.OAConnect.util;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * 汉字转拼音 through the platform's ICU transliterator ("Han-Latin", tones removed; Android 10
 * and later). Characters that are no Chinese stay as they are; on older systems the text is
 * returned unchanged.
 */
public class HanYuPinYinUtility {

    private static Transliterator transliterator;

    private static synchronized String toLatin(String text) {
        if (Build.VERSION.SDK_INT < 29) {
            return text;
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text);
    }

    /**
     * 全拼 without spaces, e.g. "张三" gives "zhangsan".
     */
    public static String hanziToPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String s : pinyinOfEachChar(text)) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * 首字母 of each character, e.g. "张三" gives {"z", "s"}; other characters are kept.
     */
    public static String[] getHeadByString(String text) {
        String[] each = pinyinOfEachChar(text == null ? "" : text);
        for (int i = 0; i < each.length; i++) {
            each[i] = each[i].length() > 0 ? each[i].substring(0, 1) : each[i];
        }
        return each;
    }

    private static String[] pinyinOfEachChar(String text) {
        String[] result = new String[text.length()];
        for (int i = 0; i < text.length(); i++) {
            String c = String.valueOf(text.charAt(i));
            result[i] = isHanzi(text.charAt(i)) ? toLatin(c).trim() : c;
        }
        return result;
    }

    private static boolean isHanzi(char c) {
        return c >= 0x4e00 && c <= 0x9fa5;
    }
}
