/*
 * Prepares a local image for upload or display. cut checks the source and copies a GIF byte for
 * byte; any other image is decoded shrunk by decode, turned upright by rotate and saved as JPEG
 * through saveCropImage. scaleImage reuses decode and rotate to return a bitmap in memory. Both
 * file writers create missing parent folders and return false instead of throwing when writing
 * fails.
 */
package com.dorravex.OAConnect.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.dorravex.OAConnect.util.DeviceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片压缩 before upload: scaled down to fit a box (1280x1280 by default), turned upright by its
 * EXIF orientation and written as JPEG. GIFs are copied unchanged.
 */
public class ImageCutUtil {

    private static final int MAX_SIZE = 1280;
    private static final int QUALITY = 80;

    public static boolean cut(String srcPath, String toPath) {
        return cut(srcPath, toPath, MAX_SIZE, MAX_SIZE);
    }

    public static boolean cut(String srcPath, String toPath, int width, int height) {
        // A null or missing source fails before any decoding.
        if (srcPath == null || !new File(srcPath).exists()) {
            return false;
        }
        // Only the extension is tested, case-insensitively; re-encoding a GIF as JPEG would keep
        // only its first frame.
        if (srcPath.toLowerCase().endsWith(".gif")) {
            return copyFile(srcPath, toPath);
        }
        Bitmap bitmap = decode(srcPath, width, height);
        if (bitmap == null) {
            return false;
        }
        return saveCropImage(rotate(bitmap, srcPath), toPath);
    }

    /**
     * The image at path, scaled to the screen width (for the crop screen).
     */
    public static Bitmap scaleImage(String path) {
        int w = DeviceUtil.getScreenWidth();
        // The height bound is twice the width, so a tall image is limited mainly by the screen
        // width.
        Bitmap bitmap = decode(path, w, w * 2);
        return bitmap == null ? null : rotate(bitmap, path);
    }

    public static boolean saveCropImage(Bitmap bitmap, String toPath) {
        if (bitmap == null) {
            return false;
        }
        try {
            File file = new File(toPath);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 80 of 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
                out.flush();
            } finally {
                // The stream is closed even when compress throws; the exception then reaches the
                // catch and gives false.
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String fromPath, String toPath) {
        try {
            File to = new File(toPath);
            to.getParentFile().mkdirs();
            InputStream in = new FileInputStream(fromPath);
            try {
                OutputStream out = new FileOutputStream(to);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    // Copies in 8 KB chunks until read returns -1 at the end of the file.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Bitmap decode(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A size that is not positive means the file could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while halving still leaves a side at or above the bound; e.g.
        // 4000x3000 with 1280x1280: 2000 >= 1280 gives 2, then 1000 and 750 stop it, so about
        // 2000x1500 is decoded.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Then the exact fit: min(1280/2000, 1280/1500) = 0.64 gives 1280x960; a scale capped at 1
        // leaves smaller images as decoded.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        return bitmap;
    }

    private static Bitmap rotate(Bitmap bitmap, String path) {
        int degree = 0;
        try {
            // Any EXIF read error leaves degree at 0 and the bitmap unrotated.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Other orientation values, such as mirrored ones, are treated as upright.
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Turning by 90 or 270 swaps the result's width and height; true filters the rotated
        // pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
