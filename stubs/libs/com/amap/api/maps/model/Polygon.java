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
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<LatLng>(points); changed(); }
    public float getStrokeWidth() { return strokeWidth; }
    public void setStrokeWidth(float w) { strokeWidth = w; changed(); }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int c) { strokeColor = c; changed(); }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int c) { fillColor = c; changed(); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; changed(); }

    public void remove() {
        owner.remove(this);
        changed();
    }

    /** Whether the point lies inside the outline (ray casting). */
    public boolean contains(LatLng p) {
        boolean in = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i), b = points.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                in = !in;
            }
        }
        return in;
    }
}
