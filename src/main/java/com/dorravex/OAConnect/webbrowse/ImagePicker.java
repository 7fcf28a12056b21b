/*
 * Turns picker activity results into lists of image file paths for an UploadImageListener. For
 * request codes 100 and 20107 it reads the "imageList" string-list extra, crops each picked file
 * through cutImage and reports the cropped paths, code 100 via onImagesReady and 20107 via
 * onImagesReadyAlt. For 20104 it reports the fixed AppKeys.cacheCr path without cropping. Outcomes
 * are retCode 1 with the path list, or retCode 0 with a message and null paths. The listener must
 * be set through setUploadImageListener before results arrive, or outcomes are dropped.
 */
package com.dorravex.OAConnect.webbrowse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    Context context;
    UploadImageListener listener;
    /**
     * Kept across calls: each successful result appends to this list, and the listener receives
     * the whole list, including paths from earlier results.
     */
    List<String> imagePaths = new ArrayList<>();



    public ImagePicker(Context mCtx) {
        this.context = mCtx;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A RESULT_OK result with a request code other than 100, 20104 or 20107 falls through and
        // is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                try {
                    if (data != null) {
                        List<String> images = data.getStringArrayListExtra("imageList");
                        if (images != null && images.size() > 0) {
                            for (int i = 0; i < images.size(); i++) {
                                File file = new File(images.get(i));
                                Uri tempUri = Uri.fromFile(file);
                                // The stored path is the cropped output, not the picked file. If
                                // cropping fails an exception ends the loop and a failure is
                                // reported.
                                String path = cutImage(tempUri);
                                imagePaths.add(path);
                            }
                            if (listener != null)
                                listener.onImagesReady(1, "",imagePaths);
                        } else {
                            // An empty list and a missing intent are reported the same way as a
                            // cancel.
                            if (listener != null)
                                listener.onImagesReady(0, "没有选择图片", null);
                        }
                    } else {
                        if (listener != null)
                            listener.onImagesReady(0, "没有选择图片", null);
                    }
                } catch (Exception e) {
                    // Paths added before the failing image remain in imagePaths, even though the
                    // listener is told retCode 0 with null paths.
                    e.printStackTrace();
                    if (listener != null)
                        listener.onImagesReady(0, "没有选择图片", null);
                }

            } else if (requestCode == 20104) {
                // No intent data is read here; the path is taken from AppKeys.cacheCr as it stands
                // and is not cropped or checked.
                String filepath = AppKeys.cacheCr;
                MyLogUtil.i("UploadManager-actionUrl=====" + filepath);
                imagePaths.add(filepath);
                if (listener != null)
                    listener.onImagesReady(1, "",imagePaths);
            } else if (requestCode == 20107) {
                // Same steps as code 100, but every outcome goes to onImagesReadyAlt, so the
                // caller can tell the two requests apart.
                try {
                    if (data != null) {
                        List<String> images = data.getStringArrayListExtra("imageList");
                        if (images != null && images.size() > 0) {
                            for (int i = 0; i < images.size(); i++) {
                                File file = new File(images.get(i));
                                Uri tempUri = Uri.fromFile(file);
                                String path = cutImage(tempUri);
                                imagePaths.add(path);
                            }
                            if (listener != null)
                                listener.onImagesReadyAlt(1, "",imagePaths);
                        } else {
                            if (listener != null)
                                listener.onImagesReadyAlt(0, "没有选择图片", null);
                        }
                    } else {
                        if (listener != null)
                            listener.onImagesReadyAlt(0, "没有选择图片", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onImagesReadyAlt(0, "没有选择图片", null);
                }

            }
        } else if (requestCode == 100 || requestCode == 20104) {
            if (listener != null)
                listener.onImagesReady(0, "没有选择图片", null);
        } else if (requestCode == 20107) {
            if (listener != null)
                listener.onImagesReadyAlt(0, "没有选择图片", null);
        }
    }

    /**
     * 图片裁剪（抠图）
     */
    private String cutImage(Uri uri) {
        // Returns the temp output path on success; a false result from ImageCutUtil.cut, or any
        // exception while resolving the source path, is rethrown as a RuntimeException so the loop
        // in onActivityResult stops.
        String filepath = "";
        try {
            String srcPath = ImageUtil.getImageAbsolutePath(context, uri);
            // The temp path is taken before cropping; a failed crop raises an exception instead.
            filepath = ImageUtil.getCutImageTempPath();
            if (!ImageCutUtil.cut(srcPath, filepath)) {
                throw new Exception(context.getString(R.string.error_image_cut));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return filepath;
    }

    public interface UploadImageListener {
        /**
         * retCode 1 means success with paths; 0 means failure, with info holding the message and
         * paths null.
         */
        void onImagesReady(int retCode, String info, List<String> paths);

        void onImagesReadyAlt(int retCode, String info, List<String> paths);
    }


    public void setUploadImageListener(UploadImageListener uploadImageListener) {
        this.listener = uploadImageListener;
    }
}
