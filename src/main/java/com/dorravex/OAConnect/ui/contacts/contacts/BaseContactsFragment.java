/*
 * Lists the logged-in user's friends under a header of entry rows, with a letter bar for jumping
 * and a search that swaps in a second list. onCreateView inflates the layout once, and initUI
 * wires the views and listeners. onResume reloads friends from ContactsDao while logged in, and
 * loadContacts rebuilds letterIndex from the same contacts list the adapter shows. The letter bar
 * and item clicks both rely on the header taking list position 0. Typing shows searchList in place
 * of the main list, and clearing the text brings the main list back.
 */
package com.dorravex.OAConnect.ui.contacts.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.ContactListAdapter;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.AddFriendsDao;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.ui.contacts.AddNewFriendsActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.contacts.Contacts_SearchMainActivity;
import com.dorravex.OAConnect.ui.contacts.PhoneContactsActivity;
import com.dorravex.OAConnect.ui.contacts.notice.NoticeMessageActivity;
import com.dorravex.OAConnect.ui.control.ShowView;
import com.dorravex.OAConnect.ui.fragment.BaseFragment;
import com.dorravex.OAConnect.ui.group.MyChatRoomActivity;
import com.dorravex.OAConnect.ui.register.RegisterActivity;
import com.dorravex.OAConnect.util.RegexUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人列表：新的朋友、群聊、手机联系人入口，按拼音排序的好友（右侧字母索引）和本地搜索。
 * Subclasses adjust the views in initUI; the logged-out placeholder is view_unlogin and the
 * contact content main_relative.
 */
public class BaseContactsFragment extends BaseFragment implements View.OnClickListener {
    protected View view_unlogin;
    protected RelativeLayout main_relative;
    protected ListView contactList;
    protected ListView searchList;
    protected EditText searchEdit;
    protected ShowView letterView;
    protected TextView overlayText;
    protected TextView newFriendCount;

