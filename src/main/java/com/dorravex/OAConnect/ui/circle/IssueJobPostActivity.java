/*
 * Collects a job-seeker post for a circle and submits it to the server. onCreate binds the views,
 * registers the listeners, then fills the pickers' option lists and prefills name, sex and phone
 * from the stored login info. Birth year, education, work years and salary come from one shared
 * option dialog whose clicks are routed back by layout id. Expected position and area come from
 * child activities through onActivityResult. The title-bar button checks the fields in a fixed
 * order and, when all pass, sends the post as request 1, which networkCallBack handles by
 * announcing the new post on the EventBus and closing the screen.
 */
package com.dorravex.OAConnect.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.circle.circle_list_model;
import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Listens for clicks on the title-bar button and on each picker row; all of them go through
 * onClick, which switches on the view id.
 */
public class IssueJobPostActivity extends BaseNetWorkActivity implements View.OnClickListener {

    // UI component Bar
    private EditText nameInput;
    private RadioGroup sexGroup;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private LinearLayout birthdateLayout;
    private TextView birthdateText;
    private LinearLayout educationLayout;
    private TextView educationText;
    private LinearLayout workYearsLayout;
    private TextView workYearsText;
    private EditText phoneInput;
    private LinearLayout salaryLayout;
    private TextView salaryText;
    private LinearLayout positionLayout;
    private TextView positionText;
    private LinearLayout zoneLayout;
    private TextView zoneText;
    private EditText selfIntroInput;

    // Dialog Bar
    private OptionDialogHelper pickerHelper;

    // Data Bar
    private List<String> birthYears;
    /**
     * Option labels loaded from string arrays in loadUserInfo; a picked index i is stored as level
     * i+1 in the matching level field.
     */
    private String[] educationOptions;
    private String[] workYearsOptions;
    private String[] salaryOptions;

    /**
     * Stays -1 until a sex is chosen, which blocks submission; 1 means the male button and 0 the
     * female button, set either from the stored login info or by the radio listener.
     */
    private int sexValue = -1;
    /**
     * One-based index of the chosen option, 0 until picked; e.g. picking the third salary entry
     * stores 3. Submission needs the matching label text, and that text is only set together with
     * the level.
     */
    private int educationLevel;
    private int workYearsLevel;
    private int salaryLevel;

