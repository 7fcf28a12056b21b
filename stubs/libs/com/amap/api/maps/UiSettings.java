// Stand-in for the AMap (Gaode) map SDK class com.amap.api.maps.UiSettings: map controls and
// gestures (the stand-in map view honours the scroll gesture setting).
package com.amap.api.maps;

public final class UiSettings {
    private boolean myLocationButton, zoomControls = true, scaleControls, compass;
    private boolean rotateGestures = true, scrollGestures = true, zoomGestures = true;

    public void setMyLocationButtonEnabled(boolean b) { myLocationButton = b; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public void setZoomControlsEnabled(boolean b) { zoomControls = b; }
    public boolean isZoomControlsEnabled() { return zoomControls; }
    public void setScaleControlsEnabled(boolean b) { scaleControls = b; }
    public boolean isScaleControlsEnabled() { return scaleControls; }
    public void setCompassEnabled(boolean b) { compass = b; }
    public boolean isCompassEnabled() { return compass; }
    public void setRotateGesturesEnabled(boolean b) { rotateGestures = b; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }
    public void setScrollGesturesEnabled(boolean b) { scrollGestures = b; }
    public boolean isScrollGesturesEnabled() { return scrollGestures; }
    public void setZoomGesturesEnabled(boolean b) { zoomGestures = b; }
    public boolean isZoomGesturesEnabled() { return zoomGestures; }

    public void setAllGesturesEnabled(boolean b) {
        rotateGestures = scrollGestures = zoomGestures = b;
    }
}
