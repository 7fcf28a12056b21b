/*
 * Builds the detail content view for an inquiry post. createView inflates
 * circle_inquiry_post_content, finds the header views and the description view, and fills the
 * title and the smiley description from an InquiryPostInfo.
 */
package com.dorravex.OAConnect.view.post;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.circle.PostDetails.InquiryPostInfo;

/**
 * 问诊（询价）帖子：标题和问题描述。
 */
public class InquiryPostView extends BasePostView {
    private TextView descriptionView;

    /**
     * The context is cast to Activity, so it must be an Activity.
     */
    public InquiryPostView(Context context) {
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
    }

    public View createView(boolean jing, InquiryPostInfo inquiryPostInfo) {
        // A new layout is inflated on each call, and bindViews reassigns every field, so the
        // fields refer to the latest inflation.
        rootView = inflater.inflate(R.layout.circle_inquiry_post_content, null);
        bindViews(rootView);
        bindData(jing, inquiryPostInfo);
        return rootView;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        descriptionView = (TextView) rootView.findViewById(R.id.tv_inquiry_post_description);
    }

    public void bindData(boolean jing, InquiryPostInfo inquiryPostInfo) {
        // An empty title hides the title row unless the post is marked cream.
        bindHeader(jing, inquiryPostInfo.getTitle());
        bindText(descriptionView, inquiryPostInfo.getContent());
    }
}
