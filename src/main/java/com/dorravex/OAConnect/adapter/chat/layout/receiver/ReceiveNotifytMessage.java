/*
 * Builds the notice row shown for system notifications in a chat. getLayout picks one of two text
 * views by message type: invite messages use the justified long-text view, and every other type
 * uses the short one. A group_desc_update notice colours its last three characters, and a tap on
 * it calls intentToGroupIntroductionPage. That method looks up the room in ChatRoomDao and opens
 * GroupIntroductionActivity with the room's description, update time, creator and whether the
 * logged-in user created it.
 */
package com.dorravex.OAConnect.adapter.chat.layout.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.ui.group.GroupIntroductionActivity;
import com.dorravex.OAConnect.view.textview.JustifyTextView;

import java.util.Map;

/**
 * 描述：通知消息
 */
public class ReceiveNotifytMessage extends BaseMessage implements BaseInterfaceMessage {

    // 构造方法
    private ReceiveNotifytMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
    }

    /**
     * 获取实例
     */
    public static ReceiveNotifytMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        // Each call returns a new object.
        return new ReceiveNotifytMessage(mContext, chatTalkType, mHandler, headIconMap);
    }

    /**
     * 获取布局
     *
     * @param LayoutType  类型
     */
    @Override
    public View getLayout(View convertView, final BaseChatMessage cMsg, int LayoutType) {
        ChatViewHolder holder;
        // Only layout type 19 is rendered; any other value returns convertView unchanged.
        if (19 == LayoutType) {
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext, R.layout.chat_item_tips, null);
                holder.autoTv = (JustifyTextView) convertView.findViewById(R.id.txtNotify_long);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txtNotify_short);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }
            //邀请消息用长文本显示
            if (cMsg.getmsg_msgtype().getName().equals(NxinChatMessageTypeEnum.invite.toString())) {
                // Both text views live in the same layout, and each bind makes exactly one of them
                // visible, so a recycled row never shows the hidden view's old text.
                holder.autoTv.setVisibility(View.VISIBLE);
                holder.txtTime.setVisibility(View.GONE);
                holder.autoTv.setTextColor(ContextCompat.getColor(mContext, R.color.cl_gray2));
                holder.autoTv.setText(cMsg.getmsg_content());
            } else {
                holder.txtTime.setVisibility(View.VISIBLE);
                holder.autoTv.setVisibility(View.GONE);
                // The message type is matched by comparing its name string with the enum
                // constant's toString.
                if (cMsg.getmsg_msgtype().getName().equals(NxinChatMessageTypeEnum.group_desc_update.toString())) {
                    //群介绍修改消息
                    String msg_content = cMsg.getmsg_content();
                    // The builder wraps the raw content so that a colour span can be applied to
                    // part of it.
                    SpannableStringBuilder style = new SpannableStringBuilder(msg_content);
                    // The span covers the final three characters; for content of length 12 it runs
                    // from 9 to 12, and those three are drawn in chat_group_desc_msg.
                    style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.chat_group_desc_msg)), msg_content.length() - 3, msg_content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.txtTime.setText(style);
                    // Set on each bind of a group_desc_update row; the plain branch below clears
                    // it, so the listener never outlives the message it belongs to.
                    holder.txtTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cMsg is declared final so this anonymous listener can capture it;
                            // the cast to ChatRoomMessage happens only when the row is tapped.
                            ChatRoomMessage chatRoomMessage = (ChatRoomMessage) cMsg;
                            intentToGroupIntroductionPage(chatRoomMessage);
                        }
                    });
                } else {
                    // The plain branch resets the colour to cl_gray2, while the group_desc_update
                    // branch keeps the view's current colour and only adds the span.
                    holder.txtTime.setTextColor(ContextCompat.getColor(mContext, R.color.cl_gray2));
                    holder.txtTime.setText(cMsg.getmsg_content());
                    // Removes any listener left behind when this recycled view last showed a
                    // group_desc_update notice.
                    holder.txtTime.setOnClickListener(null);
                }
            }
        }
        return convertView;
    }

    private void intentToGroupIntroductionPage(ChatRoomMessage cMsg) {
        // The room is looked up by id at tap time; if no room is stored, the tap does nothing.
        ChatRoomModel chatRoomModel = ChatRoomDao.getInstance().getByRoomId(cMsg.getmsg_roomid());
        if (chatRoomModel != null) {
            Intent chatroom_introduction = new Intent(mContext, GroupIntroductionActivity.class);
            // isHost is true when the room creator's JID equals the JID in the stored login
            // config.
            chatroom_introduction.putExtra("isHost", chatRoomModel.getroom_createuser().equals(LoginConfigStore.load().getJID()));
            chatroom_introduction.putExtra("chatRoomID", cMsg.getmsg_roomid());
            // Description, its update time and the creator JID are read from the stored room
            // model, so the page opens with the locally cached values.
            String group_desc = chatRoomModel.getRoom_desc();
            String desc_updatetime = chatRoomModel.getRoom_descUpdateTime();
            String hostJID = chatRoomModel.getroom_createuser();
            chatroom_introduction.putExtra("chatroom_introduction", group_desc);
            chatroom_introduction.putExtra("chatroom_introduction_updatetime", desc_updatetime);
            chatroom_introduction.putExtra("chatroom_hostjid", hostJID);
            mContext.startActivity(chatroom_introduction);
        }
    }
}
