/*
 * Builds the chat-list row for a received file message whose msg_content is JSON. getLayout
 * inflates a new row or reuses a recycled one through the ChatViewHolder stored in its tag. It
 * then parses the content with the shared MsgDataJsonManager, and the resulting
 * MsgDataJsonItemModel supplies the title, text and icon URL. After that it sets the inherited
 * avtarIntentType and calls the BaseMessage helpers for the file click, nickname and avatar
 * listener, in that order.
 */
package com.dorravex.OAConnect.adapter.chat.layout.receiver;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 描述：接收文件消息
 */
public class ReceiveFileMessage extends BaseMessage implements BaseInterfaceMessage {

    /**
     * Fetched once in the constructor from MsgDataJsonManager.getInstance and reused by every
     * getLayout call to parse message content.
     */
    private MsgDataJsonManager jsonManager;

    // 构造方法
    private ReceiveFileMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
        jsonManager = MsgDataJsonManager.getInstance();
    }

    /**
     * 获取实例
     */
    public static ReceiveFileMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        // Each call returns a new object; nothing is cached, so a caller that wants one per
        // adapter must keep the reference.
        return new ReceiveFileMessage(mContext, chatTalkType, mHandler, headIconMap);
    }

    /**
     * 获得布局
     */
    @Override
    public View getLayout(View convertView, BaseChatMessage cMsg, int LayoutType) {
        ChatViewHolder holder;
        // Only layout type 18 is rendered; for any other value the given convertView is returned
        // untouched, which is null when no recycled view was passed.
        if (18 == LayoutType) {
            if (convertView == null) {
                // On a fresh row every findViewById happens once and the results go into the
                // holder, so later reuse skips the lookups.
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext, R.layout.chat_item_from_file, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
                holder.nickname = (TextView) convertView.findViewById(R.id.chat_friend_nickname);
                holder.chatting_location_title = (TextView) convertView.findViewById(R.id.txtTitle);
                holder.img = (ImageView) convertView.findViewById(R.id.chat_image);
                holder.content = (TextView) convertView.findViewById(R.id.txtContent);
                holder.chatting_click_area = (LinearLayout) convertView.findViewById(R.id.cha_img_linear);
                // The holder goes into the plain tag slot, and the else branch reads that same
                // slot, so a recycled view is expected to come from this inflate path.
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }
            // Everything below runs only when Utils.isNotNull returns true for all four of these
            // holder fields. Otherwise the row is returned unfilled.
            if (Utils.isNotNull(holder.avatar) && Utils.isNotNull(holder.img) && Utils.isNotNull(holder.content) && Utils.isNotNull(holder.chatting_click_area)) {
                //	先将图标取消
                holder.img.setBackgroundDrawable(null);
                //	JSON转化为Model
                MsgDataJsonModel JsonModel = jsonManager.parse(cMsg.getmsg_content());
                // A null parse result skips every fill step, so a recycled row keeps its earlier
                // title and text; only the icon background cleared above is reset.
                if (JsonModel != null) {
                    //	取出Json转化后的数据
                    MsgDataJsonItemModel ItemModel = (MsgDataJsonItemModel) JsonModel.getDataModel();
                    // A null item model also ends the bind early, before the click and avatar
                    // listeners are registered again.
                    if (ItemModel != null) {
                        //	显示出标题内容
                        holder.chatting_location_title.setText(ItemModel.gettitle());
                        //	显示出内容
                        holder.content.setText(ItemModel.getcontent());
                        // 图标url
                        GlideUtils.loadImage(ItemModel.getimgurl(), Utils.dip2px(mContext, 52), Utils.dip2px(mContext, 52), holder.img);
                        //头像跳转类型
                        avtarIntentType = 2;
                        //文件点击事件
                        fileIntent(holder, cMsg);
                        //	显示出名字
                        if (Utils.isNotNull(holder.nickname)) {
                            // The nickname view alone is checked separately, so a layout without
                            // it skips only the name, while the avatar listener below still
                            // registers.
                            showNickName(holder, cMsg);
                        }
                        //	头像点击事件
                        regAvatarListener(cMsg, holder);
                    }
                }
            }
        }
        // Returns the inflated or recycled view so the adapter can reuse it for the next row.
        return convertView;
    }
}
