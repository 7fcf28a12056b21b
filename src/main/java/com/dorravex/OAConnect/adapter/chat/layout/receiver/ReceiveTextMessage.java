/*
 * Binds an incoming text message row when the adapter asks for layout type 2. It shows the message
 * content with the spans from SmileyParser.addSmileySpans3. It then passes the text view to
 * ChatUtil.setLinktfy together with the sender's JID, nickname and head icon from BaseMessage.
 * Finally it fills the nickname when the layout has one and registers the avatar listener
 * inherited from BaseMessage.
 */
package com.dorravex.OAConnect.adapter.chat.layout.receiver;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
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
 * 类描述： 接收文字消息<br>
 */
public class ReceiveTextMessage extends BaseMessage implements
		BaseInterfaceMessage {
	/**
	 * Holds the same Context that is passed to the superclass; getLayout itself uses mContext.
	 */
	Context context;

	private ReceiveTextMessage(Context mContext,
			BaseChatEnumType chatTalkType, Handler mHandler,
			Map<String, String> headIconMap) {
		super(mContext, chatTalkType, mHandler, headIconMap);
		context = mContext;
	}

	public static  ReceiveTextMessage getInstance(Context mContext,
			BaseChatEnumType chatTalkType, Handler mHandler,
			Map<String, String> headIconMap) {
		return new ReceiveTextMessage(mContext, chatTalkType, mHandler,
				headIconMap);
	}

	@Override
	public View getLayout(View convertView, final BaseChatMessage chatMsg,
			int LayoutType) {
		// Any other layout type returns convertView as it was passed in, null included.
		if (2 == LayoutType) {
			final ChatViewHolder holder;
			// On first use the row is inflated and the avatar, content and nickname views are
			// cached in a holder stored as the tag.
			if (convertView == null) {
				holder = new ChatViewHolder();
				convertView = View.inflate(mContext, R.layout.chat_item_from_msg,
						null);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.chat_avatar);
				holder.content = (TextView) convertView
						.findViewById(R.id.chat_content);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.chat_friend_nickname);
				convertView.setTag(holder);
			} else {
				holder = (ChatViewHolder) convertView.getTag();
			}

			holder.content.setText(SmileyParser.getInstance().addSmileySpans3(chatMsg.getmsg_content()));
			ChatUtil.setLinktfy(holder.content, getJID(chatMsg), getNickName(chatMsg), getHeadIcon(chatMsg));
			// An inherited field, set again on every bind before regAvatarListener runs at the end
			// of this branch.
			avtarIntentType = 2;
			// The nickname is filled only when the inflated layout provides a nickname view.
			if (Utils.isNotNull(holder.nickname)) {
				showNickName(holder, chatMsg);
			}
			regAvatarListener(chatMsg, holder);
		}
		return convertView;
	}
}
