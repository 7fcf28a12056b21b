/*
 * Searches server users by a typed key and shows them under local friend matches, with more pages
 * loaded as the list scrolls. Text of two or more characters leads editTextSearch to
 * getSearchData, which posts request code 1. networkCallBack hands the reply to
 * dealWithNetworkData: on the first reply after each clearList it merges up to three local
 * friends, then updateData appends the server page and switches the footer and empty views.
 * SearchUserInfo_list, index, isRequesting and the two title flags are shared by the text
 * listeners, the reply handlers and the scroll listener.
 */
package com.dorravex.OAConnect.ui.contacts;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.adapter.contacts.SearchResultAdapter;
import com.dorravex.OAConnect.manager.bll.search.GlobalSearchManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.json.ContactParser;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.SearchUserInfo;
import com.dorravex.OAConnect.model.search.SearchModel;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Contacts_SearchServerUser extends BaseNetWorkActivity implements View.OnClickListener{
	private TextView contacts_search_help_textView;
	private ListView contacts_search_userinfo_listView;
	private ProgressBar loading;
	private TextView loading_tips;
	private LoginConfig loginconfig;
	private View footView;
	private ContactParser contactParser;
	private EditText contacts_search_title_edittext;
	private LinearLayout emputy_layout;
	private Drawable mIconSearchClear;
	private String nickName;
	private String phone;
	private String uesrName;
	/**
	 * Backs the adapter, so it must be cleared and refilled in place, never replaced. It holds
	 * section headers (type 2), local friends (type 1), a "more friends" row (type 3), a separator
	 * (type 4) and the server users.
	 */
	private List<SearchUserInfo> SearchUserInfo_list = new ArrayList<SearchUserInfo>();
	private SearchResultAdapter adapter;
	/**
	 * One-based page number sent as currentPage. Every key change or clear resets it to 1, and
	 * only the scroll listener advances it.
	 */
	private int index = 1;
	/**
	 * Set when a request is sent and cleared when its reply arrives, so that scrolling cannot
	 * queue a second page request.
	 */
	private boolean isRequesting = false;
	boolean hideSoftInputEditText = true;
	/**
	 * True until the server-results header has been added to the current list. clearList resets
	 * it.
	 */
	boolean isRenMaiTitle=true;
	/**
	 * True until the local friend matches have been merged into the current list. clearList resets
	 * it.
	 */
	boolean isContactsTitle = true;
	private CommonEmptyView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_search_server);
		// findViewID must run first, because setOnclick attaches listeners to the views it looks
		// up.
		findViewID();
		setOnclick();
	}
	
	private void findViewID() {
		initTitleBar(getString(R.string.add_fri), null);
		
		contacts_search_userinfo_listView = (ListView)findViewById(R.id.contacts_search_userinfo_listView);
		contacts_search_help_textView = (TextView)findViewById(R.id.contacts_search_help_textView);
		emputy_layout = (LinearLayout)findViewById(R.id.emputy_layout);
		
		footView = LayoutInflater.from(mContext).inflate(R.layout.listview_footview, null);
		loading_tips = (TextView)footView.findViewById(R.id.loading_tips);
		loading_tips.setText(getString(R.string.loading_public));
		loading = (ProgressBar)footView.findViewById(R.id.loading);
		// The footer is attached before any adapter exists. updateData later removes it or adds it
		// back, depending on how many rows there are.
		contacts_search_userinfo_listView.addFooterView(footView);
		
		loginconfig = LoginConfigStore.load();
		contactParser = new ContactParser();
		
		contacts_search_title_edittext = (EditText)findViewById(R.id.bar_serach_edit);
		contacts_search_userinfo_listView.setOnScrollListener(new LsvAllMerScrollListener());
		
		// Shown at the right edge of the field while it holds text. A touch in that area clears
		// the field.
		mIconSearchClear = getResources().getDrawable(R.drawable.register_delete_ic);
		contacts_search_title_edittext.setHint("昵称/手机号/用户名");
		nickName = loginconfig.getLoginUserInfo().getNickname();
		phone = loginconfig.getLoginUserInfo().getmobilePhone();
		uesrName = loginconfig.getUserName();
		emptyView = (CommonEmptyView)findViewById(R.id.ll_empty_view);
		emptyView.setEmptyText(getString(R.string.search_public_no_data));
	}
	
	
	private void setOnclick(){
		contacts_search_userinfo_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The footer row sits at position list.size(), so tapping it must not index into
				// the list.
				if(position < SearchUserInfo_list.size()){
					Intent intent = new Intent(mContext,ContactInfoActivity.class);
					intent.putExtra("jid", SearchUserInfo_list.get(position).getJID());
					intent.putExtra("archiveId", SearchUserInfo_list.get(position).getarchiveId());
					intent.putExtra("isEnable", SearchUserInfo_list.get(position).getisEnable());
					intent.putExtra("isJoined", SearchUserInfo_list.get(position).getisJoined());
					startActivity(intent);
				}
			}
		});
		
		contacts_search_title_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any change to the text drops the results shown, hides the list and restarts
				// paging at page 1.
				if (SearchUserInfo_list != null && SearchUserInfo_list.size()>0) {
					emputy_layout.setVisibility(View.VISIBLE);
					contacts_search_userinfo_listView.setVisibility(View.GONE);
					clearList();
					index = 1;
					MyLogUtil.e("search-----onTextChanged-1---------contacts_search_title_edittext");
				}
				// "a" sends nothing, while "ab" sends page 1 for that key.
				if (contacts_search_title_edittext.getText().length() >= 2) {
					index = 1;
					editTextSearch();
					MyLogUtil.e("search-----onTextChanged-2---------contacts_search_title_edittext");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged, so the list is cleared again once the request has been
				// sent. The reply is therefore written into an empty list with both title flags
				// set.
				if (contacts_search_title_edittext.getText().toString().trim().equals("")) {	
					contacts_search_title_edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
					emputy_layout.setVisibility(View.VISIBLE);
					contacts_search_userinfo_listView.setVisibility(View.GONE);
					clearList();
					index = 1;
				}else {
					contacts_search_title_edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconSearchClear,null);
					index = 1;
					clearList();
				}
			}
		});
		
		contacts_search_title_edittext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int curX = (int) event.getX();// 左上角为零点

					// Counts only touches released within the rightmost 127 pixels of the field's
					// width, and only while the field is not empty.
					if (curX > (v.getWidth() - 127)
							&& !contacts_search_title_edittext.getText()
									.toString().equals("")) {// mIconSearchClear
						
						contacts_search_title_edittext.setText("");
						index = 1;
						// The touch is handed to the field with its input type set to none, then
						// the saved input type is restored. This lets the field process the touch
						// while it accepts no input.
						int cacheInputType = contacts_search_title_edittext.getInputType();
						contacts_search_title_edittext.setInputType(InputType.TYPE_NULL);
						contacts_search_title_edittext.onTouchEvent(event);
						contacts_search_title_edittext.setInputType(cacheInputType);
						contacts_search_title_edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
						// Returning true consumes the touch, so the field's normal touch handling
						// does not run a second time.
						result = true;
					}
				}
				return result;
			}
		});
		
		contacts_search_title_edittext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputEditText = false;
			}
		});
		
		contacts_search_userinfo_listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dragging the list hides the keyboard. Returning false still lets the list
				// scroll.
				if (event.getAction()==MotionEvent.ACTION_MOVE) {
						Utils.hideSoftInputEditText(mContext, contacts_search_title_edittext);
						MyLogUtil.e("search-----hideSoftInputEditText---------"+"contacts_search_title_edittext");
				}
				return false;
			}
		});
	}
	
	private void editTextSearch() {
		if(!NetworkManager.getInstance().isNetworkAvailable()){
			ToastUtil.showToastShort(getResources().getString(R.string.net_error));
			return;
		} else {
			// The length check uses the untrimmed text, but the key is trimmed. So "a " passes the
			// check and "a" is sent.
			if (contacts_search_title_edittext.length() > 1) {
				String searchKey = contacts_search_title_edittext.getText().toString().trim();
				MyLogUtil.i(initTag()+"---editTextSearch--searchKey:"+searchKey);
				// A key equal to the user's own nickname, phone or username only shows a toast,
				// and no request is sent.
				if (searchKey.equals(nickName)
						|| searchKey.equals(phone)
						|| searchKey.equals(uesrName)) {
					ToastUtil.showToastShort(getString(R.string.no_add_myself));
					return;
				}
				getSearchData(searchKey, index);
			}
		}
	}
	
	private void refData() {
		contacts_search_help_textView.setVisibility(View.GONE);
		// On page 1 a new adapter is built with the current field text. Later pages only notify
		// the existing adapter that the shared list has grown.
		if (index == 1) {
			adapter = new SearchResultAdapter(mContext,SearchUserInfo_list,contacts_search_title_edittext.getText().toString());
			contacts_search_userinfo_listView.setAdapter(adapter);
		} else {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void getSearchData(String key,int page) {
		JsonObject attrsObj = new JsonObject();
		attrsObj.addProperty("currentPage", ""+page);
		attrsObj.addProperty("searchKey", key);
		// Set before the request goes out, so the scroll listener cannot start another page while
		// this one is pending.
		isRequesting = true;
		// A reply still pending for an earlier key or page is cancelled, so it is not appended.
		clearTask(1);
		// Request code 1 is the only code that networkCallBack sends on to dealWithNetworkData.
		httpPost(1, "", ResponseParser.buildRequest("002008", 1, attrsObj, null));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case  R.id.contacts_search_button:
				// The button restarts the search at page 1 on an empty list, as a text change
				// does.
				index = 1;
				clearList();
				editTextSearch();
				MyLogUtil.e("search-----onTextChanged-3---------contacts_search_title_edittext");
				break;
			case R.id.go_phone_contacts:
				Intent in = new Intent(mContext, PhoneContactsActivity.class);
	            startActivity(in);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * 清空list
	 */
	private void clearList() {
		// Resetting both flags makes the next reply add the local friends and the server header
		// again.
		isRenMaiTitle=true;
        isContactsTitle=true;
		SearchUserInfo_list.clear();
	}

	
	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		switch (message.requestCode) {
		case 1:
			dealWithNetworkData(message);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Local friends are merged before the reply code is checked. They still appear when the server
	 * fails or returns no users. They are searched with the current field text, not the key that
	 * was sent.
	 */
	private synchronized void dealWithNetworkData(ResponseEnvelope message) {
		isRequesting = false;
		if (isContactsTitle) {
			isContactsTitle=false;
			getContactsData(contacts_search_title_edittext.getText().toString());
		}
		// Only code 0 reaches updateData. For any other code the list is left as it is and refData
		// is not called.
		if (message.response.code == 0) {
			updateData(message);
		}
	}

	private void updateData(ResponseEnvelope message) {
		JsonArray array = message.response.domains.getAsJsonArray("userList").getAsJsonArray();
		MyLogUtil.i(initTag()+"-----networkCallBack--list.size:"+SearchUserInfo_list.size());
		if (array != null && array.size() > 0) {
			// Each non-empty page is appended to what the list already holds.
			if (isRenMaiTitle) {
				// A separator is added only when one local friend is shown, because the list then
				// holds 2 rows (header and friend). With two friends it holds 3 rows, and with
				// three it holds header, friends and the "more" row (5), so neither gets one.
				if(SearchUserInfo_list.size()>0 && SearchUserInfo_list.size()<3){
					SearchUserInfo bottom_userInfo = new SearchUserInfo();
					bottom_userInfo.setTypeView(4);
					SearchUserInfo_list.add(bottom_userInfo);
				}
				isRenMaiTitle = false;
			    SearchUserInfo top_userInfo = new SearchUserInfo();
		        top_userInfo.setTypeView(2);
		        top_userInfo.setShowName("人脉");
		        SearchUserInfo_list.add(top_userInfo);
			}
			List<SearchUserInfo> data = contactParser.parseSearchUsers(array);

			if (data != null) {
				if (data.size() > 0) {
					emputy_layout.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					contacts_search_userinfo_listView.setVisibility(View.VISIBLE);
					SearchUserInfo_list.addAll(data);
					
					// The count includes header rows. For example, the friend header, three
					// friends, the "more" row, the server header and four users make 10 rows, so
					// the footer stays and another page can load.
					if (SearchUserInfo_list.size() < 10) {
						contacts_search_userinfo_listView.removeFooterView(footView);
					}else {
						if (contacts_search_userinfo_listView.getFooterViewsCount() == 0) {
							contacts_search_userinfo_listView.addFooterView(footView);
						}
						loading.setVisibility(View.VISIBLE);
						loading_tips.setText(getString(R.string.loading_public));
						loading_tips.setVisibility(View.VISIBLE);
					}
				}
			}
			
		}else {
			// If the reply has no users and the list is empty, the empty view is shown only for
			// page 1. The footer switches to its "no more" text if it is visible.
			if (SearchUserInfo_list.size() <= 0) {
				if (index == 1) {
					emputy_layout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				if (footView != null && footView.getVisibility()==View.VISIBLE) {
					loading.setVisibility(View.GONE);
					loading_tips.setText(getString(R.string.no_loading_public));
					loading_tips.setVisibility(View.VISIBLE);
				}
			}else {
				// If the reply has no users but earlier rows exist (local friends or earlier
				// pages), the results are final and the footer is removed.
				emputy_layout.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				contacts_search_userinfo_listView.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				loading_tips.setVisibility(View.GONE);
				contacts_search_userinfo_listView.removeFooterView(footView);
			}
		}
		// Runs for every code-0 reply, including an empty page, so a page-1 reply always installs
		// a fresh adapter.
		refData();
	}
	
	private void getContactsData(String value) {
		//查询结果存成bean 加入数据源中
		List<SearchUserInfo> ContactsSearchData = new ArrayList<>();
		// Returns at most three matches for display. If there are five matches, the list gets a
		// header, three friends and a "more friends" row, 5 rows in all.
		List<SearchModel> SearchModelList = GlobalSearchManager.getInstance().searchContacts(value.trim(), true, true);
		int searchModelListSize = 3;

		if (SearchModelList.size() < searchModelListSize) {
			searchModelListSize = SearchModelList.size();
		}
		//添加好友标题
		if (searchModelListSize > 0) {
			SearchUserInfo top_userInfo = new SearchUserInfo();
			top_userInfo.setTypeView(2);
			top_userInfo.setShowName("好友");
			ContactsSearchData.add(top_userInfo);
		}
		//添加联系人
		for (int i = 0; i < searchModelListSize; i++) {
			SearchModel searchModel = SearchModelList.get(i);
			SearchUserInfo userInfo = new SearchUserInfo();
			userInfo.setShowName(searchModel.getTitle());
			userInfo.setNickName(searchModel.getTitle());
			userInfo.setTypeView(1);
			userInfo.setSearchModel(searchModel);
			ContactsSearchData.add(userInfo);
		}

		//添加查看更多好友
		if (SearchModelList.size()>3) {
			SearchUserInfo bottom_userInfo = new SearchUserInfo();
			bottom_userInfo.setTypeView(3);
			bottom_userInfo.setShowName("查看更多好友");
			ContactsSearchData.add(bottom_userInfo);
		}

		// Appended to the shared list before the server rows, so friends appear above the server
		// users.
		SearchUserInfo_list.addAll(ContactsSearchData);
	}
	
	/**
	 * Loads the next page when the list comes to rest with its last row visible.
	 */
	class LsvAllMerScrollListener implements AbsListView.OnScrollListener {
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// getCount() includes the footer, so this fires when the footer row is reached
				// while idle, the footer is attached and no request is pending. index is advanced
				// before the request goes out.
				if (!isRequesting && contacts_search_userinfo_listView.getFooterViewsCount() > 0
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					index +=1;
					getSearchData(contacts_search_title_edittext.getText().toString().trim(), index);
				}
				break;
			}

		}

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Hides the keyboard after the default back handling has run.
		Utils.hideSoftInputEditText(mContext,contacts_search_title_edittext);
	}
}
