/*
 * Checks the channel and whether the target app is installed, then hands the share over. For the
 * WeChat channels the picture is downloaded on a background thread and the request is sent from
 * the main thread through mainHandler. The other channels start an activity straight away. Every
 * checked path ends in finishShare, which either shows the error or records the share, and answers
 * the page when it asked.
 */
package com.dorravex.OAConnect.webbrowse;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.SharePublicAccountModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.webbrowse.callback.ShareCallback;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分享到第三方：0 微信好友，1 微信朋友圈，2 QQ，3 QQ空间，4 短信
 * A page (url) is shared as a link with title, text and a thumbnail of imgurl; a model without
 * url (share type 2) shares the picture imgurl itself. WeChat goes through the WeChat SDK, QQ and
 * QZone through the QQ app, SMS through the messaging app. After a share has been handed over,
 * 017001 records it (callShareHttpPost); a share the page asked for is answered with 19008.
 */
public class ShareManager {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Checked with Utils.isInstallPackage and also used as the target package of the QQ and QZone
     * intents.
     */
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";

    private Context context;
    private ShareCallback shareCallback;
    /**
     * Bound to the main looper, so the WeChat send and its toast run on the UI thread after the
     * download.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public ShareManager(Context context) {
        this.context = context;
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public ShareCallback getShareCallback() {
        return shareCallback;
    }

    public void share(SharePublicAccountModel shareModel, int channel, boolean fromJs) {
        shareToChannel(shareModel, channel, fromJs);
    }

    /**
     * @param channel 0-4, the ids of the share dialog's buttons
     * @param fromJs  true when the page asked for the share, which is then answered
     */
    public void shareToChannel(final SharePublicAccountModel shareModel, final int channel, final boolean fromJs) {
        // An unknown channel returns silently: no toast, no record and no answer to the page.
        if (channel < 0 || channel > 4) {
            return;
        }
        // A new IWXAPI is created and registered just for this check.
        if ((channel == 0 || channel == 1) && !createWxApi().isWXAppInstalled()) {
            finishShare(shareModel, channel, fromJs, context.getString(R.string.login_no_wx_client_warning));
            return;
        }
        // && binds tighter than ||, so QQ needs the QQ app, while QZone passes when either the
        // QZone or the QQ app is installed.
        if (channel == 2 && !Utils.isInstallPackage(context, QQ_PACKAGE)
                || channel == 3 && !Utils.isInstallPackage(context, QZONE_PACKAGE) && !Utils.isInstallPackage(context, QQ_PACKAGE)) {
            finishShare(shareModel, channel, fromJs, context.getString(R.string.login_no_qq_client_warning));
            return;
        }
        if (channel == 0 || channel == 1) {
            // The picture is fetched off the main thread; without it the link goes out without a
            // thumbnail.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Null when imgurl is empty, is not http(s), or fails to load.
                    final Bitmap bitmap = loadBitmap(shareModel.getimgurl());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String error = shareToWeChat(shareModel, channel == 1, bitmap);
                            finishShare(shareModel, channel, fromJs, error);
                        }
                    });
                }
            }).start();
        } else {
            finishShare(shareModel, channel, fromJs, shareByIntent(shareModel, channel));
        }
    }

    /**
     * @return null when handed to WeChat, otherwise the error text
     */
    private String shareToWeChat(SharePublicAccountModel shareModel, boolean timeline, Bitmap bitmap) {
        // Returns null once WeChat accepted the request, or otherwise the text to show.
        IWXAPI api = createWxApi();
        WXMediaMessage msg;
        // Without a url, the picture itself is sent and cannot be sent without the bitmap; with a
        // url, a link card is sent, with its thumbnail only if the download succeeded.
        if (TextUtils.isEmpty(shareModel.geturl())) {
            if (bitmap == null) {
                return context.getString(R.string.share_image_load_fail);
            }
            msg = new WXMediaMessage(new WXImageObject(bitmap));
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareModel.geturl();
            msg = new WXMediaMessage(webpage);
            msg.title = shareModel.gettitle();
            msg.description = shareModel.getcontent();
        }
        if (bitmap != null) {
            // The thumbnail is forced to 120x120, so a picture that is not square gets stretched.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
            msg.thumbData = toJpeg(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // A true from sendReq only means WeChat accepted the request, not that the user finished
        // sharing.
        return api.sendReq(req) ? null : context.getString(R.string.share_failure);
    }

    /**
     * QQ、QQ空间、短信：把标题和链接交给对应的应用
     */
    private String shareByIntent(SharePublicAccountModel shareModel, int channel) {
        // Builds title, content and link on separate lines; for example, title A, content B and
        // url u give "A\nB\nu". Content equal to the title is left out, and imgurl stands in for a
        // missing url.
        String link = TextUtils.isEmpty(shareModel.geturl()) ? shareModel.getimgurl() : shareModel.geturl();
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(shareModel.gettitle())) {
            text.append(shareModel.gettitle()).append("\n");
        }
        if (!TextUtils.isEmpty(shareModel.getcontent()) && !shareModel.getcontent().equals(shareModel.gettitle())) {
            text.append(shareModel.getcontent()).append("\n");
        }
        if (!TextUtils.isEmpty(link)) {
            text.append(link);
        }
        Intent intent;
        // SMS opens the messaging app with the text as its body; QQ and QZone get a plain-text
        // ACTION_SEND aimed at one package, and QZone prefers its own app and falls back to QQ.
        if (channel == 4) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text.toString());
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TITLE, shareModel.gettitle());
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            if (channel == 3 && Utils.isInstallPackage(context, QZONE_PACKAGE)) {
                intent.setPackage(QZONE_PACKAGE);
            } else {
                intent.setPackage(QQ_PACKAGE);
            }
        }
        // Needed because the context is not required to be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return null;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return context.getString(R.string.toast_no_open);
        }
    }

    /**
     * 记录分享（017001）并回复页面
     */
    private void finishShare(SharePublicAccountModel shareModel, int channel, boolean fromJs, String error) {
        // Failure is only shown and answered with status 0 and "-1"; no record is posted.
        if (error != null) {
            ToastUtil.showToastShort(error);
            if (fromJs && shareCallback != null) {
                shareCallback.sendShareHandler(0, "-1", error, JSFunctionEnum.jsShareNet.toString(), 19008);
            }
            return;
        }
        // Without a callback a successful share is neither recorded nor answered.
        if (shareCallback != null) {
            JsonObject body = new JsonObject();
            body.addProperty("shareType", shareModel.getShareType());
            body.addProperty("channel", channel);
            body.addProperty("title", shareModel.gettitle());
            body.addProperty("url", TextUtils.isEmpty(shareModel.geturl()) ? shareModel.getimgurl() : shareModel.geturl());
            shareCallback.callShareHttpPost(body);
            if (fromJs) {
                shareCallback.sendShareHandler(1, "", "", JSFunctionEnum.jsShareNet.toString(), 19008);
            }
        }
    }

    private IWXAPI createWxApi() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        return api;
    }

    /**
     * Blocks on the network, so it must not run on the main thread; the "http" prefix also admits
     * https, and each phase times out after 10 seconds.
     */
    private Bitmap loadBitmap(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl) || !imageUrl.startsWith("http")) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            MyLogUtil.e("ShareManager--loadBitmap:" + e.toString());
            return null;
        } finally {
            // Runs on success and failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
