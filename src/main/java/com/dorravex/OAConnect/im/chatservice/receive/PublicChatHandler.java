/*
 * Handles public-account packets. Live packets get a receipt, then each packet is built into a
 * PublicAccount_ChatMessage and sent down one of three paths. Menu messages update the account's
 * menu config. Delayed packets are saved as offline messages. Live messages go through card
 * handling when they are cards, are saved, and reach the UI and notifications only when the
 * sending account exists locally. onReceive, buildPublicMessage and handleMenuMessage are
 * synchronized on the singleton.
 */
package com.dorravex.OAConnect.im.chatservice.receive;

import com.dorravex.OAConnect.data.config.UiConstants;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.DBNChatTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.manager.dao.PublicAccountMessageDao;
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.manager.json.PublicAccountMenuParser;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemCardModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.model.im.receive.ReceiveMessageModel;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.VoiceSynthesisUtils;

/**
 * 公众账号消息接收处理类
 *
 */
public class PublicChatHandler extends BaseReceiveHandler {
	static PublicChatHandler instance;
	public static synchronized PublicChatHandler getInstance() 
	{
		if (instance == null) 
		{
			instance = new PublicChatHandler();
		}
		return instance;
	}
	
	/**
	 * Menu handling comes first, so a delayed menu message is still parsed and never saved as an
	 * offline message.
	 */
	public synchronized void onReceive(ReceiveMessageModel packet) throws Exception
	{
		if (!packet.isDelay()) //接收离线消息不回执
        {
            sendReceipt(packet, NxinChatMessageBodyStyle.nxPublic);
        }
		PublicAccount_ChatMessage chatMsg = buildPublicMessage(packet);
		// Matches by enum name here; handleMenuMessage then checks the numeric value again before
		// parsing.
		if (DBNChatTypeEnum.menu.toString().equals(chatMsg.getmsg_msgtype().getName())) {
			handleMenuMessage(chatMsg);
		}else if (packet.isDelay()) 
		{
			// Offline messages skip card playback and the popup; they are stored under the
			// "NewPublicChat" key.
			saveOfflineMessage("NewPublicChat", chatMsg.getmsg_msgtype(), chatMsg.getmsg_publicid(), chatMsg.getmsg_from(), chatMsg.getmsg_to(), chatMsg.getmsg_content(), chatMsg);
		}
		else 
		{
			// Only type 22 reaches card handling, and handleCardMessage also requires the json
			// message type before it acts.
			if(chatMsg.getType() == 22){//若为卡片消息进行特殊处理
	 			handleCardMessage(chatMsg);
	 		}
			// The message is saved even when the account is unknown locally; the check below only
			// gates the event and the popup.
			PublicAccountMessageDao.getInstance().saveMessage(chatMsg);
			// 仅处理本地存在的公众号的消息
			if (PublicAccountDao.getInstance().findByJid(chatMsg.getmsg_from()) != null) {
				EventIMManager.postPublicChatReceive(chatMsg);
				showNotification("NewPublicChat", chatMsg);// 显示消息弹窗
			}
		}
	}
	
