/*
 * An immutable point with value equality on its two coordinates.
 */
package com.dorravex.OAConnect.model.map;

/**
 * 地图上的一个点（纬度、经度）。Two points are equal when both coordinates are equal.
 */
public class MapLatLng {
    public final double latitude;
    public final double longitude;

    public MapLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MapLatLng)) {
            return false;
        }
        MapLatLng other = (MapLatLng) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit-based hash below.
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        // Folds the 64-bit mix into an int by XOR of its high and low halves.
        return (int) (bits ^ (bits >>> 32));
    }
}
