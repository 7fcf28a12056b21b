/*
 * Fills one list row from a ZntServerMapBottomItem. The image is loaded only when its URL is
 * non-empty, the title is always set, and summary and price are each hidden when empty. setData
 * can be called again on the same view, because every branch sets visibility explicitly.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.server.ZntServerMapBottomItem;
import com.dorravex.OAConnect.util.image.GlideUtils;

/**
 * Map info-window list row: image, title, summary and price of one item. Parts without a value
 * are hidden.
 */
public class ZntServerMapBottomListItemView extends LinearLayout {

	private ImageView itemImage;
	private TextView titleText, summaryText, priceText;

	public ZntServerMapBottomListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated into this view itself, so the findViewById calls below find the row's children.
		LayoutInflater.from(context).inflate(R.layout.zntserver_map_bottom_list_item, this);
		itemImage = (ImageView) findViewById(R.id.zntserver_map_bottom_item_img);
		titleText = (TextView) findViewById(R.id.zntserver_map_bottom_item_title);
		summaryText = (TextView) findViewById(R.id.zntserver_map_bottom_item_summary);
		priceText = (TextView) findViewById(R.id.zntserver_map_bottom_item_price);
	}

	public void setData(ZntServerMapBottomItem model) {
		if (TextUtils.isEmpty(model.getImage())) {
			itemImage.setVisibility(View.GONE);
		} else {
			itemImage.setVisibility(View.VISIBLE);
			GlideUtils.loadImage(model.getImage(), itemImage);
		}
		// The title stays visible even when empty, unlike the other parts.
		titleText.setText(model.getTitle());
		summaryText.setText(model.getSummary());
		summaryText.setVisibility(TextUtils.isEmpty(model.getSummary()) ? View.GONE : View.VISIBLE);
		priceText.setText(model.getPrice());
		priceText.setVisibility(TextUtils.isEmpty(model.getPrice()) ? View.GONE : View.VISIBLE);
	}
}
