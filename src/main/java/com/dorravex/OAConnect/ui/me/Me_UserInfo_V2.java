/*
 * Shows the signed-in user's profile from the stored login config and saves avatar, sex and area
 * changes through the server. onResume calls showUserInfo, which rebuilds every view from
 * LoginConfigStore, so edits made in other screens appear on return. For the avatar, a camera or
 * gallery image goes to crop, then to uploadAvatar, then to an upload (REQUEST_UPLOAD); its
 * returned URLs are sent as 002010 (REQUEST_HEAD_ICON). For sex and area, the picker result is
 * sent as 002013 by postUserField. networkCallBack applies the pending values held in fields only
 * on success, then saves the config, posts an event and redraws.
 */
package com.dorravex.OAConnect.ui.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.UserInfoAdapter;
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
import com.dorravex.OAConnect.ui.control.ScrollView_ListView;
import com.dorravex.OAConnect.ui.me.accountmanger.ChangeCellphoneNumberActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.util.image.ImageCropUtils;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的个人资料：头像、昵称、性别、地区，以及手机、邮箱、姓名、公司、部门、岗位的列表（UserInfoAdapter）。
 * The text fields open their editors (Me_EditNickName, Me_UserInfo_Editor), which save on the
 * server and in the login config themselves; the page shows the stored values again on resume.
 * The phone row, and its verify button while the number is not authorized, open the phone
 * binding screens.
 * Avatar (upload, then 002010), sex and area (002013) are saved from here.
 */
public class Me_UserInfo_V2 extends BaseNetWorkUploadActivity implements View.OnClickListener {
    /**
     * These codes are network request ids, passed to uploadFile or httpPost and matched in
     * networkCallBack; they are not activity request codes.
     */
    private static final int REQUEST_UPLOAD = 1;
    private static final int REQUEST_HEAD_ICON = 2;
    private static final int REQUEST_SEX = 3;
    private static final int REQUEST_AREA = 4;

    private ImageView headImage;
    private TextView nicknameText, sexText, areaText;
    private ScrollView_ListView infoList;
    /**
     * These rows back the lower list and are rebuilt on every showUserInfo call, so the list
     * position indexes straight into them.
     */
    private ArrayList<HashMap<String, String>> infoItems = new ArrayList<>();

