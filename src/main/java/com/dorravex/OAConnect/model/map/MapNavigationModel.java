/*
 * Holds the inputs of one navigation request, filled through setters before it is handed on. Start
 * and end are stored as separate latitude and longitude doubles, alongside the end point's label
 * and the chosen navigation type.
 */
package com.dorravex.OAConnect.model.map;

import com.dorravex.OAConnect.data.MapNavigationTypeEnum;

/**
 * 导航参数：起点、终点（高德坐标）、终点名称和导航方式
 */
public class MapNavigationModel {
    /**
     * All four coordinates default to 0.0, so an unset point cannot be told apart from a real one
     * at 0,0.
     */
    private double startlat;
    private double startlon;
    private double endlat;
    private double endlon;
    /**
     * Starts as "" so the getter returns non-null until it is set to null.
     */
    private String describle = "";
    /**
     * Null until set; readers must handle a missing type.
     */
    private MapNavigationTypeEnum mapNavigationTypeEnum;

    public double getStartlat() {
        return startlat;
    }

    public void setStartlat(double startlat) {
        this.startlat = startlat;
    }

    public double getStartlon() {
        return startlon;
    }

    public void setStartlon(double startlon) {
        this.startlon = startlon;
    }

    public double getEndlat() {
        return endlat;
    }

    public void setEndlat(double endlat) {
        this.endlat = endlat;
    }

    public double getEndlon() {
        return endlon;
    }

    public void setEndlon(double endlon) {
        this.endlon = endlon;
    }

    public String getDescrible() {
        return describle;
    }

    public void setDescrible(String describle) {
        this.describle = describle;
    }

    public MapNavigationTypeEnum getMapNavigationTypeEnum() {
        return mapNavigationTypeEnum;
    }

    public void setMapNavigationTypeEnum(MapNavigationTypeEnum mapNavigationTypeEnum) {
        this.mapNavigationTypeEnum = mapNavigationTypeEnum;
    }
}
