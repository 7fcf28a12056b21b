/*
 * Builds the chat-list row for a received location message. The location text comes directly from
 * msg_property, with no JSON parsing, and the click area gets a LocationClick built from the
 * message. The avatar intent type, nickname and avatar listener are then set up in the same order
 * as in the other receiver rows.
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
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.util.Utils;

import java.util.Map;

/**
 * 描述：接收地理位置
 **/
public class ReceiveLocationMessage extends BaseMessage implements BaseInterfaceMessage{

    // 构造方法
    private ReceiveLocationMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext,chatTalkType,mHandler,headIconMap);
    }

    /**
     * 获取实例
     */
    public static ReceiveLocationMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap){
        // Creates a new object on every call.
        return new ReceiveLocationMessage(mContext,chatTalkType,mHandler,headIconMap);
    }

    /**
     * 获取布局
     * @param LayoutType 类型
     */
    @Override
    public  View getLayout(View convertView, BaseChatMessage cMsg,int LayoutType){
        ChatViewHolder holder;
        // Only layout type 12 is rendered; any other value returns convertView unchanged.
        if (12 == LayoutType){
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext, R.layout.chat_item_from_location, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
                holder.chatting_click_area = (LinearLayout) convertView.findViewById(R.id.chatting_click_area);
                holder.chatting_location_info = (TextView) convertView.findViewById(R.id.chatting_location_info);
                holder.nickname = (TextView) convertView.findViewById(R.id.chat_friend_nickname);
                // The holder is kept in the plain tag slot, which the else branch reads back.
                convertView.setTag(holder);
            }else{
                holder = (ChatViewHolder) convertView.getTag();
            }
            // The avatar, click area and location info views must all be present; the nickname
            // view is optional.
            if(Utils.isNotNull(holder.avatar) && Utils.isNotNull(holder.chatting_click_area) && Utils.isNotNull(holder.chatting_location_info) && Utils.isNotNull(holder.chatting_location_info)){
                // msg_property is shown exactly as stored, with no formatting or parsing.
                holder.chatting_location_info.setText(cMsg.getmsg_property());
                // A new LocationClick is built on each bind, so a recycled row reacts with the
                // message it currently shows.
                holder.chatting_click_area.setOnClickListener(new LocationClick(cMsg));
                // Avatar and nickname set-up runs only under this second Utils.isNotNull check on the
                // click area.
                if(Utils.isNotNull(holder.chatting_click_area)){
                    // 头像点击
                    avtarIntentType = 2;
                    // 显示出名字
                    if(Utils.isNotNull(holder.nickname)){
                        // A missing nickname view skips only the name; the avatar listener still
                        // registers.
                        showNickName(holder,cMsg);
                    }
                    // 头像点击事件
                    regAvatarListener(cMsg,holder);
                }
            }
        }
        // Returns the inflated or recycled view.
        return convertView;
    }

}
