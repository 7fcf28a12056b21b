/*
 * Builds map marker window views from a point and a boolean state.
 */
package com.dorravex.OAConnect.ui.server.map;

import android.view.View;

public interface MarkerInfoWindowAdapter {

    View getInfoWindow(Object object, boolean state);

    View getInfoContents();
}
