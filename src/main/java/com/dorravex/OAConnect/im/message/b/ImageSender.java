/*
 * Sends an image message. If a remote imageUrl is given, prepareAndSend stores the message and
 * sends it at once. Otherwise it resolves the local Uri to a path, writes a cut copy to the upload
 * path, records that copy's pixel size on the message and calls uploadThenSend. uploadThenSend
 * marks the message in progress, stores it and uploads the file; on a usable reply it writes the
 * remote url into the chat-type table and the message, puts the small icon into property, and
 * sends over XMPP. A failed cut, a rejected upload or any exception ends with a failure event.
 */
package com.dorravex.OAConnect.im.message.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;

public class ImageSender extends ChatMessageSender
{
    /**
     * Remote image address; when it is non-empty, no upload happens.
     */
    private String  imageUrl;
    private Uri     localFileUri;
    /**
     * Used only to resolve localFileUri to an absolute path.
     */
    private Context context;

    /**
     * Built without recipient, uri or context. The instance is reused while the same chatType is
     * passed, and replaced when another is passed.
     */
    private static ImageSender instance;

    public ImageSender(Context mContext, String to, String PublicAttributeID, Uri localFilePath, String imageUrl, BaseChatEnumType BaseChatType)
    {
        super(to, PublicAttributeID);
        this.context = mContext;
        this.localFileUri = localFilePath;
        this.imageUrl = imageUrl;

        this.chatType = BaseChatType;
    }

    /**
     * Private, unlike the other senders' chatType constructors, so it is reached only through
     * getInstance.
     */
    private  ImageSender(BaseChatEnumType BaseChatType)
    {
        super(BaseChatType);
    }

    public static ImageSender getInstance(BaseChatEnumType BaseChatType)
    {
        if (instance == null || instance.chatType != BaseChatType)
        {
            instance = new ImageSender(BaseChatType);
        }
        return instance;
    }

    @Override
    public void prepareAndSend()
    {
        // imageUrl goes in as the url; it is empty for a local image, and the upload later
        // supplies it.
        BaseChatMessage chatMessage = createMessage("", NxinChatMessageTypeEnum.img, imageUrl, "", "", "");
        saveToDb(chatMessage);
        //有网络图片路径时，直接发消息
        if (!TextUtils.isEmpty(imageUrl))
        {
            // No progress event is posted on this path; the next event comes from sendXmpp or its
            // callbacks.
            sendUploaded(chatMessage);
        }
        else
        {
            try
            {
                String srcPath = ImageUtil.getImageAbsolutePath(context, localFileUri);
                String filePath = ImageUtil.getCutImageUploadPath();
                MyLogUtil.i(getTag() + "---dealWithOriginalMsgData------filepath:" + filePath);

                // cut writes a copy from srcPath to filePath and reports success as a boolean; on
                // false the message fails without an upload.
                boolean cutResult = ImageCutUtil.cut(srcPath, filePath);
                if (!cutResult)
                {
                    postSendEvent(SendChatMsgEvent.sendFailureType, chatMessage);
                }
                else
                {
                    chatMessage.setmsg_path(filePath);
                    // The recorded size is that of the cut copy, kept as strings; for example, a
                    // 480x640 copy gives width "480" and height "640". A decode that returns null
                    // throws on the next line and lands in the catch.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    MyLogUtil.i(getTag() + "---dealWithOriginalMsgData---" + bitmap.getHeight());
                    chatMessage.setMsg_height(bitmap.getHeight() + "");
                    chatMessage.setMsg_width(bitmap.getWidth() + "");
                    uploadThenSend(chatMessage);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                postSendEvent(SendChatMsgEvent.sendFailureType, chatMessage);
            }
        }
    }

    @Override
    public void uploadThenSend(BaseChatMessage chatMessage)
    {
        try
        {
            String filePath = chatMessage.getmsg_path();
            MyLogUtil.i(getTag() + "--dealWithTimedData--filePath:" + filePath);
            // Progress is posted before the save, so the stored row has state 2 together with the
            // path and size set in prepareAndSend.
            postSendEvent(SendChatMsgEvent.sendProgressType, chatMessage);
            saveToDb(chatMessage);
            UploadManager upManager = new UploadManager(GlobalApplication.globalContext, LoginConfigStore.load());
            UploadModel um = upManager.uploadPhotoImage(filePath, "");// 上传
            MyLogUtil.i(getTag() + "--dealWithTimedData--getSmallIcon:" + um.getSmallIcon());
            // The upload is accepted only when a small icon came back and ret is not "1"; for
            // example, ret "1" fails even with an icon present. A null ret throws and is caught as
            // a failure.
            if (StringUtil.notEmpty(um.getSmallIcon()) && !um.getRet().equals("1"))
            {
                String imageUrl = um.getFilepath();
                String msgId = chatMessage.getmsg_msgid();

                if (chatType.equals(BaseChatEnumType.chat))
                {
                    ChatMessageTable.getInstance().updateUrl(msgId, imageUrl);
                }
                else if (chatType.equals(BaseChatEnumType.groupchat))
                {
                    GroupChatMessageDao.getInstance().updateUrl(msgId, imageUrl);
                }
                else if (chatType.equals(BaseChatEnumType.publicchat))
                {
                    PublicAccountMessageDao.getInstance().updateUrl(msgId, imageUrl);
                }

                chatMessage.setmsg_url(imageUrl);
                // The small icon travels as the message property into the packet.
                chatMessage.setmsg_property(um.getSmallIcon());
                sendUploaded(chatMessage);
            }
            else
            {

                postSendEvent(SendChatMsgEvent.sendFailureType, chatMessage);
                MyLogUtil.e(getTag() + "---dealWithTimedData--上传图片错误");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            postSendEvent(SendChatMsgEvent.sendFailureType, chatMessage);// 上传失败
        }
    }

    @Override
    public void sendUploaded(BaseChatMessage chatMessage)
    {
        sendXmpp(chatMessage, "", "");
    }

}
