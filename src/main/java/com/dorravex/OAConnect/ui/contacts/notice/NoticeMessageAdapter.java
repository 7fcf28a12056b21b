package com.dorravex.OAConnect.ui.contacts.notice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.adapter.BaseViewHolder;
import com.dorravex.OAConnect.base.adapter.ListBaseAdapter;
import com.dorravex.OAConnect.model.contact.NoticeMessageModel;

import java.util.List;

/**
 * 通知消息适配器
 **/
public class NoticeMessageAdapter extends ListBaseAdapter<NoticeMessageModel> {

    public NoticeMessageAdapter(List<NoticeMessageModel> data) {
        super(data);
    }

    @Override
    public int getLayout() {
        return R.layout.chatroom_list_head;
    }

    @Override
    public void setData(BaseViewHolder holder, NoticeMessageModel model, int position) {
        ImageView tv_icon = (ImageView) holder.getView(R.id.iamge001);
        TextView tv_title = (TextView) holder.getView(R.id.text);
        TextView tv_count = (TextView) holder.getView(R.id.tv_room_notice_count);
        View view_line = holder.getView(R.id.view_room_header_line);

        tv_icon.setImageResource(model.icon);
        tv_title.setText(model.title);

        tv_count.setVisibility(0 == model.count ? View.GONE : View.VISIBLE);
        tv_count.setText(model.count + "");

        view_line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
    }
}
