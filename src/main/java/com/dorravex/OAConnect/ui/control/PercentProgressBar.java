/*
 * Draws a rounded grey track, a green fill proportional to the stored progress, and the centred
 * percentage text on top. setProgress clamps the value and calls invalidate, so onDraw repaints
 * from that field. onMeasure keeps the parent's width and asks for 18dp plus vertical padding as
 * height.
 */
package com.dorravex.OAConnect.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 文件上传/下载进度条：横条按百分比填充，中间显示“xx%”。进度为 0 到 100。
 */
public class PercentProgressBar extends View {
    private static final int COLOR_TRACK = 0xFFE0E0E0;
    private static final int COLOR_PROGRESS = 0xFF4CAF50;
    private static final int COLOR_TEXT = 0xFF333333;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public PercentProgressBar(Context context) {
        this(context, null);
    }

    public PercentProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 is scaled by scaledDensity so the label follows the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (18 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        // A radius of half the bar height gives fully rounded ends.
        float radius = (bottom - top) / 2;
        rect.set(left, top, right, bottom);
        paint.setColor(COLOR_TRACK);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // At 0 the fill would have no width, so only the track is drawn.
        if (progress > 0) {
            // Example: with an inner width of 200px and progress 30, the fill ends 60px right of
            // left.
            rect.right = left + (right - left) * progress / 100f;
            paint.setColor(COLOR_PROGRESS);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        paint.setColor(COLOR_TEXT);
        // The ascent is negative, so subtracting half of descent plus ascent centres the glyphs
        // vertically.
        float baseline = (top + bottom) / 2 - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(progress + "%", (left + right) / 2, baseline, paint);
    }
}
