/*
 * Builds a price-index card from a JSON string: createView inflates the layout, caches its child
 * views in fields, attaches a click handler and then fills the views from the parsed model. The
 * parsed model is kept in a field shared by the fill step and the click handler. The handler opens
 * the model's link only once parsing has produced a non-null result. Text colour and arrow icons
 * follow a numeric trend flag, and up to four detail slots are filled, with the layout trimmed
 * when the list has two or three entries.
 */
package com.dorravex.OAConnect.view.serviceview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.server.ServicePriceIndexInfo;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.view.DrawableVerticalCenterTextView;
import com.dorravex.OAConnect.webbrowse.WebNavigator;

import java.util.List;

/**
 * 服务视图-价格指数
 */

public class ServicePriceIndexView {
    /**
     * Used for inflation, resource lookups and opening the link page, and held for as long as this
     * object lives.
     */
    private Context context;

    private TextView titleView;
    private TextView dataView;
    private DrawableVerticalCenterTextView currentPriceView;
    private DrawableVerticalCenterTextView increasePriceView;
    private DrawableVerticalCenterTextView increasePercentView;
    private TextView itemTitleA;
    private TextView itemValueA;
    private TextView itemTitleB;
    private TextView itemValueB;
    private TextView itemUnitB;
    private TextView itemTitleC;
    private TextView itemValueC;
    private TextView itemUnitC;
    private TextView itemTitleD;
    private TextView itemValueD;
    private TextView itemUnitD;
    /**
     * Hidden with GONE when the detail list has exactly two entries, so it takes no space at all.
     */
    private LinearLayout itemLayout;
    /**
     * Set INVISIBLE rather than GONE for three entries, so the empty fourth slot still keeps its
     * space in the layout.
     */
    private LinearLayout itemLayoutD;

    /**
     * Null until bindData runs, and stays null when parsing yields nothing; the click handler
     * reads it only at click time.
     */
    private ServicePriceIndexInfo priceIndexInfo;

    public ServicePriceIndexView(Context context) {
        this.context = context;
    }

