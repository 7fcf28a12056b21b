/*
 * Sends a JSON payload as a json-type chat message with no upload step. prepareAndSend creates the
 * message with the data as content plus the property and local file path, posts progress, saves it
 * and sends it over XMPP.
 */
package com.dorravex.OAConnect.im.message.b;

import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.eventbus.domain.SendChatMsgEvent;

public class JsonSender extends ChatMessageSender
{
    private String jsonData;
    private String property;
    private String localFilePath;

    /**
     * Built by getInstance without data, recipient or login fields; asking for a different
     * chatType replaces it.
     */
    private static JsonSender instance;

    public JsonSender(String to, String PublicAttributeID, String data, String property, String localFilePath,
                      BaseChatEnumType BaseChatType)
    {
        super(to, PublicAttributeID);
        this.jsonData = data;
        this.property = property;
        this.localFilePath = localFilePath;

        this.chatType = BaseChatType;
    }

    public static JsonSender getInstance(BaseChatEnumType chatType)
    {
        if (instance == null || instance.chatType != chatType)
        {
            instance = new JsonSender(chatType);
        }
        return instance;
    }

    public JsonSender(BaseChatEnumType chatType)
    {
        super(chatType);
    }

    @Override
    public void prepareAndSend()
    {
        BaseChatMessage chatMessage = createMessage(jsonData, NxinChatMessageTypeEnum.json, "", property, localFilePath, "");
        // Progress is posted before the save, so the stored row carries state 2.
        postSendEvent(SendChatMsgEvent.sendProgressType, chatMessage);
        saveToDb(chatMessage);
        sendUploaded(chatMessage);
    }

    @Override
    public void uploadThenSend(BaseChatMessage chatMessage)
    {
    }

    @Override
    public void sendUploaded(BaseChatMessage chatMessage)
    {
        sendXmpp(chatMessage, "", "");
    }

}
