/*
 * Shows one company's details, read from the launching Intent, and lets them be edited and
 * submitted. All fields start disabled; the title button switches to edit mode, where a company
 * whose auth is "-1" gets every field enabled and any other company only the head image. A new
 * image goes through camera or gallery, crop and upload (request 1), and its returned paths are
 * kept until submit; the industry and area pickers return through onActivityResult into industryId
 * and areaAxis. On submit the inputs are checked and copied into companyInfo and sent as request
 * 2. On success the form is locked again, a CompanyMsgEvent is posted and the record is written to
 * OrganizeDao on a pool thread.
 */
package com.dorravex.OAConnect.ui.company;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.manager.c.organize.OrganizeDao;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.company.CompanyDetailsInfo;
import com.dorravex.OAConnect.model.eventbus.domain.CompanyMsgEvent;
import com.dorravex.OAConnect.model.organize.OrganizeModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkUploadActivity;
import com.dorravex.OAConnect.ui.OptionDialogHelper;
import com.dorravex.OAConnect.ui.area.AreaChoiceProvinceActivity;
import com.dorravex.OAConnect.ui.organize.industry.OrganizationIndustryActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.util.image.ImageCropUtils;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

/**
 * 企业详情
 */
public class CompanyDetailsActivity extends BaseNetWorkUploadActivity implements View.OnClickListener {

    private ImageView headImageView;    //头像图片
    private EditText nameEdit;  //企业名字
    private RelativeLayout industryLayout;  //行业布局
    private TextView industryText;  //行业
    private ImageView industryArrow;    //行业箭头
    private RelativeLayout areaLayout;  //地区布局
    private TextView areaText;  //地区
    private ImageView areaArrow;    //地区箭头
    private EditText addressEdit;   //办公地址
    private EditText websiteEdit;   //公司网址
    private EditText phoneEdit; //联系电话

