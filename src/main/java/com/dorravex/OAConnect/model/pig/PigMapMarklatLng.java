/*
 * Pairs a latitude and longitude with an optional map Marker. Equality and hashing use only the
 * two coordinates, so a point with a marker matches the same point without one.
 */
package com.dorravex.OAConnect.model.pig;

import com.amap.api.maps.model.Marker;

/**
 * 经纬度的实体类
 * 
 */
public class PigMapMarklatLng {

	public double latitude;
	public double longitude;
	public Marker marker;

	public PigMapMarklatLng(double latitude, double longitude, Marker marker) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.marker = marker;
	}

	/**
	 * Leaves marker null for a plain coordinate, for example as a lookup key.
	 */
	public PigMapMarklatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.marker = null;
	}

	/**
	 * Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches the
	 * bit patterns that hashCode uses.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PigMapMarklatLng that = (PigMapMarklatLng) o;

		if (Double.compare(that.latitude, latitude) != 0) return false;
		return Double.compare(that.longitude, longitude) == 0;
	}

	/**
	 * Folds each double's 64 bits into 32 by XOR of the high and low halves. It then combines
	 * latitude and longitude as 31 * first + second.
	 */
	@Override
	public int hashCode() {
		int result;
		long temp;
		temp = Double.doubleToLongBits(latitude);
		result = (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
}
