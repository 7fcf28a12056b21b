package com.dorravex.OAConnect.ui.contacts.zntcontacts;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.contacts.Contacts_SearchMainActivity;
import com.dorravex.OAConnect.ui.control.ShowView;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseSelectContactsActivity extends BaseNetWorkActivity implements View.OnClickListener, SelectContactsAdapter.ChatInviteCheckboxCheck {
    public ListView contans_lv;
    public ShowView lvShowListView;
    public SelectContactsAdapter adapter;
    public TextView tv_show_letter;
    public TextView nofriends_text;
    public HashMap<String, Integer> alphaIndex = new HashMap<String, Integer>();
    public List<Contacts_Model> allData = new ArrayList<>();
    public List<Contacts_Model> searchData = new ArrayList<>();
    public ArrayList<String> joinedJids = new ArrayList<String>();

    public EditText et_invite;
    public TextView tv_invite_alert;
    public Drawable iconClearEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_invite_fri_v2);
        initView();
        getIntentData();
        initData();
    }

    public void initView() {
        initTitleBarBtn("选择人员", "确定");
        contans_lv = (ListView) findViewById(R.id.chatgroup_contacts_listView);
        contans_lv.setItemsCanFocus(false);
        contans_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvShowListView = (ShowView) findViewById(R.id.lvSingerShowListView);

        LinearLayout nofriends_view = (LinearLayout) findViewById(R.id.nofriends_view);
        nofriends_text = (TextView) findViewById(R.id.nofriends_text);
        contans_lv.setEmptyView(nofriends_view);

        et_invite = (EditText) findViewById(R.id.et_invite);
        iconClearEdit = ContextCompat.getDrawable(mContext, R.drawable.register_delete_ic);

        tv_invite_alert = (TextView) findViewById(R.id.tv_invite_alert);
        tv_invite_alert.setVisibility(View.GONE);

        tv_show_letter = (TextView) findViewById(R.id.tv_show_letter);
        lvShowListView.setTextView(tv_show_letter);

    }

    public void initData() {
        LoadData("");
        setListener();
        getContactsPingYin();
        dealWithData(allData);
    }

    public void setListener() {
        bar_left.setOnClickListener(this);
        bar_btn.setOnClickListener(this);
        bar_btn.setEnabled(false);
        lvShowListView.setOnTouchingLetterChangedListener(new ShowViewListner());
        nofriends_text.setOnClickListener(this);

        contans_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //联系人跳转详情
                TextView tv_jid = (TextView) view.findViewById(R.id.contacts_jid);
                String jid_str = tv_jid.getText().toString();
                Intent intent = new Intent(mContext, ContactInfoActivity.class);
                intent.putExtra("jid", jid_str);
                startActivity(intent);
            }
        });
        adapter.setChatInviteCheckboxCheckListener(this);
        et_invite.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyWords = et_invite.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyWords)) {
                        LoadData(keyWords);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        /**
         * 联系人搜索实时监听
         */
        et_invite.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String editString = et_invite.getText().toString().trim();
                et_invite.setPadding(DeviceUtil.dp2px(10f), 0, DeviceUtil.dp2px(10f), 0);
                if (TextUtils.isEmpty(editString)) {
                    et_invite.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    adapter.setList(joinedJids, allData);
                    lvShowListView.setVisibility(View.VISIBLE);
                } else {
                    et_invite.setCompoundDrawablesWithIntrinsicBounds(null, null, iconClearEdit, null);
                }
            }
        });

        /**
         * 搜索框的删除图片监听
         */
        et_invite.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int curX = (int) event.getX();
                        if (curX > v.getWidth() - 127) {
                            if (!et_invite.getText().toString().equals("")) {
                                et_invite.setText("");
                                et_invite.onTouchEvent(event);
                                searchData.clear();
                                Utils.hideSoftInputEditText(mContext, et_invite);
                                handled = true;
                            }
                        }
                }
                return handled;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                Utils.hideSoftInput(this);
                this.finish();
                break;
            case R.id.bar_btn:
                selectUser();
                break;
            case R.id.nofriends_text:
                Intent intent = new Intent(mContext, Contacts_SearchMainActivity.class);
                startActivity(intent);
                break;
        }
    }

    public abstract void getIntentData();

    public void LoadData(String searchvalue) {
        if (searchvalue != null && searchvalue.equals("")) {
            List<Contacts_Model> Contacts_Model_List = ContactsDao.getInstance().findJoinedContacts();
            this.allData.addAll(Contacts_Model_List);
            adapter = new SelectContactsAdapter(allData);
            adapter.setList(joinedJids, allData);
            contans_lv.setAdapter(adapter);
            setBar_btnEnable(false);
            if (allData.size() == 0) {
                lvShowListView.setVisibility(View.GONE);
                SpannableString nofriend_str = new SpannableString("您还没有好友，去添加好友吧");
                nofriend_str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme)), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nofriends_text.setText(nofriend_str);
                setBar_btnEnable(false);
            }
        } else {
            ContactsDao.getInstance().findNonAlphabetic(searchvalue);
            List<Contacts_Model> Contacts_Model_List = ContactsDao.getInstance().searchByPinyinOrNull(searchvalue, "");
            MyLogUtil.i(initTag() + "---LoadData--searchvalue:" + Contacts_Model_List.size());
            searchData.clear();
            nofriends_text.setText("没有找到相关人员");
            lvShowListView.setVisibility(View.GONE);
            searchData.addAll(Contacts_Model_List);
            adapter.setList(joinedJids, searchData);
        }

    }

    public void getContactsPingYin() {

        if (allData.size() > 0) {
            for (int i = 0; i < allData.size(); i++) {

                String currentStr = getAlpha(allData.get(i).getFullSpell());
                String previewStr = (i - 1) >= 0 ? getAlpha(allData
                        .get(i - 1).getFullSpell()) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = getAlpha(allData.get(i).getFullSpell());
                    alphaIndex.put(name, i);
                }

            }
        }

    }

    public String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式 匹配是否是字母
        if (RegexUtil.charIsLetter(c)) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    public class ShowViewListner implements ShowView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            if (s != null && !s.equals("")) {

                if (alphaIndex.get(s) != null) {
                    int position = alphaIndex.get(s);
                    contans_lv.setSelection(position);
                }

                if (s != null && s.equals("#")) {
                    contans_lv.setSelection(0);
                }

                tv_show_letter.setText(s);
                tv_show_letter.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 显示bar信息
     *
     * @param selectNum 已选人数
     */
    public void showBarInfo(int selectNum) {

        if (selectNum == 0) {
            bar_title.setText("选择人员");
            setBar_btnEnable(false);
        } else {
            bar_title.setText("选择人员(" + selectNum + ")");
            setBar_btnEnable(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置bar_btn是否可点击
     *
     * @param isEnable 是否可点击
     */
    public void setBar_btnEnable(boolean isEnable) {

        if (isEnable) {
            bar_btn.setEnabled(true);
            bar_btn.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
        } else {
            bar_btn.setEnabled(false);
            bar_btn.setTextColor(ContextCompat.getColor(mContext, R.color.cl_gray2));
        }
    }

    public abstract void dealWithData(List<Contacts_Model> Contacts_Model_List);

    protected abstract void selectUser();

}
