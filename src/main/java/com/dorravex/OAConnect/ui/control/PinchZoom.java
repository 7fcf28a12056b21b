package com.dorravex.OAConnect.ui.control;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 看大图用的可缩放图片：双指缩放、放大后拖动、双击还原。放大时不让所在 ViewPager 翻页；
 * 未缩放时的单击交给 OnClickListener。
 */
public class PinchZoom extends ImageView {
    private static final float MAX_SCALE = 4f;

    private Matrix matrix = new Matrix();
    private float scale = 1f;
    private ViewPager viewPager;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PinchZoom(Context context) {
        this(context, null);
    }

    public PinchZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                useMatrix();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetZoom();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    keepInside();
                    return true;
                }
                return false;
            }
        });
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void resetZoom() {
        scale = 1f;
        matrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Switches from FIT_CENTER to matrix drawing, starting from the matrix FIT_CENTER used.
     */
    private void useMatrix() {
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            float dx = 0, dy = 0;
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (viewPager != null) {
            // While zoomed (or pinching) the pager must not take the gesture.
            viewPager.requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }
}
