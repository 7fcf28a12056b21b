// Stand-in for the AMap (Gaode) map SDK class com.amap.api.maps.UiSettings: map controls and
// gestures.
package com.amap.api.maps;

public final class UiSettings {
    private boolean myLocationButton, zoomControls = true, scaleControls;
    private boolean rotateGestures = true;

    public void setMyLocationButtonEnabled(boolean b) { myLocationButton = b; }
    public void setZoomControlsEnabled(boolean b) { zoomControls = b; }
    public void setScaleControlsEnabled(boolean b) { scaleControls = b; }
    public void setRotateGesturesEnabled(boolean b) { rotateGestures = b; }
}
