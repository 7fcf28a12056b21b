/*
 * Searches public accounts by name and lists the results, with a button on each row to subscribe
 * to an account or open its chat. Every change to the search text posts request 1 with the trimmed
 * text and the "from" extra. networkCallBack hands the parsed list to the handler, which fills the
 * adapter's list or shows the empty view. A row button in state 2 posts request 2 through
 * attentionAccount, which records selectedPosition. On success, that response saves the account
 * locally, updates the row, posts two events and opens the chat, while PublicAccountEvent messages
 * keep row states and counts in step with subscription changes.
 */
package com.dorravex.OAConnect.ui.noattentionpublic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.manager.json.PublicAccountParser;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.eventbus.domain.PublicAccountEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.PublicAccountUpdateEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.im.PublicChatActivity;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.ExpandableTextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ※ 未关注公众号搜索
 */
public class SearchPublicActivity extends BaseNetWorkActivity {
    private EditText searchEdit;
    private ListView listView;
    private ImageView clearIcon;
    private PublicAccountAdapter adapter;
    private List<PublicAccountModel> accountList;
    /**
     * Replaced in onCreate by the intent's "from" extra and sent as the "attention" attribute of
     * every search request.
     */
    private String fromSource = "";
    /**
     * Row whose subscribe request is in flight. attentionAccount sets it and case 2 of
     * networkCallBack reads it, and it stays -1 until the first subscribe click.
     */
    private int selectedPosition = -1;
    private ImageView promptIcon;
    private CommonEmptyView emptyView;
    private RelativeLayout listLayout;


