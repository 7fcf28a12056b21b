/*
 * Shows the image whose path arrives in "CROP_IMAGE_PATH" in a ClipImageView with a 15:8 frame.
 * When the title-bar button is pressed with the network available, it clips the framed area,
 * compresses it to JPEG at quality 100 and sends the bytes as message what 10 to the handler given
 * to the constructor, then closes. In CoverImageFragment that handler saves the bytes, decodes
 * them and starts the upload, so the crop result reaches its caller only through the handler.
 */
package com.dorravex.OAConnect.ui.fragment.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.fragment.BaseFragment;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.view.ClipImageView;

import java.io.ByteArrayOutputStream;

@SuppressLint("ValidFragment")
public class CropImageFragment extends BaseFragment {

    private ClipImageView clipImageView;

    private Handler resultHandler;

    /**
     * The result handler arrives only through this constructor and is kept in a field, which is
     * why the ValidFragment lint check is suppressed.
     */
    public CropImageFragment(Handler handler) {
        this.resultHandler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_crop_image, container, false);
            initTitleBarBtn(getString(R.string.crop_image_title), getString(R.string.save));
            initClipView();
            initListeners();
            loadCropImage();
        }
        breakParent();
        return view;
    }

    private void initClipView() {
        clipImageView = (ClipImageView) view.findViewById(R.id.iv_clip_image);
        clipImageView.setBorderDistance(0);
        clipImageView.setBorderWidth(1);
        //裁剪图片的长宽比
        clipImageView.setAspectRatio(15,8);

    }

    private void initListeners() {
        bar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network is checked before clipping because the receiving handler starts an
                // upload as soon as the bytes arrive.
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    cropAndReturn();
                } else {
                    ToastUtil.showToastLong(getString(R.string.error_network));
                }
            }
        });
    }

    private void loadCropImage() {
        if (getArguments() != null) {
            String cropImagePath = getArguments().getString("CROP_IMAGE_PATH");
            if (!TextUtils.isEmpty(cropImagePath)) {
                // If scaling returns null, the clip view is left without an image.
                Bitmap mBitmap = ImageCutUtil.scaleImage(cropImagePath);
                if (mBitmap != null)
                    clipImageView.setImageBitmap(mBitmap);
            }
        }
    }

    private void cropAndReturn() {
        // 截取图片, 以 JPEG 字节通过 Handler 发回
        Bitmap bitmap = clipImageView.clip();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapByte = baos.toByteArray();
        // what 10 matches the only case in CoverImageFragment's cropResultHandler; the fragment
        // closes right after sending, without waiting for the upload.
        Message msg = resultHandler.obtainMessage();
        msg.what = 10;
        msg.obj = bitmapByte;
        resultHandler.sendMessage(msg);
        finishFragment();
    }
}
