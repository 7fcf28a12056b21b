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
    private String snippet;
    private ArrayList<BitmapDescriptor> icons;
    private float anchorU, anchorV;
    private boolean visible;
    private boolean infoWindowShown;
    private Object object;
    private float zIndex;

    /** Made by AMap.addMarker: owner is the map's marker list, view the map view to redraw. */
    public Marker(MarkerOptions o, List<?> owner, View view) {
        this.owner = owner;
        this.view = view;
        position = o.position;
        title = o.title;
        snippet = o.snippet;
        icons = new ArrayList<BitmapDescriptor>(o.icons);
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        visible = o.visible;
        zIndex = o.zIndex;
    }

    private void changed() {
        if (view != null) view.postInvalidate();
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; changed(); }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; changed(); }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; changed(); }

    public void setIcon(BitmapDescriptor icon) {
        icons = new ArrayList<BitmapDescriptor>();
        if (icon != null) icons.add(icon);
        changed();
    }

    public void setIcons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons == null ? new ArrayList<BitmapDescriptor>() : icons;
        changed();
    }

    /** The marker's own icon list (the caller may clear it). */
    public ArrayList<BitmapDescriptor> getIcons() { return icons; }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; changed(); }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; changed(); }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; changed(); }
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
