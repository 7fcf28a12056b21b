// Stand-in for the AMap (Gaode) map SDK class com.amap.api.maps.model.VisibleRegion: the bounds
// the map view spans.
package com.amap.api.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
