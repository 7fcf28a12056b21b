// Stand-in data for the AMap (Gaode) SDK stand-in: the small place list that its location client,
// geocode search and POI search answer from, instead of AMap's servers. Not an AMap SDK class.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Location, geocode and POI lookups are answered from the fixed rows below. all() parses them once
 * into Place objects. nearest() and search() filter and rank those places by great-circle
 * distance. settingPositions() reads the oaconnect.location system property to give the positions
 * a location fix reports.
 */
public final class PlaceList {

    /** Where the location client is when the setting oaconnect.location is not set (王府井百货大楼). */
    public static final double DEFAULT_LAT = 39.914430;
    public static final double DEFAULT_LNG = 116.410310;

    // name | type | lat | lng | province | city | district | address | tel
    private static final String[] ROWS = {
            "天安门广场|风景名胜;风景名胜;国家级景点|39.903740|116.397827|北京市|北京市|东城区|东长安街|",
            "故宫博物院|风景名胜;风景名胜;世界遗产|39.916345|116.397155|北京市|北京市|东城区|景山前街4号|010-85007421",
            "中山公园|风景名胜;公园广场;公园|39.911500|116.395000|北京市|北京市|东城区|中华路4号|010-66055431",
            "国家大剧院|科教文化服务;文化宫;剧场|39.903500|116.389500|北京市|北京市|西城区|西长安街2号|010-66550000",
            "景山公园|风景名胜;公园广场;公园|39.925000|116.396500|北京市|北京市|西城区|景山西街44号|010-64038098",
            "王府井百货大楼|购物服务;商场;购物中心|39.914430|116.410310|北京市|北京市|东城区|王府井大街255号|010-65126677",
            "东方新天地|购物服务;商场;购物中心|39.909700|116.414000|北京市|北京市|东城区|东长安街1号|010-85186363",
            "北京饭店|住宿服务;宾馆酒店;五星级宾馆|39.910600|116.409700|北京市|北京市|东城区|东长安街33号|010-65137766",
            "北京协和医院|医疗保健服务;综合医院;三级甲等医院|39.912000|116.417000|北京市|北京市|东城区|帅府园1号|010-69156114",
            "全聚德(前门店)|餐饮服务;中餐厅;北京菜|39.898660|116.397900|北京市|北京市|东城区|前门大街30号|010-67011379",
            "庆丰包子铺(前门店)|餐饮服务;快餐厅;快餐厅|39.899500|116.398500|北京市|北京市|东城区|前门大街88号|",
            "东来顺(王府井店)|餐饮服务;中餐厅;火锅店|39.913600|116.411100|北京市|北京市|东城区|王府井大街198号|010-65139661",
            "四季民福烤鸭店(故宫店)|餐饮服务;中餐厅;北京菜|39.918300|116.404400|北京市|北京市|东城区|南池子大街11号|010-65267988",
            "麦当劳(王府井店)|餐饮服务;快餐厅;麦当劳|39.911700|116.410500|北京市|北京市|东城区|王府井大街138号|010-65120180",
            "肯德基(东单店)|餐饮服务;快餐厅;肯德基|39.908700|116.418000|北京市|北京市|东城区|东单北大街1号|010-65136612",
            "南池子小区|商务住宅;住宅区;住宅小区|39.912500|116.404000|北京市|北京市|东城区|南池子大街|",
            "北池子社区|商务住宅;住宅区;住宅小区|39.919000|116.404000|北京市|北京市|东城区|北池子大街|",
            "东华门小区|商务住宅;住宅区;住宅小区|39.915000|116.407000|北京市|北京市|东城区|东华门大街|",
            "王府井大厦|商务住宅;楼宇;商务写字楼|39.914800|116.411500|北京市|北京市|东城区|王府井大街253号|",
            "东方广场写字楼|商务住宅;楼宇;商务写字楼|39.908500|116.412500|北京市|北京市|东城区|东长安街1号|",
            "二七纪念塔|风景名胜;风景名胜;纪念馆|34.753000|113.666000|河南省|郑州市|二七区|二七广场|",
            "郑州东站|交通设施服务;火车站;火车站|34.760000|113.778000|河南省|郑州市|金水区|心怡路|",
            "郑州市农产品批发市场|购物服务;综合市场;农副产品市场|34.715000|113.640000|河南省|郑州市|中原区|陇海西路|",
            "南阳人民公园|风景名胜;公园广场;公园|32.999000|112.529000|河南省|南阳市|卧龙区|人民路|",
            "石家庄站|交通设施服务;火车站;火车站|38.010000|114.480000|河北省|石家庄市|桥西区|中华南大街|",
            "趵突泉|风景名胜;风景名胜;国家级景点|36.661000|117.015000|山东省|济南市|历下区|趵突泉南路1号|",
            "宽窄巷子|风景名胜;风景名胜;旅游景点|30.664000|104.055000|四川省|成都市|青羊区|长顺上街|",
            "长沙火车站|交通设施服务;火车站;火车站|28.194000|113.013000|湖南省|长沙市|芙蓉区|车站北路|",
    };

