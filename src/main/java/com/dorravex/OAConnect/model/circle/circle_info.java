/*
 * Holds one circle category: its key, name, subtitle, image URL, date and an isadd flag string
 * that starts at "0". Every setter except setIsadd returns the object, so calls can be chained.
 * Identity comes from circleid alone.
 */
package com.dorravex.OAConnect.model.circle;

import java.io.Serializable;

/**
 * 圈子类别
 */
public class circle_info implements Serializable {
    private int id = 0;
    private String circleid = "";
    private String circlename = "";
    private String subtitle = "";
    private String imgUrl = "";
    private String date = "";
    private String isadd = "0";
    
    public String getIsadd() {
		return isadd;
	}

	public void setIsadd(String isadd) {
		this.isadd = isadd;
	}

	public circle_info() {

    }

    public int getId() {
        return id;
    }

    public circle_info setId(int id) {
        this.id = id;
        return this;
    }

    public String getCircleid() {
        return circleid;
    }

    public circle_info setCircleid(String circleid) {
        this.circleid = circleid;
        return this;
    }

    public String getCirclename() {
        return circlename;
    }

    public circle_info setCirclename(String circlename) {
        this.circlename = circlename;
        return this;
    }

    public String getDate() {
        return date;
    }

    public circle_info setDate(String date) {
        this.date = date;
        return this;
    }

    public String getImgUrl() {
        // An empty URL comes back as the four-letter text "null", not as an empty string or a null
        // reference, so a caller that tests for an empty string will not see the empty case.
        return imgUrl.equals("") ? "null" : imgUrl;
    }

    public circle_info setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public circle_info setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    /**
     * Two objects are equal when they have the same class and the same circleid; id, name and
     * every other field are ignored. circleid must not be null, since both equals and hashCode
     * call methods on it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        circle_info that = (circle_info) o;

        return circleid.equals(that.circleid);

    }

    @Override
    public int hashCode() {
        return circleid.hashCode();
    }
}
