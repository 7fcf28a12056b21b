/*
 * Bridges JavaScript in a WebView to native features. A page calls invoke with a JSON request that
 * names a command ("cmd") and a callback ("m"). The callback is stored in functionMap under the
 * command name, and the command is then dispatched to a permission request, an activity launch, an
 * upload or a queued handler message. Results come back as Messages whose Bundle carries "f" (the
 * command key), "r", "error", "errorCode" and optional data. The handler looks up the callback,
 * builds a {code, error, data} JSON chosen by message.what, and runs it through evaluateJs as
 * znt.fn.<callback>('...'). It usually removes the map entry afterwards, so each registration
 * answers at most once. photoModel and qiniuPhotoModel carry the options of the last image command
 * to the later upload methods, so those methods must follow the matching invoke.
 */
package com.dorravex.OAConnect.webbrowse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.screen.ScreenManager;
import com.dorravex.OAConnect.data.ChannelTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.video.VideoUploader;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.bll.QiniuUploadManager;
import com.dorravex.OAConnect.manager.bll.SessionManager;
import com.dorravex.OAConnect.manager.bll.UploadManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.json.PublicAccountParser;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.SharePublicAccountModel;
import com.dorravex.OAConnect.model.UploadModel;
import com.dorravex.OAConnect.model.circle.FormFile;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.eventbus.domain.QLWEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.GroupAuthEvent;
import com.dorravex.OAConnect.model.webview.PhotoModel;
import com.dorravex.OAConnect.model.webview.QiniuPhotoModel;
import com.dorravex.OAConnect.model.webview.VideoModel;
import com.dorravex.OAConnect.network.NetworkCallBack;
import com.dorravex.OAConnect.network.RequestHelper;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.qrcode.activity.CaptureActivity;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.thirdparty.face.FaceLicense;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.OptionDialogHelper;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.circle.CircleDetailsActivity;
import com.dorravex.OAConnect.ui.circle.PostDetailsActivity;
import com.dorravex.OAConnect.ui.circle.SelectCircleActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.facerecognition.FaceLivenessExpActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.im.PublicChatActivity;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.ui.image.ChooseImageActivity;
import com.dorravex.OAConnect.ui.industry.MarketInfoListActivity;
import com.dorravex.OAConnect.ui.map.MapGeoAreaActivity;
import com.dorravex.OAConnect.ui.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.ui.note.NoteAnyTimeActivity;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;
import com.dorravex.OAConnect.ui.xlw.DLWPrintActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.dorravex.OAConnect.webbrowse.callback.BrowseView;
import com.dorravex.OAConnect.webbrowse.callbacks.ContactNavCallback;
import com.dorravex.OAConnect.webbrowse.callbacks.LocationJsHandler;
import com.dorravex.OAConnect.webbrowse.callbacks.LoginFailCallback;
import com.dorravex.OAConnect.webbrowse.callbacks.ZntSessionCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持由JavaScript调用Java的方法
 *
 */
public class WebJsInvoker {

    /**
     * Used only as a prefix in log lines.
     */
    public String tag = WebJsInvoker.class.getSimpleName();
    private Context context;//本地上下文
    private WebView webView; //webview对象
    private BrowseView jsBridge;//呈现数据模型,推送UI更新，Js回调接口提供
    /**
     * Options from the last chooseImage or batchChooseImage request. It stays null until one of
     * them sets it. handleCroppedImage reports an error when it is still null, and uploadImageList
     * reads its uploadSource.
     */
    private PhotoModel photoModel = null;
    /**
     * Options from the last uploadImage2Qiniu request. Both Qiniu token requests read bucketName
     * from it, so it must be set before they run.
     */
    private QiniuPhotoModel qiniuPhotoModel = null;
    /**
     * Set only when case 19238 hands a payment request to WeChat. The handler drops the
     * functionMap entry right after that, so this bean's functionName is the only record of which
     * page callback should get the payment outcome.
     */
    private WxPayCallBackBean wxPayCallBack;
    /**
     * Maps a command name to the JS callback name. invoke writes it on the JavaScript bridge
     * thread and the handler reads it on its looper thread, so every access locks the map itself.
     * A second request for the same command overwrites the first, and only the latest callback is
     * answered.
     */
    private HashMap<String, String> functionMap = new HashMap<>();
    private String extraData = "";
    private String extraText = "";

    /**
     * 构造函数
     *
     * @param context
     * @param webview
     */
    public WebJsInvoker(Context context, WebView webview) {
        // The context is cast to Activity or WebViewActivity by many commands (permission
        // requests, startActivityForResult, finish), so in practice it must be that activity.
        this.context = context;
        this.webView = webview;
    }

    /**
     * 设置微信支付信息
     *
     * @param mWXPayCallBackBean
     */
    public void setWxPayCallBack(WxPayCallBackBean mWXPayCallBackBean) {
        this.wxPayCallBack = mWXPayCallBackBean;
    }

    public WxPayCallBackBean getWxPayCallBack() {
        return wxPayCallBack;
    }

