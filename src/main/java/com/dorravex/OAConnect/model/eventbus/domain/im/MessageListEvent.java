package com.dorravex.OAConnect.model.eventbus.domain.im;

import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.model.eventbus.domain.BaseEvent;

/**
 * 会话列表事件。type is set by the sender after construction; 31 marks a row set to top.
 */
public class MessageListEvent extends BaseEvent {
    /**
     * 删除最后一条消息
     */
    public final int type_delete_last_msg = 21;
    public ChatMessageList model;
}
