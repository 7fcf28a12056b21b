/*
 * Collects a reason from the user and submits a request to join a group chat room. onCreate reads
 * the room id, join type, content and target jid from the intent. The text watcher caps the reason
 * at 200 characters and keeps the counter current. The confirm button posts everything as request
 * code 1, and networkCallBack closes the screen once the server accepts it.
 */
package com.dorravex.OAConnect.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.InputUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.google.gson.JsonObject;

/**
 * 验证信息界面
 */

public class GroupJoinConfirmActivity extends BaseNetWorkActivity implements View.OnClickListener {
    private EditText reasonEdit;

    private TextView countView;

    // 申请加入群内容
    private String joinContent;

    // 申请加入群方式
    private int joinType;

    // 申请发送给的jid
    private String joinJid;

    // 群ID
    private String roomId;

    // 验证信息字数限制
    private int maxLength = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_room_join_confirm_activity);

        Intent intent = getIntent();
        roomId = intent.getStringExtra("roomId");
        // A missing "joinType" extra is sent as 0; missing string extras become JSON null
        // properties in the request.
        joinType = intent.getIntExtra("joinType", 0);
        joinContent = intent.getStringExtra("joinContent_key");
        joinJid = intent.getStringExtra("joinJid_key");
        MyLogUtil.i(initTag() + "---onCreate--roomId:" + roomId + "--joinType:" + joinType + "--joinContent:" + joinContent);
        MyLogUtil.i(initTag() + "---onCreate--toJID:" + joinJid);
        initTitleBarBtn(getString(R.string.apply_group_confirm_info), getString(R.string.confirm_ok));
        initViews();
        bar_left.setOnClickListener(this);
        bar_btn.setOnClickListener(this);
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        countView = (TextView) findViewById(R.id.tv_room_confirm_count);
        reasonEdit = (EditText) findViewById(R.id.et_add_room_reason);
        // The counter changes only from the first edit on, since it is updated by this watcher.
        reasonEdit.addTextChangedListener(textWatcher);
        InputUtils.setEtFilter(reasonEdit);
    }

    /**
     * 申请理由监听
     */
    public TextWatcher textWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Length is measured on the trimmed text, here and at submit. Pasting 250 characters
            // keeps the first 200 after trimming and puts the cursor at the end. setText runs this
            // watcher again, but the text is then within the limit, so it does not loop.
            // Deletions, where count is 0, never need truncating.
            String input_text = reasonEdit.getText().toString().trim();
            String substring;
            MyLogUtil.i(initTag() + "----onTextChanged--start:" + start + "--before:" + before + "--count:" + count + "--input_text:" + input_text);
            if (input_text.length() > maxLength) {
                if (count > 1) {//多输入
                    if (input_text.length() > maxLength) {
                        substring = input_text.substring(0, maxLength);
                        reasonEdit.setText(substring);
                        reasonEdit.setSelection(substring.length());
                    }
                } else if (count == 1) {//单输入
                    substring = input_text.substring(0, maxLength);
                    reasonEdit.setText(substring);
                    reasonEdit.setSelection(substring.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            MyLogUtil.i(initTag() + "----afterTextChanged:" + s.toString());
            // Shows the trimmed length, the same value checked at submit, e.g. "180/200".
            String input_text = reasonEdit.getText().toString().trim();
            countView.setText(input_text.length() + "/" + maxLength);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_btn:
                // The watcher normally keeps the text within 200 characters, so this check guards
                // the request itself; the trimmed text is what gets sent.
                String input_text = reasonEdit.getText().toString().trim();
                if (input_text.length() > maxLength) {
                    ToastUtil.showToastShort(getString(R.string.join_group_reason_pass));
                    return;
                }
                hideSoftKeyboard();
                submitJoinRequest(input_text);
                break;
            case R.id.bar_left:
                finish();
                break;
        }
    }

    /**
     * 提交入群请求
     */
    private void submitJoinRequest(String reason) {
        JsonObject attrsObject = new JsonObject();
        attrsObject.addProperty("roomId", roomId);
        attrsObject.addProperty("joinType", joinType);
        attrsObject.addProperty("toJID", joinJid);
        attrsObject.addProperty("reason", reason);
        attrsObject.addProperty("content", joinContent);
        // Request code 1 routes the response to networkCallBack.
        httpPost(1, getString(R.string.loading_public) + "uncancel",
                ResponseParser.buildRequest("040004", 2, attrsObject, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                // A failure shows the server message and keeps the screen open for another try;
                // success shows a confirmation and closes it.
                if (message.response.code != 0) {
                    ToastUtil.showToastShort(message.response.msg);
                } else {
                    ToastUtil.showToastShort(getString(R.string.already_apply_group));
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
