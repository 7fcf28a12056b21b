/*
 * Sends plain text. prepareAndSend builds a text message from the stored text, posts the
 * in-progress event, saves it and sends it over XMPP at once; there is no upload step.
 */
package com.dorravex.OAConnect.im.message.b;

import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.eventbus.domain.SendChatMsgEvent;

public class TextSender extends ChatMessageSender
{
    private String text;

    /**
     * Shared per chatType and built without text or recipient; asking for another chatType
     * replaces it.
     */
    private static TextSender instance;

    public TextSender(String to, String PublicAttributeID, String text_msg, BaseChatEnumType BaseChatType)
    {
        super(to, PublicAttributeID);
        this.text = text_msg;

        this.chatType = BaseChatType;
    }

    public TextSender(BaseChatEnumType BaseChatType)
    {
        super(BaseChatType);
    }

    public static TextSender getInstance(BaseChatEnumType BaseChatType)
    {
        if (instance == null || instance.chatType != BaseChatType)
        {
            instance = new TextSender(BaseChatType);
        }
        return instance;
    }

    @Override
    public void prepareAndSend()
    {
        BaseChatMessage publicMsg = createMessage(text, NxinChatMessageTypeEnum.text, "", "", "", "");
        // Progress is posted before the save, so the stored row carries state 2.
        postSendEvent(SendChatMsgEvent.sendProgressType, publicMsg);
        saveToDb(publicMsg);
        sendUploaded(publicMsg);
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
