/*
 * Builds or reuses the list row for a supply post, caching the unit price, quantity, phone and
 * content views in SupplyViewHolder. After the click and common binding, bindSupplyPost parses the
 * post content once. It writes the product name as the title, the labelled price, quantity and
 * phone lines, the summary as body text, and the supply badge.
 */
package com.dorravex.OAConnect.adapter.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.circle.CircleListAdapter.OnItemActionListener;
import com.dorravex.OAConnect.adapter.factory.ItemViewFactory;
import com.dorravex.OAConnect.model.circle.PostDetails.SupplyPostInfo;
import com.dorravex.OAConnect.model.circle.circle_list_model;
import com.dorravex.OAConnect.view.ClickableSpanTextView;

/**
 * 供应帖子 绑定视图
 */
public class SupplyPostRenderer extends PostViewBinder implements ItemViewFactory {

    SupplyPostRenderer(Context context, OnItemActionListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 创建供应帖子视图
     */
    @Override
    public View createItemView(View view, circle_list_model model, String circleId, int position) {
        SupplyViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.circle_supply_post, null);
            holder = new SupplyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (SupplyViewHolder)view.getTag();
        }
        bindClickListeners(holder, model, position);
        bindSupplyPost(holder, model, circleId);
        return view;
    }

    /**
     * 绑定供应帖子 展示内容
     */
    private void bindSupplyPost(SupplyViewHolder holder, circle_list_model model, String circleId) {
        bindPost(holder, model, circleId);

        SupplyPostInfo supplyPostInfo = new SupplyPostInfo();
        // The object returned by the parse replaces the empty instance, and every field below
        // reads from it.
        supplyPostInfo = supplyPostInfo.getPostJsonObject(model.getContent());
        if (model.getJing()) {
            setIndentedTitle(holder.titleView, supplyPostInfo.getProductName());
        } else {
            holder.titleView.setText(supplyPostInfo.getProductName());
        }

        // Each label is put in front of the raw value. For example, unit price "12" shows "单价：12",
        // and a null value would show "单价：null".
        holder.unitPriceText.setText("单价："+supplyPostInfo.getUnitPrice());
        holder.totalText.setText("数量："+supplyPostInfo.getTotal());
        holder.phoneText.setText("手机："+supplyPostInfo.getPhone());
        // The phone line is shown only when a number exists. It is set back to VISIBLE explicitly
        // because a recycled row may have hidden it earlier.
        if (!TextUtils.isEmpty(supplyPostInfo.getPhone())) {
            holder.phoneText.setVisibility(View.VISIBLE);
        } else {
            holder.phoneText.setVisibility(View.GONE);
        }
        // The summary goes into the ClickableSpanTextView held by SupplyViewHolder.
        holder.contentView.setText(supplyPostInfo.getSummary());
        holder.typeView.setBackgroundResource(R.drawable.circle_supply_post_type_bg);
    }

    /**
     * Extends the shared holder so the parent's binding methods accept it. Its four extra views
     * are found once at inflation and reused for recycled rows.
     */
    private static class SupplyViewHolder extends PostViewHolder {
        private TextView unitPriceText;
        private TextView totalText;
        private TextView phoneText;
        private ClickableSpanTextView contentView;

        SupplyViewHolder(View itemView) {
            super(itemView);
            unitPriceText = (TextView)itemView.findViewById(R.id.tv_supply_post_unit_price);
            totalText = (TextView)itemView.findViewById(R.id.tv_supply_post_total);
            phoneText = (TextView)itemView.findViewById(R.id.tv_supply_post_phone);
            contentView = (ClickableSpanTextView)itemView.findViewById(R.id.tv_supply_post_content);
        }
    }
}
