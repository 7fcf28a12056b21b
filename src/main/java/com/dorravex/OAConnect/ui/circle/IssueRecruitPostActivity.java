/*
 * Collects a job posting for a circle and submits it to the server. onCreate finds the views, sets
 * the listeners and loads the intent data and option arrays. Salary and work years come from a
 * shared option dialog and are stored as 1-based indexes. Position category and work area come
 * back from child activities through onActivityResult. The title-bar button runs the ordered
 * checks in onClick and then submitPost, which posts request code 1; networkCallBack handles that
 * code by broadcasting a new-post event and finishing on success, or showing the server message on
 * failure.
 */
package com.dorravex.OAConnect.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.circle.circle_list_model;
import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.OptionDialogHelper;
import com.dorravex.OAConnect.ui.area.AreaChoiceProvinceActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * 类描述：发布招聘信息
 */
public class IssueRecruitPostActivity extends BaseNetWorkActivity implements View.OnClickListener {
    private EditText positionNameInput;
    // 岗位分类
    private LinearLayout positionCategoryLayout;
    private TextView positionCategoryText;
    private EditText companyNameInput;
    // 薪资水平
    private LinearLayout salaryLevelLayout;
    private TextView salaryLevelText;
    // 工作区域
    private LinearLayout workZoneLayout;
    private TextView workZoneText;
    // 年限
    private LinearLayout workYearsLayout;
    private TextView workYearsText;
    // 要求
    private EditText requirementsInput;
    private EditText contactInput;
    private EditText phoneInput;
    /**
     * Shared by the salary and work-years pickers; the view id passed to showOptionsDialog comes
     * back as obj in onItemClick and decides which field is filled.
     */
    private OptionDialogHelper itemPopupSelector;
    /**
     * Filled in loadIntentData from string arrays and indexed by the picker position, so an
     * option's position must match its index in the array.
     */
    private String[] salaryOptions;
    private String[] workYearsOptions;
    private MaterialDialog progressDialog;
    /**
     * Read from the "i1" extra; forwarded to the category picker and sent as the request's
     * circleId.
     */
    private String circleId;
    // 对应接口的薪资水平
    private int salaryRange;
    /**
     * Picker position plus one; stays 0 until a value is picked, but onClick blocks submission
     * while workYearsText is empty.
     */
    private int workYears;
    /**
     * Set only from the category picker's result, together with positionCategoryText.
     */
    private String positionId;
    /**
     * Set from the area picker's result; can be null if that result had a name but no id.
     */
    private String workAreaId;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.circle_issue_recruitment_post);
        initTitleBarBtn(getString(R.string.circle_recruitment_post_title),
                R.string.circle_job_post_bar_button_text);
        initViews();
        setListeners();
        // Runs after setListeners, which is fine because the listeners read the option arrays only
        // when the user taps, after onCreate has returned.
        loadIntentData();
    }

    private void initViews() {
        positionNameInput = (EditText) findViewById(R.id.et_recruitment_post_position_name);
        positionCategoryLayout = (LinearLayout) findViewById(R.id.ll_recruitment_post_position_category);
        positionCategoryText = (TextView) findViewById(R.id.tv_recruitment_post_position_category);
        companyNameInput = (EditText) findViewById(R.id.et_recruitment_post_company_name);
        salaryLevelLayout = (LinearLayout) findViewById(R.id.ll_recruitment_post_salary_level);
        salaryLevelText = (TextView) findViewById(R.id.tv_recruitment_post_salary_level);
        workZoneLayout = (LinearLayout) findViewById(R.id.ll_recruitment_post_work_zone);
        workZoneText = (TextView) findViewById(R.id.tv_recruitment_post_work_zone);
        workYearsLayout = (LinearLayout) findViewById(R.id.ll_recruitment_post_work_years);
        workYearsText = (TextView) findViewById(R.id.tv_recruitment_post_work_years);
        requirementsInput = (EditText) findViewById(R.id.et_recruitment_post_job_requirements);
        contactInput = (EditText) findViewById(R.id.et_recruitment_post_person);
        phoneInput = (EditText) findViewById(R.id.et_recruitment_post_phone);
        itemPopupSelector = new OptionDialogHelper(this);
    }

    private void setListeners() {
        bar_btn.setOnClickListener(this);
        positionCategoryLayout.setOnClickListener(this);
        salaryLevelLayout.setOnClickListener(this);
        workZoneLayout.setOnClickListener(this);
        workYearsLayout.setOnClickListener(this);
        requirementsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the text at 300 characters: pasting 320 characters shows the toast and
                // deletes characters 300 to 319. The delete fires afterTextChanged again, but the
                // length is then 300, so it stops.
                if (s.length() > 300) {
                    ToastUtil.showToastShort(getString(R.string.circle_recruitment_post_content_length));
                    s.delete(300, s.length());
                }
            }
        });
        itemPopupSelector.setItemClickListener(new OptionDialogHelper.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                // obj is the boxed view id given to showOptionsDialog; any other id matches no
                // case and is ignored.
                switch ((Integer) obj) {
                    case R.id.ll_recruitment_post_salary_level:
                        salaryLevelText.setText(salaryOptions[position]);
                        // Stores a 1-based value: choosing the third option (position 2) sends
                        // salaryRange 3.
                        salaryRange = position + 1;
                        break;
                    case R.id.ll_recruitment_post_work_years:
                        workYearsText.setText(workYearsOptions[position]);
                        workYears = position + 1;
                        break;
                }
            }
        });
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        circleId = intent.getStringExtra("i1");
        salaryOptions = getResources().getStringArray(R.array.job_post_expected_salary);
        workYearsOptions = getResources().getStringArray(R.array.job_post_recruit_work_years);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_btn:
                // The checks run top to bottom and stop at the first empty field, so only one
                // toast is shown. The phone number is not required here.
                if (TextUtils.isEmpty(positionNameInput.getText().toString().trim())) {
                    ToastUtil.showToastShort("职位名称不能为空");
                } else if (TextUtils.isEmpty(positionCategoryText.getText().toString().trim())) {
                    ToastUtil.showToastShort("岗位分类不能为空");
                } else if (TextUtils.isEmpty(companyNameInput.getText().toString().trim())) {
                    ToastUtil.showToastShort("公司名称不能为空");
                } else if (TextUtils.isEmpty(salaryLevelText.getText().toString().trim())) {
                    ToastUtil.showToastShort("薪资水平不能为空");
                } else if (TextUtils.isEmpty(workZoneText.getText().toString().trim())) {
                    ToastUtil.showToastShort("工作区域不能为空");
                } else if (TextUtils.isEmpty(workYearsText.getText().toString().trim())) {
                    ToastUtil.showToastShort("工作年限不能为空");
                } else if (TextUtils.isEmpty(requirementsInput.getText().toString().trim())) {
                    ToastUtil.showToastShort("任职要求不能为空");
                } else if (TextUtils.isEmpty(contactInput.getText().toString().trim())) {
                    ToastUtil.showToastShort("联系人不能为空");
                } else {
                    try {
                        // GBK 编码下汉字占两个字节，用字节长度校验姓名长度
                        String gbkName = new String(contactInput.getText().toString().trim().getBytes("GBK"), "ISO8859_1");
                        int nameLength = gbkName.length();
                        if (nameLength < 4 || nameLength > 24) {
                            ToastUtil.showToastShort("姓名只能为2-12个汉字或4-24个英文字母");
                            // Leaves the switch, so nothing is submitted.
                            break;
                        }
                    } catch (UnsupportedEncodingException e) {
                        // If GBK is not available, the length check is skipped and the flow goes
                        // on to the phone check.
                        e.printStackTrace();
                    }
                    // The phone is optional. When it is empty the post is submitted; when it is
                    // filled in, it must pass isMobileNumber first.
                    if (!TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                        if (!RegexUtil.isMobileNumber(phoneInput.getText().toString().trim())) {
                            ToastUtil.showToastShort("手机号格式不正确");
                        } else {
                            submitPost();
                        }
                    } else {
                        submitPost();
                    }
                }
                break;
            case R.id.ll_recruitment_post_position_category:
                // 跳转岗位分类页面
                Intent intent = new Intent(this, IssuePostExpectedPositionAActivity.class);
                intent.putExtra("circleId", circleId);
                // The result is handled in onActivityResult, which ignores this request code and
                // branches on the result code.
                startActivityForResult(intent, 0);
                break;
            case R.id.ll_recruitment_post_salary_level:
                // 弹出薪酬水平Dialog
                itemPopupSelector.showOptionsDialog(salaryOptions, R.id.ll_recruitment_post_salary_level);
                break;
            case R.id.ll_recruitment_post_work_zone:
                // 跳转工作区域页面
                Intent intent2 = new Intent(this, AreaChoiceProvinceActivity.class);
                intent2.putExtra("source", "IssueRecruitPostActivity");
                // This picker's answer is recognised in onActivityResult by result code 10101.
                startActivityForResult(intent2, 1);
                break;
            case R.id.ll_recruitment_post_work_years:
                // 选择工作年限
                itemPopupSelector.showOptionsDialog(workYearsOptions, R.id.ll_recruitment_post_work_years);
                break;
            default:
                break;
        }
    }

    private void submitPost() {
        // 防止用户重复点击提交按钮
        bar_btn.setEnabled(false);
        // Not cancelable, so it stays up until networkCallBack closes it through
        // dismissProgressDialog.
        progressDialog = DialogHelper.showMessage(mContext, R.string.progress_fasong);
        progressDialog.setCancelable(false);
        JsonObject attrs = new JsonObject();
        // 圈子id
        attrs.addProperty("circleId", circleId);
        // 帖子类型-招聘
        attrs.addProperty("postType", 8);
        // detail holds the form fields and is nested under "domain"; attrs carries the circle and
        // post type. buildRequest receives both.
        JsonObject domain = new JsonObject();
        JsonObject detail = new JsonObject();
        // 职位名称
        detail.addProperty("jobName", positionNameInput.getText().toString().trim());
        // 职位
        detail.addProperty("position", positionId);
        // 公司名称
        detail.addProperty("companyName", companyNameInput.getText().toString().trim());
        // 薪资水平
        detail.addProperty("salaryRange", salaryRange);
        // 工作区域
        detail.addProperty("workArea", workAreaId);
        // 电话
        detail.addProperty("phone", phoneInput.getText().toString().trim());
        // 工作年限
        detail.addProperty("workYear", workYears);
        // 任职要求
        detail.addProperty("requirement", requirementsInput.getText().toString().trim());
        // 联系人
        detail.addProperty("contacts", contactInput.getText().toString().trim());
        domain.add("detail", detail);
        // 上传网络请求
        httpPost(1, "", ResponseParser.buildRequest("020001", 2, attrs, domain));
        // Builds the same request a second time, only to log it.
        MyLogUtil.i(ResponseParser.buildRequest("020001", 2, attrs, domain) + "");
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1: //发帖返回
                // Code 0 counts as success; any other code closes the dialog and shows the
                // server's msg.
                if (message.response.code == 0) {
                    dismissProgressDialog();
                    String postId = message.response.attrs.get("postId").toString();
                    // Builds a list item for the new post from the server's postId and the
                    // logged-in user's stored profile, and sends it inside the CircleNoteMsgEvent.
                    circle_list_model clm = new circle_list_model();
                    clm.setArchiveId(LoginConfigStore.load().getArchiveId());
                    clm.setCircle_Id(circleId);
                    clm.setNote_Id(postId);
                    // Uses the device clock in milliseconds, as a string.
                    clm.setDate(System.currentTimeMillis() + "");
                    clm.setIcon(LoginConfigStore.load().getUserLogoPath());
                    clm.setNickName(LoginConfigStore.load().getNickname());
                    EventBus.getDefault().post(new CircleNoteMsgEvent(postId, "", new Date(), 1, clm, CircleNoteMsgEvent.CircleNoteSource.CircleRecruitPost));
                    if (!TextUtils.isEmpty(message.response.msg)) {
                        ToastUtil.showToastCredit(mContext, message.response.msg);
                    }
                    finish();
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToastShort(message.response.msg);
                }
                // Runs on both branches, even after dismissProgressDialog has already re-enabled
                // the button.
                bar_btn.setEnabled(true);
                break;
        }
    }

    private void dismissProgressDialog() {
        // Re-enables the submit button only when the dialog was actually showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // 允许用户点击提交按钮
            bar_btn.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked. Result code 200 is read as a position-category result and
        // 10101 as a work-area result.
        if (data != null) {
            if (resultCode == 200) {
                String expectedPosition = data.getStringExtra("select_position");
                String expectedAddress = data.getStringExtra("expectedPosition");
                // Both the name and the id must be present; otherwise the previous choice is kept.
                if (!TextUtils.isEmpty(expectedPosition) && !TextUtils.isEmpty(expectedAddress)) {
                    positionCategoryText.setText(expectedPosition);
                    positionId = expectedAddress;
                }
            } else if (resultCode == 10101) {
                String areaName = data.getStringExtra("areaFullName");
                String areaId = data.getStringExtra("areaID");
                // Only the name is checked, so workAreaId can become null while the label updates.
                if (!TextUtils.isEmpty(areaName)) {
                    workZoneText.setText(areaName);
                    workAreaId = areaId;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, which may already have started finishing the activity.
        Utils.hideSoftInput(mContext);
    }
}
