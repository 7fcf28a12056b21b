/*
 * Builds or reuses the list row for a disease post. It inflates circle_pig_disease_post with a
 * PostViewHolder kept in the view's tag, then binds clicks, the shared fields and a bracketed
 * title that joins the sick-phase title and the summary parsed from the post content.
 */
package com.dorravex.OAConnect.adapter.circle;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.circle.CircleListAdapter.OnItemActionListener;
import com.dorravex.OAConnect.adapter.factory.ItemViewFactory;
import com.dorravex.OAConnect.model.circle.PostDetails.PigDiseasePostInfo;
import com.dorravex.OAConnect.model.circle.circle_list_model;

/**
 * 病猪帖子 绑定视图
 */
public class PigDiseasePostRenderer extends PostViewBinder implements ItemViewFactory {

    PigDiseasePostRenderer(Context context, OnItemActionListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 创建病猪帖子视图
     */
    @Override
    public View createItemView(View view, circle_list_model model, String circleId, int position) {
        PostViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.circle_pig_disease_post, null);
            holder = new PostViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PostViewHolder)view.getTag();
        }
        bindClickListeners(holder, model, position);
        bindPigDiseasePost(holder, model, circleId);
        return view;
    }

    /**
     * 绑定病猪帖子 展示内容
     */
    private void bindPigDiseasePost(PostViewHolder holder, circle_list_model model, String circleId) {
        bindPost(holder, model, circleId);

        PigDiseasePostInfo pigDiseaseInfo = new PigDiseasePostInfo();
        // Unlike the ordinary renderer, this one replaces the empty instance made just above with
        // the object that getPostJsonObject returns.
        pigDiseaseInfo = pigDiseaseInfo.getPostJsonObject(model.getContent());
        if (model.getJing()) {
            // Html.fromHtml turns the font tag into a colour span, and toString keeps only the
            // characters, so plain text is shown. For example, phase "early" and summary "cough"
            // give "【early】cough". A null part is written as the text "null".
            setIndentedTitle(holder.titleView, Html.fromHtml("【" + pigDiseaseInfo.getSickPhaseTitle() + "】" + "<font color=\"#666666\">" + pigDiseaseInfo.getSummary() + "</font>").toString());
        } else {
            holder.titleView.setText(Html.fromHtml("【" + pigDiseaseInfo.getSickPhaseTitle() + "】" + "<font color=\"#666666\">" + pigDiseaseInfo.getSummary() + "</font>").toString());
        }
        // The type badge background is set on every bind, in both the getJing() branches.
        holder.typeView.setBackgroundResource(R.drawable.circle_buy_post_type_bg);
    }

}
