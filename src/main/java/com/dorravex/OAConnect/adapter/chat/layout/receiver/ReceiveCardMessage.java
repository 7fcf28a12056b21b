/*
 * Renders an incoming business-card message. The message content is parsed as JSON into a data
 * model whose title, content text and image URL fill the card, and a tap on the card opens a
 * screen chosen by the card type. getLayout acts only for LayoutType 24 and reuses a
 * ChatViewHolder stored as the view tag when the row is recycled. The nickname and avatar listener
 * come from BaseMessage helpers.
 */
package com.dorravex.OAConnect.adapter.chat.layout.receiver;

import android.content.Context;
import android.content.Intent;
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
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.ui.company.CompanyHomeActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.Map;

/***
 * 收:名片消息
 */
public class ReceiveCardMessage extends BaseMessage implements BaseInterfaceMessage{
	/**
	 * Parser singleton used by every getLayout call to turn msg_content into a MsgDataJsonModel.
	 */
	private MsgDataJsonManager jsonManager = MsgDataJsonManager.getInstance();
	
	private ReceiveCardMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
		super(mContext, chatTalkType, mHandler, headIconMap);
	}
	
	public static ReceiveCardMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap){
		return  new ReceiveCardMessage(mContext, chatTalkType, mHandler, headIconMap);
	}
	
	@Override
	public View getLayout(View convertView, final BaseChatMessage chatMsg, int LayoutType) {
		if(24 == LayoutType){
			ChatViewHolder holder = null;
			if (convertView == null) {
				  holder = new ChatViewHolder();
				  convertView = View.inflate(mContext, R.layout.chat_item_from_business_card, null);
				  holder.avatar = (ImageView)convertView.findViewById(R.id.chat_avatar);
				  holder.cha_img_linear = (LinearLayout)convertView.findViewById(R.id.cha_img_linear);
				  holder.sendError = (TextView)convertView.findViewById(R.id.chatting_state_iv);
				  holder.notifBar = (ProgressBar)convertView.findViewById(R.id.chat_notif_bar);
				  holder.sendError = (TextView)convertView.findViewById(R.id.chat_send_error);
				  holder.img = (ImageView)convertView.findViewById(R.id.chat_image);
				  holder.content = (TextView)convertView.findViewById(R.id.txtContent);
				  holder.nickname = (TextView)convertView.findViewById(R.id.chat_friend_nickname);
				  holder.cha_name = (TextView)convertView.findViewById(R.id.cha_name);
				  
				  convertView.setTag(holder);
			} else {
				  holder = (ChatViewHolder) convertView.getTag();
			}
			
			// Rows are filled only when these four views exist in the layout; cha_name is not part
			// of this check but is written below.
			if(Utils.isNotNull(holder.avatar) && Utils.isNotNull(holder.cha_img_linear) && Utils.isNotNull(holder.img) && Utils.isNotNull(holder.content)){
				
				final MsgDataJsonModel jsonModel = jsonManager.parse(chatMsg.getmsg_content());
	            
				// A null parse result leaves the row without a click handler or avatar listener,
				// keeping whatever a recycled view last showed. A parsed model with no data model
				// still gets the nickname and listeners but no card text.
				if(jsonModel!= null){
					if(null != jsonModel.getDataModel()){
						// The cast assumes the parser returns a MsgDataJsonItemModel for card
						// messages; any other data model type throws ClassCastException.
						final MsgDataJsonItemModel model = (MsgDataJsonItemModel)jsonModel.getDataModel();
						
						holder.cha_name.setText(model.gettitle());	//标题
						holder.content.setText(model.getcontent());	//内容
						GlideUtils.loadImage(model.getimgurl(), holder.img);	//图片地址
						
						convertView.setVisibility(View.VISIBLE);
					}
					
					avtarIntentType = 2;
					if (Utils.isNotNull(holder.nickname)) {
						showNickName(holder, chatMsg);
					}
					
					holder.cha_img_linear.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(jsonModel !=null && null != jsonModel.getDataModel()){
								MsgDataJsonItemModel model = (MsgDataJsonItemModel)jsonModel.getDataModel();
								// Card type 1 opens the user's own profile when the card id equals
								// the logged-in archive id, and otherwise opens
								// ContactInfoActivity with that archiveId. Type 2 opens the public
								// account detail, type 3 opens the company home with the card id
								// as i1 and the customer id as i2, and any other value does
								// nothing.
								if(model.getCardType().getValue()==1){
									if(model.getCardID().equals(LoginConfigStore.load().getArchiveId())) {
										Intent in = new Intent(mContext, Me_UserInfo_V2.class);
										mContext.startActivity(in);
									} else{
										Intent in = new Intent(mContext, ContactInfoActivity.class);
										in.putExtra("archiveId", model.getCardID());
										mContext.startActivity(in);
									}
								} else if (model.getCardType().getValue()==2) {	//跳转到公众号详情
									Intent in = new Intent(mContext, PublicAccountDetailActivity.class);
									in.putExtra("accountId", model.getCardID());
									mContext.startActivity(in);
								} else if (model.getCardType().getValue()==3) {	//跳转到公司主页
									Intent companyDetailsIntent = new Intent(mContext, CompanyHomeActivity.class);  
									companyDetailsIntent.putExtra("i1", model.getCardID());
									companyDetailsIntent.putExtra("i2", model.getCustomerId());
									mContext.startActivity(companyDetailsIntent);
								}
							}
						}
					});

					regAvatarListener(chatMsg, holder);
				}
			}
		}
		
		return convertView;
	}
}
