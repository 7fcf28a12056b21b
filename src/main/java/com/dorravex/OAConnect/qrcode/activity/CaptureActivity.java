/*
 * Runs the scan screen. The camera opens only once both the permission grant and surfaceCreated
 * have happened, in either order, and frames are pulled one at a time through one-shot preview
 * callbacks. Each frame is decoded on a HandlerThread that is created in onResume and quit in
 * onPause, and the text is posted back to the main thread, which either asks for the next frame or
 * calls handleResult. An album picture goes through ChooseImageActivity and QRCodeDecoder instead.
 * Person and public-account codes end in networkCallBack when request 1 returns.
 */
package com.dorravex.OAConnect.qrcode.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.OrcUrlInterfaceEnum;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.qrcode.FinishActivityListener;
import com.dorravex.OAConnect.qrcode.QRCodeDecoder;
import com.dorravex.OAConnect.qrcode.QrCodeNavigator;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;
import com.dorravex.OAConnect.ui.group.GroupApplyJoinActivity;
import com.dorravex.OAConnect.ui.image.ChooseImageActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexURLUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import android.support.v7.app.AlertDialog;

/**
 * 扫一扫：相机预览中识别二维码，也可从相册选图识别
 * Extra "from" 1 (a page waiting for the text, started for a result) returns the text as result
 * 209 in extra "i1". Otherwise the text is routed: a group link opens the group, a person or
 * public-account code is checked with the server (011002 / 011001), another address of the
 * platform opens in WebViewActivity with from 5 (its Back comes back here), anything else is only
 * shown.
 */
