/*
 * Lets the user search group chats by keyword and page through the results. Pressing the search
 * key resets to page 0 and calls searchGroups, which records the requested page and posts request
 * 1. networkCallBack then clears the list for page 0, appends the parsed rows, and only after that
 * advances pageIndex. When the list comes to rest on its last row, page pageIndex + 1 is
 * requested. Tapping a row opens the group chat if the room is stored locally, or the join screen
 * otherwise, and the edit box shows a clear icon while it holds non-blank text.
 */
package com.dorravex.OAConnect.ui.group;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chatroom.RecommendGroupAdapter;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：搜索群聊页面
 */
public class SearchGroupActivity extends BaseNetWorkActivity {
	private EditText searchEdit;
	
	private ListView listView;
		
	private LinearLayout emptyView;
		
	/**
	 * Rows shown by the adapter, one map per group with the keys roomIcon, topic, roomId and
	 * authType; the adapter is built on this same list object.
	 */
	private List<Map<String,String>> searchResults;
		
	/**
	 * Keyword from the last search-key press; later pages reuse it even if the box text has
	 * changed since.
	 */
	private String keyWord;
	
	private RecommendGroupAdapter adapter;
	
	private View footView;
	
	private TextView loadingTips;
	
	private ProgressBar loadingBar;
	
	private Drawable clearDrawable;
	
	/**
	 * Highest page whose results were appended; it changes only when a reply holding at least one
	 * group arrives.
	 */
	private int pageIndex = 0;

