/*
 * Describes one market item (image URL, id, title, link) and lets Android pass it between
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the four
 * strings in the same order, because a Parcel is read back sequentially. CREATOR rebuilds
 * instances through that constructor.
 */
package com.dorravex.OAConnect.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MarketInfo implements Parcelable {

    /**
     * 图片路径
     */
    public String imgUrl;

    /**
     * 信息id
     */
    public String infoId;

    public String infoTitle;

    /**
     * 链接地址
     */
    public String linkUrl;

    public MarketInfo(String imgUrl, String infoId, String infoTitle, String linkUrl) {
        this.imgUrl = imgUrl;
        this.infoId = infoId;
        this.infoTitle = infoTitle;
        this.linkUrl = linkUrl;
    }

    public MarketInfo(Parcel source) {
        imgUrl = source.readString();
        infoId = source.readString();
        infoTitle = source.readString();
        linkUrl = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls are written as "", so an item that had a null field comes back from the parcel
        // with "" in that place, never null.
        dest.writeString(imgUrl == null ? "" : imgUrl);
        dest.writeString(infoId == null ? "" : infoId);
        dest.writeString(infoTitle == null ? "" : infoTitle);
        dest.writeString(linkUrl == null ? "" : linkUrl);
    }

    public static final Creator<MarketInfo> CREATOR = new Creator<MarketInfo>() {

        @Override
        public MarketInfo createFromParcel(Parcel source) {
            return new MarketInfo(source);
        }

        @Override
        public MarketInfo[] newArray(int size) {
            return new MarketInfo[size];
        }
    };


}
