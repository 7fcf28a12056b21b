/*
 * Hosts a web page in a WebView created in code and links it to native features such as sharing,
 * bookmarking, replies, file and media picking, video recording and upload, liveness checks and QR
 * results. Page scripts reach the activity through the BrowseView callbacks given to WebJsInvoker,
 * and most of that work is sent as what-codes to the main-thread handler. Share and bookmark
 * actions fetch the current page with Jsoup on a worker thread and post the result back to the
 * handler. currentUrl is shared state: it keys the per-page exit prompts and chat-bubble ids.
 * loadIntentData must create the WebView and bridge before it configures them and wires the
 * listeners, and onNewIntent tears the WebView down and runs that sequence again.
 */
package com.dorravex.OAConnect.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.ChannelTypeEnum;
import com.dorravex.OAConnect.data.OrcUrlInterfaceEnum;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.bll.VideoUploader;
import com.dorravex.OAConnect.manager.bll.group.GroupJoinNotifier;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.manager.json.PublicAccountParser;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.SharePublicAccountModel;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.model.eventbus.domain.BaseChatMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.LoginMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.PigMapTradeEvent;
import com.dorravex.OAConnect.model.eventbus.domain.SimpleMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.WebviewEvent;
import com.dorravex.OAConnect.model.webview.VideoModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.qrcode.QrCodeNavigator;
import com.dorravex.OAConnect.qrcode.activity.CaptureActivity;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.circle.SelectCircleActivity;
import com.dorravex.OAConnect.ui.im.ChatVideoRecorderActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.ui.map.PigMapTradeActivity;
import com.dorravex.OAConnect.util.CircleUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.FileUtil;
import com.dorravex.OAConnect.util.IndustryUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.RegexURLUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.ImageShareUtils;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.CommonInputBox;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.dorravex.OAConnect.view.dialog.ButtonDialog;
import com.dorravex.OAConnect.view.dialog.UploadProgressDialog;
import com.dorravex.OAConnect.webbrowse.ImagePicker;
import com.dorravex.OAConnect.webbrowse.JSFunctionEnum;
import com.dorravex.OAConnect.webbrowse.PageConfigParser;
import com.dorravex.OAConnect.webbrowse.ShareManager;
import com.dorravex.OAConnect.webbrowse.WebJsInvoker;
import com.dorravex.OAConnect.webbrowse.WebNavigator;
import com.dorravex.OAConnect.webbrowse.callback.BrowseView;
import com.dorravex.OAConnect.webbrowse.callback.ShareCallback;
import com.dorravex.OAConnect.webbrowse.callbacks.WebViewConfigurator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * 通用WebView打开界面
 */
@SuppressLint("JavascriptInterface")
public class WebViewActivity extends BaseNetWorkUploadActivity implements View.OnClickListener {
    /**
     * Request code for the multi-file chooser started by openContentChooser; onActivityResult
     * answers fileArrayUploadCallback under this code and then clears it.
     */
    public static final int FILE_ARRAY_REQUEST = 0x02;
    /**
     * Request code for the single-file chooser started by openFileChooser; onActivityResult
     * answers fileUploadCallback under this code, falling back to captureUri when the camera
     * returns no data.
     */
    private static final int FILE_CHOOSER_REQUEST = 0x01;

    private KeyboardListenLayout keyboardLayout;
    private WebView webView;
    private LinearLayout webContainer;// webview容器
    private CommonEmptyView emptyView;
    private LinearLayout bottomInputBox;// 回复框
    private CommonInputBox inputBox;
    private LinearLayout replyLayout;
    private EditText replyEditText;// 回复内容
    private View inputBackground;
    private Button replyButton;// 回复按钮
    /**
     * Holds the single-Uri callback from an openFileChooser call until onActivityResult sends it a
     * value and sets it back to null, so each callback is answered once.
     */
    private ValueCallback fileUploadCallback;
    /**
     * Holds the Uri[] callback from onShowFileChooser until the FILE_ARRAY_REQUEST result arrives;
     * it is then answered with one Uri or an empty array and set back to null.
     */
    public ValueCallback<Uri[]> fileArrayUploadCallback;
    /**
     * Bridge bound to the current WebView; initWebView replaces it whenever the WebView is
     * rebuilt, so listeners set up afterwards always talk to the new instance.
     */
    private WebJsInvoker jsBridge;

    /**
     * Last state reported by KeyboardListenLayout, -1 until the first report; -3 is the state in
     * which taps and scrolls on the page hide the input panels.
     */
    private int keyboardState = -1;
    /**
     * Address of the page on screen, set from the intent, from shouldOverrideUrlLoading, from
     * onPageFinished and from the 19225 script message; it is also the key into exitDialogMap and
     * chatBubbleMap and the address fetchPageAndShare downloads.
     */
    private String currentUrl = "";
    private Intent intent;
    private ButtonDialog shareDialog;// 分享对话框
    private MaterialDialog loadingDialog;
    private ProgressBar progressBar;
    private UploadProgressDialog uploadProgressDialog;
    /**
     * Value of the "from" extra, -1 when absent; it selects the title-bar menu, what back and
     * close do, and which origin fields a bookmark gets.
     */
    private int sourceType;// 来源类型
    private String accountId;
    private String extraData;// 额外数据
    private String resourceId;// 资讯id
    private String originId;
    private String originName;
    private String originImg;
    /**
     * Passed to ButtonDialog when the share menu is built, so the menu can offer or hide the
     * bookmark option for this page.
     */
    private boolean isCollect = false;// 是否可收藏

    /**
     * Address of the last long-pressed image, read by showImageShareDialog.
     */
    private String imageUri = "";

    private GestureDetector gestureDetector;
    private VideoUploader uploadManager;
    private VideoModel videoModel;
    private ShareManager shareManager;
    private CollectionModel collectionModel;
    /**
     * JSON text of the inner "data" object that saveCollection sent; when request 3 succeeds it is
     * copied into the bookmark saved locally.
     */
    private String collectData = "";// json收藏数据

    /**
     * Set in onPause so that onResume only resumes the WebView after an actual pause, not on the
     * first resume after creation.
     */
    private boolean paused = false;
    private String pendingValue;
    /**
     * File Uri the camera intent from openFileChooser writes to; used as the picked file when the
     * chooser returns OK without its own data Uri.
     */
    private Uri captureUri;// 相机拍照
    private String articleId;// 资讯id
    private String commentId;// 评论id
    /**
     * isCommentMode and isArticleMode are set by showDialog as a pair, with at most one true; the
     * reply button uses them to choose commentId or articleId as the script callback.
     */
    private boolean isCommentMode = false;
    private boolean isArticleMode = false;

    /**
     * Name of the person being replied to, stored by showDialog just before it sends handler
     * message 16, which reads it to build the hint.
     */
    private String replyName;
    /**
     * 1 while loading normally, 0 after onReceivedError; onPageFinished keeps the error view while
     * it is 0, and tapping the empty view resets it to 1 before retrying.
     */
    private int loadStatus = 1;// 默认正常加载

    /**
     * Exit prompt texts per page address, filled by the 19240 bridge result; finishWithExitDialog
     * asks for confirmation only when the current page has an entry, and a later entry for the
     * same address replaces the earlier one.
     */
    private Map<String, ExitDialogInfo> exitDialogMap = new HashMap<String, ExitDialogInfo>();
    /**
     * Public-account id per page address, filled by the 19212 script message; updateTitleBar shows
     * the chat bubble only for pages that have an entry, and a click on the bubble opens that
     * account.
     */
    private Map<String, String> chatBubbleMap = new HashMap<String, String>();

    /**
     * Texts for the confirmation dialog that finishWithExitDialog shows before closing a page that
     * registered one.
     */
    class ExitDialogInfo {
        private String tips;
        private String positiveBtn;
        private String negativeBtn;

        public ExitDialogInfo(String tips, String positiveBtn, String negativeBtn) {
            this.tips = tips;
            this.positiveBtn = positiveBtn;
            this.negativeBtn = negativeBtn;
        }
    }

    /**
     * Last page parsed by the worker thread in fetchPageAndShare; only that thread reads it.
     */
    private Document htmlDocument;

