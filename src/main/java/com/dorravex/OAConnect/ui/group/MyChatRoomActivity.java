package com.dorravex.OAConnect.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chatroom.ChatRoomListAdapter;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;

import java.util.List;

/**
 * 我的群聊：本地保存的群列表，点击进入群聊
 */
public class MyChatRoomActivity extends BaseActivity {

    private ListView roomListView;
    private ChatRoomListAdapter roomAdapter;
    private List<ChatRoomModel> rooms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_chat_room);
        initTitleBar(R.string.my_chat_room_title, null);
        roomListView = (ListView) findViewById(R.id.my_chat_room_list);
        roomListView.setEmptyView(findViewById(R.id.my_chat_room_empty));
        roomAdapter = new ChatRoomListAdapter(this);
        rooms = ChatRoomDao.getInstance().searchByKeyword("");
        roomAdapter.setRooms(rooms);
        roomListView.setAdapter(roomAdapter);
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatRoomModel room = rooms.get(position);
                Intent intent = new Intent(mContext, GroupChatActivity.class);
                intent.putExtra("chatRoomID", room.getroom_roomid());
                intent.putExtra("chat_group_name", room.getroom_topic());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, since a group may have been quit or renamed meanwhile.
        rooms = ChatRoomDao.getInstance().searchByKeyword("");
        roomAdapter.setRooms(rooms);
    }
}
