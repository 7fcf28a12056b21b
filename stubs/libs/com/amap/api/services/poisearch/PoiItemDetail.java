// Stand-in for the AMap (Gaode) services SDK class com.amap.api.services.poisearch.PoiItemDetail:
// a POI with its details, passed to OnPoiSearchListener.onPoiItemDetailSearched.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {
    public PoiItemDetail(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        super(poiId, latLonPoint, title, snippet);
    }
}