    /**
     * 设置绑定数据的对象
     * 设置js接口回调对象
     *
     * @param js_interface
     */
    public void setJsBridge(BrowseView js_interface) {
        // May stay null: evaluateJs and many branches check for that. Cases such as 19001, 19230,
        // 19236, 19237 and the notify command call it without a check, so set it before the page
        // can send those commands.
        this.jsBridge = js_interface;
    }


    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this object. That lets calls from the JavaScript bridge thread and upload threads reach the
     * UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            Bundle bundleData = msg.getData();
            // Every post method and the manual message in handleCroppedImage put "f". It is the
            // command key, not the JS function name, and is used to look up the callback.
            String cmd = bundleData.get("f").toString();
            String fun;
            synchronized (functionMap) {
                fun = functionMap.get(cmd);
            }
            // When no callback is registered (already removed, or never registered), the whole
            // message is ignored. That includes side effects such as the toast of 19228 or opening
            // the URL of 19229.
            if (fun != null) {

                // A missing "r" reads as -1 and so counts as success. All shown error posts use r
                // == 0, which skips the per-case formatting and ignores msg.what.
                int r = bundleData.getInt("r", -1);
                if (r == 0) {
                    // For example, postMessage(0, "-100", text, cmd, 0) yields
                    // {"code":0,"error":{"errorCode":"-100","msg":text}} passed to the stored
                    // callback.
                    evaluateJs(fun, buildErrorJson(0, bundleData.get("error").toString(), bundleData.get("errorCode").toString()).toString());
                    removeFunction(cmd);
                } else {
                    // Starts every success reply with the code and an error object filled from the
                    // bundle. Each case then adds a "data" member or none.
                    JsonObject ParentJson = buildResultJson(bundleData);
                    JsonObject DataJson = null;
                    switch (msg.what) {
                        // Answers getNetworkType with the type string read at reply time, not at
                        // request time.
                        case 19227: {
                            DataJson = new JsonObject();

                            //网络类型
                            String strNetWrok = NetworkManager.getInstance().getNetworkType();
                            DataJson.addProperty("networkType", strNetWrok);

                            ParentJson.add("data", DataJson);
                            evaluateJs(fun, ParentJson.toString());
                        }
                        break;

                        // Shows the toast only. No JS callback runs, but the entry is still
                        // removed after the switch.
                        case 19228: {
                            Bundle data = msg.getData();
                            ToastUtil.showToastShort(data.getString("data"));
                        }
                        break;

                        // Opens the page URL from showH5Win without calling back into JavaScript.
                        case 19229: {
                            Bundle data = msg.getData();
                            String strURL = data.getString("data");
                            openUrl(strURL);
                        }
                        break;

                        //POI导航
                        case 19231: {
                            Bundle data = msg.getData();
                            Intent intent = new Intent(context, MapNavigationLocationActivity.class);
                            intent.putExtras(data);
                            context.startActivity(intent);

                        }
                        break;

                        //请求位置信息
                        case 10002:
                            DataJson = new JsonObject();
                            if (bundleData.get("latitude") != null)
                                DataJson.addProperty("lat", bundleData.get("latitude").toString().trim());
                            if (bundleData.get("longitude") != null)
                                DataJson.addProperty("lng", bundleData.get("longitude").toString().trim());

                            if (bundleData.get("desc") != null)
                                DataJson.addProperty("address", bundleData.get("desc").toString().trim());

                            ParentJson.add("data", DataJson);
                            // Releases the location helper after each answer, so every getLocation
                            // request starts it again.
                            LocationHelper.getInstance().release();

                            evaluateJs(fun, ParentJson.toString());
                            break;

                        case 19116:
                            DataJson = new JsonObject();
                            if (bundleData.get("data") != null) {
                                DataJson.addProperty("resultStr", bundleData.get("data").toString());
                            }
                            ParentJson.add("data", DataJson);
                            evaluateJs(fun, ParentJson.toString());
                            break;

                        // 选择相机或者图库--得到返回的图片,上传图片成功
                        case 19001:
                            // Ends the loading state that handleCroppedImage showed before its
                            // upload.
                            jsBridge.hideLoading();

                            DataJson = new JsonObject();

                            // uploadUrl and previewUrl come from the manual message built in
                            // handleCroppedImage after a successful upload.
                            if (bundleData.get("uploadUrl") != null)
                                DataJson.addProperty("uploadUrl", bundleData.get("uploadUrl").toString());
                            if (bundleData.get("previewUrl") != null)
                                DataJson.addProperty("previewUrl", bundleData.get("previewUrl").toString());
                            ParentJson.add("data", DataJson);
                            evaluateJs(fun, ParentJson.toString());
                            break;

                        // 选择图库--得到返回的图片,上传图片成功
                        case 19230:
                            // Ends the loading state shown by uploadImageList.
                            jsBridge.hideLoading();
                            DataJson = new JsonObject();
                            if (bundleData.get("data") != null) {
                                JsonParser p = new JsonParser(); //创建一个解析器
                                // The data is the array text built in uploadImageList, for example
                                // [{"uploadUrl":"u1","previewUrl":"p1"}]. It is parsed back so it
                                // nests as a real array under imgList rather than as a string.
                                JsonArray dataJsonList = (JsonArray) p.parse(bundleData.get("data").toString());
                                DataJson.add("imgList", dataJsonList);
                            }
                            ParentJson.add("data", DataJson);
                            evaluateJs(fun, ParentJson.toString());
                            break;

                        // 显示公众号入口
                        case 19212: {
                            // Passes the public account id from showPublicEntrance to the view.
                            // The page callback is not run and is removed after the switch.
                            Bundle data = msg.getData();
                            String publicid = data.getString("data");
                            if (jsBridge != null) {
                                jsBridge.showMessage(19212, publicid);
                            }
                        }
                        break;

                        case 19222: {
                            DataJson = new JsonObject();
                            if (bundleData.get("data") != null) {
                                try {
                                    // A JSONException from any missing key stops filling at that
                                    // key. Fields read before it are kept, and the partial object
                                    // is still attached.
                                    JSONObject jsonObj = new JSONObject(bundleData.get("data").toString());
                                    DataJson.addProperty("area", "" + jsonObj.getString("area"));
                                    DataJson.addProperty("polygon", jsonObj.getString("polygon"));
                                    DataJson.addProperty("altitude", jsonObj.getString("altitude"));
                                    DataJson.addProperty("circumference", jsonObj.getString("circumference"));
                                    DataJson.addProperty("province", jsonObj.getString("province"));
                                    DataJson.addProperty("city", jsonObj.getString("city"));
                                    DataJson.addProperty("district", jsonObj.getString("district"));
                                    DataJson.addProperty("address", jsonObj.getString("address"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ParentJson.add("data", DataJson);
                            }
                            // The Gson primitive 1 prints as "1", so the reply is sent only for r
                            // == 1. A bundle without "r" (code -1) is dropped silently.
                            if (ParentJson.has("code") && ParentJson.get("code").toString().equals("1")) {
                                evaluateJs(fun, ParentJson.toString());
                            }
                            // Removes early. The removal after the switch then finds nothing,
                            // which is harmless.
                            removeFunction(cmd);
                        }
                        break;

                        case 19008: {
                            DataJson = new JsonObject();
                            if (bundleData.get("data") != null) {
                                DataJson.addProperty("channel", bundleData.get("data").toString());
                            }
                            ParentJson.add("data", DataJson);
                            evaluateJs(fun, ParentJson.toString());
                        }
                        break;

                        // 七牛上传视频结果
                        case 19120: {
                            DataJson = new JsonObject();
                            // Every key of the data object is copied as a string, for example
                            // {"w":320,"name":"v"} becomes "w":"320","name":"v". With empty or
                            // absent data the reply has no "data" member at all.
                            if (bundleData.get("data") != null && StringUtil.notEmpty(bundleData.get("data").toString())) {
                                try {
                                    JSONObject jsonobj = new JSONObject(bundleData.get("data").toString());
                                    Iterator<String> keyIter = jsonobj.keys();
                                    while (keyIter.hasNext()) {
                                        String key = keyIter.next();
                                        String value = jsonobj.get(key).toString();
                                        DataJson.addProperty(key, value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ParentJson.add("data", DataJson);
                            }
                            evaluateJs(fun, ParentJson.toString());
                        }
                        break;

                        // 活体检测图片
                        case 20005: {

                            DataJson = new JsonObject();
                            // Expects "data" to hold the best liveness image. Unlike other cases,
                            // it has no null guard.
                            DataJson.addProperty("bestImage", bundleData.get("data").toString());
                            ParentJson.add("data", DataJson);
                            MyLogUtil.i("----fun---" + fun + "---ParentJson:" + ParentJson.toString());
                            evaluateJs(fun, ParentJson.toString());
                        }
                        break;

                        //上传图片到七牛
                        case 20002:
                            // Same shape as case 19230 but built from Qiniu uploads, which carry
                            // only uploadUrl per entry.
                            DataJson = new JsonObject();
                            if (bundleData.get("data") != null) {
                                JsonParser p = new JsonParser(); //创建一个解析器
                                JsonArray dataJsonList = (JsonArray) p.parse(bundleData.get("data").toString());
                                DataJson.add("imgList", dataJsonList);
                            }

                            ParentJson.add("data", DataJson);
                            MyLogUtil.i("JSUPLOADIMAGE2QINIU----fun---" + fun + "---ParentJson:" + ParentJson.toString());
                            evaluateJs(fun, ParentJson.toString());
                            break;

                        // 上传视频结果
                        case 20003: {
                            // The data string is the video URL given to onUploadSuccess in
                            // uploadVideoFile.
                            Bundle data = msg.getData();
                            DataJson = new JsonObject();
                            DataJson.addProperty("uploadUrl", data.getString("data"));
                            ParentJson.add("data", DataJson);
                            MyLogUtil.i("----fun---" + fun + "---ParentJson:" + ParentJson.toString());
                            evaluateJs(fun, ParentJson.toString());
                        }
                        break;

                        // 关闭页面
                        case 19236:
                            // The callback URL is loaded before the window closes, so the page
                            // gets its reply first.
                            evaluateJs(fun, ParentJson.toString());
                            jsBridge.closeWindow();
                            break;

                        // 微信app信息
                        case 19237: {
                            // Notifies the view first, then gives the page the fixed WeChat app
                            // id.
                            jsBridge.handleCommand(19237);
                            DataJson = new JsonObject();
                            DataJson.addProperty("appid", "YOUR_WX_APP_ID");
                            ParentJson.add("data", DataJson);
                            evaluateJs(fun, ParentJson.toString());
                        }
                        break;

                        // 调用微信支付
                        case 19238: {
                            // The API instance is built with the fixed app id, while the request
                            // itself uses the page's appid when one was given.
                            IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
                            Bundle data = msg.getData();
                            PayReq request = new PayReq();
                            if (!TextUtils.isEmpty(data.getString("appid"))) {
                                request.appId = data.getString("appid");
                            } else {
                                request.appId = "YOUR_WX_APP_ID";
                            }
                            // The remaining fields come unchanged from the bundle built by the
                            // payWX4JRCashier branch of invoke. Absent fields there become empty
                            // strings.
                            request.partnerId = data.getString("partnerid");
                            request.prepayId = data.getString("prepayid");
                            request.packageValue = data.getString("mPackage");
                            request.nonceStr = data.getString("noncestr");
                            request.timeStamp = data.getString("timestamp");
                            request.sign = data.getString("sign");
                            // sendReq only reports whether the request was handed to WeChat. The
                            // payment outcome arrives later, which is why the callback name is
                            // kept in the bean instead of being answered now.
                            boolean isSend = api.sendReq(request);
                            if (isSend) {
                                WxPayCallBackBean bean = new WxPayCallBackBean();
                                bean.functionName = fun;
                                bean.appId = request.appId;
                                bean.partnerId = data.getString("partnerid");
                                bean.prepayId = data.getString("prepayid");
                                setWxPayCallBack(bean);
                            } else {
                                // When the request cannot be sent, the page gets error code -4
                                // right away.
                                evaluateJs(fun, buildErrorJson(0, context.getString(R.string.js_wx_pay_sendreq_fail), "-4").toString());
                            }
                        }
                        break;

                        // 通过圈子id打开
                        case 19239: {
                            // Opens circle details with the id under extra "i1", then confirms to
                            // the page with an empty reply.
                            Bundle data = msg.getData();
                            String circleId = data.getString("circleId");
                            Intent intent = new Intent(context, CircleDetailsActivity.class);
                            intent.putExtra("i1", circleId);
                            context.startActivity(intent);
                            evaluateJs(fun, ParentJson.toString());
                        }
                        break;

                        // 打开新闻列表
                        case 19241: {
                            // Opens the news list with title as "i1" and column code as "i2", then
                            // confirms with an empty reply.
                            Bundle bundle = msg.getData();
                            String title = bundle.getString("title");
                            String columnCode = bundle.getString("columnCode");
                            Intent newsIntent = new Intent(context, MarketInfoListActivity.class);
                            newsIntent.putExtra("i1", title);
                            newsIntent.putExtra("i2", columnCode);
                            context.startActivity(newsIntent);
                            evaluateJs(fun, ParentJson.toString());
                        }
                        break;

                        case 162009: {
                            // Replies with empty data and also shows a long upload error toast.
                            DataJson = new JsonObject();
                            ParentJson.add("data", DataJson);
                            evaluateJs(fun, ParentJson.toString());
                            ToastUtil.showToastLong(R.string.js_upload_error_1);
                        }
                        break;
                        default: {
                            // Used by commands that only need a confirmation, for example
                            // jsPublicAccountinfo (19004), jsUserinfo (19007), jsMakeCall (19009)
                            // and notify (20004). The page receives
                            // {"code":1,"error":{...},"data":{}}.
                            DataJson = new JsonObject();
                            ParentJson.add("data", DataJson);
                            evaluateJs(fun, ParentJson.toString());
                        }
                        break;
                    }
                    // Each registration gets at most one success reply. A later result for the
                    // same command is ignored unless the page registers again.
                    removeFunction(cmd);
                }
            }
        }
    };

    /**
     * Counts finished Qiniu uploads of the current batch across upload callbacks.
     * uploadImagesToQiniu resets it to 0 once the batch total is reached.
     */
    int uploadedCount = 0;

    /**
     * Packs the status into a fresh Bundle and queues it to the handler, so it can be called from
     * any thread. what picks the formatting case; funName is the functionMap key, not the JS
     * function.
     */
    public void postMessage(int r, String errorCode, String error, String funName, int what) {
        Bundle lbd = new Bundle();
        lbd.putString("errorCode", errorCode);
        lbd.putString("error", error);
        lbd.putInt("r", r);
        lbd.putString("f", funName);

        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.setData(lbd);
        handler.sendMessage(msg);
    }

    /**
     * Same as postMessage plus a "data" string. Cases such as 19230, 20002 and 20003 parse or
     * forward that string.
     */
    public void postMessageWithData(int r, String errorCode, String error, String funName, int what, String data) {
        Bundle lbd = new Bundle();
        lbd.putString("error", error);
        lbd.putString("errorCode", errorCode);
        lbd.putInt("r", r);
        lbd.putString("f", funName);
        lbd.putString("data", data);

        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.setData(lbd);
        handler.sendMessage(msg);
    }

    /**
     * Writes the control keys into the caller's Bundle itself, overriding any entries with the
     * same names. The caller's own keys (for example poiname, lat and lon) reach the handler
     * beside them.
     */
    public void postMessageWithBundle(int r, String errorCode, String error, String funName, int what, Bundle lbd) {
        lbd.putString("error", error);
        lbd.putString("errorCode", errorCode);
        lbd.putInt("r", r);
        lbd.putString("f", funName);

        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.setData(lbd);
        handler.sendMessage(msg);
    }

    /**
     * @param bundleData
     * @return
     */
    private JsonObject buildResultJson(Bundle bundleData) {
        // Defaults keep the output shape stable. With r 1 and empty strings the result is
        // {"code":1,"error":{"errorCode":"","msg":""}}.
        int r = 0;
        String error = "";
        String errorCode = "";
        if (bundleData.get("r") != null)
            r = bundleData.getInt("r", 0);

        if (bundleData.get("error") != null)
            error = bundleData.get("error").toString();

        if (bundleData.get("errorCode") != null)
            errorCode = bundleData.get("errorCode").toString();

        JsonObject ParentJson = new JsonObject();
        ParentJson.addProperty("code", r);

        JsonObject ErrorJson = new JsonObject();
        ErrorJson.addProperty("errorCode", errorCode);
        ErrorJson.addProperty("msg", error);
        ParentJson.add("error", ErrorJson);
        return ParentJson;
    }

    /**
     * 创建一个JSON数据结构
     *
     * @param r
     * @param error
     * @param errorCode
     * @return
     */
    public JsonObject buildErrorJson(int r, String error, String errorCode) {
        // Same shape as buildResultJson but taken from arguments. buildErrorJson(0, "x", "-1")
        // gives {"code":0,"error":{"errorCode":"-1","msg":"x"}}.
        JsonObject ParentJson = new JsonObject();
        ParentJson.addProperty("code", r);
        JsonObject ErrorJson = new JsonObject();
        ErrorJson.addProperty("errorCode", errorCode);
        ErrorJson.addProperty("msg", error);
        ParentJson.add("error", ErrorJson);
        return ParentJson;
    }

    /**
     * 执行javascript脚本
     *
     * @param fun
     * @param data
     */
    public synchronized void evaluateJs(String fun, String data) {
        try {
            // The regex matches a backslash followed by n or r, which is how Gson writes line
            // breaks inside strings. Each such pair becomes "。", so "a\nb" in the JSON text
            // arrives as "a。b".
            data = data.replaceAll("\\\\n", "。").replaceAll("\\\\r", "。");
            // Doubles the remaining backslashes and escapes single quotes so the JSON fits inside
            // the single-quoted JS literal. {"msg":"it's"} becomes '{"msg":"it\'s"}'.
            data = data.replace("\\", "\\\\").replace("'", "\\'");
            // The page must define znt.fn.<fun>. The URL goes through jsBridge rather than the
            // stored webView, so nothing runs while jsBridge is null.
            String weburl = "javascript:znt.fn." + fun + "('" + data + "')";
            if (jsBridge != null)
                jsBridge.loadUrl(weburl);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * 同步JS登陆到APP
     */
    @JavascriptInterface
    public void jsLogin() {
        // Has no callback registration or reply. It only tells the session callback that the page
        // reports a login.
        MyLogUtil.i(tag + "---jsLogin---");
        ZntSessionCallback.create(context).onPageFinish();

    }

    /**
     * 同步JS登出退出APP
     */
    @JavascriptInterface
    public void jsLogout() {
        MyLogUtil.i(tag + "---jsLogout---");
        // Like jsLogin, it only forwards to the session callback, here onPageError, and sends
        // nothing back to the page.
        ZntSessionCallback.create(context).onPageError();
    }

    /**
     * Js对象
     * 解析Json执行Invoke
     *
     * @param request
     */
    @JavascriptInterface
    public void invoke(String request) {
        // Declared outside the try so the JSON error path can still report against the command. If
        // parsing fails before "cmd" is read, the error goes to the key "", which normally has no
        // callback, so it is silent.
        String cmd = "";
        try {
            MyLogUtil.i(tag + "--invoke-request:" + request);
            String fun;
            // "m" and "cmd" are required. If either is missing, getString throws and the catch
            // below reports an error.
            final JSONObject jsonObjParent = new JSONObject(request);
            fun = jsonObjParent.getString("m");
            cmd = jsonObjParent.getString("cmd");
            synchronized (functionMap) {
                // Registered before the login check so even the not-logged-in error can reach the
                // page's callback.
                functionMap.put(cmd, fun);
            }
            if (!LoginManager.create(context).isLoggedIn() && !LoginFailCallback.create(context).canRunWithoutLogin(cmd)) {// 没登录掉
                // Commands that LoginFailCallback does not allow without login get error -100.
                // With r == 0 the handler ignores the what value 0.
                postMessage(0, "-100", context.getString(R.string.error_not_login), cmd, 0);
            } else if (cmd.equals(JSFunctionEnum.getLocation.toString())) {
                // Hands the command key and this handler to the location helper. Case 10002 of the
                // handler is the one that formats lat, lng and address for the page.
                LocationJsHandler.create(context, webView).callJsOnHandler(cmd, handler);
            } else if (cmd.equals(JSFunctionEnum.chooseImage.toString())) {
                final String sizeType;
                String maxWidth, maxHeight, sourceType;
                // sizeType is required, while the other options default to "". handleCroppedImage
                // later reads sizeType "1", "2" or "3".
                sizeType = jsonObjParent.getString("sizeType");
                maxWidth = "";
                maxHeight = "";
                sourceType = "";
                String uploadSource = "";
                if (jsonObjParent.has("maxWidth")) {
                    maxWidth = jsonObjParent.getString("maxWidth");
                }
                if (jsonObjParent.has("maxHeight")) {
                    maxHeight = jsonObjParent.getString("maxHeight");
                }
                if (jsonObjParent.has("sourceType")) {
                    sourceType = jsonObjParent.getString("sourceType");
                }
                if (jsonObjParent.has("uploadSource")) {
                    uploadSource = jsonObjParent.getString("uploadSource");
                }

                final String finalMaxWidth = maxWidth;
                final String finalMaxHeight = maxHeight;
                final String finalSourceType = sourceType;
                final String finalUploadSource = uploadSource;
                final String finalCmd = cmd;
                // The model is built only after camera and storage permission are granted. A
                // denied request leaves photoModel as it was.
                PermissionRequests.requestCameraStorageByManager((Activity) context, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        photoModel = new PhotoModel();
                        photoModel.sizeType = sizeType;
                        photoModel.maxWidth = finalMaxWidth;
                        photoModel.maxHeight = finalMaxHeight;
                        photoModel.sourceType = finalSourceType;
                        photoModel.uploadSource = finalUploadSource;

                        // sourceType "1" opens the camera, "2" the gallery and "3" a chooser
                        // dialog. Any other value does nothing, and the callback stays registered.
                        if (finalSourceType.equals("1")) {
                            openCameraPhoto();
                        } else if (finalSourceType.equals("2")) {
                            openGalleryPhotos();
                        } else if (finalSourceType.equals("3")) {
                            OptionDialogHelper optionDialog = new OptionDialogHelper(context);
                            optionDialog.showPhotoDialog(new OptionDialogHelper.PhotoItemClickListener() {
                                @Override
                                public void onPhotoItemClick(int position) {
                                    // Item 2 of the dialog is reported as "no image chosen" with
                                    // error -1 on case 19001. Other items leave the reply to the
                                    // image result flow.
                                    switch (position) {
                                        case 2:
                                            postMessage(0, "-1", StringUtil.getResurcesString(R.string.webview_chooseImage_not_data), finalCmd, 19001);
                                            break;
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        // On denial the callback is dropped without a reply, and only a toast
                        // tells the user.
                        removeFunction(finalCmd);
                        MyLogUtil.i("UploadManager-PermissonsUtil--onDenied:");
                        ToastUtil.showToastShort(R.string.Permissons_Not_Camra);
                    }
                });
            } else if (cmd.equals(JSFunctionEnum.batchChooseImage.toString())) {
                String sizeType, maxWidth, maxHeight, sourceType;
                sizeType = jsonObjParent.getString("sizeType");
                maxWidth = "";
                maxHeight = "";
                sourceType = "";
                String uploadSource = "";
                // count is capped at 9 and falls back to 9 when it cannot be parsed: "12" gives 9,
                // "abc" gives 9, "3" gives 3. Zero and negative values pass through unchanged.
                int maxCount = 9;
                int nowCount;
                if (jsonObjParent.has("maxWidth")) {
                    maxWidth = jsonObjParent.getString("maxWidth");
                }
                if (jsonObjParent.has("maxHeight")) {
                    maxHeight = jsonObjParent.getString("maxHeight");
                }
                if (jsonObjParent.has("sourceType")) {
                    sourceType = jsonObjParent.getString("sourceType");
                }
                if (jsonObjParent.has("uploadSource")) {
                    uploadSource = jsonObjParent.getString("uploadSource");
                }
                if (jsonObjParent.has("count")) {
                    try {
                        maxCount = Integer.parseInt(jsonObjParent.getString("count"));
                        if (maxCount > 9) {
                            maxCount = 9;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        maxCount = 9;
                    }
                }
                // Always 0 here. It is passed to the picker as the number of images already
                // chosen.
                nowCount = 0;

                // Unlike chooseImage, the model is replaced before the permission request, so it
                // changes even if permission is then denied.
                photoModel = new PhotoModel();
                photoModel.sizeType = sizeType;
                photoModel.maxWidth = maxWidth;
                photoModel.maxHeight = maxHeight;
                photoModel.sourceType = sourceType;
                photoModel.uploadSource = uploadSource;
                photoModel.maxCount = maxCount;
                final int finalNowCount = nowCount;
                final String finalCmd = cmd;
                PermissionRequests.requestCameraStorageByManager((Activity) context, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // "1" opens batch camera capture, "2" the multi-image picker with request
                        // code 100 (via startChooseImage) and "3" a dialog limited to maxCount.
                        if (photoModel.sourceType.equals("1")) {
                            DeviceUtil.openCameraBatch(context);
                        } else if (photoModel.sourceType.equals("2")) {
                            startChooseImage(finalNowCount, photoModel.maxCount);
                        } else if (photoModel.sourceType.equals("3")) {
                            OptionDialogHelper optionDialog = new OptionDialogHelper(context);
                            optionDialog.showBatchPhotoDialog(photoModel.maxCount, new OptionDialogHelper.PhotoItemClickListener() {
                                @Override
                                public void onPhotoItemClick(int position) {
                                    switch (position) {
                                        case 2:
                                            // The dialog's item 2 answers on case 19230 with a "no
                                            // image" error, the same case that uploadImageList
                                            // uses for success.
                                            postMessage(0, "-1", StringUtil.getResurcesString(R.string.webview_chooseImage_not_data), finalCmd, 19230);
                                            break;
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        removeFunction(finalCmd);
                        ToastUtil.showToastShort(R.string.Permissons_Not_Camra);
                    }
                });
            } else if (cmd.equals(JSFunctionEnum.jsPublicAccountinfo.toString())) {// 获取公众号信息接口
                String publicId = jsonObjParent.getString("publicId");
                // Clears the stored record for this public account id, then confirms with an empty
                // reply through the default case.
                ContactNavCallback.create(context).deleteRecord(publicId);
                postMessage(1, "", "", JSFunctionEnum.jsPublicAccountinfo.toString(), 19004);
            } else if (cmd.equals(JSFunctionEnum.jsToPublicAccountChat.toString())) {// 打开公众号会话
                String archiveId = jsonObjParent.getString("publicId");
                // The callback is removed before the account opens, so the page gets no reply for
                // this command.
                removeFunction(JSFunctionEnum.jsToPublicAccountChat.toString());
                openPublicAccount(archiveId);
            } else if (cmd.equals(JSFunctionEnum.jsUserinfo.toString())) {// 获取用户信息接口
                String archiveId = jsonObjParent.getString("archiveId");
                // Clears the stored record for this archive id, then confirms with an empty reply
                // on 19007.
                ContactNavCallback.create(context).removeRecord(archiveId);
                postMessage(1, "", "", JSFunctionEnum.jsUserinfo.toString(), 19007);
            } else if (cmd.equals(JSFunctionEnum.jsToPersonChat.toString())) {// 打开单人聊天界面
                // Removed first, so the 19007 post in openPersonChat finds no callback and is
                // dropped.
                removeFunction(JSFunctionEnum.jsToPersonChat.toString());
                String archiveId = jsonObjParent.getString("archiveId");
                // An empty id or "0" is rejected with a toast. The page gets no error reply
                // because its callback is already gone.
                if (TextUtils.isEmpty(archiveId) || "0".equals(archiveId)) {
                    ToastUtil.showToastShort("参数有误");// 用户id为空
                    return;
                }
                // A local contact with a jid opens chat directly. Otherwise the jid is fetched
                // from the server by archive id.
                Contacts_Model constactsModel = ContactsDao.getInstance().findByArchiveId(archiveId);
                if (constactsModel != null && !TextUtils.isEmpty(constactsModel.getJid())) {
                    openPersonChat(constactsModel.getJid());
                } else {
                    openPersonChatByArchive(archiveId);
                }
            } else if (cmd.equals(JSFunctionEnum.openNoteAnyTime.toString())) {// 打开随手记界面
                removeFunction(cmd);
                String archiveId = jsonObjParent.getString("archiveId");
                // type is read with getInt, so a missing or non-numeric value throws and lands in
                // the JSON error path.
                int type = jsonObjParent.getInt("type");
                if (!TextUtils.isEmpty(archiveId)) {
                    Intent toNoteAnyTime = new Intent(context, NoteAnyTimeActivity.class);
                    toNoteAnyTime.putExtra("archiveId", archiveId);
                    toNoteAnyTime.putExtra("intent_note_type_key", type);
                    context.startActivity(toNoteAnyTime);
                } else {
                    ToastUtil.showToastShort("参数有误");// 用户id为空
                }
            } else if (cmd.equals(JSFunctionEnum.jsMakeCall.toString())) {// 一键拨号接口
                final String phoneNo = jsonObjParent.getString("phoneNo");
                // Posted to the handler so dialing runs on its looper thread. It dials only when
                // the foreground activity is a WebViewActivity.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (WebViewActivity.class.equals(ScreenManager.getInstance().currentActivity().getClass())) {
                            DeviceUtil.openDial(ScreenManager.getInstance().currentActivity(), phoneNo);
                        }

                    }

                });
                // Success is sent at once, whether or not the dialer actually opened.
                postMessage(1, "", "", JSFunctionEnum.jsMakeCall.toString(), 19009);
            } else if (cmd.equals(JSFunctionEnum.jsShareNet.toString())) {// 分享
                // All four keys must exist, or getString throws. Values may still be empty.
                String title = jsonObjParent.getString("title");
                String desc = jsonObjParent.getString("desc");
                String imgUrl = jsonObjParent.getString("imgUrl");
                String link = jsonObjParent.getString("link");
                // Rejected only when all four are empty. An imgUrl that StringUtil.getUrlIsHttp
                // refuses is rejected separately; in both cases the callback is dropped and a
                // toast is shown.
                if (StringUtil.empty(title) && StringUtil.empty(desc) && StringUtil.empty(imgUrl) && StringUtil.empty(link)) {
                    removeFunction(cmd);
                    ToastUtil.showToastShort("分享参数错误，所有参数为必填项");
                } else if (!StringUtil.getUrlIsHttp(imgUrl)) {
                    removeFunction(cmd);
                    ToastUtil.showToastShort("分享参数错误，imgUrl参数必填以http开头");
                } else {
                    // An empty description falls back to the title.
                    if (TextUtils.isEmpty(desc)) {
                        desc = title;
                    }
                    ChannelTypeEnum channel = ChannelTypeEnum.ALL;
                    if (jsonObjParent.has("channel")) {
                        // An unparsable channel falls back to ALL, which is also the default when
                        // "channel" is absent.
                        try {
                            channel = ChannelTypeEnum.getEnum(Integer.parseInt(jsonObjParent.getString("channel")));

                        } catch (Exception e) {
                            e.printStackTrace();
                            channel = ChannelTypeEnum.ALL;
                        }
                    }
                    SharePublicAccountModel shareModel = new SharePublicAccountModel();
                    shareModel.setcontent(desc);
                    shareModel.settitle(title);
                    shareModel.setimgurl(imgUrl);
                    shareModel.seturl(link);
                    shareModel.setChannel(channel);
                    // The callback stays registered and no reply is posted here.
                    if (jsBridge != null) {
                        jsBridge.showShareAccount(shareModel);
                    }
                }
            } else if (cmd.equals(JSFunctionEnum.sendToContact.toString())) {// 发送给联系人
                String title = jsonObjParent.getString("title");
                String desc = jsonObjParent.getString("desc");
                String imgUrl = jsonObjParent.getString("imgUrl");
                String link = jsonObjParent.getString("link");

                SharePublicAccountModel shareModel = new SharePublicAccountModel();
                shareModel.setcontent(desc);
                shareModel.settitle(title);
                shareModel.setimgurl(imgUrl);
                shareModel.seturl(link);

                // Converts the four share fields into the JSON message sent to the contact picker.
                // The callback stays registered.
                PublicAccountParser parse = PublicAccountParser.getInstance();
                sendToContact(parse.buildShareJson(shareModel));
            } else if (cmd.equals(JSFunctionEnum.sweepQrcode.toString())) {// 扫描条形码/二维码
                final String needResult = jsonObjParent.getString("needResult");
                final String finalCmd = cmd;
                PermissionRequests.requestCameraStorageByManager((Activity) context, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // needResult is parsed only after permission is granted. 0 starts the
                        // scanner directly; other values go through jsBridge.openIntent.
                        scanQrcode(Integer.parseInt(needResult));
                    }

                    @Override
                    public void onDenied(String permission) {
                        removeFunction(finalCmd);
                        ToastUtil.showToastShort(R.string.Permissons_Not_Camra);
                    }
                });
            } else if (cmd.equals(JSFunctionEnum.commentArticles.toString())) {// 评论
                // The map entry is removed, but the callback name itself goes to the dialog. Type
                // 15 is a comment and type 16 (below) is a reply.
                removeFunction(cmd);
                String isComment = jsonObjParent.getString("isComment");
                if (jsBridge != null)
                    jsBridge.showDialog(15, isComment, fun);
            } else if (cmd.equals(JSFunctionEnum.replayComment.toString())) {// 回复
                removeFunction(cmd);
                String toNickName = jsonObjParent.getString("toNickName");
                if (jsBridge != null)
                    jsBridge.showDialog(16, toNickName, fun);
            } else if (cmd.equals(JSFunctionEnum.measureArea.toString())) {// 面积测量
                final String cmd_copy = cmd;
                // With GPS on, the map opens at once and the callback stays registered.
                if (DeviceUtil.isGPSOpen(context)) {
                    Intent intent = new Intent(context, MapGeoAreaActivity.class);
                    context.startActivity(intent);
                } else {
                    // Otherwise the prompt is queued to the handler's thread, and location, phone
                    // and storage permissions are requested first.
                    handler.post(new Runnable() {
                        public void run() {
                            PermissionRequests.requestLocationPhoneStorage((Activity) context, new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    // One dialog button opens the GPS settings and drops the
                                    // callback. The other opens the map anyway. Denying the
                                    // permission drops the callback too.
                                    DialogHelper.showChoice(context, context.getResources().getString(R.string.map_not_open_gps_tips), R.string.dialog_yes, R.string.dialog_no,
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    DeviceUtil.openGPSConfig(context);
                                                    removeFunction(cmd_copy);
                                                }
                                            },
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    Intent intent = new Intent(context, MapGeoAreaActivity.class);
                                                    context.startActivity(intent);
                                                }
                                            });
                                }

                                @Override
                                public void onDenied(String permission) {
                                    removeFunction(cmd_copy);
                                }
                            });
                        }
                    });
                }
            } else if (cmd.equals(JSFunctionEnum.uploadVideo2Qiniu.toString())) {// 七牛上传视频
                // maxSize and maxTime default to "0" and are parsed as integers later. bucket and
                // token have no default and are required.
                String maxSize = "0";
                String maxTimer = "0";
                String bucket = "";
                String queueName = "";
                String token = "";
                VideoModel videmodel = new VideoModel();
                if (jsonObjParent.has("maxSize")) {
                    maxSize = jsonObjParent.getString("maxSize");
                }
                if (jsonObjParent.has("maxTime")) {
                    maxTimer = jsonObjParent.getString("maxTime");
                }
                if (jsonObjParent.has("bucket")) {
                    bucket = jsonObjParent.getString("bucket");
                }
                if (jsonObjParent.has("queueName")) {
                    queueName = jsonObjParent.getString("queueName");
                }
                if (jsonObjParent.has("token")) {
                    token = jsonObjParent.getString("token");
                }

                // A missing bucket or token answers on case 19120 with error -1, and nothing
                // reaches the view.
                if (StringUtil.empty(bucket)) {
                    postMessage(0, "-1", StringUtil.getResurcesString(R.string.uploadmedia_not_bucket_tips), cmd, 19120);
                    return;
                }

                if (StringUtil.empty(token)) {
                    postMessage(0, "-1", StringUtil.getResurcesString(R.string.uploadmedia_not_token_tips), cmd, 19120);
                    return;
                }
                videmodel.maxSize = Integer.parseInt(maxSize);
                videmodel.maxTimer = Integer.parseInt(maxTimer);
                videmodel.bucket = bucket;
                videmodel.queueName = queueName;
                videmodel.token = token;
                // The view receives the model and runs the video flow from here. Case 19120 of the
                // handler formats its result.
                jsBridge.notifyChanged(19120, videmodel);

            } else if (JSFunctionEnum.openZjsWin.toString().equals(cmd)) {
                removeFunction(cmd);
                // Forwards the entire request JSON, including "m" and "cmd", to the view as
                // message 19223.
                jsBridge.showMessage(19223, jsonObjParent.toString());
            } else if (JSFunctionEnum.closeZjsWin.toString().equals(cmd)) {
                removeFunction(cmd);
                // The view gets the optional requestUrl with message 19225, or "" when it is
                // absent.
                if (jsonObjParent.has("requestUrl")) {
                    jsBridge.showMessage(19225, jsonObjParent.getString("requestUrl"));
                } else {
                    jsBridge.showMessage(19225, "");
                }
            } else if (JSFunctionEnum.showPublicEntrance.toString().equals(cmd)) {
                // Goes through handler case 19212 so the view is updated on the handler's thread.
                postMessageWithData(1, "", "", JSFunctionEnum.showPublicEntrance.toString(), 19212, jsonObjParent.getString("publicId"));
            } else if (JSFunctionEnum.resultAreaChoice.toString().equals(cmd)) {// 地址选择器
                // The callback is removed before the permission request, so neither outcome
                // replies to the page. Denial does nothing.
                removeFunction(cmd);
                PermissionRequests.requestLocationPhoneStorage((Activity) context, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        try {
                            // Only the keys present are copied. The intent is handed to the view
                            // as if it were an activity result with code 19224.
                            Intent intent = new Intent();
                            if (jsonObjParent.has("areaName")) {
                                intent.putExtra("areaName", jsonObjParent.getString("areaName"));
                            }
                            if (jsonObjParent.has("areaId")) {
                                intent.putExtra("areaId", jsonObjParent.getString("areaId"));
                            }
                            if (jsonObjParent.has("lon")) {
                                intent.putExtra("lon", jsonObjParent.getString("lon"));
                            }
                            if (jsonObjParent.has("lat")) {
                                intent.putExtra("lat", jsonObjParent.getString("lat"));
                            }
                            if (jsonObjParent.has("level")) {
                                intent.putExtra("level", jsonObjParent.getString("level"));
                            }
                            if (jsonObjParent.has("isLocation")) {
                                intent.putExtra("isLocation", jsonObjParent.getString("isLocation"));
                            }

                            jsBridge.onActivityResult(19224, intent);
                        } catch (Exception ext) {
                            ext.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                });

            } else if (JSFunctionEnum.openCirclePostInfo.toString().equals(cmd)) {// 打开圈子帖子详情
                removeFunction(cmd);
                // Without "postid" nothing opens.
                if (jsonObjParent.has("postid")) {
                    openPostDetail(jsonObjParent.getString("postid"));
                }
            } else if (JSFunctionEnum.zntLogOut.toString().equals(cmd)) {
                // Only drops the callback. No logout work happens in this branch.
                removeFunction(cmd);
            } else if (JSFunctionEnum.zntShareToCircle.toString().equals(cmd)) {// 分享到工作圈
                removeFunction(cmd);
                String Title = "";
                String Content = "";
                String Url = "";
                String imageUrl = "";
                if (jsonObjParent.has("title")) {
                    // get().toString() turns non-string JSON values into text, so a numeric title
                    // arrives as its digits.
                    Title = jsonObjParent.get("title").toString();
                }
                if (jsonObjParent.has("content")) {
                    Content = jsonObjParent.get("content").toString();
                }
                if (jsonObjParent.has("url")) {
                    Url = jsonObjParent.get("url").toString();
                }
                if (jsonObjParent.has("image_url")) {
                    imageUrl = jsonObjParent.get("image_url").toString();
                }
                SharePublicAccountModel sharePublicAccountModel = new SharePublicAccountModel();
                sharePublicAccountModel.settitle(Title);
                sharePublicAccountModel.setcontent(Content);
                sharePublicAccountModel.seturl(Url);
                sharePublicAccountModel.setimgurl(imageUrl);
                shareToCircle(sharePublicAccountModel);
            } else if (JSFunctionEnum.openH5Win.toString().equals(cmd)) {// 加载h5链接
                // Only a non-empty requestUrl is forwarded, to case 19229. Otherwise the callback
                // stays registered without a reply.
                String strURL = "";
                if (jsonObjParent.has("requestUrl")) {
                    strURL = jsonObjParent.get("requestUrl").toString();
                }
                if (StringUtil.notEmpty(strURL)) {
                    postMessageWithData(1, "", "", JSFunctionEnum.openH5Win.toString(), 19229, strURL);
                }
            } else if (JSFunctionEnum.getNetworkType.toString().equals(cmd)) {// 网络类型
                // The reply carries the network type read on the handler's thread.
                postMessage(1, "", "", JSFunctionEnum.getNetworkType.toString(), 19227);
            } else if (JSFunctionEnum.showToast.toString().equals(cmd)) {// 原生toast
                // An empty or absent msg shows nothing, and the callback stays registered.
                String showMsg = "";
                if (jsonObjParent.has("msg")) {
                    showMsg = jsonObjParent.get("msg").toString();
                }
                if (StringUtil.notEmpty(showMsg)) {
                    postMessageWithData(1, "", "", JSFunctionEnum.showToast.toString(), 19228, showMsg);
                }
            } else if (JSFunctionEnum.poiNavi.toString().equals(cmd)) {// POI导航
                // Absent coordinates are sent as "", and the map screen gets them through the
                // bundle extras of case 19231.
                String poiname = "";
                String lat = "";
                String lon = "";
                if (jsonObjParent.has("poiname")) {
                    poiname = jsonObjParent.get("poiname").toString();
                }
                if (jsonObjParent.has("lat")) {
                    lat = jsonObjParent.get("lat").toString();
                }
                if (jsonObjParent.has("lon")) {
                    lon = jsonObjParent.get("lon").toString();
                }
                Bundle data = new Bundle();
                data.putString("poiname", poiname);
                data.putString("lat", lat);
                data.putString("lon", lon);
                postMessageWithBundle(1, "", "", JSFunctionEnum.poiNavi.toString(), 19231, data);
            } else if (JSFunctionEnum.toLogin.toString().equals(cmd)) {// 原生登录
                // The login screen opens only when nobody is logged in. The callback is dropped
                // either way.
                if (!LoginManager.create(context).isLoggedIn())
                    context.startActivity(new Intent(context, LoginActivity.class));
                removeFunction(cmd);
            } else if (JSFunctionEnum.browseImage.toString().equals(cmd)) {// 浏览图片
                // The position string and URL list go unchanged to the gallery viewer. Without
                // "urls" the list is empty.
                String position = "";
                List<String> imageUrls = new ArrayList<>();
                if (jsonObjParent.has("position"))
                    position = jsonObjParent.get("position").toString();
                if (jsonObjParent.has("urls")) {
                    JSONArray urlsList = jsonObjParent.getJSONArray("urls");
                    for (int i = 0; i < urlsList.length(); i++) {
                        imageUrls.add(urlsList.getString(i));
                    }
                }
                WebNavigator.showImageGallery(context, position, imageUrls);
                removeFunction(cmd);
            } else if (JSFunctionEnum.publishSuccess.toString().equals(cmd)) {//发表成功
                removeFunction(cmd);
                // Posts the refresh events for circle notes and supply lists after the page
                // reports a successful publish.
                SessionManager.EventPoster.postCircleNoteAndSupplyEvents();
            } else if (JSFunctionEnum.closeWin.toString().equals(cmd)) {// 关闭页面
                // Case 19236 replies to the page before the window closes.
                postMessage(1, "", "", JSFunctionEnum.closeWin.toString(), 19236);
            } else if (JSFunctionEnum.getWXNativeInfo.toString().equals(cmd)) {// 微信app信息
                postMessage(1, "", "", JSFunctionEnum.getWXNativeInfo.toString(), 19237);
            } else if (JSFunctionEnum.payWX4JRCashier.toString().equals(cmd)) {// 微信支付
                // When WeChat is not installed, the page gets error -4.
                if (!WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID").isWXAppInstalled()) {
                    postMessage(0, "-4", context.getString(R.string.js_wx_pay_sendreq_fail), cmd, 19238);
                } else {
                    String appid = "";
                    // Each field that is present must be non-empty, or the page gets -3 with the
                    // field name in the message. Absent fields stay "", and an empty appid later
                    // makes case 19238 use the fixed app id.
                    if (jsonObjParent.has("appid")) {
                        appid = jsonObjParent.get("appid").toString();
                        if (TextUtils.isEmpty(appid)) {
                            postMessage(0, "-3", String.format(StringUtil.getResurcesString(R.string.js_param_error), "appid"), cmd, 19238);
                            return;
                        }
                    }
                    String partnerid = "";
                    if (jsonObjParent.has("partnerid")) {
                        partnerid = jsonObjParent.get("partnerid").toString();
                        if (TextUtils.isEmpty(partnerid)) {
                            postMessage(0, "-3", String.format(StringUtil.getResurcesString(R.string.js_param_error), "partnerid"), cmd, 19238);
                            return;
                        }
                    }
                    String prepayid = "";
                    if (jsonObjParent.has("prepayid")) {
                        prepayid = jsonObjParent.get("prepayid").toString();
                        if (TextUtils.isEmpty(prepayid)) {
                            postMessage(0, "-3", String.format(StringUtil.getResurcesString(R.string.js_param_error), "prepayid"), cmd, 19238);
                            return;
                        }
                    }
                    String mPackage = "";
                    if (jsonObjParent.has("mPackage")) {
                        mPackage = jsonObjParent.get("mPackage").toString();
                        if (TextUtils.isEmpty(mPackage)) {
                            postMessage(0, "-3", String.format(StringUtil.getResurcesString(R.string.js_param_error), "mPackage"), cmd, 19238);
                        }
                    }
                    String noncestr = "";
                    if (jsonObjParent.has("noncestr")) {
                        noncestr = jsonObjParent.get("noncestr").toString();
                        if (TextUtils.isEmpty(noncestr)) {
                            postMessage(0, "-3", String.format(StringUtil.getResurcesString(R.string.js_param_error), "noncestr"), cmd, 19238);
                            return;
                        }
                    }
                    String timestamp = "";
                    if (jsonObjParent.has("timestamp")) {
                        timestamp = jsonObjParent.get("timestamp").toString();
                        if (TextUtils.isEmpty(timestamp)) {
                            postMessage(0, "-3", String.format(StringUtil.getResurcesString(R.string.js_param_error), "timestamp"), cmd, 19238);
                            return;
                        }
                    }
                    String sign = "";
                    if (jsonObjParent.has("sign")) {
                        sign = jsonObjParent.get("sign").toString();
                        if (TextUtils.isEmpty(sign)) {
                            postMessage(0, "-3", String.format(StringUtil.getResurcesString(R.string.js_param_error), "sign"), cmd, 19238);
                            return;
                        }
                    }
                    // The checked fields travel in the bundle to case 19238, which builds and
                    // sends the WeChat request.
                    Bundle data = new Bundle();
                    data.putString("appid", appid);
                    data.putString("partnerid", partnerid);
                    data.putString("prepayid", prepayid);
                    data.putString("mPackage", mPackage);
                    data.putString("noncestr", noncestr);
                    data.putString("timestamp", timestamp);
                    data.putString("sign", sign);
                    postMessageWithBundle(1, "", "", JSFunctionEnum.payWX4JRCashier.toString(), 19238, data);
                }
            } else if (JSFunctionEnum.openCircleById.toString().equals(cmd)) {// 通过圈子id打开
                String circleId = "";
                // A present but empty circleId fails with -1. An absent one sends "" on to case
                // 19239.
                if (jsonObjParent.has("circleId")) {
                    circleId = jsonObjParent.get("circleId").toString();
                    if (TextUtils.isEmpty(circleId)) {
                        postMessage(0, "-1", String.format(StringUtil.getResurcesString(R.string.js_param_error), "circleId"), cmd, 19239);
                        return;
                    }
                }
                Bundle data = new Bundle();
                data.putString("circleId", circleId);
                postMessageWithBundle(1, "", "", JSFunctionEnum.openCircleById.toString(), 19239, data);
            } else if (JSFunctionEnum.qlwNotifyRefresh.toString().equals(cmd)) {// 刷新列表接口
                // "create_organization" posts a refresh event. "create_client" posts it with the
                // "extra" text and closes this WebViewActivity. Other func values post nothing,
                // while a missing func posts the plain event.
                if (jsonObjParent.has("func")) {
                    String func = jsonObjParent.getString("func");
                    if ("create_organization".equals(func)) {
                        EventBus.getDefault().post(new QLWEvent(1000));
                    } else if ("create_client".equals(func)) {
                        String jsonStr = "";
                        if (jsonObjParent.has("extra")) {
                            jsonStr = jsonObjParent.get("extra").toString();
                        }
                        MyLogUtil.d("---create client---" + jsonObjParent.toString());
                        EventBus.getDefault().post(new QLWEvent(1000, jsonStr));
                        ((WebViewActivity) context).finish();
                    }
                } else {
                    EventBus.getDefault().post(new QLWEvent(1000));
                }
                removeFunction(cmd);
            } else if (JSFunctionEnum.dlwPrintTraceCode.toString().equals(cmd)) {// 打印溯源码
                // code and count are both required. A missing or non-numeric count throws and
                // takes the JSON error path.
                String code = jsonObjParent.getString("code");
                int count = jsonObjParent.getInt("count");
                Intent intent = new Intent(context, DLWPrintActivity.class);
                intent.putExtra("i1", code);
                intent.putExtra("i2", count);
                context.startActivity(intent);
                removeFunction(cmd);
            } else if (JSFunctionEnum.openNewsList.toString().equals(cmd)) {// 打开新闻列表
                String title = "";
                String columnCode = "";
                if (jsonObjParent.has("title")) {
                    title = jsonObjParent.getString("title");
                }
                // A present but empty columnCode fails with -1, and absent values pass through as
                // "".
                if (jsonObjParent.has("columnCode")) {
                    columnCode = jsonObjParent.getString("columnCode");
                    if (TextUtils.isEmpty(columnCode)) {
                        postMessage(0, "-1", String.format(StringUtil.getResurcesString(R.string.js_param_error), "columnCode"), cmd, 19241);
                        return;
                    }
                }
                Bundle data = new Bundle();
                data.putString("title", title);
                data.putString("columnCode", columnCode);
                postMessageWithBundle(1, "", "", JSFunctionEnum.openNewsList.toString(), 19241, data);
            } else if (cmd.equals(JSFunctionEnum.uploadImage2Qiniu.toString())) {
                String sourceType, bucketName;
                sourceType = "";
                bucketName = "";

                int maxCount = 9;
                int nowCount;
                if (jsonObjParent.has("sourceType")) {
                    sourceType = jsonObjParent.getString("sourceType");
                }
                if (jsonObjParent.has("bucketName")) {
                    bucketName = jsonObjParent.getString("bucketName");
                }
                // Same count rule as batchChooseImage: capped at 9, and 9 when unparsable.
                if (jsonObjParent.has("count")) {
                    try {
                        maxCount = Integer.parseInt(jsonObjParent.getString("count"));
                        if (maxCount > 9) {
                            maxCount = 9;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        maxCount = 9;
                    }
                }
                nowCount = 0;

                qiniuPhotoModel = new QiniuPhotoModel();
                qiniuPhotoModel.sourceType = sourceType;
                qiniuPhotoModel.bucketName = bucketName;
                qiniuPhotoModel.maxCount = maxCount;
                final int finalNowCount = nowCount;
                final String finalCmd = cmd;
                PermissionRequests.requestCameraStorageByManager((Activity) context, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // "1" opens Qiniu batch camera capture, "2" the picker with request code
                        // 20107 and "3" a dialog. Uploads then go through
                        // requestTokenAndUploadImages or uploadImageToQiniu.
                        if (qiniuPhotoModel.sourceType.equals("1")) {
                            DeviceUtil.openQiniuCameraBatch(context);
                        } else if (qiniuPhotoModel.sourceType.equals("2")) {
                            startChooseImageForResult(finalNowCount, qiniuPhotoModel.maxCount, 20107);
                        } else if (qiniuPhotoModel.sourceType.equals("3")) {
                            OptionDialogHelper optionDialog = new OptionDialogHelper(context);
                            optionDialog.showQiniuBatchDialog(qiniuPhotoModel.maxCount, new OptionDialogHelper.PhotoItemClickListener() {
                                @Override
                                public void onPhotoItemClick(int position) {
                                    switch (position) {
                                        case 2:
                                            // Dialog item 2 answers on case 20002 with the "no
                                            // image" error.
                                            postMessage(0, "-1", StringUtil.getResurcesString(R.string.webview_chooseImage_not_data), finalCmd, 20002);
                                            break;
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        removeFunction(finalCmd);
                        ToastUtil.showToastShort(R.string.Permissons_Not_Camra);

                    }
                });
            } else if (JSFunctionEnum.closeWinConfirm.toString().equals(cmd)) {// 关闭回调 --- 放弃编辑
                removeFunction(cmd);
                // Missing tips or button texts fall back to string resources. The texts are handed
                // to the view as a result with code 19240.
                String tips;
                if (jsonObjParent.has("tips")) {
                    tips = jsonObjParent.get("tips").toString();
                } else {
                    tips = context.getString(R.string.webview_close_page);
                }
                String positiveBtn;
                if (jsonObjParent.has("positiveBtn")) {
                    positiveBtn = jsonObjParent.get("positiveBtn").toString();
                } else {
                    positiveBtn = context.getString(R.string.web_finish);
                }
                String negativeBtn;
                if (jsonObjParent.has("negativeBtn")) {
                    negativeBtn = jsonObjParent.get("negativeBtn").toString();
                } else {
                    negativeBtn = context.getString(R.string.login_dialog_left_button_text);
                }
                Intent intent = new Intent();
                intent.putExtra("tips", tips);
                intent.putExtra("positiveBtn", positiveBtn);
                intent.putExtra("negativeBtn", negativeBtn);
                if (jsBridge != null)
                    jsBridge.onActivityResult(19240, intent);
            } else if (JSFunctionEnum.uploadVideo.toString().equals(cmd)) {// 上传视频
                // The callback stays registered. uploadVideoFile later answers it under the
                // uploadVideo key on case 20003.
                if (jsBridge != null) {
                    jsBridge.handleCommand(20003);
                }
            } else if (JSFunctionEnum.notify.toString().equals(cmd)) {// 群等待认证通知
                String type = "";
                if (jsonObjParent.has("type")) {
                    type = jsonObjParent.getString("type");
                }
                // Any type other than "groupWaitAuth" just drops the callback.
                if (!type.equals("groupWaitAuth")) {
                    removeFunction(cmd);
                } else {
                    // Posts the group auth event and queues an empty success reply on 20004. The
                    // window is asked to close right away, before the handler runs that reply.
                    EventBus.getDefault().post(new GroupAuthEvent(true));
                    postMessage(1, "", "", JSFunctionEnum.notify.toString(), 20004);
                    jsBridge.closeWindow();
                }
            } else if (JSFunctionEnum.livenessDetect.toString().equals(cmd)) {// 活体检测
                startLivenessDetect(jsonObjParent, cmd);
            } else {
                // Unknown commands get error -1 through case 10002, which the r == 0 branch
                // formats as a plain error.
                postMessage(0, "-1", StringUtil.getResurcesString(R.string.js_location_error_5), cmd, 10002);
            }
        } catch (JSONException e) {
            // Reached when the request is not valid JSON or a required key is missing or has the
            // wrong type.
            e.printStackTrace();
            postMessage(0, "-1", StringUtil.getResurcesString(R.string.js_location_error_6), cmd, 10002);
        }
    }


    /**
     * Takes the same lock as invoke and the handler. Removing an absent key does nothing.
     */
    public void removeFunction(String key) {
        MyLogUtil.i("UploadManager-removeFunction:" + key);
        synchronized (functionMap) {
            functionMap.remove(key);
        }
    }

    public void openUrl(String strURL) {
        // Delegates to WebNavigator with the URL and this context.
        WebNavigator.openWebPage(strURL, context);
    }

    public void openPublicAccount(String publicid) {
        // An empty id does nothing. An account not stored locally opens its detail page. A stored
        // account with state 1 opens its chat, and with state 2 its detail page. Any other state,
        // or a null model, opens nothing.
        if (!TextUtils.isEmpty(publicid)) {
            if (!PublicAccountDao.getInstance().existsByAccountId(publicid)) {
                Intent in = new Intent(context, PublicAccountDetailActivity.class);
                in.putExtra("accountId", publicid);
                context.startActivity(in);
            } else {
                PublicAccountModel model = PublicAccountDao.getInstance().findByAccountId(publicid);
                if (model != null && model.getaccount_state() == 1) {
                    Intent in = new Intent(context, PublicChatActivity.class);
                    in.putExtra("accountId", publicid);
                    context.startActivity(in);
                } else if (model != null && model.getaccount_state() == 2) {
                    Intent in = new Intent(context, PublicAccountDetailActivity.class);
                    in.putExtra("accountId", publicid);
                    context.startActivity(in);
                }
            }
        }
    }

    private void openPersonChatByArchive(String archiveId) {
        // Code 0 reads domains.userInfo.jid and opens chat when it is non-empty. Other codes show
        // the server message. The page gets no reply from this path.
        RequestHelper requestHelper = new RequestHelper(context, new NetworkCallBack() {
            @Override
            public void networkCallBack(ResponseEnvelope message) {
                if (message.response.code == 0) {
                    JsonObject userObject = message.response.domains.get("userInfo").getAsJsonObject();

                    if (userObject != null) {
                        final String jid = userObject.get("jid").getAsString();
                        if (!TextUtils.isEmpty(jid)) {
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("toJid", jid);
                            context.startActivity(intent);
                        } else {
                            ToastUtil.showToastShort("用户id为空");
                        }
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
            }
        });
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("archiveId", archiveId);
        requestHelper.sendRequest(1, "", ResponseParser.buildRequest("002009", 4, jsonObject, null));
    }

    public void openPersonChat(String jid) {
        // Known contacts open the chat, and unknown jids the contact info page. The 19007 post is
        // sent under the jsToPersonChat key, which invoke has already removed, so the handler
        // normally drops it.
        if (!TextUtils.isEmpty(jid)) {
            if (ContactsDao.getInstance().existsByJid(jid)) {
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("toJid", jid);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, ContactInfoActivity.class);
                intent.putExtra("jid", jid);
                context.startActivity(intent);
            }
            postMessage(1, "", "", JSFunctionEnum.jsToPersonChat.toString(), 19007);
        } else {
            postMessage(0, "-1", "用户id为空", JSFunctionEnum.jsToPersonChat.toString(), 19007);
        }
    }

    /**
     * 发送到联系人界面
     *
     * @param str
     */
    public void sendToContact(String str) {
        // The share JSON is sent as a json-type message with "from" 1. Nothing opens while
        // jsBridge is null.
        Intent in = new Intent(context, ShiftSendListActivity_V2.class);
        in.putExtra("keyShiftContent", str);
        in.putExtra("keyShifType", NxinChatMessageTypeEnum.json.toString());
        in.putExtra("from", 1);
        if (jsBridge != null) {
            jsBridge.openIntent(in);
        }
    }

    /**
     * 二维码扫描界面
     */
    public void scanQrcode(int code) {
        // With code 0 the scanner starts directly from the context. Any other code goes through
        // jsBridge.openIntent, so the view can receive the result.
        if (code == 0) {
            Intent intent = new Intent(context, CaptureActivity.class);
            intent.putExtra("from", code);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, CaptureActivity.class);
            intent.putExtra("from", code);
            if (jsBridge != null) {
                jsBridge.openIntent(intent);
            }
        }
    }

    /**
     * 打开圈子帖子详情
     *
     * @param mainPostId
     */
    private void openPostDetail(String mainPostId) {
        // The post id is passed under "postId".
        Intent in = new Intent(context, PostDetailsActivity.class);
        in.putExtra("postId", mainPostId);
        context.startActivity(in);
    }

    /**
     * 分享到圈子
     */
    public void shareToCircle(SharePublicAccountModel shareModel) {
        // The model goes in the bundle as Serializable with "from" 2 so the circle picker knows
        // the source.
        Intent intent = new Intent(context, SelectCircleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareModel", shareModel);
        bundle.putInt("from", 2);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }



    public void openCameraPhoto() {
        // Opens the camera for a single photo through DeviceUtil with this context.
        DeviceUtil.openCamera(context);
    }

    public void openMediaPicker() {
        DeviceUtil.openMdeia(context);
    }

    public void openGalleryPhotos() {
        // Opens the photo gallery through DeviceUtil with this context.
        DeviceUtil.openPhotos(context);
    }


    public void startChooseImage(int imageSize, int imageAllSize) {
        // Request code 100 is the code used for web image picking.
        startChooseImageForResult(imageSize, imageAllSize, 100);
    }

    public void startChooseImageForResult(int imageSize, int imageAllSize, int RequestCode) {
        // imageSize is the number already chosen and imageAllSize the limit, for example 0 and 9.
        // The result goes to the activity under RequestCode.
        Intent in = new Intent(context, ChooseImageActivity.class);
        in.putExtra("imageSize", imageSize);
        in.putExtra("imageAllSize", imageAllSize);
        ((Activity) context).startActivityForResult(in, RequestCode);
    }

    public void uploadVideoFile(final String videoFilePath) {
        // An empty path drops the uploadVideo callback without a reply.
        if (TextUtils.isEmpty(videoFilePath)) {
            removeFunction(JSFunctionEnum.uploadVideo.toString());
        } else {
            if (jsBridge != null) {
                jsBridge.showLoading();
            }
            final VideoUploader videoToQiNiuBll = new VideoUploader();
            // Sets a 3000 ms interval for polling the uploaded video's processing status.
            videoToQiNiuBll.setPollInterval(3000L);
            videoToQiNiuBll.setResultCallback(new VideoUploader.UploadResultCallback() {
                @Override
                public void onUploadSuccess(String videoUrl, String videoImgUrl) {
                    if (jsBridge != null) {
                        jsBridge.hideLoading();
                    }
                    // The video URL is sent on 20003, where the handler wraps it as uploadUrl.
                    postMessageWithData(1, "", "", JSFunctionEnum.uploadVideo.toString(), 20003, videoUrl);
                }

                @Override
                public void onUploadFailure(String errMsg, final String persistentId) {
                    if (jsBridge != null) {
                        jsBridge.hideLoading();
                    }
                    MyLogUtil.i("---onUploadFailure---errMsg:" + errMsg + "---persistentId:" + persistentId);
                    // A failure with a message is shown and reported at once. A failure without
                    // one offers a retry, but only while the activity is not finishing; otherwise
                    // the callback stays unanswered.
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtil.showToastLong(errMsg);
                        postMessage(0, "-1", errMsg, JSFunctionEnum.uploadVideo.toString(), 20003);
                    } else {
                        if (!((Activity) context).isFinishing()) {
                            MaterialDialog dialog = DialogHelper.showChoice(context, "视频上传失败，是否继续上传?",
                                    R.string.confirm, R.string.cancel,
                                    new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // With no persistentId, the retry starts over from a
                                            // new upload token. With one, it only polls that job
                                            // again on the handler thread.
                                            if (TextUtils.isEmpty(persistentId)) {
                                                videoToQiNiuBll.requestUploadToken(context, videoFilePath);
                                            } else {
                                                if (jsBridge != null) {
                                                    jsBridge.showLoading();
                                                }
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        videoToQiNiuBll.pollPersistentId(persistentId);
                                                    }
                                                });
                                            }
                                        }
                                    }, new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Declining the retry reports a generic upload failure
                                            // on 20003.
                                            postMessage(0, "-1", "视频上传失败", JSFunctionEnum.uploadVideo.toString(), 20003);
                                        }
                                    });
                            // Not cancelable, so the user must pick one of the two buttons and the
                            // page always gets an outcome.
                            dialog.setCancelable(false);
                        }
                    }
                }
            });
            // Starts the upload by requesting a token for the file. Results arrive through the
            // callback set above.
            videoToQiNiuBll.requestUploadToken(context, videoFilePath);
        }
    }

    // 上传图片列表
    private PoolTask imageListTask;

    /**
     * Uploads the chosen files on a pool thread and answers batchChooseImage on case 19230. It
     * reads photoModel.uploadSource, so a batchChooseImage request must have set photoModel first.
     */
    public void uploadImageList(final List<String> imageList) {
        if (jsBridge != null) {
            jsBridge.showLoading();
        }
        final String funName = JSFunctionEnum.batchChooseImage.toString();
        imageListTask = new PoolTask();
        imageListTask.setOnRunListener(new PoolTask.OnRunListener() {

            @Override
            public void onRun() {

                FormFile[] files = new FormFile[imageList.size()];
                for (int i = 0; i < imageList.size(); i++) {
                    // The files are named "file1", "file2" and so on in list order, all with type
                    // "jpg".
                    files[i] = new FormFile(new File(imageList.get(i)), "file" + (i + 1), "jpg");
                }
                UploadManager upManager = new UploadManager(context, LoginConfigStore.load());
                try {
                    List<UploadModel> uploadModeList = upManager.uploadFileListWithSource(files, UploadManager.SizeTypeEnum.chat, photoModel.uploadSource);
                    // A null or empty result and any exception all give the same "选取图片失败" error.
                    if (uploadModeList != null && uploadModeList.size() > 0) {
                        JsonArray dataList = new JsonArray();
                        if (uploadModeList != null && uploadModeList.size() > 0) {
                            for (int i = 0; i < uploadModeList.size(); i++) {

                                JsonObject ImageDataJson = new JsonObject();

                                // Each uploaded file becomes {"uploadUrl": file path,
                                // "previewUrl": small icon}, in the order the upload manager
                                // returns them.
                                ImageDataJson.addProperty("uploadUrl", uploadModeList.get(i).getFilepath());
                                ImageDataJson.addProperty("previewUrl", uploadModeList.get(i).getSmallIcon());
                                dataList.add(ImageDataJson);
                            }

                            postMessageWithData(1, "", "", funName, 19230, dataList.toString());

                        } else {
                            postMessage(0, "-1", "选取图片失败", funName, 19230);
                        }
                    } else {
                        postMessage(0, "-1", "选取图片失败", funName, 19230);
                    }
                } catch (Exception e) {
                    postMessage(0, "-1", "选取图片失败", funName, 19230);
                    e.printStackTrace();
                }
            }
        });
        imageListTask.setTaskName("TencentWebViewJSManager_uploadImageList");
        ThreadPools.getTaskPool().submit(imageListTask);
    }

    /**
     * Holds the last submitted single-image upload task.
     */
    private PoolTask uploadTask;

    public void handleCroppedImage(final Uri originalUri) {
        if (jsBridge != null) {
            jsBridge.showLoading();
        }
        String uploadUrl = "";
        // The limits stored under "a1" and "a2" cap the size in mode "3" and default to 0 when
        // unset.
        int w = ShareUtilMain.getInt("a1", 0);
        int h = ShareUtilMain.getInt("a2", 0);
        final String funName = JSFunctionEnum.chooseImage.toString();
        try {

            // Without a prior chooseImage request there are no options, so the page gets an error.
            if (photoModel == null) {
                postMessage(0, "-1", "选取图片失败", funName, 19001);
                return;
            }
            if (!LoginManager.create(context).isLoggedIn()) {
                postMessage(0, "-100", context.getString(R.string.error_not_login), funName, 19001);
                return;
            }
            // "1" uploads the original file. "2" cuts it into a temp file with default settings.
            // "3" cuts it within the size limits below. Any other value leaves uploadUrl as "",
            // and that empty path is what the upload receives.
            if (photoModel.sizeType.equals("1")) {
                //1:原图
                String[] filePathColumn = {"_data"};
                uploadUrl = ImageUtil.getImageAbsolutePath(context, originalUri);
                if (StringUtil.empty(uploadUrl)) {
                    postMessage(0, "-1", "无法获取照片", funName, 19001);
                    return;
                }
            } else if (photoModel.sizeType.equals("2")) {
                String srcPath = ImageUtil.getImageAbsolutePath(context, originalUri);
                //2:裁剪
                uploadUrl = ImageUtil.getCutImageTempPath();
                boolean finish = ImageCutUtil.cut(srcPath, uploadUrl);
                if (finish == false) {
                    postMessage(0, "-1", "无法获取照片", funName, 19001);
                    return;
                }
            } else if (photoModel.sizeType.equals("3")) {
                //3.裁剪到指定尺寸
                int maxheight = Integer.parseInt(photoModel.maxHeight);
                int maxwidth = Integer.parseInt(photoModel.maxWidth);
                // Each side takes the smaller of the page limit and the stored limit. maxWidth
                // "800" with w 1080 gives 800, while w 0 gives 0.
                int height = maxheight < h ? maxheight : h;
                int width = maxwidth < w ? maxwidth : w;

                String srcPath = ImageUtil.getImageAbsolutePath(context, originalUri);
                uploadUrl = ImageUtil.getCutImageTempPath();
                boolean finish = ImageCutUtil.cut(srcPath, uploadUrl, width, height);
                if (finish == false) {
                    postMessage(0, "-1", "无法获取照片", funName, 19001);
                    return;
                }
            }
            // Copied to final locals so the pool task keeps this call's values even if photoModel
            // is later replaced.
            final String filepath = uploadUrl;
            final String uploadSource = photoModel.uploadSource;
            uploadTask = new PoolTask();
            uploadTask.setOnRunListener(new PoolTask.OnRunListener() {
                @Override
                public void onRun() {
                    UploadManager upManager = new UploadManager(context, LoginConfigStore.load());
                    try {
                        if (jsBridge != null) {
                            jsBridge.showLoading();
                        }
                        // Runs on a pool thread. The reply message is built by hand with r 1 so
                        // case 19001 can read uploadUrl and previewUrl straight from the bundle.
                        final UploadModel uploadModel = upManager.uploadPhotoImage(filepath, uploadSource);
                        Message msg = new Message();
                        Bundle lbd = new Bundle();
                        lbd.putString("m", "");
                        lbd.putInt("r", 1);
                        lbd.putString("f", funName);
                        lbd.putSerializable("UploadModel", uploadModel);
                        lbd.putString("uploadUrl", uploadModel.getFilepath());
                        lbd.putString("previewUrl", uploadModel.getSmallIcon());
                        msg.what = 19001;
                        msg.setData(lbd);
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        postMessage(0, "-1", "上传图片失败", funName, 19001);
                    }
                }
            });
            uploadTask.setTaskName("TencentWebViewJSManager_UploadNetImage");
            ThreadPools.getTaskPool().submit(uploadTask);
        } catch (Exception e) {
            // Catches failures before the upload task starts, such as bad size limits or path
            // lookup errors.
            postMessage(0, "-1", "选取图片失败", funName, 19001);
            e.printStackTrace();
        }
    }

    public void uploadImagesToQiniu(final List<String> imageList, String token) {
        final String funName = JSFunctionEnum.uploadImage2Qiniu.toString();
        final JsonArray dataList = new JsonArray();
        // Starts one upload per image, all sharing the token. Completions can arrive in any order,
        // so the array follows completion order, not list order.
        for (int i = 0; i < imageList.size(); i++) {
            QiniuUploadManager.create(context).uploadFileWithHandler(imageList.get(i), token, null, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // Counts finished uploads, successful or not. A failed or keyless upload adds
                    // an entry with an empty uploadUrl, so the array length equals the list size.
                    uploadedCount++;
                    JsonObject ImageDataJson = new JsonObject();
                    String imgUrl = "";
                    if (response != null) {
                        MyLogUtil.i(tag + "-----upLoadImageListToQiNiu--" + response.toString());
                    }
                    if (info.isOK() && response != null) {
                        try {
                            if (response.has("key")) {
                                imgUrl = ((String) response.get("key"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ImageDataJson.addProperty("uploadUrl", imgUrl);
                    dataList.add(ImageDataJson);
                    // Only the last completion sends the reply and resets the counter for the next
                    // batch. With an empty list nothing is ever sent.
                    if (uploadedCount == imageList.size()) {
                        MyLogUtil.i(tag + "-----upLoadImageListToQiNiu--finalI:" + uploadedCount);
                        if (jsBridge != null) {
                            jsBridge.hideLoading();
                        }
                        postMessageWithData(1, "", "", funName, 20002, dataList.toString());
                        uploadedCount = 0;
                    }
                }
            });
        }
    }

    /**
     * Inner class holding what a later WeChat payment result needs. Its fields are filled by case
     * 19238 of the handler.
     */
    public class WxPayCallBackBean {
        public String functionName;
        public String appId;
        public String partnerId;
        public String prepayId;
    }


    //上传图片列表到七牛
    public void requestTokenAndUploadImages(final List<String> imageList) {
        // Shows loading and asks the server for a Qiniu upload token. Code 0 reads attrs.token and
        // starts the uploads; any other code hides loading and reports the server message on
        // 20002.
        if (jsBridge != null) {
            jsBridge.showLoading();
        }
        RequestHelper requestHelper = new RequestHelper(context, new NetworkCallBack() {
            @Override
            public void networkCallBack(ResponseEnvelope message) {
                MyLogUtil.i(tag + "--requestHelper----networkCallBack--code:" + message.response.code);
                if (message.response.code == 0) {
                    final String token = message.response.attrs.get("token").getAsString();
                    uploadImagesToQiniu(imageList, token);
                } else {
                    if (jsBridge != null) {
                        jsBridge.hideLoading();
                    }
                    postMessage(0, "-1", message.response.msg, JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);
                }
            }
        });
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("type", "image");
        String bucket;
        // An empty bucketName falls back to "mobile-image". qiniuPhotoModel must already be set by
        // uploadImage2Qiniu.
        if (StringUtil.empty(qiniuPhotoModel.bucketName)) {
            bucket = "mobile-image";
        } else {
            bucket = qiniuPhotoModel.bucketName;
        }
        attrsObj.addProperty("bucket", bucket);
        requestHelper.sendRequest(2, "正在上传...uncancel", ResponseParser.buildRequest("025008", 1, attrsObj, null));
    }

    //上传单张图片到七牛
    public void uploadImageToQiniu(final Uri originalUri) {
        if (jsBridge != null) {
            jsBridge.showLoading();
        }
        try {
            // The image is always cut with default settings first. A failed cut throws into the
            // catch below and becomes "上传失败".
            String srcPath = ImageUtil.getImageAbsolutePath(context, originalUri);
            String uploadUrl = ImageUtil.getCutImageTempPath();
            boolean finish = ImageCutUtil.cut(srcPath, uploadUrl);
            if (finish == false) {
                throw new Exception("无法获取照片");
            }
            final String filepath = uploadUrl;
            RequestHelper requestHelper = new RequestHelper(context, new NetworkCallBack() {
                @Override
                public void networkCallBack(ResponseEnvelope message) {
                    // A token reply with code 0 starts the single-file Qiniu upload. Other codes
                    // report the server message on 20002.
                    if (message.response.code == 0) {
                        final String token = message.response.attrs.get("token").getAsString();
                        // 获得七牛上传图片的token
                        QiniuUploadManager.create(context).uploadFileWithHandler(filepath, token, null, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (jsBridge != null) jsBridge.hideLoading();
                                if (response != null) {
                                    MyLogUtil.i(tag + "-----QiNiuUploadManager--uploadImageQiNiuList:" + response.toString());
                                }
                                if (info.isOK() && response != null) {
                                    // The single image is wrapped in a one-element array so the
                                    // page sees the same imgList shape as a batch upload.
                                    JsonArray dataList = new JsonArray();
                                    JsonObject ImageDataJson = new JsonObject();
                                    String imgUrl = "";
                                    if (response.has("key")) {
                                        try {
                                            imgUrl = (String) response.get("key");
                                            MyLogUtil.i(tag + "-----uploadImageQiNiuList--imgUrl:" + imgUrl);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    ImageDataJson.addProperty("uploadUrl", imgUrl);
                                    dataList.add(ImageDataJson);
                                    postMessageWithData(1, "", "", JSFunctionEnum.uploadImage2Qiniu.toString(), 20002, dataList.toString());
                                } else {
                                    postMessage(0, "-1", "上传失败", JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);
                                }
                            }
                        });
                    } else {
                        if (jsBridge != null) {
                            jsBridge.hideLoading();
                        }
                        postMessage(0, "-1", message.response.msg, JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);
                    }
                }
            });
            JsonObject attrsObj = new JsonObject();
            attrsObj.addProperty("type", "image");
            String bucket;
            // Same bucket rule as requestTokenAndUploadImages: "mobile-image" unless the request
            // named one.
            if (StringUtil.empty(qiniuPhotoModel.bucketName)) {
                bucket = "mobile-image";
            } else {
                bucket = qiniuPhotoModel.bucketName;
            }
            attrsObj.addProperty("bucket", bucket);
            requestHelper.sendRequest(3, "正在上传...uncancel", ResponseParser.buildRequest("025008", 1, attrsObj, null));
        } catch (Exception e) {
            e.printStackTrace();
            postMessage(0, "-1", "上传失败", JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);
        }
    }

    /**
     * 启动人脸识别采集界面
     */
    private void startLivenessDetect(JSONObject jsonObjParent, final String cmd) throws JSONException {
        // Resets the shared action list to all seven liveness actions before each detection.
        // configFaceSdk hands that list to the SDK.
        GlobalApplication.livenessList.clear();
        GlobalApplication.livenessList.add(LivenessTypeEnum.Eye);
        GlobalApplication.livenessList.add(LivenessTypeEnum.Mouth);
        GlobalApplication.livenessList.add(LivenessTypeEnum.HeadUp);
        GlobalApplication.livenessList.add(LivenessTypeEnum.HeadDown);
        GlobalApplication.livenessList.add(LivenessTypeEnum.HeadLeft);
        GlobalApplication.livenessList.add(LivenessTypeEnum.HeadRight);
        GlobalApplication.livenessList.add(LivenessTypeEnum.HeadLeftOrRight);
        // 先申请摄像头权限
        PermissionRequests.requestCameraStorageByManager(ScreenManager.getInstance().currentActivity(), new PermissionCallback() {
            @Override
            public void onGranted() {
                // The SDK is initialized and configured on every granted request, before the
                // detection activity starts.
                FaceSDKManager.getInstance().initialize(context, FaceLicense.LICENSE_ID,
                        FaceLicense.LICENSE_FILE_NAME);

                configFaceSdk();

                // Started for result with request code 3004 from the WebViewActivity. Case 20005
                // of the handler formats the best image for the page.
                Intent intent = new Intent(context, FaceLivenessExpActivity.class);
                ((WebViewActivity) context).startActivityForResult(intent, 3004);
            }

            @Override
            public void onDenied(String permission) {
                removeFunction(cmd);
                ToastUtil.showToastShort(R.string.permission_no_camera_storage);
            }
        });
    }

    private void configFaceSdk() {
        // Changes the SDK's current config and writes it back, so it must run after initialize, as
        // in startLivenessDetect. The action list and the random flag come from GlobalApplication,
        // and the thresholds are fixed here.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        // 设置活体动作
        config.setLivenessTypeList(GlobalApplication.livenessList);
        // 设置动作活体是否随机
        config.setLivenessRandom(GlobalApplication.isLivenessRandom);
        // 模糊度阈值
        config.setBlurnessValue(0.5F);
        // 亮度阈值
        config.setBrightnessValue(40.0F);
        // 裁剪人脸大小
        config.setCropFaceValue(400);
        // 人脸pitch、roll、yaw角度阈值
        config.setHeadPitchValue(10);
        config.setHeadRollValue(10);
        config.setHeadYawValue(10);
        // 最小检测人脸尺寸
        config.setMinFaceSize(200);
        // 非人脸阈值
        config.setNotFaceValue(0.6F);
        // 人脸遮挡阈值
        config.setOcclusionValue(0.5F);
        // 是否进行质量检测
        config.setCheckFaceQuality(true);
        // 随机活体动作数量与检测线程数
        config.setLivenessRandomCount(2);
        config.setFaceDecodeNumberOfThreads(2);

        FaceSDKManager.getInstance().setFaceConfig(config);
    }
}
