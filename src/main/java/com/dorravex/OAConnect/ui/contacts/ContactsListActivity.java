/*
 * Hosts BaseContactsFragment in the fl_contacts_list container as the screen's only content.
 */
package com.dorravex.OAConnect.ui.contacts;

import android.os.Bundle;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.ui.contacts.contacts.BaseContactsFragment;

/**
 * 联系人（消息页右上角的通讯录按钮）：承载联系人列表页面。
 */
public class ContactsListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        // Adds the fragment only on first creation; after a recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_contacts_list, new BaseContactsFragment())
                    .commit();
        }
    }
}
