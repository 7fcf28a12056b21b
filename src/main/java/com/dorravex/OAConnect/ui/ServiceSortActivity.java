/*
 * Lets the user drag the subscribed public accounts into a new order and saves that order on back.
 * loadSortList reads the same state "1" rows as the grid screen into accounts and builds a
 * parallel funcs list for display. drop moves the same index in both lists, so position i in each
 * always names the same account. onBackPressed writes accounts through updateOrders and returns
 * result 200 with "i1" set to orderChanged, which the caller uses to decide whether to reload.
 */
package com.dorravex.OAConnect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.model.FuncBean;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.dragsort.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class ServiceSortActivity extends BaseActivity {

    private DragSortListView listView;
    private SortAdapter adapter;
    private ArrayList<FuncBean> funcs;
    private List<PublicAccountModel> accounts;
    private String selectedAccountId;
    /**
     * Set true by any drag movement in onPositionChanged, even if the item is dropped back where
     * it started.
     */
    private boolean orderChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_sort);
        // Account id of the item long-pressed on the grid screen, used to scroll to its row.
        selectedAccountId = getIntent().getStringExtra("i1");
        initTitleBar(getString(R.string.service_sort_title), null);
        loadSortList();
    }

    private void loadSortList() {
        funcs = new ArrayList<FuncBean>();
        accounts = new ArrayList<PublicAccountModel>();
        accounts = PublicAccountDao.getInstance().queryVisibleByState("1");
        for (PublicAccountModel account : accounts) {
            FuncBean func = new FuncBean();
            func.accountid = account.getaccount_accountid();
            func.type = 1;
            func.title = account.account_name;
            func.iconPath = account.account_mainico;
            funcs.add(func);
        }
        adapter = new SortAdapter();
        listView = (DragSortListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setDropListener(adapter);
        FuncBean func = new FuncBean(selectedAccountId);
        // indexOf gives -1 when no row matches.
        int selectedItemPossition = funcs.indexOf(func);
        listView.setSelection(selectedItemPossition);
    }

    @Override
    public void onBackPressed() {
        // The order of accounts is saved on every back press, whether or not anything moved.
        PublicAccountDao.getInstance().updateOrders(accounts);
        Intent in = new Intent();
        in.putExtra("i1", orderChanged);
        setResult(200, in);
        super.onBackPressed();
    }

    private class SortAdapter extends BaseAdapter implements DragSortListView.DropListener,
            DragSortListView.DragPositionListener {

        @Override
        public Object getItem(int position) {
            return getFunc(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FuncBean func = funcs.get(position);
            SortItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.service_sort_item, null);
                holder = new SortItemHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.titleView = (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(holder);
            } else {
                holder = (SortItemHolder) convertView.getTag();
            }

            if (func.iconPath == null || func.iconPath.trim().equals("")) {
                // A blank icon path is replaced with the text "null" in the FuncBean itself, so
                // later binds see that replacement.
                func.iconPath = "null";
            }
            GlideUtils.loadRoundImage(func.iconPath, R.drawable.public_account_test_ico, 5, Utils.dip2px(mContext, 36), Utils.dip2px(mContext, 36), holder.iconView);

            holder.titleView.setText(func.title);
            return convertView;
        }

        @Override
        public int getCount() {
            return funcs.size();
        }

        public FuncBean getFunc(int position) {
            return funcs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void drop(int from, int to) {
            // Example: dropping from 0 to 2 in [A,B,C] removes A and inserts it at index 2, giving
            // [B,C,A]; accounts receives the same move to stay aligned with funcs.
            if (from != to) {
                FuncBean item = funcs.remove(from);
                funcs.add(to, item);
                adapter.notifyDataSetChanged();
                PublicAccountModel item1 = accounts.remove(from);
                accounts.add(to, item1);
            }
            // Restores the plain title after the drag's position title.
            bar_title.setText(getString(R.string.service_sort_title));
        }

        @Override
        public void onPositionChanged(int to) {
            orderChanged = true;
            // Shows the 1-based target slot while dragging: to = 0 displays 1.
            bar_title.setText(String.format(getString(R.string.service_sort_order), to + 1));
        }

        class SortItemHolder {
            ImageView iconView;
            TextView titleView;
        }
    }
}
