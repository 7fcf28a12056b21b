/*
 * Binds an outgoing picture message to a chat row for layout type 3, inflating
 * chat_item_to_picture on first use and reusing its ChatViewHolder when the row is recycled. The
 * picture comes from the local file while it exists on disk, and otherwise from a thumbnail path;
 * the same choice decides what a tap opens. BaseMessage helpers then handle the progress state and
 * the avatar listener.
 */
package com.dorravex.OAConnect.adapter.chat.layout.send;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.adapter.chat.layout.ImageClick;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.util.FileUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.Map;

/**
 * 类描述：发送图片
 */
public class SendImgMessage extends BaseMessage implements BaseInterfaceMessage {

	private SendImgMessage(Context mContext, BaseChatEnumType chaMsgType, Handler mHandler, Map<String, String> headIconMap) {
		super(mContext, chaMsgType, mHandler, headIconMap);
	}

	/**
	 * Builds a fresh instance on every call; nothing is cached.
	 */
	public static SendImgMessage getInstance(Context mContext, BaseChatEnumType chaMsgType, Handler mHandler, Map<String, String> headIconMap) {
		return new SendImgMessage(mContext, chaMsgType, mHandler, headIconMap);
	}

	@Override
	public View getLayout(View convertView, BaseChatMessage chatMsg, int LayoutType) {
		// Any other layout type returns convertView untouched, which is null when no row was
		// passed in.
		if (3 == LayoutType) {
			ChatViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.chat_item_to_picture, null);
				holder = new ChatViewHolder();

				holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
				holder.notifBar = (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);
				holder.sendError = (TextView) convertView.findViewById(R.id.chat_send_error);
				holder.img = (ImageView) convertView.findViewById(R.id.chat_image);

				// The holder sits under the R.string.company key, so the recycled branch must read
				// it back with the same key.
				convertView.setTag(R.string.company, holder);

			} else {
				holder = (ChatViewHolder) convertView.getTag(R.string.company);
			}

			// If any of these views is missing, the row is returned unbound.
			if (Utils.isNotNull(holder.avatar) && Utils.isNotNull(holder.notifBar) && Utils.isNotNull(holder.sendError) && Utils.isNotNull(holder.img)) {

				String imgPath = chatMsg.getmsg_url();
				String imgLocalPath = chatMsg.getmsg_path();
				String smallImgPath = chatMsg.getmsg_property();

				// Glide draws into the view returned here, while the click listener goes on
				// holder.img.
				ImageView ivFit = imageViewFitSize(holder.img, chatMsg);
				if (StringUtil.notEmpty(imgLocalPath) && FileUtil.isFileExist(imgLocalPath)) {
					//本地文件存在时优先显示本地图片，点击也打开本地图片
					imgLocalPath = "file://" + imgLocalPath;
					GlideUtils.loadImageNoPlaceholder(imgLocalPath, ivFit);
					imgPath = imgLocalPath;

				} else {
					// The thumbnail is taken from msg_property first, then msg_url, then the
					// literal "1", so the loader never gets an empty string.
					if (TextUtils.isEmpty(smallImgPath))
						smallImgPath = imgPath;

					if (TextUtils.isEmpty(smallImgPath))
						smallImgPath = "1";
					GlideUtils.loadImageNoPlaceholder(smallImgPath, ivFit);
				}

				// With no local file and an empty msg_url, any earlier click listener is cleared here.
				if (!TextUtils.isEmpty(imgPath))
					holder.img.setOnClickListener(new ImageClick(imgPath, chatMsg, mContext, chatTalkType));
				else
					holder.img.setOnClickListener(null);

				showNotifBar(holder, chatMsg);
				avtarIntentType = 1;
				regAvatarListener(chatMsg, holder);
			}
		}

		return convertView;
	}
}
