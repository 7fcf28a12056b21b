/*
 * Adds an emoji panel to an EditText that already sits on the page. The view from getView goes at
 * the bottom. Touching the bound EditText shows the face bar with the panel closed, and the face
 * button then swaps between the emoji panel and the soft keyboard. The window's soft input mode is
 * toggled so the page stays still while the panel is open. Emoji pages are grids of PAGE_SIZE
 * cells with indicator dots. A tapped cell inserts the matching name at the cursor through
 * SmileyParser, and the last cell of each page deletes.
 */
package com.dorravex.OAConnect.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.ChatFacePageAdapter;
import com.dorravex.OAConnect.adapter.EmojiGridAdapter;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.SmileyParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 给页面上已有的输入框配表情面板：getView 的视图放在页面底部；点中绑定的 EditText 时出现表情条
 * （getFaceContainer），点表情按钮在表情面板与软键盘之间切换，选中的表情插入光标处，
 * 每页最后一格为删除键。页面自行隐藏表情条时先调用 reset 收起面板。
 */
public class FaceInputBoxView implements View.OnClickListener {
    private static final int PAGE_SIZE = 20;

    private Activity activity;
    private View contentView;
    private LinearLayout faceContainer;
    private ImageView faceButton;
    private LinearLayout facePanel;
    private LinearLayout indicatorGroup;
    private EditText editText;
    private String[] emojiNames;
    private List<String> emojiNameList;

    public FaceInputBoxView(Context context) {
        // The context must be an Activity, because its window's soft input mode is changed later.
        activity = (Activity) context;
        contentView = LayoutInflater.from(context).inflate(R.layout.view_face_input_box, null);
        faceContainer = (LinearLayout) contentView.findViewById(R.id.ll_face_input_container);
        faceButton = (ImageView) contentView.findViewById(R.id.iv_face_input_toggle);
        facePanel = (LinearLayout) contentView.findViewById(R.id.ll_face_input_panel);
        indicatorGroup = (LinearLayout) contentView.findViewById(R.id.ll_face_input_indicator);
        faceButton.setImageResource(R.drawable.ic_chat_face1);
        faceButton.setOnClickListener(this);
        emojiNames = activity.getResources().getStringArray(R.array.emoji_name_ch);
        // A list view of emojiNames, used for the contains lookup when deleting a tag.
        emojiNameList = Arrays.asList(emojiNames);
        buildFacePages((ViewPager) contentView.findViewById(R.id.vp_face_input));
    }

    /**
     * Emoji go into this EditText; touching it shows the face bar and switches back to the
     * keyboard.
     */
    public void bindEditText(EditText editText) {
        this.editText = editText;
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // ADJUST_NOTHING is set only while the panel replaces the keyboard. A touch on
                    // the input undoes it so the keyboard resizes the page again.
                    if ((activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                    faceContainer.setVisibility(View.VISIBLE);
                    hideFacePanel();
                }
                // Returning false leaves the touch to the EditText, so it still moves the cursor
                // and opens the keyboard.
                return false;
            }
        });
    }

    public void setEditText(EditText editText) {
        bindEditText(editText);
    }

    public View getView() {
        return contentView;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The face bar with its panel; hidden until the bound EditText is touched.
     */
    public LinearLayout getFaceContainer() {
        return faceContainer;
    }

    public LinearLayout getFaceLayout() {
        return faceContainer;
    }

    public LinearLayout getInputBoxView() {
        return faceContainer;
    }

    public boolean isFaceShown() {
        return facePanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the face panel and puts the face icon back on the button.
     */
    public void reset() {
        hideFacePanel();
    }

    public void resetInputState() {
        reset();
    }

    public void hideFaceView() {
        reset();
    }

    public void closeFaceBoard() {
        reset();
    }

    public void hideFaceBox() {
        reset();
    }

    @Override
    public void onClick(View v) {
        // Each tap swaps panel and keyboard; the input keeps focus either way so the cursor stays
        // visible.
        if (isFaceShown()) {
            hideFacePanel();
            showKeyboard();
        } else {
            hideKeyboard();
            facePanel.setVisibility(View.VISIBLE);
            faceButton.setImageResource(R.drawable.btn_tb_keyboard1);
        }
        if (editText != null) {
            editText.requestFocus();
        }
    }

    private void hideFacePanel() {
        facePanel.setVisibility(View.GONE);
        faceButton.setImageResource(R.drawable.ic_chat_face1);
    }

    private void showKeyboard() {
        if (editText == null) {
            return;
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even though the tap landed on the face button rather than
        // on the input.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard() {
        if (editText == null) {
            return;
        }
        // ADJUST_NOTHING keeps the page still while the panel takes the keyboard's place.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void buildFacePages(ViewPager pager) {
        List<GridView> pages = new ArrayList<>();
        // Rounds up so a partial last page still gets a grid; for example 105 emoji make 6 pages.
        int pageCount = (int) Math.ceil(ChatUtil.EMOJI_ARRAY.size() / (double) PAGE_SIZE);
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) View.inflate(activity, R.layout.chat_face_grid, null);
            gridView.setAdapter(new EmojiGridAdapter(activity, i, PAGE_SIZE));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cell's tag, parsed as an int, is the image resource onFaceClick uses to
                    // look up the emoji name.
                    onFaceClick(parent, position, Integer.parseInt(view.getTag().toString()));
                }
            });
            pages.add(gridView);
        }
        pager.setAdapter(new ChatFacePageAdapter(pages));
        final ImageView[] dots = new ImageView[pageCount];
        // Dots are made only when there is more than one page. Otherwise the array stays full of
        // nulls, which the page listener skips.
        for (int i = 0; pageCount > 1 && i < pageCount; i++) {
            dots[i] = new ImageView(activity);
            dots[i].setImageResource(i == 0 ? R.drawable.indicator_chat_face_selector : R.drawable.indicator_chat_face_normal);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtil.dp2px(5), DeviceUtil.dp2px(5));
            if (i > 0) {
                lp.leftMargin = DeviceUtil.dp2px(8);
            }
            indicatorGroup.addView(dots[i], lp);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dots.length; i++) {
                    if (dots[i] != null) {
                        // Only the dot for the selected page uses the selected drawable.
                        dots[i].setImageResource(i == position ? R.drawable.indicator_chat_face_selector : R.drawable.indicator_chat_face_normal);
                    }
                }
            }
        });
    }

    /**
     * Inserts the emoji at the cursor; the page's last cell deletes a whole emoji tag or one
     * character before the cursor.
     */
    private void onFaceClick(AdapterView<?> parent, int position, int imgRes) {
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        int cursor = editText.getSelectionStart();
        if (position == parent.getCount() - 1) {
            // A cursor at the start, or a negative selection start, leaves nothing to delete.
            if (cursor <= 0) {
                return;
            }
            String before = editable.toString().substring(0, cursor);
            int tagStart = before.lastIndexOf("[");
            // When the text from the last '[' up to the cursor is exactly one of emojiNames, the
            // whole tag goes; otherwise only the single character before the cursor does.
            if (tagStart != -1 && emojiNameList.contains(before.substring(tagStart))) {
                editable.delete(tagStart, cursor);
            } else {
                editable.delete(cursor - 1, cursor);
            }
        } else {
            // The cell's image resource gives an index in ChatUtil.EMOJI_ARRAY, and the same index
            // selects the name in emojiNames. That name is inserted at the cursor as
            // SmileyParser's spanned text.
            editable.insert(cursor, SmileyParser.getInstance().addSmileySpans3(emojiNames[ChatUtil.EMOJI_ARRAY.indexOf(imgRes)]));
        }
    }
}
