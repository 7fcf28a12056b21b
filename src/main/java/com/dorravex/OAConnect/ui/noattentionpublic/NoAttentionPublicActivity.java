/*
 * Lists the public accounts the user does not yet follow and lets each be followed in place.
 * loadAccounts sends 110001 as request 1, and networkCallBack fills accountList or shows an empty
 * or error state; CommonEmptyView retries on tap. The follow button sends 007010 as request 2 for
 * pendingPosition. On success it saves the account in PublicAccountDao, drops its row, posts
 * PublicAccountUpdateEvent and sets followChanged, which onBackPressed turns into result 205.
 */
package com.dorravex.OAConnect.ui.noattentionpublic;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.manager.json.PublicAccountParser;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.eventbus.domain.im.PublicAccountUpdateEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.ExpandableTextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部未关注的公共号（110001），可直接关注（007010）或进入搜索。Result 205 tells the caller that
 * an account was followed here.
 */
public class NoAttentionPublicActivity extends BaseNetWorkActivity {
    private ListView listView;
    private CommonEmptyView emptyView;
    private PublicAccountAdapter adapter;
    private List<PublicAccountModel> accountList = new ArrayList<PublicAccountModel>();
    /**
     * The caller's from extra, passed unchanged to the search screen.
     */
    private String fromSource;
    /**
     * Only one index is kept, so a second follow tapped before the first response overwrites it,
     * and the row removed on success is the later one.
     */
    private int pendingPosition = -1;
    private boolean followChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_attention_public_layout);
        fromSource = getIntent().getStringExtra("from");
        initTitleBar(getString(R.string.no_attention_public_title), null);
        listView = (ListView) findViewById(R.id.listview);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        adapter = new PublicAccountAdapter();
        listView.setAdapter(adapter);
        findViewById(R.id.rl_search_public).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchPublicActivity.class);
                intent.putExtra("from", fromSource);
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PublicAccountDetailActivity.class);
                // The detail screen is given the account id and row position, and no result is
                // awaited.
                intent.putExtra("accountId", accountList.get(position).getaccount_accountid());
                intent.putExtra("from", "列表");
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                loadAccounts();
            }
        });
        loadAccounts();
    }

    /**
     * The empty view doubles as the loading indicator, and the list stays hidden until rows
     * arrive.
     */
    private void loadAccounts() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();
        listView.setVisibility(View.GONE);
        // Request code 1 is the list load and 2 is a follow, as matched in networkCallBack.
        httpPost(1, null, ResponseParser.buildRequest("110001", 1, null, null));
    }

    private void followAccount(int position) {
        pendingPosition = position;
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("accountId", accountList.get(position).getaccount_accountid());
        httpPost(2, getString(R.string.progress_add), ResponseParser.buildRequest("007010", 1, attrsObj, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    JsonObject domains = message.response.domains;
                    // The list is cleared first, so a response without infos leaves it empty and
                    // shows the empty message.
                    accountList.clear();
                    if (domains != null && domains.has("infos")) {
                        accountList.addAll(PublicAccountParser.getInstance().parseList(domains.getAsJsonArray("infos")));
                    }
                    adapter.notifyDataSetChanged();
                    if (accountList.isEmpty()) {
                        emptyView.showEmpty(getString(R.string.no_attention_public_empty));
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Shows the error state; tapping it calls loadAccounts again.
                    emptyView.showError();
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    JsonObject domains = message.response.domains;
                    // The followed account is rebuilt locally from the response's publicAccount
                    // and menulist.
                    JsonObject publicObj = domains.get("publicAccount").getAsJsonObject();
                    JsonArray menuArray = domains.get("menulist").getAsJsonArray();
                    PublicAccountModel model = PublicAccountParser.getInstance().parseModel(publicObj, menuArray);
                    model.setaccount_state(1);
                    // The new account is placed after every stored one; for example, with a
                    // maximum order of 4 it gets 5.
                    model.setaccount_order(PublicAccountDao.getInstance().maxOrder() + 1);
                    model.setaccount_forceTime(System.currentTimeMillis());
                    PublicAccountDao.getInstance().save(model);
                    // Removal goes by index, through the int overload of remove.
                    accountList.remove(pendingPosition);
                    adapter.notifyDataSetChanged();
                    followChanged = true;
                    // Other screens learn from this event that the followed list changed.
                    EventBus.getDefault().post(new PublicAccountUpdateEvent(true));
                    ToastUtil.showToastShort(R.string.public_follow_success);
                    // After the last account is followed, the list is swapped for the empty
                    // message.
                    if (accountList.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.showEmpty(getString(R.string.no_attention_public_empty));
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Result 205 is set only if at least one follow succeeded; otherwise the default result
        // stands.
        if (followChanged) {
            setResult(205);
        }
        super.onBackPressed();
    }

    private class PublicAccountAdapter extends BaseAdapter {
        /**
         * Stores each row's expanded state by position and is handed to ExpandableTextView, so
         * recycled rows show the state of their own position.
         */
        private final SparseBooleanArray checkedStates = new SparseBooleanArray();

        @Override
        public int getCount() {
            return accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflated rows are reused through the ViewHolder stored in the tag, so findViewById
            // runs only once per row view.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.public_no_item, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.titleView = (TextView) convertView.findViewById(R.id.text1);
                holder.attentionView = (TextView) convertView.findViewById(R.id.text2);
                holder.introView = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
                holder.followButton = (Button) convertView.findViewById(R.id.button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PublicAccountModel account = accountList.get(position);
            GlideUtils.loadRoundImage(account.getaccount_mainico(), R.drawable.public_account_test_ico, 5,
                    Utils.dip2px(mContext, 48), Utils.dip2px(mContext, 48), holder.iconView);
            holder.titleView.setText(account.getaccount_name());
            // A null count leaves the line blank; otherwise it reads, for example, 12个关注.
            holder.attentionView.setText(account.getAccount_attentionCount() == null ? ""
                    : account.getAccount_attentionCount() + "个关注");
            holder.introView.setText(account.getaccount_intro(), checkedStates, position);
            holder.followButton.setText(getString(R.string.public_guanzhu));
            // A new listener is set on every bind, so a recycled row follows the position it now
            // shows.
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followAccount(position);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
            TextView titleView;
            TextView attentionView;
            ExpandableTextView introView;
            Button followButton;
        }
    }
}
