/*
 * Clips an ImageView's normal drawing to a rounded rectangle. onDraw draws the image into an
 * offscreen layer, then paints a rounded rect with a DST_IN paint, which keeps only the image
 * pixels under that rect. The radius defaults to 4dp and is capped at half the smaller side.
 */
package com.dorravex.OAConnect.view.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：图片（任意 Drawable、任意 scaleType）画完后只保留圆角矩形内的部分；
 * 圆角不小于宽高的一半时即为圆形。
 */
public class RoundedImageView extends ImageView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float cornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp converted to pixels; at a density of 3 this is 12px.
        cornerRadius = 4 * getResources().getDisplayMetrics().density;
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Corner radius in pixels.
     */
    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // The offscreen layer lets DST_IN clear only this view's own pixels, not the content the
        // parent drew beneath it.
        int saved = canvas.saveLayer(bounds, null);
        super.onDraw(canvas);
        // The cap keeps the shape valid: a 100x60 view with radius 40 uses 30, so its short ends
        // become full semicircles.
        float r = Math.min(cornerRadius, Math.min(getWidth(), getHeight()) / 2f);
        canvas.drawRoundRect(bounds, r, r, maskPaint);
        canvas.restoreToCount(saved);
    }
}
