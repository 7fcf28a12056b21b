/*
 * Builds the detail content view for a buy-request post. createView inflates
 * circle_buy_post_content, bindViews finds the shared header views plus the quantity, phone and
 * description views, and bindData fills them from a BuyPostInfo. The product name becomes the
 * title, quantity and phone become labelled lines, and the description is shown as smiley text.
 * Each of these is hidden when empty.
 */
package com.dorravex.OAConnect.view.post;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.circle.PostDetails.BuyPostInfo;

/**
 * 求购帖子：产品名、数量、手机和描述。
 */
public class BuyPostView extends BasePostView {
    private TextView totalView;
    private TextView phoneView;
    private TextView descriptionView;

    /**
     * The context is cast to Activity, so it must be an Activity.
     */
    public BuyPostView(Context context) {
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
    }

    public View createView(boolean jing, BuyPostInfo buyPostInfo) {
        // Inflated with no parent, so the XML root layout params are not applied until the caller
        // adds the view to a container.
        rootView = inflater.inflate(R.layout.circle_buy_post_content, null);
        bindViews(rootView);
        bindData(jing, buyPostInfo);
        return rootView;
    }

    /**
     * Calls super first so the header views are found along with the buy-specific ones; bindData
     * needs both sets.
     */
    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        totalView = (TextView) rootView.findViewById(R.id.tv_buy_post_details_total);
        phoneView = (TextView) rootView.findViewById(R.id.tv_buy_post_details_phone);
        descriptionView = (TextView) rootView.findViewById(R.id.tv_buy_post_details_description);
    }

    /**
     * Can be called again on the same inflated view to show new data, but only after createView
     * has run.
     */
    public void bindData(boolean jing, BuyPostInfo buyPostInfo) {
        bindHeader(jing, buyPostInfo.getProductName());
        bindField(totalView, R.string.circle_post_total_label, buyPostInfo.getTotal());
        bindField(phoneView, R.string.circle_post_phone_label, buyPostInfo.getPhone());
        bindText(descriptionView, buyPostInfo.getContent());
    }
}
