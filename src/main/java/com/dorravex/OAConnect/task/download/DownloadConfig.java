/*
 * Holds where downloads are saved. The builder's type picks the directory, TYPE_VOICE going to
 * AppKeys.mediaDir and any other value to AppKeys.imageDir, and build copies both into a new
 * config.
 */
package com.dorravex.OAConnect.task.download;

import android.content.Context;

import com.dorravex.OAConnect.data.config.AppKeys;

/**
 * 下载配置：type 0 为语音（存到 AppKeys.mediaDir），其他为图片（存到 AppKeys.imageDir）
 */
public class DownloadConfig {
    public static final int TYPE_VOICE = 0;
    public static final int TYPE_IMAGE = 1;

    /**
     * These defaults match a builder left untouched: image type and image directory.
     */
    private int type = TYPE_IMAGE;
    private String saveDir = AppKeys.imageDir;

    public int getType() {
        return type;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public static class TaskOptionsBuilder {
        private Context context;
        private int type = TYPE_IMAGE;

        public TaskOptionsBuilder(Context context) {
            this.context = context;
        }

        public TaskOptionsBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public DownloadConfig build() {
            DownloadConfig config = new DownloadConfig();
            config.type = type;
            // Only TYPE_VOICE is special; 1, 2 or any other value gets the image directory.
            config.saveDir = type == TYPE_VOICE ? AppKeys.mediaDir : AppKeys.imageDir;
            return config;
        }
    }
}
