/*
 * Builds and fills a list row for a buy-request post. createItemView inflates the circle_buy_post
 * layout once and keeps a BuyPostViewHolder in the view's tag, so a recycled row reuses its
 * looked-up views. It then wires the shared click listeners and calls bindBuyPost. bindBuyPost
 * first lets the base bindPost fill the shared fields, then parses the post's content into a
 * BuyPostInfo. It writes the product name, quantity, phone and summary, and finishes by setting
 * the buy-specific background on the type label.
 */
package com.dorravex.OAConnect.adapter.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.factory.ItemViewFactory;
import com.dorravex.OAConnect.model.circle.PostDetails.BuyPostInfo;
import com.dorravex.OAConnect.model.circle.circle_list_model;
import com.dorravex.OAConnect.view.ClickableSpanTextView;

/**
 * 求购帖子的视图绑定器
 *
 */

public class BuyPostViewBinder extends PostViewBinder implements ItemViewFactory {

    /**
     * The adapter callback is stored on the base class, where the click listeners read it; a null
     * callback makes praise and menu clicks do nothing after the login check.
     */
    BuyPostViewBinder(Context context, CircleListAdapter.OnItemActionListener mAdapterCallback) {
        this.context = context;
        this.callback = mAdapterCallback;
    }

    @Override
    public View createItemView(View convertView, circle_list_model model, String circleId, int position) {
        BuyPostViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.circle_buy_post, null);
            viewHolder = new BuyPostViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // Every recycled view passed in must have been made by this binder, so that its tag
            // holds a BuyPostViewHolder; any other tag type throws ClassCastException here.
            viewHolder = (BuyPostViewHolder) convertView.getTag();
        }
        bindClickListeners(viewHolder, model, position);
        bindBuyPost(viewHolder, model, circleId);
        return convertView;
    }

    private void bindBuyPost(BuyPostViewHolder viewHolder, circle_list_model model, String circleId) {
        bindPost(viewHolder, model, circleId);
        // 解析帖子内容
        BuyPostInfo buyPostInfo = new BuyPostInfo();
        buyPostInfo = buyPostInfo.getPostJsonObject(model.getContent());
        // 设置显示的文字
        if (model.getJing()) {
            setIndentedTitle(viewHolder.titleView, buyPostInfo.getProductName());
        } else {
            viewHolder.titleView.setText(buyPostInfo.getProductName());
        }

        viewHolder.totalView.setText("数量：" + buyPostInfo.getTotal());
        viewHolder.phoneView.setText("手机：" + buyPostInfo.getPhone());
        viewHolder.contentView.setText(buyPostInfo.getSummary());

        //设置那个求购的样式
        viewHolder.typeView.setBackgroundResource(R.drawable.circle_buy_post_type_bg);
    }

    private static class BuyPostViewHolder extends PostViewHolder {

        private TextView totalView;
        private TextView phoneView;
        private ClickableSpanTextView contentView;

        BuyPostViewHolder(View convertView) {
            super(convertView);
            totalView = (TextView) convertView.findViewById(R.id.tv_buy_post_total);
            phoneView = (TextView) convertView.findViewById(R.id.tv_buy_post_phone);
            contentView = (ClickableSpanTextView) convertView.findViewById(R.id.tv_buy_post_content);
        }
    }
}
