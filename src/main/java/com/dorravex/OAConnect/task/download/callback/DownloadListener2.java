/*
 * Callback pair for DownloadManager2, which posts either call to the main thread along with the
 * finished task.
 */
package com.dorravex.OAConnect.task.download.callback;

import com.dorravex.OAConnect.task.download.DownloadTask;

import java.io.File;

/**
 * 下载结果回调（在主线程调用）
 */
public interface DownloadListener2 {
    void onDownloadSucc(DownloadTask task, File outFile);

    void onDownloadFailed(DownloadTask task, int errorType, String errorMsg);
}