    /**
     * Each call inflates a new root and rebinds every view field to it, so an earlier root keeps
     * its listener but is no longer updated by this object. The root is inflated with no parent,
     * so the XML root's layout params are not applied until the caller adds it to a container.
     */
    public View createView(String priceIndexJsonStr) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.service_price_index_view, null);
        bindViews(rootView);
        // The listener is attached before the data is parsed, which works because it reads
        // priceIndexInfo only when the card is tapped.
        setClickListener(rootView);
        // Must run after bindViews, since filling the text views dereferences the fields set
        // there.
        bindData(priceIndexJsonStr);
        return rootView;
    }

    /**
     * Each cast must match the widget type declared in service_price_index_view, or a
     * ClassCastException is thrown here.
     */
    private void bindViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tv_service_price_index_title);
        dataView = (TextView) rootView.findViewById(R.id.tv_service_price_index_data);
        currentPriceView = (DrawableVerticalCenterTextView) rootView.findViewById(R.id.tv_service_price_index_current_price);
        increasePriceView = (DrawableVerticalCenterTextView) rootView.findViewById(R.id.tv_service_price_index_increase_price);
        increasePercentView = (DrawableVerticalCenterTextView) rootView.findViewById(R.id.tv_service_price_index_increase_percent);
        itemTitleA = (TextView) rootView.findViewById(R.id.tv_service_price_index_item_title_a);
        itemValueA = (TextView) rootView.findViewById(R.id.tv_service_price_index_item_value_a);
        itemTitleB = (TextView) rootView.findViewById(R.id.tv_service_price_index_item_title_b);
        itemValueB = (TextView) rootView.findViewById(R.id.tv_service_price_index_item_value_b);
        itemUnitB = (TextView) rootView.findViewById(R.id.tv_service_price_index_item_unit_b);
        itemTitleC = (TextView) rootView.findViewById(R.id.tv_service_price_index_item_title_c);
        itemValueC = (TextView) rootView.findViewById(R.id.tv_service_price_index_item_value_c);
        itemUnitC = (TextView) rootView.findViewById(R.id.tv_service_price_index_item_unit_c);
        itemTitleD = (TextView) rootView.findViewById(R.id.tv_service_price_index_item_title_d);
        itemValueD = (TextView) rootView.findViewById(R.id.tv_service_price_index_item_value_d);
        itemUnitD = (TextView) rootView.findViewById(R.id.tv_service_price_index_item_unit_d);
        itemLayout = (LinearLayout) rootView.findViewById(R.id.ll_service_price_index_item);
        itemLayoutD = (LinearLayout) rootView.findViewById(R.id.ll_service_price_index_item_d);
    }

    private void setClickListener(View rootView) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no parsed model, a tap does nothing.
                if (priceIndexInfo != null) {
                    WebNavigator.openWebPage(priceIndexInfo.getLinkUrl(), context);
                }
            }
        });
    }

    private void bindData(String priceIndexJsonStr) {
        // When this yields null, every view keeps its inflated defaults and both item layouts stay
        // visible.
        priceIndexInfo = JsonUtils.parserJSONObject(priceIndexJsonStr, ServicePriceIndexInfo.class);
        if (priceIndexInfo != null) {
            titleView.setText(priceIndexInfo.getTitle());
            dataView.setText(String.format(context.getString(R.string.service_price_index_date), priceIndexInfo.getDate()));

            // Only flag values 0 and 1 get the increase styling, and any other value, such as 2 or
            // -1, takes the reduce branch. Both branches style the same three views, so colour and
            // arrow never mix between states.
            if (priceIndexInfo.getIsIncrease() != 0 && priceIndexInfo.getIsIncrease() != 1) {
                currentPriceView.setTextColor(ContextCompat.getColor(context, R.color.service_price_index_reduce));
                increasePriceView.setTextColor(ContextCompat.getColor(context, R.color.service_price_index_reduce));
                increasePercentView.setTextColor(ContextCompat.getColor(context, R.color.service_price_index_reduce));
                currentPriceView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.service_price_index_reduce_big), null);
                // The big arrow beside the current price gets 5dp of padding and the small arrows
                // get 3dp, converted to pixels for the device density.
                currentPriceView.setCompoundDrawablePadding(DeviceUtil.dp2px(5.0F));
                increasePriceView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.service_price_index_reduce_small), null);
                increasePriceView.setCompoundDrawablePadding(DeviceUtil.dp2px(3.0F));
                increasePercentView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.service_price_index_reduce_small), null);
                increasePercentView.setCompoundDrawablePadding(DeviceUtil.dp2px(3.0F));
            } else {
                currentPriceView.setTextColor(ContextCompat.getColor(context, R.color.service_price_index_increase));
                increasePriceView.setTextColor(ContextCompat.getColor(context, R.color.service_price_index_increase));
                increasePercentView.setTextColor(ContextCompat.getColor(context, R.color.service_price_index_increase));
                currentPriceView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.service_price_index_increase_big), null);
                currentPriceView.setCompoundDrawablePadding(DeviceUtil.dp2px(5.0F));
                increasePriceView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.service_price_index_increase_small), null);
                increasePriceView.setCompoundDrawablePadding(DeviceUtil.dp2px(3.0F));
                increasePercentView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.service_price_index_increase_small), null);
                increasePercentView.setCompoundDrawablePadding(DeviceUtil.dp2px(3.0F));
            }
            // These texts are taken from the model unchanged, after the styling; the code adds no
            // sign or percent mark of its own.
            currentPriceView.setText(priceIndexInfo.getCurrentPrice());
            increasePriceView.setText(priceIndexInfo.getIncreasePrice());
            increasePercentView.setText(priceIndexInfo.getIncreasePercent());

            List<ServicePriceIndexInfo.ServicePirceIndexItemInfo> priceIndexItemInfos = priceIndexInfo.getDetail();
            // A null or empty list leaves all four slots and both layouts as inflated.
            if (priceIndexItemInfos != null && priceIndexItemInfos.size() > 0) {
                int size = priceIndexItemInfos.size();
                // Only sizes 2 and 3 change visibility. With one entry, or with four or more, both
                // layouts stay shown, and for one entry slots B to D keep their layout defaults.
                switch (size) {
                    case 2:
                        itemLayout.setVisibility(View.GONE);
                        break;
                    case 3:
                        itemLayoutD.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                // Entries past index 3 fall into the default case and are skipped, so a list of
                // six fills four slots and ignores the last two.
                for (int i = 0; i < priceIndexItemInfos.size(); i++) {
                    switch (i) {
                        case 0:
                            // Every slot title is built from the same format string, with the
                            // item's title as its only argument.
                            itemTitleA.setText(String.format(context.getString(R.string.service_price_index_item_title), priceIndexItemInfos.get(0).getTitle()));
                            // Slot A joins value and unit into one view, so value 12.5 and unit kg
                            // show as 12.5kg, while slots B to D put the unit in a separate view.
                            itemValueA.setText(priceIndexItemInfos.get(0).getValue() + priceIndexItemInfos.get(0).getUnit());
                            break;
                        case 1:
                            itemTitleB.setText(String.format(context.getString(R.string.service_price_index_item_title), priceIndexItemInfos.get(1).getTitle()));
                            itemValueB.setText(priceIndexItemInfos.get(1).getValue());
                            itemUnitB.setText(priceIndexItemInfos.get(1).getUnit());
                            break;
                        case 2:
                            itemTitleC.setText(String.format(context.getString(R.string.service_price_index_item_title), priceIndexItemInfos.get(2).getTitle()));
                            itemValueC.setText(priceIndexItemInfos.get(2).getValue());
                            itemUnitC.setText(priceIndexItemInfos.get(2).getUnit());
                            break;
                        case 3:
                            itemTitleD.setText(String.format(context.getString(R.string.service_price_index_item_title), priceIndexItemInfos.get(3).getTitle()));
                            itemValueD.setText(priceIndexItemInfos.get(3).getValue());
                            itemUnitD.setText(priceIndexItemInfos.get(3).getUnit());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
