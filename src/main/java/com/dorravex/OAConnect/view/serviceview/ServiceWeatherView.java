/*
 * Shows a weather card that is built only when setData receives a non-empty JSON string. That call
 * inflates the card into this layout, copies the keys of the nested data object into a
 * WeatherModel and starts image loads for the background and icon. It also attaches a click
 * handler that opens a link in WebViewActivity. Views are looked up inside setData, so nothing is
 * shown and no view field is set until that call. Missing keys are skipped, and the matching model
 * fields keep whatever defaults WeatherModel gives them.
 */
package com.dorravex.OAConnect.view.serviceview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.WeatherModel;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 时令天气服务
 */

public class ServiceWeatherView extends LinearLayout {
    /**
     * Used to start the link activity; all three constructors set it and the inflater in the same
     * way.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Only this inner container gets the click handler, not the outer view.
     */
    private RelativeLayout container;
    private ImageView weatherIcon;
    private ImageView backgroundImage;
    private TextView addressText;
    private TextView weatherText;
    private TextView windText;
    private TextView tempText;
    private TextView maxMinTempText;

    public ServiceWeatherView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public ServiceWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public ServiceWeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Each call appends a fresh copy of the layout as a child, and the fields then point to the
     * newest copy.
     */
    private void initViews() {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.service_weather_view, null);
        container = (RelativeLayout) view.findViewById(R.id.linearLayout);
        weatherIcon = (ImageView) view.findViewById(R.id.weather_icon);
        backgroundImage = (ImageView) view.findViewById(R.id.weather_bg);
        addressText = (TextView) view.findViewById(R.id.weather_address);
        weatherText = (TextView) view.findViewById(R.id.weather_wea);
        windText = (TextView) view.findViewById(R.id.weather_wind);
        tempText = (TextView) view.findViewById(R.id.weather_temp);
        maxMinTempText = (TextView) view.findViewById(R.id.weather_temp2);
        addView(view);
    }

    public void setData(String data) {
        if (!TextUtils.isEmpty(data)) {
            // Must run before any key is read, because loadImage, setListener and the setText
            // calls below use the fields it sets.
            initViews();
            JsonParser parser = new JsonParser();
            // The payload must be a JSON object whose data member is itself an object: Gson throws
            // on malformed text, and a missing data member makes get return null, which then
            // throws.
            JsonObject object = parser.parse(data).getAsJsonObject().get("data").getAsJsonObject();
            WeatherModel model = new WeatherModel();
            if (object.has("background")) {
                String background = object.get("background").getAsString();
                // Type 1 selects the background view; the icon load below passes 2.
                loadImage(background, 1);
            }
            if (object.has("url")) {
                String url = object.get("url").getAsString();
                // An empty url string attaches no handler.
                setListener(url);
            }
            if (object.has("city")) {
                model.city = object.get("city").getAsString();
            }
            if (object.has("district")) {
                model.district = object.get("district").getAsString();
            }
            if (object.has("date")) {
                model.date = object.get("date").getAsString();
            }
            if (object.has("dir")) {
                model.dir = object.get("dir").getAsString();
            }
            if (object.has("sc")) {
                model.sc = object.get("sc").getAsString();
            }
            if (object.has("icon")) {
                String icon = object.get("icon").getAsString();
                loadImage(icon, 2);
            }
            if (object.has("pres")) {
                model.pres = object.get("pres").getAsString();
            }
            if (object.has("tmp")) {
                model.tmp = object.get("tmp").getAsString();
            }
            if (object.has("max")) {
                model.max = object.get("max").getAsString();
            }
            if (object.has("min")) {
                model.min = object.get("min").getAsString();
            }
            if (object.has("txt")) {
                model.txt = object.get("txt").getAsString();
            }
            //加载数据到视图
            addressText.setText(model.city + model.district);
            // Wind direction and scale are joined directly, then a tab separates them from the
            // pressure.
            windText.setText(model.dir + model.sc + "\t" + model.pres);
            weatherText.setText(model.txt);
            tempText.setText(model.tmp + "°");
            // For max 30 and min 22 this shows 30°/22°.
            maxMinTempText.setText(model.max + "°" + "/" + model.min + "°");
        }
    }

    private void loadImage(String url, int type) {
        // Only type 1 means the background, loaded with the weather_bg drawable passed along; any
        // other value loads into the icon view at 50dp by 50dp.
        if (type == 1) {
            GlideUtils.loadImage(url, R.drawable.weather_bg, backgroundImage);
        } else {
            GlideUtils.loadImage(url, DeviceUtil.dp2px(50.0F), DeviceUtil.dp2px(50.0F), weatherIcon);
        }
    }

    private void setListener(final String url) {
        if (!TextUtils.isEmpty(url)) {
            // A tap starts WebViewActivity with the link under the extra key url, launched from
            // the context given to the constructor.
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            });
        }
    }
}
