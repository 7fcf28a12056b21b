/*
 * Static helpers over the application context. Display metrics feed the size conversions, the
 * install-scoped id lives in the main preferences, and the other methods build intents for system
 * screens. Each picker method pairs its intent with a request code from the constants, so the
 * calling activity or fragment can tell results apart in onActivityResult. Every camera variant
 * writes to the same file at AppKeys.cacheCr, which is cleared before each shot.
 */
package com.dorravex.OAConnect.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.ui.GlobalApplication;

import java.io.File;
import java.util.UUID;

/**
 * 设备相关: screen metrics, device and system info, and the system screens the app opens
 * (camera, gallery, dialer, browser, GPS settings, installer).
 *
 * Request codes of the pickers, read by the callers' onActivityResult:
 * 20101 camera (shot at AppKeys.cacheCr), 20102 gallery image (Uri in data), 20103 local video
 * (Uri in data), 20104 camera for a batch (shot at AppKeys.cacheCr), 20106 camera for a Qiniu
 * upload (shot at AppKeys.cacheCr), 100 / 20107 ChooseImageActivity ("imageList" in data).
 */
public class DeviceUtil {

    /**
     * Request codes that the calling screens compare in onActivityResult; they must stay distinct
     * from each other.
     */
    public static final int REQUEST_CAMERA = 20101;
    public static final int REQUEST_PHOTOS = 20102;
    public static final int REQUEST_MEDIA = 20103;
    public static final int REQUEST_CAMERA_BATCH = 20104;
    public static final int REQUEST_QINIU_CAMERA_BATCH = 20106;
    public static final int REQUEST_PHOTOS_BATCH = 100;
    public static final int REQUEST_PHOTOS_QINIU_BATCH = 20107;

    /**
     * Reads the global application context, so the metric helpers need no context from the caller
     * but do need the application to be running.
     */
    private static DisplayMetrics metrics() {
        return GlobalApplication.globalContext.getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which
        // becomes 5 instead of being truncated to 4.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Context context = GlobalApplication.globalContext;
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A zero resource id means the platform has no such dimension, so zero is returned without
        // a lookup.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Width in pixels of the text at the given size in sp.
     */
    public static float getTextWidth(String text, int textSizeSp) {
        Paint paint = new Paint();
        // The size is converted from sp with the current metrics, so the result follows the user's
        // font scale; a null text is measured as empty and gives 0.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, metrics()));
        return paint.measureText(text == null ? "" : text);
    }

    /**
     * This install's device id: generated once and kept in the main preferences (the phone's IMEI
     * is not readable by apps), sent as "imei" at login.
     */
    public static synchronized String getImei() {
        // Synchronized so that two first calls cannot each generate and store a different id. Once
        // stored, the same id is returned until the preferences are cleared.
        String id = ShareUtilMain.getString("device_uuid", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
            ShareUtilMain.setString("device_uuid", id);
        }
        return id;
    }

    /**
     * Unlike getImei, this returns a fresh 32-character hex id on every call and never stores it.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getMODEL() {
        return Build.MODEL;
    }

    public static String getSystemRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemSDKVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Lookup failures are thrown to the caller rather than handled here.
     */
    public static String getVersionName() throws Exception {
        Context context = GlobalApplication.globalContext;
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static boolean isApkDebugable() {
        return (GlobalApplication.globalContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isGPSOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS being off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void openGPSConfig(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK is always added, so any context may be passed, including one that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Started from the application context, which is why the NEW_TASK flag is needed; the file
        // is passed as a file uri.
        GlobalApplication.globalContext.startActivity(intent);
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Only a context that is not an activity needs NEW_TASK; from an activity, the screen
        // opens in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openDial(Context context, String phone) {
        // ACTION_DIAL only fills the number into the dialer; placing the call is left to the user.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent cameraIntent() {
        // Any earlier shot at the shared path is deleted first, so a cancelled shot leaves no
        // stale file for the caller to mistake for a new one. The parent folder is created in case
        // the cache was cleared.
        File file = new File(AppKeys.cacheCr);
        file.getParentFile().mkdirs();
        if (file.exists()) {
            file.delete();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to that file rather than return a
        // thumbnail in the result data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    private static Intent photosIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /** 拍照, result 20101, the shot at AppKeys.cacheCr */
    public static void openCamera(Context context) {
        ((Activity) context).startActivityForResult(cameraIntent(), REQUEST_CAMERA);
    }

    /**
     * Fragment variant, so the result comes back to the fragment's onActivityResult rather than
     * the activity's.
     */
    public static void openCamera(Fragment fragment) {
        fragment.startActivityForResult(cameraIntent(), REQUEST_CAMERA);
    }

    /** 相册, result 20102 */
    public static void openPhotos(Context context) {
        ((Activity) context).startActivityForResult(photosIntent(), REQUEST_PHOTOS);
    }

    public static void openPhotos(Fragment fragment) {
        fragment.startActivityForResult(photosIntent(), REQUEST_PHOTOS);
    }

    /** 本地视频, result 20103 */
    public static void openMdeia(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        ((Activity) context).startActivityForResult(intent, REQUEST_MEDIA);
    }

    /**
     * Uses the same shot file as openCamera; only the request code differs, so the caller can tell
     * which flow the shot belongs to.
     */
    public static void openCameraBatch(Context context) {
        ((Activity) context).startActivityForResult(cameraIntent(), REQUEST_CAMERA_BATCH);
    }

    public static void openQiniuCameraBatch(Context context) {
        ((Activity) context).startActivityForResult(cameraIntent(), REQUEST_QINIU_CAMERA_BATCH);
    }

    /**
     * Multi-choice gallery; imageSize is the number of images already chosen.
     */
    public static void openPhotosBatch(Context context, int imageSize) {
        openChooseImage(context, imageSize, REQUEST_PHOTOS_BATCH);
    }

    public static void openPhotosQiniuBatch(Context context, int imageSize) {
        openChooseImage(context, imageSize, REQUEST_PHOTOS_QINIU_BATCH);
    }

    /**
     * ChooseImageActivity, named by class name so this low-level class does not depend on the
     * screens.
     */
    private static void openChooseImage(Context context, int imageSize, int requestCode) {
        // The context must be an activity, as the cast below requires. Because the screen is named
        // by a string, renaming or moving that class breaks the launch at run time rather than at
        // compile time.
        Intent intent = new Intent();
        intent.setClassName(context, "com.dorravex.OAConnect.ui.image.ChooseImageActivity");
        intent.putExtra("imageSize", imageSize);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
