/*
 * Opens ImageShowBigActivity for a tapped chat image, passing the image URI plus sender and
 * conversation identifiers in the launch bundle. The constructor captures the message, context and
 * conversation type, and onClick picks which identifiers to add based on that type.
 */
package com.dorravex.OAConnect.adapter.chat.layout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;

public class ImageClick implements View.OnClickListener{
	private BaseChatMessage chatMsg;
	private Context mContext;
	private String imageUri = "";
	private BaseChatEnumType chatTalkType = BaseChatEnumType.chat;
	
	public ImageClick(String imageUri, BaseChatMessage chatMsg, Context mContext, BaseChatEnumType chatTalkType){
		this.imageUri = imageUri;
		this.chatMsg  = chatMsg;
		this.mContext = mContext;
		this.chatTalkType = chatTalkType;
	}
	@Override
	public void onClick(View v) {
		PublicAccount_ChatMessage publicAccountMsg;
		Intent intent = new Intent(mContext, ImageShowBigActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("imageUri", imageUri);
		// Each branch sets "type" to single, group or public so the opened activity knows which
		// keys were filled; any other chat type sends only imageUri.
		if(chatTalkType.equals(BaseChatEnumType.chat)){
			bundle.putString("fromJId", chatMsg.getmsg_from());
			bundle.putString("toJId", chatMsg.getmsg_to());
			bundle.putString("type", "single");
		} else if (chatTalkType.equals(BaseChatEnumType.groupchat)) {
			// The group and public branches cast chatMsg, so it must be a ChatRoomMessage or a
			// PublicAccount_ChatMessage respectively, or the cast throws ClassCastException.
			bundle.putString("roomId", ((ChatRoomMessage)chatMsg).getmsg_roomid());
			bundle.putString("fromJId", chatMsg.getmsg_from());
			bundle.putString("type", "group");
		} else if (chatTalkType.equals(BaseChatEnumType.publicchat)) {
			publicAccountMsg = (PublicAccount_ChatMessage)chatMsg;
			bundle.putString("fromJId", chatMsg.getmsg_from());
			bundle.putString("publicId", publicAccountMsg.getmsg_publicid());
			bundle.putString("type", "public");
		}
		intent.putExtras(bundle);
		
		mContext.startActivity(intent);
	}
}
