/*
 * Holds a media file's duration and size, with a getter and setter for each; both start at zero
 * until set.
 */
package com.dorravex.OAConnect.model;

/**
 * 媒体文件信息：duration in milliseconds, size in megabytes.
 */
public class MediaInfo {
    private long duration;
    private double size;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }
}
