/*
 * Lists enabled public accounts ordered by pinyin and returns the tapped one to the caller under
 * "public_card" with result code 211. onCreate builds the views, adds the floating letter overlay,
 * then loads accounts and records where each initial first appears, like the contact picker but
 * with layout1 hidden and no list header. The side letter bar scrolls the list using letterIndex
 * and shows the touched letter in the overlay, which onDestroy removes from the window.
 */
package com.dorravex.OAConnect.ui.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.Public_Card_Adapter;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.ui.control.ShowView;
import com.dorravex.OAConnect.util.RegexUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类名称：PublicCardActivity 
 * 类描述：公共号列表Activity
 */
public class PublicCardActivity extends BaseActivity {
	private ShowView letterView;// 右方字母导航条自定义View
	private TextView overlayText;// 字母提示 TextView
	private ListView listView;
	/**
	 * With no header, these indexes are also the list rows.
	 */
	private HashMap<String, Integer> letterIndex;// 显示字母和第一个所在位置的映射
	WindowManager windowManager;
	private LinearLayout layout;
	List<PublicAccountModel> accounts = new ArrayList<PublicAccountModel>();// 公共号集合
	/**
	 * Same length as accounts; filled only at rows where a new initial starts, the rest stay null.
	 */
	private String[] letters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card);
		initViews();
		setListeners();
		loadAccounts();
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		initTitleBar(R.string.tabhost_home, null);
		listView = (ListView) findViewById(R.id.card_list);// 公共号列表
		letterView = (ShowView) findViewById(R.id.lvShowListView);
		layout = (LinearLayout) findViewById(R.id.layout1);
		// The shared card layout is reused and layout1 is hidden on this screen.
		layout.setVisibility(View.GONE);
		showOverlay();
		// showOverlay has just run, so the letter bar gets the inflated overlay rather than null.
		letterView.setTextView(overlayText);
		letterIndex = new HashMap<String, Integer>();
	}

	/**
	 * 添加控件的监听事件
	 */
	private void setListeners() {
		letterView.setOnTouchingLetterChangedListener(new PublicLetterListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent();
				Bundle bundle = new Bundle();
				// No header here, so the position indexes accounts directly.
				bundle.putSerializable("public_card", accounts.get(position));
				in.putExtras(bundle);
				setResult(211, in);
				finish();
			}
		});
	}

	/**
	 * 查询公共号信息
	 */
	private void loadAccounts() {
		accounts = PublicAccountDao.getInstance().queryEnabledOrderedByPy();
		if (accounts.size() > 0) {
			letters = new String[accounts.size()];
			String currentStr, previewStr;
			for (int i = 0; i < accounts.size(); i++) {
				// 当前汉语拼音首字母
				currentStr = getLetter(accounts.get(i).getaccount_py());
				// 上一个汉语拼音首字母，如果不存在为“ ”
				previewStr = ((i - 1) >= 0) ? getLetter(accounts.get(i - 1).getaccount_py()) : " ";
				// A letter is recorded only where it differs from the previous row's; pinyin ba,
				// bo, ce gives B→0 and C→2, and letters becomes {B, null, C}.
				if (!previewStr.equals(currentStr)) {
					String name = getLetter(accounts.get(i).getaccount_py());
					letterIndex.put(name, i);
					letters[i] = name;
				}
			}
		}
		Public_Card_Adapter adapter = new Public_Card_Adapter(mContext);
		adapter.setList(accounts, "");
		listView.setAdapter(adapter);
	}

	/**
	 * 获取拼音首字母
	 */
	private String getLetter(String str) {
		// Null, blank, or a first non-blank character that RegexUtil.charIsLetter rejects gives
		// "#"; otherwise that character upper-cased.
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

	private class PublicLetterListener implements ShowView.OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s) {
			if (s != null && !s.equals("")) {
				if (letterIndex.get(s) != null) {
					int position = letterIndex.get(s);// 该字母首次出现的位置
					// No header offset is needed, unlike the contact picker.
					listView.setSelection(position);
				}
				if (s != null && s.equals("#")) {// 如果点击切换到#
					// "#" always scrolls to row 0, the first account, overriding any mapped index.
					listView.setSelection(0);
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
			// Removes the view added to the WindowManager in showOverlay before the activity goes
			// away.
			windowManager.removeView(overlayText);
			overlayText = null;
		}
	}
}
