/*
 * Extends ViewPager with tap detection in dispatchTouchEvent and catches IllegalArgumentException
 * from its touch handling. The down position and time are recorded on ACTION_DOWN and checked on
 * ACTION_UP. Every event still reaches ViewPager after that check.
 */
package com.dorravex.OAConnect.ui.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 看大图用的 ViewPager：多指缩放时 ViewPager 可能抛出 pointerIndex 越界，这里吞掉该异常；
 * 单击（未拖动的一次轻点）交给 OnClickListener，ViewPager 本身不产生点击。
 */
public class CustomViewPager extends ViewPager {
    private final int touchSlop;
    private float downX, downY;
    private long downTime;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts only if it moved less than the touch slop on both axes and was
                // released before the long-press timeout.
                if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
                        && ev.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                    performClick();
                }
                break;
            default:
                break;
        }
        // Swipes still reach ViewPager, so a tap both fires the click and passes through to the
        // pager.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Treats the failed gesture as not intercepted, so the child keeps the touch.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Reports the event as unhandled instead of letting the exception escape.
            return false;
        }
    }
}
