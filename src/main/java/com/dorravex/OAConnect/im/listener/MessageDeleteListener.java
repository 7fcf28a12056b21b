package com.dorravex.OAConnect.im.listener;

import com.dorravex.OAConnect.model.chat.ChatMessageList;

/**
 * 会话列表删除监听
 */
public interface MessageDeleteListener {
    /**
     * 删除了一条会话
     */
    void deleteChatMessage(ChatMessageList model);

    /**
     * 清空了全部会话
     */
    void deleteAllChatMessage();
}
