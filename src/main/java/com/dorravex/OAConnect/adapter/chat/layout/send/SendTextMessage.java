/*
 * Binds an outgoing text message to a chat row for layout type 1, inflating chat_item_to_msg once
 * and reusing its ChatViewHolder from the view tag afterwards. The text passes through
 * SmileyParser before display and is then handed to ChatUtil for link handling. BaseMessage
 * helpers show the send state and register the avatar listener.
 */
package com.dorravex.OAConnect.adapter.chat.layout.send;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.SmileyParser;
import com.dorravex.OAConnect.util.Utils;

import java.util.Map;

/**
 * 类描述：发送文本
 */
public class SendTextMessage extends BaseMessage implements BaseInterfaceMessage {

	private Context context;

	private SendTextMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
		super(mContext, chatTalkType, mHandler, headIconMap);
		context = mContext;
	}

	/**
	 * Creates a new instance per call; no instance is shared.
	 */
	public static SendTextMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
		return new SendTextMessage(mContext, chatTalkType, mHandler, headIconMap);
	}

	@Override
	public View getLayout(View convertView, BaseChatMessage chatMsg, int LayoutType) {
		if (LayoutType == 1) {
			ChatViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.chat_item_to_msg, null);
				holder = new ChatViewHolder();

				holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
				holder.notifBar = (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);
				holder.sendError = (TextView) convertView.findViewById(R.id.chat_send_error);
				holder.content = (TextView) convertView.findViewById(R.id.chat_content);

				convertView.setTag(holder);

			} else {
				holder = (ChatViewHolder) convertView.getTag();
			}

			if (Utils.isNotNull(holder.avatar) && Utils.isNotNull(holder.notifBar) && Utils.isNotNull(holder.sendError) && Utils.isNotNull(holder.content)) {

				if (Utils.isNotNull(holder.content)) {
					// The bubble width is capped only when 325 dp does not fit the screen. If
					// dip2px gave 731 for 325 and 225 for 100 on a 720-pixel screen, the maximum
					// width would be 720 - 225 = 495 pixels.
					if (Utils.dip2px(mContext, 325.0F) > Utils.getScreenW(mContext))
						holder.content.setMaxWidth(Utils.getScreenW(mContext) - Utils.dip2px(mContext, 100.0F));
				}

				if (Utils.isNotNull(holder.content)) {
					showNotifBar(holder, chatMsg);

					holder.content.setText(SmileyParser.getInstance().addSmileySpans3(chatMsg.getmsg_content()));
					// Called after setText, so it works on the smiley-parsed text already in the
					// view.
					ChatUtil.setLinktfy(holder.content, getJID(chatMsg), getNickName(chatMsg), getHeadIcon(chatMsg));
					avtarIntentType = 1;
				}
				// This sits outside the inner check but inside the outer one, so it only runs when
				// all four views exist.
				regAvatarListener(chatMsg, holder);
			}
		}
		return convertView;
	}
}
