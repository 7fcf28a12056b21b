/*
 * Shows the subscribed public accounts as a grid of shortcuts, with a list below it of
 * server-supplied accounts that each have a follow button. loadServices rebuilds the grid from
 * local rows with state "1". It runs at creation, after results from the sort and browse screens,
 * and on every PublicAccountUpdateEvent. Server calls go through httpPost with a numeric request
 * code, and networkCallBack branches on that code: 1 unsubscribes selectedFunc, 2 fills
 * accountList, 3 saves a newly followed account and 4 syncs after a pull-to-refresh. selectedFunc
 * and pendingPosition hold the item picked in the UI until its reply arrives, so each is set
 * before the matching request is posted.
 */
package com.dorravex.OAConnect.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.AppGridAdapter;
import com.dorravex.OAConnect.manager.bll.SessionManager;
import com.dorravex.OAConnect.manager.bll.sync.SyncManager;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.manager.dao.VersionDAO;
import com.dorravex.OAConnect.manager.json.PublicAccountParser;
import com.dorravex.OAConnect.model.FuncBean;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.eventbus.domain.im.PublicAccountUpdateEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.control.ScrollView_GridView;
import com.dorravex.OAConnect.ui.control.ScrollView_ListView;
import com.dorravex.OAConnect.ui.im.PublicChatActivity;
import com.dorravex.OAConnect.ui.noattentionpublic.NoAttentionPublicActivity;
import com.dorravex.OAConnect.util.LaucherUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.ExpandableTextView;
import com.dorravex.OAConnect.view.dialog.FuncMenuDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：我的应用
 */
public class MyAppActivity extends BaseRefreshActivity {
    //services
    private ScrollView_GridView gridView;
    private ScrollView_ListView listView;
    private AppGridAdapter funcAdapter;
    private PublicAccountAdapter publicAdapter;
    private List<FuncBean> funcList;
    private List<PublicAccountModel> accountList;
    /**
     * Set by a long press on a grid item; the menu actions, createShortcut and the code 1 reply
     * all act on whatever it holds when they run.
     */
    private FuncBean selectedFunc;
    private FuncMenuDialog dialog;
    /**
     * -1 means no grid item is highlighted; it holds the long-pressed position while the menu
     * dialog is open and is passed to funcAdapter.setSelectedItem.
     */
    private int selectedPosition = -1;
    private LinearLayout emptyLayout;
    private SyncManager syncManager;

