/*
 * Binds an incoming video message row when the adapter asks for layout type 8. It shows a
 * thumbnail built from the message content path and a duration label formatted from the message
 * property. It also fills the nickname when present and registers the inherited avatar listener.
 * Taps on the thumbnail go to the BaseChatAdapter.VideoClick passed to the constructor. Unlike the
 * other receivers here, this class is created through a public constructor, not a getInstance
 * factory.
 */
package com.dorravex.OAConnect.adapter.chat.layout.receiver;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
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
 * 类描述：接收视频消息<br>
 */
@SuppressWarnings("deprecation")
public class ReceiveVideoMessage extends BaseMessage implements
		BaseInterfaceMessage {
	/**
	 * Static, so each new instance replaces the listener that every instance attaches to its
	 * thumbnails.
	 */
	private static BaseChatAdapter.VideoClick mVideoClick;

	public ReceiveVideoMessage(Context mContext,
                                     BaseChatEnumType chatTalkType, Handler mHandler,
                                     Map<String, String> headIconMap, BaseChatAdapter.VideoClick click) {
		super(mContext, chatTalkType, mHandler, headIconMap);
		mVideoClick = click;
	}

	@Override
	public View getLayout(View convertView, BaseChatMessage chatMsg, int LayoutType) {
		// Any other layout type returns convertView as it was passed in, null included.
		if (8 == LayoutType) {
			final ChatViewHolder holder;
			if (convertView == null) {
				holder = new ChatViewHolder();
				convertView = View.inflate(mContext, R.layout.chat_item_from_video,
						null);
				holder.videoPlayImg =  (VideoPlayImage) convertView
						.findViewById(R.id.chat_from_video_image);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.chat_avatar);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.chat_friend_nickname);
				holder.video_timer = (TextView) convertView
						.findViewById(R.id.chat_from_video_timer);
				convertView.setTag(holder);
			} else {
				holder = (ChatViewHolder) convertView.getTag();
			}

			// Binding happens only when the thumbnail, avatar and timer views pass the
			// Utils.isNotNull checks.
			if (Utils.isNotNull(holder.videoPlayImg)) {
				if (Utils.isNotNull(holder.avatar) && holder.videoPlayImg != null && Utils.isNotNull(holder.video_timer)) {
					String videoImgPath = chatMsg.getmsg_content();
					// The thumbnail URL is the content path with a fixed query suffix appended.
					holder.videoPlayImg
							.setPlayBackImage(videoImgPath + "?imageView2/1/w/160/h/280");
					chatMsg.getmsg_url();
					String videoTimer = chatMsg.getmsg_property();
					// Single-digit values get a leading zero: "7" gives "0:07", "42" gives "0:42",
					// and an empty value gives "0:00". A non-numeric value throws inside the try;
					// the exception is printed and the label keeps its previous text.
					if(StringUtil.notEmpty(videoTimer)){
						try {
							if(Integer.parseInt(videoTimer) < 10){
								holder.video_timer.setText("0:0"+videoTimer);
							}else {
								holder.video_timer.setText("0:"+videoTimer);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						holder.video_timer.setText("0:00");
					}
					 // The same listener object is set on every video row, so it carries no
					 // per-row model.
					 holder.videoPlayImg.setOnClickListener(mVideoClick);
					avtarIntentType = 2;
					if (Utils.isNotNull(holder.nickname)) {
						showNickName(holder, chatMsg);
					}
					regAvatarListener(chatMsg, holder);
				}

			}
		}
		return convertView;
	}



}