    /** One place of the list. */
    public static final class Place {
        public final String name, type, province, city, district, address, tel;
        public final double lat, lng;

        Place(String[] f) {
            name = f[0]; type = f[1];
            lat = Double.parseDouble(f[2]); lng = Double.parseDouble(f[3]);
            province = f[4]; city = f[5]; district = f[6]; address = f[7];
            tel = f.length > 8 ? f[8] : "";
        }

        /** Full address as AMap writes it, e.g. 北京市东城区王府井大街255号. */
        public String fullAddress() {
            return (province.equals(city) ? "" : province) + city + district + address;
        }

        public PoiItem toPoiItem(double fromLat, double fromLng) {
            PoiItem item = new PoiItem(Integer.toHexString(name.hashCode()), new LatLonPoint(lat, lng), name, address);
            item.setProvinceName(province);
            item.setCityName(city);
            item.setAdName(district);
            item.setTypeDes(type);
            item.setTel(tel);
            // The distance is the rounded great-circle metres from the given point, worked out
            // here rather than returned by a search service.
            item.setDistance((int) Math.round(distance(fromLat, fromLng, lat, lng)));
            return item;
        }
    }

    private static List<Place> places;

    public static synchronized List<Place> all() {
        if (places == null) {
            places = new ArrayList<Place>();
            for (String row : ROWS) {
                places.add(new Place(row.split("\\|", -1)));
            }
        }
        return places;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371008.8;
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestD = Double.MAX_VALUE;
        for (Place p : all()) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /**
     * Places that match: keyword (in name, address or type; empty = any), categories ("a|b", a place
     * matches when its type contains one; empty = any), city (empty = any), and, when center is not
     * null, within radius metres of it. Sorted by distance from center (or list order without one).
     */
    public static List<Place> search(String keyword, String categories, String city,
                                     final LatLonPoint center, int radius) {
        List<Place> out = new ArrayList<Place>();
        for (Place p : all()) {
            if (keyword != null && keyword.trim().length() > 0) {
                String k = keyword.trim();
                if (!p.name.contains(k) && !p.address.contains(k) && !p.type.contains(k)) continue;
            }
            if (categories != null && categories.trim().length() > 0) {
                boolean hit = false;
                for (String c : categories.split("\\|")) {
                    if (c.trim().length() > 0 && p.type.contains(c.trim())) hit = true;
                }
                if (!hit) continue;
            }
            // The city filter applies only when no center is given; with a center, only the radius
            // limits the results. A place passes when its city contains the text, when the text
            // contains its city with 市 removed, or when its province contains the text.
            if (center == null && city != null && city.trim().length() > 0) {
                String c = city.trim();
                if (!p.city.contains(c) && !c.contains(p.city.replace("市", "")) && !p.province.contains(c)) continue;
            }
            if (center != null && distance(center.getLatitude(), center.getLongitude(), p.lat, p.lng) > radius) continue;
            out.add(p);
        }
        if (center != null) {
            Collections.sort(out, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Double.compare(distance(center.getLatitude(), center.getLongitude(), a.lat, a.lng),
                            distance(center.getLatitude(), center.getLongitude(), b.lat, b.lng));
                }
            });
        }
        return out;
    }

    /**
     * The position(s) the setting gives: system property oaconnect.location = "lat,lng", or several
     * "lat,lng;lat,lng;..." that continuous location walks through one per fix. Unset: the default
     * place. "none": no fix (null).
     */
    public static List<double[]> settingPositions() {
        String v = System.getProperty("oaconnect.location");
        List<double[]> out = new ArrayList<double[]>();
        if (v == null || v.trim().length() == 0) {
            out.add(new double[]{DEFAULT_LAT, DEFAULT_LNG});
            return out;
        }
        if (v.trim().equalsIgnoreCase("none")) {
            return null;
        }
        // Any part that is not exactly two comma-separated numbers is skipped. If no part is left,
        // the result is null, the same as for "none".
        for (String part : v.split(";")) {
            String[] ll = part.split(",");
            if (ll.length != 2) continue;
            try {
                out.add(new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())});
            } catch (NumberFormatException ignored) {
            }
        }
        return out.isEmpty() ? null : out;
    }

    private PlaceList() {
    }
}
