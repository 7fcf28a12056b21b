/*
 * Reports progress as a float percentage, then signals completion.
 */
package com.dorravex.OAConnect.ui.control;

/**
 * 自定义回调接口
 */
public interface ProgressCallback {
    public void onProgress(float percentage);
    public void onComplete();
}