    /**
     * Index in accountList of the row whose follow request (code 3) is in flight; the code 3 reply
     * removes the row at this index.
     */
    private int pendingPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        loadServices();
        // accountList and publicAdapter are created here when the network is up at creation,
        // otherwise by the first code 2 reply.
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            accountList = new ArrayList<>();
            publicAdapter = new PublicAccountAdapter();
            listView.setAdapter(publicAdapter);
            // Request code 2 asks service 110001 for the accounts shown in the lower list;
            // networkCallBack case 2 handles the reply.
            httpPost(2, null, ResponseParser.buildRequest("110001", 1, null, null));
        }
        // Only the code 4 reply uses syncManager, and code 4 is posted only from onRefresh, so
        // creating it after the first request is early enough.
        syncManager = new SyncManager();
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_service_layout;
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        initTitleBarBtn("我的公共号", "查看全部");
        gridView = (ScrollView_GridView) findViewById(R.id.gridview);
        listView = (ScrollView_ListView) findViewById(R.id.listview);
        emptyLayout = (LinearLayout) findViewById(R.id.layout);
        // Only pull-to-refresh is used on this screen; load-more stays off.
        getRefreshLayout().setEnableLoadMore(false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Request code 4: the reply is synced through syncManager, and the refresh indicator is
        // finished either way.
        httpPost(4, null, ResponseParser.buildRequest("007015", 1, null, null));
    }

    //设置监听事件
    private void setListeners() {

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The FuncBean comes from the tag on the item's text view, not from the position
                // argument.
                TextView textView = (TextView) arg1.findViewById(R.id.textview);
                FuncBean func = (FuncBean) textView.getTag();
                // An account no longer in the local table is not opened: it is removed from the
                // grid on tap and a toast reports the service as disabled.
                if (PublicAccountDao.getInstance().existsByAccountId(func.accountid)) {
                    Intent intent = new Intent(mContext, PublicChatActivity.class);
                    intent.putExtra("accountId", func.accountid);
                    startActivity(intent);
                } else {
                    funcList.remove(func);
                    funcAdapter.notifyDataSetChanged();
                    ToastUtil.showToastLong("该服务已被禁用");
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Kept so the adapter can highlight the item while the menu is open; onDismiss
                // sets it back to -1.
                selectedPosition = arg2;
                TextView textView = (TextView) arg1.findViewById(R.id.textview);
                selectedFunc = (FuncBean) textView.getTag();
                // The first flag is true when the account's isforce value is 1. The menu reports
                // the choice by index: 0 sort, 1 desktop shortcut, 2 unsubscribe.
                dialog = new FuncMenuDialog(mContext, selectedFunc.isforce == 1, false, false, new FuncMenuDialog.MenuItemClickListener() {
                    @Override
                    public void onItemSelected(int whichbtn) {
                        switch (whichbtn) {
                            case 0: {//设置排序
                                Intent in = new Intent(mContext, ServiceSortActivity.class);
                                in.putExtra("i1", selectedFunc.accountid);
                                // Request code 100 is shared with the browse screen;
                                // ServiceSortActivity answers with result 200 and its
                                // order-changed flag under "i1".
                                startActivityForResult(in, 100);
                                break;
                            }
                            case 1: {//添加到桌面
                                //判断页面上是否已存在
                                if (!LaucherUtil.isShortCutExist(mContext, selectedFunc.title)) {
                                    if (!TextUtils.isEmpty(selectedFunc.iconPath)) {
                                        // The icon loads asynchronously; iconTarget calls
                                        // createShortcut when the bitmap is ready. With no icon
                                        // path, the bundled default image is used at once.
                                        GlideUtils.loadImageWithTarget(mContext, selectedFunc.iconPath, iconTarget);
                                    } else {
                                        createShortcut(BitmapFactory.decodeResource(getResources(), R.drawable.public_account_test_ico));
                                    }
                                } else {
                                    ToastUtil.showToastShort(String.format(getString(R.string.service_send_success), selectedFunc.title));
                                }
                                break;
                            }
                            case 2: {//取消订阅
                                DialogHelper.showChoice(mContext, String.format(getString(R.string.dialog_cancel_public), selectedFunc.title), R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        JsonObject attrsObj = new JsonObject();
                                        attrsObj.addProperty("accountId", selectedFunc.accountid);
                                        // Request code 1 asks service 007004 to drop the
                                        // subscription; the local tables and the grid are cleaned
                                        // up only in the code 1 reply.
                                        httpPost(1, getString(R.string.progress_shanchu), ResponseParser.buildRequest("007004", 1, attrsObj, null));
                                    }
                                });
                                break;
                            }
                        }
                    }
                });
                dialog.show();
                // Any dismissal, with or without a choice, clears the highlight.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        selectedPosition = -1;
                        funcAdapter.setSelectedItem(selectedPosition);
                    }
                });
                funcAdapter.setSelectedItem(selectedPosition);
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

        bar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, NoAttentionPublicActivity.class);
                intent.putExtra("from", "0");
                // The browse screen shares request code 100; a 205 result from it reloads both the
                // grid and the list.
                startActivityForResult(intent, 100);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Result 200 reloads only when "i1" is true. The update event posted here also
                // reaches onEventMainThread, so loadServices runs a second time.
                if (resultCode == 200) {
                    if (data != null && data.getBooleanExtra("i1", false)) {
                        EventBus.getDefault().post(new PublicAccountUpdateEvent(12));
                        loadServices();
                    }
                } else if (resultCode == 205) {
                    loadServices();
                    httpPost(2, null, ResponseParser.buildRequest("110001", 1, null, null));
                }
                break;
        }
    }

    /**
     * 创建桌面快捷方式
     *
     * @param bitmap
     */
    private void createShortcut(Bitmap bitmap) {
        String title = selectedFunc.title;
        // Builds the launcher install broadcast; "duplicate" false asks the launcher not to add a
        // second copy with the same name.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcutIntent.putExtra("duplicate", false);

        Intent launcherIntent = new Intent("android.intent.action.MAIN");
        // The shortcut opens LauncherSwitchActivity with "i1" = 1 and "i2" = the account id. The
        // title and id are read from selectedFunc when this runs, which after an async icon load
        // is the item selected at that moment.
        launcherIntent.putExtra("i1", 1);
        launcherIntent.putExtra("i2", selectedFunc.accountid);
        launcherIntent.setClass(mContext, LauncherSwitchActivity.class);
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        mContext.sendBroadcast(shortcutIntent);
        ToastUtil.showToastShort(String.format(getString(R.string.service_send_success), title));
    }

    //加载界面
    private void loadServices() {
        // Each call builds a new list and a new grid adapter from the DAO, replacing both fields.
        funcList = new ArrayList<>();
        List<PublicAccountModel> accounts = PublicAccountDao.getInstance().queryVisibleByState("1");
        for (PublicAccountModel account : accounts) {
            FuncBean func = new FuncBean();
            func.accountid = account.getaccount_accountid();
            // account_isService 0 gives type 1 with no URL; any other value gives type 0 and
            // copies the service URL.
            if (account.account_isService == 0) {
                func.type = 1;
            } else {
                func.type = 0;
                func.serviceUrl = account.getAccount_serviceUrl();
            }
            func.attachMenu = account.getaccount_attachMenu();
            func.title = account.account_name;
            func.iconPath = account.account_mainico;
            // The main icon falls back to the head icon when it is null or empty.
            if (TextUtils.isEmpty(func.iconPath)) {
                func.iconPath = account.account_headICO;
            }
            // isforce must be a decimal integer string; otherwise parseInt throws
            // NumberFormatException and the grid is not rebuilt.
            func.isforce = Integer.parseInt(account.getaccount_isforce());
            funcList.add(func);
        }
        funcAdapter = new AppGridAdapter(mContext, funcList);
        gridView.setAdapter(funcAdapter);
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1: {//删除
                // On success, the account row and its version entry are deleted. For example,
                // account id "42" removes the version named "PublicAccountList42". The grid is
                // then updated and both update events are posted.
                if (message.response.code == 0) {
                    PublicAccountDao dao = PublicAccountDao.getInstance();
                    VersionDAO vDao = VersionDAO.getInstance();
                    dao.removeByAccountId(selectedFunc.accountid);
                    vDao.deleteByName("PublicAccountList" + selectedFunc.accountid);
                    funcList.remove(selectedFunc);
                    funcAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new PublicAccountUpdateEvent(12));
                    SessionManager.EventPoster.postRefreshPublicAccountEvent();
                    ToastUtil.showToastLong(R.string.service_cancel_success);
                } else {
                    // On failure, nothing local changes; only the server message is shown.
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            }
            case 2: {//未关注的公共号
                if (message.response.code == 0) {
                    JsonObject resJson = message.response.domains;
                    if (resJson == null) break;
                    JsonArray array = resJson.get("infos").getAsJsonArray();
                    // The list area is shown only when "infos" has at least one element; an empty
                    // array leaves visibility and accountList unchanged.
                    if (array != null && array.size() > 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        if (accountList != null) accountList.clear();
                        // parseList returns a new list that replaces the field; the adapter reads
                        // the field on each call, so notifyDataSetChanged picks it up.
                        accountList = PublicAccountParser.getInstance().parseList(array);
                        // The adapter is null here only if the network was down in onCreate.
                        if (publicAdapter == null) {
                            publicAdapter = new PublicAccountAdapter();
                            listView.setAdapter(publicAdapter);
                        }
                        publicAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 3: {//关注公共号
                if (message.response.code == 0) {
                    // The new account is placed after every existing one: if maxOrder returns 5,
                    // it is saved with order 6, state 1 and the current time.
                    int order = PublicAccountDao.getInstance().maxOrder();

                    JsonObject jsonObj = message.response.domains;

                    JsonObject publicObj = jsonObj.get("publicAccount").getAsJsonObject();
                    JsonArray menuArray = jsonObj.get("menulist").getAsJsonArray();
                    PublicAccountModel model = PublicAccountParser.getInstance().parseModel(publicObj, menuArray);
                    model.setaccount_state(1);
                    model.setaccount_order(order + 1);
                    model.setaccount_forceTime(System.currentTimeMillis());
                    PublicAccountDao.getInstance().save(model);
                    // Removes the row recorded by addPublicAccount. The true-valued event then
                    // makes onEventMainThread rebuild the grid with the new account.
                    accountList.remove(pendingPosition);
                    publicAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new PublicAccountUpdateEvent(true));

                    // The list area is hidden once the last followable account has been taken.
                    if (accountList.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            }
            case 4: {//下拉刷新
                if (message.response.code == 0) {
                    syncManager.syncPublicAccounts(message.response.domains);
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                finishRefreshAndLoad();
            }
            break;
        }
    }

    /**
     * 关注公共号
     *
     * @param position
     */
    private void addPublicAccount(int position, String accounId) {
        // Stored before posting so the code 3 reply knows which row to remove.
        pendingPosition = position;
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("accountId", accounId);
        httpPost(3, mContext.getResources().getString(R.string.progress_add), ResponseParser.buildRequest("007010", 1, attrsObj, null));
    }

    private class PublicAccountAdapter extends BaseAdapter {

        /**
         * Expand state for the intro text, keyed by list position, so a recycled row shows the
         * state saved for its new position.
         */
        private final SparseBooleanArray checkedStates = new SparseBooleanArray();

        public PublicAccountAdapter() {
        }

        @Override
        public int getCount() {
            // accountList is always assigned before this adapter is built, in onCreate or in the
            // code 2 reply.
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
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.public_no_item, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.titleView = (TextView) convertView.findViewById(R.id.text1);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.text2);
                holder.introView = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
                holder.followButton = (Button) convertView.findViewById(R.id.button);
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The icon is drawn at 48dp square, with the bundled image as placeholder.
            GlideUtils.loadRoundImage(accountList.get(position).getaccount_mainico(), R.drawable.public_account_test_ico, 5, Utils.dip2px(mContext, 48), Utils.dip2px(mContext, 48), holder.iconView);
            holder.titleView.setText(accountList.get(position).getaccount_name());
            holder.introView.setText(accountList.get(position).getaccount_intro(), checkedStates, position);

            holder.followButton.setText(getResources().getString(R.string.public_guanzhu));
            // A new listener is attached on every bind, so a recycled button acts on the row's
            // current position.
            holder.followButton.setOnClickListener(new FollowClickListener(position, holder));

            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
            TextView titleView;
            TextView subtitleView;
            ExpandableTextView introView;
            Button followButton;
        }

        class FollowClickListener implements View.OnClickListener {

            private int position;
            private ViewHolder holder;

            public FollowClickListener(int position, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View arg0) {
                // Acts only for the follow button and only when the row's account is present.
                if (arg0.getId() == holder.followButton.getId() && accountList.get(position) != null) {
                    addPublicAccount(position, accountList.get(position).getaccount_accountid());
                }
            }

        }
    }

    /**
     * Any non-null event rebuilds the grid, whatever its payload (12 or true).
     */
    public void onEventMainThread(PublicAccountUpdateEvent e) {
        if (e != null) {
            loadServices();
        }
    }

    /**
     * Only onResourceReady is overridden, so a failed icon load creates no shortcut and shows no
     * toast.
     */
    SimpleTarget<Bitmap> iconTarget = new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            createShortcut(bitmap);
        }
    };
}