public class CaptureActivity extends BaseNetWorkActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_PICK_IMAGE = 100;

    private SurfaceView previewView;
    private Camera camera;
    private boolean hasSurface = false;
    private boolean permissionGranted = false;
    /**
     * True while a frame is on the decode thread; preview frames that arrive meanwhile are
     * dropped. closeCamera clears it.
     */
    private boolean decoding = false;
    /**
     * Set once by handleResult and never cleared here, so after the first result no more frames
     * are requested and later results are ignored.
     */
    private boolean handled = false;
    /**
     * Launch extra; 1 sends the text back to the caller as result 209 instead of routing it.
     */
    private int from = -1;

    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only on the decode thread, one frame at a time, because the decoding flag lets only one
     * frame be posted.
     */
    private QRCodeReader reader = new QRCodeReader();
    private Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_capture);
        initTitleBarBtn(getString(R.string.qrcode_capture_title), getString(R.string.qrcode_capture_album));
        from = getIntent().getIntExtra("from", -1);
        previewView = (SurfaceView) findViewById(R.id.sv_capture_preview);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        bar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
            }
        });

        // onGranted sets the flag before calling openCamera, which still waits for the surface; if
        // the surface is not there yet, surfaceCreated opens the camera later.
        PermissionRequests.requestCameraStorage(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                permissionGranted = true;
                openCamera();
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new decode thread is made on each resume because onPause quits and drops the previous
        // one; onPreviewFrame checks decodeHandler for null in between.
        decodeThread = new HandlerThread("qrcode_decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        SurfaceHolder holder = previewView.getHolder();
        // Registering the callback lets surfaceCreated set hasSurface. If the surface survived the
        // pause, hasSurface is still true and openCamera below can start at once.
        holder.addCallback(this);
        openCamera();
    }

    @Override
    protected void onPause() {
        closeCamera();
        // The callback is removed only when no surface exists; with a live surface it stays
        // registered, so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            previewView.getHolder().removeCallback(this);
        }
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        super.onPause();
    }

    /**
     * 打开相机并开始预览。Needs the permission and the preview surface; a device without a usable
     * camera only gets a dialog, the album still works.
     */
    private void openCamera() {
        // Both preconditions must hold, and a non-null camera means it is already open, so the
        // calls from onCreate, onResume and surfaceCreated open it at most once.
        if (!permissionGranted || !hasSurface || camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Camera.open returns null on a device without a back-facing camera; throwing sends
            // that case to the same dialog as other failures.
            if (camera == null) {
                throw new RuntimeException("no camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // The focus mode is set only when the device lists it, since setParameters rejects
            // unsupported values.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Rotates only the on-screen preview for portrait; the frame bytes keep the sensor's
            // orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(previewView.getHolder());
            camera.startPreview();
            // The first one-shot request. Each later frame is requested only after the previous
            // one fails to decode.
            requestFrame();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a camera that opened but failed at a later step, so a later openCamera can
            // try again.
            closeCamera();
            showCameraError();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Drops any pending one-shot callback before the preview stops and the camera is
            // released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        decoding = false;
    }

    private void showCameraError() {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.qrcode_camera_error)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    private void requestFrame() {
        // No new frame is requested once a result has been handled or after the camera is closed.
        if (camera != null && !handled) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Each frame is decoded on the decode thread; a frame without a code asks for the next one.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Drops the frame while another is still decoding, or after onPause has nulled the
        // handler.
        if (decoding || decodeHandler == null || cam == null) {
            return;
        }
        decoding = true;
        // The preview size is read here on the main thread, while the camera is still open, and
        // captured for the runnable.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decodeFrame(data, size.width, size.height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // decoding is cleared first so that the frame requested next is accepted.
                        // Empty text, meaning no code or an exception, asks for another frame.
                        decoding = false;
                        if (!TextUtils.isEmpty(text)) {
                            handleResult(text);
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        });
    }

    /**
     * 识别预览帧（YUV，取亮度）
     */
    private String decodeFrame(byte[] data, int width, int height) {
        try {
            // The first width × height bytes of a preview frame are its luminance plane, which
            // this source reads; the crop is the whole frame, without mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs in finally so that state from one frame never carries into the next.
            reader.reset();
        }
    }

    private void openAlbum() {
        Intent intent = new Intent(mContext, ChooseImageActivity.class);
        intent.putExtra("imageSize", 0);
        intent.putExtra("imageAllSize", 1);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            List<String> images = data.getStringArrayListExtra("imageList");
            // Only the first chosen path is decoded; an empty or absent list does nothing.
            if (images != null && images.size() > 0) {
                decodeImage(images.get(0));
            }
        }
    }

    /**
     * 识别相册图片。Large pictures are scaled down to about 1000 px first.
     */
    private void decodeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions, without pixels, to choose the sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longer side divided by it is at most 1000. For example,
        // 4000 × 3000 gives 4000, then 2000, then 1000, so the sample is 4 and the bitmap about
        // 1000 × 750.
        while (Math.max(options.outWidth, options.outHeight) / sample > 1000) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An unreadable file gives a null bitmap, which falls through to the not-found toast.
        String text = bitmap == null ? null : QRCodeDecoder.decode(bitmap);
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showToastShort(getString(R.string.qrcode_not_found));
        } else {
            handleResult(text);
        }
    }

    /**
     * 处理识别结果
     */
    private void handleResult(String text) {
        // The camera and album paths both arrive here; only the first call acts.
        if (handled) {
            return;
        }
        handled = true;
        closeCamera();
        MyLogUtil.i(initTag() + "---qrcode:" + text);
        if (from == 1) {
            Intent intent = new Intent();
            intent.putExtra("i1", text);
            setResult(209, intent);
            finish();
            return;
        }
        String lower = text.toLowerCase();
        if (lower.startsWith("http")) {
            if (RegexURLUtil.isCompanyURl(text)) {
                // Group links open the chat when the room is already stored locally, and the join
                // page with joinType 3 otherwise.
                if (text.contains("qr/grp")) {
                    // The group id is the base64 text after the first "=".
                    String groupId = StringUtil.DeCodeBase64String(text.substring(text.indexOf("=") + 1));
                    Intent intent;
                    if (ChatRoomDao.getInstance().existsRoom(groupId)) {
                        intent = new Intent(mContext, GroupChatActivity.class);
                        intent.putExtra("chatRoomID", groupId);
                    } else {
                        intent = new Intent(mContext, GroupApplyJoinActivity.class);
                        intent.putExtra("roomId", groupId);
                        intent.putExtra("joinType", 3);
                    }
                    startActivity(intent);
                    finish();
                } else if (!QrCodeNavigator.getInstance().isNotPublicUrl(text)) {
                    checkQRCodeUrl(text);
                } else {
                    QrCodeNavigator.getInstance().openWebView(this, getString(R.string.qrcode_capture_title), text, 5);
                }
            } else {
                // Not a platform address, so the text is only shown.
                showText(text);
            }
        } else {
            showText(text);
        }
    }

    /**
     * 不能打开的内容只显示出来，关闭后回到扫描页
     */
    private void showText(String text) {
        // The scan does not resume from here, because handled stays true.
        new AlertDialog.Builder(this)
                .setTitle(R.string.qrcode_result_title)
                .setMessage(text)
                .setPositiveButton(R.string.confirm, new FinishActivityListener(this))
                .setOnCancelListener(new FinishActivityListener(this))
                .show();
    }

    /**
     * 校验成员/公众号二维码
     */
    private void checkQRCodeUrl(String url) {
        String methodName = "";
        // The request code depends on which action the address contains. The code attribute is the
        // Base64-decoded text after the first "=", the same rule as for group links.
        if (url.contains("scanUserInfo.action")) {
            methodName = "011002";
        } else if (url.contains("scanPublicAccount.action")) {
            methodName = "011001";
        }
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("code", StringUtil.DeCodeBase64String(url.substring(url.indexOf("=") + 1)));
        // Request code 1 routes the reply to networkCallBack.
        httpPost(1, getString(R.string.progress_load), ResponseParser.buildRequest(methodName, 1, attrsObj, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Only the reply to the code check, request 1, is handled here.
        if (message.requestCode != 1) {
            return;
        }
        JsonObject attrsObject = message.response.attrs;
        // Code 0 carries type and id in attrs. Codes 1 and 2 carry a url that opens in the WebView
        // with from 5. Any other code shows the server message and closes the page.
        if (message.response.code == 0) {
            String type = attrsObject.get("type").getAsString();
            if (type.equals(OrcUrlInterfaceEnum.publicURL.getType())) {
                QrCodeNavigator.getInstance().openPublicAccountAndFinish(this, attrsObject.get("id").getAsString());
            } else if (type.equals(OrcUrlInterfaceEnum.personURL.getType())) {
                QrCodeNavigator.getInstance().openContactAndFinish(this, attrsObject.get("id").getAsString());
            } else {
                finish();
            }
        } else if (message.response.code == 1 || message.response.code == 2) {
            QrCodeNavigator.getInstance().openWebView(this, "", attrsObject.get("url").getAsString(), 5);
        } else {
            ToastUtil.showToastShort(message.response.msg);
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The second trigger of openCamera, for when the surface appears after the permission
        // grant.
        if (!hasSurface) {
            hasSurface = true;
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes a later openCamera wait for a new surface; the camera itself is released in
        // onPause.
        hasSurface = false;
    }
}