	/**
	 * Page of the most recent request; networkCallBack compares it with pageIndex to tell a fresh
	 * search (0) from a next page.
	 */
	private int requestedPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchgroup);
		initTitleBar("", null);
		initViews();
		bindListeners();
		initAdapter();
	}

	private void initAdapter() {
		searchResults = new ArrayList<>();
		adapter = new RecommendGroupAdapter(mContext, searchResults);
		listView.setAdapter(adapter);
	}

	
	private void bindListeners() {
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME search action is consumed; a blank keyword still returns true, so
				// the key does nothing, and other actions fall through to default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					keyWord = searchEdit.getText().toString().trim();
					if(!TextUtils.isEmpty(keyWord)){
						// Restarting at page 0 makes the reply replace the list instead of
						// appending to it.
						pageIndex = 0;
						searchGroups(keyWord, pageIndex);
					}
					return true;
				}
				return false;
			}

		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//设置EditText的清空图标
				if (searchEdit.getText().toString().trim().equals("")) {
					searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				} else {
					// The right padding is set before the icon is drawn so the text keeps clear of
					// it.
					searchEdit.setPadding(0, 0, Utils.dip2px(mContext, 10.0F), 0);
					searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
				}
			}
		});
		
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            boolean result = false;
	            switch (event.getAction()) {
	                // A lift within 127 pixels of the right edge counts as hitting the clear icon,
	                // for example x = 600 on a 700-pixel-wide box; an empty box ignores it.
	                case MotionEvent.ACTION_UP:
	                    //当手指抬起的位置在清除图标的区域
	                    if ((int) event.getX() > v.getWidth() - 127
	                         && !searchEdit.getText().toString().equals("")) {
	                    	searchEdit.setText("");
	                        //记得让结果返回true
	                        result = true;
	                        
	                        // 隐藏软键盘
	                        int cacheInputType = searchEdit.getInputType();
	                        // Passing the up event through while the input type is TYPE_NULL lets
	                        // the view finish the touch without raising the soft keyboard; the
	                        // saved type is restored right after.
	                        searchEdit.setInputType(InputType.TYPE_NULL);
	                        searchEdit.onTouchEvent(event);
	                        searchEdit.setInputType(cacheInputType);
	                        
	                        //设置EditText的清空图标
	                        searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	                    }
	                    break;
	                default:
	                    break;
	            }
	            // Only a hit on the clear area consumes the gesture; every other touch goes on to
	            // the EditText's default handling.
	            return result;
	        }
	    });
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The local room record decides the target: joined rooms open the chat by
				// chatRoomID, and others open the join screen with joinType 1.
				String roomId = searchResults.get(position).get("roomId");
				boolean isJoined = ChatRoomDao.getInstance().existsRoom(roomId);
				Intent intent ;
				if(isJoined){
					intent = new Intent(mContext, GroupChatActivity.class);
					intent.putExtra("chatRoomID", roomId);
				}else{
					intent = new Intent(mContext, GroupApplyJoinActivity.class);
					intent.putExtra("roomId", roomId);
					intent.putExtra("joinType",1);
				}
				startActivity(intent);
			}
			
		});
		
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// Fires once scrolling stops with the last row visible; with 10 rows the count
					// is 10, so last visible position 9 triggers it.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// The page after the last loaded one is requested when the list comes to
						// rest at its last row; pageIndex advances only when that page arrives.
						// The next page is requested only while at least 10 results are held.
						if(searchResults.size() > 9){
							searchGroups(keyWord, pageIndex + 1);
						}

					}
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,

			int visibleItemCount, int totalItemCount) {
									
			}
		});


	}

	private void initViews() {
		searchEdit = (EditText)findViewById(R.id.bar_serach_edit);
		searchEdit.setHint(getString(R.string.search_group_name));
		clearDrawable = ContextCompat.getDrawable(mContext, (R.drawable.register_delete_ic));
		listView = (ListView)findViewById(R.id.lv_group_search);
		emptyView = (LinearLayout)findViewById(R.id.ll_empty_search);
		
		footView = LayoutInflater.from(mContext).inflate(R.layout.listview_footview,null);
		loadingTips = (TextView)footView.findViewById(R.id.loading_tips);
		loadingTips.setText(getString(R.string.loading_public));
		
		loadingBar = (ProgressBar)footView.findViewById(R.id.loading);
		
		Utils.showSoftInput(mContext, searchEdit);
	}
	
	/**
	 * 搜索群接口
	 * @param page
	 */
	private void searchGroups(String keyWord, int page){
		JsonObject attrs = new JsonObject();
		attrs.addProperty("keyword", keyWord);
		attrs.addProperty("page", page);
		// Set before posting so the reply can be matched to its page; a newer request overwrites
		// it, so only the latest page is remembered.
		requestedPage = page;
		this.httpPost(1, getString(R.string.loading_public), ResponseParser.buildRequest("040007", 1, attrs, null));

	}

	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		switch(message.requestCode){
		case 1:
			// A non-zero code shows the server's msg as a toast and leaves the list unchanged.
			if(message.response.code == 0){
				// A reply for a page that was already loaded is ignored.
				if(requestedPage != 0 && requestedPage != pageIndex + 1){
					break;
				}
				// Page 0 starts a fresh search, so the old rows are dropped before the new ones
				// are appended.
				if(requestedPage == 0){
					searchResults.clear();
					adapter.setListData(searchResults);
				}
				// Each group object must supply all four fields, which are copied as strings into
				// one map per row.
				JsonArray datas = message.response.domains.getAsJsonArray("groups");
				if(datas != null && datas.size() > 0){
					for(int i = 0; i < datas.size(); i++){
						Map<String,String> map = new HashMap<>();
						JsonObject obj = datas.get(i).getAsJsonObject();
						map.put("roomIcon", obj.get("roomIcon").getAsString());
						map.put("topic", obj.get("topic").getAsString());
						map.put("roomId", obj.get("roomId").getAsString());
						map.put("authType", obj.get("authType").getAsString());
						searchResults.add(map);
					}
					// Only a non-empty reply moves pageIndex: page 2 arriving with groups sets it
					// to 2, while an empty page 3 leaves the next scroll asking for page 3 again.
					pageIndex = requestedPage;
					adapter.setListData(searchResults);
				}else{
					// An empty page 0 shows the empty view; an empty later page only toasts that
					// nothing more was loaded.
					if(requestedPage == 0){
						listView.setEmptyView(emptyView);
					}else{
						ToastUtil.showToastShort(getString(R.string.no_loading_public));
					}

				}

			}else{
				ToastUtil.showToastShort(message.response.msg);
			}
				
			break;
		}
		
	}
}
