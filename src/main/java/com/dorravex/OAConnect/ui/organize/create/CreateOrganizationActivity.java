/*
 * Screen for creating an organization: the user enters a name, picks an industry, an area and a
 * head icon, and builds a member list that starts with the logged-in user as admin. Picker screens
 * and the image crop flow report back through onActivityResult, which fills the shared
 * organizeModel. The head icon is uploaded as request 1, and the returned path is stored on the
 * model. Submitting validates the form, turns organizeModel and members into request attributes
 * through OrganizeJsonConverter, and posts request 2. Its response completes the model, saves it,
 * stores the member list under the new oid and hands the model back to the caller with result code
 * 3003.
 */
package com.dorravex.OAConnect.ui.organize.create;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.screen.ScreenManager;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.c.organize.OrganizeDao;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.dbn_area_Model;
import com.dorravex.OAConnect.model.organize.OrganizeMemberModel;
import com.dorravex.OAConnect.model.organize.OrganizeModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.OptionDialogHelper;
import com.dorravex.OAConnect.ui.area.AreaChoiceProvinceActivity;
import com.dorravex.OAConnect.ui.organize.helper.OrganizeJsonConverter;
import com.dorravex.OAConnect.ui.organize.industry.OrganizationIndustryActivity;
import com.dorravex.OAConnect.ui.organize.member.BaseAddMemberActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.InputUtils;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.util.image.ImageCropUtils;
import com.dorravex.OAConnect.view.dialog.bottomlist.BottomListDialog;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

public class CreateOrganizationActivity extends BaseAddMemberActivity implements View.OnClickListener, CreateOrganizeMemberAdapter.OnMemberActionListener, BottomListDialog.BottomListItemListener{

    private ImageView headIconView;
    private EditText organizeNameEdit;
    private TextView industryNameTv;
    private LinearLayout industryView;
    private LinearLayout areaView;
    private Button createButton;
    private ListView listView;
    private TextView areaTv,memberCountTv,memberAddTv;
    private CreateOrganizeMemberAdapter memberAdapter;
    /**
     * Cap applied to the name field's input; submitCreate separately requires a trimmed length of
     * 3 to 20.
     */
    private int nameMaxLength = 20;

