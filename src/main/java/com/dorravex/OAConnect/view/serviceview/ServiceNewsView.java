/*
 * Shows a titled list of news rows built from a JSON string, each row opening its linkUrl in
 * WebViewActivity. bindData reads the optional "title" and "page" fields and the "data" array,
 * then inflates the layout. It adds one image-text row per item with divider lines between rows,
 * then wires the change and more buttons to an optional BottomListener. The page value is kept for
 * callers through getPage, which returns 0 until a "page" key has been seen.
 */
package com.dorravex.OAConnect.view.serviceview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.MarketInfo;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.util.UICreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ServiceNewsView extends LinearLayout{

    private Context context;
    private LayoutInflater inflater;

    private TextView titleView;
    private LinearLayout changeLayout;
    private LinearLayout moreLayout;
    private LinearLayout newsContainer;

    /**
     * May be null, and may be set before or after bindData, because the button handlers read the
     * field at click time.
     */
    private BottomListener bottomListener;

    private int page;

    public ServiceNewsView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public ServiceNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public ServiceNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setBottomListener(BottomListener listener)
    {
        bottomListener = listener;
    }

    /**
     * Inflates service_news_view, adds it as a child, and keeps the found views in fields for
     * bindData and setListeners.
     */
    private void initView() {

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.service_news_view, null);
        changeLayout = (LinearLayout) layout.findViewById(R.id.zlw_change_layout);
        moreLayout = (LinearLayout) layout.findViewById(R.id.zlw_more_layout);

        newsContainer = (LinearLayout) layout.findViewById(R.id.zlw_news_content_layout);
        titleView = (TextView) layout.findViewById(R.id.text);
        addView(layout);
    }

    /**
     * Empty or null data, a missing "data" key or an empty array leaves the view without content.
     * Each item needs imgUrl, infoId, infoTitle and linkUrl; if one is missing, get returns null
     * and getAsString throws.
     */
    public void bindData(String data,final boolean islogin)
    {
        if(!TextUtils.isEmpty(data))
        {
            JsonParser parser = new JsonParser();
            JsonObject object = parser.parse(data).getAsJsonObject();

            // newsList grows in step with the loop, so newsList.get(i) is the item just added.
            List<MarketInfo> newsList = new ArrayList<MarketInfo>();
            if (object.has("data")) {
                JsonArray array = object.get("data").getAsJsonArray();
                if (array != null && array.size() > 0) {
                    initView();
                    // The title shows only when the key is present and its value is non-empty;
                    // otherwise the title view is hidden.
                    if(object.has("title") && !TextUtils.isEmpty(object.get("title").getAsString()))
                    {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(object.get("title").getAsString());
                    }else{
                        titleView.setVisibility(View.GONE);
                    }
                    if(object.has("page"))
                    {
                        page = object.get("page").getAsInt();
                    }
                    newsContainer.removeAllViews();
                    for (int i = 0; i < array.size(); i++) {
                        final JsonObject newsObject = array.get(i).getAsJsonObject();
                        MarketInfo marketInfo = new MarketInfo(newsObject.get("imgUrl")
                                .getAsString(), newsObject.get("infoId").getAsString(),
                                newsObject.get("infoTitle").getAsString(), newsObject
                                .get("linkUrl").getAsString());
                        newsList.add(marketInfo);
                        View itemView = UICreator.createImageTextItem(newsList
                                .get(i).infoTitle, newsList.get(i).imgUrl);
                        newsContainer.addView(itemView);
                        // Dividers go only between rows: 3 items give row, line, row, line, row.
                        if (i < array.size() - 1) {
                            newsContainer.addView(UICreator
                                    .createLineLeftRight());
                        }
                        // Each listener captures its own newsObject, so every row opens its own
                        // linkUrl, with "from" 2.
                        itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentLaucher = new Intent(context, WebViewActivity.class);

                                intentLaucher.putExtra("url", newsObject.get("linkUrl").getAsString());
                                intentLaucher.putExtra("from", 2);
                                // The nickname and avatar path are added only if islogin was true
                                // at bind time, while LoginConfigStore.load() runs at click time.
                                if(islogin){
                                    intentLaucher.putExtra("originName", LoginConfigStore.load().getNickname());
                                    intentLaucher.putExtra("originImg", LoginConfigStore.load().getUserLogoPath());
                                }
                                context.startActivity(intentLaucher);
                            }
                        });
                    }
                    // The change and more listeners are attached only after initView has created
                    // those layouts.
                    setListeners();
                }
            }
        }
    }

    private void setListeners()
    {
        changeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bottomListener != null)
                {
                    bottomListener.onChangeClick();
                }
            }
        });
        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bottomListener != null)
                {
                    bottomListener.onMoreClick();
                }
            }
        });

    }

    /**
     * Callbacks for the change and more buttons; the view only forwards the clicks.
     */
    public interface BottomListener
    {
        void onMoreClick();
        void onChangeClick();
    }

    public int getPage()
    {
        return page;
    }
}
