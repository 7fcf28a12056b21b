/*
 * Static file helpers: existence and delete checks that accept null, name and extension slicing,
 * size formatting, icon lookup by extension, reading asset text, notifying the media scanner, and
 * a blocking download. getExtensionName feeds judgeFileType. downloadFile reports success only
 * through the handler message, never through a return value or an exception.
 */
package com.dorravex.OAConnect.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.GlobalApplication;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 文件工具类
 */
public class FileUtil {

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        // A null path gives false without touching the file system, and so does a missing file;
        // otherwise the result is whether the delete succeeded.
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /**
     * 文件名 (the part after the last "/").
     */
    public static String getFileName(String path) {
        // A path with no "/" comes back whole, because lastIndexOf gives -1 and the substring then
        // starts at 0; a trailing "/" gives an empty name.
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 扩展名 without the dot; a name without extension is returned whole.
     */
    public static String getExtensionName(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            // A dot at the end counts as no extension, so "a." returns "a.", while "a.tar.gz"
            // returns "gz"; null and empty names come back unchanged.
            if (dot > -1 && dot < filename.length() - 1) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * e.g. 512 gives "512B", 2048 gives "2.00KB", 3145728 gives "3.00MB".
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Thresholds are binary and each branch divides by the unit of its own range, so 1536
        // gives 1536 / 1024 = "1.50KB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1024.0 / 1024.0) + "MB";
        }
        return df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
    }

    /**
     * Always in MB, e.g. 3145728 gives "3.00M".
     */
    public static String formatFileMSize(long size) {
        return new DecimalFormat("0.00").format(size / 1024.0 / 1024.0) + "M";
    }

    /**
     * 文件类型图标 for a (lower-case) file name.
     */
    public static int judgeFileType(String fileName) {
        // getExtensionName returns the whole name when there is no dot, so a name such as "README"
        // is treated as an extension and falls through to the other icon; only a null name takes
        // the early return.
        String ext = getExtensionName(fileName);
        if (ext == null) {
            return R.drawable.file_type_other;
        }
        // Lower-casing makes "PHOTO.JPG" match the image icon.
        ext = ext.toLowerCase();
        if (ext.equals("doc") || ext.equals("docx") || ext.equals("wps")) {
            return R.drawable.file_type_doc;
        } else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("csv")) {
            return R.drawable.file_type_xls;
        } else if (ext.equals("ppt") || ext.equals("pptx")) {
            return R.drawable.file_type_ppt;
        } else if (ext.equals("pdf")) {
            return R.drawable.file_type_pdf;
        } else if (ext.equals("txt") || ext.equals("log")) {
            return R.drawable.file_type_txt;
        } else if (ext.equals("zip") || ext.equals("rar") || ext.equals("7z")) {
            return R.drawable.file_type_zip;
        } else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp")) {
            return R.drawable.file_type_image;
        } else if (ext.equals("mp3") || ext.equals("amr") || ext.equals("wav") || ext.equals("aac")) {
            return R.drawable.file_type_audio;
        } else if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi") || ext.equals("mov")) {
            return R.drawable.file_type_video;
        }
        return R.drawable.file_type_other;
    }

    /**
     * The text of an asset file (UTF-8).
     */
    public static String getFileFromAssets(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            // Line breaks are dropped because readLine strips them and nothing is appended between
            // lines; a missing asset gives an empty string.
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Lets the gallery see a saved file.
     */
    public static void noticeMediaScanner(String path) {
        // path must not be null, because the File constructor rejects null.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        GlobalApplication.globalContext.sendBroadcast(intent);
    }

    /**
     * Downloads url to localPath on the calling thread; on success sends what 500 with the local
     * path in obj to the handler.
     */
    public static void downloadFile(String url, String localPath, Handler handler) {
        // Blocks the calling thread for up to 30 seconds on connect and again on each read.
        // Android refuses network access on the main thread, so callers must run this in the
        // background.
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            File file = new File(localPath);
            // Missing parent folders are created, and an existing file at localPath is
            // overwritten.
            file.getParentFile().mkdirs();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            conn.disconnect();
            if (handler != null) {
                // Sent only after the streams are closed; on any failure nothing is sent, so the
                // handler only ever hears about success.
                handler.obtainMessage(500, localPath).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes whatever is still open after an exception; closeQuietly
            // swallows any error from a second close on the success path.
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