    /**
     * Runs all UI work on the thread that built the activity. Codes 0 to 3 carry a page fetched by
     * fetchPageAndShare (0 forward to shift list, 1 share to channel, 2 share to circle, 3
     * bookmark) and 404 carries a failed fetch. The other codes come from bridge callbacks, alert
     * dialogs and the video recorder request.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by showMessage type 19212: rebuilds the title bar with the chat-bubble
                // icon.
                case 201:
                    updateTitleBar(true);
                    break;
                // Sent by onJsAlert: the alert text is shown in a confirm dialog here on the main
                // thread.
                case 19220:
                    DialogHelper.showConfirm(mContext, (String) msg.obj, R.string.confirm);
                    break;
                // Sent by setProgress 20003: opens the camera-and-audio permission request, then
                // the video recorder.
                case 202:
                    openVideoRecorder();
                    break;
                case 19008: {
                    SharePublicAccountModel accountModel = (SharePublicAccountModel) msg.obj;
                    accountModel.setShareType(3);
                    if (accountModel.getChannel().toString().equals(ChannelTypeEnum.ALL.toString())) {
                        if (!TextUtils.isEmpty(accountModel.geturl())) {
                            String url = accountModel.geturl();
                            if (!url.contains("?")) {
                                url += "?app=" + "com.example.app";
                            } else {
                                url += "&app=" + "com.example.app";
                            }
                            accountModel.seturl(url);
                        }
                        showAccountShareDialog(accountModel);
                        return;
                    }

                    // 拼接j9地址
                    if (!TextUtils.isEmpty(accountModel.geturl())) {
                        String url = accountModel.geturl();
                        if (!url.contains("?")) {
                            url += "?app=" + "com.example.app";
                        } else {
                            url += "&app=" + "com.example.app";
                        }
                        accountModel.seturl(url);
                    }
                    // WX, WX_CIRCLE, QQ, QZONE and SMS map to share ids 0 to 4; any other channel
                    // shares nothing and no result is sent from here.
                    switch (accountModel.getChannel()) {
                        case WX:
                            shareManager.shareToChannel(accountModel, 0, true);
                            break;
                        case WX_CIRCLE:
                            shareManager.shareToChannel(accountModel, 1, true);
                            break;
                        case QQ:
                            shareManager.shareToChannel(accountModel, 2, true);
                            break;
                        case QZONE:
                            shareManager.shareToChannel(accountModel, 3, true);
                            break;
                        case SMS:
                            shareManager.shareToChannel(accountModel, 4, true);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // The page fetch threw, for example on a timeout or a missing page-config key:
                // close the loading dialog and show the network error.
                case 404:
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToastShort(mContext.getResources().getString(R.string.net_error));
                    break;
                // Result of fetchPageAndShare(0, -1), the "forward" menu item: an industry icon
                // fills in a missing image and the model goes to the shift-list screen.
                case 0:
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    SharePublicAccountModel shiftSendShareModel = (SharePublicAccountModel) msg.obj;
                    //若无图片使用默认图片
                    if (TextUtils.isEmpty(shiftSendShareModel.getimgurl())) {
                        shiftSendShareModel.setimgurl(IndustryUtil.getIndustryIconUrl());
                    }
                    sendToShiftList(shiftSendShareModel);
                    break;
                // Result of fetchPageAndShare(1, id): arg1 holds the channel id picked in the
                // share menu (0 to 4) and is passed straight to shareToChannel together with the
                // app parameter added to the URL.
                case 1:
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    SharePublicAccountModel shareModel = (SharePublicAccountModel) msg.obj;
                    shareModel.setShareType(3);
                    //若无图片使用默认图片
                    if (TextUtils.isEmpty(shareModel.getimgurl())) {
                        shareModel.setimgurl(IndustryUtil.getIndustryIconUrl());
                    }
                    // 拼接j9地址
                    if (!TextUtils.isEmpty(shareModel.geturl())) {
                        String url = shareModel.geturl();
                        if (!url.contains("?")) {
                            url += "?app=" + "com.example.app";
                        } else {
                            url += "&app=" + "com.example.app";
                        }
                        shareModel.seturl(url);
                    }
                    int shareId = msg.arg1;

                    shareManager.shareToChannel(shareModel, shareId, false);

                    break;
                // Result of fetchPageAndShare(2, -1): after the image fallback the model goes to
                // the circle picker.
                case 2:
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    SharePublicAccountModel shareToCircleModel = (SharePublicAccountModel) msg.obj;
                    //若无图片使用默认图片
                    if (TextUtils.isEmpty(shareToCircleModel.getimgurl())) {
                        shareToCircleModel.setimgurl(IndustryUtil.getIndustryIconUrl());
                    }
                    shareToCircle(shareToCircleModel);
                    break;
                // Result of fetchPageAndShare(3, -1): builds a bookmark from the fetched page.
                // Sources 3 and 4 use the public account found locally, or the intent's origin
                // values when it is not found. Sources 2 and 8 use the intent origin, and source 7
                // also adds resourceId. Any other sourceType leaves collectType and the origin
                // fields at their CollectionModel defaults.
                case 3:
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    SharePublicAccountModel collectShareModel = (SharePublicAccountModel) msg.obj;
                    //若无图片使用默认图片
                    if (TextUtils.isEmpty(collectShareModel.getimgurl())) {
                        collectShareModel.setimgurl(IndustryUtil.getIndustryIconUrl());
                    }
                    // 收藏微网站
                    collectionModel = new CollectionModel();
                    if (sourceType == 4 || sourceType == 3) {
                        PublicAccountModel accountModel = PublicAccountDao.getInstance().findByAccountId(accountId);
                        if (null != accountModel) {
                            collectionModel.collectType = 2;
                            collectionModel.originId = accountId;
                            collectionModel.originName = accountModel.getaccount_name();
                            collectionModel.originImg = accountModel.getaccount_headICO();
                        } else {
                            collectionModel.collectType = 2;
                            collectionModel.originId = accountId;
                            collectionModel.originName = originName;
                            collectionModel.originImg = originImg;
                        }
                    } else if (sourceType == 2 || sourceType == 8) {
                        collectionModel.collectType = 3;
                        collectionModel.originId = originId;
                        collectionModel.originName = originName;
                        collectionModel.originImg = originImg;

                    } else if (sourceType == 7) {
                        collectionModel.collectType = 3;
                        collectionModel.originId = originId;
                        collectionModel.originName = originName;
                        collectionModel.originImg = originImg;
                        collectionModel.resourceId = resourceId;
                    }

                    // A UUID without its four hyphens, so the id is 32 hex characters; the time is
                    // stored as epoch milliseconds in text form.
                    collectionModel.collectID = UUID.randomUUID().toString().replace("-", "");
                    collectionModel.datetime = System.currentTimeMillis() + "";
                    collectionModel.content1 = collectShareModel.gettitle();
                    collectionModel.imgUrl = collectShareModel.getimgurl();
                    collectionModel.siteUrl = collectShareModel.geturl();
                    saveCollection(collectionModel);
                    break;
                // Group data from showMessage type 12, already Base64-decoded. roominfo must hold
                // roomid, topic, createuser, ocr and py, while roomicon is optional. A missing
                // required key throws JSONException before the save, so nothing is stored and the
                // activity stays open.
                case 12:
                    String result = (String) msg.obj;
                    try {
                        ChatRoomModel roomModel = new ChatRoomModel();
                        JSONObject object = new JSONObject(result);
                        JSONObject roomObject = object.getJSONObject("roominfo");
                        roomModel.setroom_roomid(roomObject.getString("roomid"));
                        roomModel.setroom_topic(roomObject.getString("topic"));
                        roomModel.setroom_createuser(roomObject.getString("createuser"));
                        if (roomObject.has("roomicon")) {
                            roomModel.setroom_headico(roomObject.getString("roomicon"));
                        } else {
                            roomModel.setroom_headico("");
                        }
                        roomModel.setRoom_qcode_url(roomObject.getString("ocr"));
                        roomModel.setroom_pingyin(roomObject.getString("py"));
                        ChatRoomDao.getInstance().save(roomModel);
                        // The join notice is sent before the chat opens; the activity finishes
                        // after every successful parse, even when roomid is empty and no chat
                        // screen is started.
                        sendJoinByQrMessage(roomObject.getString("roomid"), roomObject.getString("topic"));
                        if (!TextUtils.isEmpty(roomModel.getroom_roomid())) {
                            Intent chatIntent = new Intent(WebViewActivity.this, GroupChatActivity.class);
                            chatIntent.putExtra("chatRoomID", roomModel.getroom_roomid());
                            startActivity(chatIntent);
                        }
                        WebViewActivity.this.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 22:
                    // Sent by showMessage type 22: the bridge opens the public account named by
                    // the message text.
                    jsBridge.openPublicAccount((String) msg.obj);
                    break;
                case 19223:
                    jsBridge.openMediaPicker();
                    break;
                // Article page on a company URL: the reply bar gets the review hint. A value of
                // "1" shows the bar and focuses the box while the soft input mode keeps the
                // keyboard hidden and resizes the layout. Null, empty or any other value hides the
                // bar.
                case 15:// 详情文章
                    replyEditText.setHint(R.string.article_review_tips);
                    replyButton.setText(getResources().getString(R.string.article_review_replyname_review));
                    String isShow = (String) msg.obj;
                    if (!TextUtils.isEmpty(isShow)) {
                        if (isShow.equals("1")) {
                            ((Activity) mContext).getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            replyEditText.requestFocus();
                            replyLayout.setVisibility(View.VISIBLE);
                        } else {
                            replyLayout.setVisibility(View.GONE);
                        }
                    } else {
                        replyLayout.setVisibility(View.GONE);
                    }
                    break;
                // A null msg.obj collapses the reply bar. Otherwise replyName was stored by
                // showDialog just before this message was sent.
                case 16:// 评论Url
                    if (null == msg.obj) {
                        replyLayout.setVisibility(View.GONE);
                        inputBox.hideInputPanels();
                        break;
                    }
                    replyEditText.setHint("回复" + replyName + ":");
                    replyButton.setText(getResources().getString(R.string.chat_huifu));
                    replyLayout.setVisibility(View.VISIBLE);
                    inputBox.showKeyboard();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 更新标题栏，js调用时显示聊天泡泡按钮，否则按当前url决定是否显示
     */
    private synchronized void updateTitleBar(boolean isJsCall) {
        // A call from a script (isJsCall) rebuilds the title bar with the chat icon and binds its
        // click here. Any other call only shows or hides the existing bubble, depending on whether
        // currentUrl has an entry in chatBubbleMap. The method is synchronized on the activity.
        if (webView != null) {
            if (isJsCall) {
                initTitleBarWithoutClick(webView.getTitle(), R.drawable.msg_public_chat, null);
                bar_right_chatBubbles.setOnClickListener(this);
            } else if (bar_right_chatBubbles != null) {
                if (chatBubbleMap.containsKey(currentUrl)) {
                    bar_right_chatBubbles.setVisibility(View.VISIBLE);
                } else {
                    bar_right_chatBubbles.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the window a 32-bit RGBA surface.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.public_webview);
        keyboardLayout = (KeyboardListenLayout) findViewById(R.id.root);
        webContainer = (LinearLayout) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyView = (CommonEmptyView) findViewById(R.id.webview_empty);
        bottomInputBox = (LinearLayout) findViewById(R.id.ll_bottom_input_box);
        // 初始化底部回复布局
        inputBox = new CommonInputBox(this);
        // The reply widgets come from the CommonInputBox and must exist before loadIntentData,
        // because initWebView binds replyButton and the touch listener reads replyLayout.
        bottomInputBox.addView(inputBox.createView());
        replyLayout = inputBox.getReplyNameBox();
        replyEditText = inputBox.getEditText();
        inputBackground = inputBox.getEditBottomLine();
        replyButton = inputBox.getReplyReviewButton();

        // mContext is set before the upload and share managers and loadIntentData, all of which
        // use it.
        mContext = this;
        intent = getIntent();
        uploadManager = new VideoUploader(mContext);
        shareManager = new ShareManager(mContext);
        loadIntentData();
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // paused is false on the first resume after onCreate, so the WebView is only resumed after
        // onPause has paused it.
        if (paused) {
            if (webView != null) {
                webView.onResume();
            }
            paused = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        paused = true;
    }

    /**
     * 重置数据，重新加载webview
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The activity is reused for a new address: the old WebView is taken out and destroyed
        // before loadIntentData builds a new one from the new intent.
        super.onNewIntent(intent);
        this.intent = intent;
        destroyWebView();
        loadIntentData();
    }

    private void loadIntentData() {
        // With a null intent the fields keep their earlier values. Any address that contains the
        // sandbox host is replaced by the bundled demo page in the app's assets.
        if (null != intent) {
            currentUrl = intent.getStringExtra("url");
            MyLogUtil.i(initTag() + "--url_load===" + currentUrl);
            if (currentUrl.contains("www.sandbox.example")) {
                currentUrl = "file:///android_asset/www/demo.html";
            }
            // A missing "from" gives -1, which falls to the default branches of the title bar,
            // back and close handling; "i9" feeds extraData, which turns on the menu for sources 3
            // and 4.
            sourceType = intent.getIntExtra("from", -1);
            accountId = intent.getStringExtra("accountId");
            extraData = intent.getStringExtra("i9");
            resourceId = intent.getStringExtra("resourceId");
            originId = intent.getStringExtra("originId");
            originName = intent.getStringExtra("originName");
            originImg = intent.getStringExtra("originImg");
            isCollect = intent.getBooleanExtra("isCollect", false);
        }
        // The order matters: initWebView creates webView and jsBridge, setupWebView configures
        // them and starts loading, and setupListeners then registers the bridge, upload and share
        // callbacks on those same objects.
        initTitleBarForSource();
        initWebView();
        setupWebView();
        setupListeners();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBarForSource() {
        // The chat bubble is hidden first so a bubble from an earlier page does not remain after
        // onNewIntent or a login reload. Sources 2, 7 and 8 always get the menu icon, sources 3
        // and 4 only when extraData is non-empty, and all other sources get no right-hand icon.
        if (bar_right_chatBubbles != null) {
            bar_right_chatBubbles.setVisibility(View.GONE);
        }
        switch (sourceType) {
            case 2:
                initTitleBarWithoutClick("", null, R.drawable.ic_menu);
                break;
            case 7:
            case 8:
                initTitleBarWithoutClick("", null, R.drawable.ic_menu);
                break;
            case 3:
            case 4:
                if (TextUtils.isEmpty(extraData)) {
                    initTitleBarWithoutClick("", null, null);
                } else {
                    initTitleBarWithoutClick("", null, R.drawable.ic_menu);
                }
                break;
            default:
                initTitleBarWithoutClick("", null, null);
                break;
        }
    }

    /**
     * 初始化webview,添加各种监听器
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initWebView() {
        // The WebView is built in code and added to the container, so destroyWebView can remove
        // and destroy it and a later load can add a new one.
        webView = new WebView(this);
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        jsBridge = new WebJsInvoker(WebViewActivity.this, webView);

        // 绑定监听器
        bar_right.setOnClickListener(this);
        // The title-bar and reply clicks all go to this activity's onClick, which tells them apart
        // by view id.
        bar_left.setOnClickListener(this);
        bar_close.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        // The touch listener feeds the gesture detector only while the reply bar is visible, and
        // returns false so the WebView still handles every touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (replyLayout.getVisibility() == View.VISIBLE) {
                    gestureDetector.onTouchEvent(event);

                }
                // While a comment reply bar is open with an article id, every touch event (down,
                // move and up alike) sends
                // {"m":"<articleId>","cmd":"commentArticles","isComment":1} through the bridge.
                if (null != replyLayout && !TextUtils.isEmpty(articleId)) {
                    if (replyLayout.getVisibility() == View.VISIBLE
                            && isCommentMode
                            && !isArticleMode) {
                        jsBridge.invoke("{\"m\":\"" + articleId
                                + "\",\"cmd\":\"commentArticles\",\"isComment\":1}");

                    }
                }

                return false;
            }
        });
    }

    /**
     * 配置webview，设置各种回调并加载页面
     */
    @SuppressLint("NewApi")
    private void setupWebView() {
        // The configurator is applied twice: once here with the context, and again after the
        // clients are set, with the URL and bridge. Each call's return value replaces webView.
        webView = WebViewConfigurator.getInstance().configure(
                webView, mContext);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                emptyView.showLoading();
                MyLogUtil.i(initTag() + "---onPageStarted--");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MyLogUtil.i(initTag() + "---shouldOverrideUrlLoading--url_load:" + url.toLowerCase());
                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                    currentUrl = url;
                    WebNavigator.syncCookies(currentUrl);
                    view.loadUrl(currentUrl);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MyLogUtil.i(initTag() + "---onPageFinished--");
                if (loadStatus == 0) {
                    emptyView.showError();
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                synchronized (this) {
                    if (webView != null) {
                        webView.getSettings()
                                .setBlockNetworkImage(false);

                        String title = view.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            String host = RegexURLUtil.getHostPrefix(title);
                            if (!url.contains(host)) {
                                bar_title.setText(title);
                            }
                        }
                        currentUrl = url;
                        updateTitleBar(false);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                MyLogUtil.i(initTag() + "---onReceivedError--");
                loadStatus = 0;
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showError();
            }

            @Override
            public void onReceivedSslError(WebView arg0, SslErrorHandler arg1,
                                           SslError arg2) {
                // 证书校验失败时不继续加载
                arg1.cancel();
            }

        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                if (result != null) {
                    int type = result.getType();
                    if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        imageUri = result.getExtra();
                        if (isLogin() && !TextUtils.isEmpty(imageUri)
                                && NetworkManager.getInstance().isNetworkAvailable()) {
                            inputBox.hideInputPanels();
                            showImageShareDialog();
                        }
                    }
                }
                return false;
            }
        });
        // 注册webChromeClient
        webView.setWebChromeClient(new WebViewChromeClient());

        // Downloads are handed to the system as an ACTION_VIEW on the URL; if starting that
        // activity throws, for example when no app can open the link, a toast is shown instead.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToastLong(R.string.toast_no_open);
                }
            }
        });

        // Second configuration pass with the address and bridge, run after all clients and
        // listeners are set, just before the first load.
        webView = WebViewConfigurator.getInstance().configure(
                webView, currentUrl, jsBridge);

        webView.loadUrl(currentUrl);
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        // 输入框监听
        keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenLayout.KeyboardStateListener() {

            // -2 colours the reply box underline in the normal colour and -3 in the focused
            // colour; other states leave it as it is.
            @Override
            public void onKeyboardStateChanged(int state) {
                keyboardState = state;
                if (state == -2) {
                    inputBackground.setBackgroundColor(getResources()
                            .getColor(R.color.edittext_normal));
                } else if (state == -3) {
                    inputBackground.setBackgroundColor(getResources()
                            .getColor(R.color.edittext_focus));
                }
            }
        });

        // 点击空白处收起键盘和表情
        gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    // A confirmed single tap hides the keyboard or emoji panel, except in comment
                    // mode where the reply box stays open. A scroll hides them in every mode.
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (keyboardState == -3
                                || inputBox.isFacePanelVisible()) {
                            if (!isCommentMode) {
                                inputBox.hideInputPanels();
                            }
                        }
                        return super.onSingleTapConfirmed(e);
                    }

                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        if (keyboardState == -3
                                || inputBox.isFacePanelVisible()) {
                            inputBox.hideInputPanels();
                        }
                        return super.onScroll(e1, e2, distanceX, distanceY);
                    }
                });

        // The upload's progress and result are reported back to the page under uploadVideo2Qiniu
        // with code 19120.
        uploadManager.setUploadCallback(new VideoUploader.UploadCallback() {

            @Override
            public void onProgress(double percent) {
                // The fraction is scaled and cut down to an int, so 0.456 becomes 45.
                double dpercent = percent * 100;
                int iprogress = (int) dpercent;
                uploadProgressDialog.setProgress(iprogress);
            }

            // Shows 100% and waits 1000 ms before closing the dialog. Status 200 with a body
            // reports code 1 and the response JSON; anything else reports code 0, "-1" and the
            // error text from ResponseInfo.
            @Override
            public void onComplete(final ResponseInfo Info, final JSONObject jsonObj) {

                uploadProgressDialog.setProgress(100);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissUploadProgress();
                        if (Info.statusCode == 200 && jsonObj != null) {
                            jsBridge.postMessageWithData(1, "", "", JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, jsonObj.toString());
                        } else {
                            jsBridge.postMessageWithData(0, "-1", Info.error, JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, "");
                        }
                    }
                }, 1000);
            }

            @Override
            public void onCancel() {
                dismissUploadProgress();
            }
        });

        // Callbacks the bridge invokes for page script requests; most send a handler message or
        // start an activity, so the work runs on the main thread.
        jsBridge.setJsBridge(new BrowseView() {

            @Override
            public void loadUrl(String sweburl) {
                try {
                    MyLogUtil.i(initTag() + "---callbackJsFun:" + sweburl);
                    if (WebViewActivity.this.webView != null
                            && StringUtil.notEmpty(sweburl)) {
                        if (StringUtil.notEmpty(sweburl)) {
                            final String zjs = sweburl;
                            webView.post(new Runnable() {

                                @Override
                                public void run() {
                                    synchronized (this) {
                                        if (webView != null && zjs != null) {
                                            webView.loadUrl(zjs);
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception ext) {
                    ext.printStackTrace();
                }

            }

            @Override
            public void showMessage(int type, String msg) {
                if (type == 12) {
                    handler.obtainMessage(12, StringUtil.DeCodeBase64String(msg)).sendToTarget();
                } else if (type == 22) {
                    handler.obtainMessage(22, msg).sendToTarget();
                } else if (type == 19212) {
                    // 曲线救国，需要显示聊天泡泡
                    if (bar_right != null) {
                        bar_right.setVisibility(View.GONE);
                    }
                    handler.sendEmptyMessage(201);
                    chatBubbleMap.put(currentUrl, msg);
                } else if (type == 19223) {
                    Intent intent = new Intent(mContext, PigMapTradeActivity.class);
                    intent.putExtra("data", msg);
                    startActivity(intent);
                    WebViewActivity.this.finish();
                } else if (type == 19225) {
                    currentUrl = msg;
                    if (WebViewActivity.this.webView != null
                            && StringUtil.notEmpty(currentUrl)) {
                        final String zjs = currentUrl;
                        webView.post(new Runnable() {

                            @Override
                            public void run() {
                                if (zjs != null) {
                                    MyLogUtil.e(initTag() + "=======close---zjs:" + zjs);
                                    webView.loadUrl(zjs);
                                }
                            }
                        });
                    }
                    EventBus.getDefault().post(new PigMapTradeEvent(1));

                }
            }

            @Override
            public void showDialog(int type, String parmas, String m) {

                switch (type) {
                    case 15:// 详情页面
                        // 回复内容
                        if (RegexURLUtil.isCompanyURl(currentUrl)) {
                            isArticleMode = true;
                            isCommentMode = false;
                            articleId = m;
                            handler.obtainMessage(15, parmas).sendToTarget();
                        }

                        break;
                    case 16:// 评论Url
                        isCommentMode = true;
                        isArticleMode = false;
                        commentId = m;

                        if (parmas.equals("")) {
                            // 收起
                            handler.obtainMessage(type).sendToTarget();
                        } else {
                            replyName = parmas;
                            handler.obtainMessage(type, parmas).sendToTarget();
                        }

                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onActivityResult(int type, Intent intent) {
                switch (type) {
                    case 19240:
                        String tips = intent.getStringExtra("tips");
                        String positiveBtn = intent
                                .getStringExtra("positiveBtn");
                        String negativeBtn = intent
                                .getStringExtra("negativeBtn");
                        exitDialogMap
                                .put(currentUrl,
                                        new ExitDialogInfo(tips, positiveBtn, negativeBtn));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void notifyChanged(int type, Object object) {
                switch (type) {
                    case 19120:
                        videoModel = (VideoModel) object;
                        jsBridge.openMediaPicker();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void setProgress(int type) {
                switch (type) {
                    case 20003:
                        handler.sendEmptyMessage(202);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void reload() {
                if (loadingDialog == null) {
                    loadingDialog = DialogHelper
                            .showMessage(mContext, "正在上传...");
                } else {
                    loadingDialog.show();
                }
            }

            @Override
            public void showLoading() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void handleJsonResult(JsonObject body) {
                MyLogUtil.i(initTag() + "-----callHttpPost---");
                httpPost(1, null, ResponseParser.buildRequest("017001", 2, body, null));
            }

            @Override
            public void openIntent(Intent intent) {
                startActivityForResult(intent, 100);
            }

            @Override
            public void hideLoading() {
                finish();
            }

            @Override
            public void showShareAccount(SharePublicAccountModel shareContent) {
                handler.obtainMessage(19008, shareContent).sendToTarget();
            }

        });

        // 通过分享通知后注册监听器
        shareManager.setShareCallback(new ShareCallback() {

            // Share results from ShareManager are passed to the page through the bridge, with or
            // without a data string.
            @Override
            public void sendShareHandler(int code, String errorcode,
                                         String msg, String mid, int what) {
                jsBridge.postMessage(code, errorcode, msg, mid, what);
                MyLogUtil.i(initTag() + "---shareManager--sendShareHandler---");
            }

            @Override
            public void sendShareHandler(int code, String errorcode,
                                         String msg, String mid, int what, String retstr) {
                jsBridge.postMessageWithData(code, errorcode, msg, mid, what, retstr);
                MyLogUtil.i(initTag() + "--shareManager---sendShareHandler---data:" + retstr);
            }

            @Override
            public void callShareHttpPost(JsonObject body) {
                MyLogUtil.i(initTag() + "--shareManager---callShareHttpPost---");
                httpPost(1, null, ResponseParser.buildRequest("017001", 2, body, null));
            }

        });

        // Retry from the error view: loadStatus is reset first so the next onPageFinished hides
        // the view. Without a network the error view stays and nothing is loaded.
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                if (webView != null) {
                    loadStatus = 1;
                    if (!NetworkManager.getInstance().isNetworkAvailable()) {
                        emptyView.showError();
                    } else {
                        webView.loadUrl(currentUrl);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close goes back to the scanner for source 5; every other source closes through
            // finishWithExitDialog, which may ask for confirmation first.
            case R.id.bar_close:
                inputBox.hideInputPanels();
                if (sourceType == 3) {
                    finishWithExitDialog();
                } else if (sourceType == 5) {
                    openScanner();
                } else {
                    finishWithExitDialog();
                }
                break;
            case R.id.bar_left:
                inputBox.hideInputPanels();
                onBackPressed();
                break;
            case R.id.bar_right:
                inputBox.hideInputPanels();
                showShareDialog();
                break;
            // Opens the public account that a script registered for the current page through
            // message 19212.
            case R.id.bar_right_chatBubbles:
                // 显示聊天泡泡
                String publicid = chatBubbleMap.get(currentUrl);
                WebNavigator.openPublicAccount(publicid, mContext);
                break;
            case R.id.bt_reply_review:
                // The reply must be non-empty after trimming and at most 500 characters untrimmed.
                // It is sent as {"code":1,"error":"","data":{"content":"…"}} to articleId in
                // article mode or commentId in comment mode, and the box is then cleared and
                // closed.
                if (!TextUtils.isEmpty(replyEditText.getText().toString().trim())) {
                    if (replyEditText.getText().toString().length() > 500) {
                        ToastUtil.showToastShort("字数不能超过500");
                    } else {
                        if (isArticleMode) {
                            jsBridge.evaluateJs(articleId, buildReplyJson().toString());
                        } else if (isCommentMode) {
                            jsBridge.evaluateJs(commentId, buildReplyJson().toString());

                        }
                        replyEditText.setText("");
                        inputBox.hideInputPanels();
                    }

                } else {
                    ToastUtil.showToastShort("内容不能为空");
                }
                break;
        }
    }

    // 显示分享对话框
    private void showShareDialog() {
        // Menu for the page on screen. Row 1 (ids 0 to 4) fetches the page and shares it to that
        // channel. In row 2, id 0 shares to a circle (login and a complete profile are required),
        // id 1 forwards, id 2 bookmarks and id 3 copies the URL. The fetch type becomes the
        // handler's what code: 1 channel, 2 circle, 0 forward, 3 bookmark.
        MyLogUtil.i(initTag() + "--webview界面分享的来源from：" + sourceType);
        ButtonDialog dialog = new ButtonDialog(mContext, sourceType, extraData, isCollect, false, new ButtonDialog.ShareDialogListener() {
            @Override
            public void onButtonClick(int type, int id) {
                // Each channel button first checks that the WebView has an address, then passes
                // its own id on as the handler's arg1.
                if (type == 1) {
                    switch (id) {
                        case 0:
                            if (!TextUtils.isEmpty(webView.getUrl())) {
                                fetchPageAndShare(1, id);
                            }
                            break;
                        case 1:
                            if (!TextUtils.isEmpty(webView.getUrl())) {
                                fetchPageAndShare(1, id);
                            }
                            break;
                        case 2:
                            if (!TextUtils.isEmpty(webView.getUrl())) {
                                fetchPageAndShare(1, id);
                            }
                            break;
                        case 3:
                            if (!TextUtils.isEmpty(webView.getUrl())) {
                                fetchPageAndShare(1, id);
                            }
                            break;
                        case 4:
                            if (!TextUtils.isEmpty(webView.getUrl())) {
                                fetchPageAndShare(1, id);
                            }
                            break;

                        default:
                            break;
                    }
                } else if (type == 2) {
                    // Row 2 actions that need the user send them to login instead; copying the
                    // link needs neither login nor a page fetch.
                    switch (id) {
                        case 0:
                            // 分享到圈子
                            if (!isLogin()) {
                                toLoginActivity();// 去登录
                            } else if (CircleUtil.needCompleteInfo()) {
                                CircleUtil.showCompleteInfoDialog(mContext, R.string.user_perfect_info_share_warning);
                            } else if (!TextUtils.isEmpty(webView.getUrl())) {
                                fetchPageAndShare(2, -1);
                            }
                            break;
                        case 1:
                            if (isLogin()) {
                                if (!TextUtils.isEmpty(webView.getUrl())) {
                                    fetchPageAndShare(0, -1);
                                }
                            } else {
                                toLoginActivity();// 去登录

                            }
                            break;
                        case 2:
                            // 加入收藏夹
                            if (isLogin()) {
                                if (!TextUtils.isEmpty(webView.getUrl())) {
                                    fetchPageAndShare(3, -1);
                                }
                            } else {
                                toLoginActivity();// 去登录

                            }
                            break;
                        case 3:
                            // 复制链接
                            copyToClipboard(webView.getUrl());
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // A dialog shown while the activity is finishing could fail to attach to its window, so it
        // is skipped then.
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Menu for a share model supplied by a script, so no page is fetched. A missing image is
     * filled with the industry icon on every button. Row 1 shares directly to channel id. In row
     * 2, id 0 is circle, id 1 forward, id 2 bookmark and id 3 copy link.
     */
    private void showAccountShareDialog(final SharePublicAccountModel shareModel) {
        // 显示当前页面分享
        if (this.isFinishing()) {
            return;
        }
        shareDialog = new ButtonDialog(mContext, 0, "", false, true, new ButtonDialog.ShareDialogListener() {
            @Override
            public void onButtonClick(int type, int id) {
                // The dismiss listener is removed before a button dismisses the dialog, so the
                // "cancel share" result goes to the page only when the dialog closes without a
                // choice.
                if (null != shareDialog && shareDialog.isShowing()) {
                    shareDialog.setOnDismissListener(null);
                    shareDialog.dismiss();
                }
                //若无图片使用默认图片
                if (TextUtils.isEmpty(shareModel.getimgurl())) {
                    shareModel.setimgurl(IndustryUtil.getIndustryIconUrl());
                }
                if (type == 1) {
                    shareManager.shareToChannel(shareModel, id, true);
                } else if (type == 2) {
                    switch (id) {
                        case 0:
                            // 分享到圈子
                            if (!LoginManager.create(mContext).isLoggedIn()) {
                                toLoginActivity();// 去登录
                            } else if (CircleUtil.needCompleteInfo()) {
                                CircleUtil.showCompleteInfoDialog(mContext, R.string.user_perfect_info_share_warning);
                            } else {
                                shareToCircle(shareModel);
                            }
                            break;
                        case 1:
                            if (!LoginManager.create(mContext).isLoggedIn()) {
                                toLoginActivity();// 去登录
                            } else {
                                sendToShiftList(shareModel);
                            }
                            break;
                        case 2:
                            // 加入收藏夹
                            if (!LoginManager.create(mContext).isLoggedIn()) {
                                toLoginActivity();// 去登录
                                break;
                            }
                            // Bookmarks made here take the logged-in user as origin: archive id,
                            // then the nickname or the user name when the nickname is empty, then
                            // the logo. collectType is 3.
                            LoginConfig loginInfo = LoginConfigStore.load();
                            collectionModel = new CollectionModel();
                            collectionModel.collectType = 3;
                            collectionModel.collectID = UUID.randomUUID().toString().replace("-", "");
                            collectionModel.originId = loginInfo.getArchiveId();
                            collectionModel.originName = TextUtils.isEmpty(loginInfo.getNickname()) ? loginInfo.getUserName() : loginInfo.getNickname();
                            collectionModel.originImg = loginInfo.getUserLogoPath();
                            collectionModel.datetime = System.currentTimeMillis() + "";
                            collectionModel.content1 = shareModel.gettitle();
                            collectionModel.imgUrl = shareModel.getimgurl();
                            collectionModel.siteUrl = shareModel.geturl();
                            saveCollection(collectionModel);
                            break;

                        case 3:
                            // 复制链接
                            copyToClipboard(shareModel.geturl());
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        shareDialog.show();
        // The listener is added after show; any later dismissal that still has it set reports code
        // 0, "-1" and "取消分享" to jsShareNet under 19008.
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ShareCallback shareCallback = shareManager.getShareCallback();
                if (shareCallback != null) {
                    shareCallback.sendShareHandler(0, "-1", "取消分享", JSFunctionEnum.jsShareNet.toString(), 19008);
                }
            }
        });
    }

    /**
     * Reply payload for the page: {"code":1,"error":"","data":{"content":"<trimmed text>"}}.
     */
    private JsonObject buildReplyJson() {
        JsonObject ParentJson = new JsonObject();
        ParentJson.addProperty("code", 1);
        ParentJson.addProperty("error", "");
        JsonObject object = new JsonObject();
        object.addProperty("content", replyEditText.getText().toString().trim());
        ParentJson.add("data", object);
        return ParentJson;
    }

    /**
     * 获取上传视频的token
     */
    private void uploadVideoToken() {
        // Asks for an upload token (request 025008, request code 2) for videoModel's bucket,
        // adding queueName only when it is set; networkCallBack case 2 stores the token and starts
        // the upload.
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("bucket", videoModel.bucket);
        if (StringUtil.notEmpty(videoModel.queueName)) {
            attrsObj.addProperty("queueName", videoModel.queueName);
        }
        MyLogUtil.i(initTag() + "---upload-token:" + ResponseParser.buildRequest("025008", 1, attrsObj, null));
        httpPost(2, null, ResponseParser.buildRequest("025008", 1, attrsObj, null));
    }

    /**
     * 通过微网站收藏文章
     */
    private void saveCollection(CollectionModel model) {
        // Sends {"collect":[{collectID, collectType, originId, originImg, originName, datetime,
        // "data":{id, imgUrl, siteUrl, content1, content2}}]} as request 026001 with request code
        // 3. A null model sends nothing.
        if (model != null) {
            JsonObject domain = new JsonObject();
            JsonArray array = new JsonArray();

            JsonObject object = new JsonObject();
            object.addProperty("collectID", model.collectID);
            object.addProperty("collectType", model.collectType);
            object.addProperty("originId", model.originId);
            object.addProperty("originImg", model.originImg);
            object.addProperty("originName", model.originName);
            object.addProperty("datetime", model.datetime);

            JsonObject data = new JsonObject();
            data.addProperty("id", model.resourceId);
            data.addProperty("imgUrl", model.imgUrl);
            data.addProperty("siteUrl", model.siteUrl);
            data.addProperty("content1", model.content1);
            data.addProperty("content2", model.content2);
            object.add("data", data);

            array.add(object);

            domain.add("collect", array);

            // The inner data text is kept so that the local copy saved after a successful reply
            // has the same content that was sent.
            collectData = data.toString();
            httpPost(3, null, ResponseParser.buildRequest("026001", 2, null, domain));
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (0 == message.response.code) {
                    // Joins the tips with three spaces: integralTip "+5" and growthTip "+2" give
                    // "+5   +2", and only growthTip gives "   +2".
                    String content = "";
                    JsonObject attrs = message.response.attrs;
                    if (attrs.has("integralTip")) {
                        content = attrs.get("integralTip").getAsString();
                    }
                    if (attrs.has("growthTip")) {
                        content = content + "   " + attrs.get("growthTip").getAsString();
                    }
                    ToastUtil.showToastSharedSuccess(mContext, content);
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;

            case 2:
                if (0 == message.response.code) {// 上传视频token
                    try {
                        // A missing token throws, which closes the progress dialog and reports the
                        // error text to the page under uploadVideo2Qiniu; a non-zero reply code
                        // does nothing here.
                        videoModel.token = message.response.attrs.get("token").getAsString();
                        uploadManager.uploadVideoChecked(videoModel);
                    } catch (Exception e) {
                        dismissUploadProgress();
                        e.printStackTrace();
                        jsBridge.postMessageWithData(0, "-1", e.getMessage(), JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, "");
                    }
                }
                break;
            case 3:
                // 保存收藏夹
                if (0 == message.response.code) {
                    if (collectionModel != null) {
                        collectionModel.isSync = 1;
                        collectionModel.data = collectData;
                        CollectionDao.getInstance().insert(collectionModel);
                        ToastUtil.showToastShort("收藏成功");
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 4:
                // 保存收藏夹
                if (0 == message.response.code) {
                    collectionModel.isSync = 1;
                    CollectionDao.getInstance().insert(collectionModel);
                    ToastUtil.showToastShort("收藏成功");
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 6:
                // 活体检测上传
                String facePaths = "";
                // The loading view is closed in every case; an empty path, from a failed reply or
                // a missing filepath, reports collect_failure to livenessDetect under 20005.
                if (0 == message.response.code) {
                    JsonObject jsonAttrs = message.response.attrs;
                    if (jsonAttrs.has("filepath")) {
                        facePaths = jsonAttrs.get("filepath").getAsString();
                    }
                }
                dismissProgressBar();
                if (TextUtils.isEmpty(facePaths)) {
                    jsBridge.postMessageWithData(0, "-1", getString(R.string.collect_failure), JSFunctionEnum.livenessDetect.toString(), 20005, "");
                    return;
                }
                jsBridge.postMessageWithData(1, "", "", JSFunctionEnum.livenessDetect.toString(), 20005,
                        facePaths);
                break;
            case 5:
                // Code 0 opens a public account or a contact according to the type field, and
                // other types do nothing. Codes 1 and 2 load the returned url. Code 5 loads the
                // fixed portal address.
                if (0 == message.response.code) {
                    JsonObject attrsObject = message.response.attrs;
                    if (attrsObject.get("type").getAsString().equals(OrcUrlInterfaceEnum.publicURL.getType())) {

                        QrCodeNavigator.getInstance().openPublicAccount(this, attrsObject.get("id").getAsString());
                    } else {
                        if (attrsObject.get("type").getAsString().equals(OrcUrlInterfaceEnum.personURL.getType())) {
                            QrCodeNavigator.getInstance().openContact(this, attrsObject.get("id").getAsString());
                        }
                    }

                } else if (1 == message.response.code) {
                    JsonObject attrsObject = message.response.attrs;
                    if (null != webView) {
                        webView.loadUrl(attrsObject.get("url").getAsString());
                    }
                } else if (2 == message.response.code) {
                    JsonObject attrsObject = message.response.attrs;
                    if (null != webView) {
                        webView.loadUrl(attrsObject.get("url").getAsString());
                    }
                } else if (5 == message.response.code) {
                    if (null != webView) {

                        webView.loadUrl(" http://portal.example/");
                    }
                }
                break;
        }
    }

    private void sendJoinByQrMessage(String roomId, String topic) {
        // Sends the notice that the user joined the group through a QR code.
        GroupJoinNotifier.getInstance().sendJoinByQrMessage(roomId, topic);
    }

    /**
     * 打开录像
     */
    private void openVideoRecorder() {
        // 调起录像
        PermissionRequests.requestCameraAudioStorage((Activity) mContext, new PermissionCallback() {
            // Even after the grant callback, audio and camera are checked again before the
            // recorder starts with page tag "webView_js"; the recorded path comes back as a
            // BaseChatMsgEvent.
            @Override
            public void onGranted() {
                if (Utils.isPermissionGarnted(mContext, Manifest.permission.RECORD_AUDIO)
                        && Utils.isPermissionGarnted(mContext, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(mContext, ChatVideoRecorderActivity.class);
                    intent.putExtra("page_tag", "webView_js");
                    startActivity(intent);
                }
            }

            @Override
            public void onDenied(String permission) {
                // A refusal removes the page's uploadVideo callback from the bridge.
                MyLogUtil.i(initTag() + "------onDenied---" + permission);
                jsBridge.removeFunction(JSFunctionEnum.uploadVideo.toString());
            }
        });
    }

    /**
     * Turns page alerts, confirms, progress and file-chooser requests into native dialogs and
     * pickers.
     */
    class WebViewChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            if (!WebViewActivity.this.isFinishing()) {
                handler.obtainMessage(19220, message).sendToTarget();
                // 必须添加此代码否则部分手机alert无效
                result.confirm();
            }
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView arg0, String arg1, String arg2,
                                   final JsResult arg3) {
            if (!WebViewActivity.this.isFinishing()) {
                DialogHelper.showChoice(WebViewActivity.this, arg2, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        arg3.confirm();
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        arg3.cancel();
                    }
                }).setCancelable(false);
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it with that progress, so a new load
            // makes it reappear.
            MyLogUtil.i(initTag() + "---onProgressChanged--newProgress:" + newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout frameLayout = new FrameLayout(WebViewActivity.this);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePath,
                WebChromeClient.FileChooserParams fileChooserParams) {
            openContentChooser(filePath);
            return true;
        }

        /**
         * All three openFileChooser forms end in the two-argument form; the accept type and
         * capture values are not used when the intent is built.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType,
                                    String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Offers any openable file plus a camera shot saved as "_<millis>.jpg" in a folder
            // under the public Pictures directory; captureUri remembers that file in case the
            // camera returns no data.
            fileUploadCallback = uploadMsg;
            // Create AndroidExampleFolder at sdcard
            File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    , "AndroidExampleFolder");

            if (!imageStorageDir.exists()) {
                // Create AndroidExampleFolder at sdcard
                imageStorageDir.mkdirs();
            }

            // Create camera captured image file path and name
            File file = new File(imageStorageDir + File.separator + "_" + String.valueOf(System.currentTimeMillis())
                    + ".jpg");
            captureUri = Uri.fromFile(file);
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

            // Create file chooser intent
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);

            // Create chooser Intent
            Intent chooserIntent = Intent.createChooser(i, getString(R.string.webview_file_browser_title));
            // Set camera intent to file chooser
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS
                    , new Parcelable[]{captureIntent});
            // On select image call onActivityResult method of activity
            startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST);
        }

        /**
         * Unlike openFileChooser, this offers no camera option and lets the user pick a single
         * file of any type.
         */
        private void openContentChooser(ValueCallback<Uri[]> uploadMsg) {
            fileArrayUploadCallback = uploadMsg;

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.webview_file_browser_title));

            startActivityForResult(chooserIntent, FILE_ARRAY_REQUEST);
        }
    }

    /**
     * The image share dialog gets the long-pressed address tagged as type "h5".
     */
    private void showImageShareDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "h5");
        bundle.putString("imageUri", imageUri);
        ImageShareUtils.getInstance().showImageShareDialog(WebViewActivity.this, bundle);
    }

    /**
     * 退出弹框关闭界面处理
     */
    public void finishWithExitDialog() {
        // If a script registered an exit prompt for the current address, the activity finishes
        // only from the dialog's callback; otherwise it finishes at once.
        if (exitDialogMap.containsKey(currentUrl)) {
            ExitDialogInfo bean = exitDialogMap.get(currentUrl);
            DialogHelper.showChoice(mContext, bean.tips, bean.positiveBtn,
                    bean.negativeBtn, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    });

        } else {
            finish();
        }
    }

    /**
     * 打开扫一扫界面
     */
    private void openScanner() {
        // The scanner is started and this page closed, so back and close for source 5 return to
        // scanning.
        Intent scannerIntent = new Intent(this, CaptureActivity.class);
        startActivity(scannerIntent);
        finish();
    }

    /**
     * 分析网页内容
     */
    private void fetchPageAndShare(final int type, final int shareId) {
        // Needs a network and an address that starts with "http", so local asset pages cannot be
        // shared. The loading dialog opens on the main thread, and the worker thread's result
        // comes back as handler code type with arg1 shareId.
        if (!NetworkManager.getInstance().isNetworkAvailable() || !currentUrl.startsWith("http")) {
            ToastUtil.showToastShort(mContext.getResources().getString(
                    R.string.net_error));
            return;
        }
        loadingDialog = DialogHelper.showMessage(mContext, R.string.progress_load_data);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String pageContent = "";

                SharePublicAccountModel shareModel;
                try {
                    String url = currentUrl;

                    // 60-second timeout and any content type are accepted. Company URLs also get
                    // the session id as ticketCookie and the URL-encoded user id as personId.
                    Connection connection = Jsoup.connect(url).timeout(60000).ignoreContentType(true);
                    if (RegexURLUtil.isCompanyURl(url)) {
                        connection.cookie("ticketCookie", LoginConfigStore.load().getSessionId())
                                .cookie("personId", URLEncoder.encode(LoginConfigStore.load().getUserID()));
                    }
                    htmlDocument = connection.get();
                    shareModel = new SharePublicAccountModel();
                    shareModel.seturl(currentUrl);
                    // The first element whose name attribute matches "description" or
                    // "Description" gives the summary: its content is trimmed, stripped of tags
                    // and spaces, and cut to 30 characters, so a 40-character description keeps
                    // its first 30. An empty result uses the default share text with the app name.
                    Pattern pattern = Pattern.compile("[dD]escription");
                    Elements es = htmlDocument.getElementsByAttributeValueMatching("name",
                            pattern);
                    if (es != null && es.size() > 0) {
                        //有摘要信息，就使用摘要部分的信息。
                        pageContent = es.first().attr("content").trim()
                                .replaceAll("<[^>]*>", "");
                        pageContent = pageContent.replaceAll(" ", "");
                        if (!TextUtils.isEmpty(pageContent)) {
                            if (pageContent.length() > 30) {
                                pageContent = pageContent.substring(0, 30);
                            }
                            shareModel.setcontent(pageContent);
                        } else {
                            shareModel.setcontent(String.format(getString(R.string.share_content_tips), getString(R.string.app_name)));
                        }
                    } else {
                        //没有摘要信息，则使用文本部分的多少信息，过滤掉尖括号，nbsp，并替换掉所有空格，
                        Element me = htmlDocument.body();
                        // Trimmed, stripped of tags, "&nbsp" and spaces, then cut to 72
                        // characters. An empty body falls back to the default share text.
                        String txtBody = me.text();
                        txtBody = txtBody.trim();
                        txtBody = txtBody.replaceAll("<[^>]*>", "");
                        txtBody = txtBody.replaceAll("&nbsp", "");
                        txtBody = txtBody.replaceAll(" ", "");
                        if (txtBody.length() > 72) {
                            txtBody = txtBody.substring(0, 72);
                        }
                        if (!TextUtils.isEmpty(txtBody)) {
                            shareModel.setcontent(txtBody.trim());
                        } else {
                            shareModel.setcontent(String.format(getString(R.string.share_content_tips), getString(R.string.app_name)));
                        }
                    }

                    // The image comes from the page config's "img" when it is set. Otherwise each
                    // element whose class matches img_max, a value ending in con, or conT is
                    // passed to setImageFromElement, so the last match wins; with no match the
                    // industry icon is used. getString throws on an absent key, which posts 404.
                    JSONObject pageConfig = PageConfigParser.getInstance()
                            .parsePageConfig(htmlDocument);
                    if (pageConfig != null
                            && !TextUtils.isEmpty(pageConfig.getString("img")))
                        shareModel.setimgurl(pageConfig.getString("img"));
                    else {
                        String patternString = "img_max|con$|conT";
                        Pattern p = Pattern.compile(patternString.trim());

                        Elements elements = htmlDocument.getElementsByAttributeValueMatching("class", p);
                        if (elements != null && elements.size() > 0) {
                            int size = elements.size();
                            for (int i = 0; i < size; i++) {
                                Element element = elements.get(i);
                                setImageFromElement(shareModel, element);
                            }
                        } else {
                            shareModel.setimgurl(IndustryUtil.getIndustryIconUrl());
                        }
                    }
                    // 解析标题
                    if (pageConfig != null
                            && !TextUtils.isEmpty(pageConfig.getString("title"))) {
                        shareModel
                                .settitle(pageConfig.getString("title"));

                    } else {
                        // Without a config title, the first child node of the first <title>
                        // element is the title, and an empty or missing title element gives the
                        // default title.
                        Elements e = htmlDocument.getElementsByTag("title");

                        if (e != null && e.size() > 0) {
                            List<Node> nodeList = e.get(0).childNodes();
                            if (null != nodeList && nodeList.size() > 0) {
                                shareModel.settitle(nodeList.get(0)
                                        .toString().trim());
                            } else {
                                shareModel.settitle(getResources()
                                        .getString(R.string.share_title_tips));
                            }

                        } else {
                            shareModel.settitle(getResources().getString(
                                    R.string.share_title_tips));
                        }

                    }

                    // what carries the action type (0 to 3), arg1 the channel id or -1, and obj
                    // the filled model.
                    handler.obtainMessage(type, shareId, -1, shareModel)
                            .sendToTarget();
                } catch (Exception e1) {
                    // Any failure, including network errors, parse errors and missing config keys,
                    // reaches the handler as 404.
                    handler.obtainMessage(404).sendToTarget();
                    e1.printStackTrace();

                }

            }
        }).start();
    }

    /**
     * 从元素中获取图像地址
     *
     * @param crawlerVO
     * @param element
     */
    private void setImageFromElement(SharePublicAccountModel crawlerVO,
                                     Element element) {
        // Only the first child node is checked, because the loop always breaks after one pass: an
        // <img> with a src gives that src, and anything else gives the industry icon. An element
        // with no children leaves the image unchanged, and a null element gets the icon.
        if (element != null) {
            List<Node> nodeList = element.childNodes();
            for (int j = 0; j < nodeList.size(); j++) {
                Node node = nodeList.get(j);
                if (node instanceof Element) {
                    Element elementObj = (Element) node;
                    if ("img".equals(elementObj.tagName())) {
                        String imgSrc = elementObj.attr("src");
                        if (!TextUtils.isEmpty(imgSrc)) {
                            crawlerVO.setimgurl(imgSrc);
                        } else {
                            crawlerVO.setimgurl(IndustryUtil.getIndustryIconUrl());
                        }
                    } else {
                        crawlerVO.setimgurl(IndustryUtil.getIndustryIconUrl());
                    }
                } else {
                    crawlerVO.setimgurl(IndustryUtil.getIndustryIconUrl());
                }
                break;
            }
        } else {
            crawlerVO.setimgurl(IndustryUtil.getIndustryIconUrl());
        }

    }

    /**
     * 分享到分拨列表
     */
    private void sendToShiftList(SharePublicAccountModel shiftSendShareModel) {
        // The model is serialised to JSON and handed to the shift-send list as a json-type
        // message.
        String result = PublicAccountParser.getInstance().toJson(shiftSendShareModel);

        Intent intent = new Intent(WebViewActivity.this, ShiftSendListActivity_V2.class);

        intent.putExtra("keyShiftContent", result);

        intent.putExtra("keyShifType", NxinChatMessageTypeEnum.json.toString());
        startActivity(intent);

    }

    /**
     * 分享到圈子
     */
    private void shareToCircle(SharePublicAccountModel shareToCircleModel) {
        // The circle picker receives the model and from = 2.
        Intent sharIntent = new Intent(this, SelectCircleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareModel", shareToCircleModel);
        bundle.putInt("from", 2);
        sharIntent.putExtras(bundle);
        startActivity(sharIntent);
    }

    /**
     * 复制到剪切板
     */
    private void copyToClipboard(String url) {
        // Uses the text-only clipboard API and confirms with a toast.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(url);
        ToastUtil.showToastShort("已复制");
    }

    /**
     * 上传进度条
     */
    private void showUploadProgress() {
        // A new dialog is created on every call; dismissUploadProgress cancels whichever one was
        // created last.
        uploadProgressDialog = new UploadProgressDialog(mContext);
        uploadProgressDialog.show();
    }

    /**
     * 关闭上传进度条
     */
    private void dismissUploadProgress() {
        if (uploadProgressDialog != null) {
            uploadProgressDialog.cancel();
        }
    }

    /**
     * 刷新webView
     *
     * @param url
     */
    public void loadUrl(String url) {
        // Public entry to load an address; does nothing once the WebView has been destroyed.
        if (webView != null)
            webView.loadUrl(url);
    }

    public void onEventMainThread(LoginMsgEvent event) {
        // After a type 999 login event, the title bar is rebuilt and the current page is
        // reconfigured and reloaded, so it picks up the new login state.
        if (event.type == 999) {
            if (webView != null) {
                initTitleBarForSource();
                webView = WebViewConfigurator.getInstance().configure(webView, mContext);
                webView = WebViewConfigurator.getInstance().configure(webView, currentUrl, jsBridge);
                webView.loadUrl(currentUrl);
            }
        }
    }

    /**
     * 视频消息拍照回执
     */
    public void onEventMainThread(BaseChatMsgEvent event) {
        // Only jsVideoInfo events are handled: the recorded file path goes to the bridge for
        // upload, and a null event or type -1 is ignored.
        if (null == event || event.getEventType() == -1) {
            return;
        }
        if (event.getEventType() == event.jsVideoInfo) {
            String videoFilePath = event.getVideoPath();
            jsBridge.uploadVideoFile(videoFilePath);
        }
    }

    public void onEventMainThread(SimpleMsgEvent event) {
        // Type 1 reports success and type 3 failure, with the event's content, to the callback
        // named by event.mid under 19222; other types are ignored.
        if (event.type == 1) {
            jsBridge.postMessageWithData(1, "", "", event.mid, 19222, event.content);
        } else if (event.type == 3) {
            jsBridge.postMessageWithData(0, "-1", "", event.mid, 19222, event.content);
        }
    }

    public void onEventMainThread(WebviewEvent event) {
        switch (event.type) {
            case 0:
                // Pay result for the pending WxPayCallBackBean. 0 returns code 1 with appid,
                // partnerid and prepayid, -2 returns the cancel text with "-2", and any other
                // value returns errStr with "-1". With no pending call the event is ignored.
                WebJsInvoker.WxPayCallBackBean bean = jsBridge.getWxPayCallBack();
                if (bean == null) {
                    return;
                }
                switch (event.result) {
                    case 0://成功
                        JsonObject ParentJson = jsBridge.buildErrorJson(1, "", "");
                        JsonObject DataJson = new JsonObject();
                        DataJson.addProperty("appid", bean.appId);
                        DataJson.addProperty("partnerid", bean.partnerId);
                        DataJson.addProperty("prepayid", bean.prepayId);
                        ParentJson.add("data", DataJson);
                        jsBridge.evaluateJs(bean.functionName, ParentJson.toString());
                        break;
                    case -2://用户取消
                        JsonObject cancelJson = jsBridge.buildErrorJson(0, "用户取消", "-2");
                        jsBridge.evaluateJs(bean.functionName, cancelJson.toString());
                        break;
                    default://微信返回错误信息
                        JsonObject errorJson = jsBridge.buildErrorJson(0, event.errStr, "-1");
                        jsBridge.evaluateJs(bean.functionName, errorJson.toString());
                        break;
                }
                // Clearing the pending call means a repeated result event finds no bean and
                // returns without calling the page twice.
                jsBridge.setWxPayCallBack((WebJsInvoker.WxPayCallBackBean) null);
                break;
        }
    }

    /**
     * 处理Activity回调方法，按不同请求码处理回调数据
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param intent      数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result is first passed to UMShareAPI and ImagePicker, which call back through the
        // listener below. Then request codes are checked in order, then result codes 209 (QR scan)
        // and 210 (contact pick), and only then the file-chooser branches that depend on the
        // Android version.
        MyLogUtil.i(initTag() + "---onActivityResult--requestCode:" + requestCode
                + "--resultCode:" + resultCode);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        // Batch picks go to uploadImageList and failures go to batchChooseImage under 19230; the
        // other path requests a token and uploads, and its failures go to uploadImage2Qiniu under
        // 20002.
        ImagePicker resultActivityData = new ImagePicker(mContext);
        resultActivityData.setUploadImageListener(new ImagePicker.UploadImageListener() {
            @Override
            public void onImagesReady(int result, String error, List<String> imageList) {
                if (result == 1) {
                    jsBridge.uploadImageList(imageList);
                } else {
                    jsBridge.postMessage(result, "-1", error,
                            JSFunctionEnum.batchChooseImage.toString(), 19230);
                }
            }

            @Override
            public void onImagesReadyAlt(int result, String error, List<String> imageList) {
                if (result == 1) {
                    jsBridge.requestTokenAndUploadImages(imageList);
                } else {
                    jsBridge.postMessage(result, "-1", error,
                            JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);
                }
            }
        });
        resultActivityData.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick delivers null. A camera result without data delivers captureUri. The
        // callback is cleared either way.
        if (requestCode == FILE_CHOOSER_REQUEST) {
            if (null == fileUploadCallback)
                return;
            Uri result = null;
            if (resultCode == Activity.RESULT_OK) {
                result = (null == intent || null == intent.getData()) ? captureUri : intent.getData();
            }
            fileUploadCallback.onReceiveValue(result);
            fileUploadCallback = null;
        } else if (requestCode == DeviceUtil.REQUEST_PHOTOS) {
            // A picked photo goes to the bridge for cropping; cancel, null data or a null Uri all
            // report "没有选取图片" to chooseImage under 19001.
            if (resultCode == Activity.RESULT_OK) {
                if (null != intent) {
                    Uri originalUri = intent.getData();
                    if (originalUri != null) {
                        jsBridge.handleCroppedImage(originalUri);
                    } else {
                        jsBridge.postMessageWithData(0, "-1", "没有选取图片", JSFunctionEnum.chooseImage.toString(), 19001, "");
                    }

                } else {
                    jsBridge.postMessageWithData(0, "-1", "没有选取图片", JSFunctionEnum.chooseImage.toString(), 19001, "");
                }
            } else {
                jsBridge.postMessageWithData(0, "-1", "没有选取图片", JSFunctionEnum.chooseImage.toString(), 19001, "");
            }
        } else if (requestCode == DeviceUtil.REQUEST_CAMERA) {
            // The camera writes to the fixed cache path AppKeys.cacheCr, so the file is read from
            // there and not from the returned intent.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String filepath = AppKeys.cacheCr;
                    Uri tempUri = Uri.fromFile(new File(filepath));
                    if (tempUri != null) {
                        jsBridge.handleCroppedImage(tempUri);
                    } else {
                        jsBridge.postMessageWithData(0, "-1", "没有选取图片", JSFunctionEnum.chooseImage.toString(), 19001, "");
                    }
                } catch (Exception e) {
                    jsBridge.postMessageWithData(0, "-1", "没有选取图片", JSFunctionEnum.chooseImage.toString(), 19001, "");
                    e.printStackTrace();
                }
            } else {
                jsBridge.postMessageWithData(0, "-1", "没有选取图片", JSFunctionEnum.chooseImage.toString(), 19001, "");
            }
        } else if (requestCode == DeviceUtil.REQUEST_QINIU_CAMERA_BATCH) {
            // Same cache file as the camera branch, but it is uploaded directly, and failures
            // report to uploadImage2Qiniu under 20002.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String filepath = AppKeys.cacheCr;
                    Uri tempUri = Uri.fromFile(new File(filepath));
                    if (tempUri != null) {
                        jsBridge.uploadImageToQiniu(tempUri);
                    } else {
                        jsBridge.postMessage(0, "-1", "没有选取图片", JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);

                    }
                } catch (Exception e) {
                    jsBridge.postMessage(0, "-1", "没有选取图片", JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);
                    e.printStackTrace();
                }
            } else {
                jsBridge.postMessage(0, "-1", "没有选取图片", JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);
            }
        } else if (requestCode == DeviceUtil.REQUEST_MEDIA) {
            // 选取本地视频
            if (resultCode == Activity.RESULT_OK) {
                // The progress dialog opens before the path lookup; the file name is the text
                // after the last slash, so "/sdcard/DCIM/a.mp4" gives "a.mp4". videoModel must
                // already be set by notifyChanged 19120.
                if (null != intent) {
                    Uri originalUri = intent.getData();

                    if (originalUri != null) {
                        try {
                            showUploadProgress();
                            String path = ImageUtil.getImageAbsolutePath(mContext, originalUri);
                            if (!(path == null)) {
                                String file_name = path.substring(path.lastIndexOf("/") + 1);
                                videoModel.path = path;
                                videoModel.fileName = file_name;
                                uploadManager.uploadVideoChecked(videoModel);
                            } else {
                                jsBridge.postMessageWithData(0, "-1", "媒体获取错误", JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, "");
                            }
                        } catch (Exception e) {
                            MyLogUtil.i(e.getMessage() + "[七牛closeProgressBarDialog]");
                            dismissUploadProgress();
                            e.printStackTrace();
                            jsBridge.postMessageWithData(0, "-1", e.getMessage(), JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, "");
                        }
                    } else {
                        jsBridge.postMessageWithData(0, "-1", "没有选取媒体", JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, "");
                    }

                } else {
                    jsBridge.postMessageWithData(0, "-1", "没有选取媒体", JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, "");
                }
            } else {
                jsBridge.postMessageWithData(0, "-1", "没有选取媒体", JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, "");
            }
        } else if (requestCode == 3004) {
            // 活体检测回调
            handleFaceResult(resultCode, intent);
        } else if (resultCode == 209) {
            // 二维码扫描返回
            String msg = intent.getStringExtra("i1");
            // The scan text comes in the "i1" extra: a non-empty value is sent with code 1, and an
            // empty or missing one reports failure, both to sweepQrcode under 19116.
            if (!TextUtils.isEmpty(msg)) {
                jsBridge.postMessageWithData(1, "", "", JSFunctionEnum.sweepQrcode.toString(), 19116, msg);
            } else {
                jsBridge.postMessage(0, "-1", "没有获取到信息", JSFunctionEnum.sweepQrcode.toString(), 19116);
            }
        } else if (resultCode == 210) {
            // 选择联系人
            jsBridge.postMessage(intent.getIntExtra("from", 0), "", "", JSFunctionEnum.sendToContact.toString(), 19117);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // With version KITKAT or lower, this branch answers the single-Uri callback: cancel
            // gives null, no intent gives captureUri, and otherwise the data Uri is sent. Other
            // requests go to the superclass.
            if (requestCode == FILE_CHOOSER_REQUEST && fileUploadCallback != null) {
                if (requestCode == FILE_CHOOSER_REQUEST && fileUploadCallback != null) {
                    Uri result = null;
                    if (resultCode != Activity.RESULT_OK) {
                        result = null;
                    } else {
                        try {
                            if (null == intent) {
                                result = captureUri;
                            } else {
                                result = intent.getData();
                            }
                        } catch (Exception e) {
                            MyLogUtil.e("activity :" + e);
                        }
                    }
                    fileUploadCallback.onReceiveValue(result);
                    fileUploadCallback = null;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        } else {
            if (requestCode == FILE_ARRAY_REQUEST && fileArrayUploadCallback != null) {
                // On newer versions the array callback always gets a value: one Uri when the pick
                // succeeded, otherwise an empty array, and it is then cleared.
                Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
                if (result != null) {
                    fileArrayUploadCallback.onReceiveValue(new Uri[]{result});
                } else {
                    fileArrayUploadCallback.onReceiveValue(new Uri[0]);
                }
                fileArrayUploadCallback = null;
            }
        }

    }

    /**
     * 点击back键，进行webview的返回，主要判断是否要弹出确定对话框<br/>
     * 扫一扫打开
     */
    @Override
    public void onBackPressed() {
        // Source 6 always closes and source 5 returns to the scanner. An address that contains
        // "mail" but not "qlw" closes without walking history. Otherwise back steps through
        // WebView history and closes at its start.
        if (sourceType == 6) {
            finishWithExitDialog();
        } else if (sourceType == 5) {
            openScanner();
        } else if (!TextUtils.isEmpty(currentUrl)) {
            if (currentUrl.contains("mail")
                    && !currentUrl.contains("qlw")) {
                finishWithExitDialog();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finishWithExitDialog();
                }
            }
        } else {
            finishWithExitDialog();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the share API and any open dialogs, then destroys the WebView, all before the
        // superclass teardown.
        UMShareAPI.get(this).release();
        // 移除对话框
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (uploadProgressDialog != null) {
            uploadProgressDialog.dismiss();
        }
        destroyWebView();
        super.onDestroy();
    }

    private void destroyWebView() {
        // Removes the WebView from its container before destroying it; webView is set to null so
        // pending runnables, events and handler messages that check it do nothing.
        synchronized (this) {
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        }
    }


    /*handle the face detect result,if success,then upload the image resource */
    private void handleFaceResult(int resultCode, Intent intent) {
        // A null intent or a false faceResult reports failure to livenessDetect under 20005, using
        // faceMessage when it is present and collect_failure otherwise.
        String errorMsg = getString(R.string.collect_failure);
        if (intent == null) {
            jsBridge.postMessageWithData(0, "-1", errorMsg, JSFunctionEnum.livenessDetect.toString(), 20005, "");
            return;
        }
        String resultMessage = intent.getStringExtra("faceMessage");
        boolean faceResult = intent.getBooleanExtra("faceResult", false);
        byte[] faceImageByte = intent.getByteArrayExtra("faceImage");
        if (resultMessage == null) {
            resultMessage = errorMsg;
        }

        if (!faceResult) {
            jsBridge.postMessageWithData(0, "-1", resultMessage, JSFunctionEnum.livenessDetect.toString(), 20005, "");
            return;
        }
        // The face bytes are decoded and saved to tempDir as "collect_face_<millis>.jpg", then
        // uploaded with request code 6, which networkCallBack case 6 answers; a save or upload
        // error reports failure instead.
        Bitmap bitmap = BitmapFactory.decodeByteArray(faceImageByte, 0, faceImageByte.length);
        String filePath = AppKeys.tempDir + "collect_face_" + System.currentTimeMillis() + ".jpg";
        try {
            File file = ImageUtil.saveBitmapFile(bitmap, filePath);
            showProgressBar(R.string.uploading, true);
            uploadFileWithSource(6, null, file, "phone");
        } catch (Exception e) {
            e.printStackTrace();
            jsBridge.postMessageWithData(0, "-1", resultMessage, JSFunctionEnum.livenessDetect.toString(), 20005, "");
            return;
        }

    }

}
