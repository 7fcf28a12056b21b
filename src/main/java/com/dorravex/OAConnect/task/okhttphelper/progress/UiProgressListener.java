/*
 * Throttles byte-count callbacks from any thread into updates on the main thread. onProgress
 * stores the latest counts and sends a message at most once per interval, and the main-thread
 * handler passes the stored counts to onUpdate. A completed transfer is always forwarded, whatever
 * the interval.
 */
package com.dorravex.OAConnect.task.okhttphelper.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 处理进度刷新的监听器
 * <br>
 * 因为涉及到 Ui 变化，onUpdate 运行在主线程上
 *
 */

abstract public class UiProgressListener implements ProgressListener
{
    private static final  long DEFAULT_INTERVAL   = 600;
    private static final  int  MSG_PROGRESS       = 0x123;
    /**
     * Bound to the main looper; the weak reference lets the listener be collected even while
     * progress messages are still queued.
     */
    private static class UiHandler extends Handler
    {
        private WeakReference<UiProgressListener> listenerRef;

        private UiHandler(UiProgressListener listener)
        {
            super(Looper.getMainLooper());
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_PROGRESS)
            {
                UiProgressListener listener = listenerRef.get();
                if (listener != null)
                {
                    // Reads the fields when the message is handled, so several queued messages may
                    // all show the newest counts.
                    listener.onUpdate(listener.currentBytes, listener.totalBytes);
                }
            }
        }
    }

    private long currentBytes;
    private long totalBytes;
    private long lastUpdateTime;
    private long minInterval;
    private final UiHandler handler   = new UiHandler(this);

    private boolean isFirst = true;

    @Override
    public final void onProgress(long currentBytesCount, long totalBytesCount)
    {
        // The first callback starts the clock and reads the interval once, so later overrides
        // of getUpdateInterval have no effect. It still sends an update if the transfer is complete.
        if (isFirst)
        {
            isFirst = false;
            lastUpdateTime = System.currentTimeMillis();
            minInterval = getUpdateInterval();
        }
        // Current equal to total means done; with a total of -1 (unknown length) this never
        // matches, so only throttled updates happen.
        if (currentBytesCount == totalBytesCount)
        {
            currentBytes = currentBytesCount;
            totalBytes = totalBytesCount;
            handler.sendEmptyMessage(MSG_PROGRESS);
        }
        else
        {
            long crrTimeMillis = System.currentTimeMillis();
            // Example with the default 600 ms: of calls at 0, 300 and 650 ms after the first, only
            // the one at 650 sends, and the clock then restarts from 650.
            if (crrTimeMillis - lastUpdateTime >= minInterval)
            {
                lastUpdateTime = crrTimeMillis;

                currentBytes = currentBytesCount;
                totalBytes = totalBytesCount;

                handler.sendEmptyMessage(MSG_PROGRESS);
            }
        }
    }

    protected long getUpdateInterval()
    {
        return DEFAULT_INTERVAL;
    }

    protected abstract void onUpdate(long currentBytes, long totalBytes);
}
