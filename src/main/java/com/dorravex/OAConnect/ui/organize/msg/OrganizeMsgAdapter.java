/*
 * Binds each OrganizeMsgModel to an item_organize_msg row, showing its icon through GlideUtils
 * with a default company image, its title and its content. When msg_type equals
 * ChatMsgType.COMPANY_HOME_LINK, the last five characters of the content are drawn in the theme
 * colour and tapping the text opens CompanyHomeActivity for the model's oid. For other types the
 * text is plain and not clickable. Long presses on either the row or the text pass the position
 * and model to the listener held by the base adapter.
 */
package com.dorravex.OAConnect.ui.organize.msg;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.adapter.BaseViewHolder;
import com.dorravex.OAConnect.base.adapter.ListBaseAdapter;
import com.dorravex.OAConnect.im.message.nxin.ChatMsgType;
import com.dorravex.OAConnect.model.organize.OrganizeMsgModel;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.company.CompanyHomeActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

/**
 * 组织通知Adapter
 */
public class OrganizeMsgAdapter extends ListBaseAdapter {
    /**
     * Used to start CompanyHomeActivity when a link row's text is tapped.
     */
    private Context context;

    @Override
    public void setData(BaseViewHolder holder, Object data, int position) {
        // The base adapter supplies items as Object, so each is cast to the model type before
        // binding.
        OrganizeMsgModel model = (OrganizeMsgModel) data;
        bindItem(holder, model, position);
    }

    public OrganizeMsgAdapter(List<OrganizeMsgModel> data, Context mContext) {
        super(data);
        this.context = mContext;
    }

    @Override
    public int getLayout() {
        return R.layout.item_organize_msg;
    }

    public void bindItem(BaseViewHolder holder, final OrganizeMsgModel noticeModel, final int position) {
        ImageView organize_notice_icon = (ImageView) holder.getView(R.id.organize_notice_icon);
        TextView organize_notice_title = (TextView) holder.getView(R.id.organize_notice_title);
        TextView organize_notice_desc = (TextView) holder.getView(R.id.organize_notice_desc);
        RelativeLayout item_organize_msg = (RelativeLayout) holder.getView(R.id.item_organize_msg);
        //icon
        GlideUtils.loadImage(noticeModel.icon, R.drawable.company_image_default, organize_notice_icon);
        //title
        organize_notice_title.setText(noticeModel.title);
        //desc
        MyLogUtil.i(initTag() + "---noticeModel.msg_type:" + noticeModel.msg_type);
        // Rows are recycled, so this branch clears the click listener and clickable state that a
        // previous link row may have left on the text view.
        if (noticeModel.msg_type != ChatMsgType.COMPANY_HOME_LINK) {
            organize_notice_desc.setText(noticeModel.content);
            organize_notice_desc.setOnClickListener(null);
            organize_notice_desc.setClickable(false);
        } else {
            // the last five characters link to the company home page
            SpannableStringBuilder style = new SpannableStringBuilder(noticeModel.content);
            // The span covers the final five characters: for content of length 12 it runs from
            // index 7 to 12. The colour is read through GlobalApplication.globalContext, not the
            // adapter's context.
            style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                    GlobalApplication.globalContext, R.color.theme)),
                    noticeModel.content.length() - 5,
                    noticeModel.content.length(), 33);
            organize_notice_desc.setText(style);
            organize_notice_desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CompanyHomeActivity.class);
                    // The company's oid goes under the extra key "i1".
                    intent.putExtra("i1", noticeModel.oid);
                    context.startActivity(intent);
                }
            });
        }

        // Returning true consumes the long press, so no ordinary click follows it.
        item_organize_msg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(listener != null){
                    listener.onAdapterClick(position, noticeModel);
                }
                return true;
            }
        });
        // The text view gets its own long-press handler as well, so a long press on the text also
        // reaches the listener, not only one on the rest of the row.
        organize_notice_desc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(listener != null){
                    listener.onAdapterClick(position, noticeModel);
                }
                return true;
            }
        });
    }
}
