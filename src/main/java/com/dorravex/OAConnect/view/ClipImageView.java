/*
 * Crops an image through a fixed frame in the view's centre, with a translucent mask drawn over
 * everything outside it. The image is drawn through one shared matrix. resetMatrix recomputes the
 * frame and fits the image whenever the size, bitmap, inset or aspect ratio changes. Drags and
 * pinches edit that matrix, and keepFrameCovered pulls it back so the image always fills the
 * frame. clip() then renders the same matrix into a bitmap the size of the frame.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 裁剪图片的视图：图片可拖动和双指缩放，中间是一个给定长宽比的裁剪框，框外半透明遮住。
 * clip() returns the part of the image inside the frame, at screen size.
 */
public class ClipImageView extends ImageView {
    private int borderDistance = 0;//裁剪框与左右边缘的距离(px)
    private int borderWidth = 1;//裁剪框线宽(px)
    /**
     * aspectX:aspectY is the frame's width:height, and resetMatrix divides by aspectX, so it must
     * not be zero.
     */
    private int aspectX = 1;
    private int aspectY = 1;

    /**
     * Frame in view pixels, recomputed by resetMatrix; the touch clamps, onDraw and clip all read
     * it.
     */
    private final RectF frameRect = new RectF();
    /**
     * Every zoom and pan goes through this matrix, and keepFrameCovered corrects each change
     * before it is applied.
     */
    private final Matrix matrix = new Matrix();
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    /**
     * Smallest scale at which the image still covers the whole frame; set in resetMatrix and
     * enforced in keepFrameCovered.
     */
    private float minScale = 1f;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the MATRIX scale type, ImageView draws using exactly the matrix passed to
        // setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(Color.parseColor("#99000000"));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' focus point, then clamps the result so the frame stays
                // covered.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
    }

    public void setBorderDistance(int borderDistance) {
        this.borderDistance = borderDistance;
        // Each setter that changes the frame's geometry re-fits the image, which discards the
        // current zoom and pan.
        resetMatrix();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    /**
     * 裁剪框的长宽比，例如 15:8
     */
    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    // 计算裁剪框，并让图片刚好盖满裁剪框、居中
    private void resetMatrix() {
        int w = getWidth(), h = getHeight();
        // Width and height are 0 before the first layout; onSizeChanged calls this again once the
        // size is known.
        if (w == 0 || h == 0) return;
        float frameWidth = w - 2 * borderDistance;
        // Example: width 1080, inset 40 and ratio 15:8 give a frame 1000 wide and 533.3 high; with
        // height 1920 its top is 693.3.
        float frameHeight = frameWidth * aspectY / aspectX;
        float top = (h - frameHeight) / 2;
        frameRect.set(borderDistance, top, borderDistance + frameWidth, top + frameHeight);
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            // The larger ratio makes the image cover the frame in both directions. A 2000x1000
            // image in a 1000x533.3 frame gives max(0.5, 0.533) = 0.533.
            minScale = Math.max(frameWidth / dw, frameHeight / dh);
            matrix.reset();
            matrix.postScale(minScale, minScale);
            matrix.postTranslate(frameRect.centerX() - dw * minScale / 2, frameRect.centerY() - dh * minScale / 2);
            setImageMatrix(matrix);
        }
        invalidate();
    }

    // 缩放不小于盖满裁剪框的比例，平移不让裁剪框露出空白
    private void keepFrameCovered() {
        Drawable d = getDrawable();
        if (d == null) return;
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the X scale is checked; this works because every postScale here uses equal x and y
        // factors, so the two scales stay the same. At 0.4 with minScale 0.533, s is 1.333,
        // applied about the frame's centre.
        if (values[Matrix.MSCALE_X] < minScale) {
            float s = minScale / values[Matrix.MSCALE_X];
            matrix.postScale(s, s, frameRect.centerX(), frameRect.centerY());
        }
        // Maps the image bounds into view space; any image edge lying inside the frame is shifted
        // back onto the frame's edge.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        float dx = 0, dy = 0;
        if (r.left > frameRect.left) dx = frameRect.left - r.left;
        else if (r.right < frameRect.right) dx = frameRect.right - r.right;
        if (r.top > frameRect.top) dy = frameRect.top - r.top;
        else if (r.bottom < frameRect.bottom) dy = frameRect.bottom - r.bottom;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // One-finger moves pan, but not while a pinch is in progress, so a pinch does not
                // also drag the image.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起一根手指后从剩下的手指继续拖动
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // Four strips, above, below, left and right of the frame, mask everything except the frame
        // itself.
        canvas.drawRect(0, 0, w, frameRect.top, maskPaint);
        canvas.drawRect(0, frameRect.bottom, w, h, maskPaint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, maskPaint);
        canvas.drawRect(frameRect.right, frameRect.top, w, frameRect.bottom, maskPaint);
        canvas.drawRect(frameRect, borderPaint);
    }

    /**
     * 截取裁剪框内的图片
     */
    public Bitmap clip() {
        // The output is the frame's size in view pixels, at least 1x1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) frameRect.width()), Math.max(1, (int) frameRect.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts the canvas so the frame's top-left corner becomes the bitmap's origin; the image
        // matrix then places the drawable exactly as it appears on screen.
        canvas.translate(-frameRect.left, -frameRect.top);
        Drawable d = getDrawable();
        if (d != null) {
            canvas.concat(getImageMatrix());
            d.draw(canvas);
        }
        return bitmap;
    }
}
