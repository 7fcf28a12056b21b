/*
 * Shared base for the IM receive handlers. It turns an incoming ReceiveMessageModel into a
 * ChatMessage, sends delivery receipts, and hands delayed messages to OfflineMessageNotifier. It
 * can also raise chat notifications, show toasts on the UI thread, and refresh the
 * friend-verification list from the server. Subclasses call these helpers from their own handle
 * methods, usually sending the receipt first and converting the packet afterwards.
 */
package com.dorravex.OAConnect.im.chatservice.receive;

import android.os.Handler;
import android.os.Looper;

import com.dorravex.OAConnect.base.screen.ScreenManager;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.data.config.UiConstants;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageUtil;
import com.dorravex.OAConnect.im.message.nxin.ReceiptMessage;
import com.dorravex.OAConnect.im.timer.OfflineMessageNotifier;
import com.dorravex.OAConnect.manager.bll.AddFriendsManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.model.im.receive.ReceiveMessageModel;
import com.dorravex.OAConnect.network.NetworkCallBack;
import com.dorravex.OAConnect.network.RequestHelper;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.contacts.AddNewFriendsActivity;
import com.dorravex.OAConnect.ui.notify.ChatNotificationManager;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class BaseReceiveHandler {

    /**
     * Holds the LoginConfig loaded by the latest isFromSelf call and stays null until that method
     * first runs.
     */
    protected LoginConfig loginConfig;

    /**
     * 判断消息是否来自自己
     *
     * @param fromJID
     * @return
     */
    public boolean isFromSelf(String fromJID) {
        // The config is reloaded from LoginConfigStore on every call, so the comparison always
        // uses the stored login at call time rather than a cached one.
        loginConfig = LoginConfigStore.load();
        // The match is an exact string comparison, and fromJID must not be null.
        return fromJID.equals(loginConfig.getJID());
    }

    /**
     * 保存离线消息
     */
    public void saveOfflineMessage(String MsgSource, NxinChatMessageTypeEnum msgType, String publicID, String fromjid, String tojid, String content, Object obj) {
        OfflineMessageNotifier.getInstance().saveMessage(MsgSource, msgType, publicID, fromjid, tojid, content, obj);
    }

    /**
     * 显示消息通知
     *
     * @param basechatmsg
     */
    public void showNotification(String DBNMsgType, BaseChatMessage basechatmsg) {
        ChatNotificationManager.create(GlobalApplication.globalContext).notifyChatMessage(DBNMsgType, basechatmsg);
    }

    /**
     * 发送回执包
     *
     * @param packet 收到的消息包
     */
    public void sendReceipt(ReceiveMessageModel packet, NxinChatMessageBodyStyle styleEnum) {
        // The receipt carries the incoming message id and a body style that tells the server which
        // kind of message is acknowledged. Each subclass passes its own style, such as nxChat or
        // nxBrodcast.
        ReceiptMessage received = new ReceiptMessage(packet.getMsgId(), styleEnum);
        received.setComponent(ApiConfig.componentName);
        received.setTo(packet.getTo());
        NxinMessageUtil.sendReceipt(received);
    }

    /**
     * 获取类名
     *
     * @return
     */
    public String getSimpleClassName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Fetches the verification list asynchronously and stores it through AddFriendsManager. A type
     * of 1 later posts a Verifyuser event and 2 posts a verified event. Any other value still
     * saves the list and posts the verify count event, but no MainActivityEvent.
     */
    public void loadVerifyList(final int type) {
        RequestHelper helper = new RequestHelper(GlobalApplication.globalContext, new NetworkCallBack() {
            @Override
            public void networkCallBack(ResponseEnvelope message) {
                // A non-zero response code only shows the server's message and stops, so nothing
                // is saved or posted.
                if (message.response.code != 0) {
                    ToastUtil.showToastShort(message.response.msg);
                } else {
                    boolean bool = false;
                    MainActivityEvent.MainActivityEventType eventType = null;
                    if (type == 1) {
                        eventType = MainActivityEvent.MainActivityEventType.Verifyuser;
                    } else if (type == 2) {
                        eventType = MainActivityEvent.MainActivityEventType.verified;
                    }

                    // If "verifyList" is missing or empty, bool stays false and no event below is
                    // posted.
                    JsonArray domainArray = message.response.domains.getAsJsonArray("verifyList");
                    if (domainArray != null && domainArray.size() > 0) {
                        // Passes flag 0 when AddNewFriendsActivity is the foreground screen and 1
                        // otherwise.
                        if (ScreenManager.getInstance().currentActivity().getClass().equals(AddNewFriendsActivity.class)) {
                            bool = AddFriendsManager.getInstance().saveVerifiedFriends(domainArray, 0);
                        } else {
                            bool = AddFriendsManager.getInstance().saveVerifiedFriends(domainArray, 1);
                        }
                    }

                    // Events go out only when AddFriendsManager reports that saving succeeded.
                    if (bool) {
                        EventIMManager.postChatMessageVerify(-1);
                        if (eventType != null) {
                            EventBus.getDefault().post(new MainActivityEvent("", "", new Date(), 2, eventType));
                        }
                    }
                }

            }
        });

        JsonObject jsonObject = new JsonObject();
        // The body is an empty JSON object, and the result arrives in the callback above.
        helper.sendRequest(1, "", ResponseParser.buildRequest("006005", 1, jsonObject, null));
    }

    public void showLongToast(final String content) {
        // Posting to the main Looper lets receive threads show a toast, because the Runnable runs
        // on the UI thread whatever the calling thread.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastLong(content);
            }
        });
    }

    /**
     * Copies the packet's fields into a new ChatMessage. The from and to values pass through
     * StringUtil.Replace_Clent_Source first, and msg_source is set to "1" to mark the message as
     * received; ChatReceiveHandler changes it to "0" for own messages. Defaults are filled in for
     * the timestamp, size and video ratio.
     */
    public ChatMessage toChatMessage(ReceiveMessageModel receiveModel) {
        ChatMessage chatMsg = new ChatMessage();
        chatMsg.setmsg_msgid(receiveModel.getMsgId());
        chatMsg.setmsg_from(StringUtil.Replace_Clent_Source(receiveModel.getFrom()));
        chatMsg.setmsg_to(StringUtil.Replace_Clent_Source(receiveModel.getTo()));
        chatMsg.setmsg_content(receiveModel.getContent());
        chatMsg.setmsg_msgtype(NxinChatMessageTypeEnum.setNxinChatMessageType(receiveModel.getType()));
        chatMsg.setmsg_property(receiveModel.getProperty());
        chatMsg.setmsg_url(receiveModel.getUrl());
        chatMsg.setmsg_source("1");

        // Audio starts in state 2 and images in state 0; other types keep ChatMessage's default
        // state.
        if (receiveModel.getType() == NxinChatMessageTypeEnum.audio.getValue()) {
            chatMsg.setmsg_state(2);
        }

        if (receiveModel.getType() == NxinChatMessageTypeEnum.img.getValue()) {
            chatMsg.setmsg_state(0);
        }

        // A stamp of 0 means the packet has no timestamp, so the local clock is used; for example,
        // stamp 0 gives System.currentTimeMillis().
        if (receiveModel.getStamp() != 0) {
            chatMsg.setmsg_datetime(receiveModel.getStamp());
        } else {
            chatMsg.setmsg_datetime(System.currentTimeMillis());
        }
        // Every converted message starts unread.
        chatMsg.setmsg_isRead("0");
        chatMsg.setIsOwn(receiveModel.isOwn());

        // All types whose isMessage() is true share the stored type "msg", while the rest keep
        // their own enum name.
        if (chatMsg.getmsg_msgtype().isMessage()) {
            chatMsg.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
        } else {
            chatMsg.setmsg_type(chatMsg.getmsg_msgtype().getName());
        }

        if (receiveModel.getExtra() != null) {
            chatMsg.setmsg_extra(receiveModel.getExtra());
        }

        if (receiveModel.getIsJoined() != null) {
            chatMsg.setmsg_isJoined(receiveModel.getIsJoined());
        }

        // A missing size is stored as "0KB", so later readers always find a value.
        if (receiveModel.getSize() != null) {
            chatMsg.setmsg_size(receiveModel.getSize());
        } else {
            chatMsg.setmsg_size("0KB");
        }

        // 视频比例
        if (receiveModel.getRatio() != null) {
            chatMsg.setMsg_videoRatio(receiveModel.getRatio());
        } else {
            chatMsg.setMsg_videoRatio(UiConstants.screenRatio);
        }

        // 图片宽高
        String height = receiveModel.getImgHeight();
        // Height and width are set only when present; otherwise ChatMessage's defaults remain.
        if (height != null) {
            chatMsg.setMsg_height(height);
        }
        String width = receiveModel.getImgWidth();
        if (width != null) {
            chatMsg.setMsg_width(width);
        }
        return chatMsg;
    }

}
