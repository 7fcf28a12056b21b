/*
 * Crops the drawn image to a circle by painting a mask over it on its own layer.
 */
package com.dorravex.OAConnect.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片画完后只保留控件中心的最大内切圆。
 */
public class CircleImageView extends ImageView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer limits the DST_IN mask to the image pixels just drawn, so whatever
        // lies behind the view is not cut.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // Keeps only pixels under the circle; a 100 by 60 view keeps a circle centred at (50, 30)
        // with radius 30.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, maskPaint);
        canvas.restoreToCount(saved);
    }
}
