/*
 * Renders public-account chat messages for the three view types handled here: 16 is a single HTML
 * body, 21 a multi-article list and 22 a notice card. Each row first passes through the inherited
 * getBaseView. Every branch parses msg_content through MsgDataJsonManager and fills views. Taps
 * open WebViewActivity with the item or card URL, the public id and an attach-menu value looked up
 * through PublicAccountDao. Long presses on the rendered parts go to ContentLongClick, which shows
 * a menu through the inherited popMenuDialog and then refreshes the list. regListener loads the
 * avatar, and its icon lookup tries headIconMap, then ContactsCache, then PublicAccountDao.
 */
package com.dorravex.OAConnect.adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.cache.ContactsCache;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemBaseModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemCardModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.control.UrlImageGetter;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountLinkHandler;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class PublicChatAdapter extends BaseChatAdapter {

	private Context mContext;
	/**
	 * Title color for the small article rows in type 21, read once from resources in the
	 * three-argument constructor. The no-argument constructor leaves it at 0.
	 */
	private int pushColor ;

	
    /**
     * Sets only the chat type. mContext and list stay unset, and regListener reads mContext, so
     * rendering rows needs the other constructor.
     */
    public PublicChatAdapter(){
    	super(BaseChatEnumType.publicchat);
    }

    public PublicChatAdapter(Context ctx, List<BaseChatMessage> list, Handler mHandler) {
        super(ctx, mHandler,BaseChatEnumType.publicchat);
        this.mContext = ctx;
        // The caller's list is kept by reference, so changes the caller makes to it show after
        // notifyDataSetChanged.
        this.list = list;
        this.pushColor = context.getResources().getColor(R.color.push_content);
    }
    

    /**
     * 公众号聊天信息 类型分支
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every item is cast to PublicAccount_ChatMessage, so the list must hold only that
        // subtype.
        PublicAccount_ChatMessage chatMsg = (PublicAccount_ChatMessage) list.get(position);
        int type = getItemViewType(position);
        // The view returned here replaces convertView. Each branch below inflates a new layout
        // when it is null and otherwise reads the cached holder from its tag.
        convertView = super.getBaseView(convertView, chatMsg, type,position);
        ChatViewHolder holder;
        switch (type) {
           	case 16://网页类型
            	// The inflated row caches only the avatar and the HTML body view.
            	if (convertView == null) {
                     holder = new ChatViewHolder();
                     convertView = View.inflate(context, R.layout.chat_item_public_html, null);
                     holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
                     holder.content = (TextView) convertView.findViewById(R.id.chat_content_html);
                     convertView.setTag(holder);
                 } else {
                     holder = (ChatViewHolder) convertView.getTag();
                 }	
            	// Content is bound only when Utils.isNotNull accepts the holder's views. The body
            	// dereferences both of them.
            	if(Utils.isNotNull(holder.avatar) && Utils.isNotNull(holder.content)){
            		// Only the first data item's content is rendered as HTML. Link handling, the
            		// long-press menu and avatar wiring run whenever parsing succeeds, even when
            		// the item list is empty.
            		MsgDataJsonModel json = MsgDataJsonManager.getInstance()
    						.parse(chatMsg.getmsg_content());
            		if (json != null) {
    					List<MsgDataJsonItemBaseModel> listItem = json.getData();
    					 if (listItem != null && listItem.size() != 0) {
                             MsgDataJsonItemModel item = (MsgDataJsonItemModel) listItem.get(0);
                             holder.content.setText(Html.fromHtml(item.getcontent()));
    					 }
    					 
    					PublicAccountLinkHandler.create(context).linkify(holder.content, chatMsg);
    					holder.content.setOnLongClickListener(new ContentLongClick(chatMsg, position));       
    					regListener(chatMsg, holder);
 						// Setting the inherited avtarIntentType to 2 sends avtarIntent into its
 						// else branch, so an avatar tap opens the account detail screen.
 						avtarIntentType = 2;
 						avtarIntent(holder,avtarIntentType,chatMsg.getmsg_from());
    				}	
    			}	
            	break;
           	case 21: //图文类型
           	
           		// Only the outer panel is cached, because its whole content is rebuilt on every
           		// bind.
           		if (convertView == null) {
           			holder = new ChatViewHolder();
           			convertView = View.inflate(context, R.layout.chat_item_public_img_text, null);
           			holder.chatting_location_panel = (LinearLayout) convertView.findViewById(R.id.chatting_panel);
           			convertView.setTag(holder);
           		} else {
           			holder = (ChatViewHolder) convertView.getTag();
           		}	
           		if(Utils.isNotNull(holder.chatting_location_panel)){
           			
           			// The panel may come from a recycled row. Clearing it first keeps the previous
           			// message's article rows from stacking under the new ones.
           			holder.chatting_location_panel.removeAllViews();
           			holder.chatting_location_panel.setBackgroundResource(R.drawable.chat_message_push_line);
					holder.chatting_location_panel.setGravity(Gravity.CENTER_VERTICAL);
           			MsgDataJsonModel json = MsgDataJsonManager.getInstance()
           					.parse(chatMsg.getmsg_content());
           			if (json != null) {
           				List<MsgDataJsonItemBaseModel> listItem = json.getData();
           				int length = listItem.size();
           				// With no data items nothing is added, and the cleared panel keeps only
           				// its background and long-press listener.
           				if (length > 0) {
           							LinearLayout linLayComment = new LinearLayout(context);
           							linLayComment.setOrientation(LinearLayout.VERTICAL); 
           							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
           									LinearLayout.LayoutParams.MATCH_PARENT,
           									LinearLayout.LayoutParams.WRAP_CONTENT);
           							linLayComment.setGravity(Gravity.CLIP_VERTICAL);
           							linLayComment.setLayoutParams(params);
           							MsgDataJsonItemModel topItem = (MsgDataJsonItemModel) listItem.get(0);
           							// item_size is the index of the first article drawn as a small
           							// row. It is 1 when the first article has a big image and
           							// becomes the header, and 0 otherwise. With three articles and
           							// a big image on the first, the header shows article 0 and the
           							// loop draws 1 and 2.
           							int item_size = 0;
           							if (StringUtil.notEmpty(topItem.getBigImg())) {
           								item_size = 1;
           								// With more than one article, the header uses the
           								// title-over-image layout. A lone article with a big image
           								// uses the layout that also shows a date. Both are
           								// followed by a 1-pixel divider.
           								if(length > 1){
           									LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
           											.inflate(R.layout.chat_item_from_push_top_image, null);
           									TextView txtTitle = (TextView) layout.findViewById(R.id.chat_item_public_push_top_textview);
						                    	ImageView imgPic = (ImageView) layout.findViewById(R.id.chat_item_public_push_top_image);
						                    	txtTitle.setText(Html.fromHtml(topItem.gettitle()));
						                    	GlideUtils.loadImage(topItem.getBigImg(), imgPic);
						                    	linLayComment.addView(layout);
           									
           									TextView txtLine = new TextView(context);
           									txtLine.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
           									txtLine.setHeight(1);
           									txtLine.setBackgroundResource(R.color.cl_line_gray2);
           									linLayComment.addView(txtLine);
           									
           									// Tapping the header opens the first article's URL,
           									// and a long press raises the message menu.
           									showWebInfo(layout,chatMsg.getmsg_publicid(),topItem);
              									layout.setOnLongClickListener(new ContentLongClick(chatMsg, position));
           									
           								}else{
           									LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
           											.inflate(R.layout.chat_item_from_push_top_one_image, null);
           									TextView txtTitle = (TextView) layout.findViewById(R.id.chat_item_public_push_top_one_textview);
						                    	TextView txtDate = (TextView) layout.findViewById(R.id.chat_item_public_push_top_one_date_textview);
						                    	ImageView imgPic = (ImageView) layout.findViewById(R.id.chat_item_public_push_top_one_image);
						                    	txtTitle.setText(Html.fromHtml(topItem.gettitle()));
						                    	// The article's own date string wins. Otherwise the
						                    	// message datetime is formatted through
						                    	// DateUtil.getMonthDay.
						                    	if(StringUtil.notEmpty(topItem.getDateTimer())){
						                    		  txtDate.setText(topItem.getDateTimer());
						                    	}else{
						                    		 txtDate.setText(DateUtil.getMonthDay(chatMsg.getmsg_datetime()));
						                    	}
						                    	GlideUtils.loadImage(topItem.getBigImg(), imgPic);
						                    	linLayComment.addView(layout);
						                    	TextView txtLine;
           									txtLine = new TextView(context);
           									txtLine.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
           									txtLine.setHeight(1);
           									txtLine.setBackgroundResource(R.color.cl_line_gray2);
           									linLayComment.addView(txtLine);
           									showWebInfo(layout,chatMsg.getmsg_publicid(), topItem);
           									layout.setOnLongClickListener(new ContentLongClick(chatMsg, position));
           								}
           							}
           							// Each remaining article becomes a horizontal row with a 52dp
           							// thumbnail, 10dp margins and a title of at most two lines in
           							// pushColor. All rows share the one params object created
           							// above.
           							for (int i = item_size; i < length; i++) {
           								MsgDataJsonItemModel item = (MsgDataJsonItemModel) listItem.get(i);
           								
           								LinearLayout linLayComme = new LinearLayout(context);
           								linLayComme.setOrientation(LinearLayout.HORIZONTAL); 
           								linLayComme.setGravity(Gravity.CENTER_VERTICAL);
           								linLayComme.setLayoutParams(params);
           								
           								ImageView imgUHead = new ImageView(context);
           								LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
           										Utils.dip2px(context, 52),
           										Utils.dip2px(context, 52));
           								param.setMargins(Utils.dip2px(context, 10),Utils.dip2px(context, 10)
           										,Utils.dip2px(context, 10),Utils.dip2px(context, 10));
           								imgUHead.setLayoutParams(param);
           								imgUHead.setAdjustViewBounds(true);
           								MyLogUtil.i("PublicChatAdapter-----一行消息推送布局---" + Html.fromHtml(item.gettitle()+"---" + item.getimgurl()));
									GlideUtils.loadImage(item.getimgurl(), Utils.dip2px(
	           										context, 52),Utils.dip2px(context, 52), imgUHead);

           								linLayComme.addView(imgUHead);
           								TextView txtNickName = new TextView(context);
           								txtNickName.setText(Html.fromHtml(item.gettitle()));
           								txtNickName.setTextColor(pushColor);
           								txtNickName.setTextSize(15);
           								txtNickName.setMaxLines(2);//标题设置最大行数为2
           								txtNickName.setPadding(0,0, DeviceUtil.dp2px(3),0);
           								linLayComme.addView(txtNickName);
           								
           								linLayComment.addView(linLayComme);
           							
           								// Dividers go only between rows. With length 3 and the
           								// loop starting at 1, a divider follows index 1 and none
           								// follows index 2.
           								if(i < length-1){
           									TextView txtLine = new TextView(context);
           									txtLine.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
           									txtLine.setHeight(1);
           									txtLine.setBackgroundResource(R.color.cl_line_gray2);
           									linLayComment.addView(txtLine);
           								}
           								// Tapping a row opens that article's URL. A long press on
           								// any row, the column or the panel raises the same menu
           								// for the whole message.
           								showWebInfo(linLayComme,chatMsg.getmsg_publicid(), item);
           								linLayComme.setOnLongClickListener(new ContentLongClick(chatMsg, position));
           							}
           							linLayComment.setOnLongClickListener(new ContentLongClick(chatMsg, position));
           							holder.chatting_location_panel.addView(linLayComment);
           				}
           				// This is registered even when the data list is empty, so the bare panel
           				// still answers long presses.
           				holder.chatting_location_panel.setOnLongClickListener(new ContentLongClick(chatMsg, position));
           			}	
           		}	
           
            	break;
           	case 22://公告类型
           		// The holder fields are mapped onto card views by id: nickname gets
           		// txtBottomTitle, sendError gets txtBottomLine and pk gets imvNoticeImg.
           		if (convertView == null) {
           			holder = new ChatViewHolder();
           			convertView = View.inflate(context, R.layout.chat_item_public_notice, null);
           			holder.chatting_click_area = (LinearLayout) convertView.findViewById(R.id.linLayPanel);
           			holder.chatting_location_title = (TextView) convertView.findViewById(R.id.txtTopTitle);
           			holder.content = (TextView) convertView.findViewById(R.id.txtTopContent);
           			holder.chatting_location_info = (TextView) convertView.findViewById(R.id.txtBottomContent);
           			holder.nickname = (TextView) convertView.findViewById(R.id.txtBottomTitle);
           			holder.sendError = (TextView) convertView.findViewById(R.id.txtBottomLine);
           			holder.pk = (ImageView) convertView.findViewById(R.id.imvNoticeImg);
           			convertView.setTag(holder);
           		} else {
           			holder = (ChatViewHolder) convertView.getTag();
           		}
           		
           		// The card is filled only when Utils.isNotNull accepts all seven cached views,
           		// because the body below uses each of them.
           		if(Utils.isNotNull(holder.chatting_click_area) && Utils.isNotNull(holder.chatting_location_title)
           				&& Utils.isNotNull(holder.content) && Utils.isNotNull(holder.chatting_location_info)
           				&& Utils.isNotNull(holder.nickname) && Utils.isNotNull(holder.sendError)
           				&& Utils.isNotNull(holder.pk)){
           			MsgDataJsonModel json = MsgDataJsonManager.getInstance()
           					.parse(chatMsg.getmsg_content());
           			if (json != null) {
           				MsgDataJsonItemCardModel jsonCardModel = json.getCardData();
           				// The card fields are read with trim and equals, so getCardData must
           				// supply non-null strings for every field used here.
           				if (jsonCardModel != null) {
           					if(!jsonCardModel.getTopTitle().trim().equals(""))
           						holder.chatting_location_title.setText(Html.fromHtml(jsonCardModel.getTopTitle()));
           					// Each blank middle section is hidden with View.GONE, and a non-blank
           					// one is rendered from HTML.
           					if(jsonCardModel.getCenterTopTxt().trim().equals(""))
           						holder.content.setVisibility(View.GONE);
           					else
           						holder.content.setText(Html.fromHtml(jsonCardModel.getCenterTopTxt()));
           					
           					if(jsonCardModel.getCenterBottomTxt().trim().equals("")){
           						holder.chatting_location_info.setVisibility(View.GONE);
           					}
           					else{
           						holder.chatting_location_info.setText(Html.fromHtml(jsonCardModel.getCenterBottomTxt()));
           					}
           					// A blank bottom title hides both the title and the bottom line view.
           					// Otherwise the title HTML is parsed with UrlImageGetter as the Html
           					// image getter and shown with ">" appended.
           					if(jsonCardModel.getBottomTitle().trim().equals("")){
           						holder.nickname.setVisibility(View.GONE);
           						
           						holder.sendError.setVisibility(View.GONE);
           					}
           					else {
           						
           						UrlImageGetter getter = new UrlImageGetter(holder.nickname, context);
           						Spanned span = Html.fromHtml(jsonCardModel.getBottomTitle(), getter, null);
           			
           						holder.nickname.setText(span+">");
           					}
           					
           					
           					// An empty image URL hides the image view, and any other value is
           					// handed to GlideUtils.loadImage.
           					if(jsonCardModel.getCenterImgUrl().equals("")){
           						holder.pk.setVisibility(View.GONE);
           					}
           					else {
           						GlideUtils.loadImage(jsonCardModel.getCenterImgUrl(), holder.pk);
           					}
           					
           					// The bottom line view is also hidden when the card has no middle text
           					// and no image, even if a bottom title exists.
           					if(jsonCardModel.getCenterTopTxt().trim().equals("") && jsonCardModel.getCenterBottomTxt().trim().equals("") 
           							&& jsonCardModel.getCenterImgUrl().equals("")) {
           						holder.sendError.setVisibility(View.GONE);
           					}
           					
           					holder.chatting_click_area.setOnLongClickListener(new ContentLongClick(chatMsg, position));
           					// Each of the three click targets gets its own NoticeClick, and all of
           					// them open the card's URL for this public id.
           					holder.content.setOnClickListener(new NoticeClick(chatMsg.getmsg_publicid(), jsonCardModel));
           					holder.chatting_location_info.setOnClickListener(new NoticeClick(chatMsg.getmsg_publicid(), jsonCardModel));
           					holder.chatting_click_area.setOnClickListener(new NoticeClick(chatMsg.getmsg_publicid(), jsonCardModel));
           					
           				}
           			}
           		}
           	break;
           	default:break;
        }
        
        return convertView;
    }

    
    /**
     * 加载图片
     * 
     * @param chatMsg
     * @param holder
     */
    public void regListener(PublicAccount_ChatMessage chatMsg, ChatViewHolder holder) {
    	// Loads the avatar as a 45dp square with contacts_user_default passed as the default
    	// image. The URL comes from getPublicAccountHeadIcon, and sizes are converted with
    	// mContext.
    	GlideUtils.loadImage(getPublicAccountHeadIcon(chatMsg),
    			R.drawable.contacts_user_default, Utils.dip2px(mContext,
                        45), Utils.dip2px(mContext, 45), holder.avatar);
    }
    
    /**
     * Resolves the icon in three tiers, each tried only while the result is still empty:
     * headIconMap by sender, then the contact cache by JID, then the stored public account.
     * TextUtils.isEmpty treats null as empty, so a null from an earlier tier falls through to the
     * next. A null message returns "".
     */
    private String getPublicAccountHeadIcon(BaseChatMessage chatMsg){
    	String HeadIcon = "";
    	if(chatMsg != null){
        	String JID = chatMsg.getmsg_from();
        	
        	HeadIcon = headIconMap.get(chatMsg.getmsg_from());
        	if(TextUtils.isEmpty(HeadIcon)){
        		Contacts_Model ContactsModel = ContactsCache.getInstance().getByJid(JID);
        		if(ContactsModel != null){
        			HeadIcon = ContactsModel.getHeadIcon();
        		}
        	}
        	
        	if(TextUtils.isEmpty(HeadIcon)){
        		PublicAccountModel accountModel = PublicAccountDao.getInstance().findByJid(JID);
        		if(accountModel != null)
        		{
        			HeadIcon = accountModel.getaccount_headICO();
        		}
        	}
        }
    	return HeadIcon;
    }

    /**
     * 头像跳转
     * 
     * @param holder
     */
    public void avtarIntent(ChatViewHolder holder,int showType,final String jid) {
        // showType 1 opens Me_UserInfo_V2 with no extras. Any other value looks up the account by
        // JID when tapped.
        if (showType == 1) {
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, Me_UserInfo_V2.class);
                    context.startActivity(intent);
                }
            });
        } else {
        	holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The lookup runs at tap time, not at bind time, so an account stored after
                	// the row was drawn is still found. When none is found, the tap does nothing.
                	PublicAccountModel model = PublicAccountDao.getInstance().findByJid(jid);
                    if(model != null){
                        String accountid = model.getaccount_accountid();
                        Intent intent = new Intent(context, PublicAccountDetailActivity.class);
                        intent.putExtra("accountId", accountid);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
    /**
     * The intent carries the item URL, the public id under accountId and a from value of 4. When
     * the account is found by id, its attach-menu value goes under i9. An empty publicId skips the
     * lookup, so i9 is then absent.
     */
    private void showWebInfo(LinearLayout chatting_click_area, final String publicId,  final MsgDataJsonItemModel jsonItem){
    	 chatting_click_area.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent intent = new Intent(context, WebViewActivity.class);
                 intent.putExtra("url", jsonItem.geturl());
                 intent.putExtra("accountId", publicId);
                 intent.putExtra("from", 4);
                 PublicAccountModel model = null;
                 
 				if(!TextUtils.isEmpty(publicId)){
 					model = PublicAccountDao.getInstance().findByAccountId(publicId);
 				}
 				
 				if(model != null){
 					intent.putExtra("i9",model.getaccount_attachMenu());
 				}
                 context.startActivity(intent);
             }
    	 });
    }

    /**
     * Builds the same intent as showWebInfo but with the card's URL. The public id and card model
     * are captured at bind time.
     */
    class NoticeClick implements View.OnClickListener{

    	private String publicId;
    	
    	private MsgDataJsonItemCardModel jsonCardModel = null;
    	
    	NoticeClick(String publicId,MsgDataJsonItemCardModel jsonCardModel){
    		this.publicId = publicId;
    		this.jsonCardModel = jsonCardModel;
    	}
    	
		@Override
		public void onClick(View v) {
			 Intent intent = new Intent(context, WebViewActivity.class);
			 intent.putExtra("url", jsonCardModel.getUrl());
			 intent.putExtra("accountId", publicId);
			 intent.putExtra("from", 4);
			 PublicAccountModel model = null;
			 if(!TextUtils.isEmpty(publicId)){
				  model = PublicAccountDao.getInstance().findByAccountId(publicId);
			 }
			 if(model != null){
				 intent.putExtra("i9",model.getaccount_attachMenu());
			 }
    		 context.startActivity(intent);
		}
    	
    }
    /**
     * 消息长按监听
     * 
     * @description 区分不同的对象,触发长按菜单
     */
    class ContentLongClick implements View.OnLongClickListener {

        public PublicAccount_ChatMessage chatMsg;
        public int position;

        ContentLongClick(PublicAccount_ChatMessage chatMsg, int position) {
            this.chatMsg = chatMsg;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
             // Dispatch is by view id. A chat_content view has its tag set to the string
             // chat_content and gets the general chat menu with the publicchat type. Any other id
             // gets the public-chat default menu.
             switch (v.getId()) {
                case R.id.chat_content:
                    v.setTag("chat_content");
                    popMenuDialog.showChatPopMenuDialog(list, chatMsg, position,BaseChatEnumType.publicchat);
                    break;
                default:
                	popMenuDialog.showPublicChatDefalutPopMenuDialog(list,chatMsg,position);
                    break;
            }
            // The list refreshes after the menu is shown. Returning false reports the long click
            // as not consumed.
            notifyDataSetChanged();
            return false;
        }
    }

}
