/*
 * Wraps a click listener so that a new click counts only if more than a second has passed since
 * the last accepted one.
 */
package com.dorravex.OAConnect.base.common;

import android.view.View;

/**
 * description: 在View.OnClickListener内添加了防双击处理。
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The time is updated only when a click is accepted, so rejected taps don't extend the
        // wait; with a last accepted click at 5000 ms, a tap at 5800 is dropped and a tap at 6001
        // is passed on.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
