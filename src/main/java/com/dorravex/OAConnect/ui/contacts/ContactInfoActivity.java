/*
 * Shows one contact's profile, filling it first from stored data and then from the server. On
 * create, the contact is looked up in ContactsDao by archiveId or jid, and the views are filled
 * from it and from shop and business JSON cached in shared preferences. Two requests then go out:
 * request 4 for fresh profile data and request 8 for the praise state. Every user action posts
 * with a small integer code, and networkCallBack switches on that code to update views, local
 * DAOs, broadcasts and the activity result. Dialogs report back through the handler field.
 * contactsmodel, mTag and canPraise hold the shared state.
 */
package com.dorravex.OAConnect.ui.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.manager.broadcast.BroadcastManager;
import com.dorravex.OAConnect.manager.cache.ContactsCache;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.AddFriendsDao;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.manager.dao.BlacklistDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.ContactsLabelDao;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.model.BlackListModel;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.contact.ImageItem;
import com.dorravex.OAConnect.model.contact.PersonShopModel;
import com.dorravex.OAConnect.model.dbn_AddFriends_Model;
import com.dorravex.OAConnect.model.eventbus.domain.ContactsEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.circle.FirendCircleListActivity;
import com.dorravex.OAConnect.ui.control.CircleImageView;
import com.dorravex.OAConnect.ui.control.MenuCommandListener;
import com.dorravex.OAConnect.ui.control.PopMenuHelper;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.dorravex.OAConnect.ui.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.ui.note.NoteAnyTimeActivity;
import com.dorravex.OAConnect.ui.publicaccount.PopMenuCommandEnum;
import com.dorravex.OAConnect.ui.publicaccount.PopMenuCommandTypeEnum;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.DrawableVerticalCenterTextView;
import com.dorravex.OAConnect.view.dialog.BaseDialog;
import com.dorravex.OAConnect.view.dialog.PersonCardDialog;
import com.dorravex.OAConnect.view.dialog.PraiseDialog;
import com.dorravex.OAConnect.view.dialog.RemarkDialog;
import com.dorravex.OAConnect.view.dialog.TagPopup;
import com.dorravex.OAConnect.webbrowse.WebNavigator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 联系人
 */
