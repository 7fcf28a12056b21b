/*
 * Builds the chat-list row for a received forwarded message whose msg_content is JSON. getLayout
 * inflates or recycles the row with a tagged ChatViewHolder and parses the content with the shared
 * MsgDataJsonManager. The parsed MsgDataJsonItemModel then fills the title, text and a 52dp-square
 * icon. Messages whose JSON type is MsgDataJsonEnum.push show only their title, placed in the
 * content view. The inherited showWebInfo, nickname and avatar helpers run afterwards, with
 * avtarIntentType set to 2 before the nickname and avatar calls.
 */
package com.dorravex.OAConnect.adapter.chat.layout.receiver;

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
import com.dorravex.OAConnect.data.MsgDataJsonEnum;
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.Map;

/**
 * 描述：转发消息
 */
public class ReceiveForwardingMessage extends BaseMessage implements BaseInterfaceMessage {

    /**
     * Taken once from MsgDataJsonManager.getInstance in the constructor; every getLayout call
     * parses through this one reference.
     */
    private MsgDataJsonManager jsonManager;

    // 构造方法
    private ReceiveForwardingMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
        jsonManager = MsgDataJsonManager.getInstance();
    }

    /**
     * 获取实例
     */
    public static ReceiveForwardingMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        // A new object is created on every call; callers keep it if they want to reuse it across
        // rows.
        return new ReceiveForwardingMessage(mContext, chatTalkType, mHandler, headIconMap);
    }

    /**
     * 获得布局
     */
    @Override
    public View getLayout(View convertView, BaseChatMessage cMsg,int LayoutType) {
        ChatViewHolder holder;
        // Only layout type 14 is rendered; any other value returns convertView as it was passed,
        // possibly null.
        if (14 == LayoutType){
            if (convertView == null) {
                holder = new ChatViewHolder();
                // The holder built here is written to the plain tag below, which is the only place
                // a recycled view's holder is read from.
                convertView = View.inflate(mContext, R.layout.chat_item_from_forwarding, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
                holder.sendError = (TextView) convertView.findViewById(R.id.chatting_state_iv);
                holder.notifBar = (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);
                holder.sendError = (TextView) convertView.findViewById(R.id.chat_send_error);
                holder.chatting_location_title = (TextView) convertView.findViewById(R.id.txtTitle);
                holder.img = (ImageView) convertView.findViewById(R.id.chat_image);
                holder.content = (TextView) convertView.findViewById(R.id.txtContent);
                // In this layout the click area is found by chatting_click_area, whereas the file
                // row uses cha_img_linear; both end up in the same holder field.
                holder.chatting_click_area = (LinearLayout) convertView.findViewById(R.id.chatting_click_area);
                holder.nickname = (TextView) convertView.findViewById(R.id.chat_friend_nickname);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }
            // Rendering runs only when Utils.isNotNull is true for all five of these holder fields.
            if(Utils.isNotNull(holder.avatar) && Utils.isNotNull(holder.chatting_location_title) && Utils.isNotNull(holder.img) && Utils.isNotNull(holder.content) && Utils.isNotNull(holder.chatting_click_area)){
                //	将JSON数据转换为Model
                MsgDataJsonModel jsonModel = jsonManager.parse(cMsg.getmsg_content());
                // When parsing yields null, none of the fill or listener steps run, and a recycled
                // row keeps its previous text and icon.
                if (jsonModel != null) {
                    //	取出Json转化后的数据
                    MsgDataJsonItemModel ItemModel = (MsgDataJsonItemModel) jsonModel.getDataModel();
                    // The push branch writes only the content view, using getTitle, and leaves the
                    // title view as it was; the other branch fills both views, from gettitle and
                    // getContent.
                    if (ItemModel != null) {
                        //	判断是否是系统推送类型
                        if (jsonModel.getType().equals(MsgDataJsonEnum.push)) {
                            //	如果是，则在内容处显示标题
                            holder.content.setText(ItemModel.getTitle());
                        } else {
                            //	显示出标题内容
                            holder.chatting_location_title.setText(ItemModel.gettitle());
                            //	显示出内容
                            holder.content.setText(ItemModel.getContent());
                        }
                        // 图标url
                        GlideUtils.loadImage(ItemModel.getimgurl(),Utils.dip2px(mContext,52),Utils.dip2px(mContext,52),holder.img);
                        //	链接
                        showWebInfo(holder, jsonModel, cMsg);
                        //头像跳转类型
                        avtarIntentType = 2;
                        //	显示出名字
                        if (Utils.isNotNull(holder.nickname)) {
                            // A layout without a nickname view skips only this step; the avatar
                            // listener below is still registered.
                            showNickName(holder, cMsg);
                        }
                        //	头像点击事件
                        regAvatarListener(cMsg, holder);
                    }
                }
            }
        }
        // The same view is returned whether it was inflated or recycled, filled or not.
        return convertView;
    }
}
