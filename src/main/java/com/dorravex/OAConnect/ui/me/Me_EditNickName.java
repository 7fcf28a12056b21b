/*
 * Edits the user's nickname. The field starts with the "nickname" extra, a clear icon shows while
 * the field has text, and the title-bar button validates the name and posts it. On success, the
 * name is saved to the stored login config, a UserPerfectInfoMsgEvent(2) is posted on EventBus,
 * and the screen finishes with result code 10103 and the new name in the "nickname" extra.
 */
package com.dorravex.OAConnect.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.eventbus.domain.UserPerfectInfoMsgEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

public class Me_EditNickName extends BaseNetWorkActivity implements View.OnClickListener{
	private EditText nickNameEdit;
	private ImageView clearIcon;
	private String originalNickName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_userinfo_editor);
		initTitleBarBtn(getString(R.string.me_choose_nickname), "确定");
		
		nickNameEdit = (EditText) findViewById(R.id.me_userinfoeditText1);
		clearIcon = (ImageView) findViewById(R.id.imvNNDelIcon);
		bar_btn.setOnClickListener(this);
				
		// The caller must pass a "nickname" extra, because setSelection reads its length to put
		// the cursor at the end.
		originalNickName = getIntent().getStringExtra("nickname");
		nickNameEdit.setText(originalNickName);
		nickNameEdit.setSelection(originalNickName.length());
		
		if (nickNameEdit.getText().toString().length()>0) {
			clearIcon.setVisibility(View.VISIBLE);
		}
		
		clearIcon.setOnClickListener(this);
		
		
		nickNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length()>0) {
					clearIcon.setVisibility(View.VISIBLE);
				}else {
					clearIcon.setVisibility(View.GONE);
				}
			}
		});
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bar_btn:
			// Checks run in order: empty after trimming, then the blank check, then the
			// special-character check, both on the untrimmed text, then a no-change check. A name
			// is sent only when it passes every check.
			if (nickNameEdit.getText().toString().trim().equals("")) {
				ToastUtil.showToastShort("请输入昵称");
			}else if (isBlankInput(nickNameEdit)) {
				ToastUtil.showToastShort("昵称不能含有空格");
			}else if (hasSpecialChars(nickNameEdit)) {
				ToastUtil.showToastShort("昵称不能含有特殊字符");
			}else {
				Utils.hideSoftInput(this);
				// The trimmed text is compared with the original extra, so a name that differs
				// only by surrounding spaces counts as unchanged.
				if (!nickNameEdit.getText().toString().trim().equals(originalNickName)) {
					JsonObject attrsObj = new JsonObject();
					attrsObj.addProperty("nickName", nickNameEdit.getText().toString().trim());
					httpPost(1, getString(R.string.progress_xiugai), ResponseParser.buildRequest("002014", 1, attrsObj,null));
				}else {
					ToastUtil.showToastShort("新昵称与旧昵称相同");
				}
			}
			break;
		case R.id.imvNNDelIcon:
			nickNameEdit.setText("");
			break;
		}
	}
	
	public boolean isBlankInput(EditText edt) {
		String content = edt.getText().toString();
		
		return RegexUtil.checkBlank(content);
		
	}
	
	public boolean hasSpecialChars(EditText edt) {
		String content = edt.getText().toString();

		return RegexUtil.isHasSpecailString(content);
		
	}
	
	
	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		switch (message.requestCode) {
		case 1:
			if (message.response.code == 0) {
				// The name is read from the field again and trimmed, the same way it was sent,
				// then saved and returned to the caller.
				String newName = nickNameEdit.getText().toString().trim();
				
				LoginConfig conf = LoginConfigStore.load();
				conf.setNickname(newName);
				LoginConfigStore.save(conf);
				EventBus.getDefault().post(new UserPerfectInfoMsgEvent(2));
				
				ToastUtil.showToastLong(R.string.me_nickname_editor_ok);
				Intent in = new Intent();
				in.putExtra("nickname", newName);
				setResult(10103, in);
				finish();						
			} else {
				ToastUtil.showToastShort(message.response.msg);
			}
			break;

		default:
			break;
		}
	}

	
	
}
