/*
 * Sends a recorded audio file as a chat message. prepareAndSend builds the message from the file
 * path and duration, marks it in progress, stores it, and then uploads the file and sends it.
 * uploadThenSend uploads through UploadManager with the "amr" format. It writes the returned
 * remote path into the table that matches chatType and onto the message, then hands the message to
 * sendUploaded, which sends it over XMPP with empty coordinates. An empty returned path or any
 * thrown exception ends the flow with a failure event instead of a send.
 */
package com.dorravex.OAConnect.im.message.b;

import android.text.TextUtils;

import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.bll.UploadManager;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.GroupChatMessageDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountMessageDao;
import com.dorravex.OAConnect.model.UploadModel;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.eventbus.domain.SendChatMsgEvent;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;

public class AudioSender extends ChatMessageSender
{
    private  String filePath;

    private  String audioTime;
    /**
     * Passed to the upload call as the file format; nothing here reassigns it.
     */
    private  String audioFormat = "amr";

    /**
     * Built by the chatType-only constructor, so it holds no filePath, audioTime or recipient. The
     * instance is reused while the same chatType is passed, and replaced when another is passed.
     */
    private static AudioSender       instance;

    public AudioSender(BaseChatEnumType BaseChatType)
    {
        super(BaseChatType);
    }
    /**
     * The two-argument super call loads the login JID, the message factory and a fresh id before
     * chatType is set, so createMessage has everything it needs.
     */
    public AudioSender(String to,String PublicAttributeID, String filePath, String audioTime, BaseChatEnumType BaseChatType)
    {
        super(to, PublicAttributeID);

        this.filePath = filePath;

        this.audioTime = audioTime;

        this.chatType = BaseChatType;
    }

    public static AudioSender getInstance(BaseChatEnumType BaseChatType) {
        if(instance== null || instance.chatType != BaseChatType){
            instance = new AudioSender(BaseChatType);
        }
        return instance;
    }

    @Override
    public void prepareAndSend()
    {
        // The duration goes into the property slot and the local file into the file-path slot;
        // content and url stay empty until the upload fills the url.
        BaseChatMessage chatMessage = createMessage("", NxinChatMessageTypeEnum.audio, "", audioTime, filePath, "");
        // postSendEvent sets state 2 on the message before saveToDb runs, so the stored row
        // carries the in-progress state.
        postSendEvent(SendChatMsgEvent.sendProgressType, chatMessage);
        saveToDb(chatMessage);
        uploadThenSend(chatMessage);
    }

    @Override
    public void uploadThenSend(BaseChatMessage chatMessage)
    {
        // The path is read from the message, not the field, so this step works on a message handed
        // in through dispatchSend type 1.
        String filePath = chatMessage.getmsg_path();
        MyLogUtil.i(getTag() + "----dealWithTimedData--filePath:" + filePath + "----");
        try
        {
            UploadManager upManager = new UploadManager(GlobalApplication.globalContext, LoginConfigStore.load());
            //上传录音
            UploadModel um = upManager.uploadPhoto(audioFormat, filePath);// 上传
            // A null or empty remote path counts as a failed upload: the message is marked failed
            // (state 1) and is never sent.
            if (TextUtils.isEmpty(um.getFilepath()))
            {
                postSendEvent(SendChatMsgEvent.sendFailureType, chatMessage);
            }
            else
            {
                String msgId = chatMessage.getmsg_msgid();
                // Only the table for the current chatType is updated; any other chatType skips the
                // store update but still sets the url and sends.
                if (chatType.equals(BaseChatEnumType.chat))
                {
                    ChatMessageTable.getInstance().updateUrl(msgId, um.getFilepath());
                }
                else if (chatType.equals(BaseChatEnumType.groupchat))
                {
                    GroupChatMessageDao.getInstance().updateUrl(msgId, um.getFilepath());
                }
                else if (chatType.equals(BaseChatEnumType.publicchat))
                {
                    PublicAccountMessageDao.getInstance().updateUrl(msgId, um.getFilepath());
                }
                chatMessage.setmsg_url(um.getFilepath());
                sendUploaded(chatMessage);
            }
        }
        catch (Exception e)
        {
            // Any exception, including one thrown by the upload itself, marks the message failed
            // without sending.
            postSendEvent(SendChatMsgEvent.sendFailureType, chatMessage);// 上传失败
            e.printStackTrace();
        }
    }

    @Override
    public void sendUploaded(BaseChatMessage chatMessage)
    {
        sendXmpp(chatMessage, "", "");
    }
}
