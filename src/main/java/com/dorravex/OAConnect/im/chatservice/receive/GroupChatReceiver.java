/*
 * Processes one incoming group-chat packet: it acknowledges live packets, turns the packet into a
 * ChatRoomMessage, and then either stores an ordinary chat message or applies a room event such as
 * create, invite, rename, dismiss, kick, quit or a settings change. Ordinary messages go through
 * the stored-message path, which saves, notifies and batches them, or the offline path, which
 * batches them without notifying. Room events change the room and member data through
 * GroupMsgReceiManager and ChatRoomDao, and most of them end by handing the message to
 * GroupMessageBatcher. The shared helper is created only in getInstance, so callers must obtain
 * the receiver there before calling receivePacket.
 */
package com.dorravex.OAConnect.im.chatservice.receive;

import android.text.TextUtils;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.screen.ScreenManager;
import com.dorravex.OAConnect.im.chatservice.batch.GroupMessageBatcher;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.bll.ChatNotifyManager;
import com.dorravex.OAConnect.manager.bll.group.GroupMsgReceiManager;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.model.im.receive.ReceiveMessageModel;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.util.MyLogUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * 群聊消息接收处理器
 */
public class GroupChatReceiver extends BaseReceiveHandler {

	/**
	 * Lazily created singleton; it is set only by getInstance.
	 */
	static GroupChatReceiver instance;
	/**
	 * Static helper for converting, saving and changing rooms and members; every receivePacket
	 * path uses it, and it stays null until getInstance has run once.
	 */
	private static GroupMsgReceiManager chatRoomHelper;

	/**
	 * Synchronized so that concurrent first calls create exactly one receiver and one helper
	 * together.
	 */
	public static synchronized GroupChatReceiver getInstance() {
		if (instance == null) {
			instance = new GroupChatReceiver();
			chatRoomHelper = new GroupMsgReceiManager();
		}
		return instance;
	}

