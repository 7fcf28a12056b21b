package com.dorravex.OAConnect.manager.bll.audio;

/**
 * 功能：点击播放语音监听
 *
 */
public abstract class AudioPlaybackListener {
    /**
     * 播放开始回调
     */
    abstract public void onStart();

    /**
     * 播放结束回调
     *
     */
    abstract public void onStop();

}
