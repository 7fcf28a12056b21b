/*
 * Shows the locally stored group notices in a list and lets the user open, confirm or delete them.
 * loadNotices reads every notice from GroupNoticeDao, adds the room topic to group-notice text and
 * rebuilds the adapter. It runs at start, after a server reply of -2, and on ChatMsgChangeEvent
 * types 27 and 28. Confirming from a row posts request 040006, and networkCallBack applies the
 * reply to the notice and button held in fields. Tapping a group notice opens
 * GroupNoticeDetailActivity, whose result 10304 marks the matching notice confirmed. Long-pressing
 * a row offers deletion through a BottomListDialog.
 */
package com.dorravex.OAConnect.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chatroom.GroupNoticeAdapter;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.c.notice.GroupNoticeDao;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.model.chat.group.GroupNoticeModel;
import com.dorravex.OAConnect.model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.dialog.bottomlist.BottomListDialog;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群内通知列表
 */
public class GroupNoticeActivity extends BaseNetWorkActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, GroupNoticeAdapter.NoticeConfirmListener, BottomListDialog.BottomListItemListener {

    private ListView listView;
    private GroupNoticeAdapter adapter;
    /**
     * Built by loadNotices; list positions match adapter rows, so the click, long-press and delete
     * handlers index it directly.
     */
    public List<GroupNoticeModel> noticeList;
    private CommonEmptyView emptyView;
    private Button confirmButton;
    /**
     * Set by onConfirm and read when the reply for request code 1 arrives; a second confirm before
     * that reply replaces both this and confirmButton.
     */
    private GroupNoticeModel selectedNotice;
    private BottomListDialog dialog;
    /**
     * Row chosen by the last long-press; it stays -1 until then, which makes
     * onBottomListItemListener skip the delete.
     */
    private int selectedPosition = -1;
    private ArrayList<String> dialogItems;