    /**
     * Shown non-cancelably while the post is in flight; dismissProgress re-enables the submit
     * button only if this dialog is still showing.
     */
    private MaterialDialog progressDialog;
    /**
     * Position id string from the position picker: either a single category id, or
     * "parentId,childId" when a second-level item was chosen.
     */
    private String expectedPositionId;
    /**
     * Area id returned with result code 10101 from the area chooser; sent as expectedArea.
     */
    private String expectedAreaId;
    /**
     * Read from the "i1" extra; it is forwarded to the position picker as "circleId" and sent as
     * the post's circleId.
     */
    private String circleId;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // Views are bound before listeners are set, and listeners before loadUserInfo, because
        // each step uses fields the one before it assigns.
        setContentView(R.layout.circle_issue_job_post);
        initTitleBarBtn(getString(R.string.circle_job_post_title), R.string.circle_job_post_bar_button_text);
        initViews();
        setListeners();
        loadUserInfo();
    }

    /**
     * 0    初始化持有的View
     */
    private void initViews() {
        nameInput = (EditText) findViewById(R.id.et_job_post_name);
        sexGroup = (RadioGroup) findViewById(R.id.sex_radio);
        maleButton = (RadioButton) findViewById(R.id.bt_job_post_sex_male);
        femaleButton = (RadioButton) findViewById(R.id.bt_job_post_sex_female);
        birthdateLayout = (LinearLayout) findViewById(R.id.ll_job_post_birthdate);
        birthdateText = (TextView) findViewById(R.id.tv_job_post_birthdate);
        educationLayout = (LinearLayout) findViewById(R.id.ll_job_post_highest_education);
        educationText = (TextView) findViewById(R.id.tv_job_post_highest_education);
        workYearsLayout = (LinearLayout) findViewById(R.id.ll_job_post_work_years);
        workYearsText = (TextView) findViewById(R.id.tv_job_post_work_years);
        phoneInput = (EditText) findViewById(R.id.et_job_post_phone);
        salaryLayout = (LinearLayout) findViewById(R.id.ll_job_post_expected_salary);
        salaryText = (TextView) findViewById(R.id.tv_job_post_expected_salary);
        positionLayout = (LinearLayout) findViewById(R.id.ll_job_post_expected_position);
        positionText = (TextView) findViewById(R.id.tv_job_post_expected_position);
        zoneLayout = (LinearLayout) findViewById(R.id.ll_job_post_expected_zone);
        zoneText = (TextView) findViewById(R.id.tv_job_post_expected_zone);
        selfIntroInput = (EditText) findViewById(R.id.et_job_post_self_introduction);

        // One helper serves all four option dialogs; the tag passed to showOptionsDialog tells the
        // item listener which field to fill.
        pickerHelper = new OptionDialogHelper(this);

    }

    /**
     * 1    设置事件监听
     */
    private void setListeners() {
        bar_btn.setOnClickListener(this);
        birthdateLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        workYearsLayout.setOnClickListener(this);
        salaryLayout.setOnClickListener(this);
        positionLayout.setOnClickListener(this);
        zoneLayout.setOnClickListener(this);
        pickerHelper.setItemClickListener(new OptionDialogHelper.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                // The tag is the clicked row's layout id, cast back to int; any other tag is
                // ignored.
                switch ((int) obj) {
                    case R.id.ll_job_post_birthdate:
                        // Birth year keeps only the label; submitPost parses it back to an int.
                        birthdateText.setText(birthYears.get(position));
                        break;
                    case R.id.ll_job_post_highest_education:
                        // Levels are one-based, so position 0 becomes 1.
                        educationLevel = position + 1;
                        educationText.setText(educationOptions[position]);
                        break;
                    case R.id.ll_job_post_work_years:
                        workYearsLevel = position + 1;
                        workYearsText.setText(workYearsOptions[position]);
                        break;
                    case R.id.ll_job_post_expected_salary:
                        salaryLevel = position + 1;
                        salaryText.setText(salaryOptions[position]);
                        break;
                    default:
                        break;
                }
            }
        });
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.bt_job_post_sex_male) {
                    // The checked button gets white text and the other one orange, so the pair
                    // looks like a toggle.
                    maleButton.setTextColor(getResources().getColor(R.color.white));
                    femaleButton.setTextColor(getResources().getColor(R.color.btn_orange2));
                    sexValue = 1;
                } else if (id == R.id.bt_job_post_sex_female) {
                    femaleButton.setTextColor(getResources().getColor(R.color.white));
                    maleButton.setTextColor(getResources().getColor(R.color.btn_orange2));
                    sexValue = 0;
                }
            }
        });
    }

    /**
     * 2    加载个人信息(该功能：姓名，电话，性别)
     */
    private void loadUserInfo() {
        circleId = getIntent().getStringExtra("i1");
        // 初始化选择框内容
        birthYears = new ArrayList<>();
        // Forty years, 1961 through 2000, stored as strings; onClick scrolls the dialog so 1990 is
        // shown first.
        for (int i = 1961; i <= 2000; i++) {
            birthYears.add(String.valueOf(i));
        }
        educationOptions = getResources().getStringArray(R.array.job_post_highest_education);
        workYearsOptions = getResources().getStringArray(R.array.job_post_job_work_years);
        salaryOptions = getResources().getStringArray(R.array.job_post_expected_salary);
        // 本地存储：获取本地用户姓名
        String name = LoginConfigStore.load().getLoginUserInfo().getrealName();
        if (!TextUtils.isEmpty(name)) {
            nameInput.setText(name);
            nameInput.setSelection(name.length());
        }
        // 本地存储：获取本地用户性别
        String sexString = LoginConfigStore.load().getLoginUserInfo().getSex();
        if (!TextUtils.isEmpty(sexString)) {
            // Only "1" and "0" are recognised; any other value leaves sexValue at -1, so the user
            // must pick. The text colour is set here the same way the radio listener sets it.
            if (sexString.equals("1")) {
                maleButton.setChecked(true);
                maleButton.setTextColor(getResources().getColor(R.color.white));
                sexValue = 1;
            } else if (sexString.equals("0")) {
                femaleButton.setChecked(true);
                femaleButton.setTextColor(getResources().getColor(R.color.white));
                sexValue = 0;
            }
        }
        // 本地存储：获取本地用户电话
        String phone = LoginConfigStore.load().getLoginUserInfo().getmobilePhone();
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
        }
    }

    /**
     * 3    中转大站
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Every registered view lands here; the title-bar button validates and submits, and the
        // other rows open a picker or a child screen.
        switch (v.getId()) {
            case R.id.bar_btn:
                // An empty trimmed name stops here with a toast before any other check runs.
                if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                    ToastUtil.showToastShort("\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
                } else {
                    try {
                        // Encodes to GBK and decodes as ISO-8859-1, so each byte becomes one char
                        // and the length equals the GBK byte count: a Chinese character counts 2
                        // and a Latin letter 1. E.g. three Chinese characters give 6 and pass,
                        // while a two-letter name gives 2 and is rejected.
                        String gbkName = new String(nameInput.getText()
                                .toString().trim().getBytes("GBK"), "ISO8859_1");
                        if (gbkName.length() < 4
                                || gbkName.length() > 24) {
                            // 按GBK字节数校验长度（4-24）
                            ToastUtil.showToastShort("\u59d3\u540d\u53ea\u80fd\u4e3a2-12\u4e2a\u6c49\u5b57\u62164-24\u4e2a\u82f1\u6587\u5b57\u6bcd");
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        // If GBK encoding is unavailable the length check is skipped and
                        // validation goes on.
                        e.printStackTrace();
                    }
                    // The remaining checks run in order and stop at the first failure with one
                    // toast; only when all of them pass is submitPost called. Phone and
                    // self-introduction are optional, but a non-empty phone must pass
                    // RegexUtil.isMobileNumber.
                    if (sexValue == -1) {
                        ToastUtil.showToastShort("\u6027\u522b\u5fc5\u987b\u9009\u62e9");
                    } else if (TextUtils.isEmpty(birthdateText.getText().toString().trim())) {
                        ToastUtil.showToastShort("\u51fa\u751f\u5e74\u4efd\u4e0d\u80fd\u4e3a\u7a7a");
                    } else if (TextUtils.isEmpty(educationText.getText().toString().trim())) {
                        ToastUtil.showToastShort("\u6700\u9ad8\u5b66\u5386\u4e0d\u80fd\u4e3a\u7a7a");
                    } else if (TextUtils.isEmpty(workYearsText.getText().toString().trim())) {
                        ToastUtil.showToastShort("\u5de5\u4f5c\u5e74\u9650\u4e0d\u80fd\u4e3a\u7a7a");
                    } else if (!TextUtils.isEmpty(phoneInput.getText().toString().trim())
                            && !RegexUtil.isMobileNumber(phoneInput.getText().toString().trim())) {
                        ToastUtil.showToastShort("\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
                    } else if (TextUtils.isEmpty(salaryText.getText().toString().trim())) {
                        ToastUtil.showToastShort("\u671f\u671b\u6708\u85aa\u4e0d\u80fd\u4e3a\u7a7a");
                    } else if (TextUtils.isEmpty(positionText.getText().toString().trim())) {
                        ToastUtil.showToastShort("\u671f\u671b\u804c\u4f4d\u4e0d\u80fd\u4e3a\u7a7a");
                    } else if (TextUtils.isEmpty(zoneText.getText().toString().trim())) {
                        ToastUtil.showToastShort("\u6c42\u804c\u533a\u57df\u4e0d\u80fd\u4e3a\u7a7a");
                    } else {
                        submitPost();
                    }
                }

                break;
            case R.id.ll_job_post_birthdate:
                // 显示选择窗口
                String[] birthdateStr = new String[birthYears.size()];
                // Copies the year list into an array for the dialog.
                birthYears.toArray(birthdateStr);
                MaterialDialog dialog = pickerHelper.showOptionsDialog(birthdateStr, R.id.ll_job_post_birthdate);
                // 找出默认点,装入窗口
                LinearLayoutManager layoutManager = (LinearLayoutManager) dialog.getRecyclerView().getLayoutManager();
                layoutManager.scrollToPositionWithOffset(birthYears.indexOf("1990"), 0);
                break;
            case R.id.ll_job_post_expected_position:
                // The chosen position comes back with result code 200; the request code is not
                // checked on return.
                Intent intent = new Intent(this, IssuePostExpectedPositionAActivity.class);
                intent.putExtra("circleId", circleId);
                startActivityForResult(intent, 0);
                break;
            case R.id.ll_job_post_expected_salary:
                pickerHelper.showOptionsDialog(salaryOptions, R.id.ll_job_post_expected_salary);
                break;
            case R.id.ll_job_post_expected_zone:
                // Passes this screen's name as the "source" extra; the chosen area comes back with
                // result code 10101.
                Intent zoneIntent = new Intent(this, AreaChoiceProvinceActivity.class);
                zoneIntent.putExtra("source", "IssueJobPostActivity");
                startActivityForResult(zoneIntent, 1);
                break;
            case R.id.ll_job_post_highest_education:
                pickerHelper.showOptionsDialog(educationOptions, R.id.ll_job_post_highest_education);
                break;
            case R.id.ll_job_post_work_years:
                pickerHelper.showOptionsDialog(workYearsOptions, R.id.ll_job_post_work_years);
                break;
            default:
                break;
        }
    }

    /**
     * 5 提交求职信息
     */
    private void submitPost() {
        // 等待状态
        bar_btn.setEnabled(false);
        // The button is disabled and a non-cancelable progress dialog is shown while the post is
        // sent; networkCallBack undoes both.
        progressDialog = DialogHelper.showMessage(mContext, R.string.progress_fasong);
        progressDialog.setCancelable(false);
        //拼装json
        JsonObject attrs = new JsonObject();
        // attrs carries the circle and a fixed postType of 7; the form values go under
        // domain.detail.
        attrs.addProperty("circleId", circleId);
        attrs.addProperty("postType", 7);
        JsonObject domain = new JsonObject();
        JsonObject detail = new JsonObject();
        detail.addProperty("name", nameInput.getText().toString().trim());
        detail.addProperty("sex", sexValue);
        // Parses the year label back to an int; this class only ever sets birthdateText from
        // birthYears.
        detail.addProperty("birthYear", Integer.parseInt(birthdateText.getText().toString().trim()));
        // Sex and the levels are sent as numbers; optional text left blank, such as phone, goes as
        // an empty string.
        detail.addProperty("degree", educationLevel);
        detail.addProperty("workYear", workYearsLevel);
        detail.addProperty("phone", phoneInput.getText().toString().trim());
        detail.addProperty("expectedSalary", salaryLevel);
        // Position and area ids are the strings returned by the child screens.
        detail.addProperty("expectedPosition", expectedPositionId);
        detail.addProperty("expectedArea", expectedAreaId);
        detail.addProperty("selfExplain", selfIntroInput.getText().toString().trim());
        domain.add("detail", detail);
        // Request code 1 is the one networkCallBack matches.
        httpPost(1, "", ResponseParser.buildRequest("020001", 2, attrs, domain));
        MyLogUtil.i(ResponseParser.buildRequest("020001", 2, attrs, domain) + "");
    }

    /**
     * 关闭进度对话框
     */
    private void dismissProgress() {
        // The button is re-enabled only when a dialog was actually showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            bar_btn.setEnabled(true);
        }
    }



    /**
     * 7 接口回调
     * 1 - 提交求职信息结束
     *     1 - 返回信息失败
     *     2 - 返回信息成功
     * @param message 控制内容
     */
    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Only request code 1, the post submission, is handled.
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {//关闭等待窗口
                    dismissProgress();
                    // On success the server's postId identifies the new post. A list model is
                    // filled from the stored login data and the current time in milliseconds, then
                    // posted inside a CircleNoteMsgEvent to EventBus subscribers.
                    String postId = message.response.attrs.get("postId").toString();
                    circle_list_model model = new circle_list_model();
                    model.setArchiveId(LoginConfigStore.load().getArchiveId());
                    model.setCircle_Id(circleId);
                    model.setNote_Id(postId);
                    model.setDate(System.currentTimeMillis() + "");
                    model.setIcon(LoginConfigStore.load().getUserLogoPath());
                    model.setNickName(LoginConfigStore.load().getNickname());
                    EventBus.getDefault().post(new CircleNoteMsgEvent(postId, "", new Date(),
                            1,
                            model,
                            CircleNoteMsgEvent.CircleNoteSource.CircleJobPost));
                    // A non-empty server message is shown as a credit toast before the screen
                    // closes.
                    if (!TextUtils.isEmpty(message.response.msg))
                        ToastUtil.showToastCredit(mContext, message.response.msg);
                    finish();
                } else {
                    // On failure the form stays open with the server's message, and the button is
                    // re-enabled so the user can retry.
                    dismissProgress();
                    ToastUtil.showToastShort(message.response.msg);
                }
                // 解锁界面
                bar_btn.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * 8 职位与区域选择返回回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 200 is what the position picker returns; 10101 carries the chosen area.
        if (data != null) {
            if (resultCode == 200) {
                String expectedPosition = data.getStringExtra("select_position");
                String expectedAddress = data.getStringExtra("expectedPosition");
                // Both the position name and its id must be present; otherwise the previous choice
                // stays.
                if (!TextUtils.isEmpty(expectedPosition) && !TextUtils.isEmpty(expectedAddress)) {
                    positionText.setText(expectedPosition);
                    expectedPositionId = expectedAddress;
                }
            } else if (resultCode == 10101) {
                String areaName = data.getStringExtra("areaFullName");
                String areaId = data.getStringExtra("areaID");
                // Only the area name is checked; the id is stored as given.
                if (!TextUtils.isEmpty(areaName)) {
                    zoneText.setText(areaName);
                    expectedAreaId = areaId;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the soft keyboard after the default back handling.
        Utils.hideSoftInput(mContext);
    }

}
