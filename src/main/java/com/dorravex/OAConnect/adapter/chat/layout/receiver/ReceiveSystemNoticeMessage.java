/*
 * Binds a chat row for a system notice when the adapter asks for layout type 25. It inflates or
 * reuses the notice row and parses the message content through MsgDataJsonManager into a
 * MsgDataJsonItemSystemModel. From that model it fills a badge, heading, article title, body,
 * time, optional image and footer, choosing among them by the model's function value. A
 * SystemClick built from the same model goes on the row panel, and on a tap it picks the screen to
 * open from that same function value. Row views are cached in a ChatViewHolder kept as the view's
 * tag, so a recycled row skips the lookups.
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
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemSystemModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.ui.article.ArticleReviewDetailsActivity;
import com.dorravex.OAConnect.ui.circle.PostDetailsActivity;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.SmileyParser;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.webbrowse.WebNavigator;

import java.util.Map;

/**
 * 类描述： 系统消息 ： 系统通知条目<br>
 */
public class ReceiveSystemNoticeMessage extends BaseMessage implements
        BaseInterfaceMessage {

    /**
     * Private, so instances come only from getInstance; this class declares no fields of its own,
     * and all shared state sits in BaseMessage.
     */
    private ReceiveSystemNoticeMessage(Context mContext,
                                              BaseChatEnumType chatTalkType, Handler mHandler,
                                              Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
    }

    /**
     * Returns a new instance on each call rather than a shared one.
     */
    public static ReceiveSystemNoticeMessage getInstance(Context mContext,
                                                               BaseChatEnumType chatTalkType, Handler mHandler,
                                                               Map<String, String> headIconMap) {
        return new ReceiveSystemNoticeMessage(mContext, chatTalkType, mHandler,
                headIconMap);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(16)
    @Override
    public View getLayout(View convertView, final BaseChatMessage chatMsg,
                          int LayoutType) {
        // Any other layout type falls straight through and returns convertView as it was passed
        // in, null included.
        if (25 == LayoutType) {
            final ChatViewHolder holder;
            // On first use the row is inflated and every view lookup is cached in the holder. The
            // holder is stored as the tag so the else branch can fetch it when the adapter
            // recycles this view.
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext, R.layout.chat_item_public_system_notice, null);
                holder.lable_type = (TextView) convertView.findViewById(R.id.txt_Label);
                holder.lable_title = (TextView) convertView.findViewById(R.id.txtlable_title);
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
            // A recycled row still shows the previous message, so the listener, heading, article
            // title, body, time and image are cleared before binding. The badge and the two footer
            // views are not cleared here; only the function branches and the image check below
            // change them.
            holder.cha_img_linear.setOnClickListener(null);
            holder.lable_title.setText("");
            holder.title.setVisibility(View.GONE);
            holder.content.setText("");
            holder.txtTime.setText("");
            holder.image_Content.setVisibility(View.GONE);
            // If parsing returns null, the row stays in the cleared state with no click listener.
            MsgDataJsonModel jsonModel = MsgDataJsonManager
                    .getInstance()
                    .parse(chatMsg.getmsg_content());
            if (jsonModel != null) {
                holder.lable_title.setText("系统通知");
                // The cast assumes a notice's data model is a system item; any other model type
                // throws ClassCastException.
                MsgDataJsonItemSystemModel model = (MsgDataJsonItemSystemModel) jsonModel.getDataModel();
                if (model != null) {
                    MyLogUtil.i(initTag() + "---model:" + JsonUtils.object2Json(model));
                    // The function value picks the badge text, its background and the footer.
                    // Values 1, 3 and 4 show a 查看详情> footer, 5 shows the footer title with empty
                    // text and hides the line, 6 shows 去签到>, and 9 and 10 hide both footer views.
                    if (model.getFunction().getValue() == 1) {
                        holder.lable_type.setText("文");
                        holder.lable_type.setBackgroundResource(R.drawable.circle_textview);
                        holder.bottomLineTitle.setVisibility(View.VISIBLE);
                        holder.bottomLineTitle.setText("查看详情>");
                        holder.bottomLine.setVisibility(View.VISIBLE);
                    } else if (model.getFunction().equals("2")) {

                    } else if (model.getFunction().getValue() == 3) {
                        holder.lable_type.setText("精");
                        holder.lable_type.setBackgroundResource(R.drawable.circle_textview_red);
                        holder.bottomLineTitle.setVisibility(View.VISIBLE);
                        holder.bottomLineTitle.setText("查看详情>");
                        holder.bottomLine.setVisibility(View.VISIBLE);
                    } else if (model.getFunction().getValue() == 4) {
                        holder.lable_type.setText("店");
                        holder.lable_type.setBackgroundResource(R.drawable.circle_textview_red);
                        holder.bottomLineTitle.setVisibility(View.VISIBLE);
                        holder.bottomLineTitle.setText("查看详情>");
                        holder.bottomLine.setVisibility(View.VISIBLE);
                    } else if (model.getFunction().getValue() == 5) {
                        holder.lable_type.setText("赞");
                        holder.lable_type.setBackgroundResource(R.drawable.circle_textview_red);
                        holder.bottomLine.setVisibility(View.GONE);
                        holder.bottomLineTitle.setVisibility(View.VISIBLE);
                        holder.bottomLineTitle.setText("");
                    } else if (model.getFunction().getValue() == 6) {
                        holder.lable_type.setText("签");
                        holder.lable_type.setBackgroundResource(R.drawable.notice_sign_shape);
                        holder.bottomLineTitle.setVisibility(View.VISIBLE);
                        holder.bottomLineTitle.setText("去签到>");
                        holder.bottomLine.setVisibility(View.VISIBLE);
                    } else if (model.getFunction().getValue() == 9) {
                        holder.lable_type.setText("群");
                        holder.lable_type.setBackgroundResource(R.drawable.cirlce_orange_shape);
                        holder.bottomLineTitle.setVisibility(View.GONE);
                        holder.bottomLine.setVisibility(View.GONE);
                    } else if (model.getFunction().getValue() == 10) {
                        holder.lable_type.setText("企");
                        holder.lable_type.setBackgroundResource(R.drawable.cirlce_oauth_shape);
                        holder.bottomLineTitle.setVisibility(View.GONE);
                        holder.bottomLine.setVisibility(View.GONE);
                    }

                    // The default heading 系统通知 set above stays unless the model carries its own
                    // non-empty title.
                    if (StringUtil.notEmpty(model.getTitle())) {
                        holder.lable_title.setText(model.getTitle());
                    }
                    if (StringUtil.empty(model.getArticle_title())) {
                        holder.title.setVisibility(View.GONE);
                    } else {
                        holder.title.setVisibility(View.VISIBLE);
                        holder.title.setText(model.getArticle_title());
                    }

                    // The body is shown with the spans SmileyParser.addSmileySpans2 adds to the
                    // model content.
                    holder.content.setText(SmileyParser.getInstance().addSmileySpans2(model.getContent()));
                    // For functions 6, 9 and 10, the date field is parsed as a long and formatted
                    // by DateUtil.getSmallMillon, so an empty or non-numeric value throws
                    // NumberFormatException out of getLayout. For all other functions the date
                    // string is shown exactly as sent.
                    if (model.getFunction().getValue() == 6 || model.getFunction().getValue() == 9 || model.getFunction().getValue() == 10) {
                        String strDateTimer = model.getDateTimer();
                        strDateTimer = DateUtil.getSmallMillon(Long.parseLong(strDateTimer));
                        holder.txtTime.setText(strDateTimer);
                    } else {
                        String strDateTimer = model.getDateTimer();
                        holder.txtTime.setText(strDateTimer);
                    }
                    // This image check runs last and overrides the footer line set by the function
                    // branch: with an image the line is hidden, and without one it is shown. For
                    // example, function 5 with no image ends with bottomLine visible even though
                    // its branch hid it.
                    if (StringUtil.notEmpty(model.getNotifytImagePath())) {
                        holder.image_Content.setVisibility(View.VISIBLE);
                        GlideUtils.loadImage(model.getNotifytImagePath(), holder.image_Content);
                        holder.bottomLine.setVisibility(View.GONE);
                    } else {
                        holder.image_Content.setVisibility(View.GONE);
                        holder.bottomLine.setVisibility(View.VISIBLE);
                    }
                    // A new listener is built on every bind, so a tap always acts on the model of
                    // the message now shown in this row.
                    holder.cha_img_linear.setOnClickListener(new SystemClick(model));
                }
            }

        }

        return convertView;
    }

    /**
     * 点击事件处理
     */
    private class SystemClick implements View.OnClickListener {

        /**
         * The model captured at bind time; onClick reads only its function value and id.
         */
        MsgDataJsonItemSystemModel model;

        SystemClick(MsgDataJsonItemSystemModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (model != null) {
                // Functions 1 and 2 open article review details with the model id under "id", and
                // 3 opens post details with it under "postId". Function 6 opens
                // ApiConfig.checkinUrl through WebNavigator. Every other value, including 4, 5, 9
                // and 10, does nothing on a tap.
                if (model.getFunction().getValue() == 1 || model.getFunction().getValue() == 2) {
                    Intent intent = new Intent(mContext, ArticleReviewDetailsActivity.class);
                    intent.putExtra("id", model.getId());
                    mContext.startActivity(intent);
                } else if (model.getFunction().getValue() == 3) {
                    Intent intent = new Intent(mContext, PostDetailsActivity.class);
                    intent.putExtra("postId", model.getId());
                    mContext.startActivity(intent);
                } else if (model.getFunction().getValue() == 6) {
                    WebNavigator.openWebPage(ApiConfig.checkinUrl, mContext);
                }
            }
        }
    }
}
