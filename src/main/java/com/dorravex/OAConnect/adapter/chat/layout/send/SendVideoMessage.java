/*
 * Binds an outgoing short-video message to a chat row for layout type 7, inflating
 * chat_item_to_video once and reusing its ChatViewHolder from the view tag afterwards. The row
 * shows a cover image built from msg_content and a duration label from msg_property. Taps on the
 * cover go to the VideoClick listener passed at construction. BaseMessage helpers then show the
 * send state and wire the avatar.
 */
package com.dorravex.OAConnect.adapter.chat.layout.send;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.BaseChatAdapter;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.view.video.view.VideoPlayImage;

import java.util.Map;

/**
 * 类描述：发送短视频
 */
public class SendVideoMessage extends BaseMessage implements BaseInterfaceMessage {

	/**
	 * Static, so every instance uses the listener from the most recent constructor call.
	 */
	private static BaseChatAdapter.VideoClick mVideoClick;

	public SendVideoMessage(Context mContext, BaseChatEnumType chaMsgType, Handler mHandler, Map<String, String> headIconMap, BaseChatAdapter.VideoClick click) {
		super(mContext, chaMsgType, mHandler, headIconMap);
		mVideoClick = click;
	}

	@Override
	public View getLayout(View convertView, BaseChatMessage chatMsg, int LayoutType) {
		if (7 == LayoutType) {
			ChatViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.chat_item_to_video, null);
				holder = new ChatViewHolder();

				holder.chat_video_layout = (RelativeLayout) convertView.findViewById(R.id.chat_video_layout);
				holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
				holder.notifBar = (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);
				holder.sendError = (TextView) convertView.findViewById(R.id.chat_send_error);
				holder.videoPlayImg = (VideoPlayImage) convertView.findViewById(R.id.chat_to_video_image);
				holder.video_timer = (TextView) convertView.findViewById(R.id.chat_to_video_timer);

				convertView.setTag(holder);

			} else {
				holder = (ChatViewHolder) convertView.getTag();
			}

			if (Utils.isNotNull(holder.avatar) && Utils.isNotNull(holder.notifBar) && Utils.isNotNull(holder.sendError) && Utils.isNotNull(holder.videoPlayImg) && Utils.isNotNull(holder.video_timer)) {

				String videoImgPath = chatMsg.getmsg_content();
				String videoTimer = chatMsg.getmsg_property();
				// A duration of "7" shows as 0:07 and "25" as 0:25; an empty value shows 0:00.
				if (StringUtil.notEmpty(videoTimer)) {
					try {
						if (Integer.parseInt(videoTimer) < 10)
							holder.video_timer.setText("0:0" + videoTimer);
						else
							holder.video_timer.setText("0:" + videoTimer);
					} catch (Exception e) {
						// If the value is not a number, the exception is printed and the label
						// keeps whatever text it had before.
						e.printStackTrace();
					}
				} else
					holder.video_timer.setText("0:00");

				// The cover URL is msg_content with a fixed query suffix that carries width 160
				// and height 280.
				holder.videoPlayImg.setPlayBackImage(videoImgPath + "?imageView2/1/w/160/h/280");
				// The same listener object is attached to every bound row.
				holder.videoPlayImg.setOnClickListener(mVideoClick);

				showNotifBar(holder, chatMsg);
				avtarIntentType = 1;
				regAvatarListener(chatMsg, holder);
			}
		}

		return convertView;
	}
}