public class ContactInfoActivity extends BaseNetWorkActivity implements
		View.OnClickListener {
	private TextView user_address;
	private ImageView user_sex;
	private Button contacts_user_info_sendmsg;
	private Button contacts_user_info_addcontacts;
	private CircleImageView user_icon;
	private TextView user_name;
	private TextView beizhu_name;
	private PopMenuHelper popMenuHelper;
	private GridView grid_func;

	private RelativeLayout circle_layout, person_card_layout, rl_person_shop, rl_supply, rl_purchase,
			rl_common_friends;
	private LinearLayout ll_shop_supply, ll_shop_purchase, common_friends_icon;
	private DrawableVerticalCenterTextView text_praise;
	private TextView personshop_position_navigation, common_friends_text;

	/**
	 * The contact on display. It comes from ContactsDao in getIntentData, and is replaced by the
	 * parsed server reply in request 4 and by handler message 0. It stays null when neither
	 * archiveId nor jid matches a stored contact.
	 */
	private Contacts_Model contactsmodel;
	/**
	 * Pending friend request passed in by the caller. It is read only on the paths where activity
	 * equals "addFriends".
	 */
	private dbn_AddFriends_Model addFriendsModel;

	/**
	 * Identifiers from the intent. Most lookups and requests prefer a non-empty archiveId and fall
	 * back to jid.
	 */
	private String archiveId;
	private String jid;
	/**
	 * Name of the calling screen. "addFriends" and "Contacts_LinkMan_List" change the add button's
	 * text and the result returned in resultActivity.
	 */
	private String activity;
	private ImageView user_bg, level_icon;
	private TextView shop_name,shop_business;
	private CircleImageView shop_icon;
	private DrawableVerticalCenterTextView person_shop_address;
	/**
	 * Set by setShopData and read by the navigation click, so the navigation does nothing until
	 * shop data has been parsed.
	 */
	private PersonShopModel shopModel;

	private LinearLayout ll_djrz;
	private TextView tv_rz1, tv_rz2, tv_relationship, tv_relation;

	/**
	 * Kept as a field so handler message 3006 can dismiss the dialog before the praise is sent.
	 */
	private Dialog praiseDialog;
	/*** 是否能点赞 */
	private boolean canPraise = true;
	/*** 是否匿名点赞 */
	private int isAnonymous = 0;

	/**
	 * Hidden, and the black label shown instead, whenever the contact is known to be black listed.
	 */
	private LinearLayout layout_bottom_button;

	/**
	 * The order of these calls matters. initView binds the views that setListener and
	 * getIntentData touch. getIntentData sets archiveId, jid and contactsmodel, which
	 * getNetContacts and getcanPraise read to build their requests.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_userinfo_v2);
		initView();
		setListener();
		getIntentData();
		getNetContacts();
		getcanPraise();
	}

	/**
	 * Label shown in place of the bottom buttons while the contact is black listed.
	 */
	private TextView black;
	/**
	 * Binds every view field and creates popMenuHelper. It must run before setListener, because
	 * PopMenuListener registers on that helper.
	 */
	private void initView() {
		initTitleBar(getString(R.string.public_account_info_title), R.drawable.ic_menu);
		user_sex = (ImageView) findViewById(R.id.user_sex);
		user_address = (TextView) findViewById(R.id.user_address);
		contacts_user_info_sendmsg = (Button) findViewById(R.id.contacts_user_info_sendmsg);
		user_icon = (CircleImageView) findViewById(R.id.user_icon);
		user_name = (TextView) findViewById(R.id.user_name);
		beizhu_name = (TextView) findViewById(R.id.beizhu_name);
		popMenuHelper = new PopMenuHelper(mContext);
		contacts_user_info_addcontacts = (Button) findViewById(R.id.contacts_user_info_addcontacts);
		black = (TextView) findViewById(R.id.black);
		text_praise = (DrawableVerticalCenterTextView) findViewById(R.id.text_praise);
		circle_layout = (RelativeLayout) findViewById(R.id.circle_layout);
		user_bg = (ImageView) findViewById(R.id.user_bg);
		ll_djrz = (LinearLayout) findViewById(R.id.ll_djrz);
		tv_rz1 = (TextView) findViewById(R.id.tv_rz1);
		tv_rz2 = (TextView) findViewById(R.id.tv_rz2);
		tv_relationship = (TextView) findViewById(R.id.tv_relationship);
		common_friends_icon = (LinearLayout) findViewById(R.id.common_friends_icon);
		common_friends_text = (TextView) findViewById(R.id.common_friends_text);
		rl_common_friends = (RelativeLayout) findViewById(R.id.rl_common_friends);
		rl_person_shop = (RelativeLayout) findViewById(R.id.rl_person_shop);
		rl_supply = (RelativeLayout) findViewById(R.id.rl_supply);
		rl_purchase=(RelativeLayout)findViewById(R.id.rl_purchase);
		shop_icon = (CircleImageView) findViewById(R.id.shop_icon);
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_business=(TextView)findViewById(R.id.shop_business);
		person_shop_address = (DrawableVerticalCenterTextView) findViewById(R.id.person_shop_address);
		personshop_position_navigation = (TextView) findViewById(R.id.personshop_position_navigation);
		ll_shop_purchase = (LinearLayout) findViewById(R.id.ll_shop_purchase);
		ll_shop_supply = (LinearLayout) findViewById(R.id.ll_shop_supply);
		grid_func = (GridView) findViewById(R.id.grid_func);

		level_icon = (ImageView)findViewById(R.id.level_icon);

		person_card_layout = (RelativeLayout) findViewById(R.id.person_card_layout);
		tv_relation = (TextView) findViewById(R.id.tv_relation);
		layout_bottom_button=(LinearLayout)findViewById(R.id.layout_bottom_button);
	}

	/**
	 * Routes view clicks to onClick and wires the menu and grid callbacks. No data is needed yet,
	 * so it can run before getIntentData.
	 */
	private void setListener() {
		circle_layout.setOnClickListener(this);
		text_praise.setOnClickListener(this);
		bar_left.setOnClickListener(this);
		bar_right.setOnClickListener(this);

		contacts_user_info_sendmsg.setOnClickListener(this);
		user_icon.setOnClickListener(this);
		contacts_user_info_addcontacts.setOnClickListener(this);
		personshop_position_navigation.setOnClickListener(this);
		rl_person_shop.setOnClickListener(this);
		rl_common_friends.setOnClickListener(this);
		person_card_layout.setOnClickListener(this);
		tv_relationship.setOnClickListener(this);

		PopMenuListener();
		grid_func.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item's TextView carries as its tag the ImageItem that
				// FunctionAdapter.getView stored there.
				TextView textview = (TextView) view.findViewById(R.id.textview);
				ImageItem bean = (ImageItem) textview.getTag();
				String nativeCode = bean.getNativeCode();
				// A nativeCode equal to "suishouji" opens the note screen for this contact's
				// archive id with note type 0. Any other item opens its url through WebNavigator.
				if (!TextUtils.isEmpty(nativeCode) && nativeCode.equals("suishouji")) {
					Intent toNoteAnyTime = new Intent(mContext, NoteAnyTimeActivity.class);
					toNoteAnyTime.putExtra("archiveId", contactsmodel.getArchiveId());
					toNoteAnyTime.putExtra("intent_note_type_key", 0);
					startActivity(toNoteAnyTime);
				} else {
					WebNavigator.openWebPage(bean.getUrl(), ContactInfoActivity.this.mContext);
				}
			}

		});
	}

	/**
	 * Asks the server whether this contact can still be praised; the reply is handled as request
	 * 8. toId is archiveId, else the stored contact's archive id, else jid. If all three are
	 * empty, the request carries no toId.
	 */
	private void getcanPraise() {
		JsonObject attars = new JsonObject();
		if (!TextUtils.isEmpty(archiveId)) {
			attars.addProperty("toId", archiveId);
		} else if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getArchiveId())) {
			attars.addProperty("toId", contactsmodel.getArchiveId());
		} else if (!TextUtils.isEmpty(jid)) {
			attars.addProperty("toId", jid);
		}
		MyLogUtil.i(ResponseParser.buildRequest("016002", 1, attars, null) + "");
		httpPost(8, null, ResponseParser.buildRequest("016002", 1, attars, null));
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Each case either opens a screen or dialog, or
		// starts a request answered in networkCallBack.
		switch (v.getId()) {
		case R.id.bar_left:
			// 回传参数
			resultActivity();
			finish();
			break;
		case R.id.bar_right:
			// The menu shown depends on the contact's joined and black-list state; see
			// showPopMenu.
			showPopMenu(bar_right);
			break;
		case R.id.circle_layout:
			// Friend circle opens only when an archive id is known. Otherwise the click does
			// nothing.
			if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getArchiveId())) {
				Intent intent = new Intent(this, FirendCircleListActivity.class);
				intent.putExtra("UserInfo_ArchiveId", contactsmodel.getArchiveId());
				startActivity(intent);
			}
			break;
		case R.id.contacts_user_info_addcontacts:
			// 同意
			if (activity != null && activity.equals("addFriends")) {
				Dialog dialog = new RemarkDialog(ContactInfoActivity.this,
						addFriendsModel.getaddfriends_heard_icon(),
						addFriendsModel.getaddfriends_nickname(),
						addFriendsModel.getaddfriends_verifymessage(), handler);
				dialog.show();
			} else {
				// 添加联系人
				requestAddFriend();
			}
			break;
		case R.id.contacts_user_info_sendmsg:
			// 发消息
			sendmsg();
			break;
			case R.id.person_card_layout:
				if (contactsmodel != null) {
					// The card dialog reports "call_phone" to dial the stored mobile number, or
					// "share" to forward a contact card as a json message through the shift-send
					// list.
					final PersonCardDialog personCard = new PersonCardDialog(mContext,contactsmodel);
					personCard.setShareListener(new BaseDialog.OnShareClickListener() {
						@Override
						public void onclicked(String type) {
							if ("call_phone".equals(type)) {
								if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getMobilePhone())) {
									DeviceUtil.openDial(ContactInfoActivity.this, contactsmodel.getMobilePhone());
								} else {
									ToastUtil.showToastLong("电话号码为空");
								}
							} else if ("share".equals(type)) {
								if (contactsmodel != null) {
									String jsonData = MsgDataJsonManager.getInstance().buildContactCardJson(contactsmodel);
									Intent shift = new Intent(mContext, ShiftSendListActivity_V2.class);
									shift.putExtra("keyShiftContent", jsonData);
									shift.putExtra("keyShifType", NxinChatMessageTypeEnum.json.toString());
									startActivity(shift);
								}
							}

						}
					});
					personCard.show();
				}
				break;
		case R.id.personshop_position_navigation: {
			// Passes the shop location's lon, lat and address strings as extras; skipped until
			// setShopData has parsed a shop.
			if (shopModel != null) {
				Intent intent_navi = new Intent(mContext, MapNavigationLocationActivity.class);
				Bundle data = new Bundle();
				data.putString("lon", shopModel.getLocation().getLng());
				data.putString("lat", shopModel.getLocation().getLat());
				data.putString("poiname", shopModel.getLocation().getAddress());
				intent_navi.putExtras(data);
				startActivity(intent_navi);
			}
			break;
		}
		case R.id.rl_common_friends:
			// Every non-empty identifier is passed, so the common friends screen may receive both
			// jid and archiveId.
			Intent in = new Intent(this, CommonFriendsActivity.class);
			if (!TextUtils.isEmpty(this.jid)) {
				in.putExtra("jid", this.jid);
			}
			if (!TextUtils.isEmpty(this.archiveId)) {
				in.putExtra("archiveId", this.archiveId);
			}
			startActivity(in);
			break;
		case R.id.rl_person_shop:
			// The tag is the shop url stored by setShopData. Before any shop data arrives it is
			// null.
			String url = (String) rl_person_shop.getTag();
			WebNavigator.openWebPage(url, mContext);
			break;
		case R.id.text_praise:
			// Network availability is checked first, so an offline user gets a toast and no
			// dialog.
			if (NetworkManager.getInstance().isNetworkAvailable()) {
				// canPraise starts true and is updated by the replies to requests 8 and 7.
				// PraiseDialog reports text through 3006 and the anonymous flag through 3007.
				if (canPraise) {
					praiseDialog = new PraiseDialog(ContactInfoActivity.this, handler);
					praiseDialog.show();
				} else {
					ToastUtil.showToastShort("亲，今天已经点过赞了，明天再来吧~");
				}

			} else {
				ToastUtil.showToastShort(getString(R.string.net_error));
			}

			break;
		case R.id.tv_relationship:
			// The arrow points up while the tag popup is open. Both dismissing and choosing a tag
			// restore the down arrow.
			changeDrable(tv_relationship, R.drawable.up_white_triangle);
			TagPopup tag = new TagPopup();
			PopupWindow pop = tag.createPopup(mContext, false);
			pop.showAsDropDown(tv_relationship);
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					changeDrable(tv_relationship, R.drawable.down_white_triangle);
				}
			});
			tag.setListener(new BaseDialog.OnShareClickListener() {
				@Override
				public void onclicked(String type) {
					MyLogUtil.d(initTag() + "--tag--:" + type);
					// requestTag sends request 9 only when the chosen tag differs from mTag.
					requestTag(type);

					changeDrable(tv_relationship, R.drawable.down_white_triangle);
				}
			});
			break;
		case R.id.user_icon:
			ImageShow();
			break;
		default:
			break;
		}
	}

	/**
	 * A joined contact ("1") gets the joined menu. Otherwise a non-empty isBlack picks the blacked
	 * menu for "1" and the unblacked menu for any other value. With no contact, or with isJoined
	 * not "1" and isBlack empty, no menu appears.
	 */
	private void showPopMenu(View v) {
		if (contactsmodel != null) {
			/** 同事或客户 */
			if (contactsmodel.getIsJoined() != null && contactsmodel.getIsJoined().equals("1")) {
				popMenuHelper.showJoinedMenu(v);
			} else if (!TextUtils.isEmpty(contactsmodel.getIsBlack())) {
				// 好友黑名单
				if (contactsmodel.getIsBlack().equals("1")) {
					popMenuHelper.showBlackedMenu(v);
				} else {
					popMenuHelper.showUnblackedMenu(v);
				}
			}
		}

	}

	/**
	 * Sends the contact's archive id under local request code 2; the reply decides in
	 * networkCallBack whether the friend was added at once.
	 */
	private void requestAddFriend() {
		if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getArchiveId())) {
			setNetQuest("006001", 2, getString(R.string.progress_fasong), contactsmodel.getArchiveId());
		}
	}

	/**
	 * id is the local request code (5 adds to the black list, 6 removes) and code is the server
	 * request code. An archive id that is not a decimal number makes Long.parseLong throw here.
	 */
	private void operationBlack(int id, String code, String tips) {
		if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getArchiveId())) {
			JsonObject attrsObj = new JsonObject();
			attrsObj.addProperty("blackId", Long.parseLong(contactsmodel.getArchiveId()));
			httpPost(id, tips, ResponseParser.buildRequest(code, 1, attrsObj, null));
			MyLogUtil.i(ResponseParser.buildRequest(code, 1, attrsObj, null) + "");
		}
	}

	/**
	 * True when the local black list holds this contact's archiveId or jid.
	 */
	private boolean isBlack=false;
	/**
	 * Reads the caller's extras and fills the screen from local data before any reply arrives. The
	 * lookup uses archiveId first and jid only when archiveId is empty. The cached shop and
	 * business JSON are keyed by the contact's jid. So with no stored contact both come back null:
	 * setShopData then does nothing and setBuinessData hides the grid.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		jid = intent.getStringExtra("jid");
		archiveId = intent.getStringExtra("archiveId");
		activity = intent.getStringExtra("activity");
		int fromBlack = intent.getIntExtra("isBlack",0);
		addFriendsModel = (dbn_AddFriends_Model) intent.getSerializableExtra("addFirendsModel");
		// Positions in the caller's lists default to -1 when absent and are echoed back in results
		// and broadcasts.
		addPosition = intent.getIntExtra("addposition", -1);
		contacts_position = intent.getIntExtra("contacts_position", -1);
		String isEnable = intent.getStringExtra("isEnable");
		String isJoined = intent.getStringExtra("isJoined");
		// This early visibility can be overridden by setUserInfo below, which sets the add button
		// again from the stored contact's isJoined.
		if (isEnable != null && isJoined != null && isEnable.equals("1") && isJoined.equals("0")) {
			contacts_user_info_addcontacts.setVisibility(View.VISIBLE);
			contacts_user_info_addcontacts.setText(R.string.contacts_user_info_addcontacts);
		}
		if (!TextUtils.isEmpty(archiveId)) {
			contactsmodel = ContactsDao.getInstance().findByArchiveId(archiveId);
			isBlack = BlacklistDao.getInstance().hasArchiveId(archiveId);
			
		} else if (!TextUtils.isEmpty(jid)) {
			contactsmodel = ContactsDao.getInstance().findByJidExact(jid);
			isBlack = BlacklistDao.getInstance().hasJid(jid);
		}
		// Black-list state comes either from the caller's isBlack extra being 1 or from the local
		// black list table.
		if (fromBlack==1 || isBlack) {
			layout_bottom_button.setVisibility(View.GONE);
			black.setVisibility(View.VISIBLE);
		}

		setUserInfo(contactsmodel);
		setShopData(getJsonData("contact_shop"));
		setBuinessData(getJsonData("contact_business"));
	}

	/** 网络加载联系人信息 */
	private void getNetContacts() {
		JsonObject jsonObject = new JsonObject();
		if (!TextUtils.isEmpty(archiveId)) {
			jsonObject.addProperty("archiveId", archiveId);
		} else if (!TextUtils.isEmpty(jid)) {
			jsonObject.addProperty("jid", jid);
		}
		httpPost(4, "", ResponseParser.buildRequest("002009", 5, jsonObject, null));
	}

	/**
	 * Fills the profile views from a contact and leaves them untouched when the contact is null.
	 * It runs for the stored contact, for handler message 0 and for each request 4 reply, so each
	 * view it sets is overwritten on every call.
	 */
	private void setUserInfo(Contacts_Model contactsmodel) {
		if (contactsmodel != null) {

			// The isJoined check below sets the add button's visibility in every case. What
			// remains from this block afterwards is the agree text set for a pending request.
			if (activity != null) {
				if (activity.equals("Contacts_LinkMan_List")) {
					contacts_user_info_addcontacts.setVisibility(View.GONE);
				} else if (activity.equals("addFriends")) {
					if (addFriendsModel.getaddfriends_state().equals("1")) {
						contacts_user_info_addcontacts.setVisibility(View.GONE);
					} else if (addFriendsModel.getaddfriends_state().equals("0")) {// 未添加
						contacts_user_info_addcontacts.setVisibility(View.VISIBLE);
						contacts_user_info_addcontacts.setText(R.string.contacts_user_info_addcontacts_agree);
					}
				}
			}

			if (contactsmodel.getIsJoined() != null && contactsmodel.getIsJoined().equals("0")) {
				contacts_user_info_addcontacts.setVisibility(View.VISIBLE);
			} else {
				contacts_user_info_addcontacts.setVisibility(View.GONE);
			}

			if (contactsmodel.getAreaId() != null && !contactsmodel.getAreaId().equalsIgnoreCase("")) {
				showAddress(contactsmodel.getAreaId());
			}

			user_name.setText(contactsmodel.getNickName());

			if (!TextUtils.isEmpty(contactsmodel.getLevelImage())){
				GlideUtils.loadImageNoPlaceholder(contactsmodel.getLevelImage(), level_icon);
				ll_djrz.setVisibility(View.VISIBLE);
				level_icon.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(contactsmodel.getAuthentication())) {
				ll_djrz.setVisibility(View.VISIBLE);
				tv_rz1.setVisibility(View.VISIBLE);
				// Authentication is split on single spaces; for example "A B C" shows "A" and "B"
				// and drops "C".
				String[] authentication = contactsmodel.getAuthentication().split(" ");
				if (authentication.length == 1) {
					tv_rz1.setText(authentication[0]);
				} else if(authentication.length >=2){
					tv_rz1.setText(authentication[0]);
					tv_rz2.setText(authentication[1]);
					tv_rz2.setVisibility(View.VISIBLE);
				}
			}

			String tag = contactsmodel.getTag();
			// Stored tag "个人客户" appears as "客户" only for a joined contact; any other non-empty tag
			// appears as it is. mTag mirrors the shown text so requestTag can compare against it.
			if (!TextUtils.isEmpty(tag)) {
				if ("个人客户".equals(tag)) {
					String join = contactsmodel.getIsJoined();
					if ("1".equals(join)) {
						tv_relationship.setText("客户");
						mTag="客户";
						ll_djrz.setVisibility(View.VISIBLE);
						tv_relationship.setVisibility(View.VISIBLE);
					}
				}else {
					tv_relationship.setText(tag);
					mTag=tag;
					ll_djrz.setVisibility(View.VISIBLE);
					tv_relationship.setVisibility(View.VISIBLE);
				}
			}



			if (contactsmodel.getRemarkName() != null && !contactsmodel.getRemarkName().equals("")) {
				beizhu_name.setVisibility(View.VISIBLE);
				beizhu_name.setText("备注名:" + contactsmodel.getRemarkName());
			} else {
				beizhu_name.setVisibility(View.GONE);
			}
			LoadICO(contactsmodel.getHeadIcon());
			loadBgImage(contactsmodel.getBackgroundImg());
			// "1" and "0" pick the two sex icons; any other value hides the icon.
			if (contactsmodel.getSex().equals("1")) {
				user_sex.setVisibility(View.VISIBLE);
				user_sex.setImageResource(R.drawable.user_man);
			} else if (contactsmodel.getSex().equals("0")) {
				user_sex.setVisibility(View.VISIBLE);
				user_sex.setImageResource(R.drawable.user_women);
			} else {
				user_sex.setVisibility(View.GONE);
			}

			// The card entry shows only for a joined contact whose isPublic is "1".
			if (contactsmodel.getIsJoined() != null && contactsmodel.getIsJoined().equals("1")) {
				if (contactsmodel.getIsPublic() != null && contactsmodel.getIsPublic().equals("1")) {
					person_card_layout.setVisibility(View.VISIBLE);
				} else
					person_card_layout.setVisibility(View.GONE);
			} else
				person_card_layout.setVisibility(View.GONE);

			text_praise.setText(contactsmodel.getPraiseNum());
		}
	}

	/**
	 * Shows the contact's shop when the JSON has a "url" key. It also stores the JSON under
	 * "contact_shop" plus the jid, so the next opening shows the shop before the network reply.
	 * Supply and purchase rows each show at most five goods, followed by a more tile.
	 */
	private void setShopData(JsonObject shopObject) {
		if (shopObject != null && shopObject.has("url") && shopObject.get("url").getAsString() != null) {
			saveJsonData(shopObject, "contact_shop");
			shopModel = com.dorravex.OAConnect.util.JsonUtils.parserJSONObject(shopObject.toString(), PersonShopModel.class);
			if (shopModel != null) {
				rl_person_shop.setTag(shopModel.getUrl());
				String headImage = shopModel.getIcon();
				if (!TextUtils.isEmpty(headImage)) {
					// The size suffix is appended only to a non-empty URL, so a missing icon stays
					// empty.
					headImage = headImage + "?imageView2/1/w/90/h/90";
				}
				GlideUtils.loadImage(headImage, shop_icon);
				shop_name.setText(shopModel.getTitle());
				if (!TextUtils.isEmpty(shopModel.getSummary())) {
					shop_business.setText(shopModel.getSummary());
					shop_business.setVisibility(View.VISIBLE);
				} else {
					shop_business.setVisibility(View.GONE);
				}

				person_shop_address.setText(shopModel.getLocation().getAddress());
				rl_person_shop.setVisibility(View.VISIBLE);
				PersonShopModel.Goods goods = shopModel.getGoods();
				if (goods != null) {
					PersonShopModel.Supply supply = goods.getSupply();
					if (supply != null) {
						List<ImageItem> supplyImageList = supply.getItems();
						if (supplyImageList != null && supplyImageList.size() > 0) {
							// The count is capped at 5; for example 8 items give 5 tiles and 3
							// items give 3.
							int supplyImageSize = supplyImageList.size() >= 5 ? 5 : supplyImageList.size();
							setSupplyAndPurchaseData(supplyImageSize, supplyImageList, goods.getSupply().getMoreUrl(),
									ll_shop_supply);
							rl_supply.setVisibility(View.VISIBLE);
						}
					}
					PersonShopModel.Purchase purchase = goods.getPurchase();
					if (purchase != null) {
						List<ImageItem> purchaseImageList = purchase.getItems();
						if (purchaseImageList != null && purchaseImageList.size() > 0) {
							int purchaseImageSize = purchaseImageList.size() >= 5 ? 5 : purchaseImageList.size();
							setSupplyAndPurchaseData(purchaseImageSize, purchaseImageList,
									goods.getPurchase().getMoreUrl(), ll_shop_purchase);
							rl_purchase.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the function grid from the "func" array. Each entry needs title, image and url, while
	 * nativeCode and funcTitle are optional. A null object or one without "func" hides the grid.
	 * An empty array leaves the grid's visibility as it was. The JSON is cached under
	 * "contact_business" plus the jid.
	 */
	private void setBuinessData(JsonObject funcObject) {
		if (funcObject != null && funcObject.has("func")) {
			saveJsonData(funcObject, "contact_business");
			JsonArray funcArray=funcObject.get("func").getAsJsonArray();
			if (funcArray != null && funcArray.size()>0) {
				List<ImageItem> funcList=new ArrayList<>();
				for(int i=0;i<funcArray.size();i++){
					ImageItem item=new ImageItem();
					item.setTitle(funcArray.get(i).getAsJsonObject().get("title").getAsString());
					item.setImage(funcArray.get(i).getAsJsonObject().get("image").getAsString());
					item.setUrl(funcArray.get(i).getAsJsonObject().get("url").getAsString());
					if(funcArray.get(i).getAsJsonObject().has("nativeCode"))
					item.setNativeCode(funcArray.get(i).getAsJsonObject().get("nativeCode").getAsString());
					funcList.add(item);
				}
				FunctionAdapter funcAdapter=new FunctionAdapter(mContext, funcList);
				grid_func.setAdapter(funcAdapter);
				grid_func.setVisibility(View.VISIBLE);
				if(funcObject.has("funcTitle")){
					String relationShip= funcObject.get("funcTitle").getAsString();
					tv_relation.setText(relationShip);
				}
				tv_relation.setVisibility(View.VISIBLE);
			}

		}else
		{
			grid_func.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs supplyImageSize + 1 times so that index 5 can become the more tile. For example, with 5
	 * goods, indices 0 to 4 are goods and 5 is the more tile. With 3 goods, index 3 matches
	 * neither branch and nothing is added, so the more tile appears only when the list was capped.
	 */
	private void setSupplyAndPurchaseData(int supplyImageSize, List<ImageItem> supplyImageList, String moreUrl,
			final LinearLayout ll_shop_goods) {
		for (int i = 0; i < (supplyImageSize + 1); i++) {
			View serviceTypeView = LayoutInflater.from(this).inflate(R.layout.fragment_shop_goods_item, null);
			final LinearLayout goodsItem = (LinearLayout) serviceTypeView.findViewById(R.id.ll_shop_goods_item);
			RelativeLayout goodsImageLL = (RelativeLayout) serviceTypeView.findViewById(R.id.rl_shop_goods_image);
			ImageView goodsImage = (ImageView) serviceTypeView.findViewById(R.id.iv_shop_goods_image);
			TextView goodsName = (TextView) serviceTypeView.findViewById(R.id.tv_shop_goods_name);
			TextView goodsDisCountInfo = (TextView) serviceTypeView.findViewById(R.id.tv_shop_goods_discount_info);
			// Each tile opens the URL kept in its tag: a goods url, or moreUrl for the more tile.
			goodsItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = (String) goodsItem.getTag();
					WebNavigator.openWebPage(url, mContext);
				}
			});
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) goodsItem.getLayoutParams();
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) goodsImageLL.getLayoutParams();
			RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) goodsImage.getLayoutParams();
			// The more tile is narrower and shows a 20dp icon on the common background, while
			// goods tiles use 91dp cells with 90dp images.
			if (i == 5) {
				goodsImageLL.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_common));
				goodsItem.setTag(moreUrl);

				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.rightMargin = DeviceUtil.dp2px(10);
				lParams.width = DeviceUtil.dp2px(49);
				lParams.height = DeviceUtil.dp2px(90);
				llParams.width = DeviceUtil.dp2px(20);
				llParams.height = DeviceUtil.dp2px(20);
				goodsItem.setLayoutParams(params);
				goodsImageLL.setLayoutParams(lParams);
				goodsImage.setLayoutParams(llParams);

				goodsImage.setImageResource(R.drawable.ic_see_more);
				goodsName.setText(mContext.getString(R.string.zlw_news_more));
				ll_shop_goods.addView(serviceTypeView);
			} else if (i < supplyImageSize) {
				goodsImageLL.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_shop_goods_item));
				goodsItem.setTag(supplyImageList.get(i).getUrl());
				params.width = DeviceUtil.dp2px(91);
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.rightMargin = DeviceUtil.dp2px(5);
				lParams.width = DeviceUtil.dp2px(91);
				lParams.height = DeviceUtil.dp2px(91);
				llParams.width = DeviceUtil.dp2px(90);
				llParams.height = DeviceUtil.dp2px(90);
				goodsItem.setLayoutParams(params);
				goodsImageLL.setLayoutParams(lParams);
				goodsImage.setLayoutParams(llParams);
				String imageGoods = supplyImageList.get(i).getImage();
				if (!TextUtils.isEmpty(imageGoods)) {
					// The suffix is added only to a non-empty goods image URL.
					imageGoods = imageGoods + "?imageView2/1/w/180/h/180";
				}
				GlideUtils.loadImage(imageGoods, goodsImage);
				goodsName.setText(supplyImageList.get(i).getTitle());

				String goodsDiscountTips = supplyImageList.get(i).getTips();
				// The discount line stays at its layout default unless the item has tips.
				if (!TextUtils.isEmpty(goodsDiscountTips)) {
					goodsDisCountInfo.setVisibility(View.VISIBLE);
					goodsDisCountInfo.setText(goodsDiscountTips);
				}
				ll_shop_goods.addView(serviceTypeView);
			}
		}
	}

	/**
	 * Turns an area id into a full area name through AreaManager and shows it as the user's
	 * address.
	 */
	private void showAddress(String addressId) {
		String areaName = AreaManager.create(this).getFullAreaName(addressId);
		user_address.setText(areaName);
	}

	/**
	 * Remark typed in RemarkDialog and sent by addFriends when accepting a request.
	 */
	private String remarkName;
	/**
	 * Remark returned by the remark editor; resultActivity hands it back to the caller.
	 */
	private String returnRemarkName;
	/**
	 * Relation tag currently shown. requestTag sets it before the server replies, and case 9
	 * restores it from the label on failure.
	 */
	private String mTag;
	/**
	 * Receives results from dialogs on the main thread: 0 brings an updated contact in a Bundle,
	 * 3002 a remark, 3006 praise text and 3007 the anonymous flag.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Any exception while applying the new contact is caught and printed, so a bad
				// message leaves the screen as it was.
				try {
					Bundle bd_data = msg.getData();
					if (bd_data != null) {
						contactsmodel = (Contacts_Model) bd_data.getSerializable("contactsModel");
						setUserInfo(contactsmodel);
					}
					// 刷新联系人头像
					GroupMemberDao.getInstance().updateHeadIco(contactsmodel.getJid(),contactsmodel.getHeadIcon());
					ContactsDao.getInstance().updateByArchiveId(contactsmodel);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				case 3002:
					remarkName = (String) msg.obj;
					addFriends();
					break;
				case 3006:
					String content = (String) msg.obj;
					if(praiseDialog != null && praiseDialog.isShowing()){
						praiseDialog.dismiss();
					}
					sendPraise(content);
					break;
				case 3007:
					// The dialog's boolean is kept as 1 or 0 because sendPraise sends anonymous as
					// an int; it stays 0 until the dialog reports.
					boolean isAnon = (boolean) msg.obj;
					if (isAnon) {
						isAnonymous = 1;
					}else {
						isAnonymous = 0;
					}
					break;

			default:
				break;
			}
		}
	};

	/**
	 * Accepts the pending request by its verify id together with the remark from message 3002; the
	 * reply arrives as request 3.
	 */
	private void addFriends() {
		JsonObject attrsObj = new JsonObject();
		attrsObj.addProperty("verifyId", addFriendsModel.getaddfriends_verifyid());
		attrsObj.addProperty("verifyRemark", remarkName);
		httpPost(3, getString(R.string.progress_fasong), ResponseParser.buildRequest("006003", 1, attrsObj, null));
	}

	/*** 点赞 */
	private void sendPraise(String content) {
		if (NetworkManager.getInstance().isNetworkAvailable()) {
			// 构建json消息对象
			JsonObject attrsObj = new JsonObject();
			if (!TextUtils.isEmpty(archiveId)) {
				attrsObj.addProperty("toId", archiveId);
			} else if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getArchiveId())) {
				attrsObj.addProperty("toId", contactsmodel.getArchiveId());
			}
			attrsObj.addProperty("anonymous", isAnonymous);
			attrsObj.addProperty("remark", content);
			httpPost(7, getString(R.string.progress_fasong), ResponseParser.buildRequest("016001", 1, attrsObj, null));
			MyLogUtil.i(ResponseParser.buildRequest("016001", 1, attrsObj, null) + "");

		} else {
			ToastUtil.showToastShort(getResources().getString(R.string.net_error));
		}
	}

	/*** 用户头像 */
	private void LoadICO(String icopath) {

		GlideUtils.loadImage(icopath, R.drawable.contacts_user_default,
				Utils.dip2px(mContext, 110.0F),
				Utils.dip2px(mContext, 110.0F), this.user_icon);

	}
	/**
	 * Loads the profile background with user_bg as the default image.
	 */
	private void loadBgImage(String icopath) {
		GlideUtils.loadImage(icopath, R.drawable.user_bg, this.user_bg);
	}

	/**
	 * Opens the large image view, preferring the contact's main image URL over its head icon. A
	 * blank result after trimming opens nothing.
	 */
	private void ImageShow() {
		String strImageUri = "";
		if (contactsmodel != null) {
			
			if (!contactsmodel.getMainUrl().equals("")) {
				strImageUri = contactsmodel.getMainUrl();
			} else if (!contactsmodel.getHeadIcon().equals("")) {
				strImageUri = contactsmodel.getHeadIcon();
			}
		}
		if (!strImageUri.trim().equals("")) {
			Intent intent = new Intent(mContext, ImageShowBigActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("imageUri", strImageUri);
			bundle.putString("type", "Contacts");
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Writes the contact to ContactsDao before opening chat. The chat target is the contact's jid,
	 * else the jid extra. With neither, no chat opens and the activity stays.
	 */
	private void sendmsg() {
		if (contactsmodel != null) {
			ContactsDao.getInstance().save(contactsmodel);
		}
		Intent intent = new Intent(this, ChatActivity.class);
		if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getJid())) {
			intent.putExtra("toJid", contactsmodel.getJid());
			startActivity(intent);
			Intent in = new Intent();
			// RESULT_OK is set and this screen finishes, so back from the chat does not return
			// here.
			setResult(Activity.RESULT_OK, in);
			finish();
		} else if (!TextUtils.isEmpty(jid)) {
			intent.putExtra("toJid", jid);
			startActivity(intent);
			Intent in = new Intent();
			setResult(Activity.RESULT_OK, in);
			finish();
		}
	}

	/**
	 * Handles menu commands of function type. Delete and add-to-black-list ask for confirmation
	 * first, while remove-from-black-list posts at once. "删除" and "备注" are compared as literal
	 * strings, the black-list commands by enum name. It returns true for every command.
	 */
	private void PopMenuListener() {
		popMenuHelper.setOnMenuCommandListener(new MenuCommandListener() {
			@Override
			public boolean OnClick(String commandType, String commandName, String commandValue, String menuTitle) {
				if (commandType.equals(PopMenuCommandTypeEnum.function.toString())) {
					if (commandValue.equals("删除")) {
						DialogHelper.showChoice(mContext, R.string.delete_friend_text,
								R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										deletecontacts();
									}
						});
					}
					if (commandValue.equals("备注")) {
						Intent in = new Intent(ContactInfoActivity.this, Contacts_Editor_Remark.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("contactsModle", contactsmodel);
						in.putExtras(bundle);
						// The remark editor answers through onActivityResult with result code
						// 10302.
						startActivityForResult(in, 0);
					}

					if (commandValue.equals(PopMenuCommandEnum.addblack.toString())) {
						DialogHelper.showChoice(mContext, R.string.add_black_tips, R.string.confirm,
								R.string.cancel, new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										operationBlack(5, "014001", getString(R.string.progress_add));
									}
						});
					}

					if (commandValue.equals(PopMenuCommandEnum.removeblack.toString())) {
						operationBlack(6, "014002", getString(R.string.progress_add));
					}
				}
				return true;
			}
		});
	}

	/**
	 * Sends the delete as request 1; success clears local data in deleteFriend and finishes with
	 * result 230.
	 */
	private void deletecontacts() {
		if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getArchiveId())) {
			setNetQuest("006004", 1, getString(R.string.progress_shanchu), contactsmodel.getArchiveId());
		}
	}

	/**
	 * id is the server request code and code is the local request code, so their order differs
	 * from httpPost. For example, requestAddFriend passes "006001" and 2.
	 */
	private void setNetQuest(String id, int code, String tips, String archiveId) {
		JsonObject attrsObj = new JsonObject();
		attrsObj.addProperty("archiveId", archiveId);
		httpPost(code, tips, ResponseParser.buildRequest(id, 1, attrsObj, null));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 10302:
			returnRemarkName = data.getStringExtra("remarkName");
			if (returnRemarkName != null && !returnRemarkName.equals("")) {
				beizhu_name.setVisibility(View.VISIBLE);
				beizhu_name.setText("备注名:" + returnRemarkName);
				contactsmodel.setRemarkName(returnRemarkName);
			} else {
				beizhu_name.setVisibility(View.GONE);
				beizhu_name.setText("");
				contactsmodel.setRemarkName("");
			}
			Intent in = new Intent("com.nxin.yu.Contacts_Broadcast");
			in.putExtra("com.oatong.v2.contacts", "contacts_colleague_change");
			sendBroadcast(in);
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	private int addPosition;
	private int contacts_position;

	/**
	 * Sets the result for the caller. setResult may run twice here and only the last call counts,
	 * so for "addFriends" and "Contacts_LinkMan_List" the 203 remark result is replaced by 202 or
	 * 10301.
	 */
	private void resultActivity() {
		if (returnRemarkName != null && !returnRemarkName.equals("")) {
			Intent into = new Intent();
			into.putExtra("remarkName", returnRemarkName);
			setResult(203, into);
		}

		if (activity != null) {
			if (activity.equals("addFriends")) {// 如果是添加好友
				Intent in = new Intent();
				in.putExtra("position", addPosition);
				if (contactsmodel != null) {
					in.putExtra("imageUrl", contactsmodel.getHeadIcon());
					in.putExtra("addfriends_state", addFriendsModel.getaddfriends_state());
				}

				setResult(202, in);
			} else if (activity.equals("Contacts_LinkMan_List")) { // 联系人列表
				Intent resultIntent = new Intent();
				resultIntent.putExtra("position", contacts_position);
				if (contactsmodel != null) {
					resultIntent.putExtra("imageUrl", contactsmodel.getHeadIcon());
					resultIntent.putExtra("nickName", contactsmodel.getNickName());
				}
				setResult(10301, resultIntent);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resultActivity();
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}

	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		switch (message.requestCode) {
		case 1:
			// 删除好友
			if (message.response.code == 0) {
				deleteFriend();
				Intent resultIntent = new Intent();
				resultIntent.putExtra("position", addPosition);
				setResult(230, resultIntent);
				finish();
			} else {
				ToastUtil.showToastLong(message.response.msg);
			}
			break;
		case 2:
			if (message.response.code == 0) {
				JsonObject attrs = message.response.attrs;
				// "true" means the friend was added at once: the contact becomes joined, is saved
				// and broadcast, the buttons switch and the page refreshes. Any other value opens
				// the verification screen instead; an empty value stops here.
				String ispass = attrs.get("isPass").getAsString();
				if (TextUtils.isEmpty(ispass)) {
					return;
				}
				if (ispass.equals("true")) {
					contactsmodel.setIsJoined("1");
					ContactsDao.getInstance().save(contactsmodel);
					Intent intent = new Intent("com.nxin.yu.Contacts_Broadcast");
					intent.putExtra("com.oatong.v2.contacts", "contacts_colleague_change");
					sendBroadcast(intent);
					contacts_user_info_sendmsg.setVisibility(View.VISIBLE);
					contacts_user_info_addcontacts.setVisibility(View.GONE);
					getNetContacts();
				} else {
					Intent intentTo = new Intent(this, AddFriendsVerificationActivity.class);
					intentTo.putExtra("archiveld", contactsmodel.getArchiveId());
					startActivity(intentTo);
				}
			} else {
				ToastUtil.showToastShort(message.response.msg);
			}
			break;
		case 3:
			if (message.response.code == 0) {
				// The request is marked accepted ("1") and saved, the page refreshes, and the list
				// position is posted so the request list can update.
				ToastUtil.showToastShort("添加成功");
				addFriendsModel.setaddfriends_state("1");
				AddFriendsDao.getInstance().saveFriend(addFriendsModel);
				getNetContacts();
				EventIMManager.postChatMessageVerify(addPosition);
			} else {
				ToastUtil.showToastShort(message.response.msg);
			}
			break;
		case 4:
			if (message.response.code == 0) {
				// Domains must hold userInfo, commonFriends and shop objects; business inside
				// userInfo is optional.
				JsonObject domain = message.response.domains;
				JsonObject userObject = domain.get("userInfo").getAsJsonObject();
				JsonObject commonFriendObject = domain.get("commonFriends").getAsJsonObject();
				JsonObject shopObject = domain.get("shop").getAsJsonObject();
				JsonObject funcObject=null;
				if(userObject.has("business")){
					funcObject=userObject.get("business").getAsJsonObject();
				}

				if (userObject != null) {
					contactsmodel = com.dorravex.OAConnect.util.JsonUtils.parserJSONObject(userObject.toString(),
							Contacts_Model.class);
					// The server's "客户" is stored as "个人客户", which setUserInfo turns back into
					// "客户" for display. Join state is updated for every tag except "好友".
					if(contactsmodel.getTag().equals("客户"))
						contactsmodel.setTag("个人客户");
					if (!contactsmodel.getTag().equals("好友")) {
						ContactsDao.getInstance().updateJoinState(contactsmodel);
					}
					setUserInfo(contactsmodel);
					GroupMemberDao.getInstance().updateHeadIco(contactsmodel.getJid(), contactsmodel.getHeadIcon());
					ContactsDao.getInstance().insert(contactsmodel);
				}
				/** 共同好友 */
				if (commonFriendObject != null && commonFriendObject.has("count")) {
					// Icon count is min(count, 6, icons size); for example count 9 with 4 icons
					// gives 4 circles and the text shows 9. Old circles are removed first so
					// repeated replies do not stack.
					int count = commonFriendObject.getAsJsonPrimitive("count").getAsInt();
					if (count > 0) {
						JsonArray iconArray = commonFriendObject.getAsJsonArray("icons");
						int size;
						if (count < 6) {
							size = count;
						} else {
							size = 6;
						}
						if (iconArray.size() < size)
							size = iconArray.size();
						common_friends_icon.removeAllViews();
						for (int i = 0; i < size; i++) {
							CircleImageView circle = (CircleImageView) inflater.inflate(R.layout.circle_imageview, null);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtil.dp2px(30),DeviceUtil.dp2px(30));
							lp.setMargins(DeviceUtil.dp2px(5), 0, 0, 0);
							circle.setLayoutParams(lp);
							common_friends_icon.addView(circle);

							String commonIconUrl;
							// A JSON null icon gives an empty URL, so the default icon is shown.
							if(iconArray.get(i).isJsonNull()){
								commonIconUrl = "";
							}else {
								commonIconUrl = iconArray.get(i).getAsString();
								commonIconUrl += "?imageView2/1/w/90/h/90";
							}
							GlideUtils.loadCircleImage(commonIconUrl, R.drawable.me_default_icon, circle);
						}
						common_friends_text.setText(count + "位共同好友");
						rl_common_friends.setVisibility(View.VISIBLE);
					}
				}
				// These run after contactsmodel is replaced, so saveJsonData caches the JSON under
				// the fresh contact's jid.
				setShopData(shopObject);
				setBuinessData(funcObject);
			} else {
				ToastUtil.showToastShort(message.response.msg);
			}
			break;
		case 5:
			if (message.response.code == 0) {

				// The contact's details are copied into the local black list table.
				BlackListModel model = new BlackListModel();
				model.setBlacklist_archiveId(contactsmodel.getArchiveId());
				model.setBlacklist_headico(contactsmodel.getHeadIcon());
				model.setBlacklist_jid(contactsmodel.getJid());
				model.setBlacklist_nickName(contactsmodel.getNickName());
				model.setBlacklist_Pinying(contactsmodel.getFullSpell());
				BlacklistDao.getInstance().insert(model);
				// A joined contact is also deleted locally and the screen closes. Any other
				// contact stays open and shows the black label.
				if ("1".equals(contactsmodel.getIsJoined())) {
					deleteFriend();
					finish();
				}else {
					black.setVisibility(View.VISIBLE);
					contactsmodel.setIsBlack("1");
					layout_bottom_button.setVisibility(View.GONE);
				}
			} else {
				ToastUtil.showToastShort(message.response.msg);
			}
			break;
		case 6:
			if (message.response.code == 0) {
				// On success the black label is hidden, the bottom buttons return and the local
				// black list entry is removed. A failure leaves the screen as it was, with no
				// toast.
				black.setVisibility(View.GONE);
				contactsmodel.setIsBlack("0");
				layout_bottom_button.setVisibility(View.VISIBLE);
				contacts_user_info_addcontacts.setVisibility(View.VISIBLE);
				contacts_user_info_sendmsg.setVisibility(View.VISIBLE);
				BlacklistDao.getInstance().deleteByArchiveId(contactsmodel.getArchiveId());
			}
			break;
		case 7:
			if (message.response.code == 0) {
				canPraise = false;
				Drawable leftDrawable = ContextCompat.getDrawable(this, R.drawable.ic_yizan);
				// setCompoundDrawables draws using the drawable's bounds, so they are set to its
				// intrinsic minimum size first.
				leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
				text_praise.setCompoundDrawables(leftDrawable, null, null, null);
				if (contactsmodel != null && !TextUtils.isEmpty(contactsmodel.getPraiseNum())) {
					// Only the displayed count is bumped, e.g. "12" becomes "13"; contactsmodel
					// keeps the old value. canPraise is cleared so a second praise is refused locally.
					text_praise.setText((Integer.parseInt(contactsmodel.getPraiseNum()) + 1) + "");
				}

			} else {
				ToastUtil.showToastShort(message.response.msg);
			}
			break;
		case 8:
			if (message.response.code == 0) {
				JsonObject attrs = message.response.attrs;
				// Both canPraise and isPraised must be present in attrs. canPraise gates the praise
				// dialog in onClick.
				canPraise = attrs.get("canPraise").getAsBoolean();
				boolean praised = attrs.get("isPraised").getAsBoolean();
				// isPraised alone chooses the praised or unpraised icon; the count text is left as
				// it is.
				if (praised) {
					Drawable leftDrawable = ContextCompat.getDrawable(this, R.drawable.ic_yizan);
					leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
					text_praise.setCompoundDrawables(leftDrawable, null, null, null);
				} else {
					Drawable leftDrawable = ContextCompat.getDrawable(this, R.drawable.ic_nozan);
					leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
					text_praise.setCompoundDrawables(leftDrawable, null, null, null);
				}
			}
			break;
			case 9:
				if (message.response.code==0) {
					// Display keeps mTag, while storage turns "客户" back into "个人客户" to match the
					// form used in case 4.
					if (mTag.equals("客户")) {
						contactsmodel.setTag("个人客户");
					}else {
						contactsmodel.setTag(mTag);
					}
					ContactsDao.getInstance().updateJoinState(contactsmodel);
					tv_relationship.setText(mTag);
					ToastUtil.showToastShort("修改成功");
					Intent in=new Intent("com.nxin.yu.Contacts_Broadcast");
					in.putExtra("com.oatong.v2.contacts", "contacts_colleague_change");
					sendBroadcast(in);
				}else {
					// requestTag already set mTag to the new tag, so on failure it is reset from
					// the label, which still shows the old one.
					mTag = tv_relationship.getText().toString();
					ToastUtil.showToastShort(message.response.msg);
				}
				break;
		default:
			break;
		}
	}

	/**
	 * Removes every local trace of the friend: the contact cache, labels, the contacts table, the
	 * conversation and its count, and add-friend entries. It then notifies other screens through
	 * an IM event, a delete broadcast, an EventBus ContactsEvent and a customer change broadcast
	 * with contacts_position. contactsmodel must be non-null here.
	 */
	private void deleteFriend() {
		ContactsCache.getInstance().removeByArchiveId(contactsmodel.getArchiveId());// 删除缓存
		ContactsLabelDao.getInstance().deleteByContact(contactsmodel.getArchiveId());
		ContactsDao.getInstance().deleteByArchiveId(contactsmodel.getArchiveId());// 删除联系人表
		String fromUser = LoginConfigStore.load().getJID();
		ChatMessageListDao.getInstance().deleteChatByUsers(fromUser, contactsmodel.getJid());// 删除会话
		ChatMessageTable.getInstance().countConversation(fromUser, contactsmodel.getJid());
		AddFriendsDao.getInstance().deleteByFromArchiveId(contactsmodel.getArchiveId());
		EventIMManager.postDeleteChatMessageList();
		BroadcastManager.sendDelFriendBroadcast(GlobalApplication.globalContext);
		EventBus.getDefault().post(new ContactsEvent("", "", new Date(), 0, null));
		Intent in = new Intent("com.nxin.yu.Contacts_Broadcast");
		in.putExtra("com.oatong.v2.contacts", "contacts_customer_change");
		in.putExtra("contacts_position", contacts_position);
		sendBroadcast(in);
	}
	/**
	 * Caches JSON under the key prefix plus the contact's jid, for example "contact_shop" plus the
	 * jid. Nothing is stored while the contact or its jid is missing.
	 */
	private void saveJsonData(JsonObject domain,String key){
		if (domain != null && contactsmodel != null && contactsmodel.getJid() != null) {
			ShareUtilMain.setString(key+contactsmodel.getJid(), domain.toString());
		}

	}
		/**
		 * Reads JSON cached by saveJsonData for the current contact's jid. Returns null without
		 * parsing when the contact or its jid is missing.
		 */
		private JsonObject getJsonData(String key){
			JsonObject object=null;
			if (contactsmodel != null && contactsmodel.getJid() != null) {
				String jsonStr=ShareUtilMain.getString(key+contactsmodel.getJid(), "");
				object=JsonUtils.parserJSONObject(jsonStr, JsonObject.class);
			}
			return object;
	}

	/**
	 * Sends request 9 only when the chosen tag differs from mTag. mTag is set before the reply, so
	 * case 9 can store it or roll it back. The contact archive id is archiveId, else one looked up
	 * by jid; with neither, the request has no contactArchiveId.
	 */
	private void requestTag(String tag){
		if (!mTag.equals(tag)) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("lableName", tag);
			mTag = tag;
			if (!TextUtils.isEmpty(archiveId)) {
				jsonObject.addProperty("contactArchiveId", archiveId);
			} else if (!TextUtils.isEmpty(jid)) {
				Contacts_Model model = ContactsDao.getInstance().findByJidExact(jid);
				MyLogUtil.d(initTag()+"--jid,get,archiveid--" );
				if (model !=null) {
					jsonObject.addProperty("contactArchiveId", model.getArchiveId());
				}
			}
			httpPost(9, "", ResponseParser.buildRequest("003007", 2, jsonObject, null));
		}
	}
	/**
	 * Puts the given drawable on the right of the text view with 4dp padding, bounded to its
	 * intrinsic size as setCompoundDrawables requires.
	 */
	private void changeDrable(TextView tv,int resource){
		Drawable drawable = ContextCompat.getDrawable(mContext, resource);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawablePadding(DeviceUtil.dp2px(4));
		tv.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Supplies the function grid, one cell per ImageItem. Each cell's TextView is tagged with its
	 * item, which is what the grid's click listener reads back.
	 */
	public class FunctionAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<ImageItem> list;

		public FunctionAdapter(Context ctx, List<ImageItem> list) {
			this.mInflater = LayoutInflater.from(ctx);
			this.list = list;
		}

		/**
		 * Replaces the list and redraws the grid.
		 */
		public void setList(List<ImageItem> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new cell on every call, without reusing convertView. The round icon is
			// drawn at 36dp with a corner value of 5.
			ImageItem item = list.get(position);
			View view = mInflater.inflate(R.layout.contact_userinfo_grid, null);
			TextView textview = (TextView) view.findViewById(R.id.textview);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			textview.setText(item.getTitle());
			GlideUtils.loadRoundImage(item.getImage(),
					R.drawable.public_account_test_ico, 5, DeviceUtil.dp2px(36), DeviceUtil.dp2px(36), icon);
			textview.setTag(item);
			return view;
		}
	}
}
