/*
 * Builds or reuses the list row for a technology post with a plain PostViewHolder. It then runs
 * the shared click and field binding, sets the title parsed from the post content, and gives the
 * type badge the technology drawable.
 */
package com.dorravex.OAConnect.adapter.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.circle.CircleListAdapter.OnItemActionListener;
import com.dorravex.OAConnect.adapter.factory.ItemViewFactory;
import com.dorravex.OAConnect.model.circle.PostDetails.InquiryPostInfo;
import com.dorravex.OAConnect.model.circle.circle_list_model;

/**
 * 技术帖子 绑定视图
 */
public class TechnologyPostRenderer extends PostViewBinder implements ItemViewFactory {

    TechnologyPostRenderer(Context context, OnItemActionListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 创建技术帖子视图
     */
    @Override
    public View createItemView(View view, circle_list_model model, String circleId, int position) {
        PostViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.circle_technology_post, null);
            holder = new PostViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PostViewHolder)view.getTag();
        }
        bindClickListeners(holder, model, position);
        bindTechnologyPost(holder, model, circleId);
        return view;
    }

    /**
     * 绑定技术帖子 展示内容
     */
    private void bindTechnologyPost(PostViewHolder holder, circle_list_model model, String circleId) {
        bindPost(holder, model, circleId);

        InquiryPostInfo technologyPostInfo = new InquiryPostInfo();
        // Technology content is parsed with InquiryPostInfo, the same model the small-image
        // renderer uses for inquiry posts. The returned object replaces the empty instance above.
        technologyPostInfo = technologyPostInfo.getPostJsonObject(model.getContent());
        // The title is written even when it is empty or null, so unlike the recruit row it never
        // keeps an earlier title.
        if (model.getJing()) {
            setIndentedTitle(holder.titleView, technologyPostInfo.getTitle());
        } else {
            holder.titleView.setText(technologyPostInfo.getTitle());
        }
        holder.typeView.setBackgroundResource(R.drawable.circle_technology_post_type_bg);
    }

}
