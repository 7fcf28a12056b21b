/*
 * Draws five star outlines in grey and overlays orange clipped to the rating, so a fractional
 * rating fills part of a star. Stars are sized from density, or from the exact height when the
 * layout fixes it. onMeasure derives the width from that star size. Touch input is handled only
 * when a listener is set and the view is enabled. It maps the finger's x to a whole star from 1 to
 * 5, updates the rating and reports it.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五角星评分条：已评部分画成橙色，其余灰色，可显示半星。设置了 OnRatingChangeListener 时可点选/滑动评分
 * （整星，1 到 5），否则只用于显示。
 */
public class ColoredRatingBar extends View {
    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = 0xFFFFA726;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    /**
     * Kept between 0 and STAR_COUNT by setRating.
     */
    private float rating;
    private float starSize;
    private float spacing;
    private OnRatingChangeListener listener;

    public ColoredRatingBar(Context context) {
        this(context, null);
    }

    public ColoredRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Default sizes in pixels: at density 2, each star is 32 and each gap is 8.
        starSize = 16 * density;
        spacing = 4 * density;
    }

    public interface OnRatingChangeListener {
        void onRatingChanged(float rating);
    }

    public void setOnRatingBarChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // An exact height overrides the default star size, and the star's width follows from
            // it.
            starSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        }
        // Example: 5 * 32 + 4 * 8 = 192 px, plus horizontal padding.
        int width = (int) (STAR_COUNT * starSize + (STAR_COUNT - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + spacing);
            buildStar(left, getPaddingTop());
            paint.setColor(COLOR_OFF);
            canvas.drawPath(star, paint);
            // How much of star i is lit. Rating 3.5 gives 1 for i = 0 to 2, 0.5 for i = 3 (the
            // left half) and a negative value for i = 4, which draws nothing.
            float filled = Math.min(1f, rating - i);
            if (filled > 0) {
                canvas.save();
                canvas.clipRect(left, getPaddingTop(), left + starSize * filled, getPaddingTop() + starSize);
                paint.setColor(COLOR_ON);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top) {
        float cx = left + starSize / 2, cy = top + starSize / 2;
        // The inner radius is 0.4 of the outer; tips and notches alternate around the centre.
        float outer = starSize / 2, inner = outer * 0.4f;
        star.reset();
        for (int i = 0; i < 10; i++) {
            // Ten points 36 degrees apart, starting straight up at -90 degrees; even indexes are
            // tips, odd ones are notches.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the bar only displays, and touches get the default View handling.
        if (listener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float x = event.getX() - getPaddingLeft();
            // Each star plus its gap is one slot. With slots 40 px wide, x = 100 gives ceil(2.5) =
            // 3; touches at or left of the first star clamp to 1.
            int touched = (int) Math.ceil(x / (starSize + spacing));
            touched = Math.max(1, Math.min(STAR_COUNT, touched));
            // Reports only real changes, so a drag within one star fires once.
            if (touched != rating) {
                setRating(touched);
                listener.onRatingChanged(rating);
            }
        }
        // Consumes the whole gesture so that MOVE and UP events keep arriving.
        return true;
    }
}