    /**
     * Returns true to the base activity's event-bus query; onEventMainThread below handles
     * ChatMsgChangeEvent.
     */
    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_room_notice_activity);
        initTitleBar(getString(R.string.group_notice), null);
        initViews();
        // Listeners are attached after loadNotices, which builds an adapter only when there is at
        // least one notice.
        loadNotices();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_group_notice);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
    }

    private void loadNotices() {
        //加载群内通知
        noticeList = GroupNoticeDao.getInstance().queryAllNotices();
        // A null query result is treated as an empty list so the size checks below stay valid.
        if (noticeList == null) {
            noticeList = new ArrayList<>();
        }
        listView.setVisibility(noticeList.size() == 0 ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(noticeList.size() == 0 ? View.VISIBLE : View.GONE);
        if (noticeList.size() == 0) {
            emptyView.setEmptyText(getString(R.string.no_group_notice));
        } else {
            // For group-notice entries the room topic and "群" are appended to the content, e.g.
            // content "X" in room "Dev" becomes "XDev群"; other types keep their text.
            for (int i = 0; i < noticeList.size(); i++) {
                String jid = noticeList.get(i).getNotice_roomId();
                String room_name = ChatRoomDao.getInstance().getTopic(jid);
                if (noticeList.get(i).getNotice_type() == NxinChatMessageTypeEnum.group_notice.getValue()) {
                    noticeList.get(i).setNotice_content(noticeList.get(i).getNotice_content() + room_name + "群");
                }
            }
            // The adapter field is replaced on each non-empty reload, and later calls such as
            // updateConfirmButton use this new one.
            adapter = new GroupNoticeAdapter(noticeList);
            adapter.setListData(noticeList);
            listView.setAdapter(adapter);
            adapter.setListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //群内通知
        if (noticeList.get(position).getNotice_type() == NxinChatMessageTypeEnum.group_notice.getValue()) {
            // Only group-notice rows react to a tap. The model is passed under
            // "chatroom_noticeID", and 10304 is both the request code here and the result code the
            // detail screen returns after a confirm.
            Intent intent = new Intent(mContext, GroupNoticeDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("chatroom_noticeID", noticeList.get(position));
            intent.putExtras(bundle);
            startActivityForResult(intent, 10304);
        }
    }

    @Override
    public void onConfirm(GroupNoticeModel noticeModel, Button confirm_btn) {
        confirmButton = confirm_btn;
        selectedNotice = noticeModel;
        JsonObject attrsObject = new JsonObject();
        attrsObject.addProperty("noticeId", noticeModel.getNoticeId());
        // Request code 1 routes the reply to the case below; 040006 is the same request the detail
        // screen sends to confirm a notice.
        this.httpPost(1, getString(R.string.loading_public) + "uncancel", ResponseParser.buildRequest("040006", 1, attrsObject, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                // On code 0 the notice is marked "1", its row button is updated and the change is
                // saved. Otherwise the server message is toasted, and on -2 every notice of that
                // room is deleted and the list reloaded.
                if (message.response.code == 0) {
                    selectedNotice.setNotice_confirm("1");
                    adapter.updateConfirmButton(confirmButton,selectedNotice);
                    GroupNoticeDao.getInstance().update(selectedNotice);
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                    if (message.response.code == -2) {
                        removeNotice(selectedNotice);
                    }
                }
                break;
        }
    }

    //删除该群的全部通知并刷新列表
    private void removeNotice(GroupNoticeModel noticeModel) {
        GroupNoticeDao.getInstance().deleteByRoomId(noticeModel.getNotice_roomId());
        loadNotices();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogUtil.i(initTag() + "--onActivityResult--resultCode:" + resultCode);
        // Only resultCode is checked. The returned notice is matched by id against the list,
        // marked "1" and the adapter refreshed, stopping at the first match.
        if (resultCode == 10304) {
            GroupNoticeModel model = (GroupNoticeModel) data.getSerializableExtra("chatroom_noticeID");
            for (int i = 0; i < noticeList.size(); i++) {
                if (noticeList.get(i).getNoticeId().equals(model.getNoticeId())) {
                    noticeList.get(i).setNotice_confirm("1");
                    adapter.setListData(noticeList);
                    break;
                }
            }
        }
    }

    public void onEventMainThread(ChatMsgChangeEvent event) {
        if (event != null) {
            MyLogUtil.i(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type);
            // Type 28 is also the value onResume posts, so returning to this screen can trigger a
            // reload here.
            if (event.type == 28
                    || event.type == 27) {
                loadNotices();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every notice is marked read on each resume, and a type-28 change event is posted for
        // listeners.
        GroupNoticeDao.getInstance().markAllRead();
        EventIMManager.postChatMsgChanged(28);
    }

    @Override
    public void onBottomListItemListener(int position) {
        // Position 0 is the first entry of R.array.delete_and_cancel; any other position only
        // dismisses the dialog. The notice is removed from storage by id and from the list, and an
        // emptied list switches to the empty view without rebuilding the adapter.
        if (position == 0 && selectedPosition != -1) {
            GroupNoticeDao.getInstance().deleteById(noticeList.get(selectedPosition).getNoticeId());
            noticeList.remove(selectedPosition);
            if (noticeList.size() == 0) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setEmptyText(getString(R.string.no_group_notice));
            } else {
                adapter.setListData(noticeList);
            }
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A new dialog is built on each long-press. selectedPosition is stored after show and read
        // when an item is picked. Returning true consumes the press, so onItemClick does not also
        // fire.
        dialogItems = new ArrayList<>();
        if (dialogItems.size() == 0) {
            String[] dialogArray = getResources().getStringArray(R.array.delete_and_cancel);
            Collections.addAll(dialogItems, dialogArray);
        }
        dialog = new BottomListDialog(mContext, R.style.PhotoSelectDialog, dialogItems);
        dialog.setShareListener(GroupNoticeActivity.this);
        dialog.show();
        selectedPosition = position;
        return true;
    }
}
