/*
 * Builds and fills a list row for a price-inquiry post, using the base PostViewHolder because the
 * row adds no views of its own. createItemView inflates circle_inquiry_post or reuses the holder
 * kept in the view's tag, then wires the shared click listeners. bindInquiryPost runs the base
 * bindPost, parses the content into an InquiryPostInfo for the title, and sets the inquiry
 * background on the type label.
 */
package com.dorravex.OAConnect.adapter.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.factory.ItemViewFactory;
import com.dorravex.OAConnect.model.circle.PostDetails.InquiryPostInfo;
import com.dorravex.OAConnect.model.circle.circle_list_model;

/**
 * 询价帖子的视图绑定器
 *
 */

public class InquiryPostViewBinder extends PostViewBinder implements ItemViewFactory {

    InquiryPostViewBinder(Context context, CircleListAdapter.OnItemActionListener mAdapterCallback) {
        this.context = context;
        this.callback = mAdapterCallback;
    }

    @Override
    public View createItemView(View convertView, circle_list_model model, String circleId, int position) {
        PostViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.circle_inquiry_post, null);
            viewHolder = new PostViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PostViewHolder) convertView.getTag();
        }
        bindClickListeners(viewHolder, model, position);
        bindInquiryPost(viewHolder, model, circleId);
        return convertView;
    }
    private void bindInquiryPost(PostViewHolder viewHolder, circle_list_model model, String circleId) {
        bindPost(viewHolder, model, circleId);
        // 解析帖子内容
        InquiryPostInfo inquiryPostInfo = new InquiryPostInfo();
        inquiryPostInfo = inquiryPostInfo.getPostJsonObject(model.getContent());
        // 设置显示的文字
        if (model.getJing()) {
            setIndentedTitle(viewHolder.titleView, inquiryPostInfo.getTitle());
        } else {
            viewHolder.titleView.setText(inquiryPostInfo.getTitle());
        }


        //设置那个询价的样式
        viewHolder.typeView.setBackgroundResource(R.drawable.circle_inquiry_post_type_bg);
    }
}
