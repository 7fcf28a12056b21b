package com.dorravex.OAConnect.ui.contacts.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.AddFriendsDao;
import com.dorravex.OAConnect.manager.c.notice.GroupNoticeDao;
import com.dorravex.OAConnect.manager.c.organize.OrganizeMsgDao;
import com.dorravex.OAConnect.model.contact.NoticeMessageModel;
import com.dorravex.OAConnect.model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.ui.contacts.AddNewFriendsActivity;
import com.dorravex.OAConnect.ui.group.GroupNoticeActivity;
import com.dorravex.OAConnect.ui.organize.msg.OrganizeMsgActivity;
import com.dorravex.OAConnect.util.MyLogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通知消息
 **/
public class NoticeMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private NoticeMessageAdapter adapter;

    private int headItemSize = 3; //通知消息个数
    private List<NoticeMessageModel> listData;//列表头部数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_message);
        initView();
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    private void initView() {
        initTitleBar("通知消息",null);
        listView = (ListView) findViewById(R.id.listview);
        listData = new ArrayList<>();
        int[] headerItemIcon = new int[]{R.drawable.newfriend, R.drawable.group_notice, R.drawable.organization_notice};
        String[] textArray = getResources().getStringArray(R.array.notice_message);
        for (int i = 0; i < headItemSize; i++) {
            NoticeMessageModel model = new NoticeMessageModel();
            model.title = textArray[i];
            model.icon = headerItemIcon[i];
            if (i == 0) {//新的朋友
                model.count = AddFriendsDao.getInstance().countUnread();
            } else if (i == 1) {//群请求
                model.count = GroupNoticeDao.getInstance().countUnread();
            } else if (i == 2) {//组织消息
                model.count = OrganizeMsgDao.getInstance().countUnread();
            }
            listData.add(model);
        }

        adapter = new NoticeMessageAdapter(listData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listData.get(position).count = 0;
        adapter.setListData(listData);
        switch (position) {
            case 0://新的朋友
                Intent intentNewFriedns = new Intent(mContext, AddNewFriendsActivity.class);
                startActivity(intentNewFriedns);
                AddFriendsDao.getInstance().markAllRead();
                EventBus.getDefault().post(new MainActivityEvent("", "", new Date(),
                        2, MainActivityEvent.MainActivityEventType.Verifyuser));
                break;
            case 1://群请求
                startActivity(new Intent(mContext, GroupNoticeActivity.class));
                break;
            case 2://组织消息
                startActivity(new Intent(mContext, OrganizeMsgActivity.class));
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(ChatMsgChangeEvent event) {
        if (event != null) {
            MyLogUtil.i(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type);
            if (event.type == 28 || event.type == 27) {
                //群请求
                listData.get(1).count = GroupNoticeDao.getInstance().countUnread();
            } else if (event.type == 23) {
                //新的朋友
                listData.get(0).count = AddFriendsDao.getInstance().countUnread();
            } else if (event.type == 31) {
                //组织消息
                listData.get(2).count = OrganizeMsgDao.getInstance().countUnread();
            }
            adapter.setListData(listData);
        }
    }
}
