/*
 * Builds and posts system notifications. Chat notifications go through notifyNewMessage, which
 * builds an intent to ChatNotifationIntermediate carrying Source and the chat ID. It posts under
 * one fixed ID, so each new chat notification replaces the one before. notifyWithActivity posts a
 * notification that opens a given activity with string extras, under an ID the caller picks. Both
 * paths set the shared static manager and counter, create the channel on API 26 and later, and
 * apply sound, vibration and light settings through applyAlertSettings.
 */
package com.dorravex.OAConnect.ui.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.UIUtil;
import com.dorravex.System.System_ConfigManager;

import java.util.HashMap;

public class NotificationHelper {
	/**
	 * Rises by one for each notification and serves as the PendingIntent request code. This gives
	 * each notification its own PendingIntent instead of overwriting the extras of an earlier one.
	 */
	static int notifyCount = 0;
	public static final int notificationId = 1233214588;
	/**
	 * Set from the caller's manager on each post. createChannel reads it, so it must be assigned
	 * before that call.
	 */
	public static NotificationManager notificationManager;
	private static String channelId = "102";
	private static String channelName = "应用消息";

	public static void notifyNewMessage(Context context, NotificationManager manager, String msgContent, String MsgSource, String id) {
		sendChatNotification(context, manager, "新的消息", msgContent, MsgSource, id);
	}

	public static void notifyWithActivity(Context context, NotificationManager manager, int NOTIFICATION_ID, String title, String msgContent, Class<?> cls, HashMap<String, String> parament) {
		buildActivityNotification(context, manager, NOTIFICATION_ID, title, msgContent, cls, parament);
	}

	/**
	 * @param title      消息标题
	 * @param msgContent 消息内容
	 * @param cls        点击跳转的类
	 * @param parament   传递参数
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private static void buildActivityNotification(Context context, NotificationManager manager, int NOTIFICATION_ID, String title, String msgContent, Class<?> cls, HashMap<String, String> parament) {
		// With a null cls nothing is posted, though the counter and the manager are still updated.
		// When cls is set, parament must be non-null.
		notifyCount++;
		notificationManager = manager;
		Intent notificationIntent = new Intent();
		if (cls != null) {
			notificationIntent.setClass(context, cls);
			if (parament.size() > 0) {
				for (String key : parament.keySet())
					notificationIntent.putExtra(key, parament.get(key));
			}

			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, notifyCount, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			createChannel();

			MyLogUtil.i("setChatNotify----title:" + title + "--msgContent:"
					+ msgContent);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
			notificationBuilder
					.setSmallIcon(UIUtil.getIconSmallRes(context))
					.setContentTitle(title)
					.setContentText(msgContent)
					.setContentIntent(contentIntent);

			Notification notification = notificationBuilder.build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			// The return value is ignored here, so this notification is posted even when there is
			// no bell setting or when sound and vibration are both off.
			applyAlertSettings(notification);
			notificationManager.notify(NOTIFICATION_ID, notification);
			MyLogUtil.d("提醒通知提醒-监听:" + NOTIFICATION_ID + ";title:"
					+ title + "");
		}
	}


	/**
	 * Creating a channel again with an existing ID does not duplicate it, so calling this before
	 * every post does no harm.
	 */
	private static void createChannel() {
		// 创建Notification Channel对象
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableLights(false); // 设置指示灯是否可用
			channel.setShowBadge(false);
			notificationManager.createNotificationChannel(channel);
			MyLogUtil.i("----setChannel---" + channel.getName());
		}
	}

	/**
	 * When the global chat notification switch is off, nothing is posted and the counter stays the
	 * same.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private static void sendChatNotification(Context context, NotificationManager manager, String title, String msgContent, String MsgSource, String id) {
		// 检查全局消息通知屏蔽
		if (System_ConfigManager.getSystemMsgConfig(0)) { // 允许聊天消息通知
			notificationManager = manager;
			notifyCount++;
			MyLogUtil.i("chat---ChatNotify---setChatNotify--id:" + id);
			Intent notificationIntent = new Intent();
			notificationIntent.setClass(context, ChatNotifationIntermediate.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.putExtra("Source", MsgSource);
			// These extra names must match what ChatNotifationIntermediate reads: jid for single
			// chats, roomid for groups, publicid for public accounts. Other sources carry only
			// Source.
			if (MsgSource.equals("NewChat")) {
				notificationIntent.putExtra("jid", id);// 单聊
			}
			if (MsgSource.equals("NewGroupChat")) {
				notificationIntent.putExtra("roomid", id);// 群聊
			}
			if (MsgSource.equals("NewPublicChat")) {
				notificationIntent.putExtra("publicid", id);// 公众号
			}
			if (MsgSource.equals("NewNotifyChat")) {
			}
			if (MsgSource.equals("NewNotifyChat")) {
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					notifyCount, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			createChannel();


			MyLogUtil.i("---setChatNotify----title:" + title + "--msgContent:"
					+ msgContent);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
			notificationBuilder.setSmallIcon(UIUtil.getIconSmallRes(context))
					.setContentTitle(title)
					.setTicker("新的消息")
					.setContentText(msgContent)
					.setContentIntent(contentIntent);
			notificationBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);

			Notification notification = notificationBuilder.build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			// Posts only when applyAlertSettings allows it, which needs a stored bell setting and
			// sound or vibration enabled.
			if (applyAlertSettings(notification)) {
				notificationManager.notify(notificationId, notification);
			}
		}
	}

	/**
	 * Returns false without touching the notification when no bell_name setting exists. Otherwise
	 * it uses the stored URI as the sound when sound is allowed, and adds vibration and lights to
	 * match the settings. For example, sound on and vibration off gives the bell URI with lights
	 * only, while both off returns false. The blue LED is set whenever the setting exists.
	 */
	private static boolean applyAlertSettings(Notification notification) {
		boolean isNotify = true;
		System_Config_Model configModel = System_ConfigManager.getInstance().getModel("bell_name");
		if (configModel == null) {
			return false;
		}
		boolean audio_bol = System_ConfigManager.getSystemMsgConfig(1);// 允许声音
		boolean vibrate_bol = System_ConfigManager.getSystemMsgConfig(2);// 允许震动
		if (vibrate_bol == true && audio_bol == true) {
			notification.sound = Uri.parse(configModel.getSystem_Value());
			notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

		} else if (audio_bol == true) {
			notification.sound = Uri.parse(configModel.getSystem_Value());
			notification.defaults = Notification.DEFAULT_LIGHTS;
		} else if (vibrate_bol == true) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		} else {
			isNotify = false;
		}
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		return isNotify;
	}

	/**
	 * Cancels every notification this app has posted, including those from notifyWithActivity with
	 * other IDs.
	 */
	public static void cancelAllNotifications(Context mContext) {
		NotificationManager nfManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nfManager.cancelAll();
	}

}
