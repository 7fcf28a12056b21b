/*
 * Handles system notification packets: each one is built into a NotifyChatMessage by
 * buildNotifyMessage, and the message type then selects the reaction. A kick from another device
 * logs the user out. A web-quit clears the stored web-online flag and posts a login event.
 * Circle-trend data is counted, parsed, stored and announced through three EventBus events, with
 * duplicates dropped by message id. Both the singleton getter and onReceive are synchronized, so
 * the queue's dispatch calls run one at a time on one shared instance.
 */
package com.dorravex.OAConnect.im.chatservice.receive;

import android.text.TextUtils;

import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.bll.LogoutManager;
import com.dorravex.OAConnect.manager.bll.circle.CircleTrendsCounter;
import com.dorravex.OAConnect.manager.cache.ThreadIdCache;
import com.dorravex.OAConnect.manager.circle.CircleTrendsDao;
import com.dorravex.OAConnect.manager.circle.parser.CircleTrendsParser;
import com.dorravex.OAConnect.model.chat.NotifyChatMessage;
import com.dorravex.OAConnect.model.circle.circle_trends_list_model;
import com.dorravex.OAConnect.model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.LoginMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.model.im.receive.ReceiveMessageModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.json.JSONObject;

/**
 * 系统通知消息处理类
 *
 */
public class NotifyChatHandler extends BaseReceiveHandler {
	static NotifyChatHandler instance;
	/**
	 * Created on first call; the class lock keeps two threads from building separate instances.
	 */
	public static synchronized NotifyChatHandler getInstance()
	{
		if (instance == null) 
		{
			instance = new NotifyChatHandler();
		}
		return instance;
	}

	public synchronized void onReceive(ReceiveMessageModel packet) throws Exception
	{
		// Delayed packets are offline replays, so only live packets get a receipt with the notify
		// body style.
		if (!packet.isDelay()) //接收离线消息不回执
        {
            sendReceipt(packet, NxinChatMessageBodyStyle.nxNotify);
        }
		NotifyChatMessage notifyChatMsg = buildNotifyMessage(packet);
		
        // Runs only when the packet carries a device id; buildNotifyMessage copies that id into
        // the message only when it is non-empty, so deviceId below is set.
        if(notifyChatMsg.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.kick.getValue() 
                && !TextUtils.isEmpty(packet.getDeviceId()))
        {
        	String deviceId = notifyChatMsg.getmsg_deviceId();
        	String content = notifyChatMsg.getmsg_content();
        	// A kick from this same device is ignored; only a different device id forces logout
        	// with the notification text.
        	if(!deviceId.equals(StringUtil.getDeviceUUID()))
            {
                LogoutManager.getInstance().logoutWithInfo(2, content);
            }
        }
        
        if(notifyChatMsg.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.webqiut.getValue())
        {
        	// Clears the persisted web-online flag before the login event is posted, so listeners
        	// that read the flag see the new state.
        	ShareUtilUser.setBoolean("IsOnlineWebZNT", false);
            EventBus.getDefault().post(new LoginMsgEvent(LoginMsgEvent.webLoginState));
        }
		
        if (notifyChatMsg.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.circle_trends_data
                .getValue())
        {
        	MyLogUtil.i("Notify=====--setCircleTrendsNumber");
        	// Empty content is skipped entirely, with no count change and no events.
        	if (StringUtil.notEmpty(notifyChatMsg.getmsg_content()))
        	{
        		// The message id, as a string, is the dedupe key; a trend that arrives twice
        		// updates the count and the store only once.
        		if (!ThreadIdCache.getInstance().containsId(""+notifyChatMsg.getmsg_msgid())) {
					int number = CircleTrendsCounter.getInstance().getTrendsNumber();
					// Increments the current count, or starts at 1 when it is zero or below: 3
					// gives 4, and 0 or -1 gives 1.
					if(number > 0)
						number++;
					else
						number = 1;
					// The id and the count are recorded before the JSON is parsed, so a parse
					// failure still leaves both updated and posts no events.
					ThreadIdCache.getInstance().addId(""+notifyChatMsg.getmsg_msgid());
					CircleTrendsCounter.getInstance().addTrendsNumber(number);
					MyLogUtil.i("Notify=====--setCircleTrendsNumber");
                    JSONObject jsonObject;
                    // The content must be a JSON object with a "data" object; otherwise
                    // JSONException leaves onReceive and is caught by the queue's dispatcher.
                    jsonObject = new JSONObject(notifyChatMsg.getmsg_content()).getJSONObject("data");
                    circle_trends_list_model model = CircleTrendsParser.getInstance().parseTrend(jsonObject);
            		// The stored trend uses the same id string as the dedupe cache.
            		model.setTrendsId(""+notifyChatMsg.getmsg_msgid());
            		CircleTrendsDao.getInstance().insert(model);
					// Three events follow the insert: one for circle notes, one for the main
					// screen's trend count, and one for the circle list.
					EventBus.getDefault().post(new CircleNoteMsgEvent("", "", new Date(), 0, null, CircleNoteMsgEvent.CircleNoteSource.NxinChatMessagePacketReceiveNotify));
					EventBus.getDefault().post(new MainActivityEvent("", "", new Date(), 0, MainActivityEvent.MainActivityEventType.CircleTrendNumber));
					EventBus.getDefault().post( new CircleFragmentCircleListMsgEvent("",
							"", new Date(), 0));
				}
			}
		}
	}
	
	/**
	 * Copies the packet fields into a new message. Later steps pick the type string, the read
	 * state for media and the timestamp.
	 */
	public NotifyChatMessage buildNotifyMessage(ReceiveMessageModel packet)
	{
		NotifyChatMessage chatMsg = new NotifyChatMessage();
		chatMsg.setmsg_msgid(packet.getMsgId());
		chatMsg.setmsg_from(StringUtil.Replace_Clent_Source(packet.getFrom()));
		chatMsg.setmsg_to(StringUtil.Replace_Clent_Source(packet.getTo()));
		chatMsg.setmsg_content(packet.getContent());
		chatMsg.setmsg_msgtype(NxinChatMessageTypeEnum.setNxinChatMessageType(packet.getType()));
		chatMsg.setmsg_property(packet.getProperty());
		chatMsg.setmsg_url(packet.getUrl());// 设置消息的URL值
		// Every notification is marked with source "1".
		chatMsg.setmsg_source("1");//PC
		// Types that count as chat messages share the generic "msg" type string; every other type
		// uses its own enum name.
		if (chatMsg.getmsg_msgtype().isMessage())
		{
			chatMsg.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
		}
		else 
		{
			chatMsg.setmsg_type(chatMsg.getmsg_msgtype().getName());
		}
		// Audio and image packets start in state 2; other types keep the model's default state.
		if (packet.getType() == NxinChatMessageTypeEnum.audio.getValue()) {
			chatMsg.setmsg_state(2);// 如果为音频消息，则将状态改为读取状态
		}
		if (packet.getType() == NxinChatMessageTypeEnum.img.getValue()) {
			chatMsg.setmsg_state(2);//如果是图片消息，则将状态改为读取状态
		}
		// A stamp of 0 means the server sent no time, so the device clock is used instead.
		if (packet.getStamp() != 0)
		{
			chatMsg.setmsg_datetime(packet.getStamp());
		}
		else 
		{
			chatMsg.setmsg_datetime(System.currentTimeMillis()); //记录当前设备的时间
		}
		// 多人登陆
        if (!TextUtils.isEmpty(packet.getDeviceId()))
        {
            chatMsg.setmsg_deviceId(packet.getDeviceId());
        }
		return chatMsg;
	}
}
