/*
 * Renders a sent file message (item type 17) as a row with the file name, a 52dp file icon loaded
 * through GlideUtils, and the send status bar. The MsgDataJsonManager singleton parses the message
 * content, and its item model supplies the name and the icon URL. Tapping is wired up by
 * fileIntent for the file and by regAvatarListener for the avatar, both from the base class.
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

public class SendFileMessage extends BaseMessage implements BaseInterfaceMessage {

    private SendFileMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
    }

    public static SendFileMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        return new SendFileMessage(mContext, chatTalkType, mHandler, headIconMap);
    }


    /**
     * Parser taken once from MsgDataJsonManager.getInstance and reused for every bind.
     */
    private MsgDataJsonManager jsonManager = MsgDataJsonManager.getInstance();


    /**
     * @param convertView 复用的视图
     * @param chatMsg     消息
     * @param item_type   17
     * @return View
     */
    @Override
    public View getLayout(View convertView, BaseChatMessage chatMsg, int item_type) {
        // Other item types return convertView unchanged.
        if (17 == item_type) {
            ChatViewHolder holder;
            // A new row caches its views in a holder kept as the tag; the file card's tappable
            // area is held in chatting_click_area.
            if (convertView == null) {
                holder = new ChatViewHolder();

                convertView = View.inflate(mContext, R.layout.chat_item_to_file, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);                 // 头像
                holder.sendError = (TextView) convertView.findViewById(R.id.chatting_state_iv);         // 发送状态栏
                holder.notifBar = (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);          // 状态栏
                holder.sendError = (TextView) convertView.findViewById(R.id.chat_send_error);           // 发送错误

                holder.img = (ImageView) convertView.findViewById(R.id.chat_image);                     // 文档图片
                holder.content = (TextView) convertView.findViewById(R.id.txtContent);     // 文件内容
                holder.chatting_click_area = (LinearLayout) convertView.findViewById(R.id.cha_img_linear);

                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }

            // The row is filled only when Utils.isNotNull accepts every listed holder field.
            if (Utils.isNotNull(holder.avatar) &&
                    Utils.isNotNull(holder.sendError) &&
                    Utils.isNotNull(holder.notifBar) &&
                    Utils.isNotNull(holder.img) &&
                    Utils.isNotNull(holder.content) &&
                    Utils.isNotNull(holder.chatting_click_area)) {

                // Clears any background the recycled image view carried before the icon is loaded.
                holder.img.setBackgroundDrawable(null);


                //消息msg
                final MsgDataJsonModel jsonModel = jsonManager.parse(chatMsg.getmsg_content());
                //Model
                final MsgDataJsonItemModel jsonItemModel = (MsgDataJsonItemModel) jsonModel.getDataModel();

                if (Utils.isNotNull(holder.content)) {
                    holder.content.setText(jsonItemModel.getcontent());            //文件名称
                }
                // The icon is requested at 52dp square, converted to pixels for this screen by
                // Utils.dip2px, so every file row's icon has the same size.
                GlideUtils.loadImage(jsonItemModel.getimgurl(), Utils.dip2px(mContext, 52), Utils.dip2px(mContext, 52), holder.img);//文件图标

                showNotifBar(holder, chatMsg);
                // Set just before fileIntent and regAvatarListener are called.
                avtarIntentType = 1;

                //打开文件点击事件
                fileIntent(holder, chatMsg);

                regAvatarListener(chatMsg, holder);

            }
        }

        // Returned whether or not the row was filled.
        return convertView;
    }


}