	/**
	 * Sends the receipt before any filtering, so every live packet is acknowledged, even type -2
	 * or a packet dropped later as self-sent; delayed (offline) packets are never acknowledged
	 * here.
	 */
	public void receivePacket(final ReceiveMessageModel packet) throws Exception {
		if (!packet.isDelay()) {
			// 发送回执
			sendReceipt(packet, NxinChatMessageBodyStyle.nxGroup);
		}

		if (packet.getType() == -2) {
			// 类型 -2 不处理
		} else {
			int iType = packet.getType();
			String msgStr = "";
			ChatRoomMessage chatRoomMsg = chatRoomHelper.convertToChatMessage(packet);
			MyLogUtil.i(getSimpleClassName() + "--packetNxinGroup--chatRoomMsg:" + chatRoomMsg.getmsg_content() + "--time:" + chatRoomMsg.getmsg_datetime());

			// Packets for a room missing from ChatRoomDao are ignored unless they are create,
			// invite, error, kick or dismiss events; update, quit, notify and the other events
			// apply only to rooms already stored.
			if (ChatRoomDao.getInstance().getByRoomId(chatRoomMsg.getmsg_roomid()) != null || iType == NxinChatMessageTypeEnum.create.getValue() || iType == NxinChatMessageTypeEnum.invite.getValue()
				|| iType == NxinChatMessageTypeEnum.error.getValue() || iType == NxinChatMessageTypeEnum.kick.getValue() || iType == NxinChatMessageTypeEnum.dismiss.getValue()) {
				boolean isNofiy = true;
				// Message types follow the chat path below; every other type is a room event
				// dispatched by type.
				if (chatRoomMsg.getmsg_msgtype().isMessage()) {
					// 判断是群自身的消息。
					if (packet.isOwn()) {
						isNofiy = false;
					} else if (isFromSelf(chatRoomMsg.getmsg_fromJID()))
						return;
					// Offline messages go to the batcher and saveOfflineMessage only; they skip
					// member saving, the sync event and the notification.
					if (packet.isDelay()) {
						GroupMessageBatcher.getInstance().addGroupMember(chatRoomMsg);
						saveOfflineMessage("NewGroupChat", chatRoomMsg.getmsg_msgtype(), chatRoomMsg.getmsg_roomid(), chatRoomMsg.getmsg_from(), chatRoomMsg.getmsg_to(), chatRoomMsg.getmsg_content(), chatRoomMsg);
					} else {
						// 保存成员
						chatRoomHelper.saveMemberFromMessage(chatRoomMsg);
						// 群不存在时通知主页同步数据
						if (ChatRoomDao.getInstance().getByRoomId(chatRoomMsg.getmsg_roomid()) == null) {
							// A message for a room not stored locally asks the main screen to sync
							// data; the message is still saved right after.
							EventBus.getDefault().post(
								new MainActivityEvent(chatRoomMsg.getmsg_msgid(), "", new Date(), 2,
									MainActivityEvent.MainActivityEventType.SyncDataEvent));
						}
						chatRoomHelper.saveMessage(chatRoomMsg);
						if (isNofiy) {
							notifyGroupChat(iType, chatRoomMsg);
						}
						// The batcher comes last, so the message is already saved before it is
						// queued.
						GroupMessageBatcher.getInstance().addChatMessage(chatRoomMsg, packet.isDelay());
					}
				} else {
					if (!packet.isDelay()) {
						notifyGroupChat(iType, chatRoomMsg);
					}
					String roomIcon = packet.getRoomIcon();
					if (iType == NxinChatMessageTypeEnum.create.getValue()) {
						chatRoomHelper.saveReceivedRoom(packet);
						// 更新群图标
						chatRoomHelper.updateRoomIcon(packet);
						chatRoomHelper.saveMessage(chatRoomMsg);
						GroupMessageBatcher.getInstance().addChatMessage(chatRoomMsg, packet.isDelay());
					} else if (iType == NxinChatMessageTypeEnum.invite.getValue()) {
						chatRoomHelper.saveReceivedRoom(packet);
						chatRoomHelper.updateRoomIcon(packet);
						chatRoomHelper.saveMessage(chatRoomMsg);
						processMemberList(chatRoomMsg, roomIcon);
						GroupMessageBatcher.getInstance().addChatMessage(chatRoomMsg, packet.isDelay());
					} else if (iType == NxinChatMessageTypeEnum.update.getValue()) {
						// 更新群名称
						chatRoomHelper.updateRoomInfo(packet);
						// The stored content becomes the localized rename prefix followed by the
						// new topic, which replaces whatever content the packet carried.
						msgStr = GlobalApplication.globalContext.getString(R.string.host_change_group_name) + packet.getRoomtopic();
						chatRoomMsg.setmsg_content(msgStr);
						chatRoomHelper.saveMessage(chatRoomMsg);
						GroupMessageBatcher.getInstance().addChatMessage(chatRoomMsg, packet.isDelay());
					} else if (iType == NxinChatMessageTypeEnum.dismiss.getValue()) {// 解散群
						// The notice is saved before handleRoomDeleted runs, so it can still use
						// the room icon passed in.
						chatRoomHelper.saveGroupNotice(chatRoomMsg, roomIcon);
						chatRoomHelper.handleRoomDeleted(packet);
						// 保存新消息通知
						ChatNotifyManager.saveNewGroupChatNotify(chatRoomMsg.getmsg_roomid(), "0");
						GroupMessageBatcher.getInstance().addChatMessage(chatRoomMsg, packet.isDelay());
					} else if (iType == NxinChatMessageTypeEnum.kick.getValue()) {
						// Members are removed first; the later branch then decides whether the
						// current user was among those kicked.
						chatRoomHelper.removeMembersFromRoom(packet);
						// 判断被T的人是否是当前登录者
						String toJID = packet.getToJID();
						String login_jid = LoginConfigStore.load().getJID();
						MyLogUtil.i(getSimpleClassName() + "----toJID：" + toJID + "---login_jid:" + login_jid);
						// A toJID holding several comma-separated JIDs matches when any entry
						// equals the login JID.
						if (isLoginJidListed(toJID, login_jid)) {
							chatRoomHelper.saveGroupNotice(chatRoomMsg, roomIcon);
							// 删除群数据
							chatRoomHelper.deleteRoomData(chatRoomMsg.getmsg_roomid());
							// 保存新消息通知
							ChatNotifyManager.saveNewGroupChatNotify(chatRoomMsg.getmsg_roomid(), "0");
							// 关闭群聊页面返回主页面
							if (ScreenManager.getInstance().containsActivity(GroupChatActivity.class)) {
								// Closes the chat screen only when one is open, leaving
								// MainActivity on the stack.
								ScreenManager.getInstance().popAllActivityExceptNamed(MainActivity.class);
							}

						} else {
							// 移除群成员
							chatRoomHelper.removeRoomMember(chatRoomMsg, toJID);
							// 更新群图标
							chatRoomHelper.updateRoomIcon(packet);
						}
						GroupMessageBatcher.getInstance().addChatMessage(chatRoomMsg, packet.isDelay());
					} else if (iType == NxinChatMessageTypeEnum.quit.getValue()) {
						// A quit from the login JID deletes the whole room locally; a quit by
						// anyone else only removes that member and refreshes the icon.
						String formJID = packet.getRoomfromJID();
						String roomId = packet.getRoomId();
						// 没有群号则不处理
						if (TextUtils.isEmpty(roomId))
							return;

						// 自己退群
						if (formJID.equals(LoginConfigStore.load().getJID())) {
							// 删除群数据
							chatRoomHelper.deleteRoomData(roomId);
							// 保存新消息通知
							ChatNotifyManager.saveNewGroupChatNotify(chatRoomMsg.getmsg_roomid(), "0");
						} else { // 移除群成员
							chatRoomHelper.removeRoomMember(chatRoomMsg, formJID);
							// 更新群图标
							chatRoomHelper.updateRoomIcon(packet);
							chatRoomHelper.handleMembersQuit(packet);
						}
						GroupMessageBatcher.getInstance().addChatMessage(chatRoomMsg, packet.isDelay());
					} else if (iType == NxinChatMessageTypeEnum.undisturb.getValue()) { // 设置消息免打扰
						// The mute setting is only queued on the batcher; nothing is saved here.
						GroupMessageBatcher.getInstance().addChatMessage(chatRoomMsg, packet.isDelay());
					} else if (iType == NxinChatMessageTypeEnum.group_joinConfirm.getValue()) {// 群加入确认设置
						// A missing room skips both the update and the message. Value "0" or "1"
						// replaces the content with the matching localized text; any other value
						// keeps the packet's content.
						ChatRoomModel chatRoomModel = ChatRoomDao.getInstance().getByRoomId(chatRoomMsg.getmsg_roomid());
						if (chatRoomModel != null) {
							chatRoomModel.setRoom_joinConfirm(chatRoomMsg.getMsg_joinConfirm());
							ChatRoomDao.getInstance().update(chatRoomModel);
							if (chatRoomMsg.getMsg_joinConfirm().equals("0")) {
								chatRoomMsg.setmsg_content(GlobalApplication.globalContext.getString(R.string.msg_group_join_confirm_0));
							} else if (chatRoomMsg.getMsg_joinConfirm().equals("1")) {
								chatRoomMsg.setmsg_content(GlobalApplication.globalContext.getString(R.string.msg_group_join_confirm_1));
							}
							chatRoomHelper.saveMessage(chatRoomMsg);
							GroupMessageBatcher.getInstance().addChatMessage(chatRoomMsg, packet.isDelay());
						}
					} else if (iType == NxinChatMessageTypeEnum.group_desc_update.getValue()) {// 群描述变更
						ChatRoomModel chatRoomModel = ChatRoomDao.getInstance().getByRoomId(chatRoomMsg.getmsg_roomid());
						if (chatRoomModel != null) {
							chatRoomModel.setRoom_desc(chatRoomMsg.getDescription());
							chatRoomModel.setRoom_descUpdateTime(chatRoomMsg.getMsg_descUpdateTime());
							ChatRoomDao.getInstance().update(chatRoomModel);
							chatRoomMsg.setmsg_content(GlobalApplication.globalContext.getString(R.string.chat_room_desc_change));
							chatRoomHelper.saveMessage(chatRoomMsg);
							GroupMessageBatcher.getInstance().addChatMessage(chatRoomMsg, packet.isDelay());
						}
					} else if (iType == NxinChatMessageTypeEnum.delete_group_member.getValue()) {// 删除部分群成员
						// 更新群图标
						chatRoomHelper.updateRoomIcon(packet);
						// Only the icon changes and an event is posted; no message is saved or
						// batched.
						EventIMManager.postGroupIcon(chatRoomMsg.getmsg_roomid(), roomIcon);
					} else if (iType == NxinChatMessageTypeEnum.group_auth_info.getValue()) {// 群聊认证信息
						String authStatus = packet.getAuthStatus();
						String authType = packet.getAuthType();
						String roomId = chatRoomMsg.getmsg_roomid();
						ChatRoomModel chatRoomModel = ChatRoomDao.getInstance().getByRoomId(roomId);
						if (chatRoomModel != null) {
							chatRoomModel.setRoom_authStatus(authStatus);
							chatRoomModel.setRoom_authType(authType);
							ChatRoomDao.getInstance().update(chatRoomModel);
							// The event is posted only after the DAO update, so listeners read the
							// stored status.
							EventIMManager.postGroupAuth(roomId, authStatus, authType);
						}
					} else if (iType == NxinChatMessageTypeEnum.error.getValue()) { // 错误消息
						String errorCode = packet.getCode();
						// A null or blank error code stops processing before handleGroupError.
						if (errorCode == null || errorCode.trim().equals(""))
							return;
						chatRoomHelper.handleGroupError(errorCode, packet);
						// The screen is closed and the toast shown only while a group chat screen
						// is open.
						if (ScreenManager.getInstance().containsActivity(GroupChatActivity.class)) {
							ScreenManager.getInstance().popAllActivityExceptNamed(MainActivity.class);
							MyLogUtil.i(getSimpleClassName() + "------errorCode:" + errorCode);
							showLongToast(chatRoomMsg.getmsg_content());
						}
					} else if (iType == NxinChatMessageTypeEnum.notify.getValue()) { // 通知
						// Notifications sent by the logged-in user are not stored again.
						if (!chatRoomMsg.getmsg_fromJID().equals(LoginConfigStore.load().getJID())) {
							chatRoomHelper.saveMessage(chatRoomMsg);
							GroupMessageBatcher.getInstance().addChatMessage(chatRoomMsg, packet.isDelay());
						}
					}
				}
			}
		}
	}

