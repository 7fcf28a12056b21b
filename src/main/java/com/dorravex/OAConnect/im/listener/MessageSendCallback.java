package com.dorravex.OAConnect.im.listener;

import com.dorravex.OAConnect.im.callback.ChatMessageCallback;

/**
 * 消息发送结果回调：onMessageReceived 为发送失败（超时未收到确认），onMessageStatusChanged 为发送成功
 */
public interface MessageSendCallback extends ChatMessageCallback {
}
