/*
 * Implementations get the recycled row, the message and the list's view type, and return the row
 * to show.
 */
package com.dorravex.OAConnect.adapter.chat;

import android.view.View;

import com.dorravex.OAConnect.model.chat.BaseChatMessage;

/**
 * 聊天消息行布局接口：按消息显示类型绑定一行（类型不符时原样返回 convertView）
 */
public interface BaseInterfaceMessage {
    View getLayout(View convertView, BaseChatMessage chatMsg, int LayoutType);
}
