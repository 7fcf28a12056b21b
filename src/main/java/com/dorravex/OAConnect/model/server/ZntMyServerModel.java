/*
 * Holds one service record of the current user: owner identity, contact, description, location and
 * time, rating flags and score, and the lists of pictures, service items and appraisals. String
 * fields start empty, so their getters return non-null text until a setter stores null. The three
 * lists start null and are filled by their setters. The class is Serializable with a fixed version
 * id, so it can travel as Java serialized data, and each element it holds must be serializable
 * too.
 */
package com.dorravex.OAConnect.model.server;

import com.dorravex.OAConnect.model.appraise.AppraiseInfo;
import java.io.Serializable;
import java.util.List;

/**
 * 我的服务（服务详情）。area is an area code; country holds the district. The lists stay null until
 * the detail is read.
 */
public class ZntMyServerModel implements Serializable {
    /**
     * Kept at 1 so serialized copies stay readable after fields are added or removed; changing it
     * makes copies written earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String sid = "";
    private String jid = "";
    private String archiveId = "";
    private String headIcon = "";
    private String nickName = "";
    private String phoneno = "";
    private String area = "";
    private String contact = "";
    private String desc = "";
    private String datetime = "";
    private String address = "";
    private String province = "";
    private String city = "";
    private String country = "";
    private String latitude = "";
    private String longitude = "";
    /**
     * Public, so callers can write it directly as well as through setAppraised; both paths change
     * the same field, and it starts false.
     */
    public boolean isAppraised = false;
    /**
     * Left at 0 until setScore is called.
     */
    private float score;
    /**
     * Starts false; read through isMore and written through setMore.
     */
    private boolean isMore = false;
    /**
     * Null until setImgList is called; each entry is one picture set with big and small URLs.
     */
    private List<ZntMyServerImageModel> imgList;
    /**
     * Null until setItems is called; items compare by id only, so two entries with the same id
     * count as equal.
     */
    private List<ZntServerTypeItemModel> items;
    /**
     * Null until setAppraises is called, so check it before iterating.
     */
    private List<AppraiseInfo> appraises;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getArchiveId() {
        return archiveId;
    }

    public void setArchiveId(String archiveId) {
        this.archiveId = archiveId;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneno() {
        return phoneno;
    }

    public void setPhoneno(String phoneno) {
        this.phoneno = phoneno;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public boolean isAppraised() {
        return isAppraised;
    }

    /**
     * Writes the same public field that callers can also set directly.
     */
    public void setAppraised(boolean isAppraised) {
        this.isAppraised = isAppraised;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean isMore) {
        this.isMore = isMore;
    }

    public List<ZntMyServerImageModel> getImgList() {
        return imgList;
    }

    public void setImgList(List<ZntMyServerImageModel> imgList) {
        this.imgList = imgList;
    }

    public List<ZntServerTypeItemModel> getItems() {
        return items;
    }

    public void setItems(List<ZntServerTypeItemModel> items) {
        this.items = items;
    }

    public List<AppraiseInfo> getAppraises() {
        return appraises;
    }

    public void setAppraises(List<AppraiseInfo> appraises) {
        this.appraises = appraises;
    }
}
