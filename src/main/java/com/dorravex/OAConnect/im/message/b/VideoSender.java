/*
 * Sends a video after VideoUploader uploads the file, with this sender registered as the upload
 * callback. uploadThenSend keeps the given message as pendingMessage and starts the upload with
 * the message's gif path as the id. The callbacks then complete that pending message or, when none
 * is pending, build, save and report a fresh message from the sender's own fields. On success the
 * video url and preview image url are set and the message is sent; sendUploaded then clears
 * persistentId and pendingMessage so the next upload starts empty.
 */
package com.dorravex.OAConnect.im.message.b;

import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.video.VideoUploader;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.eventbus.domain.SendChatMsgEvent;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;

public class VideoSender extends ChatMessageSender implements VideoUploader.UploadResultCallback
{
    private String videoFilePath;
    private String videoTimer;
    /**
     * Returned by getGifPath, so createMessage copies it onto each new message. It is set by the
     * failure callback and reset after each send.
     */
    public String persistentId = "";

    /**
     * Message whose upload is running; null means the callbacks build their own message instead.
     */
    private BaseChatMessage pendingMessage;

    private static VideoSender instance;

    public static VideoSender getInstance(BaseChatEnumType chatType)
    {
        if (instance == null || instance.chatType != chatType)
        {
            instance = new VideoSender(chatType);
        }
        return instance;
    }

    public VideoSender(BaseChatEnumType chatType)
    {
        super(chatType);
    }

    public VideoSender(String videoFilePath, String videoTimer, String to, String PublicAttributeID, BaseChatEnumType BaseChatType)
    {
        super(to, PublicAttributeID);
        this.videoFilePath = videoFilePath;
        this.videoTimer = videoTimer;

        this.chatType = BaseChatType;
    }

    /**
     * Uploads the file named by the videoFilePath field and forwards the given id to the uploader.
     */
    public void uploadToQiniu(String qiniuId)
    {
        VideoUploader videoToQiNiuBll = new VideoUploader();
        videoToQiNiuBll.setResultCallback(VideoSender.this);
        videoToQiNiuBll.uploadVideo(GlobalApplication.globalContext, videoFilePath, qiniuId);
    }

    /**
     * The preview image url goes into content, the video url into url, the duration into property
     * and the local file into the file path. With empty arguments this yields the unsent message
     * recorded for a failed upload.
     */
    public BaseChatMessage buildVideoMessage(String videoImgUrl, String videoUrl)
    {
        return createMessage(videoImgUrl, NxinChatMessageTypeEnum.video, videoUrl, videoTimer, videoFilePath, "");
    }

    @Override
    public String getGifPath()
    {
        return persistentId;
    }

    @Override
    public void prepareAndSend()
    {
    }

    @Override
    public void uploadThenSend(BaseChatMessage chatMessage)
    {
        pendingMessage = chatMessage;
        uploadToQiniu(chatMessage.getmsg_gifPath());
    }

    @Override
    public void sendUploaded(BaseChatMessage chatMessage)
    {
        sendXmpp(chatMessage, "", "");
        persistentId = "";
        pendingMessage = null;
    }

    /**
     * 七牛上传失败
     */
    @Override
    public void onUploadFailure(String errMsg, String persistentId)
    {
        // Stored before the message is built, so getGifPath puts this id onto the failed message;
        // a later uploadThenSend on that message passes the id back to the uploader.
        this.persistentId = persistentId;
        BaseChatMessage chatMessage = buildVideoMessage("", "");
        if (chatMessage == null)
        {
            ToastUtil.showToastShort("封装的MessageModel为空");
        }
        else
        {
            MyLogUtil.i(getTag() + "-----onUploadFailure--persistentId:" + persistentId + "----errMsg:" + errMsg);
            // Without a pending message the new message is saved and reported failed; with one,
            // only the pending message is reported and then released.
            if (pendingMessage == null)
            {
                saveToDb(chatMessage);
                postSendEvent(SendChatMsgEvent.sendFailureType, chatMessage);
            }
            else
            {
                postSendEvent(SendChatMsgEvent.sendFailureType, pendingMessage);
                pendingMessage = null;
            }
        }
    }

    /**
     * 七牛上传成功
     */
    @Override
    public void onUploadSuccess(String videoUrl, String videoImgUrl)
    {
        BaseChatMessage chatMessage = buildVideoMessage(videoImgUrl, videoUrl);
        if (chatMessage == null)
        {
            ToastUtil.showToastShort("封装的MessageModel为空");
        }
        else
        {
            MyLogUtil.i(getTag() + "-----onUploadSuccess--videoUrl:" + videoUrl + "----videoImgUrl:" + videoImgUrl);
            if (pendingMessage == null)
            {
                saveToDb(chatMessage);
                sendUploaded(chatMessage);
            }
            else
            {
                // The pending message keeps its id and receives the url and preview; it is saved
                // again before sending.
                pendingMessage.setmsg_url(videoUrl);
                pendingMessage.setmsg_content(videoImgUrl);
                saveToDb(pendingMessage);
                sendUploaded(pendingMessage);
            }

        }
    }

}
