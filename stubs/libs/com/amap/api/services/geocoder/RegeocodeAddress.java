// Stand-in for the AMap (Gaode) services SDK class com.amap.api.services.geocoder.RegeocodeAddress:
// what a reverse geocode found around a point (here the places of the stand-in's PlaceList within
// the query's radius).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
    final List<PoiItem> pois = new ArrayList<PoiItem>();

    /** POIs within the query's radius, nearest first. */
    public List<PoiItem> getPois() {
        return pois;
    }
}
