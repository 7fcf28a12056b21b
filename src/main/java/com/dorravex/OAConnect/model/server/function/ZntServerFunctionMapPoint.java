/*
 * Describes one map point with its ids, coordinates as text, bubble text, marker images, link and
 * click behaviour, together with state used while drawing. The drawing fields (state, index, size,
 * infoPostion, quadrant) sit beside the server fields but take no part in equality. equals and
 * hashCode use only sid and id, so copies of one point from two replies match, and a set holds
 * them once.
 */
package com.dorravex.OAConnect.model.server.function;

import java.util.ArrayList;

/**
 * 智能通地图上的一个点（090001 的 pointList 项）。clickType -1 does nothing, 1 loads the point's
 * detail (090002 with id, sid and origin), 2 opens url. tips is the bubble text, icon and head the
 * marker images. state, index, size, infoPostion and quadrant are set while the markers are drawn.
 * Two points are equal when sid and id are equal.
 */
public class ZntServerFunctionMapPoint {
    private String id = "";
    private String sid = "";
    private String origin = "";
    private String lat = "";
    private String lng = "";
    private String tips = "";
    private String icon = "";
    private String head = "";
    private String url = "";
    /**
     * Defaults to 1, so a point whose data never sets clickType loads its detail when clicked.
     */
    private int clickType = 1;
    /**
     * Starts false; nothing in this class sets it apart from setState.
     */
    private boolean state = false;
    private int index;
    private int size;
    /**
     * Starts as an empty list, and getInfoPostion returns this same list, so callers who add to it
     * change the point.
     */
    private ArrayList<Integer> infoPostion = new ArrayList<Integer>();
    private int quadrant;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ZntServerFunctionMapPoint)) {
            return false;
        }
        ZntServerFunctionMapPoint other = (ZntServerFunctionMapPoint) o;
        // Both sid and id must match, each compared null-safely so that null matches only null.
        return (sid == null ? other.sid == null : sid.equals(other.sid))
                && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        // Combines the two hashes with the factor 31, consistent with equals; when sid and id are
        // both null the hash is 0.
        return (sid == null ? 0 : sid.hashCode()) * 31 + (id == null ? 0 : id.hashCode());
    }

    public String getId() {
        return id;
    }

    /**
     * Changing id or sid changes the hash, so set them before the point goes into a hash-based
     * collection.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public ArrayList<Integer> getInfoPostion() {
        return infoPostion;
    }

    public void setInfoPostion(ArrayList<Integer> infoPostion) {
        this.infoPostion = infoPostion;
    }

    public int getQuadrant() {
        return quadrant;
    }

    public void setQuadrant(int quadrant) {
        this.quadrant = quadrant;
    }
}
