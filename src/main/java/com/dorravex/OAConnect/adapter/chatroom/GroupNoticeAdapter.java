/*
 * Binds group notice records into list rows: setData casts each item to GroupNoticeModel and hands
 * it to bindView. bindView fills the icon, the name, the rewritten invitation text and an optional
 * reason. Only items whose type equals the group_notice enum value get a confirm button. That
 * button's look and clickability follow the notice's confirm flag. A click goes through a per-row
 * NoticeConfirmClickListener to whatever NoticeConfirmListener was set; with none set, clicks do
 * nothing.
 */
package com.dorravex.OAConnect.adapter.chatroom;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.adapter.BaseViewHolder;
import com.dorravex.OAConnect.base.adapter.ListBaseAdapter;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.model.chat.group.GroupNoticeModel;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class GroupNoticeAdapter extends ListBaseAdapter {

    /**
     * The inner click listener reads this field at click time, so a listener set after rows are
     * bound still receives their clicks.
     */
    private NoticeConfirmListener listener;

    @Override
    public void setData(BaseViewHolder holder, Object model, int position) {
        // Every list item must be a GroupNoticeModel, or this cast throws.
        bindView(holder, (GroupNoticeModel) model, position);
    }

    public GroupNoticeAdapter(List mDatas) {
        super(mDatas);
    }

    @Override
    public int getLayout() {
        return R.layout.group_notice_activity;
    }

    public void bindView(BaseViewHolder holder, GroupNoticeModel noticeModel, int position) {

        RelativeLayout view = (RelativeLayout) holder.getView(R.id.group_notice_rl);

        ImageView group_notice_icon = (ImageView) holder.getView(R.id.group_notice_icon);
        TextView group_notice_name = (TextView) holder.getView(R.id.group_notice_name);
        TextView group_notice_invite = (TextView) holder.getView(R.id.group_notice_invite);
        TextView group_notice_reason = (TextView) holder.getView(R.id.group_notice_reason);
        Button group_notice_confirm = (Button) holder.getView(R.id.group_notice_confirm);
        GlideUtils.loadImage(noticeModel.getNotice_icon(), R.drawable.chatroom_ico, group_notice_icon);
        group_notice_name.setText(noticeModel.getNotice_name());
        String content = dealWithContent(noticeModel);
        group_notice_invite.setText(content);
        // An empty or missing reason hides the reason view, so a reused row does not show the
        // previous notice's reason.
        if (TextUtils.isEmpty(noticeModel.getNotice_reason())) {
            group_notice_reason.setVisibility(View.GONE);
        } else {
            group_notice_reason.setVisibility(View.VISIBLE);
            group_notice_reason.setText(noticeModel.getNotice_reason());
        }
        // A fresh click listener is attached on every bind, so a recycled button always reports
        // the notice it now shows, not the one it was first bound to.
        if (noticeModel.getNotice_type() != NxinChatMessageTypeEnum.group_notice.getValue()) {
            group_notice_confirm.setVisibility(View.GONE);
        } else {
            group_notice_confirm.setVisibility(View.VISIBLE);
            group_notice_confirm.setOnClickListener(new NoticeConfirmClickListener(noticeModel, group_notice_confirm));
            updateConfirmButton(group_notice_confirm, noticeModel);
        }

    }

    public void updateConfirmButton(Button group_notice_confirm, GroupNoticeModel noticeModel) {
        // Flag "0" means not yet confirmed: the button shows the confirm label in white on the
        // rounded background and takes clicks. Any other value shows the already-confirmed label
        // in gray on a transparent background and stops taking clicks.
        if (noticeModel.getNotice_confirm().equals("0")) {
            group_notice_confirm.setText(GlobalApplication.globalContext.getString(R.string.confirm_ok));
            group_notice_confirm.setTextColor(ContextCompat.getColor(GlobalApplication.globalContext, R.color.white));
            group_notice_confirm.setBackground(ContextCompat.getDrawable(GlobalApplication.globalContext, R.drawable.btn_little_radius_bg));
            group_notice_confirm.setClickable(true);
        } else {
            group_notice_confirm.setText(GlobalApplication.globalContext.getString(R.string.already_confirm));
            group_notice_confirm.setTextColor(ContextCompat.getColor(GlobalApplication.globalContext, R.color.cl_gray2));
            group_notice_confirm.setBackgroundColor(ContextCompat.getColor(GlobalApplication.globalContext, R.color.transparent));
            group_notice_confirm.setClickable(false);
        }
    }

    private String dealWithContent(GroupNoticeModel noticeModel) {
        String content = noticeModel.getNotice_content();
        if (noticeModel.getNotice_type() != NxinChatMessageTypeEnum.group_notice.getValue()) {
            content = noticeModel.getNotice_content();
        } else {
            // Group-notice content is split on double quotes. With five or more pieces, piece 3 is
            // a list of names joined by 、, and the text becomes a fixed phrase built around the
            // name count plus the last piece. For example, a"b"c"d、e"f splits into [a,b,c,d、e,f],
            // giving count 2 and suffix f. With three or four pieces only piece 2 is kept; with
            // fewer pieces the content stays unchanged.
            String[] split = content.split("\"");
            MyLogUtil.i(initTag() + "---dealWithContent--split.length:" + split.length + "--content:" + content);

            if (split.length < 5) {
                if (split.length >= 3) {
                    content = split[2];
                }
            } else {
                String[] members = split[3].split("、");
                content = "邀请" + members.length + "位朋友" + split[split.length - 1];
            }
        }
        return content;
    }

    public void setListener(NoticeConfirmListener listener) {
        this.listener = listener;
    }

    public interface NoticeConfirmListener {
        void onConfirm(GroupNoticeModel noticeModel, Button confirmButton);
    }

    /**
     * Holds one row's model and button, so the callback can tell which notice was tapped and which
     * button to update.
     */
    class NoticeConfirmClickListener implements View.OnClickListener {
        GroupNoticeModel noticeModel;
        Button confirmButton;

        public NoticeConfirmClickListener(GroupNoticeModel noticeModel, Button confirmButton) {
            this.noticeModel = noticeModel;
            this.confirmButton = confirmButton;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) listener.onConfirm(noticeModel, confirmButton);
        }
    }

}
