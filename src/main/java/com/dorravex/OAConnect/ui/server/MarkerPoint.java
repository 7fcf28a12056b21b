/*
 * Holds a latitude and longitude pair with an optional map marker, which starts as null until one
 * is assigned.
 */
package com.dorravex.OAConnect.ui.server;

import com.amap.api.maps.model.Marker;

public class MarkerPoint {

	public double latitude;
	public double longitude;
	public Marker marker;
	
	public MarkerPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude=longitude;
		this.marker=null;
	}
	
}
