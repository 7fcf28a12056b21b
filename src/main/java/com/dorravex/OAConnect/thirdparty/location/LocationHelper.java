/*
 * Gets the device location for one listener at a time. With a network, requestLocation starts an
 * AMapLocator on a worker thread and hands it this class's handler. The handler stops that locator
 * on the first result. A successful bundle is turned into a LocationInfo, saved as JSON under
 * preference key "a10" and passed to onLocation; otherwise onError gets the bundle's code and
 * message. Without a network, the last saved location is returned from "a10", or an error if none
 * is saved.
 */
package com.dorravex.OAConnect.thirdparty.location;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.map.LocationInfo;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.StringUtil;

import org.json.JSONException;

/**
 * 定位服务
 *
 */
public class LocationHelper
{

    /**
     * Replaced by each request; results go to whichever listener was set last.
     */
    private LocationListener listener;
    /**
     * Written on the worker thread and read on the handler's thread, hence volatile; it is set
     * before the request starts, so it is non-null when a result arrives.
     */
    private volatile AMapLocator locator;
    private String           textA = "";
    private String           textB = "";
    private String           textC = "";
    private String           textD = "";
    private String           textE = "";
    private String           textF = "";
    /**
     * The no-argument Handler uses the looper of the thread that creates this object, so the
     * callbacks run there.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case AMapLocator.AMAP_LOCATION_RESULT_CODE:
                    // Any result, success or failure, ends this locator's work and releases its
                    // client.
                    locator.stopLocation();
                    Bundle mBundle = msg.getData();
                    if (mBundle != null)
                    {
                        MyLogUtil.i("map----------getClientLocation-------location---handler-----r:" + mBundle.getInt("r"));
                        if (mBundle.getInt("r") == AMapLocator.AMAP_LOCATION_SUCCESS)
                        {
                            LocationInfo location = new LocationInfo();
                            // Coordinates are stored as strings; for example, 120.5 becomes
                            // "120.5".
                            location.setLongitude("" + mBundle.getDouble("longitude"));
                            location.setLatitude("" + mBundle.getDouble("latitude"));
                            location.setDesc(mBundle.getString("desc"));
                            location.setProvince(mBundle.getString("province"));
                            location.setCity(mBundle.getString("city"));
                            location.setDistrict(mBundle.getString("district"));
                            MyLogUtil.i("map----------getClientLocation-------location---handler-----longitude:" + location.getLongitude());
                            if (listener != null)
                            {
                                try
                                {
                                    // Cached only when a listener is set; a JSON failure is logged
                                    // and the fix is still delivered.
                                    ShareUtilMain.setString("a10", location.getJsonData());
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                listener.onLocation(location);
                            }
                        }
                        else
                        {
                            // For AMapLocator failures this is 0.
                            int    errorCode    = mBundle.getInt("r");
                            // Default text used when the bundle carries no "m" entry.
                            String errorMessage = "定位失败";
                            if (mBundle.containsKey("m"))
                            {
                                errorMessage = mBundle.getString("m");
                            }
                            MyLogUtil.i("map----------getClientLocation-------location---handler-----m:" + errorMessage);
                            if (listener != null)
                            {
                                listener.onError(errorCode, errorMessage);
                                MyLogUtil.i("map----------getClientLocation-------location---handler-----locationListener-onError");
                            }
                            else
                            {
                                MyLogUtil.i("map----------getClientLocation-------location---handler-----locationListener-is null");
                            }
                        }
                    }
                    else
                    {
                        if (listener != null)
                        {
                            // With no bundle, fall back to the saved location, or report -1 when
                            // nothing is saved.
                            LocationInfo location=getCachedLocation();
                            if (location==null) {
                                MyLogUtil.i("map----------getClientLocation-------location---handler--mBundle is null---m:定位错误");
                                listener.onError(-1, "定位错误");
                            }else{
                                listener.onLocation(location);
                            }
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };

    public static LocationHelper newInstance()
    {
        return new LocationHelper();
    }

    /**
     * 定位当前位置
     *
     */
    public void requestLocation(LocationListener listener)
    {
            this.listener = listener;
        // The check is repeated inside AMapLocator, which reports its own no-network error.
        if (NetworkManager.getInstance().isNetworkAvailable()){
        // A new thread and a new AMapLocator for each call; the locator then posts its results to
        // handler.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                AMapLocator current = AMapLocator.newInstance();
                locator = current;
                current.requestLocation(handler);
            }
        }).start();
        }else{
            // Offline, the saved fix is returned as if fresh; without one, onError gets type 0 and
            // the no-network text.
            if (listener != null) {
                LocationInfo location=getCachedLocation();
                if (location==null) {
                    listener.onError(0, GlobalApplication.globalContext.getString(R.string.js_location_error_4));
                }else{
                    listener.onLocation(location);
                }
            }
        }

    }
    /**
     * The screens start a request under these names as well; each is requestLocation.
     */
    public void setListener(LocationListener listener)
    {
        requestLocation(listener);
    }

    public void setLocationListener(LocationListener listener)
    {
        requestLocation(listener);
    }

    public void startLocation(LocationListener listener)
    {
        requestLocation(listener);
    }

    /**
     * Returns null when nothing is saved under "a10" or the saved JSON cannot be parsed.
     */
    private LocationInfo getCachedLocation(){
        String locationJsonData = ShareUtilMain.getString("a10", "");
        LocationInfo locationInfo=null;
        if (StringUtil.notEmpty(locationJsonData)) {
            try {
                locationInfo=LocationInfo.JsonToModel(locationJsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return locationInfo;
    }
    /**
     * onError's type is 0 for no network, timeout or AMap errors, and -1 when a result arrived
     * without a bundle.
     */
    public interface LocationListener
    {
        void onLocation(LocationInfo location);

        void onError(int type, String message);
    }
}
