// Stand-in for the AMap (Gaode) map SDK class com.amap.api.maps.model.MarkerOptions.
package com.amap.api.maps.model;

import java.util.ArrayList;

public final class MarkerOptions {
    LatLng position;
    String title = "";
    ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
    float anchorU = 0.5f, anchorV = 1.0f;
    boolean visible = true;
    boolean draggable;
    boolean gps;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icons.clear();
        if (icon != null) icons.add(icon);
        return this;
    }

    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
    public MarkerOptions visible(boolean visible) { this.visible = visible; return this; }
    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
    /** Whether position is a raw GPS coordinate (the SDK converts it; the stand-in keeps it). */
    public MarkerOptions setGps(boolean gps) { this.gps = gps; return this; }
}
