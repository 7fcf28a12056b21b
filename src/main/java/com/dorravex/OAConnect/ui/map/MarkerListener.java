/*
 * Receives PigMapActivity's marker taps and empty-map taps, after selectedMarker is updated.
 */
package com.dorravex.OAConnect.ui.map;

import com.amap.api.maps.model.Marker;

/**
 * 交易地图标记点击，以及点击地图空白处
 */
public interface MarkerListener {
    void onMarkerClick(Marker marker);

    void onMapClick();
}
