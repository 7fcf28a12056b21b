/*
 * Describes one administrative area node: the ids that link it to its parent, its codes, name and
 * rank, and the map position and zoom used to show it. String getters replace values
 * StringUtil.notEmpty rejects: codes and names with "", latitude and longitude with "0", and zoom
 * with "10". The int ids are returned as stored.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

public class dbn_area_Model implements Serializable {
    public int area_id = -1;
    /**
     * Starts at -1, and getparent_id returns it unchanged, so -1 reads back until a parent is
     * assigned.
     */
    public int parent_id = -1;    //父级id
    public String area_code = "";    //行政地区编号
    public String area_name = "";    //地区名称
    public String area_full_code = "";    //唯一编码
    public String axis = "";
    public String rank = "";    //(0为国 1为省 2 为 市 3为县）
    public String area_lat = "";    //纬度
    public String area_lng = "";    //经度
    public String area_zoom = "10";    //地图缩放级别


    public void setarea_id(int area_id) {
        this.area_id = area_id;
    }

    public int getarea_id() {
        return this.area_id;
    }

    public void setparent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getparent_id() {
        return this.parent_id;
    }

    public void setarea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getarea_code() {
        return StringUtil.notEmpty(this.area_code) ? this.area_code : "";
    }

    public void setarea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getarea_name() {
        return StringUtil.notEmpty(this.area_name) ? this.area_name : "";
    }

    public void setarea_full_code(String area_full_code) {
        this.area_full_code = area_full_code;
    }

    public String getarea_full_code() {
        return StringUtil.notEmpty(this.area_full_code) ? this.area_full_code : "";
    }

    public void setaxis(String axis) {
        this.axis = axis;
    }

    public String getaxis() {
        return StringUtil.notEmpty(this.axis) ? this.axis : "";
    }

    public void setrank(String rank) {
        this.rank = rank;
    }

    public String getrank() {
        return StringUtil.notEmpty(this.rank) ? this.rank : "";
    }

    public String getArea_lat() {
        // Latitude and longitude stay strings; an empty value reads as "0", so a caller parsing it
        // with Double.parseDouble gets 0.0 instead of a NumberFormatException.
        return StringUtil.notEmpty(area_lat) ? area_lat : "0";
    }

    public void setArea_lat(String area_lat) {
        this.area_lat = area_lat;
    }

    public String getArea_lng() {
        return StringUtil.notEmpty(area_lng) ? area_lng : "0";
    }

    public void setArea_lng(String area_lng) {
        this.area_lng = area_lng;
    }

    public String getArea_zoom() {
        // The fallback equals the initial "10", so the zoom reads as "10" both before any set and
        // after an empty value is set.
        return StringUtil.notEmpty(area_zoom) ? area_zoom : "10";
    }

    public void setArea_zoom(String area_zoom) {
        this.area_zoom = area_zoom;
    }

}
