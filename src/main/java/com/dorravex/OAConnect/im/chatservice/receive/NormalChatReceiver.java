/*
 * Handles one incoming one-to-one packet under the receiver's lock: it acknowledges live packets,
 * drops senders on the blacklist, and branches on the packet type. Friend-verification packets
 * reload the verification list, and an accepted request also stores the new contact and a message.
 * A friend deletion clears that contact's data on a pool thread. Recommendation and group-notice
 * packets parse JSON content into preferences, caches or GroupNoticeDao. Any exception is printed
 * and swallowed, so callers never see a failure.
 */
package com.dorravex.OAConnect.im.chatservice.receive;

import android.text.TextUtils;

import com.dorravex.OAConnect.base.screen.ScreenManager;
import com.dorravex.OAConnect.data.SynchronousDataStateEnum;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.bll.AddFriendsManager;
import com.dorravex.OAConnect.manager.broadcast.BroadcastManager;
import com.dorravex.OAConnect.manager.cache.ContactsCache;
import com.dorravex.OAConnect.manager.dao.AddFriendsDao;
import com.dorravex.OAConnect.manager.dao.BlacklistDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.ContactsLabelDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.cachedb.ContactInterestCache;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.c.notice.GroupNoticeDao;
import com.dorravex.OAConnect.manager.json.ContactInterestParser;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.ContactInterestModel;
import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.model.chat.group.GroupNoticeModel;
import com.dorravex.OAConnect.model.chat.group.MsgJsonModel;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.model.im.receive.ReceiveMessageModel;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.group.GroupNoticeActivity;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/**
 * 单聊消息接收处理器
 */
public class NormalChatReceiver extends BaseReceiveHandler{
	
	static NormalChatReceiver instance;
	
	/**
	 * Lazy singleton without locking; receivePacket itself is synchronized on this instance.
	 */
	public static NormalChatReceiver getInstance() {
		if (instance == null) {
			instance = new NormalChatReceiver();
		}
		return instance;
	}

