/*
 * Draws each line of the text itself, using the line breaks and baselines of the TextView's own
 * Layout. Lines that end a paragraph are drawn unchanged, and the others are drawn one code point
 * at a time with equal extra gaps. Before a layout exists, drawing falls back to TextView.
 */
package com.dorravex.OAConnect.view.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的 TextView：除段落最后一行外，每行把多余的宽度均分到字与字之间，使右边缘对齐。
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // The default drawing is bypassed, so the paint must take the current text colour and
        // state itself.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        String text = getText().toString();
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        float left = getCompoundPaddingLeft();
        float top = getExtendedPaddingTop();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i), end = layout.getLineEnd(i);
            String line = text.substring(start, end);
            float baseline = top + layout.getLineBaseline(i);
            // A line ending in a newline is a paragraph end and stays ragged, like the final line.
            boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            String shown = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
            // A one-character line has no gap to widen, and dividing by zero code points minus one
            // would fail.
            if (lastOfParagraph || shown.length() < 2) {
                canvas.drawText(shown, left, baseline, paint);
                continue;
            }
            // For example, width 300, text measuring 240 and 7 code points give (300 - 240) / 6 =
            // 10px added after each character.
            float gap = (width - paint.measureText(shown)) / (shown.codePointCount(0, shown.length()) - 1);
            float x = left;
            // Steps by code point so a surrogate pair is measured and drawn as one character.
            for (int c = 0; c < shown.length(); c = shown.offsetByCodePoints(c, 1)) {
                String ch = shown.substring(c, shown.offsetByCodePoints(c, 1));
                canvas.drawText(ch, x, baseline, paint);
                x += paint.measureText(ch) + gap;
            }
        }
    }
}
