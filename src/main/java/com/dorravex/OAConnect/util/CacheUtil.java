/*
 * A lazily created singleton that deletes cache files and measures folder sizes. For image folders
 * only files larger than 10 KB (10 * 1024 = 10240 bytes) are deleted or counted; other folders are
 * emptied completely. clearAllCache clears three folders and then returns the size still left in
 * them.
 */
package com.dorravex.OAConnect.util;

import java.io.File;

public class CacheUtil {

    /**
     * volatile is what makes the double-checked locking in getInstance see a fully built instance
     * from any thread.
     */
    private static volatile CacheUtil instance;

    public static CacheUtil getInstance() {
        if (instance == null) {
            synchronized (CacheUtil.class) {
                if (instance == null) {
                    instance = new CacheUtil();
                }
            }
        }

        return instance;
    }

    protected CacheUtil() {
    }

    /**
     * 清理多余图片缓存
     */
    public void clearImageCache(File cacheDir) {
        // Only top-level entries are visited; listFiles returns null for a non-directory or on an
        // I/O error, and then nothing is deleted.
        File files[] = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Strictly greater: a 10240-byte file is kept, while a 10241-byte file is deleted.
                if (f.length() > 10 * 1024) {
                    f.delete();
                }
            }
        }
    }

    /**
     * 清理其它缓存
     */
    public void clearFileCache(File cacheDir) {
        File files[] = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                // The delete result is ignored, and File.delete removes only empty directories, so
                // subfolders that still hold files stay.
                f.delete();
            }
        }
    }

    /**
     * 清楚所有缓存
     *
     * @throws Exception
     */
    public long clearAllCache(File imageFileDirectory, File audioFileDirectory, File fileFileDiretory) throws Exception {
        clearImageCache(imageFileDirectory);
        clearFileCache(audioFileDirectory);
        clearFileCache(fileFileDiretory);
        // This is what remains after clearing: for example, image files over 10 KB inside
        // subfolders are counted, because the clear is not recursive but the measurement is.
        return getImageFileSizes(imageFileDirectory) + getFileSizes(audioFileDirectory) + getFileSizes(fileFileDiretory);
    }

    /**
     * 获取文件夹大小
     */
    public long getFileSizes(File f) throws Exception {
        long size = 0;
        if (null != f) {
            File flist[] = f.listFiles();
            if (null != flist) {
                for (File file : flist) {
                    if (file != null && file.isDirectory()) {
                        size = size + getFileSizes(file);
                    } else {
                        size = size + getFileSize(file);
                    }
                }
            }
        }
        return size;
    }

    /**
     * 获取文件夹中大于10kb的文件总大小
     */
    public long getImageFileSizes(File f) throws Exception {
        long size = 0;
        if (null != f) {
            File flist[] = f.listFiles();
            if (null != flist) {
                for (File file : flist) {
                    if (file.isDirectory()) {
                        size = size + getImageFileSizes(file);
                    } else {
                        size = size + getImageFileSize(file);
                    }
                }
            }
        }
        return size;
    }

    /**
     * 取得文件大小
     */
    public long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            size = file.length();
        }
        return size;
    }

    /**
     * 取得文件大小,大于10kb
     */
    public long getImageFileSize(File file) throws Exception {
        long size = 0;
        // Uses the same threshold as clearImageCache, so the measured size matches what that
        // method would delete.
        if (file.exists() && file.length() > 10 * 1024) {
            size = file.length();
        }
        return size;
    }
}
