package com.dorravex.System.media;

/**
 * 小视频录制回调 of NXVideoRecorder.
 */
public interface IVideoRecorder {

    /**
     * Recording ended: the file, its length in seconds, and whether the maximum length ended it.
     */
    void videoRecordStop(String path, long videoTime, boolean isMaxTime);

    /** the camera or the recorder failed */
    void videoRecordError();

    /** the recorded clip can't be played */
    void videoPlayError();
}
