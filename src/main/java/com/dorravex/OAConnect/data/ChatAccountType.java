/*
 * Lists the kinds of chat conversation as plain constants with no attached values.
 */
package com.dorravex.OAConnect.data;

public enum ChatAccountType {
    Chat,
    GroupChat,
    PublicAccount,
    GroupSendChat
}
