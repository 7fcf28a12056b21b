/*
 * Receives chat messages with the sender's full name, and status changes keyed by packet id.
 */
package com.dorravex.OAConnect.im.callback;

import com.dorravex.OAConnect.model.chat.BaseChatMessage;

public interface ChatMessageCallback {
    void onMessageReceived(String FullNameOfUser, BaseChatMessage chatMessage);

    void onMessageStatusChanged(String packetId, BaseChatMessage chatMessage);
}
