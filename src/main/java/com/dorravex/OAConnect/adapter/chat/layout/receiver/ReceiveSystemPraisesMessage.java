/*
 * Binds the row for a praise notification when the adapter asks for layout type 26. It parses the
 * message content with parseSystem, takes the first item as a MsgDataJsonItemSystemModel and shows
 * its content text. The avatar is either the praiser's head icon, which opens their contact page,
 * or a fixed anonymous image. A tap elsewhere on the row goes to SystemClick, which opens the
 * praise list.
 */
package com.dorravex.OAConnect.adapter.chat.layout.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemSystemModel;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.control.CircleImageView;
import com.dorravex.OAConnect.ui.me.MyPraiseListActivity;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.Map;

/**
 * 类描述： 系统消息 ：点赞通知<br>
 */
public class ReceiveSystemPraisesMessage extends BaseMessage implements BaseInterfaceMessage {

    private ReceiveSystemPraisesMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler,
                                      Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
    }

    /**
     * Returns a new instance on each call.
     */
    public static ReceiveSystemPraisesMessage getInstance(Context mContext, BaseChatEnumType chatTalkType,
                                                        Handler mHandler, Map<String, String> headIconMap) {
        return new ReceiveSystemPraisesMessage(mContext, chatTalkType, mHandler, headIconMap);
    }

    @Override
    public View getLayout(View convertView, final BaseChatMessage chatMsg, int LayoutType) {
        // Any other layout type returns convertView as it was passed in, null included.
        if (26 == LayoutType) {
            final ChatViewHolder holder;
            // Only the avatar and content views are looked up here; the holder is kept as the view
            // tag for reuse.
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext, R.layout.chat_item_public_system_praises, null);

                holder.CircleAvatar = (CircleImageView) convertView.findViewById(R.id.circleImageView1);
                holder.content = (TextView) convertView.findViewById(R.id.txtContent);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }
            // Only the first parsed item is used, and the cast assumes it is a system item.
            MsgDataJsonItemSystemModel jsonModel = (MsgDataJsonItemSystemModel) MsgDataJsonManager.getInstance().parseSystem(
                    chatMsg.getmsg_content()).get(0);
            if (jsonModel != null) {
                String smallImgPath = jsonModel.getHead_icon();
                holder.content.setText(jsonModel.getContent());
                //匿名时隐藏头像
                if (jsonModel.getAnonymous().equals("0")) {
                    // An anonymous value of exactly "0" loads the head icon through GlideUtils
                    // along with the default contact drawable. Tapping the avatar then opens
                    // ContactInfoActivity with this model's archive id under "archiveId"; any
                    // other value takes the else branch.
                    GlideUtils.loadImage(smallImgPath,R.drawable.contacts_user_default,holder.CircleAvatar);
                    //点赞头像点击事件
                    holder.CircleAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener reads jsonModel from the bind that created it, so it
                            // always opens the contact of the message it was built for.
                            Intent intent=new Intent(mContext,ContactInfoActivity.class);
                            intent.putExtra("archiveId",jsonModel.getArchive_id());
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    // A recycled row may still hold the named branch's image and listener, so both
                    // are replaced here.
                    holder.CircleAvatar.setImageResource(R.drawable.image_anonymous_praise);
                    holder.CircleAvatar.setOnClickListener(null);
                    // Not clickable, so a tap on the anonymous avatar reaches the row, as on a fresh row.
                    holder.CircleAvatar.setClickable(false);
                }

                //点赞条目点击事件
                convertView.setOnClickListener(new SystemClick(jsonModel));

            }
        }

        return convertView;
    }

    /**
     * 点击事件处理
     */
    private class SystemClick implements View.OnClickListener {

        MsgDataJsonItemSystemModel model;

        SystemClick(MsgDataJsonItemSystemModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (model != null) {
                // The model is only checked for null; every praise row opens the same list screen,
                // whatever its content.
                Intent intent = new Intent(mContext, MyPraiseListActivity.class);
                mContext.startActivity(intent);
            }
        }
    }
}
