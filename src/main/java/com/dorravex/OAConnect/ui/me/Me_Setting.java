/*
 * Builds the general settings screen from UICreator rows. Three rows open the message,
 * instant-messaging and clear-cache screens. Two privacy toggles, card exchange ("isPublic") and
 * new-friend verification ("isPass"), change only after a server round trip. Tapping a toggle
 * locks its row, remembers the requested value and posts it with request code 1 or 2.
 * networkCallBack matches that code, unlocks the row, and on a zero response code saves the value
 * locally and flips the switch with performClick. Any other code shows the server message and
 * leaves the switch as it was.
 */
package com.dorravex.OAConnect.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.model.UserInfo;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.UICreator;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonObject;

public class Me_Setting extends BaseNetWorkActivity {

	public LoginConfig loginConfig;

	private LinearLayout container;
	private LinearLayout cardToggleParent, textAddToggleParent;
	private SwitchCompat cardSwitch, textAddSwitch;
	/**
	 * Requested values kept until networkCallBack confirms them: "1" to enable, "0" to disable.
	 */
	private String pendingPublicValue, pendingPassValue;
	/**
	 * Initial toggle states passed to UICreator as "true"/"false", or null when nothing is stored.
	 */
	private String isPublicValue, verifyNewFriendValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_setting);
		initTitleBar(getString(R.string.me_normal_setting), null);

		loadConfig();
		initView();
	}

	private void loadConfig(){
		loginConfig = LoginConfigStore.load();

		UserInfo loginuserinfo = loginConfig.getLoginUserInfo();
		if(loginuserinfo != null){
			isPublicValue = loginuserinfo.getisPublic();
			if(isPublicValue != null){
				// The server stores "1" for public. Any other non-null value maps to "false", and
				// null stays null.
				if(isPublicValue.equals("1")){
					isPublicValue = "true";
				}else{
					isPublicValue = "false";
				}
			}
		}

		// 加载是否验证新朋友
		System_Config_Model model = System_ConfigManager.getInstance().getModel("isVerifyNewAddFriend");
		if(model != null){
			verifyNewFriendValue = model.getSystem_Value();
		}
	}

	private void initView(){
		container = (LinearLayout)findViewById(R.id.addviewlayout);

		container.addView(UICreator.createItemSetTitle(R.string.me_xiaoxishezhi));

		container.addView(UICreator.createLine());

		container.addView(UICreator.createItem(R.string.me_new_message_title, itemClickListener));

		container.addView(UICreator.createLineLeftRight());

		container.addView(UICreator.createItem(R.string.me_setting_im, itemClickListener));

		container.addView(UICreator.createLineLeftRight());

		container.addView(UICreator.createItem(R.string.me_setting_clear, itemClickListener));

		container.addView(UICreator.createLine());

		container.addView(UICreator.createItemSetTitle(R.string.me_yinshishezhi));

		container.addView(UICreator.createLine());

		// Each toggle hands its switch and parent row to its listener, which keeps them so the
		// response handler can unlock and flip the right row.
		container.addView(UICreator.createItemLayoutToggle(inflater, R.string.me_card_off, isPublicValue, cardToggleListener));

		container.addView(UICreator.createLineLeftRight());

		container.addView(UICreator.createItemLayoutToggle(inflater, R.string.me_text_add_off, verifyNewFriendValue, textAddToggleListener));

		container.addView(UICreator.createLine());
	}

	private void requestPublicToggle(String value){
		pendingPublicValue = value;
		postSetting("isPublic", value, 1);
	}

	private void requestPassToggle(String value){
		pendingPassValue = value;
		postSetting("isPass", value, 2);
	}


	// ui回调方法
	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag, parsed as an integer, is compared against the string resource ids used to
			// build the rows. A tag without a matching case is ignored.
			switch (Integer.parseInt(v.getTag().toString())) {
				case R.string.me_new_message_title://	消息设置

					Intent in = new Intent(mContext, Me_New_Message_Config.class);
					startActivity(in);

					break;
				case R.string.me_setting_im://		即时通讯

					Intent intent = new Intent(mContext, Me_IM_SettingActivity.class);
					startActivity(intent);

					break;
				case R.string.me_setting_clear://	清空记录

					Intent intent2 = new Intent(mContext, ClearCacheActivity.class);
					startActivity(intent2);

					break;
				default:
					break;
			}
		}
	};

	/** 是否加入名片交换 */
	UICreator.IUICreatorListener cardToggleListener = new UICreator.IUICreatorListener() {

		@Override
		public void toggleParentListener(SwitchCompat switch_toggle, LinearLayout toggleParent) {
			// The row stays unclickable until networkCallBack handles request code 1, which blocks
			// a second request while one is pending.
			toggleParent.setClickable(false);
			cardToggleParent = toggleParent;
			cardSwitch = switch_toggle;

			// 是否加入名片交换
			String isPublic = (!switch_toggle.isChecked() ? "1" : "0");

			// The requested value is the opposite of the current state. For example, a checked
			// switch sends "0". The switch itself is not flipped here.
			requestPublicToggle(isPublic);
		}
	};

	/** 是否验证新好友 */
	UICreator.IUICreatorListener textAddToggleListener = new UICreator.IUICreatorListener() {

		@Override
		public void toggleParentListener(SwitchCompat switch_toggle, LinearLayout toggleParent) {
			toggleParent.setClickable(false);
			textAddToggleParent = toggleParent;
			textAddSwitch = switch_toggle;

			// 是否验证新好友
			String isPass = (!switch_toggle.isChecked() ? "1" : "0");

			requestPassToggle(isPass);
		}
	};
	
	// 存储是否属于公共号码
	private void savePublicStatus(String msg)
	{
		MyLogUtil.i(msg + "------------------");
		UserInfo userinfo = loginConfig.getLoginUserInfo();
		
		// Stores the raw "1"/"0" value, which loadConfig converts to "true"/"false" on the next
		// load.
		userinfo.setisPublic(msg);
		
		loginConfig.setLoginUserInfo(userinfo);
		
		LoginConfigStore.save(loginConfig);
	}


	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		switch (message.requestCode) {
			case 1:// 是否加入名片交换
				// Re-enabled on both success and failure, so the row is never left locked after a
				// response.
				cardToggleParent.setClickable(true);

				if (message.response.code == 0) {
					savePublicStatus(pendingPublicValue);
					ToastUtil.showToastLong(getResources().getString(R.string.me_setting_kaiguan_success));
					// Flips the switch only now, after the server accepted the change, so it
					// matches the saved value.
					cardSwitch.performClick();
				} else {
					ToastUtil.showToastShort(message.response.msg);
				}
				break;
			case 2://	是否验证新好友
				textAddToggleParent.setClickable(true);

				if (message.response.code == 0) {

					// 存储 "是否验证新朋友" 到db
					System_Config_Model model = System_ConfigManager.getInstance().getModel("isVerifyNewAddFriend");

					if (model != null) {
						// "1" is stored as "true" and any other value as "false".
						if(pendingPassValue.equals("1")){
							model.setSystem_Value("true");
						}else{
							model.setSystem_Value("false");
						}
					} else {
						model = new System_Config_Model();
						model.System_Name = "isVerifyNewAddFriend";
						model.System_Enable = "true";
						model.System_Type = "System";
						model.System_Value = "true";
					}
					System_ConfigManager.getInstance().save_System_Config(model);

					ToastUtil.showToastLong(getResources().getString(R.string.me_setting_kaiguan_success));
					textAddSwitch.performClick();
				} else {
					ToastUtil.showToastShort(message.response.msg);
				}
				break;

			default:
				break;
		}
	}

	private void postSetting(String key, String value, int code) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty(key, value);

		// The request code is passed through so networkCallBack can tell the two toggles'
		// responses apart.
		httpPost(code, "", ResponseParser.buildRequest("002012", 1, jsonObject, null));
	}
}
