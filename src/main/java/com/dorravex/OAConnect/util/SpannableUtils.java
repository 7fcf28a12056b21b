package com.dorravex.OAConnect.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.webbrowse.WebNavigator;

/**
 * 可点击文字
 */
public class SpannableUtils {

    /** colour of a clickable part */
    private static final int LINK_COLOR = Color.parseColor("#2E8BEF");

    /**
     * Shows text in the view with its part linkText clickable (the first occurrence).
     */
    public static void setTextSpan(String linkText, String text, TextView textView, ClickableSpan span) {
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(linkText);
        if (start >= 0) {
            spannable.setSpan(span, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Opens the web page where a user who lost the bound phone changes the number.
     */
    public static ClickableSpan getChangeCellphoneClickableSpan(final Context context) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebNavigator.openWebPage(ApiConfig.changePhoneUrl, context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(LINK_COLOR);
                ds.setUnderlineText(false);
            }
        };
    }
}
