/*
 * Lazily created singleton that runs one-shot AMap location requests and posts each outcome to a
 * caller's Handler as message 10002. requestLocation records the handler and callback name, then
 * creates and configures the client on first use or restarts the existing one. onLocationChanged
 * and sendResult both build a Bundle with r (1 success, 0 failure), m and f. The handler and
 * callback name are shared fields, so a newer request replaces where pending results go. release
 * destroys the client, and the next request builds a new one.
 */
package com.dorravex.OAConnect.webbrowse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;

public class LocationHelper implements AMapLocationListener {

    private static LocationHelper instance;
    private Handler handler;
    private AMapLocationClient locationClient = null;
    private String callbackFun = "";

    /**
     * 获取定位管理器的实例
     */

    public static LocationHelper getInstance() {
        // Double-checked creation: the unsynchronized test avoids locking once the instance
        // exists, and the second test inside the lock stops two threads from both constructing it.
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    private LocationHelper() {

    }

    /**
     * 请求定位
     */
    public void requestLocation(Handler handle, String funName) {
        handler = handle;
        callbackFun = funName;
        // Without a network no client is started; the failure is posted at once with code 0 and
        // the js_location_error_4 message.
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            if (locationClient == null) {
                locationClient = new AMapLocationClient(GlobalApplication.globalContext);
                AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                locationClient.setLocationListener(this);
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                mLocationOption.setHttpTimeOut(10000);
                mLocationOption.setInterval(1000);
                mLocationOption.setNeedAddress(true);
                // With once-location set, the client stops after a single fix, so a later request
                // has to call startLocation again, as the else branch does.
                mLocationOption.setOnceLocation(true);
                mLocationOption.setOnceLocationLatest(true);
                locationClient.setLocationOption(mLocationOption);
                locationClient.startLocation();
            } else {
                locationClient.startLocation();
            }

        } else {
            sendResult(0, StringUtil.getResurcesString(R.string.js_location_error_4), callbackFun);
        }
    }

    public void requestLocation(Handler handle) {
        requestLocation(handle, "");
    }

    public void release() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        // Cleared even when already null, so the next requestLocation rebuilds and reconfigures
        // the client.
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A null location posts nothing, so the handler then receives no message for that request.
        if (location != null && location.getErrorCode() == 0) {

            // The fix's own extras Bundle is reused, and the coordinates, address, r=1, an empty m
            // and the callback name are added to it.
            Bundle locBundle = location.getExtras();
            locBundle.putDouble("longitude", location.getLongitude());
            locBundle.putDouble("latitude", location.getLatitude());
            locBundle.putString("address", location.getAddress());
            locBundle.putInt("r", 1);
            locBundle.putString("m", "");
            locBundle.putString("f", callbackFun);
            Message msg = handler.obtainMessage();
            msg.what = 10002;
            msg.setData(locBundle);

            handler.sendMessage(msg);
        } else if (location != null && location.getErrorCode() != 0) {
            String msg = location.getErrorInfo();
            // AMap's error text is sent as the message, with code 0.
            sendResult(0, msg, callbackFun);
        }
    }

    private void sendResult(int code, String message, String funName) {
        Bundle lbd = new Bundle();
        lbd.putString("m", message);
        lbd.putInt("r", code);
        lbd.putString("f", funName);
        // The message is written under both m and error, and the code under r as an int and under
        // errorCode as a string, so code 0 gives "0".
        lbd.putString("error", message);
        lbd.putString("errorCode", "" + code);
        // handler must already have been set by requestLocation, since obtainMessage is called on
        // it.
        Message msg = handler.obtainMessage();
        msg.what = 10002;
        msg.setData(lbd);
        handler.sendMessage(msg);
    }
}
