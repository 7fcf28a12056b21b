/*
 * Runs the long-press menu for an image. showImageShareDialog copies the image source and chat
 * details from a Bundle into fields of one shared instance and shows a list dialog. It then tries
 * to decode a QR code from the image and, if it finds one, swaps in a longer item list. Each
 * chosen item leads to sharing (to other apps, the circle, friends or the collection), saving the
 * file, opening the decoded QR content or deleting the chat message. Server replies all return to
 * networkCallBack, which branches on the request code chosen when sending: 1 for share reports, 2
 * and 3 for collections, 4 for QR link checks. Because every step reads the shared fields, each
 * action works on the values from the latest showImageShareDialog call.
 */
package com.dorravex.OAConnect.util.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.AdapterPopMenuDialogUtil;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.data.OrcUrlInterfaceEnum;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.SharePublicAccountModel;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.eventbus.domain.ChatRoomMsgEvent;
import com.dorravex.OAConnect.network.NetworkCallBack;
import com.dorravex.OAConnect.network.RequestHelper;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.qrcode.QRCodeDecoder;
import com.dorravex.OAConnect.qrcode.QrCodeNavigator;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.thirdparty.glide.CacheLoadListener;
import com.dorravex.OAConnect.ui.circle.SelectCircleActivity;
import com.dorravex.OAConnect.ui.group.GroupApplyJoinActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.dorravex.OAConnect.util.CircleUtil;
import com.dorravex.OAConnect.util.FileUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.RegexURLUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.UIUtil;
import com.dorravex.OAConnect.view.dialog.ButtonDialog;
import com.dorravex.OAConnect.webbrowse.ShareManager;
import com.dorravex.OAConnect.webbrowse.callback.ShareCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.UUID;

/**
 * Description :图片分享工具类
 */
public class ImageShareUtils implements NetworkCallBack {

    /**
     * Lazily created single instance. It is volatile so that the double-checked creation in
     * getInstance hands other threads a fully constructed object.
     */
    private static volatile ImageShareUtils imageShareUtils;
    /**
     * Menu helper taken from the Bundle for chat sources only; it is used only to show the
     * delete-message confirmation.
     */
    private AdapterPopMenuDialogUtil popMenuDialog;
    /**
     * mPosition, list, chatTalkType and chatMsg are overwritten only when the source is single,
     * group or public, and are passed unchanged to showDeleteMsgConfirmDialog.
     */
    private int mPosition;
    private List<BaseChatMessage> list;
    private BaseChatEnumType chatTalkType;
    private BaseChatMessage chatMsg;
    /**
     * Room of the message, used in collectMessageImage to look up the sender among group members.
     */
    private String roomId;
    /**
     * Stored as originId when a circle or note image is collected.
     */
    private String fromArchiveId;
    private String userName;
    private String userImage;
    /**
     * Replaced by each new request. networkCallBack case 4 reads its context, so it refers to
     * whichever helper was created last.
     */
    private RequestHelper requestHelper;
    /**
     * Collection record awaiting the server reply; networkCallBack stores it in CollectionDao on
     * request codes 2 and 3.
     */
    private CollectionModel model;
    /**
     * Either a data URI with a base64 payload, an http(s) address or a local file path; each
     * branch below checks which form it has.
     */
    private String imageUrl;
    private String fromJId;
    /**
     * The Bundle "type" value. single, group and public mark chat screens; h5, circle, note and
     * collect select other share and collect paths.
     */
    private String source;
    /**
     * Must be an Activity for the share flow, which casts it when checking installed apps.
     */
    private Context context;
    /**
     * Text decoded from the image by recognizeQR and read later by identifyQRCode; an empty value
     * means no code was found.
     */
    private String qrCodeResult;

    /**
     * Double-checked locking: the first null test skips the lock once the instance exists, and the
     * second stops two threads that both passed the first test from each creating one.
     */
    public static ImageShareUtils getInstance() {
        if (imageShareUtils == null) {
            synchronized (ImageShareUtils.class) {
                if (imageShareUtils == null) {
                    imageShareUtils = new ImageShareUtils();
                }
            }
        }

        return imageShareUtils;
    }

