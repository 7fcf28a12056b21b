// Stand-in for the AMap (Gaode) services SDK class com.amap.api.services.geocoder.GeocodeSearch:
// reverse geocode (point -> the POIs within the query's radius, nearest first),
// answered from the stand-in's PlaceList instead of AMap's servers. Result code 0 means success.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;


public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        RegeocodeAddress a = new RegeocodeAddress();
        for (PlaceList.Place place : PlaceList.search("", "", "", p, (int) query.getRadius())) {
            a.pois.add(place.toPoiItem(p.getLatitude(), p.getLongitude()));
        }
        return a;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeAddress address = getFromLocation(query);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRegeocodeSearched(new RegeocodeResult(address), 0);
            }
        });
    }
}
