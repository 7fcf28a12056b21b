/*
 * Renders a sent forwarded-content message (item type 13) as a card with a title, text and a 52dp
 * image. All three come from the item model that MsgDataJsonManager parses out of the message
 * content. After filling the views it shows the send status, passes the holder, the parsed model
 * and the message to showWebInfo, and registers the avatar listener. Rows of other types are
 * returned untouched.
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
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.Map;

/**
 * Built through getInstance and renders only the forwarded-content row type.
 */
public class SendForwardingMessage extends BaseMessage implements BaseInterfaceMessage {

    private SendForwardingMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
    }

    public static SendForwardingMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        return new SendForwardingMessage(mContext, chatTalkType, mHandler, headIconMap);
    }

    /**
     * Parser taken from MsgDataJsonManager when the renderer is created and reused for every bind.
     */
    private MsgDataJsonManager jsonManager = MsgDataJsonManager.getInstance();

    /**
     * @param convertView 复用的视图
     * @param chatMsg     消息
     * @param item_type   13
     * @return View
     */
    @Override
    public View getLayout(View convertView, BaseChatMessage chatMsg, int item_type) {
        // Only item type 13 is bound.
        if (13 == item_type) {
            ChatViewHolder holder;
            if (convertView == null) {
                // New rows are inflated from chat_item_to_forwarding; chatting_click_area holds
                // the card's tappable region.
                holder = new ChatViewHolder();

                convertView = View.inflate(mContext, R.layout.chat_item_to_forwarding, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);                             // 头像
                holder.sendError = (TextView) convertView.findViewById(R.id.chatting_state_iv);                     // 发送状态栏
                holder.notifBar = (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);                      // 状态栏
                holder.sendError = (TextView) convertView.findViewById(R.id.chat_send_error);                       // 发送错误
                holder.chatting_location_title = (TextView) convertView.findViewById(R.id.txtTitle);                // 标题
                holder.img = (ImageView) convertView.findViewById(R.id.chat_image);                                 // 图片
                holder.content = (TextView) convertView.findViewById(R.id.txtContent);                              // 内容
                holder.chatting_click_area = (LinearLayout) convertView.findViewById(R.id.chatting_click_area);     // 点击事件

                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }


            // The row is filled only when Utils.isNotNull accepts every listed holder field,
            // including the title view.
            if (Utils.isNotNull(holder.avatar) &&
                    Utils.isNotNull(holder.sendError) &&
                    Utils.isNotNull(holder.notifBar) &&
                    Utils.isNotNull(holder.chatting_location_title) &&
                    Utils.isNotNull(holder.img) &&
                    Utils.isNotNull(holder.content) &&
                    Utils.isNotNull(holder.chatting_click_area)) {

                //消息msg
                final MsgDataJsonModel jsonModel = jsonManager.parse(chatMsg.getmsg_content());
                //Model
                final MsgDataJsonItemModel jsonItemModel = (MsgDataJsonItemModel) jsonModel.getDataModel();

                if (Utils.isNotNull(holder.chatting_location_title)) {
                    holder.chatting_location_title.setText(jsonItemModel.gettitle());           //标题
                }

                // Text and image come from the same item model as the title, so all three describe
                // one forwarded item.
                holder.content.setText(jsonItemModel.getcontent());             //内容
                // The image is requested at 52dp by 52dp in pixels, the same size as the file
                // row's icon.
                GlideUtils.loadImage(jsonItemModel.getimgurl(), Utils.dip2px(mContext, 52), Utils.dip2px(mContext, 52), holder.img);//图片


                showNotifBar(holder, chatMsg);
                // showWebInfo is the only call here that gets the whole parsed model rather than
                // just the item, and it runs after the status bar is shown.
                showWebInfo(holder, jsonModel, chatMsg);

                // Assigned just before regAvatarListener, as in the other sent layouts.
                avtarIntentType = 1;
                regAvatarListener(chatMsg, holder);

            }
        }

        // Returned whether or not the row was filled.
        return convertView;
    }


}
