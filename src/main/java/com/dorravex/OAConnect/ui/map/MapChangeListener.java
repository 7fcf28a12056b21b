/*
 * Called by PigMapActivity after each finished camera move; the shown caller always passes true.
 */
package com.dorravex.OAConnect.ui.map;

/**
 * 交易地图镜头移动结束
 */
public interface MapChangeListener {
    void onMapChanged(boolean needRefresh);
}
