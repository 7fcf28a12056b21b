// Stand-in for the AMap (Gaode) map SDK interface com.amap.api.maps.LocationSource: an app-supplied
// source of my-location fixes for the map.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
