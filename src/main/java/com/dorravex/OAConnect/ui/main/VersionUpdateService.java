/*
 * Started service that hands one APK download to the system DownloadManager and then stops.
 * onStartCommand reads the URL and version extras and calls startDownload only when a URL is
 * present. startDownload clears any old file at the target path, enqueues the request, and stores
 * the returned id and version in the default shared preferences for the code that handles
 * completion.
 */
package com.dorravex.OAConnect.ui.main;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;

import java.io.File;

/**
 * 版本更新：把新版本的安装包交给系统 DownloadManager 下载。
 * Extras "APK_URL" and "APK_VERSION". The download id and version are stored under
 * "yu_download_apk" / "yu_new_version"; MainActivity installs the file yu-VERSION.apk from
 * AppKeys.downloadDir when the download completes.
 */
public class VersionUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String apkUrl = intent.getStringExtra("APK_URL");
            String apkVersion = intent.getStringExtra("APK_VERSION");
            if (!TextUtils.isEmpty(apkUrl)) {
                // A missing version becomes empty, which gives the file name yu-.apk.
                startDownload(apkUrl, apkVersion == null ? "" : apkVersion);
            }
        }
        // The download runs in the system service, so this service stops for this start id whether
        // or not anything was queued; START_NOT_STICKY keeps the system from restarting it with a
        // null intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void startDownload(String apkUrl, String apkVersion) {
        try {
            // Creates the download folder when it is absent, so the destination file below has a
            // parent directory.
            File dir = new File(AppKeys.downloadDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 删除同名的旧安装包，避免下载文件被重命名
            File apkFile = new File(dir, "yu" + "-" + apkVersion + ".apk");
            if (apkFile.exists()) {
                apkFile.delete();
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
            request.setTitle(getString(R.string.app_name));
            request.setDescription(getString(R.string.version_update_downloading));
            request.setMimeType("application/vnd.android.package-archive");
            // The system notification stays visible while downloading and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(apkFile));

            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            long downloadId = downloadManager.enqueue(request);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored id and version let the completion handler recognise this download and
            // rebuild the same file name.
            sp.edit().putLong("yu_download_apk", downloadId).putString("yu_new_version", apkVersion).apply();
            ToastUtil.showToastShort(getString(R.string.version_update_downloading));
        } catch (Exception e) {
            MyLogUtil.e("VersionUpdateService---download error:" + e.getMessage());
            ToastUtil.showToastLong(getString(R.string.download_fail_warning));
        }
    }
}