    /**
     * Members shown in the list and sent on create; the adapter is handed this same list and
     * getCurrentMembers returns it directly, so changes made through either are shared.
     */
    public ArrayList<OrganizeMemberModel> members = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_organization);
        // initViews comes first because it finds the list view and adds the header, and older
        // Android versions only accept a header before initMemberList sets the adapter.
        initViews();
        initMemberList();
    }

    private void initViews() {
        initTitleBar(getString(R.string.create_organization), null);

        listView = (ListView) findViewById(R.id.listview);
        createButton = (Button) findViewById(R.id.create_organization_btn);
        // Inflated with no parent and added as a list header, so the form scrolls together with
        // the member rows.
        View headerView = inflater.inflate(R.layout.header_create_organization, null);
        headIconView = (ImageView) headerView.findViewById(R.id.create_organize_iv);
        organizeNameEdit = (EditText) headerView.findViewById(R.id.create_organize_edit_name);
        industryNameTv = (TextView) headerView.findViewById(R.id.industry_name_tv);
        industryView = (LinearLayout) headerView.findViewById(R.id.industry_view);
        areaView = (LinearLayout)headerView.findViewById(R.id.area_view);
        areaTv = (TextView) headerView.findViewById(R.id.area_tv);
        memberCountTv = (TextView) headerView.findViewById(R.id.member_count_tv);
        memberAddTv = (TextView) headerView.findViewById(R.id.member_add_tv);

        listView.addHeaderView(headerView);

        // setCompoundDrawables draws with the drawable's own bounds, so they are set to 32dp
        // square first; with empty bounds the icon would not show.
        Drawable drawable = getResources().getDrawable(R.drawable.note_fab_add);
        drawable.setBounds(0,0, DeviceUtil.dp2px(32f), DeviceUtil.dp2px(32f));
        memberAddTv.setCompoundDrawablePadding(DeviceUtil.dp2px(7f));
        memberAddTv.setCompoundDrawables(drawable,null,null,null);

        InputUtils.setInputLength(organizeNameEdit, nameMaxLength);
        InputUtils.setEtFilter(organizeNameEdit);

        bar_left.setOnClickListener(this);
        industryView.setOnClickListener(this);
        areaView.setOnClickListener(this);
        createButton.setOnClickListener(this);
        headIconView.setOnClickListener(this);
        memberAddTv.setOnClickListener(this);
    }

    private void initMemberList() {
        // A fresh model each time the screen is created; picker results and the icon upload fill
        // its fields before submit.
        organizeModel = new OrganizeModel();

        // The logged-in user is always the first member and is flagged admin, so the adapter hides
        // its delete button and shows the spacer under it.
        OrganizeMemberModel model = new OrganizeMemberModel();
        model.archiveId = LoginConfigStore.load().getArchiveId();
        model.name = LoginConfigStore.load().getOrganizationName();
        model.phone = LoginConfigStore.load().getLoginUserInfo().getmobilePhone();
        model.icon = LoginConfigStore.load().getLoginUserInfo().getheadIcon();
        model.isAdmin = true;
        members.add(model);

        memberAdapter = new CreateOrganizeMemberAdapter(members);
        // Mode 1: no check boxes, and a delete button on every non-admin row.
        memberAdapter.setSelectionMode(1);
        listView.setAdapter(memberAdapter);
        memberAdapter.setMemberActionListener(this);
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Request codes match those passed to uploadFileWithProgress (1) and httpPost (2).
        switch (message.requestCode) {
            case 1:
                // 单位头像上传
                if (message.response.code == 0) {
                    // The server's stored path, not the local crop file, becomes
                    // organizeModel.headIcon and is later sent as headIcon on create.
                    String filepath = message.response.attrs.get("filepath").getAsString();
                    organizeModel.headIcon = filepath;

                    GlideUtils.loadCircleImage(organizeModel.headIcon, R.drawable.company_image_default, headIconView);

                } else {
                    ToastUtil.showToastShort(getString(R.string.chat_file_up_fail));
                }

                break;
            case 2:
                if (message.response.code == 0) {
                    // 创建单位

                    // 拼装本地对象
                    organizeModel = OrganizeJsonConverter.getInstance().applyOrganizeInfo(message.response.attrs, organizeModel);
                    // Admin fields come from the local login store and override any adminJID,
                    // adminName or adminPhone that applyOrganizeInfo copied from the response.
                    organizeModel.adminJID = LoginConfigStore.load().getJID();
                    organizeModel.adminName = LoginConfigStore.load().getOrganizationName();
                    organizeModel.adminPhone = LoginConfigStore.load().getLoginUserInfo().getmobilePhone();

                    OrganizeDao.getInstance().save(organizeModel);

                    // Runs after applyOrganizeInfo so that organizeModel.oid already holds the new
                    // id.
                    onOrganizeCreated(organizeModel.oid, message.response.attrs);

                    Intent intent = new Intent();
                    intent.putExtra("intent_organize_model_key", organizeModel);
                    // The caller receives the completed model under intent_organize_model_key with
                    // result code 3003.
                    setResult(3003, intent);
                    finish();

                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }

                break;
        }
    }

    /**
     * Stamps the new oid on every member and fills in archive ids the server assigned to members
     * created by name and phone. It then saves the list as JSON under the key "oid" plus the oid,
     * for example "oid42" for oid 42.
     */
    private void onOrganizeCreated(String oid, JsonObject attrs) {
        for (OrganizeMemberModel member : members) {
            member.oid = oid;
        }

        // mergeArchiveIds updates and returns the same list, so this reassignment keeps the field
        // pointing at it.
        members = OrganizeJsonConverter.getInstance().mergeArchiveIds(attrs, members);

        ShareUtilMain.setString("oid" + oid, JsonUtils.object2Json(members));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                confirmQuit(getString(R.string.sure_quit_create));
                break;
            case R.id.industry_view:
                Intent intent = new Intent(mContext, OrganizationIndustryActivity.class);
                // Request code 3000 is read back in onActivityResult to set the industry.
                startActivityForResult(intent, 3000);
                break;
            case R.id.area_view:
                Intent areaIntent = new Intent(mContext, AreaChoiceProvinceActivity.class);
                areaIntent.putExtra("level",3);
                // The result comes back under request code 10101 and is parsed by applyAreaResult.
                startActivityForResult(areaIntent, 10101);
                break;
            case R.id.create_organize_iv:
                pickHeadIcon();
                break;
            case R.id.create_organization_btn:
                submitCreate();
                break;
            case R.id.member_add_tv:
                showOptionDialog();
                break;
        }
    }

    /**
     * The photo picker only opens once camera and storage permissions are granted; the captured or
     * chosen image then arrives in onActivityResult for cropping.
     */
    private void pickHeadIcon() {
        PermissionRequests.requestCameraStorage(ScreenManager.getInstance().currentActivity(), new PermissionCallback() {
            @Override
            public void onGranted() {
                OptionDialogHelper optionDialog = new OptionDialogHelper(mContext);
                optionDialog.showPhotoPicker();
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.showToastShort(getString(R.string.Permissons_Not_Camra));
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with a toast: the name is present, the
     * name is 3 to 20 characters after trimming ("AB" fails, "ABC" passes), and an industry is
     * chosen. Area and head icon are not checked and are sent as whatever organizeModel holds.
     */
    private void submitCreate() {
        String organizeName = organizeNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(organizeName)) {
            ToastUtil.showToastShort(getString(R.string.must_input_organize_name));

            return ;
        }

        if (organizeName.length() < 3 || organizeName.length() > 20) {
            ToastUtil.showToastShort(getString(R.string.input_organize_name_length));

            return ;
        }

        // The title is written before the industry check, so a failed submit still leaves it on
        // the model.
        organizeModel.title = organizeName;

        // The industry is judged by its label, which onActivityResult only sets together with
        // organizeModel.industry.
        String industry = industryNameTv.getText().toString().trim();
        if (TextUtils.isEmpty(industry)) {
            ToastUtil.showToastShort(getString(R.string.please_select_organize_industry));

            return ;
        }

        JsonObject attrsObject = OrganizeJsonConverter.getInstance().buildOrganizeAttrs(organizeModel, members);
        // Request 2 with service code 103009; its response is handled in networkCallBack case 2.
        httpPost(2, getString(R.string.loading_public) + "uncancel", ResponseParser.buildRequest("103009", 1, attrsObject,null));
    }

    private void confirmQuit(String content) {
        // Only the confirm button finishes the screen, and it does so without creating anything.
        DialogHelper.showChoice(mContext, content,
                R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        finish();
                    }
                });
    }

    /**
     * 功能：处理返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLogUtil.i(initTag() + "---onActivityResult--requestCode:" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Camera, gallery and crop results are read only with RESULT_OK; the industry (3000) and
        // area (10101) results are read in the other branch, for any other result code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DeviceUtil.REQUEST_CAMERA:
                    // Camera results are taken from the file at AppKeys.cacheCr rather than from
                    // the intent data.
                    File temp = new File(AppKeys.cacheCr);
                    ImageCropUtils.cropImage(CreateOrganizationActivity.this, Uri.fromFile(temp));
                    break;
                case DeviceUtil.REQUEST_PHOTOS:
                    ImageCropUtils.cropImage(CreateOrganizationActivity.this, data.getData());
                    break;
                case ImageCropUtils.REQUEST_CROP:
                    // The crop output is read from a fixed file; an absent or empty file skips the
                    // upload without any message.
                    File newFile = new File(AppKeys.tempDir + "crop_image.jpg");
                    if (newFile.exists() && newFile.length() > 0) {
                        uploadHeadIcon(newFile.getAbsolutePath());
                    }
                    break;
            }
        } else {
            switch (requestCode) {
                case 3000:
                    if (data != null) {
                        String industryID = data.getStringExtra("intent_organize_industry_id");
                        String industryName = data.getStringExtra("intent_organize_industry_name");
                        // Both id and name must be present; otherwise the previous choice stays.
                        if (!TextUtils.isEmpty(industryID) && !TextUtils.isEmpty(industryName)) {
                            industryNameTv.setText(industryName);

                            organizeModel.industry = industryID;
                        }
                    }
                    break;
                case 10101:
                    applyAreaResult(data);
                    break;
            }
        }
    }


    @Override
    public void addMembers(ArrayList<OrganizeMemberModel> members) {
        this.members.addAll(members);
        memberAdapter.setListData(this.members);
        memberCountTv.setText(String.format(getString(R.string.select_organizer_count), this.members.size()));
    }

    @Override
    public ArrayList<OrganizeMemberModel> getCurrentMembers() {
        return members;
    }

    private void uploadHeadIcon(String path) {
        // Request code 1 routes the upload response to networkCallBack case 1.
        uploadFileWithProgress(1, null, new File(path), null, null);
    }

    /**
     * The label shows the full area name; if the picker returned no axis, the axis is looked up
     * from the area id. Parts 1, 2 and 3 of the axis become province, city and country, and part 0
     * is unused: "x$p$c$d" gives province p, city c and country d, while a shorter axis leaves the
     * missing fields as they were.
     */
    private void applyAreaResult(Intent data){
        if (data != null) {
            String axis = data.getStringExtra("axis");
            String areaId = data.getStringExtra("areaID");
            String areaName = data.getStringExtra("areaFullName");

            MyLogUtil.i(initTag() + "---axis:" + axis + "---areaId:" + areaId + "--areaName:" + areaName);

            areaTv.setText(areaName);
            if (TextUtils.isEmpty(axis)) {
                dbn_area_Model md = AreaManager.create(mContext).findById(areaId);
                axis = md.getaxis();
            }
            // The dollar sign is escaped because split takes a regular expression.
            String[] split = axis.split("\\$");

            for (int i = 0; i < split.length; i++) {
                MyLogUtil.i(initTag() + "----split--axis:" + split[i]);
                if (i == 1) {
                    organizeModel.province = split[1];
                }

                if (i == 2) {
                    organizeModel.city = split[2];
                }

                if (i == 3) {
                    organizeModel.country = split[3];
                }
            }
        }
    }

    @Override
    public void onMemberCheckChanged(boolean check, int position) {

    }

    @Override
    public void onMemberDeleted(int position) {
        // The position is the member index the adapter bound the row with; the admin row has no
        // delete button in mode 1, so it is not removed this way.
        this.members.remove(position);
        memberAdapter.setListData(this.members);
        memberCountTv.setText(String.format(getString(R.string.select_organizer_count), members.size()));
    }
}
