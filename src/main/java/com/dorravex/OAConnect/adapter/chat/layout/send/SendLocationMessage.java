/*
 * Binds an outgoing location message to a chat row for layout type 11, inflating
 * chat_item_to_location once and reusing its ChatViewHolder from the plain view tag on recycled
 * rows. The address text comes from msg_property, and a tap on the click area is handled by a
 * LocationClick built from the same message. BaseMessage helpers then show the progress state and
 * register the avatar listener.
 */
package com.dorravex.OAConnect.adapter.chat.layout.send;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.util.Utils;

import java.util.Map;

/**
 * 类描述：发送地理位置
 */
public class SendLocationMessage extends BaseMessage implements BaseInterfaceMessage {

	private SendLocationMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
		super(mContext, chatTalkType, mHandler, headIconMap);
	}

	/**
	 * Returns a new instance on each call rather than a shared one.
	 */
	public static SendLocationMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
		return new SendLocationMessage(mContext, chatTalkType, mHandler, headIconMap);
	}

	@Override
	public View getLayout(View convertView, BaseChatMessage chatMsg, int LayoutType) {
		if (11 == LayoutType) {
			ChatViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.chat_item_to_location, null);
				holder = new ChatViewHolder();

				holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
				// In this layout the send-error slot is filled from the chatting_state_iv view,
				// not chat_send_error.
				holder.sendError = (TextView) convertView.findViewById(R.id.chatting_state_iv);
				holder.notifBar = (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);
				holder.chatting_click_area = (LinearLayout) convertView.findViewById(R.id.chatting_click_area);
				holder.chatting_location_info = (TextView) convertView.findViewById(R.id.chatting_location_info);

				convertView.setTag(holder);

			} else {
				holder = (ChatViewHolder) convertView.getTag();
			}

			// All five views must be present; otherwise the row comes back unbound.
			if (Utils.isNotNull(holder.avatar) && Utils.isNotNull(holder.sendError) && Utils.isNotNull(holder.notifBar)
					&& Utils.isNotNull(holder.chatting_click_area) && Utils.isNotNull(holder.chatting_location_info)) {

				if (Utils.isNotNull(holder.chatting_location_info))
					holder.chatting_location_info.setText(chatMsg.getmsg_property());

				// A new listener is set on each bind, so a recycled row opens the message it
				// currently shows.
				holder.chatting_click_area.setOnClickListener(new LocationClick(chatMsg));

				showNotifBar(holder, chatMsg);
				avtarIntentType = 1;
				regAvatarListener(chatMsg, holder);
			}
		}

		return convertView;
	}
}
