/*
 * Shows one purchase request, fetched by id as request "080002" with request code 1, and lets the
 * user act on it. Startup runs bindViews, bindListeners, then loadIntentData, which sets up the
 * title bar from isSelf and issues the request. For one's own record the title button opens
 * SupplyDemandActivity for editing; for others a bottom bar offers phone and chat. networkCallBack
 * either fills the content through fillDetails or switches the empty view to a deleted or error
 * state, and a click on the empty view retries. EventBus events reload the record (type 2) or
 * close the screen (type 3).
 */
package com.dorravex.OAConnect.ui.server;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.SessionManager;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.eventbus.domain.SupplyDemandEvent;
import com.dorravex.OAConnect.model.server.supply.SupplyBuyDetailsInfo;
import com.dorravex.OAConnect.model.server.supply.SupplyBuyInfo;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonObject;

public class BuyDetailsActivity extends BaseNetWorkActivity implements View.OnClickListener {
	private RelativeLayout contentLayout;
	private ImageView headIcon;
	private TextView nicknameText;
	private TextView timeText;
	private TextView productNameText;
	private TextView amountText;
	private TextView phoneText;
	private TextView areaText;
	private TextView descriptionText;
	private LinearLayout areaLayout;
	private LinearLayout bottomLayout;
	private LinearLayout phoneLayout;
	private LinearLayout chatLayout;
	private CommonEmptyView emptyView;
	
	private SupplyBuyDetailsInfo details;
	/**
	 * Overwritten by the "id" extra, which may be null when absent, and reused on every reload and
	 * retry.
	 */
	private String buyId = "";
	/**
	 * Defaults to true both here and in the intent lookup, so an intent without "isSelf" opens in
	 * owner mode with the edit button.
	 */
	private boolean isSelf=true;