    /**
     * Shared with contactAdapter and cleared and refilled in place, so the adapter and click
     * positions see the same rows; replacing the object would detach them.
     */
    private List<Contacts_Model> contacts = new ArrayList<Contacts_Model>();
    private List<Contacts_Model> searchResults = new ArrayList<Contacts_Model>();
    /**
     * Maps an uppercase letter or "#" to the index in contacts of its first friend, without the
     * header offset.
     */
    private HashMap<String, Integer> letterIndex = new HashMap<String, Integer>();
    private ContactListAdapter contactAdapter;
    private ContactListAdapter searchAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in the inherited field, so later calls reuse it and initUI
        // runs only once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_contacts, container, false);
            initUI(view);
        }
        breakParent();
        return view;
    }

    public void initUI(View v) {
        // The title bar's right button opens the contact search screen through onClick.
        initTitleBar(getString(R.string.contacts_title), R.drawable.contacts_add_friend_icon);
        bar_right.setOnClickListener(this);
        view_unlogin = v.findViewById(R.id.contacts_not_login_layout);
        main_relative = (RelativeLayout) v.findViewById(R.id.main_relative);
        contactList = (ListView) v.findViewById(R.id.lv_contacts);
        searchList = (ListView) v.findViewById(R.id.lv_contacts_search);
        searchEdit = (EditText) v.findViewById(R.id.et_contacts_search);
        letterView = (ShowView) v.findViewById(R.id.lvShowListView);
        overlayText = (TextView) v.findViewById(R.id.tv_contacts_overlay);
        ((Button) v.findViewById(R.id.registor_sumit_btn)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.login_sumit_btn)).setOnClickListener(this);

        View header = LayoutInflater.from(mContext).inflate(R.layout.contacts_list_head, contactList, false);
        header.findViewById(R.id.rl_contacts_notice).setOnClickListener(this);
        header.findViewById(R.id.rl_contacts_new_friend).setOnClickListener(this);
        header.findViewById(R.id.rl_contacts_group).setOnClickListener(this);
        header.findViewById(R.id.rl_contacts_phone).setOnClickListener(this);
        newFriendCount = (TextView) header.findViewById(R.id.tv_contacts_new_friend_count);
        // The header is list position 0, so contact i sits at position i + 1.
        contactList.addHeaderView(header);
        contactAdapter = new ContactListAdapter(mContext);
        contactAdapter.setData(contacts, "");
        contactList.setAdapter(contactAdapter);
        searchAdapter = new ContactListAdapter(mContext);
        searchAdapter.setData(searchResults, "lable");
        searchList.setAdapter(searchAdapter);

        letterView.setTextView(overlayText);
        letterView.setOnTouchingLetterChangedListener(new ShowView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if ("#".equals(s)) {
                    // "#" scrolls to position 0, the header row.
                    contactList.setSelection(0);
                } else if (letterIndex.get(s) != null) {
                    // Adds one for the header: if the first B friend is at index 3, the list
                    // scrolls to position 4. Letters with no friend do nothing.
                    contactList.setSelection(letterIndex.get(s) + 1);
                }
            }
        });
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and opens nothing; row p is contacts index p - 1.
                if (position > 0) {
                    openContact(contacts.get(position - 1));
                }
            }
        });
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openContact(searchResults.get(position));
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input of only spaces counts as empty and brings back the
                // full list.
                searchContacts(s.toString().trim());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged out, nothing reloads and the lists keep what they already held.
        if (isLogin()) {
            loadContacts();
        }
    }

    /**
     * 读取本地好友，建立首字母到首个位置的索引
     */
    private void loadContacts() {
        contacts.clear();
        contacts.addAll(ContactsDao.getInstance().findJoinedContacts());
        letterIndex.clear();
        // Only the first index for each letter is kept, so the bar jumps to the start of a run
        // when friends come sorted by spell; for example, spells anna, bob, ben give A at 0 and B
        // at 1.
        for (int i = 0; i < contacts.size(); i++) {
            String letter = getLetter(contacts.get(i).getFullSpell());
            if (!letterIndex.containsKey(letter)) {
                letterIndex.put(letter, i);
            }
        }
        contactAdapter.setData(contacts, "");
        int unread = AddFriendsDao.getInstance().countUnread();
        // The badge shows only when AddFriendsDao reports a positive unread count.
        newFriendCount.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        newFriendCount.setText(String.valueOf(unread));
    }

    private void searchContacts(String key) {
        // An empty key shows the full list again but leaves searchResults as they were.
        if (TextUtils.isEmpty(key)) {
            searchList.setVisibility(View.GONE);
            contactList.setVisibility(View.VISIBLE);
            return;
        }
        searchResults.clear();
        // Each search replaces the earlier results rather than narrowing them.
        searchResults.addAll(ContactsDao.getInstance().findNonAlphabetic(key));
        searchAdapter.setData(searchResults, "lable");
        contactList.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
    }

    private String getLetter(String str) {
        // Null or blank spells are grouped under "#".
        if (str == null || str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().charAt(0);
        // Only a first character that RegexUtil.charIsLetter accepts becomes an uppercase key; any
        // other character goes under "#".
        return RegexUtil.charIsLetter(c) ? String.valueOf(c).toUpperCase() : "#";
    }

    private void openContact(Contacts_Model model) {
        Intent intent = new Intent(mContext, ContactInfoActivity.class);
        // ContactInfoActivity receives the archive id and jid, whichever list the contact was
        // picked from.
        intent.putExtra("archiveId", model.getArchiveId());
        intent.putExtra("jid", model.getJid());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Handles the title-bar button, the four header rows and the two logged-out buttons; login
        // goes through the inherited toLoginActivity.
        switch (v.getId()) {
            case R.id.bar_right:
                startActivity(new Intent(mContext, Contacts_SearchMainActivity.class));
                break;
            case R.id.rl_contacts_notice:
                startActivity(new Intent(mContext, NoticeMessageActivity.class));
                break;
            case R.id.rl_contacts_new_friend:
                startActivity(new Intent(mContext, AddNewFriendsActivity.class));
                break;
            case R.id.rl_contacts_group:
                startActivity(new Intent(mContext, MyChatRoomActivity.class));
                break;
            case R.id.rl_contacts_phone:
                startActivity(new Intent(mContext, PhoneContactsActivity.class));
                break;
            case R.id.registor_sumit_btn:
                startActivity(new Intent(mContext, RegisterActivity.class));
                break;
            case R.id.login_sumit_btn:
                toLoginActivity();
                break;
        }
    }
}
