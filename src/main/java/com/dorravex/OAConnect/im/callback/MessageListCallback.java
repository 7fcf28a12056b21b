package com.dorravex.OAConnect.im.callback;

import com.dorravex.OAConnect.model.chat.ChatMessageList;

/**
 * Receives changes to one conversation-list entry: its pin state and removal of its last message.
 */
public interface MessageListCallback {
    void onSettingTopChanged(ChatMessageList chatMessage);

    void onLastMessageDeleted(ChatMessageList chatMessage);
}
