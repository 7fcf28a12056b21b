/*
 * Lets the user set an avatar and a nickname. Tapping the avatar asks for camera and storage
 * permission, offers camera or gallery, crops the picture and uploads it. The returned URLs are
 * then sent back to the server and saved locally. Tapping next checks the locally saved avatar URL
 * and the nickname before submitting the nickname. Replies arrive in networkCallBack by request
 * code: 1 is the file upload, 2 is the portrait update it triggers, and 3 is the nickname update.
 * The two portrait fields carry the upload result from reply 1 into the handler for reply 2.
 */
package com.dorravex.OAConnect.ui.server;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.eventbus.domain.UserPerfectInfoMsgEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkUploadActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.RegexURLUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.util.image.ImageCropUtils;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.File;

public class ServicePerfectInfoActivity extends BaseNetWorkUploadActivity implements View.OnClickListener {

    private ImageView avatarImage;

    private EditText nicknameInput;

    private Button nextButton;

    /**
     * Full-size portrait URL from the last successful upload reply. It stays empty until then and
     * is written to the local login config only when request 2 succeeds.
     */
    private String bigPortraitUrl = "";

    /**
     * Small portrait URL from the same upload reply, sent as headIcon in request 2.
     */
    private String smallPortraitUrl = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.service_perfect_info);

        initTitleBarBtn(getString(R.string.service_perfect_info_title), "");
        initViews();
        bindListeners();
        // Prefills the avatar and nickname from the locally stored login config, so values saved
        // earlier are shown again.
        loadProfile();
    }

    private void initViews() {
        avatarImage = (ImageView) findViewById(R.id.iv_service_perfect_info_image);
        nicknameInput = (EditText) findViewById(R.id.et_service_perfect_info_nickname);
        nextButton = (Button) findViewById(R.id.bt_service_perfect_info_next);
    }

    private void bindListeners() {
        avatarImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_service_perfect_info_image:
                // The camera/gallery choice opens only once both permissions are granted; a denial
                // just shows a toast and nothing else happens.
                PermissionRequests.requestCameraStorage(this, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showAvatarOptions();
                    }

                    @Override
                    public void onDenied(String permission) {
                        ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
                    }
                });
                break;
            case R.id.bt_service_perfect_info_next:
                LoginConfig loginconfig = LoginConfigStore.load();
                // The check reads the stored logo path, not the upload fields, so it passes only
                // after request 2 has succeeded and saved a path. An empty path blocks the step,
                // and so does any non-empty path that RegexURLUtil.IsHttp rejects.
                if (TextUtils.isEmpty(loginconfig.getUserLogoPath()) || (!TextUtils.isEmpty(loginconfig.getUserLogoPath()) && !RegexURLUtil.IsHttp(loginconfig.getUserLogoPath()))) {
                    ToastUtil.showToastShort(getString(R.string.service_perfect_info_image_empty_warning));
                    return;
                }

                // Trimmed, so a nickname of only spaces counts as empty; the same trimmed text is
                // read again from the field when request 3 succeeds.
                String nickName = nicknameInput.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtil.showToastShort(getString(R.string.service_perfect_info_nickname_empty_warning));
                    return;
                } else if (RegexUtil.isHasSpecailString(nickName)) {
                    ToastUtil.showToastShort(getString(R.string.service_perfect_info_nickname_special_character_warning));
                    return;
                }
                // Network availability is checked only before the nickname request, not before the
                // upload.
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                    return;
                }
                submitNickname(nickName);
                break;
        }
    }

    private void loadProfile() {
        LoginConfig loginConfig = LoginConfigStore.load();
        if (!TextUtils.isEmpty(loginConfig.getUserLogoPath())) {
            // Drawn at 60 dp square with the default portrait drawable as placeholder, the same
            // size used after an upload.
            GlideUtils.loadImage(loginConfig.getUserLogoPath(), R.drawable.reg_default_portrait, DeviceUtil.dp2px(60.0F), DeviceUtil.dp2px(60.0F), avatarImage);
        }
        if (!TextUtils.isEmpty(loginConfig.getNickname())) {
            nicknameInput.setText(loginConfig.getNickname());
        }
    }

    /**
     * Resolves the cropped image Uri to a path, cuts it into a temporary file and uploads that
     * file as request 1. If ImageCutUtil.cut returns false, nothing is uploaded and no message is
     * shown.
     */
    private void cropAndUpload(Uri imageUri) {
        String srcPath = ImageUtil.getImageAbsolutePath(mContext, imageUri);
        String toPath = ImageUtil.getCutImageTempPath();
        if (ImageCutUtil.cut(srcPath, toPath)) {
            uploadFile(1, getString(R.string.progress_image_upload), null, new File(toPath));
        }
    }

    /**
     * Sends the small URL as headIcon and the big one as mainUrl in request 2, with empty progress
     * text.
     */
    private void submitPortraits(String bigPortrait, String smallPortrait) {
        JsonObject jsonAttre = new JsonObject();
        jsonAttre.addProperty("headIcon", smallPortrait);
        jsonAttre.addProperty("mainUrl", bigPortrait);
        this.httpPost(2, "", ResponseParser.buildRequest("002010", 1, jsonAttre, null));
    }

    private void submitNickname(String nickName) {
        JsonObject jsonAttrs = new JsonObject();
        jsonAttrs.addProperty("nickName", nickName);

        // Request 3 shows the loading progress text while the nickname is submitted.
        this.httpPost(3, getString(R.string.progress_load), ResponseParser.buildRequest("002014", 1, jsonAttrs, null));
    }


    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    JsonObject jsonAttrs = message.response.attrs;
                    // Both keys must be present or the reply is dropped without a message. The
                    // preview reloads only when both values are non-empty, but request 2 is sent
                    // whenever both keys exist.
                    if (jsonAttrs.has("filepath") && jsonAttrs.has("smallIcon")) {
                        bigPortraitUrl = jsonAttrs.get("filepath").getAsString();
                        smallPortraitUrl = jsonAttrs.get("smallIcon").getAsString();
                        if (!TextUtils.isEmpty(smallPortraitUrl) && !TextUtils.isEmpty(bigPortraitUrl)) {
                            GlideUtils.loadImage(smallPortraitUrl, R.drawable.reg_default_portrait, DeviceUtil.dp2px(60.0F), DeviceUtil.dp2px(60.0F), avatarImage);
                        }
                        submitPortraits(bigPortraitUrl, smallPortraitUrl);
                    }


                } else {
                    ToastUtil.showToastLong(getString(R.string.chat_file_up_fail));
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    LoginConfig loginconfig = LoginConfigStore.load();
                    // The small URL becomes headIcon; the big URL becomes both mainUrl and the
                    // logo path that the next-button check reads.
                    loginconfig.getLoginUserInfo().setheadIcon(smallPortraitUrl);
                    loginconfig.getLoginUserInfo().setmainUrl(bigPortraitUrl);
                    loginconfig.setUserLogoPath(bigPortraitUrl);
                    LoginConfigStore.save(loginconfig);

                    // Posts UserPerfectInfoMsgEvent with code 10 after the portrait step; the
                    // nickname step posts code 2.
                    EventBus.getDefault().post(new UserPerfectInfoMsgEvent(10));
                } else {
                    ToastUtil.showToastLong("上传失败");
                }

                break;
            case 3:
                if (message.response.code == 0) {
                    //本地记录昵称
                    LoginConfig loginconfig = LoginConfigStore.load();
                    loginconfig.setNickname(nicknameInput.getText().toString().trim());
                    LoginConfigStore.save(loginconfig);

                    //向栈底发送完善用户信息事件
                    EventBus.getDefault().post(new UserPerfectInfoMsgEvent(2));

                    // Continues to IssueServiceActivity and finishes, so going back does not
                    // return to this screen.
                    Intent intent = new Intent(this, IssueServiceActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }

    private void showAvatarOptions() {
        // The third entry has no branch below, so choosing it does nothing beyond the dialog's own
        // handling.
        final String[] options = new String[]{"立即拍照", "从本地相册选取", "取消"};
        DialogHelper.showList(mContext, options, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                if (which == 0) { //选择立即拍照
                    DeviceUtil.openCamera(mContext);
                } else if (which == 1) { //从本地相册选取
                    DeviceUtil.openPhotos(mContext);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped before any request code is examined.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 20101:  //拍摄照片
                // The camera result is read from the fixed AppKeys.cameraImagePath file, not from
                // the returned Intent, and passed on to cropping.
                File temp = new File(AppKeys.cameraImagePath);
                ImageCropUtils.cropImage(this, Uri.fromFile(temp));
                break;
            case 20102: //从本地相册选取照片
                ImageCropUtils.cropImage(this, data.getData());
                break;
            case 20103: {//系统图片剪切之后返回的数据
                // The cropped image is read from the fixed file crop_image.jpg under
                // AppKeys.tempDir, not from the returned Intent.
                Uri imageUri = Uri.fromFile(new File(AppKeys.tempDir + "crop_image.jpg"));
                if (imageUri != null) {
                    cropAndUpload(imageUri);
                }
            }
        }
    }
}
