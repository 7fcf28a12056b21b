/*
 * Represents one place row in a location list, built fully through its constructors and then read
 * only through getters. It also defines the key names used to pass a chosen place's fields along.
 * The short constructor leaves province, city and country as "", and the long one chains to it and
 * then overwrites them.
 */
package com.dorravex.OAConnect.model.map;

import com.amap.api.services.core.LatLonPoint;

/**
 * 地点列表项（选择位置、标注位置）：坐标、名称、补充说明和所在省市区县。The xxxName constants are the
 * extra keys a chosen place is returned under. Two items are equal when title and snippet are.
 */
public class MapPoiItem {
    /**
     * These six keys are shared names; whoever sends a chosen place and whoever reads it must use
     * the same constants.
     */
    public static final String provinceName = "poi_province";
    public static final String cityName = "poi_city";
    public static final String countryName = "poi_country";
    public static final String addressName = "poi_address";
    public static final String latName = "poi_lat";
    public static final String lonName = "poi_lon";

    private String id;
    private LatLonPoint latLonPoint;
    private String title;
    private String snippet;
    /**
     * Fixed at construction; no setter in this class changes it.
     */
    private boolean check;
    private String province = "";
    private String city = "";
    private String country = ""; // 区县

    public MapPoiItem(String id, LatLonPoint latLonPoint, String title, String snippet, boolean check) {
        this.id = id;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.check = check;
    }

    public MapPoiItem(String id, LatLonPoint latLonPoint, String title, String snippet, boolean check,
                      String province, String city, String country) {
        // Chaining first keeps a single place for the common fields; the region fields are then
        // overwritten, possibly with null.
        this(id, latLonPoint, title, snippet, check);
        this.province = province;
        this.city = city;
        this.country = country;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isCheck() {
        return check;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    /**
     * 地址文字：the title, which holds the whole address for a marked place.
     */
    public String getAddress() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MapPoiItem)) {
            return false;
        }
        MapPoiItem other = (MapPoiItem) o;
        // id, point and check are ignored: two rows at different coordinates with the same title
        // and snippet are equal, so list lookups treat them as one.
        return (title == null ? other.title == null : title.equals(other.title))
                && (snippet == null ? other.snippet == null : snippet.equals(other.snippet));
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal items hash alike; a null field counts
        // as 0.
        return (title == null ? 0 : title.hashCode()) * 31 + (snippet == null ? 0 : snippet.hashCode());
    }
}