	/**
	 * Fills every field the UI and database read, with defaults where the packet omits a value.
	 */
	public synchronized PublicAccount_ChatMessage buildPublicMessage(ReceiveMessageModel receiveModel)
	{
		PublicAccount_ChatMessage chatMsg = new PublicAccount_ChatMessage();
		chatMsg.setmsg_msgid(receiveModel.getMsgId());
		chatMsg.setmsg_from(StringUtil.Replace_Clent_Source(receiveModel.getFrom()));
		chatMsg.setmsg_to(StringUtil.Replace_Clent_Source(receiveModel.getTo()));
		chatMsg.setmsg_content(receiveModel.getContent());
		NxinChatMessageTypeEnum msgTypeEnum = NxinChatMessageTypeEnum.setNxinChatMessageType(receiveModel.getType());
		chatMsg.setmsg_msgtype(msgTypeEnum);
		chatMsg.setmsg_property(receiveModel.getProperty());
		chatMsg.setmsg_url(receiveModel.getUrl());
		// Incoming public messages start in state 0 and unread ("0").
		chatMsg.setmsg_state(0);// 设置消息状态为0
		chatMsg.setmsg_isRead("0");
		chatMsg.setmsg_source("1");// 设置消息的来源：0：本机；1：PC端；
		// A stamp of 0 means no server time, so the device clock is used.
		if(receiveModel.getStamp() != 0){
			chatMsg.setmsg_datetime(receiveModel.getStamp());	
		}else{
			chatMsg.setmsg_datetime(System.currentTimeMillis()); //记录当前设备的时间
		}
		chatMsg.setmsg_publicid(receiveModel.getPublicId());
		// The public type is always the raw enum name, while msg_type collapses chat-message types
		// to "msg".
		chatMsg.setPublicType(msgTypeEnum.getName());
		if(chatMsg.getmsg_msgtype().isMessage()){
            chatMsg.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
        }else{
    		chatMsg.setmsg_type(chatMsg.getmsg_msgtype().getName());
    	}
		// A missing size defaults to "0KB" and a missing video ratio to the screen ratio, so
		// readers never see null here.
		if(receiveModel.getSize() !=null){
			chatMsg.setmsg_size(receiveModel.getSize());	
		}else{
			chatMsg.setmsg_size("0KB");
		}
		if(receiveModel.getRatio() !=null){
			chatMsg.setMsg_videoRatio(receiveModel.getRatio());	
		}else{
			chatMsg.setMsg_videoRatio(UiConstants.screenRatio);
		}
		return chatMsg;
	}
	
	public synchronized void handleMenuMessage(PublicAccount_ChatMessage chatMsg)
	{
		MyLogUtil.d("PublicAccount_ChatMessage.getmsg_Type:"+ chatMsg.getmsg_msgtype().getName());
		MyLogUtil.d("PublicAccount_ChatMessage.getmsg_msgtype:"+ chatMsg.getmsg_msgtype());
		if(chatMsg.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.menu.getValue()) {
			// Builds a new parser on each call from the stored login config; it parses the content
			// as menu data.
			PublicAccountMenuParser parser = new PublicAccountMenuParser(LoginConfigStore.load(),GlobalApplication.globalContext);
			parser.parseMenu(chatMsg.getmsg_content());
		}
	}
	
	/**
	 * Parses the card JSON and, by its function field, plays audio or speaks text. Every null
	 * along the way (model, card data) ends the method quietly.
	 */
	public void handleCardMessage(PublicAccount_ChatMessage chatMsg){
 		if(chatMsg.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.json.getValue()){
 			MsgDataJsonModel jsonModel = MsgDataJsonManager.getInstance().parse(chatMsg.getmsg_content());
 			if(jsonModel != null){
 				MsgDataJsonItemCardModel jsonCardModel = jsonModel.getCardData();
 				if(jsonCardModel != null){
 					// Audio playback needs a non-empty function equal to audio and a non-empty
 					// expand value, which is passed to the player.
 					if(StringUtil.notEmpty(jsonCardModel.getFunction()) 
	 						&& jsonCardModel.getFunction().equals(MsgDataJsonItemCardModel.function_enum.audio)
	 						&& StringUtil.notEmpty(jsonCardModel.getExpand())){
 						//接受并且解析消息，自动播发或语音播报
 						com.dorravex.OAConnect.manager.bll.audio.AudioPlayManager.getInstance(GlobalApplication.globalContext).playAudio(jsonCardModel.getExpand());
	 				}
 					// This check is separate from the audio one; text-to-speech reads the expand
 					// text aloud.
 					if(StringUtil.notEmpty(jsonCardModel.getFunction()) 
	 						&& jsonCardModel.getFunction().equals(MsgDataJsonItemCardModel.function_enum.txt_audio)
	 						&& StringUtil.notEmpty(jsonCardModel.getExpand())){
	 					VoiceSynthesisUtils.getInstance(GlobalApplication.globalContext).startVoiceSynthesis(jsonCardModel.getExpand());
	 				}
 				}
 			}
 		}
 	}
}
