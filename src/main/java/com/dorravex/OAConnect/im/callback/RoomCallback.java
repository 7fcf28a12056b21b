/*
 * Notified when a chat room changes, or is removed by id.
 */
package com.dorravex.OAConnect.im.callback;

import com.dorravex.OAConnect.model.ChatRoomModel;

public interface RoomCallback {
    void onRoomChanged(ChatRoomModel room);

    void onRoomRemoved(String roomId);
}