	/**
	 * Whether one comma-separated entry of toJID (its part before any ":") equals the login JID.
	 */
	private boolean isLoginJidListed(String toJID, String loginJid) {
		// Example: toJID "a@h:Ann,b@h:Bob" with login "b@h" gives parts "a@h:Ann" and "b@h:Bob";
		// the second part yields "b@h", so the result is true.
		for (String part : toJID.split(",")) {
			if (part.split(":")[0].trim().equals(loginJid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 处理被邀请的群成员
	 */
	private void processMemberList(ChatRoomMessage chatRoomMsg, String roomIcon) {
		// 解析群内成员
		String[] split = chatRoomMsg.getmsg_toJID().split(",");
		for (int i = 0; i < split.length; i++) {
			String[] memberinfo = split[i].split(":");
			// An entry made only of colons splits to an empty array and ends the loop.
			if (memberinfo.length == 0)
				break;
			// Reaching the login JID saves the group notice and stops the loop, so entries after
			// it are not saved as members.
			if (memberinfo[0].equals(LoginConfigStore.load().getJID())) {
				chatRoomHelper.saveGroupNotice(chatRoomMsg, roomIcon);
				break;
			}
			// A one-part entry (JID without nickname) is skipped.
			if (memberinfo.length > 1) {
				String roomIconStr = "";
				if (memberinfo.length == 4) {
					roomIconStr = memberinfo[2] + ":" + memberinfo[3];
				}
				chatRoomHelper.saveMember(chatRoomMsg, memberinfo[0], memberinfo[1], roomIconStr);
			}
		}
	}

	/**
	 * 群提示
	 */
	private synchronized void notifyGroupChat(int iType, ChatRoomMessage chatRoomMsg) {
		// 提示
		if (chatRoomMsg.getmsg_msgtype().isMessage()) {
			// Only message types show a system notification.
			showNotification("NewGroupChat", chatRoomMsg);
		}
	}
}
