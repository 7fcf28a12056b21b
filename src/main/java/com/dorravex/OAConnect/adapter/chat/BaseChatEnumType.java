/*
 * Picks the message table AdapterPopMenuDialogUtil deletes a message from.
 */
package com.dorravex.OAConnect.adapter.chat;

/**
 * 聊天界面类型：单聊、群聊、公众号聊天
 */
public enum BaseChatEnumType {
    chat,
    groupchat,
    publicchat
}
