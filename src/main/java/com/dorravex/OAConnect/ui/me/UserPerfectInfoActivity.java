/*
 * Collects an avatar, a nickname and an area for the logged-in user and submits them. The form is
 * prefilled from the stored LoginConfig. The avatar goes through camera or gallery, then crop, cut
 * and upload (request code 1), and the upload reply supplies the big and small icon URLs. The area
 * comes from AreaChoiceProvinceActivity with result code 10101. The submit button validates and
 * posts request "002024" (request code 2); on success it updates the stored LoginConfig, posts a
 * UserPerfectInfoMsgEvent and closes. The icon and area fields are shared state: callbacks fill
 * them and submit reads them.
 */
package com.dorravex.OAConnect.ui.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.UserInfo;
import com.dorravex.OAConnect.model.eventbus.domain.UserPerfectInfoMsgEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkUploadActivity;
import com.dorravex.OAConnect.ui.area.AreaChoiceProvinceActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.RegexURLUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.util.image.ImageCropUtils;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 完善个人信息
 */
public class UserPerfectInfoActivity extends BaseNetWorkUploadActivity implements View.OnClickListener {

    private static final String TAG = UserPerfectInfoActivity.class.getSimpleName();
    private FrameLayout imageContainer;
    private ImageView userImage;
    private EditText nicknameEdit;
    private TextView areaNameText;

    private Button submitButton;

