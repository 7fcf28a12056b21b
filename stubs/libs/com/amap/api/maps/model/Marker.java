// Stand-in for the AMap (Gaode) map SDK class com.amap.api.maps.model.Marker: a point drawn on the
// stand-in map view (its icon, or a plain pin without one; the title above it while its info
// window is shown).
package com.amap.api.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Marker {
    private static int nextId;

    private final String id = "Marker" + (nextId++);
    private final List<?> owner;
    private final View view;
    private LatLng position;
    private String title;
    private ArrayList<BitmapDescriptor> icons;
    private float anchorU, anchorV;
    private boolean visible;
    private boolean infoWindowShown;
    private Object object;

    /** Made by AMap.addMarker: owner is the map's marker list, view the map view to redraw. */
    public Marker(MarkerOptions o, List<?> owner, View view) {
        this.owner = owner;
        this.view = view;
        position = o.position;
        title = o.title;
        icons = new ArrayList<BitmapDescriptor>(o.icons);
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        visible = o.visible;
    }

    private void changed() {
        if (view != null) view.postInvalidate();
    }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }

    public void setIcon(BitmapDescriptor icon) {
        icons = new ArrayList<BitmapDescriptor>();
        if (icon != null) icons.add(icon);
        changed();
    }

    /** The marker's own icon list (the caller may clear it). */
    public ArrayList<BitmapDescriptor> getIcons() { return icons; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public boolean isVisible() { return visible; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }
    public void showInfoWindow() { infoWindowShown = true; changed(); }
    public void hideInfoWindow() { infoWindowShown = false; changed(); }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() {
        owner.remove(this);
        changed();
    }

    public void destroy() {
        remove();
        icons = new ArrayList<BitmapDescriptor>();
        object = null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && id.equals(((Marker) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
