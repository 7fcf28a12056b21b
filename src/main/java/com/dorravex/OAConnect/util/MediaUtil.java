/*
 * Builds a MediaInfo for a file path: the size in megabytes from the file length, and the duration
 * in milliseconds read with MediaMetadataRetriever.
 */
package com.dorravex.OAConnect.util;

import android.media.MediaMetadataRetriever;

import com.dorravex.OAConnect.model.MediaInfo;

import java.io.File;

/**
 * 媒体文件信息: duration (ms) from the file's metadata, size in MB.
 */
public class MediaUtil {

    public static MediaInfo getMediaInfo(String path) {
        MediaInfo info = new MediaInfo();
        File file = new File(path);
        // A missing file has length 0, so its size is 0.0 rather than an error.
        info.setSize(file.length() / 1024.0 / 1024.0);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                info.setDuration(Long.parseLong(duration));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is released in finally even when reading fails; a failure only leaves
            // the duration unset.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