	/**
	 * Returning true registers the screen for EventBus, which is what delivers onEventMainThread.
	 */
	@Override
	public boolean isOpenEventBus() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.buy_details);
		// Views are bound before loadIntentData runs, because it uses bottomLayout and bar_btn.
		bindViews();
		bindListeners();
		loadIntentData();
	}
	
	private void bindViews() {
		contentLayout = (RelativeLayout) findViewById(R.id.rl_buy_details_content);
		headIcon = (ImageView) findViewById(R.id.iv_buy_details_headicon);
		nicknameText = (TextView) findViewById(R.id.tv_buy_details_nickname);
		timeText = (TextView) findViewById(R.id.tv_buy_details_time);
		productNameText = (TextView) findViewById(R.id.tv_buy_details_product_name);
		amountText = (TextView) findViewById(R.id.tv_buy_details_amount);
		phoneText = (TextView) findViewById(R.id.tv_buy_details_phone);
		areaLayout = (LinearLayout) findViewById(R.id.ll_buy_details_area);
		areaText = (TextView) findViewById(R.id.tv_buy_details_area);
		descriptionText = (TextView) findViewById(R.id.tv_buy_details_description);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_buy_details_bottom_layout);
		phoneLayout = (LinearLayout) findViewById(R.id.ll_supply_buy_details_phone);
		chatLayout = (LinearLayout) findViewById(R.id.ll_supply_buy_details_chat);
		emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
	}

	private void bindListeners() {
		headIcon.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		chatLayout.setOnClickListener(this);
		
		// Tapping the empty or error view retries the same id.
		emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {

			@Override
			public void onClickCallback() {
				requestDetail(buyId);
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		// Every click is refused while offline, including the edit button, before any branch runs.
		if(!NetworkManager.getInstance().isNetworkAvailable()) {
			ToastUtil.showToastShort(R.string.chat_net_fail);
			return;
		}
		switch (view.getId()) {
		// bar_btn only gets this listener in owner mode, via setupTitleBar.
		case R.id.bar_btn:
			if(details != null && details.getDetail() != null) {
				Intent intent = new Intent(mContext,SupplyDemandActivity.class);
				intent.putExtra("from", 1);
				intent.putExtra("i1", 4);
				intent.putExtra("model", details);
				intent.putExtra("id", buyId);
				startActivity(intent);
			}
			break;
		case R.id.iv_buy_details_headicon:
			if(details != null && details.getDetail() != null) {
				openUserProfile(details.getDetail().getArchiveId());
			}
			break;
		case R.id.ll_supply_buy_details_chat:
			if(details != null && details.getDetail() != null){
				
				// If the locally stored contact lacks a jid or an archive id, it is filled from
				// the record's author and inserted, so the chat screen opens with contact data
				// stored.
				Contacts_Model contact = ContactsDao.getInstance().findByJidExact(details.getDetail().getJid());
				if (TextUtils.isEmpty(contact.getJid()) || TextUtils.isEmpty(contact.getArchiveId())) {
					contact.setJid(details.getDetail().getJid());
					contact.setArchiveId(details.getDetail().getArchiveId());
					contact.setNickName(details.getDetail().getNickname());
					contact.setHeadIcon(details.getDetail().getHeadIcon());
					ContactsDao.getInstance().insert(contact);
				}
				
				Utils.onEventClick(mContext, "qg_zntdh");
				Intent chatIntent = new Intent(this,ChatActivity.class);
				chatIntent.putExtra("toJid", details.getDetail().getJid());
				startActivity(chatIntent);
			}
			break;
		case R.id.ll_supply_buy_details_phone:
			if(details != null && details.getDetail() != null){
				Utils.onEventClick(this, "qg_dhlx");
				DeviceUtil.openDial(this, details.getDetail().getPhone());
			}
			break;
			
		default:
			break;
		}
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			buyId = intent.getStringExtra("id");
			isSelf = intent.getBooleanExtra("isSelf", true);
		}
		// Runs even when there is no intent, using the default owner mode and the empty id.
		setupTitleBar(isSelf);
	    requestDetail(buyId);
	}

	private void setupTitleBar(boolean isSelf) {
		if (isSelf) {
			initTitleBarBtn(getString(R.string.buy_details_title), getString(R.string.edit));
			bottomLayout.setVisibility(View.GONE);
			bar_btn.setOnClickListener(this);
		} else {
			initTitleBarBtn(getString(R.string.buy_details_title), "");
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	private void requestDetail(String id) {
	    // Shows the loading state first. networkCallBack later replaces it with content, an empty
	    // message or an error.
	    emptyView.showLoading();
	    JsonObject dObject=new JsonObject();
	    dObject.addProperty("id", id);
		httpPost(1, "", ResponseParser.buildRequest("080002", 1, dObject, null));
	}

	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		// Only request code 1 is handled. A success whose detail is missing or has an empty
		// archive id is treated as a deleted record: the deleted message is shown and a
		// SupplyDemandEvent is posted.
		if(message.requestCode == 1) {
			if(message.response.code == 0) {// success
				details = JsonUtils.parserJSONObject(message.response.domains.toString(), SupplyBuyDetailsInfo.class);
				if (details != null && details.getDetail() != null && !TextUtils.isEmpty(details.getDetail().getArchiveId())) {
					contentLayout.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					fillDetails(details.getDetail());
				} else {
					emptyView.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					emptyView.showEmpty(getString(R.string.buy_details_info_delete_warning));
					SessionManager.EventPoster.postSupplyDemandEvent();
				}
			} else {// error
				// Any failure hides the content. Offline always gets the retry error view, and the
				// server message is toasted in every failure case.
				emptyView.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				if(NetworkManager.getInstance().isNetworkAvailable()){
					// With a network, an error message containing "删除" anywhere is shown as a
					// deleted record. Any other failure shows the retry error view.
					if(message.response.msg.indexOf("删除")>=0){
						emptyView.showEmpty(getString(R.string.buy_details_info_delete_warning));
						SessionManager.EventPoster.postSupplyDemandEvent();
					}else {
						emptyView.showError();
					}
				} else {
					emptyView.showError();
				}
				ToastUtil.showToastShort(message.response.msg);
			}
		}
	}
	
	/**
	 * The head icon loads only when a URL is present. datetime is parsed as a long and compared
	 * with System.currentTimeMillis, so it must be numeric milliseconds, or Long.parseLong throws.
	 * The area row is hidden when the area is empty, but its text is still set.
	 */
	public void fillDetails(SupplyBuyInfo buyInfo) {
		if(!TextUtils.isEmpty(buyInfo.getHeadIcon())) {
			GlideUtils.loadImage(buyInfo.getHeadIcon(), 
					R.drawable.contacts_user_default,
					DeviceUtil.dp2px(48),
					DeviceUtil.dp2px(48),headIcon);
		}
		
		nicknameText.setText(buyInfo.getNickname());
		timeText.setText(DateUtil.dateCircleNoteCompare(Long.parseLong(buyInfo.getDatetime()), System.currentTimeMillis()));
		productNameText.setText(buyInfo.getProductName());
		amountText.setText(buyInfo.getTotal());
		phoneText.setText(buyInfo.getPhone());
		
		if (!TextUtils.isEmpty(buyInfo.getArea())){
			areaLayout.setVisibility(View.VISIBLE);
		} else {
			areaLayout.setVisibility(View.GONE);
		}
		areaText.setText(AreaManager.create(this).getDisplayAreaName(buyInfo.getArea()));
		descriptionText.setText(buyInfo.getContent());
	}
	
	/**
	 * Opens the user's own profile screen when the archive id matches the logged-in account, and
	 * otherwise the contact screen for that id.
	 */
	private void openUserProfile(String archiveID) {
		if(LoginConfigStore.load().getArchiveId().equals(archiveID)) {
			Intent in = new Intent(this, Me_UserInfo_V2.class);
			startActivity(in);
		}else{
			Intent in = new Intent(this, ContactInfoActivity.class);
			in.putExtra("archiveId", archiveID);
			startActivity(in);
			
		}
	}
	
	/**
	 * Type 2 reloads the current id and type 3 closes the screen; other types are ignored.
	 */
	public void onEventMainThread(SupplyDemandEvent event) {
		if (event.type == 2) {
			requestDetail(buyId);
		} else if (event.type == 3) {
			finish();
		}
	}
}