    /**
     * Gets the parsed list that networkCallBack posts as msg.obj. A non-empty list replaces the
     * rows, an empty list shows the no-data text, and null puts the screen back into the prompt
     * state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<PublicAccountModel> model = (List<PublicAccountModel>) msg.obj;
            if (model != null) {
                if (model.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    // Clearing and refilling keeps the same list object that the adapter and the
                    // click handlers index into, so notifyDataSetChanged is enough to redraw.
                    accountList.clear();
                    accountList.addAll(model);
                    adapter.notifyDataSetChanged();
                } else {
                    emptyView.setEmptyText(getString(R.string.search_public_no_data));
                    emptyView.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }
            } else {
                // Same visibility state as when the search text is emptied: only the prompt icon
                // is shown.
                clearIcon.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                promptIcon.setVisibility(View.VISIBLE);
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_public_layout);
        // Read before initViews so that fromSource is set before any text change can start a
        // search.
        fromSource = this.getIntent().getStringExtra("from");
        initViews();
        // The list and adapter are created here, after initViews, and the adapter reads
        // accountList directly.
        accountList = new ArrayList<PublicAccountModel>();
        adapter = new PublicAccountAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    private void initViews() {
        initTitleBar(getResources().getString(R.string.chat_list_search), null);
        listView = (ListView) findViewById(R.id.listview);
        searchEdit = (EditText) findViewById(R.id.bar_serach_edit);
        clearIcon = (ImageView) findViewById(R.id.bar_serach_del);
        promptIcon = (ImageView) findViewById(R.id.iv_search_prompt);
        listLayout = (RelativeLayout) findViewById(R.id.layout);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        bindListeners();
    }

    /**
     * Runs on every text change, so typing "ab" sends one request for "a" and then one for "ab".
     * clearAllTask runs before each post, and nothing is sent when the network is down apart from
     * a toast.
     */
    private synchronized void searchAccounts() {
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            clearAllTask();
            JsonObject attrs = new JsonObject();
            attrs.addProperty("attention", fromSource);
            attrs.addProperty("accountName", searchEdit.getText().toString().trim());
            // Request code 1 sends the response to case 1 of networkCallBack.
            httpPost(1, "", ResponseParser.buildRequest("007013", 1, attrs, null));
            MyLogUtil.i(ResponseParser.buildRequest("007013", 1, attrs, null) + "");
        } else {
            ToastUtil.showToastShort(getString(R.string.net_error));
        }
    }

    private void bindListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text starts a search, including text made only of spaces.
                // searchAccounts trims that text, so "  " is sent as an empty accountName.
                if (s.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                    searchAccounts();
                } else {
                    // Emptied text resets the screen to the prompt and hides both the results and
                    // the empty view.
                    clearAllTask();
                    clearIcon.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    promptIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged with length 0, which performs the
                // reset in that branch.
                searchEdit.setText("");
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Keeps the click from indexing past the rows the adapter holds.
                if (position < accountList.size()) {
                    Intent intent = new Intent(mContext, PublicAccountDetailActivity.class);
                    intent.putExtra("accountId", accountList.get(position).getaccount_accountid());
                    intent.putExtra("from", "列表");//从列表进入
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Type 3 marks the matching row as state 2 and lowers its count by one without going below
     * zero: "5" becomes "4", and "1", "0" or an empty count become "0". Type 0 marks the row as
     * state 1 and raises its count: "5" becomes "6" and an empty count becomes "1". Other types
     * are ignored.
     */
    public void onEventMainThread(PublicAccountEvent event) {
        if (event.type == 3) {
            MyLogUtil.i(event.mid + "---------------------------id");
            PublicAccountModel model = new PublicAccountModel();
            model.setaccount_accountid(event.mid);
            // The row is found with indexOf on a model carrying only the id, so matching depends
            // on PublicAccountModel.equals. Ids not in the current results give -1 and change
            // nothing.
            event.position = accountList.indexOf(model);
            MyLogUtil.i(event.position + "---------------------------position");
            if (event.position >= 0) {
                accountList.get(event.position).setaccount_state(2);
                if (!TextUtils.isEmpty(accountList.get(event.position).getAccount_attentionCount())) {
                    // Counts of 1 or less go straight to "0", so the count never turns negative.
                    if (Integer.parseInt(accountList.get(event.position).getAccount_attentionCount())>1) {
                        accountList.get(event.position).setAccount_attentionCount((Integer.parseInt(accountList.get(event.position).getAccount_attentionCount()) - 1) + "");
                    }else {
                        accountList.get(event.position).setAccount_attentionCount("0");
                    }
                } else {
                    accountList.get(event.position).setAccount_attentionCount("0");
                }
                adapter.notifyDataSetChanged();
            }
        } else if (event.type == 0) {
            MyLogUtil.i(event.mid + "---------------------------id");
            PublicAccountModel model = new PublicAccountModel();
            model.setaccount_accountid(event.mid);
            event.position = accountList.indexOf(model);
            MyLogUtil.i(event.position + "---------------------------index");
            // Rows already in state 1 are skipped, so a second type-0 event for the same account
            // does not raise the count again.
            if (event.position >= 0 && accountList.get(event.position).getaccount_state() != 1) {
                accountList.get(event.position).setaccount_state(1);
                if (!TextUtils.isEmpty(accountList.get(event.position).getAccount_attentionCount())) {
                    accountList.get(event.position).setAccount_attentionCount((Integer.parseInt(accountList.get(event.position).getAccount_attentionCount()) + 1) + "");
                } else {
                    accountList.get(event.position).setAccount_attentionCount("1");
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Request code 1 is a search and code 2 is a subscribe. A non-zero response code shows the
        // server message as a toast.
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    // The prompt is hidden as soon as any successful search response arrives,
                    // before the handler decides between list and empty view.
                    promptIcon.setVisibility(View.GONE);
                    JsonArray array = message.response.domains.get("publicAccountList").getAsJsonArray();
                    List<PublicAccountModel> model = PublicAccountParser.getInstance().parseAccountList(array);
                    // The list is passed through the handler, and all view changes for search
                    // results happen in handleMessage.
                    handler.obtainMessage(0, model).sendToTarget();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    // The saved account gets an order one above the current maximum. For example,
                    // a maximum of 7 saves it with order 8, and its force time is set to now.
                    int max = PublicAccountDao.getInstance().maxOrder();
                    JsonObject domains = message.response.domains;
                    JsonObject publicObj = domains.get("publicAccount").getAsJsonObject();
                    JsonArray menuList = domains.get("menulist").getAsJsonArray();
                    PublicAccountModel netPublicModel = PublicAccountParser.getInstance().parseAccount(publicObj, menuList);
                    netPublicModel.setaccount_state(1);
                    netPublicModel.setaccount_order(max + 1);//置前
                    netPublicModel.setaccount_forceTime(System.currentTimeMillis());//置前
                    PublicAccountDao.getInstance().save(netPublicModel);//本地数据库添加订阅后的对象
                    // selectedPosition indexes the rows as they stood when the button was clicked,
                    // so the list is expected to be unchanged since then.
                    accountList.get(selectedPosition).setaccount_state(1);
                    if (!TextUtils.isEmpty(accountList.get(selectedPosition).getAccount_attentionCount())) {
                        accountList.get(selectedPosition).setAccount_attentionCount((Integer.parseInt(accountList.get(selectedPosition).getAccount_attentionCount()) + 1) + "");
                    } else {
                        accountList.get(selectedPosition).setAccount_attentionCount("1");
                    }
                    adapter.notifyDataSetChanged();
                    // After the row and the local record are updated, a PublicAccountEvent and a
                    // PublicAccountUpdateEvent(true) are posted to the default EventBus, and then
                    // the chat for the account is opened.
                    EventBus.getDefault().post(new com.dorravex.OAConnect.model.eventbus.domain.PublicAccountEvent(accountList.get(selectedPosition).getaccount_accountid(), "", new Date(), 0, -1));
                    EventBus.getDefault().post(new PublicAccountUpdateEvent(true));

                    Intent in = new Intent(mContext, PublicChatActivity.class);
                    in.putExtra("accountId", accountList.get(selectedPosition).getaccount_accountid());
                    in.putExtra("account_position", selectedPosition);
                    startActivity(in);
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }

    /**
     * Stores the row position for case 2 and posts request 2 with the account id. Unlike the
     * search, it passes the progress_add string to httpPost.
     */
    private void attentionAccount(String accounId, int position) {
        selectedPosition = position;
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("accountId", accounId);
        httpPost(2, mContext.getResources().getString(R.string.progress_add), ResponseParser.buildRequest("007010", 1, attrsObj, null));
    }

    private class PublicAccountAdapter extends BaseAdapter {
        /**
         * Shared by all rows and passed with each position to ExpandableTextView.setText, so
         * per-row state is keyed by list position rather than by the recycled view.
         */
        private final SparseBooleanArray checkedStates;


        public PublicAccountAdapter() {
            checkedStates = new SparseBooleanArray();
        }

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
            // The position doubles as the id, so ids are not stable across new searches.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then reused through the ViewHolder stored as the view's
            // tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.public_no_item, null);
                viewHolder = new ViewHolder();
                viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.imageview);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.text1);
                viewHolder.attentionView = (TextView) convertView.findViewById(R.id.text2);
                viewHolder.introView = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
                viewHolder.actionButton = (Button) convertView.findViewById(R.id.button);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //圖標
            GlideUtils.loadRoundImage(accountList.get(position).getaccount_mainico(), R.drawable.public_account_test_ico, Utils.dip2px(mContext, 48), Utils.dip2px(mContext, 48), viewHolder.avatarView);

            // The name and, below, the intro are passed through StringUtil.ComparatorString along
            // with the current trimmed query, so rows redraw against whatever text the box holds
            // at bind time.
            Spanned spanned = StringUtil.ComparatorString(accountList.get(position).getaccount_name(), searchEdit.getText().toString().trim(), "");
            viewHolder.titleView.setText(spanned);
            viewHolder.attentionView.setText(accountList.get(position).getAccount_attentionCount() + "个关注");

            Spanned spanned2 = StringUtil.ComparatorString(accountList.get(position).getaccount_intro(), searchEdit.getText().toString().trim(), "");
            viewHolder.introView.setText(spanned2, checkedStates, position);


            // Only states 2 and 1 set the button text. A row in any other state keeps the text
            // from the row this view last showed.
            if (accountList.get(position).getaccount_state() == 2) {
                viewHolder.actionButton.setText(getResources().getString(R.string.public_guanzhu));
            } else if (accountList.get(position).getaccount_state() == 1) {
                viewHolder.actionButton.setText(getResources().getString(R.string.public_open));
            }


            // A new listener is attached on every bind so that the click uses this row's position,
            // not the one captured when the view was first inflated.
            viewHolder.actionButton.setOnClickListener(new AttentionClickListener(position, viewHolder));
            return convertView;
        }

        class ViewHolder {
            ImageView avatarView; //圖標
            TextView titleView;//標題
            TextView attentionView; //關注數
            ExpandableTextView introView; //公眾號簡介
            Button actionButton;//关注、打开
        }

        class AttentionClickListener implements View.OnClickListener {
            private int position;
            private ViewHolder holder;

            public AttentionClickListener(int position, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            public void onClick(View view) {
                // The click acts only if it came from the row's action button. State 2 subscribes
                // through attentionAccount, and state 1 opens the chat directly with the same
                // extras that case 2 uses.
                if (view.getId() == holder.actionButton.getId()) {
                    if (accountList.get(position) != null) {
                        if (accountList.get(position).getaccount_state() == 2) {
                            attentionAccount(accountList.get(position).getaccount_accountid(), position);
                        } else if (accountList.get(position).getaccount_state() == 1) {
                            Intent in = new Intent(mContext, PublicChatActivity.class);
                            in.putExtra("accountId", accountList.get(position).getaccount_accountid());
                            in.putExtra("account_position", position);
                            startActivity(in);
                        }
                    }
                }
            }
        }
    }

    /**
     * The soft keyboard for the search box is hidden after the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.hideSoftInputEditText(mContext, searchEdit);
    }
}
