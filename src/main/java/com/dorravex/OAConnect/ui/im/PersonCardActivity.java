/*
 * Lets the user pick a card to send back to the calling activity: their own card, a joined
 * contact, a search hit, or a public account picked in PublicCardActivity. onCreate builds the
 * views, adds a floating letter overlay to the window, wires the listeners, then loads contacts
 * from ContactsDao and records where each initial letter first appears in letterIndex. Typing in
 * the search box swaps the main layout for a second list filled from ContactsDao, while the side
 * letter bar scrolls the main list using letterIndex. Each pick is returned as a Serializable
 * extra under "person_card" with result code 212, and code 211 results from the public-account
 * screen are passed on as this activity's own result.
 */
package com.dorravex.OAConnect.ui.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.ContactListAdapter;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.ui.control.ShowView;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类名称：PersonCardActivity 
 * 类描述：个人名片Activity
 */
public class PersonCardActivity extends BaseActivity implements View.OnClickListener {
	private View headerView;// ListView的headView
	/**
	 * Rows behind contactList; list row n shows element n-1 because the header view takes row 0.
	 */
	List<Contacts_Model> contacts = new ArrayList<Contacts_Model>();// 联系人信息集合
	/**
	 * Replaced only when a search finds at least one match; searchList positions index it
	 * directly.
	 */
	List<Contacts_Model> searchResults = new ArrayList<Contacts_Model>();// 联系人搜索结果集合
	private ImageView publicIcon, myIcon;// 公共号icon、个人头像
	private ShowView letterView;// 右方字母导航条自定义View
	private TextView headerText, overlayText;// 公共号label TextView、字母提示 TextView
	private ListView contactList, searchList;
	private EditText searchEdit;// 搜索好友editText
	private Drawable clearIcon;// 输入框后删除按钮
	private RelativeLayout publicLayout, myCardLayout, mainLayout;// 公共号layout,个人名片layout
	/**
	 * Holds indexes into contacts, not list rows, so users of it add one for the header.
	 */
	private HashMap<String, Integer> letterIndex;// 显示字母和第一个所在位置的映射
	/**
	 * Set in showOverlay and used again in onDestroy to remove the overlay.
	 */
	WindowManager windowManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card);
		initViews();
		// showOverlay must run before setTextView so the letter bar gets the inflated overlay
		// instead of null; letterIndex must exist before loadContacts fills it.
		showOverlay();
		letterView.setTextView(overlayText);
		letterIndex = new HashMap<String, Integer>();
		setListeners();
		loadContacts();
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		initTitleBar(R.string.chat_choose_contacts, null);
		contactList = (ListView) findViewById(R.id.card_list);// 联系人列表
		letterView = (ShowView) findViewById(R.id.lvShowListView);
		searchEdit = (EditText) findViewById(R.id.card_edit);
		clearIcon = getResources().getDrawable(R.drawable.register_delete_ic);// 为搜索输入框设置图标删除
		mainLayout = (RelativeLayout) findViewById(R.id.main_relative);// 初始界面
		searchList = (ListView) findViewById(R.id.search_list);// 搜索结果展示
		searchEdit.setHint(R.string.chat_search_contacts);
		headerView = LayoutInflater.from(this).inflate(R.layout.personcard_list_head, null);
		publicIcon = (ImageView) headerView.findViewById(R.id.iamge001);
		publicIcon.setBackgroundResource(R.drawable.card_choose_public);
		headerText = (TextView) headerView.findViewById(R.id.text);
		headerText.setText(getString(R.string.tabhost_home));
		myCardLayout = (RelativeLayout) headerView.findViewById(R.id.my_card);
		publicLayout = (RelativeLayout) headerView.findViewById(R.id.to_public);
		myIcon = (ImageView) headerView.findViewById(R.id.my_icon);
		// Once added, the header is list row 0, which is why the item click and the letter jump
		// shift positions by one.
		contactList.addHeaderView(headerView);
	}

	/**
	 * 添加控件的监听事件
	 */
	private void setListeners() {
		myCardLayout.setOnClickListener(this);
		publicLayout.setOnClickListener(this);
		letterView.setOnTouchingLetterChangedListener(new ContactLetterListener());
		// 搜索框的文本变化实时监听
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Blank text hides the clear icon and restores the main layout; otherwise the icon is
			// shown and each edit reruns the search with the trimmed text.
			public void afterTextChanged(Editable s) {
				if (searchEdit.getText().toString().trim().equals("")) {
					searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					mainLayout.setVisibility(View.VISIBLE);
					searchList.setVisibility(View.GONE);
				} else {// 搜索框输入框不为空
					searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
					searchContacts(searchEdit.getText().toString().trim());
				}
			}
		});
		// 添加输入框的点击事件：点击右侧删除图标时清空输入
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean isConsumed = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int curX = (int) event.getX();
					// Only an ACTION_UP within 127 pixels of the right edge, where the clear icon
					// is drawn, clears the text; setText("") in turn fires afterTextChanged, which
					// brings the main layout back.
					if (curX > v.getWidth() - 127) {
						if (!searchEdit.getText().toString().equals("")) {
							searchEdit.setText("");
							// The up event is handed to the EditText while its input type is
							// TYPE_NULL, then the saved type is put back.
							int cacheInputType = searchEdit.getInputType();
							searchEdit.setInputType(InputType.TYPE_NULL);
							searchEdit.onTouchEvent(event);
							searchEdit.setInputType(cacheInputType);
							searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
							// Returning true consumes this event; all other touches return false
							// and get the default handling.
							isConsumed = true;
						}
					}
					break;
				default:
					break;
				}
				return isConsumed;
			}
		});
		// 列表item点击事件
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the header and is ignored; row n maps to contacts.get(n - 1), e.g. row
				// 3 returns the third contact, index 2.
				if (position > 0) {
					Intent in = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("person_card", contacts.get(position - 1));
					in.putExtras(bundle);
					setResult(212, in);
					finish();
				}
			}
		});

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent();
				Bundle bundle = new Bundle();
				// This list has no header, so the position indexes searchResults directly.
				bundle.putSerializable("person_card", searchResults.get(position));
				in.putExtras(bundle);
				setResult(212, in);
				finish();
			}
		});
	}

	/**
	 * 查询好友信息
	 */
	private void loadContacts() {
		GlideUtils.loadImage(LoginConfigStore.load().getUserLogoPath(), R.drawable.contacts_user_default, myIcon);
		// Mark only rows whose initial differs from the previous row's, so full spells an, bai, bo
		// give A→0 and B→1; a letter that appears again later overwrites its earlier index.
		contacts = ContactsDao.getInstance().findJoinedContacts();
		if (contacts.size() > 0) {
			String currentStr, previewStr;
			for (int i = 0; i < contacts.size(); i++) {
				// 当前汉语拼音首字母
				currentStr = getLetter(contacts.get(i).getFullSpell());
				// 上一个汉语拼音首字母，如果不存在为“ ”
				previewStr = ((i - 1) >= 0) ? getLetter(contacts.get(i - 1).getFullSpell()) : " ";
				if (!previewStr.equals(currentStr)) {
					String name = getLetter(contacts.get(i).getFullSpell());
					letterIndex.put(name, i);
				}
			}
		}
		ContactListAdapter adapter = new ContactListAdapter(mContext);
		adapter.setData(contacts, "");
		contactList.setAdapter(adapter);
	}

	/**
	 * 按输入搜索符合的联系人
	 */
	private void searchContacts(String key) {
		List<Contacts_Model> results = ContactsDao.getInstance().findNonAlphabetic(key);
		// With no matches, the visible lists and searchResults stay as they were.
		if (results.size() > 0) {
			searchResults = results;
			mainLayout.setVisibility(View.GONE);
			searchList.setVisibility(View.VISIBLE);
			ContactListAdapter adapter = new ContactListAdapter(mContext);
			adapter.setData(searchResults, "lable");
			searchList.setAdapter(adapter);
		}
	}

	/**
	 * 获取拼音首字母
	 */
	private String getLetter(String str) {
		// Null, blank, or a first non-blank character that RegexUtil.charIsLetter rejects gives
		// "#"; otherwise that character upper-cased, e.g. " zhang" gives "Z".
		String letter = "#";
		if (str == null) {
			return letter;
		}
		if (str.trim().length() == 0) {
			return letter;
		}
		char c = str.trim().substring(0, 1).charAt(0);
		if (RegexUtil.charIsLetter(c)) {
			letter = (c + "").toUpperCase();
		}
		return letter;
	}

	/**
	 * 显示overlayLetter
	 */
	private void showOverlay() {
		try {
			overlayText = (TextView) LayoutInflater.from(mContext).inflate(R.layout.list_show_overlay, null);
			overlayText.setVisibility(View.INVISIBLE);
			// Wrap-content, not touchable and not focusable, so the letter bubble floats over the
			// activity without taking input.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlayText, lp);
		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}

	private class ContactLetterListener implements ShowView.OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s) {
			if (s != null && !s.equals("")) {
				if (letterIndex.get(s) != null) {
					int position = letterIndex.get(s);// 该字母首次出现的位置
					// The +1 skips the header row so the first contact with that letter lands at
					// the top.
					contactList.setSelection(position + 1);
				}
				if (s != null && s.equals("#")) {// 如果点击切换到#
					// Checked after the map lookup, so "#" always ends at row 0, the header.
					contactList.setSelection(0);
				}
				overlayText.setText(s);
				overlayText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (overlayText != null) {
			// The overlay was added straight to the WindowManager, so it must be removed here
			// before the activity goes away.
			windowManager.removeView(overlayText);
			overlayText = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 211 is what PublicCardActivity sets on a pick; its extras are copied into this
		// result and the screen closes, so the caller gets the public card in one step, while
		// other results leave this screen open.
		if (resultCode == 211 && data != null) {
			Intent in = new Intent();
			in.putExtras(data.getExtras());
			setResult(211, in);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_card:
			Contacts_Model model = new Contacts_Model();
			// The user's own card carries only archive id, nickname and head icon, read from
			// LoginConfigStore.
			model.setArchiveId(LoginConfigStore.load().getArchiveId());
			model.setNickName(LoginConfigStore.load().getNickname());
			model.setHeadIcon(LoginConfigStore.load().getUserLogoPath());
			Intent in = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("person_card", model);
			in.putExtras(bundle);
			setResult(212, in);
			finish();
			break;
		case R.id.to_public:
			Intent in2 = new Intent(this, PublicCardActivity.class);
			// The reply arrives in onActivityResult, which checks the result code but not this
			// request code.
			startActivityForResult(in2, 100);
			break;

		default:
			break;
		}
	}
}
