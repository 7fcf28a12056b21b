/*
 * Handles organization packets. handleJsonMessage acknowledges with nxNormal, then queues content
 * from non-blacklisted senders on MessageQueue and tells MainActivity listeners.
 * handleOrganizeMessage acknowledges with organize_notice, stores the parsed notice and updates
 * OrganizeDao for join, dissolve and removal. It then posts an organize event. For dissolve and
 * removal of the current organization, handleOrganizeChange closes the related screens and shows a
 * toast.
 */
package com.dorravex.OAConnect.im.chatservice.receive;

import android.text.TextUtils;

import com.dorravex.OAConnect.base.screen.ScreenManager;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.nxin.ChatMsgType;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.cache.MessageQueue;
import com.dorravex.OAConnect.manager.c.organize.OrganizeDao;
import com.dorravex.OAConnect.manager.c.organize.OrganizeMsgDao;
import com.dorravex.OAConnect.manager.dao.BlacklistDao;
import com.dorravex.OAConnect.model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.model.im.receive.ReceiveMessageModel;
import com.dorravex.OAConnect.model.organize.OMessageJsonModel;
import com.dorravex.OAConnect.model.organize.OrganizeModel;
import com.dorravex.OAConnect.model.organize.OrganizeMsgModel;
import com.dorravex.OAConnect.ui.company.CompanyHomeActivity;
import com.dorravex.OAConnect.ui.organize.member.OrganizationClientsActivity;
import com.dorravex.OAConnect.ui.organize.member.OrganizeMemberListActivity;
import com.dorravex.OAConnect.ui.organize.msg.OrganizeMsgActivity;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class OrganizeReceiveHandler extends BaseReceiveHandler {
    static OrganizeReceiveHandler instance;

    public static OrganizeReceiveHandler getInstance() {
        if (instance == null) {
            instance = new OrganizeReceiveHandler();
        }
        return instance;
    }

    /**
     * 车辆定位信息
     */
    public synchronized void handleJsonMessage(ReceiveMessageModel packet) {
        if (!packet.isDelay()) {
            sendReceipt(packet, NxinChatMessageBodyStyle.nxNormal);
        }
        // Any exception here is printed and never reaches the caller, unlike
        // handleOrganizeMessage, which throws.
        try {

            // Only packets whose type equals -2 are processed further.
            if (packet.getType() == -2) {
                int itype = packet.getType();
                String from = StringUtil.Replace_Clent_Source(packet.getFrom());
                StringUtil.Replace_Clent_Source(packet.getTo());
                if (!BlacklistDao.getInstance().hasJid(from)) {
                    long nowMsgDateTimer = System.currentTimeMillis();
                    long msgDateTimer = 0;
                    // Only delayed packets are date-checked: the stamp is compared with now by
                    // DateUtil.dateCompare, and the packet is dropped when that returns true.
                    if (packet.isDelay()) {
                        msgDateTimer = packet.getStamp();
                        if (DateUtil.dateCompare(msgDateTimer, nowMsgDateTimer, 5, 5)) {
                            return;
                        }
                    }
                    // Content must be non-empty and the type must equal
                    // NxinChatMessageTypeEnum.json's value before it is queued.
                    if (itype == NxinChatMessageTypeEnum.json.getValue() && !TextUtils.isEmpty(packet.getContent())) {
                        String content = packet.getContent();
                        MessageQueue.getInstance().enqueue(content);
                        EventBus.getDefault().post(new MainActivityEvent("", "", new Date(), 1, MainActivityEvent.MainActivityEventType.SendCarAddLog));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理消息
     */
    public synchronized void handleOrganizeMessage(ReceiveMessageModel packet) throws Exception {
        if (!packet.isDelay()) {
            sendReceipt(packet, NxinChatMessageBodyStyle.organize_notice);
        }
        int iType = packet.getType();
        String from = StringUtil.Replace_Clent_Source(packet.getFrom());
        StringUtil.Replace_Clent_Source(packet.getTo());
        if (!BlacklistDao.getInstance().hasJid(from)) {
            // getData() holds the notice JSON; the parsed model's msgId is replaced next by the
            // packet's own id.
            OrganizeMsgModel msgModel = parseOrganizeMsg(packet.getData(), iType);
            msgModel.msgId = packet.getMsgId();
            // The notice row is stored for every type before the type-specific handling.
            OrganizeMsgDao.getInstance().insert(msgModel);

            OrganizeModel organizeModel = toOrganizeModel(msgModel);
            // A join saves the organization, and a leave changes nothing beyond the stored notice
            // and the event.
            if (iType == ChatMsgType.ORGANIZE_JOIN) {
                OrganizeDao.getInstance().save(organizeModel);
            } else if (iType == ChatMsgType.ORGANIZE_LEAVE) {
                // 离开组织.
            } else if (iType == ChatMsgType.ORGANIZE_DISSOLVE) {
                // 解散组织.
                OrganizeDao.getInstance().deleteByOid(msgModel.oid);
                // Runs after the row is deleted so the open screens for that organization can be
                // closed.
                handleOrganizeChange(iType, msgModel.oid);
            } else if (iType == ChatMsgType.ORGANIZE_REMOVE) {
                // 请离组织.
                OrganizeDao.getInstance().deleteByOid(msgModel.oid);
                handleOrganizeChange(iType, msgModel.oid);
            }

            // Posted for every type, leave included, with the model built from the notice.
            EventIMManager.postOrganizeMsg(organizeModel, iType);
        }
    }


    private void handleOrganizeChange(int type, String oid) {
        // Acts only when the affected oid equals the stored "current_oid".
        String currentOid = ShareUtilUser.getString("current_oid", "");
        if (currentOid.equals(oid)) {
            // 判断当前activity
            if (ScreenManager.getInstance().containsActivity(OrganizeMemberListActivity.class)) {
                ScreenManager.getInstance().popAllActivityExceptNamed(OrganizeMemberListActivity.class);

                showOrganizeRemovedNotice(type);
            }
            if (ScreenManager.getInstance().containsActivity(CompanyHomeActivity.class)) {
                ScreenManager.getInstance().popAllActivityExceptNamed(CompanyHomeActivity.class);

                showOrganizeRemovedNotice(type);
            }
            if (ScreenManager.getInstance().containsActivity(OrganizationClientsActivity.class)) {
                ScreenManager.getInstance().popAllActivityExceptNamed(OrganizationClientsActivity.class);

                showOrganizeRemovedNotice(type);
            }
        }
    }

    private void showOrganizeRemovedNotice(int type) {
        // Finishes whatever activity is current after the preceding pop.
        ScreenManager.getInstance().currentActivity().finish();

        // Only dissolve and remove show a toast, saying the organization was dissolved or that you
        // were removed.
        if (type == ChatMsgType.ORGANIZE_DISSOLVE) {
            showLongToast("组织已解散");
        } else if (type == ChatMsgType.ORGANIZE_REMOVE) {
            showLongToast("您已被移出组织");
        }
    }

    /**
     * Builds the notice from the JSON, storing summary as content and itype as msg_type. It is
     * marked read ("1") only when OrganizeMsgActivity is the foreground screen, and unread ("0")
     * otherwise.
     */
    public OrganizeMsgModel parseOrganizeMsg(String json, int itype) {
        OMessageJsonModel jsonModel = JsonUtils.parserJSONObject(json, OMessageJsonModel.class);
        OrganizeMsgModel msgModel = new OrganizeMsgModel();
        msgModel.oid = jsonModel.oid;
        msgModel.title = jsonModel.title;
        msgModel.content = jsonModel.summary;
        msgModel.msg_type = itype;
        msgModel.auth = jsonModel.auth;
        msgModel.dateTime = jsonModel.datetime;
        msgModel.icon = jsonModel.icon;
        if (ScreenManager.getInstance().currentActivity().getClass().equals(OrganizeMsgActivity.class)) {
            msgModel.msg_isRead = "1";
        } else {
            msgModel.msg_isRead = "0";
        }
        // handleOrganizeMessage later overwrites this JSON msgId with the packet's id.
        msgModel.msgId = jsonModel.msgId;

        return msgModel;
    }

    public OrganizeModel toOrganizeModel(OrganizeMsgModel msgModel) {
        OrganizeModel organizeModel = new OrganizeModel();
        organizeModel.oid = msgModel.oid;
        organizeModel.title = msgModel.title;
        // auth is turned into a string by concatenation.
        organizeModel.auth = msgModel.auth + "";
        organizeModel.headIcon = msgModel.icon;
        organizeModel.datetime = msgModel.dateTime;
        return organizeModel;
    }
}
