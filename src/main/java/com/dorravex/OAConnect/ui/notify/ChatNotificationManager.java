/*
 * Decides how an incoming chat message alerts the user. Both notify methods first check the
 * per-chat notification setting. When the app is in the background, they build the notification
 * text and hand it to NotificationHelper; otherwise they only ring and/or vibrate through
 * RingtonePlayer and VibratorHelper. MsgSource gives the chat kind (NewChat, NewGroupChat,
 * NewPublicChat and others), and in the foreground path an empty roomid selects one-to-one
 * handling. Each instance holds the context and the system NotificationManager, which it passes on
 * to NotificationHelper.
 */
package com.dorravex.OAConnect.ui.notify;

import android.app.NotificationManager;
import android.content.Context;

import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.data.MsgDataJsonEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.bll.ChatNotifyManager;
import com.dorravex.OAConnect.manager.cache.ContactsCache;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemCardModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.System.System_ConfigManager;

public class ChatNotificationManager {
	Context context;
	private NotificationManager notificationManager;

	public ChatNotificationManager(Context ctx) {
		context = ctx;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static ChatNotificationManager create(Context context) {
		return new ChatNotificationManager(context);
	}

	/**
	 * Looks up the per-chat setting by jid for single and public chats, and by roomid for group
	 * chats. Only a stored value of "0" keeps notifications on; for example, a value of "1"
	 * returns false. With no stored setting, or any other MsgSource, the result is true.
	 */
	private boolean isNotifyEnabled(String MsgSource, String jid, String roomid) {
		boolean isEnabled = true;
		System_Config_Model Chat_model = null;
		if ("NewChat".equals(MsgSource)) {
			Chat_model = ChatNotifyManager.getChatConfig(jid);
		} else if ("NewPublicChat".equals(MsgSource)) {
			Chat_model = ChatNotifyManager.getChatConfig(jid);
		} else if ("NewGroupChat".equals(MsgSource)) {
			Chat_model = ChatNotifyManager.getChatRoomConfig(roomid);
		}
		if (Chat_model != null) {
			MyLogUtil.i("ChatNotificationManager--Chat_model:" + JsonUtils.object2Json(Chat_model));
			isEnabled = Chat_model.getSystem_Value().equals("0");
		}

		return isEnabled;
	}

	/**
	 * The caller supplies roomid, and it must be non-null because the foreground path trims it. An
	 * empty or blank roomid selects the one-to-one ring-or-vibrate handling.
	 */
	public void notifyMessage(String MsgSource, NxinChatMessageTypeEnum msgType, String roomid, String jid, String content) {

		if (this.isNotifyEnabled(MsgSource, jid, roomid)) {
			//应用置于后台或者息屏才去提醒
			if (Utils.isBackgroundRunning(context)) {
				this.postNotification(MsgSource, msgType, roomid, jid, content, "");
			} else {
				if (roomid.trim().equals("")) {//单聊,跟频道聊天界面,才静音
					this.ringOrVibrate(jid);
				} else {//群聊和应用通知
					this.notifyIfNotMuted(jid, roomid);
				}

			}
		}
	}

	/**
	 * Takes roomid and the sender name from the message subclass. Group messages must be
	 * ChatRoomMessage and public ones PublicAccount_ChatMessage, or the casts throw. For public
	 * chats the publicid is used as roomid, so in the foreground they take the group path; for
	 * NewChat, roomid stays empty.
	 */
	public void notifyChatMessage(String MsgSource, BaseChatMessage baseChatMsg) {
		String roomid = "";
		String fromName = "";
		NxinChatMessageTypeEnum msgType = baseChatMsg.getmsg_msgtype();
		String jid = baseChatMsg.getmsg_from();
		String content = baseChatMsg.getmsg_content();
		if (MsgSource.equals("NewGroupChat")) {
			roomid = ((ChatRoomMessage) baseChatMsg).getmsg_roomid();
			fromName = ((ChatRoomMessage) baseChatMsg).getmsg_fromName();
		} else if (MsgSource.equals("NewPublicChat")) {
			roomid = ((PublicAccount_ChatMessage) baseChatMsg).getmsg_publicid();
			fromName = baseChatMsg.getmsg_from();
		}

		if (this.isNotifyEnabled(MsgSource, baseChatMsg.getmsg_from(), roomid)) {
			//应用置于后台或者息屏才去提醒
			if (Utils.isBackgroundRunning(context)) {
				this.postNotification(MsgSource, msgType, roomid, jid, content, fromName);
			} else {
				if (roomid.trim().equals("")) {//单聊,跟频道聊天界面,才静音
					this.ringOrVibrate(jid);
				} else { //群聊和应用通知
					this.notifyIfNotMuted(jid, roomid);
				}

			}
		}
	}

	/**
	 * Audio, image, location and video messages get a fixed phrase, text keeps its content, and
	 * JSON messages yield a title or notice text. The background state is checked again before
	 * posting, so nothing is shown if the app has come to the foreground in the meantime.
	 */
	private void postNotification(String MsgSource, NxinChatMessageTypeEnum msgType, String roomid, String jid, String content, String fromName) {

		if (msgType.getValue() == NxinChatMessageTypeEnum.audio.getValue()) {
			content = "发来了语音";
		} else if (msgType.getValue() == NxinChatMessageTypeEnum.img.getValue()) {
			content = "发来了图片";
		} else if (msgType.getValue() == NxinChatMessageTypeEnum.location.getValue()) {
			content = "发来了定位";
		} else if (msgType.getValue() == NxinChatMessageTypeEnum.video.getValue()) {
			content = "发来了小视频";
		} else if (msgType.getValue() == NxinChatMessageTypeEnum.text.getValue()) {
		} else if (msgType.getValue() == NxinChatMessageTypeEnum.json.getValue()) {
			// A null parse result falls back to the placeholder text.
			MsgDataJsonModel json_model = MsgDataJsonManager.getInstance().parse(content);
			if (json_model == null) {
				content = "发来了新消息";
			} else {
				String jsonType = json_model.getType().toString();
				if (jsonType.equals(MsgDataJsonEnum.card.toString())
						|| jsonType.equals(MsgDataJsonEnum.forwarding.toString())
						|| jsonType.equals(MsgDataJsonEnum.html.toString())
						|| jsonType.equals(MsgDataJsonEnum.push.toString())) {
					MsgDataJsonItemModel item_card_model = (MsgDataJsonItemModel) json_model.getDataModel();
					if (item_card_model != null) {
						content = item_card_model.gettitle();
					} else {
						content = this.defaultContent();
					}
				} else if (json_model.getType().toString().equals(MsgDataJsonEnum.notice.toString())) {
					MsgDataJsonItemCardModel item_card_notice_model = json_model.getCardData();
					if (item_card_notice_model != null) {
						content = item_card_notice_model.getCenterTopTxt();
					} else {
						content = this.defaultContent();
					}
				} else {
					content = "发来了新消息";
				}
				// Blank extracted text, or text containing '{', is replaced by the default phrase
				// instead of being shown.
				if (content.trim().equals("")) {
					content = this.defaultContent();
				}
				if (content.trim().contains("{")) {
					content = this.defaultContent();
				}
			}
		}
		if (Utils.isBackgroundRunning(context)) {
			if (MsgSource.equals("NewGroupChat") && !roomid.equals("")) {
				String name = "";
				// Finds the sender name in this order: group member remark name, then contact
				// remark name, then contact nickname, then the message's fromName. An exception
				// during lookup is printed and keeps whatever name was found so far.
				try {
					ChatRoomMemberModel memberModel = GroupMemberDao.getInstance().findByJid(jid);
					if (memberModel != null) {
						name = memberModel.member_remarkName;
					}

					if (name.equals("")) {
						Contacts_Model contacts_model = ContactsCache.getInstance().getByJid(jid);
						if (contacts_model != null) {
							name = contacts_model.getRemarkName();
							if (name.equals("")) {
								name = contacts_model.getNickName();
							}
						}
					}
					if (name.equals("")) {
						name = fromName;
					}
				} catch (Exception ext) {
					ext.printStackTrace();
				}

				// Only types whose isMessage() is true get a prefix; for example, a name N and
				// content "hi" give "N:hi". A blank name falls back to the room topic, and with no
				// room record the content stays unprefixed.
				if(msgType.isMessage()) {
					if(StringUtil.notEmpty(name)) {
						content = name + ":" + content;
					}
					else {
						ChatRoomModel chatRoomModel = ChatRoomDao.getInstance().getByRoomId(roomid);
						if(chatRoomModel != null) {
							content = chatRoomModel.getroom_topic() + ":" + content;
						}
					}
				}

				NotificationHelper.notifyNewMessage(context, notificationManager, content, MsgSource, roomid);

			} else if (MsgSource.equals("NewChat")) {
				String name = "";
				Contacts_Model contacts_model = ContactsCache.getInstance().getByJid(jid);
				if (contacts_model != null) {
					name = contacts_model.getRemarkName();
					if (name.equals("")) {
						name = contacts_model.getNickName();
					}
				}

				// Single chats always get a "name:" prefix, so a sender missing from the contacts
				// cache yields content starting with ":".
				NotificationHelper.notifyNewMessage(context, notificationManager, name + ":" + content, MsgSource, jid);
			} else if (MsgSource.equals("NewPublicChat")) {
				String name = "";
				PublicAccountModel publicAccount_Model = PublicAccountDao.getInstance().findByJid(jid);
				if (publicAccount_Model != null) {
					name = publicAccount_Model.getaccount_name();
				}
				// The account is found by the sender jid, but the notification is keyed by roomid,
				// which holds the publicid.
				NotificationHelper.notifyNewMessage(context, notificationManager, name + ":" + content, MsgSource, roomid);

			} else if (MsgSource.equals("NewNotifyChat")) {
				// 公告消息
				NotificationHelper.notifyNewMessage(context, notificationManager, content, MsgSource, roomid);
			} else if (MsgSource.equals("RemindNotifyChat")) {
				// 互动通知
				NotificationHelper.notifyNewMessage(context, notificationManager, content, MsgSource, "");
			} else {
				// Sources not handled above get only the placeholder text, keyed by jid.
				NotificationHelper.notifyNewMessage(context, notificationManager, "发来了新消息", MsgSource, jid);
			}
		}
	}

	private String defaultContent() {
		return "发来了新消息";
	}

	/**
	 * If the user is already viewing this jid's chat, as AppKeys.currentChatJid shows, it only
	 * vibrates; otherwise it rings and vibrates. Both still obey the global sound and vibration
	 * switches checked inside the helpers.
	 */
	private void ringOrVibrate(String jid) {
		if (!AppKeys.currentChatJid.equals("") && AppKeys.currentChatJid.equals(jid)) {
			VibratorHelper.create(context).vibrate();
			return;
		}
		RingtonePlayer.create(context).play();
		VibratorHelper.create(context).vibrate();
	}


	/**
	 * Foreground alert for group and public chats. A setting keyed by roomid with the value "1"
	 * after trimming mutes it; any other value, or no setting, allows it. The open-chat check
	 * compares the sender jid, not the roomid.
	 */
	private void notifyIfNotMuted(String jid, String roomid) {
		MyLogUtil.i("ChatNotificationManager--roomid=" + roomid);
		// 检查是否屏蔽,true表示不屏蔽
		boolean single_bol = true;
		System_Config_Model single_model = System_ConfigManager.getInstance().getModel(roomid);
		if (single_model != null) {
			single_bol = !single_model.getSystem_Value().trim().equals("1");
			MyLogUtil.i("ChatNotificationManager---name=" + single_model.getSystem_Name() + " value=" + single_model.getSystem_Value());
		}
		MyLogUtil.i("ChatNotificationManager---(single_bol[" + single_bol + "]) ");
		if (single_bol) {
			if (!AppKeys.currentChatJid.equals("") && AppKeys.currentChatJid.equals(jid)) {
				VibratorHelper.create(context).vibrate();
				return;
			}
			RingtonePlayer.create(context).play();
			VibratorHelper.create(context).vibrate();
		}
	}

}
