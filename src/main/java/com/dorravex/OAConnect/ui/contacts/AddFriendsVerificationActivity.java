/*
 * Lets the user write a verification message and send a friend request to the contact whose id
 * arrives in the intent. onCreate reads the extras, and initView prefills the editor with the
 * message last sent from this account, or a default built from the user's own name. A text watcher
 * keeps verMessage trimmed and at most 50 characters long. The send button posts request 1
 * ("006002") with that message, and the message is stored and the screen closed only when
 * networkCallBack sees response code 0.
 */
package com.dorravex.OAConnect.ui.contacts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.InputUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.google.gson.JsonObject;

/**
 * 类描述：发起添加好友验证
 */
public class AddFriendsVerificationActivity extends BaseNetWorkActivity implements View.OnClickListener {
	/**
	 * Read from the "archiveld" extra and sent as the "archiveId" field, while contactsName is
	 * sent as "remark".
	 */
	private String archiveld = "";
	private String contactsName = "";
	/**
	 * The text that is actually sent: the trimmed editor content once the watcher has run, or the
	 * prefilled value if the user never edits.
	 */
	private String verMessage = "";
	private ImageView imvNNDelIcon;
	private EditText et_verification_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addfridensverification);
		archiveld = getIntent().getStringExtra("archiveld");
		contactsName = getIntent().getStringExtra("contactsName");
		MyLogUtil.i(initTag() + "---archiveld:" + archiveld);
		initView();
		setListener();

	}

	private void initView() {
		initTitleBarBtn(getString(R.string.add_friends_verification), "发送");
		bar_btn = (Button) findViewById(R.id.bar_btn);
		et_verification_info = (EditText) findViewById(R.id.me_userinfoeditText1);
		LoginConfig loginConfig = LoginConfigStore.load();
		// The key is "verify_message" plus the logged-in account's archive id, so each account
		// keeps its own last message; null means nothing has been saved yet.
		verMessage = ShareUtilUser.getString("verify_message" + loginConfig.getArchiveId(), null);
		if (verMessage == null) {
			// 默认
			String userName = loginConfig.getLoginUserInfo().getrealName();
			// An empty real name falls back to the nickname, so the default reads "我是" followed by
			// whichever name is set.
			if (StringUtil.empty(userName)) {
				userName = LoginConfigStore.load().getLoginUserInfo().getNickname();
			}
			verMessage = "我是" + userName;
		}
		et_verification_info.setText(verMessage);
		et_verification_info.setSelection(et_verification_info.getText().toString().length());
		imvNNDelIcon = (ImageView) findViewById(R.id.imvNNDelIcon);
	}

	private void setListener() {
		// The watcher is attached after initView has set the text, so the delete icon's first
		// visibility comes from the layout, not from this watcher.
		bar_btn.setOnClickListener(this);
		imvNNDelIcon.setOnClickListener(this);
		InputUtils.setEtFilter(et_verification_info);
		et_verification_info.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					imvNNDelIcon.setVisibility(View.VISIBLE);
				} else {
					imvNNDelIcon.setVisibility(View.GONE);
				}
				verMessage = et_verification_info.getText().toString().trim();
				// Example: 53 characters left after trimming are cut to the first 50 and written
				// back. That setText fires this watcher again, but the second pass sees at most 50
				// characters, so it stops.
				if (verMessage.length() > 50) {
					verMessage = verMessage.substring(0, 50);
					et_verification_info.setText(verMessage);
					et_verification_info.setSelection(verMessage.length());
					ToastUtil.showToastShort(getString(R.string.add_verification_tips));
				}
			}
		});
	}

	private void sendRequest() {
		JsonObject attrsObj = new JsonObject();
		attrsObj.addProperty("archiveId", archiveld);
		attrsObj.addProperty("verifyMessage", verMessage);
		attrsObj.addProperty("remark", contactsName);
		httpPost(1, getString(R.string.progress_fasong),
				ResponseParser.buildRequest("006002", 1, attrsObj, null));
		MyLogUtil.d(ResponseParser.buildRequest("006002", 1, attrsObj, null).toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bar_btn:
				Utils.hideSoftInput(this);
				// verMessage is trimmed, so a message of only spaces counts as empty and nothing
				// is sent.
				if (TextUtils.isEmpty(verMessage)) {
					ToastUtil.showToastShort(getString(R.string.add_verification_null));
				} else {
					sendRequest();
				}
				break;
			case R.id.imvNNDelIcon:
				et_verification_info.setText("");
				break;
		}

	}

	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		switch (message.requestCode) {
			case 1:

				if (message.response.code == 0) {
					// Saved under the same per-account key that initView reads, and only after the
					// server has accepted the request.
					ShareUtilUser.setString("verify_message" + LoginConfigStore.load().getArchiveId(), verMessage);
					finish();
				} else {
					ToastUtil.showToastShort(message.response.msg);
				}
				break;
		}

	}

}
