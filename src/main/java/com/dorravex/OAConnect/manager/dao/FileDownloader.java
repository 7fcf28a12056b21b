/*
 * Wraps the system DownloadManager for the app: it starts downloads into a fixed download
 * directory and looks up their state by download id. startDownload builds a request with
 * createRequest and enqueues it, and the id it returns is the handle that getStatus, getLocalUri
 * and getDownloadedUri take. One instance is shared and created under double-checked locking.
 */
package com.dorravex.OAConnect.manager.dao;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.io.File;

public class FileDownloader {
    /**
     * Declared volatile so a thread that sees the reference from the unlocked check in getInstance
     * also sees the constructed object.
     */
    private static volatile FileDownloader instance;
    private DownloadManager downloadManager;

    private FileDownloader() {
        // Takes the service from the application-wide context, so the instance does not depend on
        // any activity.
        downloadManager = (DownloadManager) GlobalApplication.globalContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    public long startDownload(final String url, final String title, final String description, final String fileName){
        MyLogUtil.i("FileDownloadManager---startDownload---url:"+url);
        // Returns the id assigned by DownloadManager.enqueue. Keep it to query the download later.
        return downloadManager.enqueue(createRequest(url,title,description,fileName));
    }

    private DownloadManager.Request createRequest(String url, String title, String description, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        // Saves to fileName inside AppKeys.DOWNLOAD_DIR.
        request.setDestinationUri(Uri.fromFile(new File(AppKeys.DOWNLOAD_DIR, fileName)));

        request.setVisibleInDownloadsUi(true);

        MyLogUtil.i("FileDownloadManager----createRequest---title:"+title+"---description:"+description);

        // TextUtils.isEmpty is true for null and for "", so either one falls back to the string
        // resource. The description below is handled the same way.
        if(TextUtils.isEmpty(title)){
            request.setTitle(GlobalApplication.globalContext.getString(R.string.download_title));
        }else{
            request.setTitle(title);
        }

        if(TextUtils.isEmpty(description)){
            request.setDescription(GlobalApplication.globalContext.getString(R.string.download_file_description));
        }else{
            request.setDescription(description);
        }

        return request;
    }

    /**
     * Returns the DownloadManager status value of the first matching row. It returns -1 when the
     * query gives no cursor or no row, and the cursor is closed on every path that opened it.
     */
    public int getStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if(cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                    return cursor.getInt(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Reads the local URI column in the same way as getStatus, and returns null when there is no
     * cursor or no row.
     */
    public String getLocalUri(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if(cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
                    return cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public Uri getDownloadedUri(long downloadId) {
        // DownloadManager returns null here when the download has not completed successfully.
        return downloadManager.getUriForDownloadedFile(downloadId);
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

}
