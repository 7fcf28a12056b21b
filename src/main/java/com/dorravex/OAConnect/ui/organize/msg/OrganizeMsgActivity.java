/*
 * Shows the stored organization notices in a list, loading them from OrganizeMsgDao when created
 * and reloading them whenever a ChatMsgChangeEvent of type 31 reaches onEventMainThread. Each
 * resume marks every message read in the DAO, after the list has already been shown. A long press
 * in the adapter calls onAdapterClick, which records the row and opens a bottom dialog. Choosing
 * the dialog's first entry deletes that message from the DAO and from the in-memory list, then
 * redraws the list or the empty view.
 */
package com.dorravex.OAConnect.ui.organize.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.adapter.IAdapterClickListener;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.manager.c.organize.OrganizeMsgDao;
import com.dorravex.OAConnect.model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.model.organize.OrganizeMsgModel;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.dialog.bottomlist.BottomListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 团体通知
 */
public class OrganizeMsgActivity extends BaseActivity implements IAdapterClickListener, BottomListDialog.BottomListItemListener {
    private ListView listView;
    /**
     * Rows currently shown; replaced by each DAO query and edited in place when a message is
     * deleted.
     */
    private List<OrganizeMsgModel> msgList;
    private OrganizeMsgAdapter adapter;
    private CommonEmptyView emptyView;
    private BottomListDialog dialog;
    /**
     * Dialog entries, loaded once from the delete_and_cancel array and reused for later long
     * presses.
     */
    private List<String> options;
    /**
     * Row last long-pressed; stays -1 until onAdapterClick sets it, and onBottomListItemListener
     * uses it to pick the message to delete.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organize_msg);

        initViews();
        initData();
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    private void initViews() {
        initTitleBar(getString(R.string.team_notice), null);
        listView = (ListView) findViewById(R.id.listview);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
    }

    private void initData() {
        // The adapter is attached with an empty list first; the queried list replaces msgList
        // next, and showMsgList passes it to the adapter.
        msgList = new ArrayList<>();
        adapter = new OrganizeMsgAdapter(msgList, mContext);
        listView.setAdapter(adapter);

        msgList = OrganizeMsgDao.getInstance().queryAllMessages();
        showMsgList(msgList);
        adapter.setOnAdapterClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Posts a null and zero organize message before the base class tears down.
        EventIMManager.postOrganizeMsg(null, 0);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //先显示，后清除未读
        OrganizeMsgDao.getInstance().markAllRead();
    }

    public void onEventMainThread(ChatMsgChangeEvent event) {
        if (event != null) {
            MyLogUtil.i(initTag() + "---onEventMainThread---event.type:" + event.type);
            // Only type 31 triggers a reload; other event types are just logged.
            if (event.type == 31) {
                msgList = OrganizeMsgDao.getInstance().queryAllMessages();
                showMsgList(msgList);
            }
        }
    }

    private void showMsgList(List<OrganizeMsgModel> listData) {
        // An empty list hides the ListView and shows the empty view, and the adapter is not given
        // the list in this branch.
        if (listData.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            //无通知
            emptyView.setEmptyText(getString(R.string.no_notice_msg));
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.setListData(listData);
        }
    }

    @Override
    public void onBottomListItemListener(int position) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Position 0 is the first string of delete_and_cancel; any other choice only dismisses the
        // dialog.
        if (position == 0) {
            // The DAO delete reads msgId before the row is removed, so selectedPosition still
            // points at the intended model.
            OrganizeMsgDao.getInstance().deleteById(msgList.get(selectedPosition).msgId);
            msgList.remove(selectedPosition);
            showMsgList(msgList);
        }
    }

    @Override
    public void onAdapterClick(int position, Object o) {
        //删除，取消
        if (options == null || options.size() == 0) {
            String[] strings = getResources().getStringArray(R.array.delete_and_cancel);
            options = Arrays.asList(strings);
        }
        // The dialog is built once; later long presses reuse it and only set the listener and row
        // again.
        if (dialog == null) {
            dialog = new BottomListDialog(mContext, R.style.PhotoSelectDialog, options);
        }
        dialog.setShareListener(this);
        dialog.show();
        // Set after show, but it is read only when the user picks a dialog entry.
        selectedPosition = position;
    }
}
