// Stand-in for the AMap (Gaode) map SDK class com.amap.api.maps.model.Polygon: an outlined, filled
// area drawn on the stand-in map view.
package com.amap.api.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<?> owner;
    private final View view;
    private List<LatLng> points;
    private float strokeWidth;
    private int strokeColor, fillColor;
    private boolean visible;

    /** Made by AMap.addPolygon: owner is the map's polygon list, view the map view to redraw. */
    public Polygon(PolygonOptions o, List<?> owner, View view) {
        this.owner = owner;
        this.view = view;
        points = new ArrayList<LatLng>(o.points);
        strokeWidth = o.strokeWidth;
        strokeColor = o.strokeColor;
        fillColor = o.fillColor;
        visible = o.visible;
    }

    private void changed() {
        if (view != null) view.postInvalidate();
    }

    public List<LatLng> getPoints() { return points; }
    public float getStrokeWidth() { return strokeWidth; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public boolean isVisible() { return visible; }

    public void remove() {
        owner.remove(this);
        changed();
    }
}
