/*
 * Tells the user that the phone number in the 'phoneNo' extra is already registered, and offers
 * login or password recovery. Login posts a MsgEvent carrying the number, opens LoginActivity and
 * closes this screen. Forgot-password opens the recovery flow on top of this screen.
 * isOpenEventBus returns true, and onEventMainThread closes this screen when a MsgEvent of type 0
 * arrives.
 */
package com.dorravex.OAConnect.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.findpassword.SetPasswordInputCellphoneNumberActivity;
import com.dorravex.OAConnect.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * 手机号已注册界面
 */
public class PhoneHasUseActivity extends BaseActivity implements View.OnClickListener {
	/** 登录按钮 */
	private Button loginButton;
	/** 提示文字 */
	private TextView promptText;
	/** 忘记密码 */
	private TextView forgetPasswordText;
	/** 手机号 */
	private String phoneNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_phonehasuse);
		
		initTitleBar("注册", null);
		
		initViews();
		initListeners();
	}

	@Override
	public boolean isOpenEventBus() {
		return true;
	}

	/**
	 * 初始化控件
	 */
	private void initViews(){
		loginButton = (Button) findViewById(R.id.btnLogin);
		promptText = (TextView) findViewById(R.id.tv_register_cellphone_prompt);
		forgetPasswordText = (TextView) findViewById(R.id.tv_register_forget_password);
		// The launching intent must carry extras with 'phoneNo'. getExtras returns null when the
		// intent has none, and this line then throws.
		phoneNo = getIntent().getExtras().getString("phoneNo");
		promptText.setText(String.format(getString(R.string.hun_tip), phoneNo));
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListeners(){
		loginButton.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnLogin:// 跳转到登陆页面
				// The type 5 event carries the phone number to its subscribers before the login
				// screen starts.
				EventBus.getDefault().post(new MsgEvent(phoneNo, "", new Date(), 5));
				startActivity(new Intent(mContext, LoginActivity.class));
				finish();
				break;
			case R.id.tv_register_forget_password://忘记密码
				// Records the click under the event id 'zc_zhmm'. This screen stays open
				// underneath the recovery flow.
				Utils.onEventClick(this, "zc_zhmm");
				Intent intent = new Intent(mContext, SetPasswordInputCellphoneNumberActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
		
	}

    public void onEventMainThread(MsgEvent msgEvent) {
        if (msgEvent.type == 0){
            finish();
        }
    }
}
