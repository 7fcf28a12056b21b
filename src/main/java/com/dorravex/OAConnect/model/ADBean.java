/*
 * Parcelable holder for an ad's title, image path and link, written and read in that same order;
 * changing the order on only one side mixes up the fields.
 */
package com.dorravex.OAConnect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * desc: 包装广告的实体类
 */
public class ADBean implements Parcelable
{
	
	public String title;// 广告标题
	public String imagePath;// 广告图片路径
	public String linkUrl;// 链接地址
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Nulls are written as "", so an ADBean with a null field comes back from a parcel with an
		// empty string in that field.
		dest.writeString(title == null ? "" : title);
		dest.writeString(imagePath == null ? "" : imagePath);
		dest.writeString(linkUrl == null ? "" : linkUrl);
	}
	
	public ADBean(Parcel source)
	{
		title = source.readString();
		imagePath = source.readString();
		linkUrl = source.readString();
	}
	
	public ADBean(String title, String imagePath, String linkUrl)
	{
		super();
		this.title = title;
		this.imagePath = imagePath;
		this.linkUrl = linkUrl;
	}
	
	/**
	 * A raw Creator whose overrides delegate to readBean and newBeanArray, which return typed
	 * ADBean values.
	 */
	public static final Creator<ADBean> CREATOR = new Creator()
	{
		@Override
		public Object createFromParcel(Parcel source)
		{
			return readBean(source);
		}
		
		@Override
		public Object[] newArray(int size)
		{
			return newBeanArray(size);
		}
		
		public ADBean readBean(Parcel source)
		{
			return new ADBean(source);
		}
		
		public ADBean[] newBeanArray(int size)
		{
			return new ADBean[size];
		}
	};
	
}
