/*
 * Builds the content view for a technology post. createView inflates the layout, then bindViews
 * finds the shared views through the parent plus the description text. bindData fills the header,
 * marked by the jing flag, and the description from TechnologyPostInfo. bindViews must run before
 * bindData, or descriptionView is still null.
 */
package com.dorravex.OAConnect.view.post;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.circle.PostDetails.TechnologyPostInfo;

public class TechnologyPostView extends BasePostView {
    private TextView descriptionView;

    public TechnologyPostView(Context context) {
        // The context is cast to Activity, so only an Activity context works here.
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
    }

    public View createView(boolean jing, TechnologyPostInfo technologyPostInfo) {
        rootView = inflater.inflate(R.layout.circle_technology_post_content, null);
        bindViews(rootView);
        bindData(jing, technologyPostInfo);
        return rootView;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        descriptionView = (TextView) rootView.findViewById(R.id.tv_technology_post_description);
    }

    public void bindData(boolean jing, TechnologyPostInfo technologyPostInfo) {
        bindHeader(jing, technologyPostInfo.getTitle());
        bindText(descriptionView, technologyPostInfo.getContent());
    }
}
