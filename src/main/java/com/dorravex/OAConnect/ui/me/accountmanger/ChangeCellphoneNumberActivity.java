/*
 * Entry screen for binding a first phone number or changing one already bound, chosen by the
 * "from" extra. A value of 0 shows a not-bound message and offers the add button. A value of 1
 * shows the current number masked and offers the next button. The next button opens
 * BindCellphoneCommitVerificationCodeActivity with the current number and from 7, and the add
 * button opens BindCellPhoneNumberActivity. Both use request code 103, and a RESULT_OK for 103
 * closes this screen.
 */
package com.dorravex.OAConnect.ui.me.accountmanger;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.SpannableUtils;
import com.dorravex.OAConnect.util.ToastUtil;

public class ChangeCellphoneNumberActivity extends BaseNetWorkActivity implements View.OnClickListener {
    private TextView tipText, secondaryText, linkText;
    private Button nextButton, addButton;
    // 1：已经绑定过手机号码，用户进入换绑手机号
    // 0：在未绑定手机号的情况下进入绑定手机号
    private int sourceType = -1;
    /**
     * The current number, taken from the "i1" extra. It is masked for display and forwarded as
     * "i1" by the next button.
     */
    private String boundPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_cellphone_number);
        // Defaults to -1 when the extra is missing. No case in updateTipsBySource matches -1, so
        // every view stays visible.
        sourceType = getIntent().getIntExtra("from", -1);
        boundPhone = getIntent().getStringExtra("i1");
        initTitleBar(R.string.me_bangding_phone, null);
        initViews();
        updateTipsBySource();
    }

    private void initViews() {
        tipText = (TextView) findViewById(R.id.text1);
        secondaryText = (TextView) findViewById(R.id.text2);
        linkText = (TextView) findViewById(R.id.text3);
        nextButton = (Button) findViewById(R.id.btn1);
        addButton = (Button) findViewById(R.id.btn2);

        String linkTips = getString(R.string.me_losephone_tips_sub);
        // The link phrase is put inside the full tip, and setTextSpan then makes that phrase
        // clickable within linkText.
        String tips = String.format(getString(R.string.me_losephone_tips), linkTips);
        SpannableUtils.setTextSpan(linkTips, tips, linkText, SpannableUtils.getChangeCellphoneClickableSpan(this));

        nextButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    private void updateTipsBySource() {
        switch (sourceType) {
            case 0:
                // Binding for the first time: with no number to change, the next button and the
                // lost-phone link are hidden.
                tipText.setText("你还没有绑定手机号");
                nextButton.setVisibility(View.GONE);
                linkText.setVisibility(View.GONE);
                break;
            case 1:
                String preBoundPhone = "";
                String nextBoundPhone = "";
                // The first three and last four characters stay visible. For example,
                // "12345678901" is shown as "123****8901". The number must have at least 7
                // characters, or substring throws. An empty number shows only "****".
                if (!TextUtils.isEmpty(boundPhone)) {
                    preBoundPhone = boundPhone.substring(0, 3);
                    nextBoundPhone = boundPhone.substring(7);
                }
                tipText.setText(String.format(getString(R.string.re_pwd_phone_tip), preBoundPhone+"****"+nextBoundPhone));
                secondaryText.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                // The button is only usable with a known current number. Without one, a toast is
                // shown and nothing is opened.
                if (!TextUtils.isEmpty(boundPhone)) {
                    Intent intent = new Intent(mContext, BindCellphoneCommitVerificationCodeActivity.class);
                    intent.putExtra("from", 7);
                    intent.putExtra("i1", boundPhone);
                    startActivityForResult(intent, 103);
                } else {
                    ToastUtil.showToastShort("手机号不能为空");
                }
                break;
            case R.id.btn2:
                // 进入绑定手机号码的流程
                Intent intent = new Intent(this, BindCellPhoneNumberActivity.class);
                startActivityForResult(intent, 103);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 绑定成功后关闭当前界面
        if (requestCode == 103 && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode){
            case 1:
                // Codes 0 and 4 open the same verification screen as the next button. Both
                // branches re-enable nextButton, so the button is usable again whatever the
                // result.
                if (message.response.code == 0||message.response.code == 4){
                    nextButton.setEnabled(true);
                    Intent intent = new Intent(this, BindCellphoneCommitVerificationCodeActivity.class);
                    intent.putExtra("from",7);
                    intent.putExtra("i1",boundPhone);
                    startActivityForResult(intent,103);
                }else {
                    nextButton.setEnabled(true);
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }
}
