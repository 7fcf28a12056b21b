/*
 * Holds one group-send message: its id, text, recipient list, send time and whether that time is
 * shown. It can also render the recipient list as JSON.
 */
package com.dorravex.OAConnect.model.chat.groupsend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ChatGroupSendMessageModel implements Serializable {
    int id = 0;
    List<ChatGroupSendUserModel> userModelList;
    String MessagContent = "";
    long sendTimer = 0;
    boolean isShowTimer = false;
    /**
     * Both Gson fields are transient, so Java serialization skips them; getUserModelJson builds
     * them again on every call, so they need no setup beforehand.
     */
    private transient GsonBuilder builder;
    private transient Gson gson;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<ChatGroupSendUserModel> getUserModelList() {
        return userModelList;
    }

    public String getUserModelJson() {
        builder = new GsonBuilder();
        gson = builder.create();
        // The TypeToken passes the full generic type List<ChatGroupSendUserModel> to Gson, which
        // erasure would otherwise hide when the list is serialized.
        Type type = new TypeToken<List<ChatGroupSendUserModel>>() {
        }.getType();
        return gson.toJson(userModelList, type);
    }

    public boolean isShowTimer() {
        return isShowTimer;
    }

    public void setShowTimer(boolean showTimer) {
        isShowTimer = showTimer;
    }

    public void setUserModelList(List<ChatGroupSendUserModel> userModelList) {
        this.userModelList = userModelList;
    }

    public String getMessagContent() {
        return MessagContent;
    }

    public void setMessagContent(String messagContent) {
        MessagContent = messagContent;
    }

    public long getSendTimer() {
        return sendTimer;
    }

    public void setSendTimer(long sendTimer) {
        this.sendTimer = sendTimer;
    }
}
