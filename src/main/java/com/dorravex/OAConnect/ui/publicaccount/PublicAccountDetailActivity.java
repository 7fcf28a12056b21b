/*
 * Shows one public account's details and lets the user follow it, unfollow it, message it, dial
 * it, clear its messages or pin it to the desktop. onCreate reads the account id from the intent
 * and first draws the locally cached copy. It then posts detail request 007009 with request code
 * 3, and the reply replaces `account` and redraws the page. networkCallBack routes replies by
 * request code: 1 for follow (007003), 2 for unfollow (007004) and 3 for details. `account`,
 * `accountId` and `menuArray` are shared across these paths, and `menuArray` is filled only by the
 * code-3 reply, which the follow path later reads.
 */
package com.dorravex.OAConnect.ui.publicaccount;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.PublicAccountMenuDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountMessageDao;
import com.dorravex.OAConnect.manager.dao.VersionDAO;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.manager.json.PublicAccountParser;
import com.dorravex.OAConnect.manager.json.PublicAccountMenuParser;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.eventbus.domain.PublicAccountEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.PublicAccountUpdateEvent;
import com.dorravex.OAConnect.model.publicAccountMenuModel;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.manager.bll.event.EventPoster;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.LauncherSwitchActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.control.MenuCommandListener;
import com.dorravex.OAConnect.ui.control.PopMenuHelper;
import com.dorravex.OAConnect.ui.im.PublicChatActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.LaucherUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.UICreator;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

//公共号详细页面-

public class PublicAccountDetailActivity extends BaseNetWorkActivity implements View.OnClickListener, MenuCommandListener {

	private ImageView accountIcon;
	private TextView nameView, introView, managerView, phoneView;
	private LinearLayout itemContainer;
	private Button followButton, sendMessageButton;//关注  发消息
	private RelativeLayout telephoneLayout;

	/**
	 * Opens the chat screen with the account id, JID and type.
	 */
	private PublicAccountNavigator navigator;

