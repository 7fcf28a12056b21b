// Stand-in for the AMap (Gaode) services SDK class com.amap.api.services.poisearch.PoiSearch: POI
// search by keyword, category, city and around a centre, answered from the stand-in's PlaceList
// (real distance and keyword filtering) instead of AMap's servers. Result code 0 means success.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String query, String ctgr, String city) {
            this.queryString = query;
            this.category = ctgr;
            this.city = city;
        }

        public String getQueryString() { return queryString; }
        public String getCategory() { return category; }
        public String getCity() { return city; }
        public int getPageSize() { return pageSize; }
        public void setPageSize(int size) { pageSize = size <= 0 ? 20 : size; }
        public int getPageNum() { return pageNum; }
        public void setPageNum(int num) { pageNum = num < 0 ? 0 : num; }

        /** Same search terms, whatever the page. */
        public boolean queryEquals(Query q) {
            return q != null && eq(queryString, q.queryString) && eq(category, q.category) && eq(city, q.city)
                    && pageSize == q.pageSize;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Query && queryEquals((Query) o) && pageNum == ((Query) o).pageNum;
        }

        @Override
        public int hashCode() {
            return (String.valueOf(queryString) + category + city).hashCode() * 31 + pageNum;
        }

        private static boolean eq(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;

        /**
         * The SDK sorts results by distance from the centre when isDistanceSort is true; this stub
         * ignores the flag and keeps whatever order PlaceList.search returns.
         */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.range = radiusInMeters;
        }

        public LatLonPoint getCenter() { return center; }
        public int getRange() { return range; }
    }

    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) { this.bound = bound; }

    /** Searches now and returns the page the query asks for. */
    public PoiResult searchPOI() {
        LatLonPoint center = bound == null ? null : bound.getCenter();
        List<PlaceList.Place> hits = PlaceList.search(query.getQueryString(), query.getCategory(), query.getCity(),
                center, bound == null ? 0 : bound.getRange());
        int size = query.getPageSize();
        int from = query.getPageNum() * size;
        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        for (int i = from; i < hits.size() && i < from + size; i++) {
            PlaceList.Place p = hits.get(i);
            page.add(center == null ? p.toPoiItem(p.lat, p.lng) : p.toPoiItem(center.getLatitude(), center.getLongitude()));
        }
        // The answer carries a copy of the query, as the SDK's does; callers compare it with equals.
        Query q = new Query(query.getQueryString(), query.getCategory(), query.getCity());
        q.setPageSize(query.getPageSize());
        q.setPageNum(query.getPageNum());
        return new PoiResult(q, page, (hits.size() + size - 1) / size);
    }

    /** Searches and answers the listener on the main thread. */
    public void searchPOIAsyn() {
        final PoiResult result = searchPOI();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPoiSearched(result, 0);
            }
        });
    }
}
