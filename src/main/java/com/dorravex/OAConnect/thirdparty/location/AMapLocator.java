/*
 * Requests a single AMap location fix and reports every outcome as a Message, with what set to
 * AMAP_LOCATION_RESULT_CODE, on the caller's Handler. The bundle's "r" is 1 on success, with
 * coordinates, province, city, district and the address in "desc"; otherwise it is 0, with a
 * message in "m". A 10 second timeout task posted on the same handler reports failure if no
 * callback arrives first. stopLocation releases the client, so the next request builds and
 * configures a new one.
 */
package com.dorravex.OAConnect.thirdparty.location;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;

/**
 * 高德地图定位
 *
 */
@SuppressWarnings("all")
public class AMapLocator implements AMapLocationListener
{
    /**
     * Message what for every result this class sends.
     */
    public static final int AMAP_LOCATION_RESULT_CODE = 10002;
    /**
     * The "r" value for a fix; failures send this minus one, that is 0.
     */
    public static final int AMAP_LOCATION_SUCCESS     = 1;
    private AMapLocationClient locationClient;

    private Handler handler;

    public static AMapLocator newInstance()
    {
        return new AMapLocator();
    }

    /**
     * 请求定位
     *
     */
    public void requestLocation(Handler handle)
    {
        // Stored first, because deliverError in the no-network branch also sends through it.
        handler = handle;
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            if (locationClient == null) {
                //初始化client
                locationClient = new AMapLocationClient(GlobalApplication.globalContext);
                AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                //设置定位监听
                locationClient.setLocationListener(this);
                //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                mLocationOption.setHttpTimeOut(10000);
                //设置返回地址信息
                mLocationOption.setNeedAddress(true);
                //设置只定位一次
                mLocationOption.setOnceLocation(true);
                mLocationOption.setOnceLocationLatest(true);
                //给定位客户端对象设置定位参数
                locationClient.setLocationOption(mLocationOption);
                //启动定位
                locationClient.startLocation();

                // Ten seconds, the same as the HTTP timeout above; onLocationChanged cancels it.
                handle.postDelayed(timeoutTask, 10000);
            } else {
                // An existing client keeps its earlier options and listener; only the start and
                // the timeout are repeated.
                locationClient.startLocation();
                handle.postDelayed(timeoutTask, 10000);
            }
        } else {
            deliverError(AMAP_LOCATION_SUCCESS - 1, StringUtil.getResurcesString(R.string.js_location_error_4));
        }
    }

    Runnable timeoutTask = new Runnable()
    {

        @Override
        public void run()
        {
            // Posted on the caller's handler, so this runs on that handler's thread; it does not
            // stop the client itself.
            deliverError(AMAP_LOCATION_SUCCESS - 1, StringUtil.getResurcesString(R.string.js_location_error_1));
        }
    };

    public void stopLocation()
    {


        if (null != locationClient)
        {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        // Cleared even if it was already null, so a later requestLocation goes through the full
        // setup branch.
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation location)
    {
        MyLogUtil.d("AMapManager--onLocationChange--location:" + (location == null));

        // Cancels the pending timeout before any result is sent, so a callback and the timeout do
        // not both report.
        handler.removeCallbacks(timeoutTask);
        if (location != null && location.getErrorCode() == 0)
        {
            // The keys written here are the ones the receiving handler reads back.
            Bundle locBundle = location.getExtras();
            locBundle.putDouble("longitude", location.getLongitude());
            locBundle.putDouble("latitude", location.getLatitude());
            locBundle.putString("province", location.getProvince());
            locBundle.putString("city", location.getCity());
            locBundle.putString("district", location.getDistrict());
            locBundle.putString("desc", location.getAddress());
            locBundle.putInt("r", AMAP_LOCATION_SUCCESS);
            Message msg = handler.obtainMessage();
            msg.what = AMapLocator.AMAP_LOCATION_RESULT_CODE;
            msg.setData(locBundle);
            handler.sendMessage(msg);
        }
        else if (location != null)
        {
            String errorMessage = location.getErrorInfo();
            // AMap reported an error code; its own error text is passed through as "m".
            deliverError(AMAP_LOCATION_SUCCESS - 1, errorMessage);
        }
        else
        {
            deliverError(AMAP_LOCATION_SUCCESS - 1, StringUtil.getResurcesString(R.string.js_location_error_1));
        }
    }

    private void deliverError(int resultCode, String errorMessage)
    {
        Bundle lbd = new Bundle();
        lbd.putString("m", errorMessage);
        lbd.putInt("r", resultCode);
        Message msg = handler.obtainMessage();
        msg.what = AMapLocator.AMAP_LOCATION_RESULT_CODE;
        msg.setData(lbd);
        handler.sendMessage(msg);
    }

}
