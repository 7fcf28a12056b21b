/*
 * Builds the detail content view for a supply post. createView inflates
 * circle_supply_post_content, bindViews finds the header plus the unit price, quantity, phone and
 * description views, and bindData fills them from a SupplyPostInfo. The product name becomes the
 * title, the three short values become labelled lines, and the description is shown as smiley
 * text. Each part is hidden when its value is empty, except that a cream post keeps its title row.
 */
package com.dorravex.OAConnect.view.post;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.circle.PostDetails.SupplyPostInfo;

/**
 * 供应帖子：产品名、单价、数量、手机和描述。
 */
public class SupplyPostView extends BasePostView {
    private TextView unitPriceView;
    private TextView totalView;
    private TextView phoneView;
    private TextView descriptionView;

    /**
     * The context is cast to Activity, so it must be an Activity.
     */
    public SupplyPostView(Context context) {
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
    }

    public View createView(boolean jing, SupplyPostInfo supplyPostInfo) {
        rootView = inflater.inflate(R.layout.circle_supply_post_content, null);
        bindViews(rootView);
        bindData(jing, supplyPostInfo);
        return rootView;
    }

    @Override
    protected void bindViews(View rootView) {
        // Calls super first so the title and cream tag views are set for bindHeader as well.
        super.bindViews(rootView);
        unitPriceView = (TextView) rootView.findViewById(R.id.tv_supply_post_details_unit_price);
        totalView = (TextView) rootView.findViewById(R.id.tv_supply_post_details_total);
        phoneView = (TextView) rootView.findViewById(R.id.tv_supply_post_details_phone);
        descriptionView = (TextView) rootView.findViewById(R.id.tv_supply_post_details_description);
    }

    /**
     * Needs createView to have run first, because it writes into the views found by bindViews.
     */
    public void bindData(boolean jing, SupplyPostInfo supplyPostInfo) {
        bindHeader(jing, supplyPostInfo.getProductName());
        // The unit price and quantity strings are shown as given with no number formatting; an
        // empty one hides only its own row.
        bindField(unitPriceView, R.string.circle_post_unit_price_label, supplyPostInfo.getUnitPrice());
        bindField(totalView, R.string.circle_post_total_label, supplyPostInfo.getTotal());
        bindField(phoneView, R.string.circle_post_phone_label, supplyPostInfo.getPhone());
        bindText(descriptionView, supplyPostInfo.getContent());
    }
}