    /**
     * Filled from the upload reply's filepath and smallIcon; both stay empty until an upload
     * succeeds or submit copies in stored values.
     */
    private String bigIconUrl = "";
    private String smallIconUrl = "";
    /**
     * Filled from the area picker's result; submit falls back to the stored area when either this
     * or areaName is empty.
     */
    private String areaId = "";
    private String areaName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_user_perfect_info);
        
        // The title-bar button gets empty text; submitting goes through submitButton.
        initTitleBarBtn(getString(R.string.user_perfect_info_title), "");

        initViews();
        setListeners();

        loadUserInfo();
    }

    private void initViews() {
        imageContainer = (FrameLayout) findViewById(R.id.fl_user_perfect_info_image);
        userImage = (ImageView) findViewById(R.id.iv_user_perfect_info_image);
        nicknameEdit = (EditText) findViewById(R.id.et_user_perfect_info_nickname);
        areaNameText = (TextView) findViewById(R.id.tv_user_perfect_info_area_name);
        submitButton = (Button) findViewById(R.id.bt_user_perfect_info_submit);
    }

    private void setListeners() {
        imageContainer.setOnClickListener(this);
        areaNameText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_user_perfect_info_submit: {

                // The checks run in order, and any failure shows a toast and breaks out without
                // submitting.
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                    break;
                }

                LoginConfig loginConfig = LoginConfigStore.load();

                // True when the stored logo path is non-empty and passes RegexURLUtil.IsHttp,
                // meaning the user already has an online avatar.
                if(!TextUtils.isEmpty(loginConfig.getUserLogoPath()) &&
                        (!TextUtils.isEmpty(loginConfig.getUserLogoPath()) &&
                                RegexURLUtil.IsHttp(loginConfig.getUserLogoPath()))){

                    // With no new upload, the stored head icon and main URL are reused, and the
                    // big icon falls back to the logo path when the main URL is empty.
                    if(TextUtils.isEmpty(smallIconUrl) || TextUtils.isEmpty(bigIconUrl)){
                        smallIconUrl = loginConfig.getLoginUserInfo().getheadIcon();
                        bigIconUrl = loginConfig.getLoginUserInfo().getmainUrl();
                        if(TextUtils.isEmpty(bigIconUrl)){
                            bigIconUrl = loginConfig.getUserLogoPath();
                        }
                    }

                }else{

                    // No stored online avatar and no upload means the user must pick an image
                    // first.
                    if(TextUtils.isEmpty(smallIconUrl) || TextUtils.isEmpty(bigIconUrl)){
                        ToastUtil.showToastShort(getString(R.string.user_perfect_info_image_empty_warning));
                        break;
                    }
                }

                // The nickname is not trimmed; blank characters are rejected by
                // RegexUtil.checkBlank below.
                String nickName = nicknameEdit.getText().toString();

                if (TextUtils.isEmpty(nickName)) {
                    ToastUtil.showToastShort(getString(R.string.service_perfect_info_nickname_empty_warning));
                    break;
                }

                if(RegexUtil.checkBlank(nickName)){
                    ToastUtil.showToastShort(getString(R.string.user_perfect_info_nickname_has_blank_warning));
                    break;
                }

                if(RegexUtil.isHasSpecailString(nickName)){
                    ToastUtil.showToastShort(getString(R.string.service_perfect_info_nickname_special_character_warning));
                    break;
                }


                // This local shadows the areaName field and reads the label, which may hold only
                // the prefilled name; this.areaName below is the field.
                String areaName = areaNameText.getText().toString().trim();
                if (TextUtils.isEmpty(areaName)) {
                    ToastUtil.showToastShort(getString(R.string.user_perfect_info_area_empty_warning));
                    break;
                }

                // An area shown only from the prefill has no picked id, so the stored id and name
                // are used instead.
                if(TextUtils.isEmpty(areaId) || TextUtils.isEmpty(this.areaName)){
                    areaId = loginConfig.getLoginUserInfo().getAreaId();
                    this.areaName = loginConfig.getLoginUserInfo().getAreaName();
                }

                submitInfo(nickName);
            }

            break;
            case R.id.fl_user_perfect_info_image:
                // Camera and storage permission must be granted before the picker opens; if it is
                // denied, only a toast is shown.
                PermissionRequests.requestCameraStorage(UserPerfectInfoActivity.this, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showAvatarPicker();
                    }

                    @Override
                    public void onDenied(String permission) {
                        ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
                    }
                });
                break;
            case R.id.tv_user_perfect_info_area_name:
                // Opens the area picker with source "Me_UserInfo_V2" and level 3; its result comes
                // back with code 10101 and is handled in onActivityResult.
                Intent intent = new Intent(mContext, AreaChoiceProvinceActivity.class);
                intent.putExtra("source", "Me_UserInfo_V2");
                intent.putExtra("level", 3);
                startActivityForResult(intent, 100);
                break;
        }
    }

    /**
     * Prefills the form: the avatar only if the stored path passes IsHttp, the nickname only if
     * RegexUtil.isDefaultNickName says it is not the default for the phone number, and the area
     * only when its id is not "0" and its name is non-empty.
     */
    private void loadUserInfo() {
        LoginConfig loginConfig = LoginConfigStore.load();

        String userImagePath = loginConfig.getUserLogoPath();
        String userNickname = loginConfig.getNickname();
        String userCellphoneNum = loginConfig.getLoginUserInfo().getmobilePhone();
        String userAreaId = loginConfig.getLoginUserInfo().getAreaId();
        String userAreaName = loginConfig.getLoginUserInfo().getAreaName();

        if(!TextUtils.isEmpty(userImagePath) && RegexURLUtil.IsHttp(userImagePath)){
            // Loads the avatar at 80dp square, with login_default_ic as the placeholder.
            GlideUtils.loadImage(userImagePath, R.drawable.login_default_ic, Utils.dip2px(mContext, 80), Utils.dip2px(mContext, 80), userImage);
        }

        if (!TextUtils.isEmpty(userNickname) && !RegexUtil.isDefaultNickName(userNickname, userCellphoneNum)) {
            nicknameEdit.setText(userNickname);
        }

        // The constant comes first, so a null id does not throw; an id of "0" counts as no area.
        if (!"0".equals(userAreaId) && !TextUtils.isEmpty(userAreaName)) {
            areaNameText.setText(userAreaName);
        }
    }


    private void showAvatarPicker() {
        // Index 2 has no case in the switch, so choosing it just closes the dialog.
        String[] options = {"立即拍照", "从本地相册选取", "取消"};
        DialogHelper.showList(mContext, options, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                switch (i) {
                    //照相
                    case 0:
                        DeviceUtil.openCamera(UserPerfectInfoActivity.this);
                        break;
                    //本地相册
                    case 1:
                        DeviceUtil.openPhotos(UserPerfectInfoActivity.this);
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image flow: a camera shot is cropped from AppKeys.cameraImagePath, a gallery pick is
        // cropped from the returned URI, and a finished crop is read from crop_image.jpg in
        // AppKeys.tempDir.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //拍照修改头像
                case DeviceUtil.REQUEST_CAMERA:
                    File temp = new File(AppKeys.cameraImagePath);
                    ImageCropUtils.cropImage(this,  Uri.fromFile(temp));
                    break;
                //选择本地照片
                case DeviceUtil.REQUEST_PHOTOS:
                    ImageCropUtils.cropImage(this, data.getData());
                    break;
                //切图图片
                case ImageCropUtils.REQUEST_CROP:
                    Uri uri = Uri.fromFile(new File(AppKeys.tempDir + "crop_image.jpg"));
                    if (uri != null) {
                        cropAvatar(uri);
                    }
                    break;
            }
        }else if(resultCode == 10101){
            if(data != null){
                areaId = data.getStringExtra("areaID");
                areaName = data.getStringExtra("areaFullName");
                if(!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)){
                    areaNameText.setText(areaName);
                }
            }
        }
    }

    /**
     * Resolves the cropped image's path and cuts it into a temp file; only when ImageCutUtil.cut
     * returns true is the file uploaded as request 1, whose reply arrives in networkCallBack.
     */
    private void cropAvatar(Uri uri) {
        final String fromPath = ImageUtil.getImageAbsolutePath(mContext, uri);
        final String toPath = ImageUtil.getCutImageTempPath();
        if (ImageCutUtil.cut(fromPath, toPath)) {
            File file = new File(toPath);
            uploadFile(1, getString(R.string.progress_image_upload), null, file);
        }
    }

    /**
     * areaId is parsed with Integer.valueOf, so a non-numeric id throws NumberFormatException
     * before the request is sent.
     */
    private void submitInfo(String nickName) {
        JsonObject jsonAttrs = new JsonObject();
        jsonAttrs.addProperty("headIconSmall", smallIconUrl);
        jsonAttrs.addProperty("headIconBig", bigIconUrl);
        jsonAttrs.addProperty("nickName", nickName);
        jsonAttrs.addProperty("areaId", Integer.valueOf(areaId));

        // Request code 2 routes the reply to case 2 of networkCallBack; the request is built a
        // second time only for the log line.
        httpPost(2, getString(R.string.progress_commit), ResponseParser.buildRequest("002024", 1, jsonAttrs, null));
        MyLogUtil.i(TAG + ResponseParser.buildRequest("002024", 1, jsonAttrs, null).toString());
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // requestCode is the code given to uploadFile (1) or httpPost (2).
        switch (message.requestCode) {
            case 1: {
                // 上传图片的通知回调
                if (message.response.code == 0) {
                    JsonObject jsonAttrs = message.response.attrs;
                    // The URLs are replaced only when both keys are present; otherwise the
                    // previous values stay.
                    if(jsonAttrs.has("filepath") && jsonAttrs.has("smallIcon")){
                        bigIconUrl = jsonAttrs.get("filepath").getAsString();
                        smallIconUrl = jsonAttrs.get("smallIcon").getAsString();

                        if(!TextUtils.isEmpty(smallIconUrl) && !TextUtils.isEmpty(bigIconUrl)){
                            // Shows the uploaded small icon as the preview.
                            GlideUtils.loadImage(smallIconUrl, R.drawable.login_default_ic, Utils.dip2px(mContext, 80), Utils.dip2px(mContext, 80), userImage);
                        }
                    }
                } else {
                    ToastUtil.showToastLong(getString(R.string.chat_file_up_fail));
                }

                break;
            }
            case 2: {
                //完善个人信息回调
                if (message.response.code == 0) {
                    // Saves the values that were submitted: the small icon also becomes the logo
                    // path and the nickname is read again from the field; event code 10 is posted
                    // before the screen closes.
                    LoginConfig loginConfig = LoginConfigStore.load();
                    UserInfo userInfo = loginConfig.getLoginUserInfo();
                    userInfo.setheadIcon(smallIconUrl);
                    userInfo.setmainUrl(bigIconUrl);
                    userInfo.setNickname(nicknameEdit.getText().toString());
                    userInfo.setAreaId(areaId);
                    userInfo.setAreaName(areaName);

                    loginConfig.setUserLogoPath(smallIconUrl);
                    loginConfig.setNickname(nicknameEdit.getText().toString());
                    LoginConfigStore.save(loginConfig);
                    EventBus.getDefault().post(new UserPerfectInfoMsgEvent(10));

                    finish();
                }else{
                    // On failure the server's message is shown and the screen stays open.
                    ToastUtil.showToastLong(message.response.msg);
                }
            }
            break;

            default:
                break;
        }
    }
}