    /**
     * With a null bundle, the fields keep the values from the previous call. Opening the dialog
     * and starting QR detection happen together: the list shown first has no QR item, and
     * recognizeQR may replace it after the bitmap is ready.
     */
    public void showImageShareDialog(final Context context, Bundle bundle) {
        this.context = context;
        final String[] itemArray;
        if (bundle != null) {
            source = bundle.getString("type");
            imageUrl = bundle.getString("imageUri");
            fromJId = bundle.getString("fromJId");
            roomId = bundle.getString("roomId");
            fromArchiveId = bundle.getString("ArchiveId");
            userName = bundle.getString("UserName");
            userImage = bundle.getString("UserIcon");
            // Chat extras are read only for chat sources, so other screens never need to supply
            // them.
            if ("single".equals(source) || "group".equals(source) || "public".equals(source)) {
                mPosition = bundle.getInt("position");
                chatTalkType = (BaseChatEnumType) bundle.getSerializable("chatTalkType");
                chatMsg = (BaseChatMessage) bundle.getSerializable("chatMsg");
                list = (List<BaseChatMessage>) bundle.getSerializable("chatMsgList");
                popMenuDialog = (AdapterPopMenuDialogUtil) bundle.getSerializable("menuDailogDAL");
            }
        }
        // The large-image viewer and non-chat screens share list a; chat screens get list c, which
        // includes the delete entry.
        if (context instanceof ImageShowBigActivity) {
            //从大图进入(显示全部选项)
            itemArray = context.getResources().getStringArray(R.array.image_share_item_names_a);
        } else if ("single".equals(source) || "group".equals(source) || "public".equals(source)) {
            //从聊天界面进入
            itemArray = context.getResources().getStringArray(R.array.image_share_item_names_c);
        } else {
            //其他界面进入
            itemArray = context.getResources().getStringArray(R.array.image_share_item_names_a);
        }
        // Items 0 and 1 are matched by position. Items 2 and 3 are also matched by text, because
        // the delete entry is accepted at index 2 or at index 3, so its position can shift once a
        // QR item is added.
        final MaterialDialog imageShareDialog = DialogHelper.showList(context, itemArray, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                switch (position) {
                    case 0:
                        //分享
                        showShareDialog();
                        break;
                    case 1:
                        //存储图片
                        if (imageUrl.startsWith("data:image/")) {
                            String path = saveImageBase64();
                            if (!TextUtils.isEmpty(path)) {
                                // saveImageBase64 shows its own failure toast and returns an empty
                                // path, so success is reported only for a non-empty path.
                                ToastUtil.showToastLong("图片已存至" + AppKeys.imageDir + "目录下");
                            }
                        } else {
                            saveImageUrl();
                        }
                        break;
                    case 2:
                        //识别图中二维码
                        if ("识别图中二维码".equals(text)) {
                            identifyQRCode();
                        } else if ("删除".equals(text) && ("single".equals(source) || "group".equals(source) || "public".equals(source))) {
                            //从聊天界面进入才有删除选项
                            if (popMenuDialog != null) {
                                popMenuDialog.showDeleteMsgConfirmDialog(chatTalkType, list, chatMsg, mPosition);
                            }
                        }
                        break;
                    case 3:
                        //从聊天界面进入才有删除选项
                        if ("删除".equals(text) && ("single".equals(source) || "group".equals(source) || "public".equals(source))) {
                            if (popMenuDialog != null) {
                                popMenuDialog.showDeleteMsgConfirmDialog(chatTalkType, list, chatMsg, mPosition);
                            }
                        }
                        break;
                }
            }
        });

        // A separate copy is used so that adding the file prefix does not alter imageUrl, which
        // later save and share actions still need.
        String loadImageUrl = imageUrl;
        if (!TextUtils.isEmpty(loadImageUrl)) {
            // Detecting a code in a data URI decodes the payload in memory, so no file is written
            // until the user chooses to save the image.
            if (imageUrl.startsWith("data:image/")) {
                // The payload begins right after the eight-character marker; without the marker no
                // decoding is tried and the first list stays.
                int symbolIndex = imageUrl.indexOf(";base64,");
                if (symbolIndex >= 0) {
                    try {
                        // Base64.decode throws IllegalArgumentException on malformed input, which
                        // the catch below absorbs.
                        byte[] imgBaseBytes = Base64.decode(imageUrl.substring(symbolIndex + ";base64,".length()), Base64.DEFAULT);
                        Bitmap imgBaseBitmap = BitmapFactory.decodeByteArray(imgBaseBytes, 0, imgBaseBytes.length);
                        recognizeQR(imgBaseBitmap, context, imageShareDialog);
                    } catch (IllegalArgumentException e) {
                        // Not decodable; the first list stays.
                    }
                }
            } else {
                // Values that are not http addresses are treated as local paths and given a file
                // scheme so that Glide reads them from disk.
                if (!RegexURLUtil.IsHttp(loadImageUrl)) {
                    loadImageUrl = "file:///" + loadImageUrl;
                }

                // Recognition runs when Glide delivers the bitmap, which can be after the dialog
                // is already on screen; its items are then updated in place.
                GlideUtils.loadImageWithTarget(context, loadImageUrl, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        recognizeQR(bitmap, context, imageShareDialog);
                    }
                });
            }
        }
    }

    //识别图中二维码
    private void recognizeQR(Bitmap bitmap, Context context, MaterialDialog imageShareDialog) {
        // The result is kept in a field so that identifyQRCode can act on it later without
        // decoding again. When the result is empty, the list shown first stays.
        qrCodeResult = QRCodeDecoder.decode(bitmap);
        MyLogUtil.i("ImageShareUtils---" + "qrCodeResult:" + qrCodeResult);
        String[] itemArray;
        if (!TextUtils.isEmpty(qrCodeResult)) {
            //是否识别出二维码
            if (context instanceof ImageShowBigActivity) {
                //从大图进入(显示全部选项)
                itemArray = context.getResources().getStringArray(R.array.image_share_item_names_b);
            } else if ("single".equals(source) || "group".equals(source) || "public".equals(source)) {
                //从聊天界面进入
                itemArray = context.getResources().getStringArray(R.array.image_share_item_names_d);
            } else {
                //其他界面进入
                itemArray = context.getResources().getStringArray(R.array.image_share_item_names_b);
            }
            // Replaces the items of the open dialog. In the chat list d, the delete entry stays
            // reachable through the text check in onSelection.
            imageShareDialog.setItems(itemArray);
        }
    }

    /**
     * The third ButtonDialog argument is true only when the source is "collect". actionId 1 means
     * an outside app; actionId 2 means an in-app target.
     */
    private void showShareDialog() {
        new ButtonDialog(context, 10, "", "collect".equals(source) ? true : false, false, new ButtonDialog.ShareDialogListener() {
            @Override
            public void onButtonClick(int actionId, int type) {
                if (actionId == 1) {
                    if (type == 0 || type == 1) {
                        // Types 0 and 1 need the WeChat client and types 2 and 3 need QQ; the
                        // share is dropped with a toast if the client is missing. Other types are
                        // not checked.
                        if (!UMShareAPI.get(context).isInstall((Activity) context, SHARE_MEDIA.WEIXIN)) {
                            ToastUtil.showToastLong(context.getString(R.string.login_no_wx_client_warning));
                            return;
                        }
                    } else if (type == 2 || type == 3) {
                        if (!UMShareAPI.get(context).isInstall((Activity) context, SHARE_MEDIA.QQ)) {
                            ToastUtil.showToastLong(context.getString(R.string.login_no_qq_client_warning));
                            return;
                        }
                    }

                    // The model carries the original imageUrl, not a copied file.
                    SharePublicAccountModel shareModel = new SharePublicAccountModel();
                    shareModel.setShareType(2);
                    shareModel.setimgurl(imageUrl);

                    ShareManager shareManager = new ShareManager(context);
                    shareManager.setShareCallback(new ShareCallback() {
                        @Override
                        public void sendShareHandler(int shareType, String resultCode, String resultMessage, String extraInfo, int shareNum) {}

                        @Override
                        public void sendShareHandler(int shareType, String resultCode, String resultMessage, String extraInfo, int shareNum, String productcode) {}

                        // ShareManager passes back share attributes, which are reported under
                        // request code 1; networkCallBack case 1 then shows the returned tips.
                        @Override
                        public void callShareHttpPost(JsonObject attrsObj) {
                            requestHelper = new RequestHelper(context, ImageShareUtils.this);
                            JsonObject data = ResponseParser.buildRequest("017001", 2, attrsObj, null);
                            requestHelper.sendRequest(1, null, data);
                        }
                    });
                    shareManager.share(shareModel, type, false);
                } else if (actionId == 2) {
                    switch (type) {
                        case 0://分享至朋友圈
                            shareImageToCircle();
                            break;
                        case 1://分享给好友
                            shareImageToFriend();
                            break;
                        case 2://收藏
                            // Chat and h5 sources collect as a message, with a lookup of the
                            // sender's name and icon. Circle and note sources collect with the
                            // post author fields. Any other source does nothing.
                            if ("single".equals(source) || "group".equals(source) || "public".equals(source) || "h5".equals(source)) {
                                collectMessageImage();
                            } else if ("circle".equals(source) || "note".equals(source)) {
                                collectPostImage();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }).show();
    }

    //保存base64位图片
    private String saveImageBase64() {
        // Returns "" and shows a toast when the marker is missing. The file name uses the current
        // milliseconds, so separate saves get distinct names.
        int symbolIndex = imageUrl.indexOf(";base64,");
        if (symbolIndex < 0) {
            ToastUtil.showToastShort(context.getString(R.string.image_get_fail_warning));
            return "";
        }

        String newBase64String = imageUrl.substring(symbolIndex + ";base64,".length());
        String path = AppKeys.imageDir + "yu_export_" + System.currentTimeMillis() + ".jpg";
        ImageUtil.saveBase64ImageToFile(newBase64String, path);

        return path;
    }

    //保存网络图片
    private void saveImageUrl() {
        // Glide first caches the image and reports the cache path; an empty path means the
        // download failed.
        GlideUtils.loadImageToCacheFile(context, imageUrl, new CacheLoadListener<String>() {
            @Override
            public void onLoadComplete(String cachePath) {
                if (TextUtils.isEmpty(cachePath)) {
                    ToastUtil.showToastShort(context.getString(R.string.image_get_fail_warning));
                    return;
                }

                String path = AppKeys.imageDir + "yu_export_" + System.currentTimeMillis() + ".jpg";
                boolean isSuccess = ImageCutUtil.copyFile(cachePath, path);
                if (isSuccess) {
                    ToastUtil.showToastLong("图片已存至" + AppKeys.imageDir + "目录下");
                    // Tells the media scanner about the new file so that galleries can list it.
                    FileUtil.noticeMediaScanner(path);
                } else {
                    ToastUtil.showToastShort(context.getString(R.string.image_save_fail_warning));
                }
            }
        });
    }

    //分享至朋友圈
    private void shareImageToCircle() {
        // Users whose profile needs completing get a prompt instead of the share.
        if (CircleUtil.needCompleteInfo()) {
            CircleUtil.showCompleteInfoDialog(context, R.string.user_perfect_info_share_warning);
        } else {
            final SharePublicAccountModel shareModel = new SharePublicAccountModel();
            shareModel.setShareType(2);
            GlideUtils.loadImageToCacheFile(context, imageUrl, new CacheLoadListener<String>() {
                @Override
                public void onLoadComplete(String cachePath) {
                    String path = AppKeys.tempDir + "yu_share_" + System.currentTimeMillis() + ".jpg";
                    // The copy goes to the temp directory, and the image path is set on the model
                    // only when the copy succeeds. SelectCircleActivity starts in either case,
                    // with from = 2.
                    boolean isSuccess = ImageCutUtil.copyFile(cachePath, path);
                    if (isSuccess) {
                        shareModel.setimgurl(path);
                    }

                    Intent sharIntent = new Intent(context, SelectCircleActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("shareModel", shareModel);
                    b.putInt("from", 2);
                    sharIntent.putExtras(b);
                    context.startActivity(sharIntent);
                }
            });
        }
    }

    //分享至好友
    private void shareImageToFriend() {
        // Forwards the image address itself as the message content, with an empty file path; an
        // empty imageUrl does nothing.
        if (!TextUtils.isEmpty(imageUrl)) {
            Intent shiftSend = new Intent(context, ShiftSendListActivity_V2.class);
            shiftSend.putExtra("keyShifType", NxinChatMessageTypeEnum.img.toString());
            shiftSend.putExtra("keyShiftContent", imageUrl);
            shiftSend.putExtra("keyShiftFilePath", "");
            context.startActivity(shiftSend);
        }
    }

    //聊天界面图片收藏
    private void collectMessageImage() {
        // The request and the local record depend on the server reply, so collecting stops early
        // when there is no network.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            ToastUtil.showToastShort(context.getString(R.string.net_error));
            return;
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            // A random UUID with its dashes removed gives a 32-character hex ID, shared by the
            // request and the local record.
            String collectID = UUID.randomUUID().toString().replace("-", "");//收藏的ID，唯一标识
            int collectType = 4;
            int msgType = 3;

            JsonObject collectObject = new JsonObject();
            collectObject.addProperty("collectID", collectID);
            collectObject.addProperty("collectType", collectType);//收藏类型
            collectObject.addProperty("originId", fromJId);//消息发送者JID

            model = new CollectionModel();
            model.collectID = collectID;
            model.collectType = collectType;
            model.msgType = msgType;
            model.imgUrl = imageUrl;
            model.originId = fromJId;

            // Sender lookup order: the logged-in user when the JID is their own; otherwise a
            // contact that has both a name and an icon; otherwise, in group chats, the active room
            // member. For example, a group sender not in contacts but found in the member table
            // gets the member's name and icon.
            if (!TextUtils.isEmpty(fromJId)) {
                if (fromJId.equals(LoginConfigStore.load().getJID())) {
                    String nickName = LoginConfigStore.load().getNickname();
                    String userImage = LoginConfigStore.load().getUserLogoPath();
                    collectObject.addProperty("originName", nickName);//消息发送者原始昵称
                    collectObject.addProperty("originImg", userImage);//消息发送者原始头像
                    model.originName = nickName;
                    model.originImg = userImage;
                } else {
                    Contacts_Model contacts_model = ContactsDao.getInstance().findByJidExact(fromJId);
                    // A contact missing either its name or its icon is treated like an unknown
                    // contact, so the member table is tried instead.
                    if (contacts_model == null || TextUtils.isEmpty(contacts_model.getContacts_showName()) || TextUtils.isEmpty(contacts_model.getHeadIcon())) {
                        if ("group".equals(source)) {
                            ChatRoomMemberModel memberModel = GroupMemberDao.getInstance().findActiveMember(roomId, fromJId);
                            if (memberModel != null) {
                                String nickName = memberModel.getmember_name();
                                String userImage = memberModel.getmember_headico();
                                collectObject.addProperty("originName", nickName);//消息发送者原始昵称
                                collectObject.addProperty("originImg", userImage);//消息发送者原始头像
                                model.originName = nickName;
                                model.originImg = userImage;
                            }
                        }
                    } else {
                        collectObject.addProperty("originName", contacts_model.getContacts_showName());//消息发送者原始昵称
                        collectObject.addProperty("originImg", contacts_model.getHeadIcon());//消息发送者原始头像
                        model.originName = contacts_model.getContacts_showName();
                        model.originImg = contacts_model.getHeadIcon();
                    }
                }
            }
            // The own-account fallback applies only when both name and icon are still empty; if
            // just one was found, it is kept as is.
            if (StringUtil.empty(model.originName) && StringUtil.empty(model.originImg)) {
                String nickName = LoginConfigStore.load().getNickname();
                String userImage = LoginConfigStore.load().getUserLogoPath();
                collectObject.addProperty("originName", nickName);//消息发送者原始昵称
                collectObject.addProperty("originImg", userImage);//消息发送者原始头像
                model.originName = nickName;
                model.originImg = userImage;
            }

            // The body nests as collect, then a one-element array, then an object whose data holds
            // msgType and a data object with the url.
            JsonObject dataObject = new JsonObject();
            dataObject.addProperty("url", imageUrl);

            JsonObject data = new JsonObject();
            data.addProperty("msgType", msgType);
            data.add("data", dataObject);

            // One timestamp string goes into both the request and the model, so the stored record
            // matches what the server received.
            String dateTime = System.currentTimeMillis() + "";//收藏操作的时间
            collectObject.addProperty("datetime", dateTime);//收藏操作的时间
            collectObject.add("data", data);
            JsonArray array = new JsonArray();
            array.add(collectObject);

            JsonObject attrsObj = new JsonObject();
            attrsObj.add("collect", array);

            model.datetime = dateTime;
            // The stored data field is the same JSON that was sent, serialised to a string.
            model.data = data.toString();

            // The model is bound to this request's callback until the response arrives. It is
            // written to the local database only under request code 2 in networkCallBack.
            requestHelper = new RequestHelper(context, collectCallBack(model));
            JsonObject body = ResponseParser.buildRequest("026001", 2, null, attrsObj);
            // Request code 2 brings the reply to the collection branch of networkCallBack. The log
            // line below rebuilds the request only to print it.
            requestHelper.sendRequest(2, null, body);
            MyLogUtil.i("" + ResponseParser.buildRequest("026001", 2, null, attrsObj));
        }
    }

    //帖子图片收藏
    private void collectPostImage() {
        // Same request shape as collectMessageImage, but the origin comes directly from the post
        // fields with no lookup. It is sent under request code 3, which networkCallBack handles
        // exactly like 2.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            ToastUtil.showToastShort(context.getString(R.string.net_error));
            return;
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            String collectID = UUID.randomUUID().toString().replace("-", "");//收藏的ID，唯一标识
            int collectType = 4;
            int msgType = 3;

            String dateTime = System.currentTimeMillis() + "";//收藏操作的时间
            JsonObject collectObject = new JsonObject();
            collectObject.addProperty("collectID", collectID);
            collectObject.addProperty("collectType", collectType);
            collectObject.addProperty("originId", fromArchiveId);//圈子帖子的id
            collectObject.addProperty("originName", userName);//消息发送者原始昵称
            collectObject.addProperty("originImg", userImage);//消息发送者原始头像
            collectObject.addProperty("datetime", dateTime);//收藏操作的时间

            JsonObject dataObject = new JsonObject();
            dataObject.addProperty("url", imageUrl);

            JsonObject data = new JsonObject();
            data.addProperty("msgType", msgType);
            data.add("data", dataObject);

            collectObject.add("data", data);
            JsonArray array = new JsonArray();
            array.add(collectObject);

            JsonObject attrObj = new JsonObject();
            attrObj.add("collect", array);

            model = new CollectionModel();
            model.collectID = collectID;
            model.collectType = collectType;
            model.msgType = msgType;
            model.imgUrl = imageUrl;
            model.originId = fromArchiveId;
            model.originName = userName;
            model.originImg = userImage;
            model.datetime = dateTime;
            model.data = data.toString();

            requestHelper = new RequestHelper(context, collectCallBack(model));
            JsonObject body = ResponseParser.buildRequest("026001", 2, null, attrObj);
            requestHelper.sendRequest(3, null, body);
            MyLogUtil.i("" + ResponseParser.buildRequest("026001", 2, null, attrObj));
        }
    }

    /**
     * Wraps this instance's callback and puts back the model captured when the request was sent
     * before dispatching. If a second collection starts before the first reply arrives, the reply
     * still stores its own record rather than the newer one.
     */
    private NetworkCallBack collectCallBack(final CollectionModel collectModel) {
        return new NetworkCallBack() {
            @Override
            public void networkCallBack(ResponseEnvelope message) {
                model = collectModel;
                ImageShareUtils.this.networkCallBack(message);
            }
        };
    }

    //二维码识别
    private void identifyQRCode() {
        // Text containing "http" counts as a link. Company links are either group invites, checked
        // by the server, or opened in a web view. Other links are shown in a dialog, and plain
        // text is shown as a toast.
        if (!TextUtils.isEmpty(qrCodeResult)) {
            if (qrCodeResult.toLowerCase().contains("http") || qrCodeResult.toLowerCase().contains("https")) {
                //是否是域内URL
                if (RegexURLUtil.isCompanyURl(qrCodeResult)) {
                    //判断扫描结果是否包含分享加群链接
                    if (qrCodeResult.contains("qr/grp")) {
                        // Everything after the first "=" is the Base64-encoded room ID; for a link
                        // ending in "?g=XYZ" the encoded part is "XYZ".
                        int i = qrCodeResult.indexOf("=");
                        String groupId = qrCodeResult.substring(i + 1);
                        // A room already stored locally is opened directly. Otherwise the
                        // join-application screen opens with joinType 3.
                        if (ChatRoomDao.getInstance().existsRoom(StringUtil.DeCodeBase64String(groupId))) {
                            EventBus.getDefault().post(new ChatRoomMsgEvent("", "", null, 4));
                            Intent intent = new Intent(context, GroupChatActivity.class);
                            intent.putExtra("chatRoomID", StringUtil.DeCodeBase64String(groupId));
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, GroupApplyJoinActivity.class);
                            intent.putExtra("roomId", StringUtil.DeCodeBase64String(groupId));
                            intent.putExtra("joinType", 3);
                            context.startActivity(intent);
                        }
                    } else if (!QrCodeNavigator.getInstance().isNotPublicUrl(qrCodeResult)) {
                        checkQRCodeUrl(context, qrCodeResult);
                    } else {
                        QrCodeNavigator.getInstance().openWebView(context, "二维码扫描内容", qrCodeResult, 1);
                    }
                } else {
                    UIUtil.showDialog(context, qrCodeResult);
                }
            } else {
                ToastUtil.showToastShort(qrCodeResult);
            }
        }
    }

    //校验二维码URL
    private void checkQRCodeUrl(Context context, String url) {
        // The action name in the link picks the server method. The part after the first "=" is
        // Base64-decoded and sent as the code.
        String methodName = "";
        int i = url.indexOf("=");
        String newUrl = url.substring(i + 1);
        if (url.contains("scanUserInfo.action")) {
            //是否符合成员二维码地址规范
            methodName = "011002";
        } else if (url.contains("scanPublicAccount.action")) {
            //是否符合公众号二维码地址规范
            methodName = "011001";
        }
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("code", StringUtil.DeCodeBase64String(newUrl));
        requestHelper = new RequestHelper(context, this);
        JsonObject data = ResponseParser.buildRequest(methodName, 1, attrsObj, null);
        // Request code 4 shows the progress text while waiting, and its reply is handled by
        // networkCallBack case 4.
        requestHelper.sendRequest(4, context.getString(R.string.progress_load), data);
        MyLogUtil.i("" + ResponseParser.buildRequest(methodName, 1, attrsObj, null));
    }

    @Override
    public void networkCallBack(ResponseEnvelope message) {
        JsonObject attrsObject;
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    String tip = "";
                    attrsObject = message.response.attrs;
                    // The tip joins integralTip and growthTip with three spaces. With only
                    // growthTip present, it starts with those three spaces.
                    if (attrsObject.has("integralTip")) {
                        String integralTip = attrsObject.get("integralTip").getAsString();
                        tip = integralTip;
                    }
                    if (attrsObject.has("growthTip")) {
                        String growthTip = attrsObject.get("growthTip").getAsString();
                        tip = tip + "   " + growthTip;
                    }
                    ToastUtil.showToastSharedSuccess(context, tip);
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 2:
            case 3:
                if (message.response.code == 0) {
                    // Marked as synced before the insert, because the server has already accepted
                    // the record.
                    model.isSync = 1;
                    CollectionDao.getInstance().insert(model);
                    ToastUtil.showToastShort("收藏成功");
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 4:
                if (message.response.code == 0) {
                    attrsObject = message.response.attrs;
                    // The returned type selects a public account or a contact, each opened by the
                    // returned id. Other types do nothing.
                    if (attrsObject.get("type").getAsString().equals(OrcUrlInterfaceEnum.publicURL.getType())) {
                        QrCodeNavigator.getInstance().openPublicAccount(requestHelper.context, attrsObject.get("id").getAsString());
                    } else if (attrsObject.get("type").getAsString().equals(OrcUrlInterfaceEnum.personURL.getType())) {
                        QrCodeNavigator.getInstance().openContact(requestHelper.context, attrsObject.get("id").getAsString());
                    }
                } else if (message.response.code == 1) {
                    attrsObject = message.response.attrs;
                    QrCodeNavigator.getInstance().openWebView(requestHelper.context, "", attrsObject.get("url").getAsString(), 1);
                } else if (message.response.code == 2) {
                    attrsObject = message.response.attrs;
                    QrCodeNavigator.getInstance().openWebView(requestHelper.context, "", attrsObject.get("url").getAsString(), 1);
                } else if (message.response.code == 5) {
                    QrCodeNavigator.getInstance().openWebView(requestHelper.context, "", "http://portal.example/", 1);
                }
                break;
        }
    }
}
