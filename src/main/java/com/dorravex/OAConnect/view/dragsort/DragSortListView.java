/*
 * Adds long-press drag reordering to a ListView. A GestureDetector, fed from dispatchTouchEvent
 * only while no drag runs, detects the long press. startDrag then draws the pressed row into a
 * bitmap and cancels the list's own gesture. While dragFrom holds a position, all touches are
 * intercepted and sent to moveDrag or stopDrag, and dispatchDraw paints the bitmap under the
 * finger. On release the drop listener gets the start and target positions.
 */
package com.dorravex.OAConnect.view.dragsort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可拖动排序的 ListView：长按一行后拖动，松手时把该行放到手指所在的位置。
 * The DropListener gets (from, to) on release; a DragPositionListener (found on the adapter / drop
 * listener) is told each new position while dragging.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface DragPositionListener {
        void onPositionChanged(int to);
    }

    /**
     * Set through setDropListener, or through setAdapter when the adapter implements DropListener.
     */
    private DropListener dropListener;
    private DragPositionListener positionListener;
    private final GestureDetector gestureDetector;
    private final Paint dragPaint = new Paint();

    /**
     * The snapshot of the dragged row; it is non-null only during a drag.
     */
    private Bitmap dragBitmap;
    /**
     * Also the dragging flag: INVALID_POSITION means no drag is running.
     */
    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;
    private int dragY;
    /**
     * The distance from the row's top to the finger, so the image keeps the grip point under the
     * finger.
     */
    private int dragOffsetY;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 180 out of 255 draws the dragged row partly transparent.
        dragPaint.setAlpha(180);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                startDrag((int) e.getX(), (int) e.getY());
            }
        });
    }

    /**
     * A listener that also implements DragPositionListener receives position updates as well.
     */
    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
        if (listener instanceof DragPositionListener) {
            positionListener = (DragPositionListener) listener;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DropListener) {
            setDropListener((DropListener) adapter);
        }
    }

    public boolean isDragging() {
        return dragFrom != INVALID_POSITION;
    }

    private void startDrag(int x, int y) {
        // A long press on empty space below the rows, or on a divider, starts no drag.
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return;
        }
        // Child views cover only visible rows, so the adapter position is shifted by the first
        // visible position to index them.
        View item = getChildAt(position - getFirstVisiblePosition());
        if (item == null || item.getWidth() == 0 || item.getHeight() == 0) {
            return;
        }
        dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(dragBitmap));
        // For example, a finger at y 130 on a row whose top is at 100 gives an offset of 30. The
        // image is then drawn with its top 30 above the finger.
        dragOffsetY = y - item.getTop();
        dragY = y;
        dragFrom = position;
        dragTo = position;
        // The long press must not also become a click or a scroll.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, y, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (positionListener != null) {
            positionListener.onPositionChanged(dragTo);
        }
        invalidate();
    }

    private void moveDrag(int x, int y) {
        dragY = y;
        // The target row is looked up at the horizontal centre, so only the finger's height
        // matters. Over a gap, the last target is kept.
        int position = pointToPosition(getWidth() / 2, y);
        if (position != INVALID_POSITION && position != dragTo) {
            dragTo = position;
            if (positionListener != null) {
                positionListener.onPositionChanged(dragTo);
            }
        }
        // 拖到边缘时滚动列表
        int edge = getHeight() / 6;
        if (y < edge) {
            smoothScrollBy(-edge / 4, 50);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(edge / 4, 50);
        }
        invalidate();
    }

    private void stopDrag(boolean drop) {
        // The positions are copied before the reset, so the listener still gets them after
        // isDragging has turned false.
        int from = dragFrom;
        int to = dragTo;
        dragFrom = INVALID_POSITION;
        dragTo = INVALID_POSITION;
        // The bitmap is recycled and cleared so dispatchDraw stops painting it.
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        invalidate();
        // Only a release reports a drop; a cancel ends the drag silently. from can equal to when
        // the row did not move.
        if (drop && dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector is not fed during a drag, so no new long press starts inside one.
        if (!isDragging()) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a drag the list takes every event from its children, so no row reacts.
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isDragging()) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    moveDrag((int) ev.getX(), (int) ev.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    stopDrag(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    stopDrag(false);
                    break;
                default:
                    break;
            }
            // Every event is consumed during a drag, so the list does not scroll by itself.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // The image is drawn at the left edge, with its top at the finger's y minus the grip
            // offset.
            canvas.drawBitmap(dragBitmap, 0, dragY - dragOffsetY, dragPaint);
        }
    }
}
