/*
 * Builds the chat-list row for a received image. getLayout inflates or reuses the row and loads a
 * thumbnail into an image view sized by the inherited imageViewFitSize. It attaches an ImageClick
 * that carries the full-size URL, then sets avtarIntentType to 2 and runs the shared nickname and
 * avatar set-up.
 */
package com.dorravex.OAConnect.adapter.chat.layout.receiver;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.adapter.chat.layout.ImageClick;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.Map;

/**
 * 描述：接收图片
 **/
public class ReceiveImgMessage extends BaseMessage implements BaseInterfaceMessage{

    // 构造方法
    private ReceiveImgMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext,chatTalkType,mHandler,headIconMap);
    }

    /**
     * 获取实例
     */
    public static ReceiveImgMessage getInstance(Context mContext,BaseChatEnumType chatTalkType,Handler mHandler, Map<String, String> headIconMap){
        // Returns a fresh object on every call.
        return new ReceiveImgMessage(mContext,chatTalkType,mHandler,headIconMap);
    }

    /**
     * 获取布局
     * @param LayoutType 类型
     */
    @Override
    public  View getLayout(View convertView, BaseChatMessage cMsg,int LayoutType){
        ChatViewHolder holder;
        // Only layout type 4 is rendered; other values return convertView unchanged.
        if (4 == LayoutType){
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext, R.layout.chat_item_from_picture, null);
                holder.img = (ImageView) convertView.findViewById(R.id.chat_image);
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
                holder.nickname = (TextView) convertView.findViewById(R.id.chat_friend_nickname);
                // The holder is stored under the keyed tag R.string.app_name rather than the plain
                // tag, so the else branch must read it back with that same key.
                convertView.setTag(R.string.app_name,holder);
            }else{
                holder = (ChatViewHolder) convertView.getTag(R.string.app_name);
            }
            // Only the image and avatar views are required; the nickname view is checked on its
            // own further down.
            if(holder.img != null && holder.avatar != null){
                // msg_property serves as the thumbnail address, and msg_url as the full image
                // opened on tap.
                String smallPic = cMsg.getmsg_property();
                String bigPic = cMsg.getmsg_url();
                // A null or empty property falls back to the full URL; for example, a message with
                // only msg_url set loads that one URL both as the thumbnail and on click.
                if(TextUtils.isEmpty(smallPic))
                    smallPic = bigPic;
                GlideUtils.loadImageNoPlaceholder(smallPic,imageViewFitSize(holder.img,cMsg));
                // A new listener is attached on every bind, so a recycled row opens the current
                // message's bigPic, not an earlier one.
                holder.img.setOnClickListener(new ImageClick(bigPic,cMsg,mContext,chatTalkType));
                // 头像点击
                avtarIntentType = 2;
                // 显示出名字
                if(Utils.isNotNull(holder.nickname)){
                    // Skipped when the layout has no nickname view, while the avatar listener
                    // below still registers.
                    showNickName(holder,cMsg);
                }
                // 头像点击事件
                regAvatarListener(cMsg,holder);
            }
        }
        // Returned whether filled or not, for the adapter to recycle.
        return convertView;
    }

}