    private String companyId;   //企业id
    private CompanyDetailsInfo.CompanyInfo companyInfo;    //企业详情对象
    /**
     * Stays empty until an upload succeeds; only a non-empty value replaces the head icon on
     * submit.
     */
    private String uploadedHeadIcon = ""; //已上传的大头像
    /**
     * Used only to show the preview after an upload and never submitted.
     */
    private String uploadedSmallIcon = "";    //已上传的小头像
    /**
     * Written by the industry picker, which may also write null; submit applies it only when
     * non-empty and different from the current industry.
     */
    private String industryId = "";   //修改后的行业id
    /**
     * "$"-separated province, city and district ids from the area picker; submit uses it only in
     * the four-part shape.
     */
    private String areaAxis = "";   //修改后的行政区域

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_details);
        // 初始化标题
        initTitleBarBtn(getString(R.string.company_details), getString(R.string.edit));
        initViews();
        bindListeners();
        // Runs after initViews because fillViews writes into the views.
        readIntent();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        headImageView = (ImageView) findViewById(R.id.iv_company_details_image);
        nameEdit = (EditText) findViewById(R.id.et_company_details_name);
        industryLayout = (RelativeLayout) findViewById(R.id.rl_company_details_industry);
        industryText = (TextView) findViewById(R.id.tv_company_details_industry);
        industryArrow = (ImageView) findViewById(R.id.iv_company_details_industry_arrow);
        areaLayout = (RelativeLayout) findViewById(R.id.rl_company_details_area);
        areaText = (TextView) findViewById(R.id.tv_company_details_area);
        areaArrow = (ImageView) findViewById(R.id.iv_company_details_area_arrow);
        addressEdit = (EditText) findViewById(R.id.et_company_details_office_address);
        websiteEdit = (EditText) findViewById(R.id.et_company_details_website);
        phoneEdit = (EditText) findViewById(R.id.et_company_details_phone);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        bar_btn.setOnClickListener(this);
        headImageView.setOnClickListener(this);
        industryLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);

        // Everything is read-only until the title button switches to edit mode.
        headImageView.setEnabled(false);
        nameEdit.setEnabled(false);
        industryLayout.setEnabled(false);
        areaLayout.setEnabled(false);
        addressEdit.setEnabled(false);
        websiteEdit.setEnabled(false);
        phoneEdit.setEnabled(false);
    }

    /**
     * 读取意图信息
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // When the "i2" extra is missing, companyInfo stays null and the fields stay blank.
            companyId = intent.getStringExtra("i1");
            companyInfo = (CompanyDetailsInfo.CompanyInfo) intent.getSerializableExtra("i2");
        }

        if (companyInfo != null) {
            fillViews();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bar_btn:
                // Only the literal text "编辑" means view mode; any other button text runs the
                // submit branch.
                String status = bar_btn.getText().toString().trim();
                if ("编辑".equals(status)) {
                    bar_btn.setText(R.string.complete);

                    // In edit mode a company with no head icon shows a change-image placeholder
                    // instead of the default.
                    if (TextUtils.isEmpty(companyInfo.getHeadIcon())) {
                        headImageView.setImageResource(R.drawable.company_change_image_default_ic);
                    }

                    // Only auth "-1" unlocks the text fields and pickers; otherwise only the head
                    // image can be changed.
                    if ("-1".equals(companyInfo.getAuth())) {
                        industryArrow.setVisibility(View.VISIBLE);
                        areaArrow.setVisibility(View.VISIBLE);
                        headImageView.setEnabled(true);
                        nameEdit.setEnabled(true);
                        industryLayout.setEnabled(true);
                        areaLayout.setEnabled(true);
                        addressEdit.setEnabled(true);
                        websiteEdit.setEnabled(true);
                        phoneEdit.setEnabled(true);
                    } else {
                        headImageView.setEnabled(true);
                    }
                } else {
                    String organizeName = nameEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(organizeName)) {
                        ToastUtil.showToastShort(getString(R.string.must_input_organize_name));
                        return;
                    }

                    // Allowed lengths run from 3 to 20 after trimming: a 2-character name is
                    // rejected, a 20-character one is accepted.
                    if (organizeName.length() < 3 || organizeName.length() > 20) {
                        ToastUtil.showToastShort(getString(R.string.input_organize_name_length));
                        return;
                    }

                    companyInfo.setTitle(organizeName);
                    if (!TextUtils.isEmpty(uploadedHeadIcon)) {
                        companyInfo.setHeadIcon(uploadedHeadIcon);
                    }

                    if (!TextUtils.isEmpty(industryId) && !industryId.equals(companyInfo.getIndustry())) {
                        companyInfo.setIndustry(industryId);
                    }

                    if (!TextUtils.isEmpty(areaAxis) && areaAxis.startsWith("$")) {
                        // Example: "$11$22$33" splits into "", "11", "22", "33", four parts,
                        // giving province 11, city 22 and district 33. Any other shape leaves the
                        // area unchanged.
                        String[] areaId = areaAxis.split("\\$");
                        if (areaId != null && areaId.length == 4) {
                            companyInfo.setProvince(areaId[1]);
                            companyInfo.setCity(areaId[2]);
                            companyInfo.setCountry(areaId[3]);
                        }
                    }

                    // These three text fields are always copied, even when empty.
                    companyInfo.setAddress(addressEdit.getText().toString().trim());
                    companyInfo.setSite(websiteEdit.getText().toString().trim());
                    companyInfo.setTel(phoneEdit.getText().toString().trim());

                    submitEdit();   //提交编辑信息
                }
                break;

            case R.id.iv_company_details_image:
                // The photo picker opens only after camera and storage permission is granted; a
                // denial shows a toast and nothing else.
                PermissionRequests.requestCameraStorage(this, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        OptionDialogHelper optionDialog = new OptionDialogHelper(CompanyDetailsActivity.this);
                        optionDialog.showPhotoPicker();
                    }

                    @Override
                    public void onDenied(String permission) {
                        ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
                    }
                });
                break;

            case R.id.rl_company_details_area:
                Intent areaIntent = new Intent(this, AreaChoiceProvinceActivity.class);
                areaIntent.putExtra("source", "CompanyDetailsActivity");
                areaIntent.putExtra("level", 3);
                // The area picker's result is matched in onActivityResult by result code 10101,
                // not by this request code.
                startActivityForResult(areaIntent, 1);
                break;

            case R.id.rl_company_details_industry:
                Intent industryIntent = new Intent(this, OrganizationIndustryActivity.class);
                // 3000 is the request code onActivityResult checks for the industry picker.
                startActivityForResult(industryIntent, 3000);
                break;

            default:
                break;
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(String path) {
        // Request code 1 routes the upload reply to the first case of networkCallBack.
        uploadFile(1, getString(R.string.progress_image_upload), null, new File(path));
    }

    /**
     * 提交编辑信息
     */
    private void submitEdit() {
        // Every value is read from companyInfo, which the submit branch of onClick has just filled
        // with the edited inputs.
        JsonObject attrsObj = new JsonObject();

        attrsObj.addProperty("oid", companyId);
        attrsObj.addProperty("title", companyInfo.getTitle());
        attrsObj.addProperty("headIcon", companyInfo.getHeadIcon());
        attrsObj.addProperty("industry", companyInfo.getIndustry());
        attrsObj.addProperty("province", companyInfo.getProvince());
        attrsObj.addProperty("city", companyInfo.getCity());
        attrsObj.addProperty("country", companyInfo.getCountry());
        attrsObj.addProperty("address", companyInfo.getAddress());
        attrsObj.addProperty("tel", companyInfo.getTel());
        attrsObj.addProperty("site", companyInfo.getSite());

        httpPost(2, getString(R.string.progress_commit), ResponseParser.buildRequest("103016", 1, attrsObj, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        JsonObject jsonAttrs;
        switch (message.requestCode) {
            case 1: // 上传图片获取图片路径
                if (message.response.code == 0) {
                    jsonAttrs = message.response.attrs;
                    // Both paths must be present before either is kept; the preview loads only
                    // when both are non-empty.
                    if (jsonAttrs.has("filepath") && jsonAttrs.has("smallIcon")) {
                        uploadedHeadIcon = jsonAttrs.get("filepath").getAsString();
                        uploadedSmallIcon = jsonAttrs.get("smallIcon").getAsString();

                        if (!TextUtils.isEmpty(uploadedSmallIcon) && !TextUtils.isEmpty(uploadedHeadIcon)) {
                            GlideUtils.loadCircleImage(uploadedSmallIcon, R.drawable.company_image_default, headImageView);
                        }
                    }
                } else {
                    ToastUtil.showToastLong(getString(R.string.chat_file_up_fail));
                }
                break;

            case 2: //提交编辑信息
                if (message.response.code == 0) {
                    ToastUtil.showToastShort(getString(R.string.company_details_info_edit_success_warning));
                    // Returns the form to the read-only state set up in bindListeners and hides
                    // the picker arrows.
                    bar_btn.setText(R.string.edit);
                    industryArrow.setVisibility(View.INVISIBLE);
                    areaArrow.setVisibility(View.INVISIBLE);
                    headImageView.setEnabled(false);
                    nameEdit.setEnabled(false);
                    industryLayout.setEnabled(false);
                    areaLayout.setEnabled(false);
                    addressEdit.setEnabled(false);
                    websiteEdit.setEnabled(false);
                    phoneEdit.setEnabled(false);

                    //数据回传
                    EventBus.getDefault().post(new CompanyMsgEvent(companyId,"", new Date(), 2, companyInfo));
                    //存储企业数据
                    saveOrganizeLocally();
                } else {
                    ToastUtil.showToastLong(message.response.msg);
                }
                break;
        }
    }

    /**
     * 填充控件
     */
    private void fillViews() {
        if (TextUtils.isEmpty(companyInfo.getHeadIcon())) {
            headImageView.setImageResource(R.drawable.company_image_default);
        } else {
            GlideUtils.loadCircleImage(companyInfo.getHeadIcon(), R.drawable.company_image_default, headImageView);
        }
        nameEdit.setText(companyInfo.getTitle());   //企业名字
        if (!TextUtils.isEmpty(companyInfo.getIndustry())) {
            // The two string arrays run in parallel. An industry id at position 2 of the id array
            // shows the name at position 2 of the name array, and an id not found leaves the text
            // unchanged.
            String[] industryIds = mContext.getResources().getStringArray(R.array.organize_industry_id);
            String[] industryNames = mContext.getResources().getStringArray(R.array.organize_industry);
            int index = Arrays.asList(industryIds).indexOf(companyInfo.getIndustry());
            if (index != -1) {
                industryText.setText(industryNames[index]);
            }
        }
        // The area label is taken from the country field alone.
        areaText.setText(AreaManager.create(this).getDisplayAreaName(companyInfo.getCountry()));  //地区
        addressEdit.setText(companyInfo.getAddress());   //办公地址
        websiteEdit.setText(companyInfo.getSite());  //公司网址
        phoneEdit.setText(companyInfo.getTel());   //联系电话
    }

    /**
     * 存储企业数据
     */
    private void saveOrganizeLocally() {
        // Runs on a pool thread, which reads companyInfo and companyId from there.
        PoolTask taskObject = new PoolTask();
        taskObject.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                OrganizeModel organizeModel = new OrganizeModel();

                organizeModel.setOid(companyId);
                organizeModel.setTitle(companyInfo.getTitle());
                organizeModel.setHeadIcon(companyInfo.getHeadIcon());
                organizeModel.setIndustry(companyInfo.getIndustry());
                organizeModel.setProvince(companyInfo.getProvince());
                organizeModel.setCity(companyInfo.getCity());
                organizeModel.setCountry(companyInfo.getCountry());
                organizeModel.setAddress(companyInfo.getAddress());
                organizeModel.setTel(companyInfo.getTel());
                organizeModel.setSite(companyInfo.getSite());
                organizeModel.setAdminJID(companyInfo.getAdminJID());
                organizeModel.setAdminName(companyInfo.getAdminName());
                organizeModel.setAdminPhone(companyInfo.getAdminPhone());
                organizeModel.setAuth(companyInfo.getAuth());
                // The boolean join state is stored as "1" or "0".
                organizeModel.setIsJoin(companyInfo.isIsJoin() ? "1" : "0");

                OrganizeDao.getInstance().update(organizeModel);
            }
        });

        ThreadPools.getTaskPool().addTask(taskObject);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK reply drives the image flow; any other result code is checked for the
        // industry and area pickers.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DeviceUtil.REQUEST_CAMERA:   //拍照
                    // The camera writes to a fixed temp path, which is then sent to cropping.
                    File temp = new File(AppKeys.cameraTempPath);
                    ImageCropUtils.cropImage(this, Uri.fromFile(temp));
                    break;

                case DeviceUtil.REQUEST_PHOTOS:
                    ImageCropUtils.cropImage(this, data.getData());
                    break;

                case ImageCropUtils.REQUEST_CROP:
                    // The crop output goes to a fixed file name, and the upload starts only when
                    // that file exists and is not empty.
                    File file = new File(AppKeys.tempDir + "crop_image.jpg");
                    if (file.exists() && file.length() > 0) {
                        uploadImage(file.getAbsolutePath());
                    }

                    break;

                default:
                    break;
            }
        } else {
            // The industry reply is accepted under any result code other than RESULT_OK, as long
            // as the request code is 3000.
            if (requestCode == 3000) {  //选择行业
                if (data != null) {
                    // Assigned even when the picker sends no id; a null or empty value is skipped
                    // at submit.
                    industryId = data.getStringExtra("intent_organize_industry_id");
                    String industryName = data.getStringExtra("intent_organize_industry_name");
                    if (!TextUtils.isEmpty(industryId) && !TextUtils.isEmpty(industryName)) {
                        industryText.setText(industryName);
                    }
                }
            } else if (resultCode == 10101 && data != null) {   //选择地区
                areaAxis = data.getStringExtra("axis");
                String areaName = data.getStringExtra("areaFullName");
                if (!TextUtils.isEmpty(areaAxis) && !TextUtils.isEmpty(areaName)) {
                    areaText.setText(areaName);
                }
            }
        }
    }

}
