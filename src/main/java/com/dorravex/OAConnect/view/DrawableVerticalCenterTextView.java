/*
 * Moves the left and right drawables so they centre on the text block instead of the view's full
 * height. Just before each draw it works out where the text sits from the vertical gravity, and
 * compares that with the centre TextView uses for side drawables. The difference becomes the
 * drawables' top offset.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左右图标与文字垂直居中对齐的 TextView：TextView 默认让左右图标在整个控件高度内居中，
 * 这里把它们移到文字块的中线上（文字靠上/靠下或控件较高时也对齐）。
 */
public class DrawableVerticalCenterTextView extends TextView {

    public DrawableVerticalCenterTextView(Context context) {
        super(context);
    }

    public DrawableVerticalCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        Drawable[] drawables = getCompoundDrawables();
        if (layout != null) {
            // Height available to the text layout inside the extended padding; the text sits at
            // its top, middle or bottom according to gravity.
            int box = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
            int textHeight = layout.getHeight();
            int offset = 0;
            int vertical = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            if (textHeight < box) {
                if (vertical == Gravity.BOTTOM) {
                    offset = box - textHeight;
                } else if (vertical == Gravity.CENTER_VERTICAL) {
                    offset = (box - textHeight) / 2;
                }
            }
            // Example: height 100, extended padding 10 top and bottom and 40 px of text with TOP
            // gravity give offset 0 and a centre at 30. With compound padding 10, defaultCenter is
            // 50, so dy is -20.
            float textCenter = getExtendedPaddingTop() + offset + textHeight / 2f;
            float defaultCenter = getCompoundPaddingTop()
                    + (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom()) / 2f;
            int dy = Math.round(textCenter - defaultCenter);
            // Left (0) and right (2): the view draws them centred on its height; shifting their
            // bounds moves them onto the text's centre line.
            for (int i = 0; i <= 2; i += 2) {
                Drawable d = drawables[i];
                if (d != null) {
                    int w = d.getBounds().width(), h = d.getBounds().height();
                    // Bounds are set absolutely from dy rather than shifted from the old top, so
                    // repeated draws never make the drawables drift.
                    d.setBounds(0, dy, w, dy + h);
                }
            }
        }
        super.onDraw(canvas);
    }
}
