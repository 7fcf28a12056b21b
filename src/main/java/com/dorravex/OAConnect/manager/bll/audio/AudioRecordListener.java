package com.dorravex.OAConnect.manager.bll.audio;

/**
 * 功能：录制语音回调
 * 
 *
 */
public abstract class AudioRecordListener {

    /**
     * 录制开始
     * 
     */
    abstract public void onStart();

    /**
     * 录制结束
     * 
     */
    abstract public void onStop();

    /**
     * 录制取消
     */
    abstract public void onCancel();
    
}
