/*
 * Callback that receives the cumulative bytes transferred and the expected total for one body.
 */
package com.dorravex.OAConnect.task.okhttphelper.progress;

/**
 * 进度监听器
 *
 */

public interface ProgressListener
{
    void onProgress(long curBytes, long totalBytes);
}
