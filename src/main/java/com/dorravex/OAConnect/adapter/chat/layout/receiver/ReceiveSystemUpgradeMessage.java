/*
 * Binds the row for an upgrade notice when the adapter asks for layout type 27. It reuses or
 * inflates the row and parses the message content into a MsgDataJsonItemSystemModel. It then shows
 * the model's title, optional content, date text and optional image. A SystemClick made from the
 * same model goes on the row panel. On a tap it opens the model's URL in WebViewActivity for
 * function value 7, or through WebNavigator for any other value.
 */
package com.dorravex.OAConnect.adapter.chat.layout.receiver;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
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
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemSystemModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.webbrowse.WebNavigator;

import java.util.Map;

/**
 * 类描述： 系统消息 ：升级通知<br>
 */
public class ReceiveSystemUpgradeMessage extends BaseMessage implements
        BaseInterfaceMessage {

    private ReceiveSystemUpgradeMessage(Context mContext,
                                              BaseChatEnumType chatTalkType, Handler mHandler,
                                              Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
    }

    /**
     * Returns a new instance on each call.
     */
    public static ReceiveSystemUpgradeMessage getInstance(Context mContext,
                                                               BaseChatEnumType chatTalkType, Handler mHandler,
                                                               Map<String, String> headIconMap) {
        return new ReceiveSystemUpgradeMessage(mContext, chatTalkType, mHandler,
                headIconMap);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(16)
    @Override
    public View getLayout(View convertView, final BaseChatMessage chatMsg,
                          int LayoutType) {
         // Any other layout type returns convertView as it was passed in, null included.
         if (27 == LayoutType) {
            final ChatViewHolder holder;
            // On first use the row is inflated and its views are cached in a holder stored as the
            // tag; a recycled view takes the else branch.
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext, R.layout.chat_item_public_system_upgrade, null);
                holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
                holder.content = (TextView) convertView.findViewById(R.id.txtContent);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                holder.bottomLine = (TextView) convertView.findViewById(R.id.bottomLine);
                holder.bottomLineTitle = (TextView) convertView.findViewById(R.id.txtBottomTitle);
                holder.cha_img_linear = (LinearLayout) convertView.findViewById(R.id.linLayPanel);
                holder.image_Content = (ImageView) convertView.findViewById(R.id.image_content);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }
            // When the parser gives null, or the data model is null, nothing below runs and the
            // views keep their current state.
            MsgDataJsonModel jsonModel = MsgDataJsonManager
                    .getInstance()
                    .parse(chatMsg.getmsg_content());
            if (jsonModel != null) {
                // The cast assumes the parsed data model is a system item; any other type throws
                // ClassCastException.
                MsgDataJsonItemSystemModel model = (MsgDataJsonItemSystemModel) jsonModel.getDataModel();
                if (model != null) {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(model.getTitle());
                    // Blank content hides the view instead of showing empty text; an empty string
                    // gives GONE, so the view takes no space.
                    if(StringUtil.notEmpty(model.getContent())){
                        holder.content.setText(model.getContent());
                        holder.content.setVisibility(View.VISIBLE);
                    }else {
                        holder.content.setVisibility(View.GONE);
                    }
                    // The date string is shown as sent, with no parsing.
                    String strDateTimer = model.getDateTimer();
                    holder.txtTime.setText(strDateTimer);
                    // Unlike the notice row, the bottom line stays visible whether or not an image
                    // is present.
                    holder.bottomLine.setVisibility(View.VISIBLE);
                    // With a non-empty image path the image view is shown and loaded through
                    // GlideUtils; otherwise it is hidden.
                    if(StringUtil.notEmpty(model.getNotifytImagePath())){
                            holder.image_Content.setVisibility(View.VISIBLE);
                            GlideUtils.loadImage(model.getNotifytImagePath(), holder.image_Content);
                    }else {
                        holder.image_Content.setVisibility(View.GONE);
                    }

                    // A new listener is built on every bind, so a tap opens the URL of the message
                    // now shown.
                    holder.cha_img_linear.setOnClickListener(new SystemClick(model));
                }
            }
        }
        return convertView;
    }


    /**
     * 点击事件处理
     */
    private class SystemClick implements View.OnClickListener{

        MsgDataJsonItemSystemModel model;

        SystemClick(MsgDataJsonItemSystemModel model){
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (model != null) {
                // Function 7 opens WebViewActivity with the URL under "url" and 2 under "from".
                // Every other value passes the URL to WebNavigator.openWebPage.
                if(model.getFunction().getValue() == 7){
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", model.getUrl());
                    intent.putExtra("from", 2);
                    mContext.startActivity(intent);
                }else {
                    WebNavigator.openWebPage(model.getUrl(), mContext);
                }
            }
        }
    }

}
