/*
 * Builds a reply input bar with a paged emoji panel and switches it against the soft keyboard.
 * createView inflates the layout, binds its views, builds the emoji pages with their dot
 * indicators, and sets the listeners; every other method reads fields set there, so it must run
 * first. Tapping the face button opens the panel and hides the keyboard, or closes it and shows
 * the keyboard, while touching the text field always brings the keyboard back. An emoji cell
 * inserts its name as a span at the cursor, and the last cell of each page deletes backwards.
 */
package com.dorravex.OAConnect.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.ChatFacePageAdapter;
import com.dorravex.OAConnect.adapter.EmojiGridAdapter;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.SmileyParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonInputBox implements View.OnClickListener {
	private Activity activity;
	private LayoutInflater inflater;
	private View inputView;
	private EditText editText;
	private View editBottomLine;
	private ImageView chatFaceButton;
	private Button replyReviewButton;
	private ImageView praiseButton, collectButton;
	private RelativeLayout expandLayout;
	private LinearLayout chatFacePanel;
	private ImageView indicatorImage = null;
	private ImageView[] indicators = null;
	private LinearLayout indicatorGroup;
	private ViewPager chatFacePager;
	private LinearLayout replyNameBox;
	/**
	 * Number of cells per emoji page; it sets the page count and is passed to each
	 * EmojiGridAdapter.
	 */
	private int pageSize = 20;
	private List<GridView> faceGridViews;
	private ChatFacePageAdapter facePageAdapter;
	/**
	 * List view over emojiNames, used by the delete key to test whether text before the cursor is
	 * a whole emoji name.
	 */
	private List<String> emojiNameList;
	private String[] emojiNames;

	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException here.
	 */
	public CommonInputBox(Context context) {
		activity = (Activity) context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Each call inflates a fresh view and replaces all bound fields. bindViews must run before
	 * bindListeners, which attaches to those views.
	 */
	public View createView() {
		inputView = inflater.inflate(R.layout.common_input_box, null);

		bindViews(inputView);

		initViewPager();
		bindListeners();

		return inputView;
	}

	private void bindViews(View rootView) {
		replyNameBox = (LinearLayout) rootView.findViewById(R.id.ll_bottom_replyname_box);
		editText = (EditText) rootView.findViewById(R.id.edittext);
		editBottomLine = rootView.findViewById(R.id.edittext_bottom_line);
		chatFaceButton = (ImageView) rootView.findViewById(R.id.btnChatFace);
		replyReviewButton = (Button) rootView.findViewById(R.id.bt_reply_review);
		praiseButton = (ImageView) rootView.findViewById(R.id.iv_post_praise);
		collectButton = (ImageView) rootView.findViewById(R.id.iv_post_collect);
		expandLayout = (RelativeLayout) rootView.findViewById(R.id.layout_expand);
	}

	private void initViewPager() {
		faceGridViews = new ArrayList<GridView>();
		chatFacePager = (ViewPager) inputView.findViewById(R.id.vpChatFace);
		chatFacePager.setOnPageChangeListener(new PageChangeListener());
		chatFacePanel = (LinearLayout) inputView.findViewById(R.id.linLayChatFace);
		emojiNames = activity.getResources().getStringArray(R.array.emoji_name_ch);
		emojiNameList = Arrays.asList(emojiNames);
		buildFacePages();
	}

	private void bindListeners() {
		chatFaceButton.setOnClickListener(this);
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch, so the cursor is
				// placed as usual.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					showKeyboard();
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnChatFace:
			// The panel opens if either layout is hidden. hideFacePanel hides only expandLayout,
			// so this check still opens after that.
			if (expandLayout.getVisibility() == View.GONE || chatFacePanel.getVisibility() == View.GONE) {
				chatFaceButton.setImageResource(R.drawable.btn_tb_keyboard1);
				hideKeyboard();
				expandLayout.setVisibility(View.VISIBLE);
				chatFacePanel.setVisibility(View.VISIBLE);
			} else {
				chatFaceButton.setImageResource(R.drawable.ic_chat_face1);
				expandLayout.setVisibility(View.GONE);
				chatFacePanel.setVisibility(View.GONE);
				showKeyboard();
			}
			editText.requestFocus();
			break;
		default:
			break;
		}
	}

	private void buildFacePages() {
		faceGridViews.clear();
		// Dividing by a double avoids integer truncation: 45 emojis at 20 per page give ceil(2.25)
		// = 3 pages, not 2.
		int pageCount = (int) Math.ceil(ChatUtil.EMOJI_ARRAY.size() / (double) pageSize);
		for (int i = 0; i < pageCount; i++) {
			GridView gridView = (GridView) GridView.inflate(activity, R.layout.chat_face_grid, null);
			gridView.setAdapter(new EmojiGridAdapter(activity, i, pageSize));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped cell's tag is parsed as an int and passed on as imgRes, which
					// handleFaceClick looks up in EMOJI_ARRAY.
					handleFaceClick(parent, position, Integer.parseInt(view.getTag().toString()));
				}
			});
			faceGridViews.add(gridView);
		}

		facePageAdapter = new ChatFacePageAdapter(faceGridViews);
		chatFacePager.setAdapter(facePageAdapter);
		facePageAdapter.notifyDataSetChanged();

		indicatorGroup = (LinearLayout) inputView.findViewById(R.id.indicator_group);
		// Dots are added only when there are at least two pages. They are 5dp squares, the first
		// starts selected, and each later one gets an 8dp left margin.
		indicators = new ImageView[pageCount];
		if (pageCount > 1)
			for (int i = 0; i < pageCount; i++) {
				indicatorImage = new ImageView(activity);
				indicators[i] = indicatorImage;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtil.dp2px(5), DeviceUtil.dp2px(5));
				if (i == 0)
					indicators[i].setImageResource(R.drawable.indicator_chat_face_selector);
				else {
					indicators[i].setImageResource(R.drawable.indicator_chat_face_normal);
					lp.leftMargin = DeviceUtil.dp2px(8);
				}
				indicatorGroup.addView(indicators[i], lp);
			}
	}

	/**
	 * To insert, the index of imgRes in EMOJI_ARRAY picks the name from emojiNames, so the two
	 * must be in the same order. SmileyParser turns that name into a span at the cursor.
	 */
	private void handleFaceClick(AdapterView<?> parent, int position, int imgRes) {
		Editable mEditable = editText.getText();
		int selectIndex = editText.getSelectionStart();
		// The last cell of a page acts as a delete key: removes a whole emoji tag or one character
		if (position == parent.getCount() - 1) {
			// With the cursor at the start there is nothing before it to delete.
			if (selectIndex == 0)
				return;
			String body = editText.getText().toString();
			if (!TextUtils.isEmpty(body)) {
				String tempStr = body.substring(0, selectIndex);
				// The emoji check looks back to the last "[" before the cursor. For "ab[x]" with
				// the cursor at 5, if "[x]" is in emojiNameList, range 2..5 is removed and "ab" is
				// left.
				int i = tempStr.lastIndexOf("[");
				if (i != -1) {
					CharSequence cs = tempStr.subSequence(i, selectIndex);
					MyLogUtil.i("faceItemClick " + cs);
					if (emojiNameList.contains(cs)) {
						editText.getEditableText().delete(i, selectIndex);
						return;
					}
				}
				// tempStr.length() - 1 equals selectIndex - 1, so only the character just before
				// the cursor goes; in the example above only "]" is removed.
				editText.getEditableText().delete(tempStr.length() - 1, selectIndex);
			}
		} else
			mEditable.insert(selectIndex, SmileyParser.getInstance().addSmileySpans3(emojiNames[ChatUtil.EMOJI_ARRAY.indexOf(imgRes)]));
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Page whose dot is highlighted now, so the next selection can reset it.
		 */
		private int selectedIndex = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Page positions are used directly as child indexes of indicatorGroup, so the dot order
		 * must match the page order.
		 */
		@Override
		public void onPageSelected(int position) {
			((ImageView) indicatorGroup.getChildAt(selectedIndex)).setImageResource(R.drawable.indicator_chat_face_normal);
			((ImageView) indicatorGroup.getChildAt(position)).setImageResource(R.drawable.indicator_chat_face_selector);
			selectedIndex = position;
		}
	}

	/**
	 * Hides the face panel first, then sets ADJUST_RESIZE so the window shrinks above the keyboard
	 * instead of being covered.
	 */
	public void showKeyboard() {
		hideFacePanel();
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The no-argument isActive reports whether any view in the window is an input method
		// target, not only editText.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			// ADJUST_NOTHING keeps the layout from resizing while the keyboard leaves and the face
			// panel takes its place.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Only expandLayout is checked; chatFacePanel may still be VISIBLE while this returns false.
	 */
	public boolean isFacePanelVisible() {
		return expandLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Leaves chatFacePanel's visibility unchanged and resets the button icon to the face image.
	 */
	public void hideFacePanel() {
		expandLayout.setVisibility(View.GONE);
		chatFaceButton.setImageResource(R.drawable.ic_chat_face1);
	}

	public LinearLayout getReplyNameBox() {
		return replyNameBox;
	}

	public EditText getEditText() {
		return editText;
	}

	public View getEditBottomLine() {
		return editBottomLine;
	}

	public Button getReplyReviewButton() {
		return replyReviewButton;
	}

	public ImageView getPraiseButton() {
		return praiseButton;
	}

	public ImageView getCollectButton() {
		return collectButton;
	}

	public void hideInputPanels() {
		hideFacePanel();
		hideKeyboard();
	}

	/**
	 * For screens where the box shows only while replying (appraisals): creates the view hidden.
	 */
	public View getView() {
		createView();
		inputView.setVisibility(View.GONE);
		return inputView;
	}

	/**
	 * The cast holds only if the inflated layout's root is a LinearLayout.
	 */
	public LinearLayout getReplyLayout() {
		return (LinearLayout) inputView;
	}

	public View getInputLayout() {
		return inputView;
	}

	/**
	 * Returns the same view as getEditBottomLine.
	 */
	public View getDivider() {
		return editBottomLine;
	}

	/**
	 * Returns the same button as getReplyReviewButton.
	 */
	public Button getSendButton() {
		return replyReviewButton;
	}

	/**
	 * Only hides the face panel; the keyboard is left as it is.
	 */
	public void collapsePanel() {
		hideFacePanel();
	}

	/**
	 * True only when editText itself is the active view for the input method.
	 */
	public boolean isKeyboardShown() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive(editText);
	}
}
