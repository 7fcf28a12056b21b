/*
 * Lets the user report a post under one of five categories. The intent supplies the post id and
 * the poster's nickname, and the nickname is shown highlighted. Checking a radio option sets a
 * numeric reportType, shows that option's check icon and enables the send button, which starts
 * disabled. Sending posts postId and type as request code 1; networkCallBack finishes the activity
 * on success, shows any server message and re-enables the button.
 */
package com.dorravex.OAConnect.ui.circle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.LayoutRedioGroup;
import com.google.gson.JsonObject;

/**
 * 类描述：帖子举报
 */
public class PostReportActivity extends BaseNetWorkActivity {
    private TextView personText;
    private LayoutRedioGroup reportTypeGroup;
    private Button sendButton;
    /**
     * Starts as "" but may become null after loadIntentData; TextUtils.isEmpty rejects both before
     * sending.
     */
    private String postId = "";
    /**
     * -1 means no category has been chosen; the send handler refuses to post until it changes.
     */
    private int reportType = -1;
    // 各举报类型对勾图标的id
    private int[] reportTypeIconIds = new int[]{R.id.iv_report_type_spam, R.id.iv_report_type_sensitive_info,
            R.id.iv_report_type_false_winning, R.id.iv_report_type_pornographic, R.id.iv_report_type_false_info};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_post_report);
        initTitleBarBtn(getResources().getString(R.string.circle_post_report_title), null);
        initViews();
        setListeners();
        loadIntentData();
        setSendButtonEnabled(false);
    }

    private void initViews() {
        personText = (TextView) findViewById(R.id.tv_circle_post_report_person);
        reportTypeGroup = (LayoutRedioGroup) findViewById(R.id.layoutRedioGroup1);
        sendButton = (Button) findViewById(R.id.bt_circle_post_report_send);
    }

    private void setListeners() {
        // Maps each radio id to the code sent as "type". The cases are not in code order; for
        // example, false info sends 5 and spam sends 1.
        reportTypeGroup.setOnCheckedChangeListener(new LayoutRedioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(LayoutRedioGroup group) {
                int checkedID = group.getCheckedRadioButtonId();
                switch (checkedID) {
                    case R.id.rb_report_type_false_info:
                        reportType = 5;
                        showReportTypeIcon(R.id.iv_report_type_false_info);
                        break;
                    case R.id.rb_report_type_false_winning:
                        reportType = 3;
                        showReportTypeIcon(R.id.iv_report_type_false_winning);
                        break;
                    case R.id.rb_report_type_pornographic:
                        reportType = 4;
                        showReportTypeIcon(R.id.iv_report_type_pornographic);
                        break;
                    case R.id.rb_report_type_sensitive_info:
                        reportType = 2;
                        showReportTypeIcon(R.id.iv_report_type_sensitive_info);
                        break;
                    case R.id.rb_report_type_spam:
                        reportType = 1;
                        showReportTypeIcon(R.id.iv_report_type_spam);
                        break;
                    default:
                        break;
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second guard, since the button is normally disabled until a type has been
                // picked.
                if (!TextUtils.isEmpty(postId) && reportType != -1) {
                    // 禁止重复发送请求
                    sendButton.setEnabled(false);
                    JsonObject attrs = new JsonObject();
                    attrs.addProperty("postId", postId);
                    attrs.addProperty("type", reportType);
                    httpPost(1, "uncancel" + getResources().getString(R.string.progress_fasong),
                            ResponseParser.buildRequest("020007", 1, attrs, null));
                    MyLogUtil.i(ResponseParser.buildRequest("020007", 1, attrs, null) + "");
                } else {
                    ToastUtil.showToastShort("请选择举报类型");
                }
            }
        });
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            String nickName = intent.getStringExtra("SendPostPersonNickName");
            if (!TextUtils.isEmpty(nickName)) {
                String personString = String.format(getString(R.string.circle_post_report_person), nickName);
                // Colors only the first place the nickname occurs. A 4-character nickname found at
                // index 3 gets the span from 3 to 7.
                int startIndex = personString.indexOf(nickName);
                int endIndex = startIndex + nickName.length();
                SpannableStringBuilder style = new SpannableStringBuilder(personString);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.circle_post_report_textcolor));
                style.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                personText.setText(style);
            }
            // Read even when no nickname was passed.
            postId = intent.getStringExtra("postId");
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    // On success the activity finishes, but the message toast below still shows.
                    finish();
                }
                if (!TextUtils.isEmpty(message.response.msg)) {
                    ToastUtil.showToastShort(message.response.msg);
                }
                // 设置按钮可以点击
                setSendButtonEnabled(true);
                break;
            default:
                break;
        }
    }

    // 展示举报类型的对勾图标
    private void showReportTypeIcon(int checkedID) {
        // Goes through all five icon ids, showing only the match and hiding the rest, so at most
        // one check mark is visible.
        for (int id : reportTypeIconIds) {
            if (id == checkedID) {
                findViewById(id).setVisibility(View.VISIBLE);
                setSendButtonEnabled(true);
            } else {
                findViewById(id).setVisibility(View.GONE);
            }
        }
    }

    // 设置发送按钮是否可以点击
    private void setSendButtonEnabled(boolean isEnable) {
        // Changes the background and text color with the enabled state, so the button's look
        // matches whether it can be tapped.
        if (isEnable) {
            sendButton.setEnabled(true);
            sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_circle_report_select_enabled_true));
            sendButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            sendButton.setEnabled(false);
            sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_circle_report_select_enabled_false));
            sendButton.setTextColor(Color.parseColor("#9c9c9c"));
        }
    }
}
