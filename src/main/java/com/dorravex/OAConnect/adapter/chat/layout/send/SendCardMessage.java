/*
 * Renders a sent business-card message (item type 23) and opens the matching detail screen when
 * the card is tapped. getLayout inflates or reuses the row, parses the message content with the
 * MsgDataJsonManager singleton, and fills the name, description and image from the parsed item
 * model. The card type value in that model picks the target screen: a person, a public account or
 * a company. When parsing yields no model or no item model, nothing is bound, so a recycled row
 * keeps its earlier text and listener.
 */
package com.dorravex.OAConnect.adapter.chat.layout.send;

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

/**
 * Each instance keeps its own parser reference and renders only the card row type; it is built
 * through getInstance.
 */
public class SendCardMessage extends BaseMessage implements BaseInterfaceMessage {

    private SendCardMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
    }

    public static SendCardMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        return new SendCardMessage(mContext, chatTalkType, mHandler, headIconMap);
    }

    /**
     * Taken from MsgDataJsonManager.getInstance when the renderer is built and reused for every
     * bind.
     */
    private MsgDataJsonManager jsonManager = MsgDataJsonManager.getInstance();

    /**
     * @param convertView 复用的视图
     * @param chatMsg     消息
     * @param item_type   23
     * @return View
     */
    @Override
    public View getLayout(View convertView, BaseChatMessage chatMsg, int item_type) {
        // Only item type 23 is handled; other types return convertView unchanged.
        if (23 == item_type) {
            ChatViewHolder holder;
            // The holder is created only with a newly inflated row and saved as its tag, so reuse
            // assumes the recycled view came from chat_item_to_business_card.
            if (convertView == null) {
                holder = new ChatViewHolder();

                convertView = View.inflate(mContext, R.layout.chat_item_to_business_card, null);
                holder.cha_img_linear = (LinearLayout) convertView.findViewById(R.id.cha_img_linear);
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);                // 头像
                holder.sendError = (TextView) convertView.findViewById(R.id.chatting_state_iv);     // 发送状态栏
                holder.notifBar = (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);      // 状态栏
                holder.sendError = (TextView) convertView.findViewById(R.id.chat_send_error);       // 发送错误
                holder.cha_name = (TextView) convertView.findViewById(R.id.cha_name);               // 姓名
                holder.img = (ImageView) convertView.findViewById(R.id.chat_image);                 // 图片
                holder.content = (TextView) convertView.findViewById(R.id.txtContent);              // 描述内容

                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }


            // The row is filled only when Utils.isNotNull accepts every listed holder field.
            if (Utils.isNotNull(holder.avatar) &&
                    Utils.isNotNull(holder.sendError) &&
                    Utils.isNotNull(holder.notifBar) &&
                    Utils.isNotNull(holder.cha_img_linear) &&
                    Utils.isNotNull(holder.img) &&
                    Utils.isNotNull(holder.content)) {

                //消息msg
                final MsgDataJsonModel jsonModel = jsonManager.parse(chatMsg.getmsg_content());
                if (Utils.isNotNull(jsonModel)) {
                    //Model
                    final MsgDataJsonItemModel jsonItemModel = (MsgDataJsonItemModel) jsonModel.getDataModel();
                    if (Utils.isNotNull(jsonItemModel)) {

                        holder.content.setText(jsonItemModel.getcontent());           //描述
                        holder.cha_name.setText(jsonItemModel.gettitle());            //名称
                        GlideUtils.loadImage(jsonItemModel.getimgurl(), holder.img);  //头像

                        // The status bar and avatar listener are set only after a card model was
                        // parsed, so rows whose content does not parse skip them too.
                        showNotifBar(holder, chatMsg);
                        avtarIntentType = 1;
                        regAvatarListener(chatMsg, holder);


                        //点击事件
                        holder.cha_img_linear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (jsonModel != null) {
                                    // Card type 1 is a person: the card id is compared with the
                                    // archive id loaded from LoginConfigStore. The user's own card
                                    // opens their profile screen, and any other card opens
                                    // ContactInfoActivity with the id passed as archiveId.
                                    if (jsonItemModel.getCardType().getValue() == 1) {
                                        if (jsonItemModel.getCardID().equals(LoginConfigStore.load().getArchiveId())) {
                                            Intent in = new Intent(mContext, Me_UserInfo_V2.class);
                                            mContext.startActivity(in);
                                        } else {
                                            Intent in = new Intent(mContext, ContactInfoActivity.class);
                                            in.putExtra("archiveId", jsonItemModel.getCardID());
                                            mContext.startActivity(in);
                                        }
                                    } else if (jsonItemModel.getCardType().getValue() == 2) {
                                        Intent in = new Intent(mContext, PublicAccountDetailActivity.class);
                                        in.putExtra("accountId", jsonItemModel.getCardID());
                                        mContext.startActivity(in);
                                    } else if (jsonItemModel.getCardType().getValue() == 3) {       // 跳转到公司信息
                                        // Type 3 passes both the card id (i1) and the customer id
                                        // (i2); for any other type value the tap does nothing.
                                        Intent companyDetailsIntent = new Intent(mContext, CompanyHomeActivity.class);
                                        companyDetailsIntent.putExtra("i1", jsonItemModel.getCardID());
                                        companyDetailsIntent.putExtra("i2", jsonItemModel.getCustomerId());
                                        mContext.startActivity(companyDetailsIntent);
                                    }

                                }
                            }
                        });
                    }


                }

            }
        }

        // Returned whether or not the row was filled.
        return convertView;
    }
}
