/*
 * Turns ACTION_DOWN touches into a double-click callback. Two downs less than 1500 ms apart fire
 * the callback and reset the count. A slower second down becomes the new first click. The listener
 * returns true for every touch, which consumes it, so the view's own click handling never runs.
 */
package com.dorravex.OAConnect.im.callback.touch;

import android.view.MotionEvent;
import android.view.View;

import com.dorravex.OAConnect.util.MyLogUtil;

public class DoubleClickTouchListener implements View.OnTouchListener {

    private final String tag = this.getClass().getSimpleName();
    private int clickCount = 0;  //点击次数

    private long firstClickTime = 0, secondClickTime = 0;

    private final int doubleClickInterval = 1500;

    private DoubleClickCallback callback;

    public interface DoubleClickCallback {
        void onDoubleClick();
    }

    public DoubleClickTouchListener(DoubleClickCallback listener) {
        this.callback = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            clickCount++;

            if (1 == clickCount) {

                firstClickTime = System.currentTimeMillis();

            } else if (2 == clickCount) {

                secondClickTime = System.currentTimeMillis();

                if (secondClickTime - firstClickTime < doubleClickInterval) {

                    if (callback != null) {
                        callback.onDoubleClick();
                    } else MyLogUtil.i(tag + "请在构造方法中传入一个双击回调--OnDoubleClickListener");

                    clickCount = 0;
                    firstClickTime = 0;

                } else {

                    // Example: downs at 0 and 2000 ms miss the window, so the 2000 ms down becomes
                    // the first click, and a further down at 2800 ms fires the callback.
                    firstClickTime = secondClickTime;
                    clickCount = 1;
                }

                secondClickTime = 0;
            }
        }
        return true;
    }
}
