/*
 * Starts the system crop screen for an image uri. It asks for a square selection scaled to 300x300
 * and saved as JPEG to a fixed file, not returned inside the result intent. The caller reads that
 * file when REQUEST_CROP comes back.
 */
package com.dorravex.OAConnect.util.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorravex.OAConnect.data.config.AppKeys;

import java.io.File;

/**
 * 系统裁剪: opens the system crop screen for a square image; the result (request 20103) is
 * written to AppKeys.tempDir + "crop_image.jpg".
 */
public class ImageCropUtils {

    public static final int REQUEST_CROP = 20103;
    private static final int OUTPUT_SIZE = 300;

    public static void cropImage(Activity activity, Uri uri) {
        File out = new File(AppKeys.tempDir + "crop_image.jpg");
        out.getParentFile().mkdirs();
        // Removing the old file first keeps a previous crop from being read as this one.
        if (out.exists()) {
            out.delete();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", OUTPUT_SIZE);
        intent.putExtra("outputY", OUTPUT_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(out));
        intent.putExtra("outputFormat", "JPEG");
        // Lets the crop screen read the source uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
