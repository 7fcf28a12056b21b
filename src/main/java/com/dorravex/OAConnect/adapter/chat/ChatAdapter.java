/*
 * Single-chat message list: the inherited getBaseView builds each row from the message at that
 * position of the inherited list, the row's view type and the position. The constructor fixes the
 * chat type to BaseChatEnumType.chat.
 */
package com.dorravex.OAConnect.adapter.chat;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dorravex.OAConnect.model.chat.BaseChatMessage;

/**
 * 单聊消息列表适配器。列表由 changeList 传入，每行按消息显示类型交给 BaseChatAdapter.getBaseView。
 */
public class ChatAdapter extends BaseChatAdapter {

    public ChatAdapter(Context context, Handler mHandler) {
        super(context, mHandler, BaseChatEnumType.chat);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseChatMessage chatMsg = list.get(position);
        return getBaseView(convertView, chatMsg, getItemViewType(position), position);
    }
}
