package com.dorravex.OAConnect.util.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.DeviceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageUtil {

    /** longest side (dp) of an image shown in a chat row */
    private static final int CHAT_IMAGE_MAX_DP = 120;

    /**
     * The drawable resource tinted through a colour matrix (4x5, as ColorMatrix takes it).
     */
    public static Bitmap changeBitmapColor(float[] matrix, int resId) {
        Bitmap source = BitmapFactory.decodeResource(GlobalApplication.globalContext.getResources(), resId);
        return changeBitmapColor(matrix, source);
    }

    public static Bitmap changeBitmapColor(float[] matrix, Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * Draws a view that may not be on screen (or not laid out yet) into a bitmap; an unmeasured
     * view is laid out at the screen width.
     */
    public static Bitmap getBitmapFromViewNotVisibal(View v) {
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(DeviceUtil.getScreenWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 个人主页封面图 */
    public static String getCoverImagePath() {
        return AppKeys.imageDir + "cover_image.jpg";
    }

    /** a new temp file for a cut (compressed) image */
    public static String getCutImageTempPath() {
        new File(AppKeys.tempDir).mkdirs();
        return AppKeys.tempDir + "cut_" + System.currentTimeMillis() + ".jpg";
    }

    /** a new file for a chat image before upload */
    public static String getCutImageUploadPath() {
        new File(AppKeys.imageDir).mkdirs();
        return AppKeys.imageDir + "upload_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * The file path behind a file:// or content:// uri (null when it has none).
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Sizes the view to the image's proportions, its longest side 120dp. Unknown sizes (0) leave
     * the view as it is.
     */
    public static ImageView getImageViewFitBitmap(ImageView imageView, int height, int width) {
        if (height <= 0 || width <= 0) {
            return imageView;
        }
        int max = DeviceUtil.dp2px(CHAT_IMAGE_MAX_DP);
        float scale = (float) max / Math.max(height, width);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(0, 0);
        }
        lp.width = Math.round(width * scale);
        lp.height = Math.round(height * scale);
        imageView.setLayoutParams(lp);
        return imageView;
    }

    public static boolean saveBase64ImageToFile(String base64, String path) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            File file = new File(path);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the bitmap as JPEG (quality 100).
     */
    public static File saveBitmapFile(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        return file;
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
