package com.dorravex.OAConnect.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.GlobalApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析: every face name of R.array.emoji_name_ch in a text (e.g. "[微笑]") becomes an image
 * span of the face with the same index in ChatUtil.EMOJI_ARRAY. The text itself is kept, so
 * copying or sending it gives the names back.
 */
public class SmileyParser {

    /** face sizes (dp): system notices, chat text, the circle */
    private static final int SIZE_NOTICE = 18;
    private static final int SIZE_CHAT = 20;
    private static final int SIZE_CIRCLE = 18;

    private static SmileyParser instance;

    private final Context context;
    private final Map<String, Integer> faces = new HashMap<>();
    private final Pattern pattern;

    private SmileyParser(Context context) {
        this.context = context;
        String[] names = context.getResources().getStringArray(R.array.emoji_name_ch);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < names.length && i < ChatUtil.EMOJI_ARRAY.size(); i++) {
            faces.put(names[i], ChatUtil.EMOJI_ARRAY.get(i));
            if (regex.length() > 0) {
                regex.append('|');
            }
            regex.append(Pattern.quote(names[i]));
        }
        pattern = Pattern.compile(regex.toString());
    }

    public static synchronized SmileyParser getInstance() {
        if (instance == null) {
            instance = new SmileyParser(GlobalApplication.globalContext);
        }
        return instance;
    }

    /** 系统通知 */
    public CharSequence addSmileySpans2(CharSequence text) {
        return addSpans(text, SIZE_NOTICE);
    }

    /** 聊天文字 and the input box */
    public CharSequence addSmileySpans3(CharSequence text) {
        return addSpans(text, SIZE_CHAT);
    }

    /** at the given size (dp), keeping the text's own spans */
    public CharSequence addSmileySpans4(CharSequence text, int size) {
        return addSpans(text, size);
    }

    /** 圈子 (posts, comments, replies) */
    public CharSequence addSmileySpansCricle(CharSequence text) {
        return addSpans(text, SIZE_CIRCLE);
    }

    private CharSequence addSpans(CharSequence text, int sizeDp) {
        if (text == null) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int size = DeviceUtil.dp2px(sizeDp);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            Integer resId = faces.get(matcher.group());
            if (resId == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, size, size);
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
