/*
 * Lets the user edit one field of the stored login user's profile, chosen by the "type" intent
 * extra. onCreate loads the saved LoginConfig and prefills the text box for that field, and a
 * clear icon appears or hides with the text. The save button runs submit, which validates the text
 * for that field and then posts it through postUserField under request code 1. networkCallBack
 * handles that code: on success, saveUserInfo writes the posted value into the stored config, sets
 * the result and finishes. The fields type and postedValue carry state between these steps.
 */
package com.dorravex.OAConnect.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.manager.bll.UserInfoParser;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.UserInfo;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

// 个人信息编辑
public class Me_UserInfo_Editor extends BaseNetWorkActivity implements View.OnClickListener {
    /**
     * Holds the value being edited; submit reads it again for each check and for the posted text.
     */
    private EditText et;
    private ImageView imv;
    /**
     * Both the title text and the key that decides which profile field onCreate, submit and
     * saveUserInfo act on.
     */
    private String type = "";
    private LoginConfig loginConfig = null;
    /**
     * Trimmed text from the last post, kept so the success callback stores exactly what was sent
     * even if the box changed meanwhile.
     */
    private String postedValue = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_userinfo_editor);
        type = getIntent().getStringExtra("type");
        // The type string is passed as the title with 保存 as the save button's label.
        initTitleBarBtn(type, "保存");
        et = (EditText) findViewById(R.id.me_userinfoeditText1);
        imv = (ImageView) findViewById(R.id.imvNNDelIcon);
        new UserInfoParser(this);
        imv.setOnClickListener(this);
        bar_btn.setOnClickListener(this);
        bar_btn.setVisibility(View.VISIBLE);
        // This snapshot is used only to prefill; saveUserInfo loads the config again before
        // writing.
        loginConfig = LoginConfigStore.load();

        // Each branch puts the stored value in the box and moves the cursor to its end with
        // setSelection(length); the email and phone branches also set the keyboard type.
        if (type.equals("邮箱")) {
            et.setText(loginConfig.getLoginUserInfo().getemail());
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            et.setSelection(loginConfig.getLoginUserInfo().getemail().length());

        } else if (type.equals("手机")) {
            et.setText(loginConfig.getLoginUserInfo().getmobilePhone());
            et.setSelection(loginConfig.getLoginUserInfo().getmobilePhone().length());
            et.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (type.equals("姓名")) {
            et.setText(loginConfig.getLoginUserInfo().getrealName());
            et.setSelection(loginConfig.getLoginUserInfo().getrealName().length());
        } else if (type.equals("公司")) {
            et.setText(loginConfig.getLoginUserInfo().getenterpriseName());
            et.setSelection(loginConfig.getLoginUserInfo().getenterpriseName().length());
        } else if (type.equals("部门")) {
            et.setText(loginConfig.getLoginUserInfo().getdepartmentName());
            et.setSelection(loginConfig.getLoginUserInfo().getdepartmentName().length());
        } else if (type.equals("岗位")) {
            et.setText(loginConfig.getLoginUserInfo().getpostionName());
            et.setSelection(loginConfig.getLoginUserInfo().getpostionName().length());
        } else if (type.equals("email")) {
            et.setText(loginConfig.getLoginUserInfo().getemail());
            et.setSelection(loginConfig.getLoginUserInfo().getemail().length());
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (type.equals("phone")) {
            et.setText(loginConfig.getLoginUserInfo().getmobilePhone());
            et.setSelection(loginConfig.getLoginUserInfo().getmobilePhone().length());
            et.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        // Covers prefilled text, since the watcher below only reacts to later edits.
        if (et.getText().toString().length() > 0) {
            imv.setVisibility(View.VISIBLE);
        }

        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the whole current length, so the icon shows for any non-empty text, spaces
                // included.
                if (s.length() > 0) {
                    imv.setVisibility(View.VISIBLE);
                } else {
                    imv.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // The save button hides the keyboard before submitting; the clear icon empties the box,
        // and the watcher then hides the icon.
        switch (view.getId()) {
            case R.id.bar_btn:
                Utils.hideSoftInput(this);
                submit();
                break;
            case R.id.imvNNDelIcon:
                et.setText("");
                break;
        }
    }

    // 保存用户信息
    private void postUserField(String fieldName, String value, String affairId) {
        // Recorded before the request so networkCallBack can store this exact value.
        postedValue = value;
        JsonObject json = new JsonObject();
        // For 公司 with text Acme the body is
        // {"enterpriseName":"Acme","fieldName":"enterpriseName"}, the field name appearing both as
        // key and as value.
        json.addProperty(fieldName, value);
        json.addProperty("fieldName",fieldName);
        // Request code 1 is what networkCallBack matches to handle this reply.
        httpPost(1,"",
                ResponseParser.buildRequest(affairId,1,json,null));
    }

    /**
     * Returned to the caller through setResult after a successful save.
     */
    public int resultCode = 300;

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode){
            case 1:// 编辑用户信息
                // A response code of 0 means success; any other code shows the server's message
                // and keeps the screen open for another try.
                if(message.response.code == 0) {
                    // The stored value is the trimmed text that was posted.
                    saveUserInfo(postedValue);
                    ToastUtil.showToastLong("保存成功");
                    // The intent carries no extras, so the caller gets only the result code.
                    Intent data = new Intent(this, Me_UserInfo_V2.class);
                    setResult(resultCode, data);
                    finish();
                }else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }

    // 提交
    private void submit() {

        // Each check that fails shows a toast and returns, so no request goes out; a type with no
        // branch here skips validation.
        if (type.equals("邮箱")) {
            if (!RegexUtil.isEmail(et.getText().toString())) {
                ToastUtil.showToastLong("邮箱格式不正确");
                return;
            } else if (RegexUtil.checkBlank(et.getText().toString().trim())) {
                ToastUtil.showToastLong(getResources().getString(R.string.me_setting_save_error_kongge_toast_msg));
                return;
            }
        } else if (type.equals("手机")) {
            if (!RegexUtil.isMobileNumber(et.getText().toString())) {
                ToastUtil.showToastLong("手机号码不正确");
                return;
            } else if (RegexUtil.checkBlank(et.getText().toString().trim())) {
                ToastUtil.showToastLong(getResources().getString(R.string.me_setting_save_error_kongge_toast_msg));
                return;
            }
        } else if (type.equals("公司")) {
            if (RegexUtil.isHasSpecailString(et.getText().toString())) {
                ToastUtil.showToastLong(getResources().getString(R.string.me_setting_save_error_special_toast_msg));
                return;
            } else if (RegexUtil.checkBlank(et.getText().toString().trim())) {  //为空判断
                ToastUtil.showToastLong(getResources().getString(R.string.me_setting_save_error_kongge_toast_msg));
                return;
            } else {
                try {
                    // Re-decoding the GBK bytes as ISO8859_1 maps each byte to one char, so
                    // iso.length() is the GBK byte count: a Chinese character counts 2 and an
                    // ASCII letter 1, making 40 equal to 20 Chinese characters or 40 letters.
                    String iso = new String(et.getText().toString().getBytes("GBK"), "ISO8859_1");
                    if (iso.length() > 40) {
                        ToastUtil.showToastShort(getResources().getString(R.string.company_too_long));
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (type.equals("部门")) {

            if (RegexUtil.isHasSpecailString(et.getText().toString())) {
                ToastUtil.showToastLong(getResources().getString(R.string.me_setting_save_error_special_toast_msg));
                return;
            } else if (RegexUtil.checkBlank(et.getText().toString().trim())) {  //为空判断
                ToastUtil.showToastLong(getResources().getString(R.string.me_setting_save_error_kongge_toast_msg));
                return;
            } else {
                try {
                    String iso = new String(et.getText().toString().getBytes("GBK"), "ISO8859_1");
                    // Same byte count as for the company; 30 bytes allows 15 Chinese characters.
                    if (iso.length() > 30) {
                        ToastUtil.showToastShort(getResources().getString(R.string.bumen_too_long));
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        } else if (type.equals("岗位")) {
            if (RegexUtil.isHasSpecailString(et.getText().toString())) {
                ToastUtil.showToastLong(getResources().getString(R.string.me_setting_save_error_special_toast_msg));
                return;
            } else if (RegexUtil.checkBlank(et.getText().toString().trim())) {  //为空判断
                ToastUtil.showToastLong(getResources().getString(R.string.me_setting_save_error_kongge_toast_msg));
                return;
            } else {
                try {
                    String iso = new String(et.getText().toString().getBytes("GBK"), "ISO8859_1");
                    // Same 30-byte limit as the department.
                    if (iso.length() > 30) {
                        ToastUtil.showToastShort(getResources().getString(R.string.gangwei_too_long));
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (type.equals("姓名")) {
            // The name checks blanks before special characters, the reverse of the order above,
            // and both run on trimmed text.
            if (RegexUtil.checkBlank(et.getText().toString().trim())) {
                ToastUtil.showToastShort(getResources().getString(R.string.space_name_abnormal));
                return;
            } else if (RegexUtil.isHasSpecailString(et.getText().toString().trim())) {
                ToastUtil.showToastLong(getResources().getString(R.string.special_character_name_abnormal));
                return;
            }
        }

        // Email uses affair id 002011 and the other fields 002013; each posts the trimmed text.
        if (type.equals("邮箱")) {
            postUserField("email", et.getText().toString().trim(),"002011");
        } else if (type.equals("手机")) {
            // 手机号不在此提交
        } else if (type.equals("姓名")) {
            postUserField("realName", et.getText().toString().trim(),"002013");
        } else if (type.equals("公司")) {
            postUserField("enterpriseName", et.getText().toString().trim(),"002013");
        } else if (type.equals("部门")) {
            postUserField("departmentName", et.getText().toString().trim(),"002013");
        } else if (type.equals("岗位")) {
            postUserField("postionName", et.getText().toString().trim(),"002013");
        }

    }

    // 保存后重新保存用户信息
    private void saveUserInfo(String string) {
        // Loads a fresh config so the write starts from what is stored now, not the copy read in
        // onCreate.
        LoginConfig loginConfig = LoginConfigStore.load();
        UserInfo userInfo = loginConfig.getLoginUserInfo();
        // The same type keys as submit pick the setter, e.g. 部门 with "Sales" sets departmentName
        // to "Sales".
        if (type.equals("邮箱")) {
            userInfo.setemail(string);
        } else if (type.equals("手机")) {
            userInfo.setmobilePhone(string);
        } else if (type.equals("姓名")) {
            userInfo.setrealName(string);
        } else if (type.equals("公司")) {
            userInfo.setenterpriseName(string);
        } else if (type.equals("部门")) {
            userInfo.setdepartmentName(string);
        } else if (type.equals("岗位")) {
            userInfo.setpostionName(string);
        }

        // The changed user info is set back on the config before save persists it.
        loginConfig.setLoginUserInfo(userInfo);
        LoginConfigStore.save(loginConfig);

    }

}
