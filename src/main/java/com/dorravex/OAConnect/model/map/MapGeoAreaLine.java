/*
 * Holds one directed segment between two map points and gives it value equality, so segments can
 * be compared, found in lists or used as hash keys.
 */
package com.dorravex.OAConnect.model.map;

/**
 * 测亩时两个相邻点连成的一段边。Two segments are equal when their start and end points are equal.
 */
public class MapGeoAreaLine {
    private MapLatLng startPoint;
    private MapLatLng endPoint;

    public MapLatLng getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(MapLatLng startPoint) {
        this.startPoint = startPoint;
    }

    public MapLatLng getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(MapLatLng endPoint) {
        this.endPoint = endPoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MapGeoAreaLine)) {
            return false;
        }
        MapGeoAreaLine other = (MapGeoAreaLine) o;
        // Order matters: a segment from A to B is not equal to one from B to A; a null endpoint
        // matches only another null.
        return (startPoint == null ? other.startPoint == null : startPoint.equals(other.startPoint))
                && (endPoint == null ? other.endPoint == null : endPoint.equals(other.endPoint));
    }

    @Override
    public int hashCode() {
        // Combines both endpoint hashes the same way equals compares them, so equal segments hash
        // alike; a null point counts as 0.
        return (startPoint == null ? 0 : startPoint.hashCode()) * 31 + (endPoint == null ? 0 : endPoint.hashCode());
    }
}
