/*
 * Lists the stored history of shake results and lets the user clear it or open an entry. The
 * records are loaded once from ShakeAShakeModelDaoUtil in onCreate and shared with the list
 * adapter, so clearing that list and notifying the adapter empties the screen before the stored
 * rows are deleted. Tapping a row opens either a contact page or a web page, depending on the
 * record's type.
 */
package com.dorravex.OAConnect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.ShakeListAdapter;
import com.dorravex.OAConnect.manager.dao.shake.ShakeAShakeModelDaoUtil;
import com.dorravex.OAConnect.model.circle.shake.ShakeAShakeModel;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.view.CommonEmptyView;

import java.util.List;

public class ShakeFriendsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private CommonEmptyView emptyView;
    private List<ShakeAShakeModel> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_friend_layout);
        initTitleBarBtn("摇到的历史", "清空");
        listView = (ListView) findViewById(R.id.listview);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        listView.setEmptyView(emptyView);
        emptyView.setEmptyText(getString(R.string.shake_no_friends));
        listView.setOnItemClickListener(this);
        // Loaded once here; the adapter is given this same list, which the clear action empties in
        // place.
        records = ShakeAShakeModelDaoUtil.getInstance().queryAll();
        final ShakeListAdapter adapter = new ShakeListAdapter(mContext, records);
        listView.setAdapter(adapter);
        bar_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogHelper.showChoice(mContext, R.string.clear_shake_friend, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Clears the in-memory list and refreshes the adapter so the empty view
                        // appears, then deletes every stored record.
                        records.clear();
                        adapter.notifyDataSetChanged();
                        ShakeAShakeModelDaoUtil.getInstance().deleteAll();
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Type 1 opens the contact page by dataid, type 2 opens the web view with url, and any
        // other type does nothing.
        if (records.get(position).type == 1) {
            Intent intent = new Intent(ShakeFriendsActivity.this, ContactInfoActivity.class);
            intent.putExtra("archiveId", records.get(position).dataid);
            startActivity(intent);
        } else if (records.get(position).type == 2) {
            Intent intent = new Intent(ShakeFriendsActivity.this, WebViewActivity.class);
            intent.putExtra("url", records.get(position).url);
            startActivity(intent);
        }
    }
}