	/**
	 * Private data
	 */
	private PopMenuHelper popMenu;
	/**
	 * Starts empty, then is replaced by the cached copy and later by the server copy; it can be
	 * null when nothing is cached for the id.
	 */
	private PublicAccountModel account;
	private String accountId;
	/**
	 * Kept from the detail reply so that a later successful follow can store the account's menus
	 * without another request.
	 */
	private JsonArray menuArray;//公共号自定义菜单
	/**
	 * Stays -1 when the caller passes no position; it is forwarded in list events and to the chat
	 * screen.
	 */
	private int position = -1;//在公共号列表的位置
	private String versionType;
	/**
	 * Expected values are "列表" or "二维码". It decides which events a successful follow posts.
	 */
	private String fromPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publicaccount_info);

		navigator = new PublicAccountNavigator(this);

		account = new PublicAccountModel();
		popMenu = new PopMenuHelper(mContext);

		readIntent();
		initViews();
		bindListeners();

		// Runs last because refreshViews writes into the views and listeners that the two calls
		// above create.
		loadAccount();
	}

	private void readIntent() {
		Intent in = getIntent();
		accountId = in.getStringExtra("accountId");
		versionType = in.getStringExtra("versionType");
		position = in.getIntExtra("position", -1);
		fromPage = in.getStringExtra("from");
		MyLogUtil.i(initTag() + "--from:" + fromPage + "--accountId:" + accountId + "---position:" + position + "--versionType:" + versionType);
		if (TextUtils.isEmpty(accountId)) {
			ToastUtil.showToastShort("无法获取公共账号信息");
			finish();
		}
	}

	private void initViews() {
		initTitleBar(getString(R.string.public_account_info_title), R.drawable.ic_menu);

		accountIcon = (ImageView) findViewById(R.id.imageView2);
		nameView = (TextView) findViewById(R.id.public_account_name_textView1);
		introView = (TextView) findViewById(R.id.public_account_function_textView);
		managerView = (TextView) findViewById(R.id.public_account_link_textView);
		followButton = (Button) findViewById(R.id.me_about_oaconnect_feedback_button1);
		sendMessageButton = (Button) findViewById(R.id.me_about_oaconnect_feedback_button2);
		itemContainer = (LinearLayout) findViewById(R.id.addview);
		telephoneLayout = (RelativeLayout) findViewById(R.id.telephone_layout);
		phoneView = (TextView) findViewById(R.id.phone);
	}

	private void bindListeners() {
		followButton.setOnClickListener(this);
		sendMessageButton.setOnClickListener(this);
		telephoneLayout.setOnClickListener(this);
		popMenu.setOnMenuCommandListener(this);

		bar_right.setOnClickListener(this);
	}

	private void loadAccount() {
		// May return null. refreshViews then does nothing until the network reply arrives.
		account = PublicAccountDao.getInstance().findByAccountId(accountId);
		refreshViews();

		JsonObject attrsObj = new JsonObject();
		attrsObj.addProperty("accountId", accountId);// 公共or服务号ID
		attrsObj.addProperty("accountVersionId", "0");

		// Request code 3 routes the reply to the details branch of networkCallBack; no progress
		// text is passed.
		httpPost(3, null, ResponseParser.buildRequest("007009", 1, attrsObj, null));// 公共号详情
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left:
			finish();
			break;

		case R.id.bar_right:
			// Accounts whose isforce flag is "0" get the menu that includes unfollow; any other
			// value gets the fixed menu.
			if (account != null) {
					// 取消关注
					if (account.getaccount_isforce().equals("0")) {
						popMenu.showCancelableMenu(v);

					} else {
						popMenu.showFixedMenu(v);
					}
			}
			break;
		case R.id.me_about_oaconnect_feedback_button1:

			// Request code 1 routes the reply to the follow branch.
			sendRequest("007003", 1, this.getString(R.string.progress_add));// 公共号 关注公共号

			break;

		case R.id.me_about_oaconnect_feedback_button2:
			// Types "1" and "2" open the same chat screen. Any other type does nothing on this
			// button.
			if (account != null && account.getaccount_type().equals("1")) {// 标准版
				navigator.startActivityWithType(PublicChatActivity.class, accountId, account.getaccount_JID(),
						account.getaccount_type());
			}
			if (account != null && account.getaccount_type().equals("2")) {
				navigator.startActivityWithType(PublicChatActivity.class, accountId, account.getaccount_JID(),
						account.getaccount_type());
			}

			break;
		// 拨号
		case R.id.telephone_layout:
			if (account != null) {
				DeviceUtil.openDial(this, account.getaccount_contact());
			}
			break;
		}
	}

	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		switch (message.requestCode) {
		case 1:// 公共号 关注
			if (message.response.code == 0) {
				// 排序 增加最新关注到头部 order
				int max = PublicAccountDao.getInstance().maxOrder();
				if (account.getAccount_isService() == 0) {
					account.setaccount_order(max + 1);// 公共号
				}

				account.setaccount_state(1);
				account.setaccount_forceTime(System.currentTimeMillis());
				PublicAccountDao.getInstance().save(account);// 更新公共号
				ToastUtil.showToastLong("关注公共号成功");
				// 0 and 8 are View.VISIBLE and View.GONE.
				sendMessageButton.setVisibility(0);
				followButton.setVisibility(8);
				if (account.getaccount_type().equals("1")) {
					sendMessageButton.setText(getResources().getString(R.string.public_account_sendmsg));
				}
				PublicAccountMenuParser menuParser = new PublicAccountMenuParser(LoginConfigStore.load(), mContext);
				// Uses the menu array saved by the details reply.
				List<publicAccountMenuModel> menuModelList = menuParser.buildMenus(menuArray, account.account_accountid);
				PublicAccountMenuDao.getInstance().replaceMenus(menuModelList, account.account_accountid);

				// A list origin also posts a PublicAccountEvent of type 0 with the list position.
				// A QR code origin or a null origin posts only the update event. Any other
				// non-null origin posts neither.
				if (fromPage != null) {
					if (fromPage.equals("列表")) {
						EventBus.getDefault().post(new PublicAccountEvent(accountId, "", new Date(), 0, position));// 添加公共号
						EventBus.getDefault().post(new PublicAccountUpdateEvent(true));// 公共号相关更新
					} else if (fromPage.equals("二维码")) {
						MyLogUtil.i("二维码");
						EventBus.getDefault().post(new PublicAccountUpdateEvent(true));// 公共号相关更新
					}

				} else {
					EventBus.getDefault().post(new PublicAccountUpdateEvent(true));// 公共号相关更新
				}

				// Opens the chat and closes this page, so pressing back skips the detail screen.
				Intent in = new Intent(mContext, PublicChatActivity.class);
				in.putExtra("accountId", accountId);
				in.putExtra("account_position", position);
				startActivity(in);

				finish();
			} else {
				ToastUtil.showToastShort(message.response.msg);
			}
			
			break;
		// 取消关注公共号
		case 2:
			if (message.response.code == 0) {
				// A plain public account (isService 0) is deleted locally along with its version
				// record keyed "PublicAccountList"+id. A service account is kept with state 2, and
				// only its messages and chat-list entry are removed.
				if (account != null && account.getAccount_isService() == 0) {
					PublicAccountDao.getInstance().removeByAccountId(accountId);
					VersionDAO.getInstance().deleteByName("PublicAccountList" + accountId);
				} else if (account != null && account.getAccount_isService() == 1) {
					account.setaccount_state(2);
					PublicAccountDao.getInstance().save(account);
					PublicAccountMessageDao.getInstance().deleteByAccount(accountId);
					ChatMessageListDao.getInstance().deleteByPublicId(accountId);
				}
				EventIMManager.postDeleteChatMessageList();
				EventPoster.postRefreshPublicAccountEvent();// 我的消息列表

				ToastUtil.showToastLong("取消关注成功");
				EventBus.getDefault().post(new PublicAccountUpdateEvent(12));// 公共号相关更新
				// A service account was just set to state 2 above. So only a followed non-service
				// account of type "1" posts the removal event with type 3.
				if (account.getaccount_state() == 1 && account.getaccount_type().equals("1")) {
					EventBus.getDefault().post(new PublicAccountEvent(accountId, "", new Date(), 3, position));// 删除公共号
				}

				finish();
			} else {
				ToastUtil.showToastShort(message.response.msg);
			}
			break;
		// 公共号资料
		case 3:
			if (message.response.code == 0) {
				JsonObject domain = message.response.domains;
				// The reply's domains must hold a "publicAccount" object and a "menulist" array.
				JsonObject publicObj = domain.get("publicAccount").getAsJsonObject();
				JsonArray menuList = domain.get("menulist").getAsJsonArray();
				// 关注时保存菜单用
				menuArray = menuList;
				account = PublicAccountParser.getInstance().parseAccount(publicObj, menuList);
				if (account != null) {
					// 已关注的公共号 状态1存本地
					if (account.getaccount_state() == 1) {
						PublicAccountDao.getInstance().save(account);
						PublicAccountMenuParser menuParser = new PublicAccountMenuParser(LoginConfigStore.load(), mContext);
						List<publicAccountMenuModel> menuModelList = menuParser.buildMenus(menuList, account.account_accountid);
						PublicAccountMenuDao.getInstance().replaceMenus(menuModelList, account.account_accountid);
					}

					// Redraws the page, even when the cached copy was already drawn.
					refreshViews();
				}
			} else {
				ToastUtil.showToastShort(message.response.msg);
			}
			break;
		}

	}

	private void refreshViews() {
		if (account != null) {
			bindAccountInfo(account);
			updateButtons(account);
			buildMenuItems(account);
		}
	}

	/**
	 * Each row's tag holds a string resource id as text, which is parsed back to an int. Only the
	 * feedback and history rows react; other tags are ignored.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (Integer.parseInt(v.getTag().toString())) {
			case R.string.me_about_feedback:
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", account.getaccount_adviseUrl());
				// The value 1 is passed to WebViewActivity as "from" for the feedback page.
				intent.putExtra("from", 1);
				startActivity(intent);

				break;

			case R.string.look_history:
				Intent intent2 = new Intent(mContext, WebViewActivity.class);
				intent2.putExtra("url", account.getaccount_messageUrl());
				// The history page gets "from" 4 plus the attach menu, id, icon and name of this
				// account.
				intent2.putExtra("from", 4);
				intent2.putExtra("i9", account.getaccount_attachMenu());
				intent2.putExtra("accountId", accountId);
				intent2.putExtra("originImg", account.getaccount_headICO());
				intent2.putExtra("originName", account.getaccount_name());

				startActivity(intent2);
				break;
			default:
				break;
			}
		}
	};

	private void buildMenuItems(PublicAccountModel model) {
		// The container is cleared first because refreshViews can run twice (cache, then network),
		// and without this the rows would be added twice.
		itemContainer.removeAllViews();

		// The feedback row appears only when an advise URL exists; the history row is always
		// added.
		if (!TextUtils.isEmpty(model.getaccount_adviseUrl())) {
			itemContainer.addView(UICreator.createLineLeftRight());// 直线
			itemContainer.addView(UICreator.createItem(R.string.me_about_feedback, menuClickListener));// 应用反馈
			itemContainer.addView(UICreator.createLine());// 直线
		} else {
			itemContainer.addView(UICreator.createLine());// 直线
		}

		itemContainer.addView(UICreator.createSpace());// 空行
		itemContainer.addView(UICreator.createLine());// 直线
		itemContainer.addView(UICreator.createItem(R.string.look_history, menuClickListener));// 历史回顾
		itemContainer.addView(UICreator.createLine());// 直线
	}

	private void bindAccountInfo(PublicAccountModel model) {
		if (model != null) {
			nameView.setText(model.getaccount_name());
			introView.setText(model.getaccount_intro());
			managerView.setText(model.getaccount_manager());
			phoneView.setText(model.getaccount_contact());
			GlideUtils.loadImage(model.getaccount_mainico(), R.drawable.public_account_test_ico, Utils.dip2px(mContext, 60f),Utils.dip2px(mContext, 60f), accountIcon);
		}
	}

	/**
	 * State 1 (followed) shows the top-right menu and the send button. State 2 (not followed)
	 * hides the menu and shows the follow button unless isCanFocus is "0"; an empty value counts
	 * as followable. Other states, or other isCanFocus values, leave visibility unchanged.
	 */
	private void updateButtons(PublicAccountModel modelData) {
		if (modelData != null) {
			MyLogUtil.i(initTag() + "--initButton--accountState:" + modelData.getaccount_state());
			switch (modelData.getaccount_state()) {
			case 1:// 已关注
				bar_right.setVisibility(View.VISIBLE);
				sendMessageButton.setVisibility(View.VISIBLE);
				if (modelData.getaccount_type() != null && !modelData.getaccount_type().equals("")) {
					if (modelData.getaccount_type().equals("1")) {
						// Only type "1" relabels the send button; other types keep the layout's
						// text.
						sendMessageButton.setText(getResources().getString(R.string.public_account_sendmsg));
					}
				}
				break;
			case 2:// 未关注
				bar_right.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(modelData.getAccount_isCanFocus())) {
					if (modelData.getAccount_isCanFocus().equals("1")) {
						followButton.setVisibility(View.VISIBLE);
					} else if (modelData.getAccount_isCanFocus().equals("0")) {
						followButton.setVisibility(View.GONE);
					}
				} else {
					followButton.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	@Override
	public boolean OnClick(String commandType, String commandName, String commandValue, String menuTitle) {
		MyLogUtil.i(initTag() + "commandValue--------" + commandValue);
		if (commandValue.equals(PopMenuCommandEnum.senddesktop.toString())) {// 发送到桌面
			// Shortcuts are matched by account name. If one exists, only the success toast is
			// shown; otherwise the user confirms and the icon is loaded into iconTarget.
			if (!LaucherUtil.isShortCutExist(mContext, account.getaccount_name())) {
				DialogHelper.showChoice(mContext, R.string.public_send_desk, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						GlideUtils.loadImageWithTarget(mContext, account.getaccount_mainico(), iconTarget);
					}
				});
			} else {
				ToastUtil.showToastShort(String.format(getString(R.string.service_send_success), account.getaccount_name()));
			}
		} else if (commandValue.equals(PopMenuCommandEnum.clear.toString())) {// 清空消息
			DialogHelper.showChoice(mContext, R.string.public_clear_message, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					// Deletes the stored messages and blanks the chat-list preview, but keeps the
					// follow.
					PublicAccountMessageDao.getInstance().deleteByPublicId(accountId);
					ChatMessageListDao.getInstance().updateContentByPublicId(accountId, "");
					EventBus.getDefault().post(new PublicAccountUpdateEvent(10));// 公共号
					EventPoster.postRefreshPublicAccountEvent();// 我的消息列表
					ToastUtil.showToastShort("清除成功");
				}
			});
		} else if (commandValue.equals(PopMenuCommandEnum.cancel.toString())) {// 取消关注
			// The prompt uses the name shown on screen. On confirm, request code 2 goes to the
			// unfollow branch.
			DialogHelper.showChoice(mContext, String.format(getString(R.string.dialog_cancel_public), nameView.getText().toString()), R.string.confirm, R.string.cancel,new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					sendRequest("007004", 2, getString(R.string.progress_shanchu));
				}
			});
		}
		return false;
	}

	/**
	 * Sends nothing when accountId is empty. The code decides which branch of networkCallBack
	 * handles the reply.
	 */
	private void sendRequest(String id, int code, String dialogtips) {
		if (!TextUtils.isEmpty(accountId)) {
			JsonObject attrsObj = new JsonObject();
			attrsObj.addProperty("accountId", accountId);
			httpPost(code, dialogtips, ResponseParser.buildRequest(id, 1, attrsObj, null));
		}
	}

	/**
	 * Glide calls this once the icon bitmap is ready, so the shortcut is built only after the
	 * image loads.
	 */
	SimpleTarget<Bitmap> iconTarget = new SimpleTarget<Bitmap>() {
		@Override
		public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
			createDesktopShortcut(resource);
		}
	};

	/**
	 * Sends the launcher's INSTALL_SHORTCUT broadcast with the loaded bitmap as the icon. The
	 * "duplicate" extra set to false asks the launcher not to add a second copy.
	 */
	private void createDesktopShortcut(Bitmap bitmap) {
		String name = account.getaccount_name();

		// 创建快捷方式的Intent
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// 快捷图片
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);

		// The launch intent tells LauncherSwitchActivity the kind of account in "i1" (2 for
		// service, 1 for public), plus the id in "i2" and the service URL in "i3".
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (account.getAccount_isService() == 1) {
			intent.putExtra("i1", 2);
		} else {
			intent.putExtra("i1", 1);
		}

		intent.putExtra("i2", accountId);
		intent.putExtra("i3", account.account_serviceUrl);
		intent.setClass(mContext, LauncherSwitchActivity.class);
		// CLEAR_TOP brings back an existing LauncherSwitchActivity instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// 发送广播
		mContext.sendBroadcast(shortcutintent);
		// Shown right after sending, without waiting for any reply from the launcher.
		ToastUtil.showToastShort(String.format(getString(R.string.service_send_success), name));
	}
}
