// Stand-in for the AMap (Gaode) services SDK class com.amap.api.services.core.PoiItem: one point of
// interest of a POI search or reverse geocode (here from the stand-in's PlaceList).
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private String provinceName = "";
    private String cityName = "";
    private String adName = "";
    private String typeDes = "";
    private String tel = "";
    private int distance = -1;

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    public LatLonPoint getLatLonPoint() { return latLonPoint; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public String getProvinceName() { return provinceName; }
    public void setProvinceName(String provinceName) { this.provinceName = provinceName; }
    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }
    /**
     * The SDK's PoiItem also has getters for these values (getAdName, getTypeDes, getTel,
     * getDistance) and getPoiId; this stub has none of them, so the values it stores here cannot
     * be read back.
     */
    public void setAdName(String adName) { this.adName = adName; }
    public void setTypeDes(String typeDes) { this.typeDes = typeDes; }
    public void setTel(String tel) { this.tel = tel; }
    public void setDistance(int distance) { this.distance = distance; }

    @Override
    public boolean equals(Object o) {
        return o instanceof PoiItem && poiId != null && poiId.equals(((PoiItem) o).poiId);
    }

    @Override
    public int hashCode() {
        return poiId == null ? 0 : poiId.hashCode();
    }

    @Override
    public String toString() {
        return title;
    }
}
