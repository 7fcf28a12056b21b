/*
 * Collects the nickname the user must set during registration, checks it locally, sends it to the
 * server and moves on. The submit click validates the text, checks connectivity and posts request
 * 1. networkCallBack answers request 1 by storing the nickname in the saved LoginConfig and
 * calling gotoNextPage, which opens either the guide screen or the main screen and then finishes.
 * Back is blocked by both onKeyDown and onBackPressed.
 */
package com.dorravex.OAConnect.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.google.gson.JsonObject;

/**
 * 昵称设置界面
 */
public class NicknameActivity extends BaseNetWorkActivity implements View.OnClickListener {
	/** 昵称输入框 */
	private EditText nicknameEdit;
	/** 昵称输入框删除图标 */
	private ImageView deleteIcon;
	/** 提交按钮 */
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_nickname);
		
		initViews();
		initListeners();
	}

	/**
	 * 初始化页面控件
	 */
	void initViews() {
		initTitleBar("填写昵称", null);
		// The left title-bar button is hidden here; its click handler, set in initListeners, moves
		// the task to the background rather than going back.
		bar_left.setVisibility(View.GONE);
		nicknameEdit = (EditText) findViewById(R.id.edtNickName);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		deleteIcon = (ImageView)findViewById(R.id.imvNNDelIcon);
	}

	/**
	 * 初始化监听器
	 */
	void initListeners() {
		deleteIcon.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		nicknameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon follows the content: it is shown while the field holds any
				// character and hidden once it is empty, including after the delete icon itself
				// clears the field.
				if (s.length() > 0) {
					deleteIcon.setVisibility(View.VISIBLE);
				} else {
					deleteIcon.setVisibility(View.GONE);
				}
			}
		});
		bar_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left:
			moveTaskToBack(true);
			break;
		case R.id.imvNNDelIcon:
			nicknameEdit.setText("");
			break;
		case R.id.btnSubmit: // 提交
			try {
				// Checks run in order and stop at the first failure: empty after trimming, then
				// RegexUtil.checkBlank, then special characters, then connectivity. For example, '
				// ' fails the first check, while 'a b' passes it and reaches checkBlank.
				if (nicknameEdit.getText().toString().trim().equals("")) {
					ToastUtil.showToastShort("请输入昵称");
				} else if (isNicknameBlank(nicknameEdit)) {
					ToastUtil.showToastShort("昵称不能含有空格");
				} else if (containsSpecialChars(nicknameEdit)) {
					ToastUtil.showToastShort("昵称不能含有特殊字符");
				} else {
                    if (!NetworkManager.getInstance().isNetworkAvailable()) {
                        ToastUtil.showToastShort("网络连接失败，请检查你的网络设置");
                        return;
                    }
					submitNickname();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
        
	}

	/**
	 * 检验昵称是否含有空格
	 */
	public boolean isNicknameBlank(EditText edit) {
		return RegexUtil.checkBlank(edit.getText().toString());
	}

	/**
	 * 检测昵称中是否包含特殊字符
	 */
	public boolean containsSpecialChars(EditText edit) {
		return RegexUtil.isHasSpecailString(edit.getText().toString());
	}

	/**
	 * 提交昵称
	 */
	private void submitNickname() {
		JsonObject attrsJsonObj = new JsonObject();
		attrsJsonObj.addProperty("nickName", nicknameEdit.getText().toString());
		// Request code 1 is the value networkCallBack matches to recognise this reply; the
		// nickname is sent untrimmed.
		httpPost(1, getString(R.string.progress_commit), ResponseParser.buildRequest("001009", 1, attrsJsonObj, null));
	}

	/**
	 * 跳转到下一个页面
	 */
	private void gotoNextPage() {
		// The saved LoginConfig decides the destination: getWebInvMbl false opens
		// RegisterGuidePepoleActivity and true opens MainActivity. This screen finishes either
		// way.
		if (!LoginConfigStore.load().getWebInvMbl()) {
			Intent intent = new Intent(mContext, RegisterGuidePepoleActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;// 是否使用系统处理，false为屏蔽系统处理
		// Only the ACTION_DOWN of the back key is consumed by returning true; every other key goes
		// to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

				flag = false;// 屏蔽系统处理
			}
		}
		return (flag ? super.onKeyDown(keyCode, event) : true);
	}

	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		switch (message.requestCode) {
            case 1:
                // Code 0 saves the nickname and moves on; any other code shows the server's msg
                // and leaves the user here to retry.
                if (message.response.code == 0) { // 修改成功
                    // 保存昵称到登录配置
                    LoginConfig loginconfig = LoginConfigStore.load();
                    loginconfig.setNickname(nicknameEdit.getText().toString());
                    LoginConfigStore.save(loginconfig);

                    gotoNextPage();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;

            default:
                break;
        }
	}
    @Override
    public void onBackPressed() {
       // The empty override makes the back gesture do nothing, matching onKeyDown.
       return;
    }
}
