/*
 * Puts a time gate in front of item clicks and forwards a click to onNoDoubleItemClick only when
 * it passes. The gate is a single field per instance, so it covers every row: a quick tap on a
 * different row is dropped as well.
 */
package com.dorravex.OAConnect.base.common;

import android.view.View;
import android.widget.AdapterView;

/**
 * description: 在AdapterView.OnItemClickListener内添加了防双击处理。
 */
public abstract class NoDoubleItemClickListener implements AdapterView.OnItemClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting at 0 lets the first click through. Example: clicks at t, t+600 and t+1100 ms call
     * through at t and t+1100; exactly 1000 ms apart is still dropped.
     */
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        // Same rule as NoDoubleClickListener: only accepted clicks reset the timer.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleItemClick(parent, view, position, id);
        }
    }

    protected abstract void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id);
}
