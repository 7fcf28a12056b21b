/*
 * Shows a grid of price entries parsed from a JSON string, with a header line and click handling
 * that opens WebViewActivity. setData reads the header "title", an optional section "url" and the
 * "data" array. Each item in that array may carry color, data, tips, type, unit and url strings.
 * It fills priceList from them and hands the list to a PigPriceAdapter. With a non-empty section
 * url, the header and every grid item open that url; with an empty one, each item opens its own
 * url if it has one.
 */
package com.dorravex.OAConnect.view.serviceview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.PigPriceAdapter;
import com.dorravex.OAConnect.model.PigInfoModel;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.view.ScrollGridView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ServicePriceView extends LinearLayout{

    private Context context;
    private LayoutInflater inflater;
    private ScrollGridView infoGrid;
    private LinearLayout addressLayout;

    private TextView addressText;
    /**
     * Created once and cleared on each successful setData; the empty-url click handler reads it by
     * grid position.
     */
    private List<PigInfoModel> priceList = new ArrayList<PigInfoModel>();

    public ServicePriceView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public ServicePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public ServicePriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Replaces any earlier child with a freshly inflated layout, so listeners from a previous
     * setData go away with the old views.
     */
    private void initView() {

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.service_price_view, null);
        addressLayout = (LinearLayout) layout.findViewById(R.id.zlw_address_layout);
        infoGrid = (ScrollGridView) layout.findViewById(R.id.zlw_info_grid);
        addressText = (TextView) layout.findViewById(R.id.zlw_address_text);
        removeAllViews();
        addView(layout);
    }

    /**
     * Empty data, a missing "data" key or an empty array changes nothing. Parsing throws on
     * malformed JSON or when the root is not an object.
     */
    public void setData( String data)
    {
        if(!TextUtils.isEmpty(data))
        {
            JsonParser parser = new JsonParser();
            JsonObject zlwMarketInfoObject = parser.parse(data).getAsJsonObject();
            if(zlwMarketInfoObject.has("data"))
            {
                JsonArray array = zlwMarketInfoObject.get("data").getAsJsonArray();
                if(array!= null&&array.size()>0) {
                    // Cleared before rebuilding so entries from an earlier call do not remain.
                    priceList.clear();
                    initView();
                    if(zlwMarketInfoObject.has("title"))
                    {
                        addressText.setText( zlwMarketInfoObject.get("title").getAsString());
                    }
                    // setListener runs only when the "url" key exists, and its value decides which
                    // click mode is used.
                    if(zlwMarketInfoObject.has("url"))
                    {
                        String  url=zlwMarketInfoObject.get("url").getAsString();
                        setListener(url);
                    }

                    // Example: 1 item gives one column; 2 or more give two columns.
                    if(array.size()>1)
                    {
                        infoGrid.setNumColumns(2);
                    }else{
                        infoGrid.setNumColumns(1);
                    }
                    for (int i = 0; i < array.size(); i++) {
                        final JsonObject object = array.get(i).getAsJsonObject();
                        PigInfoModel pigInfo = new PigInfoModel();
                        // Each field is copied only if its key is present; an absent key leaves
                        // that model field untouched.
                        if(object.has("color"))
                        {
                            pigInfo.color = object.get("color").getAsString();
                        }
                        if(object.has("data"))
                        {
                            pigInfo.data = object.get("data").getAsString();
                        }
                        if(object.has("tips"))
                        {
                            pigInfo.tips = object.get("tips").getAsString();
                        }
                        if(object.has("type"))
                        {
                            pigInfo.type = object.get("type").getAsString();
                        }
                        if(object.has("unit"))
                        {
                            pigInfo.unit = object.get("unit").getAsString();
                        }
                        if(object.has("url"))
                        {
                            pigInfo.url = object.get("url").getAsString();
                        }

                        priceList.add(pigInfo);
                    }
                    PigPriceAdapter infoAdapter =  new PigPriceAdapter(context, priceList);
                    infoGrid.setAdapter(infoAdapter);
                }
            }
        }
    }
    /**
     * Non-empty url: the header and all items open it. Empty url: the header gets no listener, and
     * each item uses priceList.get(position).url, doing nothing when that is empty.
     */
    private void setListener(final String url){
        if(!TextUtils.isEmpty(url)){
            addressLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intentLaucher = new Intent(context, WebViewActivity.class);
                    intentLaucher.putExtra("url", url);
                    context
                            .startActivity(
                                    intentLaucher);
                }
            });
            infoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    Intent intentLaucher = new Intent(context, WebViewActivity.class);
                    intentLaucher.putExtra("url", url);
                    context
                            .startActivity(
                                    intentLaucher);
                }
            });
        }else{
            infoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    if(priceList != null) {
                        if (!TextUtils.isEmpty(priceList.get(position).url)) {
                            Intent intentLaucher = new Intent(context, WebViewActivity.class);
                            intentLaucher.putExtra("url", priceList.get(position).url);
                            context
                                    .startActivity(
                                            intentLaucher);
                        }
                    }
                }
            });
        }
    }
}
