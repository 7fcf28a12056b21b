/*
 * Holds the caller's full text in fullText and shows either that text or a shortened copy ending
 * in an ellipsis. Each measure pass whose width or maxLines changed first restores the full text,
 * then, if it runs past maxLines, trims the last allowed line until the ellipsis fits and measures
 * again. Internal setText calls go through setTextBySelf, so they never overwrite fullText.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

/**
 * 超过 maxLines 时在最后一行末尾显示“…”的 TextView，对含表情/链接的富文本同样有效；
 * 原文保留，行数或宽度变化后重新截断。
 */
public class EllipsizeTextView extends ClickableSpanTextView {
    private static final String ELLIPSIS = "\u2026";

    private CharSequence fullText;
    /**
     * Set only inside setTextBySelf, so that the setText override can tell its own shortened text
     * from the caller's.
     */
    private boolean selfSetting;
    private boolean dirty;
    /**
     * Width at which the text was last shortened; a new measured width forces the work to be
     * redone.
     */
    private int ellipsizedWidth = -1;

    public EllipsizeTextView(Context context) {
        super(context);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!selfSetting) {
            fullText = text;
            dirty = true;
        }
        super.setText(text, type);
    }

    @Override
    public void setMaxLines(int maxLines) {
        dirty = true;
        super.setMaxLines(maxLines);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skips the work when nothing changed since the last trim, so repeated layouts cost one
        // plain measure.
        if (fullText == null || (!dirty && getMeasuredWidth() == ellipsizedWidth)) {
            return;
        }
        dirty = false;
        ellipsizedWidth = getMeasuredWidth();
        // A shortened copy may be showing, so the full text is put back and measured first;
        // otherwise line counts would come from the already cut text.
        if (getText() != fullText) {
            setTextBySelf(fullText);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        int maxLines = getMaxLines();
        Layout layout = getLayout();
        if (layout == null || maxLines <= 0 || layout.getLineCount() <= maxLines) {
            return;
        }
        CharSequence text = getText();
        int last = maxLines - 1;
        int start = layout.getLineStart(last);
        int end = layout.getLineEnd(last);
        // Trailing newlines are dropped so the ellipsis goes after the last visible character, not
        // onto an empty line.
        while (end > start && text.charAt(end - 1) == '\n') {
            end--;
        }
        float room = layout.getWidth() - getPaint().measureText(ELLIPSIS);
        // Drop characters from the end of the last shown line until the ellipsis fits behind it.
        while (end > start && layout.getPrimaryHorizontal(end - 1) + getPaint().measureText(text, end - 1, end) > room) {
            end--;
        }
        // Builds the new text from the laid-out text, so spans such as links or emoji images
        // within the kept part survive.
        setTextBySelf(new SpannableStringBuilder(text, 0, end).append(ELLIPSIS));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setTextBySelf(CharSequence text) {
        selfSetting = true;
        try {
            setText(text);
        } finally {
            selfSetting = false;
        }
    }
}
