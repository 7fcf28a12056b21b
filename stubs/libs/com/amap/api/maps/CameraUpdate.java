// Stand-in for the AMap (Gaode) map SDK class com.amap.api.maps.CameraUpdate: a camera move,
// made by CameraUpdateFactory and applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Op {
        /** The new camera, from the current one and the map view's size in pixels. */
        CameraPosition apply(CameraPosition current, int width, int height);
    }

    final Op op;

    CameraUpdate(Op op) {
        this.op = op;
    }
}
