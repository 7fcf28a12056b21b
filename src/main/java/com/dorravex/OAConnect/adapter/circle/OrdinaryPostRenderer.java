/*
 * Builds or reuses the list row for an ordinary post and sets its title. createItemView inflates
 * circle_ordinary_post only when no recycled view is passed, and keeps a PostViewHolder in the
 * view's tag so later calls reuse it. It then runs the parent's click and common-field binding,
 * and bindOrdinaryPost parses the post content to choose the title text.
 */
package com.dorravex.OAConnect.adapter.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.circle.CircleListAdapter.OnItemActionListener;
import com.dorravex.OAConnect.adapter.factory.ItemViewFactory;
import com.dorravex.OAConnect.model.circle.PostDetails.OrdinaryPostInfo;
import com.dorravex.OAConnect.model.circle.circle_list_model;

/**
 * 普通帖子 绑定视图
 */
public class OrdinaryPostRenderer extends PostViewBinder implements ItemViewFactory {

    /**
     * Package-private, so only classes in this package, such as the adapter, create it. It fills
     * the context and listener fields it inherits from PostViewBinder.
     */
    OrdinaryPostRenderer(Context context, OnItemActionListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 创建普通帖子视图
     */
    @Override
    public View createItemView(View view, circle_list_model model, String circleId, int position) {
        PostViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.circle_ordinary_post, null);
            holder = new PostViewHolder(view);
            view.setTag(holder);
        } else {
            // The ListView recycles only views of the same type, and this renderer inflated those,
            // so the tag is a PostViewHolder.
            holder = (PostViewHolder)view.getTag();
        }
        bindClickListeners(holder, model, position);
        bindOrdinaryPost(holder, model, circleId, position);
        return view;
    }

    /**
     * 绑定普通帖子 展示内容
     */
    private void bindOrdinaryPost(PostViewHolder holder, circle_list_model model, String circleId,int position) {
        bindPost(holder, model, circleId);

        OrdinaryPostInfo ordinaryPostInfo = new OrdinaryPostInfo();
        // The return value is discarded, so the getters below read whatever this same instance
        // holds after the call.
        ordinaryPostInfo.getPostJsonObject(model.getContent());
        // The title falls back in order: title, then summary, then the fixed image-share string.
        // For example, an empty title with summary "Fresh stock" shows "Fresh stock". When
        // getJing() is true the text goes through setIndentedTitle instead of a plain setText.
        if (model.getJing()) {
            if (!TextUtils.isEmpty(ordinaryPostInfo.getTitle())) {
                setIndentedTitle(holder.titleView, ordinaryPostInfo.getTitle());
            }else if (!TextUtils.isEmpty(ordinaryPostInfo.getSummary())) {
                setIndentedTitle(holder.titleView,ordinaryPostInfo.getSummary());
            } else{
                setIndentedTitle(holder.titleView, context.getString(R.string.circle_image_share_title));
            }

        } else {
            if (!TextUtils.isEmpty(ordinaryPostInfo.getTitle())) {
                holder.titleView.setText(ordinaryPostInfo.getTitle());
            }else if (!TextUtils.isEmpty(ordinaryPostInfo.getSummary())) {
                holder.titleView.setText(ordinaryPostInfo.getSummary());
            }else{
                holder.titleView.setText(context.getString(R.string.circle_image_share_title));
            }
        }
    }

}