    /**
     * Set from the upload response and read back when 002010 succeeds, so they bridge the two
     * requests.
     */
    private String bigIconUrl = "";
    private String smallIconUrl = "";
    /**
     * These hold the value sent with 002013 until its response arrives. A second change sent
     * before then overwrites them.
     */
    private String pendingSex = "";
    private String pendingAreaId = "";
    private String pendingAreaName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_userinfo_v2);
        initTitleBar(getString(R.string.me_userinfo_title), null);

        headImage = (ImageView) findViewById(R.id.iv_userinfo_head);
        nicknameText = (TextView) findViewById(R.id.tv_userinfo_nickname);
        sexText = (TextView) findViewById(R.id.tv_userinfo_sex);
        areaText = (TextView) findViewById(R.id.tv_userinfo_area);
        infoList = (ScrollView_ListView) findViewById(R.id.lv_userinfo);

        // The four header rows share onClick, which dispatches on the view id.
        int[] rows = {R.id.rl_userinfo_head, R.id.rl_userinfo_nickname, R.id.rl_userinfo_sex, R.id.rl_userinfo_area};
        for (int row : rows) {
            findViewById(row).setOnClickListener(this);
        }
        infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The order of rows comes from showUserInfo: position 0 is always 手机, which opens
                // phone binding; every other type opens the generic editor.
                String type = infoItems.get(position).get("type");
                if ("手机".equals(type)) {
                    openPhoneBinding();
                } else {
                    openEditor(type);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here makes values saved by the editor activities, which return no data, show
        // up once this page resumes.
        showUserInfo();
    }

    private void showUserInfo() {
        // Avatar and nickname come from LoginConfig itself, so they are shown even when userInfo
        // is null; in that case sex, area and the list keep whatever they showed before.
        LoginConfig loginConfig = LoginConfigStore.load();
        UserInfo userInfo = loginConfig.getLoginUserInfo();
        GlideUtils.loadImage(loginConfig.getUserLogoPath(), R.drawable.contacts_user_default,
                Utils.dip2px(mContext, 60), Utils.dip2px(mContext, 60), headImage);
        nicknameText.setText(loginConfig.getNickname());
        if (userInfo == null) {
            return;
        }
        // Only "1" and "0" map to a sex; null, "" or any other value shows the not-set text.
        if ("1".equals(userInfo.getSex())) {
            sexText.setText(R.string.me_sex_male);
        } else if ("0".equals(userInfo.getSex())) {
            sexText.setText(R.string.me_sex_female);
        } else {
            sexText.setText(R.string.me_userinfo_not_set);
        }
        // The area counts as unset when its name is empty or its id is "0"; for example, id "0"
        // with name "北京" still shows not set.
        areaText.setText(TextUtils.isEmpty(userInfo.getAreaName()) || "0".equals(userInfo.getAreaId())
                ? getString(R.string.me_userinfo_not_set) : userInfo.getAreaName());

        // Clearing first matters because this runs on every resume and after every save; without
        // it the six rows would pile up.
        infoItems.clear();
        String[][] rows = {{"手机", userInfo.getmobilePhone()}, {"邮箱", userInfo.getemail()},
                {"姓名", userInfo.getrealName()}, {"公司", userInfo.getenterpriseName()},
                {"部门", userInfo.getdepartmentName()}, {"岗位", userInfo.getpostionName()}};
        for (String[] row : rows) {
            HashMap<String, String> item = new HashMap<>();
            item.put("type", row[0]);
            item.put("value", row[1]);
            infoItems.add(item);
        }
        // Only the string "1" counts as authorized; null or anything else becomes 0.
        int isAuthorized = "1".equals(userInfo.getisAuthorized()) ? 1 : 0;
        UserInfoAdapter adapter = new UserInfoAdapter(mContext, infoItems, true, userInfo.getuserType(), isAuthorized);
        // 验证手机号
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoneBinding();
            }
        });
        infoList.setAdapter(adapter);
    }

    private void openPhoneBinding() {
        UserInfo userInfo = LoginConfigStore.load().getLoginUserInfo();
        Intent intent = new Intent(mContext, ChangeCellphoneNumberActivity.class);
        // 0: 尚未绑定手机号, 1: 更换已绑定的手机号
        intent.putExtra("from", userInfo != null && "1".equals(userInfo.getisAuthorized()) ? 1 : 0);
        // With no user, an empty number is sent rather than null.
        intent.putExtra("i1", userInfo == null ? "" : userInfo.getmobilePhone());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Loaded once here for the sex case, which passes "" when no user is stored.
        UserInfo userInfo = LoginConfigStore.load().getLoginUserInfo();
        switch (v.getId()) {
            case R.id.rl_userinfo_head:
                // The avatar picker opens only after the camera and storage permissions are
                // granted; a denial only shows a toast.
                PermissionRequests.requestCameraStorage(this, new PermissionCallback() {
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
            case R.id.rl_userinfo_nickname:
                Intent nickIntent = new Intent(mContext, Me_EditNickName.class);
                nickIntent.putExtra("nickname", LoginConfigStore.load().getNickname());
                // The sex (10102) and area (10101) pickers report back through matching
                // resultCodes, which onActivityResult checks instead of the request code.
                startActivityForResult(nickIntent, 10103);
                break;
            case R.id.rl_userinfo_sex:
                Intent sexIntent = new Intent(mContext, GenderActivity.class);
                sexIntent.putExtra("sex", userInfo == null ? "" : userInfo.getSex());
                startActivityForResult(sexIntent, 10102);
                break;
            case R.id.rl_userinfo_area:
                Intent areaIntent = new Intent(mContext, ProvinceActivity.class);
                areaIntent.putExtra("source", "Me_UserInfo_V2");
                startActivityForResult(areaIntent, 10101);
                break;
        }
    }

    private void openEditor(String type) {
        Intent intent = new Intent(mContext, Me_UserInfo_Editor.class);
        intent.putExtra("type", type);
        // Request 300 has no branch in onActivityResult; the editor saves on its own and onResume
        // redraws.
        startActivityForResult(intent, 300);
    }

    private void showAvatarPicker() {
        String[] options = {"立即拍照", "从本地相册选取", "取消"};
        DialogHelper.showList(mContext, options, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                // Index 2 is 取消 and matches neither branch, so nothing is started.
                if (i == 0) {
                    DeviceUtil.openCamera(Me_UserInfo_V2.this);
                } else if (i == 1) {
                    DeviceUtil.openPhotos(Me_UserInfo_V2.this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera, gallery and crop results arrive as RESULT_OK and are told apart by requestCode;
        // the sex and area pickers use custom resultCodes, handled in the branches below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DeviceUtil.REQUEST_CAMERA: // 拍照
                    // The camera writes to AppKeys.cameraImagePath, so the crop reads that file
                    // rather than data.
                    ImageCropUtils.cropImage(this, Uri.fromFile(new File(AppKeys.cameraImagePath)));
                    break;
                case DeviceUtil.REQUEST_PHOTOS: // 相册
                    if (data != null) {
                        ImageCropUtils.cropImage(this, data.getData());
                    }
                    break;
                case ImageCropUtils.REQUEST_CROP: // 裁剪完成
                    // The cropped image is read from the fixed file name crop_image.jpg in
                    // AppKeys.tempDir.
                    uploadAvatar(Uri.fromFile(new File(AppKeys.tempDir + "crop_image.jpg")));
                    break;
            }
        } else if (resultCode == 10102 && data != null) {
            // Stored before posting so networkCallBack can copy it into UserInfo once the server
            // accepts it.
            pendingSex = data.getStringExtra("Sex");
            postUserField(REQUEST_SEX, "sex", pendingSex);
        } else if (resultCode == 10101 && data != null) {
            pendingAreaId = data.getStringExtra("areaID");
            pendingAreaName = data.getStringExtra("areaName");
            // The area is posted only when an id came back; the name is stored as pending either
            // way.
            if (!TextUtils.isEmpty(pendingAreaId)) {
                postUserField(REQUEST_AREA, "areaId", pendingAreaId);
            }
        }
        // 10103 (昵称) and 300 (其他资料) were saved by the editor; onResume shows them.
    }

    private void uploadAvatar(Uri uri) {
        // The image Uri is resolved to a file path and cut into a temp file; if cut returns false,
        // nothing is uploaded and no message is shown.
        String fromPath = ImageUtil.getImageAbsolutePath(mContext, uri);
        String toPath = ImageUtil.getCutImageTempPath();
        if (ImageCutUtil.cut(fromPath, toPath)) {
            uploadFile(REQUEST_UPLOAD, getString(R.string.progress_image_upload), null, new File(toPath));
        }
    }

    /**
     * The body names the field twice, for example {"sex":"1","fieldName":"sex"}, and is sent as
     * 002013.
     */
    private void postUserField(int requestCode, String fieldName, String value) {
        JsonObject json = new JsonObject();
        json.addProperty(fieldName, value);
        json.addProperty("fieldName", fieldName);
        httpPost(requestCode, getString(R.string.progress_xiugai), ResponseParser.buildRequest("002013", 1, json, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // On any non-zero code, upload failures show a generic message and other requests show the
        // server's msg; pending values are not applied.
        if (message.response.code != 0) {
            ToastUtil.showToastShort(message.requestCode == REQUEST_UPLOAD
                    ? getString(R.string.chat_file_up_fail) : message.response.msg);
            return;
        }
        LoginConfig loginConfig = LoginConfigStore.load();
        UserInfo userInfo = loginConfig.getLoginUserInfo();
        switch (message.requestCode) {
            case REQUEST_UPLOAD:
                JsonObject attrs = message.response.attrs;
                // Both URLs must be present; otherwise the upload ends silently and 002010 is
                // never sent.
                if (attrs != null && attrs.has("filepath") && attrs.has("smallIcon")) {
                    bigIconUrl = attrs.get("filepath").getAsString();
                    smallIconUrl = attrs.get("smallIcon").getAsString();
                    JsonObject json = new JsonObject();
                    json.addProperty("headIcon", smallIconUrl);
                    json.addProperty("mainUrl", bigIconUrl);
                    httpPost(REQUEST_HEAD_ICON, getString(R.string.progress_commit), ResponseParser.buildRequest("002010", 1, json, null));
                }
                // The return skips saving here, since the profile is only updated when 002010
                // succeeds.
                return;
            case REQUEST_HEAD_ICON:
                // The small icon serves as both the profile headIcon and the logo path that
                // showUserInfo loads.
                userInfo.setheadIcon(smallIconUrl);
                userInfo.setmainUrl(bigIconUrl);
                loginConfig.setUserLogoPath(smallIconUrl);
                break;
            case REQUEST_SEX:
                userInfo.setSex(pendingSex);
                break;
            case REQUEST_AREA:
                userInfo.setAreaId(pendingAreaId);
                userInfo.setAreaName(pendingAreaName);
                break;
            // Unknown request ids return without saving or redrawing.
            default:
                return;
        }
        // Every successful update follows the same path: the config is saved,
        // UserPerfectInfoMsgEvent(10) is posted, a toast is shown and the page is redrawn.
        loginConfig.setLoginUserInfo(userInfo);
        LoginConfigStore.save(loginConfig);
        EventBus.getDefault().post(new UserPerfectInfoMsgEvent(10));
        ToastUtil.showToastShort(R.string.me_userinfo_save_ok);
        showUserInfo();
    }
}
