/*
 * Carries one located position with its address parts as text, and converts it to and from a flat
 * JSON string. getJsonData writes all six fields under fixed keys, and JsonToModel reads the same
 * keys back into a new instance, so a value written by one comes back unchanged through the other.
 * The two key lists must be changed together. All fields start as "", so an unset location still
 * serializes to six empty entries.
 */
package com.dorravex.OAConnect.model.map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位结果。Longitude and latitude are decimal degrees as text; desc is the address text.
 */
public class LocationInfo {
    /**
     * Coordinates stay as strings; no parsing or range check happens in this class.
     */
    private String longitude = "";
    private String latitude = "";
    private String desc = "";
    private String province = "";
    private String city = "";
    private String district = "";

    /**
     * The location as one JSON object, under the same keys that JsonToModel reads.
     */
    public String getJsonData() throws JSONException {
        // Keys match JsonToModel one for one; a field set to null makes put drop that key, and the
        // reader then turns it back into "".
        JSONObject obj = new JSONObject();
        obj.put("longitude", longitude);
        obj.put("latitude", latitude);
        obj.put("desc", desc);
        obj.put("province", province);
        obj.put("city", city);
        obj.put("district", district);
        return obj.toString();
    }

    /**
     * Reads what getJsonData wrote; a missing key keeps "".
     */
    public static LocationInfo JsonToModel(String jsonData) throws JSONException {
        // Throws JSONException when the text does not parse as a JSON object, for example "[]" or
        // plain words.
        JSONObject obj = new JSONObject(jsonData);
        LocationInfo info = new LocationInfo();
        info.longitude = obj.optString("longitude");
        info.latitude = obj.optString("latitude");
        info.desc = obj.optString("desc");
        info.province = obj.optString("province");
        info.city = obj.optString("city");
        info.district = obj.optString("district");
        return info;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
