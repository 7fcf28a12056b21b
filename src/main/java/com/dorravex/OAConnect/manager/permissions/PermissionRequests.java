/*
 * Asks Android for fixed groups of runtime permissions and reports the outcome through a
 * PermissionCallback. Each public request method passes one permission array to request. request
 * checks every permission in that array; if none is missing it answers onGranted at once.
 * Otherwise it records a PendingRequest holding only the missing permissions in the shared
 * pendingRequests list, then asks the system. The callback for such a request fires only when
 * handleRequestResult is called with the system's result arrays. handleRequestResult removes the
 * matching entry, so each recorded request is answered at most once. Every access to the list is
 * synchronized on the list itself.
 */
package com.dorravex.OAConnect.manager.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.dorravex.OAConnect.base.screen.ScreenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 运行时权限申请。已全部授予时直接回调 onGranted；否则只申请缺少的权限，结果由界面的
 * onRequestPermissionsResult 转给 handleRequestResult，按权限名找回对应的回调。
 */
public class PermissionRequests {

    /**
     * One request code serves every group, because handleRequestResult tells results apart by
     * their permission names and never sees this code.
     */
    private static final int REQUEST_CODE = 0x50;

    /**
     * The order in each array is kept in the missing list, so onDenied without a runtime request
     * names the first missing permission in this order.
     */
    private static final String[] CAMERA_STORAGE = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] AUDIO_STORAGE = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CAMERA_AUDIO_STORAGE = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] LOCATION_PHONE_STORAGE = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] SMS = {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};
    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS};
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Requests sent to the system and not yet answered, oldest first.
     */
    private static final List<PendingRequest> pendingRequests = new ArrayList<>();

    /**
     * One request handed to the system and still waiting for its result.
     */
    private static class PendingRequest {
        final Context context;
        /**
         * Holds only the permissions that were missing; handleRequestResult compares this array
         * with the result using Arrays.equals, so the same names in the same order are needed for
         * a match.
         */
        final String[] permissions;
        final PermissionCallback callback;
        /**
         * When true, both the first check and the result check go through PermissionChecker, and
         * the stored context is used for the second check.
         */
        final boolean byManager;

        PendingRequest(Context context, String[] permissions, PermissionCallback callback, boolean byManager) {
            this.context = context;
            this.permissions = permissions;
            this.callback = callback;
            this.byManager = byManager;
        }
    }

    public static void requestCameraStorage(Context context, PermissionCallback callback) {
        request(context, null, CAMERA_STORAGE, callback, false);
    }

    /**
     * Like requestCameraStorage, but a permission also counts as denied when the system's
     * AppOpsManager refuses its operation (some ROMs switch camera/storage off there while the
     * runtime permission stays granted).
     */
    public static void requestCameraStorageByManager(Context context, PermissionCallback callback) {
        request(context, null, CAMERA_STORAGE, callback, true);
    }

    public static void requestAudioStorage(Context context, PermissionCallback callback) {
        request(context, null, AUDIO_STORAGE, callback, false);
    }

    public static void requestCameraAudioStorage(Context context, PermissionCallback callback) {
        request(context, null, CAMERA_AUDIO_STORAGE, callback, false);
    }

    public static void requestLocation(Context context, PermissionCallback callback) {
        request(context, null, LOCATION, callback, false);
    }

    public static void requestLocationPhoneStorage(Context context, PermissionCallback callback) {
        request(context, null, LOCATION_PHONE_STORAGE, callback, false);
    }

    /**
     * The fragment asks, so the result also reaches the fragment's onRequestPermissionsResult.
     */
    public static void requestLocationPhoneStorage(Fragment fragment, PermissionCallback callback) {
        // A detached fragment returns null from getActivity(), and request then falls back to
        // ScreenManager's current activity.
        request(fragment.getActivity(), fragment, LOCATION_PHONE_STORAGE, callback, false);
    }

    public static void requestSms(Context context, PermissionCallback callback) {
        request(context, null, SMS, callback, false);
    }

    public static void requestContacts(Context context, PermissionCallback callback) {
        request(context, null, CONTACTS, callback, false);
    }

    public static void requestStorage(Context context, PermissionCallback callback) {
        request(context, null, STORAGE, callback, false);
    }

    /**
     * There are three outcomes: nothing missing gives onGranted with nothing recorded; below
     * Android 6.0, or with no activity, it gives onDenied; otherwise the missing permissions are
     * recorded and requested. Example: CAMERA_STORAGE with CAMERA already granted records and asks
     * only {WRITE_EXTERNAL_STORAGE}.
     */
    private static void request(Context context, Fragment fragment, String[] permissions,
                                PermissionCallback callback, boolean byManager) {
        // A null context is replaced so that the permission checks below have a context to work
        // with.
        if (context == null) {
            context = ScreenManager.getInstance().currentActivity();
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(context, permission, byManager)) {
                missing.add(permission);
            }
        }
        // In this case the callback runs on the caller's thread, before request returns.
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        // The system permission dialog needs an Activity, so an application or service context
        // falls back to the current activity.
        Activity activity = context instanceof Activity ? (Activity) context
                : ScreenManager.getInstance().currentActivity();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity == null) {
            // No runtime request is possible here, so what is missing stays denied.
            callback.onDenied(missing.get(0));
            return;
        }
        String[] asked = missing.toArray(new String[missing.size()]);
        // The entry is added before asking, so it is already in the list when handleRequestResult
        // runs.
        synchronized (pendingRequests) {
            pendingRequests.add(new PendingRequest(activity, asked, callback, byManager));
        }
        // A fragment request delivers its result to the fragment's onRequestPermissionsResult, and
        // an activity request delivers it to the activity's.
        if (fragment != null) {
            fragment.requestPermissions(asked, REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, asked, REQUEST_CODE);
        }
    }

    /**
     * With byManager, PermissionChecker also reports a permission refused in AppOps as not
     * granted; otherwise only the runtime grant state counts.
     */
    private static boolean isGranted(Context context, String permission, boolean byManager) {
        if (byManager) {
            return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Finds the oldest pending request for exactly these permissions and answers it: onGranted
     * when every one is granted, else onDenied with the first refused one. An interrupted request
     * (empty arrays) answers the newest pending request as denied. Results that match nothing
     * pending (already answered, or not asked here) are ignored.
     */
    public static void handleRequestResult(String[] permissions, int[] grantResults) {
        PendingRequest found = null;
        synchronized (pendingRequests) {
            Iterator<PendingRequest> it = pendingRequests.iterator();
            while (it.hasNext()) {
                PendingRequest pending = it.next();
                // Example: with pending [{CAMERA, STORAGE}, {STORAGE}], a result of {STORAGE}
                // takes the second entry. An empty result also takes the second entry, because
                // only there does hasNext() return false.
                if ((permissions == null || permissions.length == 0) && !it.hasNext()
                        || Arrays.equals(pending.permissions, permissions)) {
                    found = pending;
                    it.remove();
                    break;
                }
            }
        }
        // The callbacks below run after the lock is released, so a callback can start a new
        // request without the list being locked.
        if (found == null) {
            return;
        }
        if (permissions == null || permissions.length == 0) {
            found.callback.onDenied(found.permissions[0]);
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // A grantResults array that is null or shorter than permissions counts the unmatched
            // names as denied.
            boolean granted = grantResults != null && i < grantResults.length
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // For byManager requests a system grant is checked again, so a permission the system
            // granted but AppOps refuses still leads to onDenied.
            if (granted && found.byManager) {
                granted = isGranted(found.context, permissions[i], true);
            }
            if (!granted) {
                found.callback.onDenied(permissions[i]);
                return;
            }
        }
        found.callback.onGranted();
    }
}
