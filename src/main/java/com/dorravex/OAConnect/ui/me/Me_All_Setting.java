/*
 * Builds the settings screen as a vertical list of rows, and uses the title string id carried in
 * each row's tag to open a sub-screen, confirm logout, switch the login environment, rate the app
 * or check for updates. The three toggles (video network switch, public card, friend verification)
 * share one pattern. The listener locks the row and records the requested value, a post goes out
 * with that toggle's own request code, and networkCallBack unlocks the row and, on success, saves
 * the value locally and flips the switch. Version info is read first from a cached JSON string and
 * then refreshed by a silent request started in onCreate.
 */
package com.dorravex.OAConnect.ui.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.screen.ScreenManager;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.data.config.UiConstants;
import com.dorravex.OAConnect.manager.bll.LogoutManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.model.UserInfo;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.main.VersionUpdateService;
import com.dorravex.OAConnect.ui.me.accountmanger.AccountManagementActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.UICreator;
import com.dorravex.OAConnect.view.dialog.UpdateDialog;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Me_All_Setting extends BaseNetWorkActivity {
	
	/**
	 * Initial toggle states as the strings "true"/"false", set by loadUserConfig before buildMenu
	 * reads them. verifyNewAddFriend stays null when no system config record exists.
	 */
	private String isPublic;
	private String verifyNewAddFriend;
	private String netSwitch;
	private TextView newVersionTextView;
	/**
	 * Latest known version, or the string "null" when none is known. The version row checks this
	 * string to decide whether to ask the server or show the dialog.
	 */
	private String newVersion;
	private String versionName;	
	String apkUrl;
	String updateDesc;

	public LoginConfig loginConfig;
	
	/**
	 * Value ("1" or "0") requested for the public-card toggle, kept until the reply to request 3
	 * arrives so it can be saved.
	 */
	private String pendingPublic;
	
	private LinearLayout publicToggleParent;
	private SwitchCompat publicSwitch;
	
	
	
	private LinearLayout passToggleParent;
	private SwitchCompat passSwitch;
	
	private String pendingPass;
	
	
	
	private LinearLayout netSwitchToggleParent;
	private SwitchCompat netSwitchToggle;
	
	/**
	 * Requested video-switch value, "1" or "0". It is written to user info only when request 5
	 * succeeds.
	 */
	private  String pendingNetSwitch;

	/**
	 * Each row passes its title string id as its tag, so the tag must parse as an int. Ids with no
	 * case fall to default and do nothing.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (Integer.parseInt(v.getTag().toString())) {
			case R.string.me_abount_OA_nav:
				openActivity(MeAboutActivity.class);
				break;
			case R.string.me_account_management:
				Intent intent=new Intent(mContext, AccountManagementActivity.class);
				startActivity(intent);
				break;
			case R.string.me_new_message_title://消息设置
				intent = new Intent(mContext, Me_New_Message_Config.class);
				startActivity(intent);
				break;
			case R.string.me_quit_soft_nav:
					DialogHelper.showChoice(mContext,R.string.sure_quit,R.string.confirm,R.string.cancel,new MaterialDialog.SingleButtonCallback() {
						
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							LogoutManager.getInstance().logout(1);	
						}
					});
				break;
			case R.string.me_setting_clear:
				intent = new Intent(mContext, ClearCacheActivity.class);
				startActivity(intent);
				break;
			case R.string.me_setting_im://IM 设置
				intent = new Intent(mContext, Me_IM_SettingActivity.class);
				startActivity(intent);
				break;
			case R.string.me_about_feedback:
				Bundle bundle = new Bundle();
				bundle.putString("title", "意见反馈");
				bundle.putString("url", ApiConfig.adviseUrl);
				bundle.putInt("from", 1);
				openActivity(WebViewActivity.class,bundle);
				break;
			case R.string.me_about_help:
				bundle = new Bundle();
				bundle.putString("title", "新手帮助");
				bundle.putString("url", ApiConfig.userHelpUrl);
				bundle.putInt("from", 1);
				openActivity(WebViewActivity.class,bundle);
				break;
			// Only ".t" and ".p" have prompt texts. Any other non-empty tag leaves the prompt
			// empty.
			case R.string.me_change_environment:
				String text = "";
				if (".t".equals(ApiConfig.loginEnvironment)) {
					text = getString(R.string.me_change_to_pre);
				} else if (".p".equals(ApiConfig.loginEnvironment)) {
					text = getString(R.string.me_change_to_test);
				}
				DialogHelper.showChoice(mContext,text, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
					
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// Login data is cleared only when logged in. The opposite tag is then
						// written to user preferences (".t" becomes ".p" and ".p" becomes ".t"),
						// every activity is closed, and the process is ended, so values held in
						// memory are discarded with it.
						if (isLogin()) {
							LogoutManager.getInstance().clearLoginData();
						}

						if (".t".equals(ApiConfig.loginEnvironment)) {
							ShareUtilUser.setString("login_environment",".p");
						} else if (".p".equals(ApiConfig.loginEnvironment)) {
							ShareUtilUser.setString("login_environment",".t");
						}

						ScreenManager.getInstance().popAllActivityExceptNamed(null);				
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});						

				break;
			case R.string.me_about_new_version:
		    	// "null" means no version info is known yet, so the server is asked again with a
		    	// progress dialog. Otherwise the already parsed info is shown, and
		    	// showUpdateDialog does nothing when that version is not newer.
		    	if(newVersion.equals("null")){
		    		checkNewVersion();
		    	}else{
		    		showUpdateDialog(updateDesc);	    		
		    	}
				break;
			case R.string.me_dafen:
				// If no app handles the market link, startActivity throws, and a toast is shown
				// instead.
				try {
					Uri uri = Uri.parse("market://details?id=" + getPackageName());  
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);  
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToastLong(R.string.toast_no_market);
				}
				break;
			case R.string.me_circle_shield:
				openActivity(MeCircleShieldActivity.class);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Each toggle asks for the opposite of the switch's current state (unchecked sends "1",
	 * checked sends "0") and leaves the switch unchanged. The row is made unclickable so a second
	 * tap cannot send another request before the reply re-enables it.
	 */
	UICreator.IUICreatorListener publicToggleListener = new UICreator.IUICreatorListener() {
		@Override
		public void toggleParentListener(SwitchCompat switch_toggle,
				LinearLayout toggleParent) {
			toggleParent.setClickable(false);
			
			publicToggleParent = toggleParent;
			publicSwitch = switch_toggle;
			updatePublicSetting(!switch_toggle.isChecked() ? "1" : "0");
		}
	};
	
	
	UICreator.IUICreatorListener passToggleListener = new UICreator.IUICreatorListener() {
		@Override
		public void toggleParentListener(SwitchCompat switch_toggle,
				LinearLayout toggleParent) {
			toggleParent.setClickable(false);
			
			passToggleParent = toggleParent;
			passSwitch = switch_toggle;
			updatePassSetting(!switch_toggle.isChecked() ? "1" : "0");
		}
	};
	
	
	
	/**
	 * Same flow as the other toggles, using request code 5. The value is kept in pendingNetSwitch
	 * for updateNetSwitch to read.
	 */
	UICreator.IUICreatorListener netSwitchToggleListener = new UICreator.IUICreatorListener() {
		@Override
		public void toggleParentListener(SwitchCompat switch_toggle,
				LinearLayout toggleParent) {
			
			toggleParent.setClickable(false);
			
			netSwitchToggleParent = toggleParent;
			netSwitchToggle = switch_toggle;
			pendingNetSwitch= !switch_toggle.isChecked() ? "1" : "0";
			updateNetSwitch();
			
			
		}
	};
	

	
	/**
	 * The version name and user config must be loaded before buildMenu reads them.
	 * newVersionTextView must be found before parseVersionInfo sets its visibility.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_all_setting);
		initTitleBar(getString(R.string.me_about_setting), null);

		loadVersionName();
		loadUserConfig();
		buildMenu();
		
		newVersionTextView = (TextView) findViewById(R.id.me_about_new_version_textView);
		// Cached version info under key "a4" is parsed first so the label can show at once.
		// Without a cache, the version is marked "null" and the label is hidden. fetchVersionInfo
		// refreshes the info in both cases.
		String json = ShareUtilMain.getString("a4", "");
		if(!TextUtils.isEmpty(json)){
        	JsonParser parser = new JsonParser();
			JsonObject attrsObject = parser.parse(json).getAsJsonObject();
			parseVersionInfo(attrsObject);
		}else{
			newVersion = "null";
		    newVersionTextView.setVisibility(View.GONE);
		}
		
		fetchVersionInfo();
	}
	
	/**
	 * Converts stored flags into the "true"/"false" strings the toggle rows take. isPublic maps
	 * "1" to "true" and any other value to "false". netSwitch maps "0" to "false" and any other
	 * value to "true". Without user info, both stay null.
	 */
	private void loadUserConfig() {

		loginConfig = LoginConfigStore.load();
		UserInfo userInfo = loginConfig.getLoginUserInfo();
		if (userInfo != null) {
			isPublic = userInfo.getisPublic();
			if (isPublic != null) {
				if (isPublic.equals("1"))
					isPublic = "true";
				else
					isPublic = "false";
			}

			netSwitch = userInfo.getNetSwitch();
			MyLogUtil.i("state_video-----------------"+netSwitch);
			if (netSwitch.equals("0"))
				netSwitch = "false";
			else
				netSwitch = "true";

		}

		
		
		
		System_Config_Model sysM = System_ConfigManager.getInstance().getModel(
				"isVerifyNewAddFriend");
		if (sysM != null) {
			verifyNewAddFriend = sysM.getSystem_Value();
		}
		

	}
	
	/**
	 * Rows are added in display order. The message, privacy, circle and account sections, the
	 * feedback row and the logout row are added only when logged in. The rating, version, help and
	 * about rows are always added.
	 */
	private void buildMenu(){
		LinearLayout container = (LinearLayout) findViewById(R.id.container);

		if (isLogin()) {
			container.addView(UICreator.createItemSetTitle(R.string.me_xiaoxishezhi));
			container.addView(UICreator.createLine());
			container.addView(UICreator.createItem(R.string.me_new_message_title,
					itemClickListener));
			container.addView(UICreator.createLineLeftRight());
			
			container.addView(UICreator.createItem(R.string.me_setting_im, itemClickListener));
			container.addView(UICreator.createLineLeftRight());
			container.addView(UICreator.createItem(R.string.me_setting_clear,
					itemClickListener));
			container.addView(UICreator.createLineLeftRight());
			
			container.addView(UICreator.createItemLayoutToggle(inflater,
					R.string.me_text_video_off, netSwitch,
					netSwitchToggleListener));
			
			container.addView(UICreator.createLine());

			container.addView(UICreator.createItemSetTitle(R.string.me_yinshishezhi));
			container.addView(UICreator.createLine());
			container.addView(UICreator.createItemLayoutToggle(inflater,
					R.string.me_card_off, isPublic, publicToggleListener));
			
			container.addView(UICreator.createLineLeftRight());
			
			container.addView(UICreator.createItemLayoutToggle(inflater,
					R.string.me_text_add_off, verifyNewAddFriend,
					passToggleListener));
			
			container.addView(UICreator.createLine());
			container.addView(UICreator.createItemSetTitle(R.string.me_circle_setting));
			container.addView(UICreator.createLine());
			container.addView(UICreator.createItem(R.string.me_circle_shield, itemClickListener));
			container.addView(UICreator.createLine());
			container.addView(UICreator.createSpace());
			
			container.addView(UICreator.createLine());
			container.addView(UICreator.createItem(R.string.me_account_management, itemClickListener));
			container.addView(UICreator.createLine());


		}
		
		container.addView(UICreator.createSpace());
		container.addView(UICreator.createLine());

		if (isLogin()) {
			container.addView(UICreator.createItem(R.string.me_about_feedback, itemClickListener));
			container.addView(UICreator.createLineLeftRight());
		}
		container.addView(UICreator.createItem(R.string.me_dafen, itemClickListener));

		container.addView(UICreator.createLineLeftRight());
		container.addView(UICreator.createItem4(R.string.me_about_new_version, "当前版本"+ versionName, itemClickListener));
		
		
		container.addView(UICreator.createLineLeftRight());
		container.addView(UICreator.createItem(R.string.me_about_help, itemClickListener));
		
		container.addView(UICreator.createLineLeftRight());
		container.addView(UICreator.createItem(R.string.me_abount_OA_nav, itemClickListener));
		container.addView(UICreator.createLine());

		if (isLogin()) {
			container.addView(UICreator.createSpace());
			container.addView(UICreator.createLine());
			container.addView(UICreator.createItemMiddle(R.string.me_quit_soft_nav, itemClickListener));
			container.addView(UICreator.createLine());
		}

		container.addView(UICreator.createSpace());
		
		// The environment row is added only when a login environment tag is set, and it shows the
		// stored config's archive id.
		if (!TextUtils.isEmpty(ApiConfig.loginEnvironment)) {
			container.addView(UICreator.createLine());
			container.addView(UICreator.createItem4(R.string.me_change_environment,loginConfig.getArchiveId(), itemClickListener));
			container.addView(UICreator.createLine());
			container.addView(UICreator.createSpace());
		}
	}
    
    /**
     * Compares versions as decimals: for example, "3.2" against a current "3.1" makes the label
     * visible because 3.2 > 3.1. A missing key or an unparsable number throws. In that case the
     * catch sets "null" only if no version was read, so a version from an earlier parse is kept,
     * and fields after the failing step keep their old values.
     */
    private void parseVersionInfo(JsonObject attrsObject){
    	try {
    		newVersion = attrsObject.get("newVersion").getAsString();
    		double newVersionNum = Double.parseDouble(newVersion);
    		double nowVersionNum = Double.parseDouble(AppKeys.appVersionNumber);
			if(newVersionNum > nowVersionNum){
				newVersionTextView.setVisibility(View.VISIBLE);
			}else{
				newVersionTextView.setVisibility(View.GONE);
			}
    		
			apkUrl = attrsObject.get("appUrl").getAsString();
			updateDesc = attrsObject.get("desc").getAsString();
			 

		} catch (Exception e) {
			e.printStackTrace();
			if (newVersion == null) {
				newVersion = "null";
			}
		}
    }

	private void loadVersionName(){
		try {
			versionName = DeviceUtil.getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Request code 1 carries a progress message, and its reply may open the update dialog.
	 */
	private void checkNewVersion(){
		JsonObject attrs = new JsonObject();
		attrs.addProperty("versionId", AppKeys.appVersionNumber);
		attrs.addProperty("phoneType", "1");		
		httpPost(1, getString(R.string.progress_load),ResponseParser.buildRequest("007006", 1, attrs, null));
		MyLogUtil.i(""+ResponseParser.buildRequest("007006", 1, attrs, null).toString());
	}
	
    /**
     * Request code 2 has an empty progress message, and its reply only refreshes the version
     * fields and label.
     */
    private void fetchVersionInfo(){
		JsonObject attrs = new JsonObject();
		attrs.addProperty("versionId", AppKeys.appVersionNumber);
		attrs.addProperty("phoneType", "1");		
		httpPost(2, "",ResponseParser.buildRequest("007006", 1, attrs, null));
    }
    
	/**
	 * Shows the dialog only when the known version is newer than AppKeys.appVersionNumber. A parse
	 * failure is caught and shows nothing. Confirming starts VersionUpdateService with the APK URL
	 * and version, then removes the cached "a4" entry.
	 */
	private void showUpdateDialog(String desc){
		try {
			double newVersionNum = Double.parseDouble(newVersion);
			double nowVersionNum = Double.parseDouble(AppKeys.appVersionNumber);
			if(newVersionNum > nowVersionNum){
	    		UpdateDialog dialog = new UpdateDialog(mContext, desc,getString(R.string.cancel));
	    		dialog.setOnConfirmClickListener(new View.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View v) {
	    				 Intent updateIntent = new Intent(mContext,
	    				 VersionUpdateService.class);
	    				 updateIntent.putExtra("APK_URL", apkUrl);
	    				 updateIntent.putExtra("APK_VERSION", newVersion);
	    				 startService(updateIntent);
	    				 ShareUtilMain.remove("a4");
	    			}
	    		  }).show();
	    		}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	private void openActivity(Class<?> cls){
		Intent intent = new Intent(mContext, cls);
		startActivity(intent);
	}
	
	private void openActivity(Class<?> cls, Bundle bundle){
		Intent intent = new Intent(mContext, cls);
		intent.putExtras(bundle);
		startActivity(intent);	
	}
	

	
	
	/**
	 * The requested value is stored before posting so the reply handler can save it. Request codes
	 * 3 and 4 tell the two replies apart.
	 */
	private void updatePublicSetting(String value) {
		pendingPublic = value;
		requestConfigUpdate("isPublic", value, 3);

	}

	private void updatePassSetting(String value) {
		pendingPass = value;
		requestConfigUpdate("isPass", value, 4);

	}

	/**
	 * Stores the raw "1"/"0" value in user info and saves the whole login config. loadUserConfig
	 * maps it back to "true"/"false" on the next load.
	 */
	private void saveIsPublic(String msg) {
		MyLogUtil.i(msg + "------------------");
		UserInfo userInfo = loginConfig.getLoginUserInfo();
		userInfo.setisPublic(msg);
		loginConfig.setLoginUserInfo(userInfo);
		LoginConfigStore.save(loginConfig);
	}

	/**
	 * Sends a single key/value pair. The code argument selects the networkCallBack branch that
	 * handles the reply.
	 */
	private void requestConfigUpdate(String key, String value, int code) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty(key, value);
		httpPost(code, getString(R.string.progress_xiugai),ResponseParser.buildRequest("002012", 1, jsonObject, null));
	}
	

	/**
	 * Sends a boolean, not the string: netSwitch is true when the requested value is "0" and false
	 * when it is "1".
	 */
	private void updateNetSwitch(){
		JsonObject jsonObject=new JsonObject();
		jsonObject.addProperty("netSwitch",pendingNetSwitch.equals("0"));
		httpPost(5,"",ResponseParser.buildRequest("102001",1,jsonObject,null));
	}
	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		// For codes 3 to 5, the row is re-enabled whether the request succeeded or not. The switch
		// is flipped with performClick only after the new value has been saved locally.
		switch (message.requestCode) {
		case 1:
			if(message.response.code==0){
				JsonObject attrsObject = message.response.attrs;
				parseVersionInfo(attrsObject);
				// After a manual check, the dialog opens only when UiConstants.flagEnabled is set.
				if(UiConstants.flagEnabled){
		    		showUpdateDialog(updateDesc);
				}
			}else{
				ToastUtil.showToastShort(message.response.msg);
			}
		    break;
		case 2:
			if(message.response.code==0){
				JsonObject attrsObject = message.response.attrs;
				parseVersionInfo(attrsObject);
			}			
		    break;	    
		case 3:
			
			publicToggleParent.setClickable(true);
			
			if (message.response.code == 0) {
				saveIsPublic(pendingPublic);
				publicSwitch.performClick();
				
				
				
				ToastUtil.showToastLong(getResources().getString(R.string.me_setting_kaiguan_success));
			} else {
				ToastUtil.showToastShort(message.response.msg);
			}
			break;
		case 4:
			passToggleParent.setClickable(true);
			
			
			if (message.response.code == 0) {
				// Mirrors the new state in the local system config: "1" stores "true" and "0"
				// stores "false". If no record exists, a new enabled record with value "true" is
				// built and saved.
				System_Config_Model sysModel = System_ConfigManager
						.getInstance().getModel("isVerifyNewAddFriend");
				if (sysModel != null) {
					if (pendingPass.equals("1"))
						sysModel.setSystem_Value("true");
					else
						sysModel.setSystem_Value("false");

				} else {
					sysModel = new System_Config_Model();
					sysModel.System_Name = "isVerifyNewAddFriend";
					sysModel.System_Enable = "true";
					sysModel.System_Type = "System";
					sysModel.System_Value = "true";
				}
				
				System_ConfigManager.getInstance().save_System_Config(sysModel);
				ToastUtil.showToastLong(getResources().getString(R.string.me_setting_kaiguan_success));
				passSwitch.performClick();
			} else {
				ToastUtil.showToastShort(message.response.msg);
			}
			
			
			break;
			
		case 5:
			netSwitchToggleParent.setClickable(true);
			if (message.response.code == 0) {
				
				UserInfo userInfo= loginConfig.getLoginUserInfo();
				userInfo.setNetSwitch(pendingNetSwitch);
				loginConfig.setLoginUserInfo(userInfo);
				LoginConfigStore.save(loginConfig);
				netSwitchToggle.performClick();
			}else{
				ToastUtil.showToastShort(message.response.msg);
			}
			break;
			
		default:
			break;
		}
		
	}
}
