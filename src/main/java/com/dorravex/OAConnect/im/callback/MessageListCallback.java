package com.dorravex.OAConnect.im.callback;

import com.dorravex.OAConnect.model.chat.ChatMessageList;

/**
 * Receives changes to one conversation-list entry: a saved entry (setChatMessageList) and a
 * changed send state (updateChatMessageListState).
 */
public interface MessageListCallback {
    void setChatMessageList(ChatMessageList chatMessage);

    void updateChatMessageListState(ChatMessageList chatMessage);
}