	public synchronized void receivePacket(final ReceiveMessageModel packet) {
		if (!packet.isDelay()) {
			// 发送回执
			sendReceipt(packet, NxinChatMessageBodyStyle.nxNormal);
		}
		
		try {
			int itype = packet.getType();
			// Both addresses pass through StringUtil.Replace_Clent_Source, and the blacklist check
			// and later lookups use the results.
			final String from = StringUtil.Replace_Clent_Source(packet.getFrom());
			final String to = StringUtil.Replace_Clent_Source(packet.getTo());

			// Runs after the receipt, so blacklisted senders are still acknowledged but nothing
			// else happens.
			if (BlacklistDao.getInstance().hasJid(from))
			{
				return;
			}
			if (itype == NxinChatMessageTypeEnum.verifyuser.getValue() || itype == NxinChatMessageTypeEnum.verify.getValue()) {
				loadVerifyList(1);
			} else if (itype == NxinChatMessageTypeEnum.verified.getValue()) {
				// The contact from extra is saved before the message is inserted, and the
				// data-sync broadcast comes after both.
				ChatMessage chatMsg = toChatMessage(packet);
				String extra = packet.getExtra();
				AddFriendsManager.getInstance().saveJoinedContact(extra);	// 添加好友后保存对方的信息
				ChatMessageTable.getInstance().insertMessage(chatMsg);
				BroadcastManager.sendSynchronousDataBroadcast(GlobalApplication.globalContext,SynchronousDataStateEnum.SynchronousDataSuccess);
				loadVerifyList(2);
			} else if (itype == NxinChatMessageTypeEnum.delfriend.getValue()) {
				// The deletion runs on the task pool, so receivePacket returns before it finishes
				// and its work is outside this method's lock and try block.
				PoolTask taskObject = new PoolTask();
				taskObject.setTaskName("NxinChatMessagePacketReceiveNormal_Delfriend");
				taskObject.setOnRunListener(new PoolTask.OnRunListener() {
					@Override
					public void onRun() {
						Contacts_Model contact = ContactsDao.getInstance().findByJidExact(from);
						ContactsCache.getInstance().removeByArchiveId(contact.getArchiveId());
						ContactsLabelDao.getInstance().deleteByContact(contact
								.getArchiveId());
						// 删除好友,记得在删除列表之前调用
						ContactsDao.getInstance().deleteByArchiveId(contact.getArchiveId());
						// 删除聊天列表
						String fromUser = LoginConfigStore.load().getJID();
						// The conversation list entry is removed, then countConversation runs for
						// the same user pair.
						ChatMessageListDao.getInstance().deleteChatByUsers(fromUser, contact.getJid());
						ChatMessageTable.getInstance().countConversation(fromUser, contact.getJid());

						// 删除验证列表
						AddFriendsDao.getInstance().deleteByFromArchiveId(contact.getArchiveId());
						// 刷新好友列表
						BroadcastManager.sendContactsChangeBroadcast(GlobalApplication.globalContext, "");
						EventIMManager.postDeleteChatMessageList();
						BroadcastManager.sendDelFriendBroadcast(GlobalApplication.globalContext);
					}
				});
				ThreadPools.getTaskPool().execute(taskObject);
			} else if (itype == NxinChatMessageTypeEnum.recommend_contact.getValue()) {
				// Failures in this branch are printed here and do not reach the outer catch.
				try{
					JsonParser jp = new JsonParser();
					JsonObject obj = jp.parse(packet.getContent()).getAsJsonObject();
					String stype = obj.get("type").getAsString();
					MyLogUtil.i("jordan stype = "+stype);
					if("recommend_contact_new".equals(stype)){
						JsonObject data = obj.get("data").getAsJsonObject();
						String phone = data.get("phone").getAsString();
						MyLogUtil.i("jordan phone = "+phone);

						// Phones accumulate under key "c1" separated by ";": stored "A" plus new
						// "B" becomes "A;B".
						String last = ShareUtilUser.getString("c1","");
						if(TextUtils.isEmpty(last)){
							ShareUtilUser.setString("c1",phone);
						} else {
							ShareUtilUser.setString("c1",last+";"+phone);
						}
						EventBus.getDefault().post(new ChatMessageEvent("","",new Date(),10));
					} else if("recommend_contact_interest".equals(stype)){
						// The interest list is parsed from the full content string, not just from
						// its data object.
						String content = packet.getContent();
						List<ContactInterestModel> modellist =  ContactInterestParser.getInstance().parseContactInterests(content);
						ContactInterestCache.getInstance().saveAll(modellist);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			} else if(itype == NxinChatMessageTypeEnum.group_notice.getValue()){
					// Nothing is stored when parsing yields null or no data object.
					MsgJsonModel jsonModel = JsonUtils.parserJSONObject(packet.getContent(),MsgJsonModel.class);
					if(jsonModel != null && jsonModel.data != null){
						GroupNoticeModel noticeModel = new GroupNoticeModel();
						noticeModel.setNoticeId(jsonModel.data.id);
						// Commas in the content are replaced with "、" before saving.
						noticeModel.setNotice_content(jsonModel.data.content.replaceAll(",","、"));
						noticeModel.setNotice_name(jsonModel.data.nickName);
						noticeModel.setNotice_time(jsonModel.data.time);
						noticeModel.setNotice_reason(jsonModel.data.title);
						noticeModel.setNotice_icon(jsonModel.data.url);	//头像
						noticeModel.setNotice_roomId(jsonModel.data.roomId);
						noticeModel.setNotice_confirm("0");
						// 正在群通知页面时直接标记为已读
						if(ScreenManager.getInstance().currentActivity().getClass().equals(GroupNoticeActivity.class)){
							noticeModel.setNotice_isRead("1");
						}else {
							noticeModel.setNotice_isRead("0");
						}
						noticeModel.setNotice_type(itype);
						GroupNoticeDao.getInstance().save(noticeModel);
						EventIMManager.postChatMsgChanged(28);
					}
			}
        } catch (Exception e) {
			e.printStackTrace();
		}

    }

}
