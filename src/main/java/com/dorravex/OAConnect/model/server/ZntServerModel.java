/*
 * One service shown on a map or list. Coordinates, text, URLs, distance and profile fields are all
 * strings defaulting to "". Equality covers all 13 string fields but leaves out the item list and
 * index, so reordering or changing items keeps an instance equal. hashCode covers the same 13
 * fields, which keeps the two consistent.
 */
package com.dorravex.OAConnect.model.server;

import java.util.List;

/**
 * @path com.dorravex.OAConnect.model.server.ZntServerModel
 *
 * 服务Model
 */
public class ZntServerModel {

	/**
	 * 服务ID
	 */
	public String sid = "";
	/**
	 * 纬度
	 */
	public String addrLat = "";
	/**
	 * 经度
	 */
	public String addrLon = "";
	/**
	 * 区域
	 */
	public String area = "";
	/**
	 * 标题
	 */
	public String title = "";
	/**
	 * 内容
	 */
	public String content = "";
	/**
	 * 连接
	 */
	public String url = "";
	/**
	 * 图标
	 */
	public String markerIcon = "";
	public String archiveId = "";
	/**
	 * 距离
	 */
	public String distance = "";
	public String sex = "";
	public String description = "";
	public String auth = "";
	/**
	 * 服务列表
	 */
	public List<ZntServerItemModel> Items;
	/**
	 * 下标
	 */
	public int index = 0;

	/**
	 * Coordinates are compared as text. "30.5" and "30.50" therefore make two services unequal
	 * even though they are the same point.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ZntServerModel that = (ZntServerModel) o;

		if (!sid.equals(that.sid)) return false;
		if (!addrLat.equals(that.addrLat)) return false;
		if (!addrLon.equals(that.addrLon)) return false;
		if (!area.equals(that.area)) return false;
		if (!title.equals(that.title)) return false;
		if (!content.equals(that.content)) return false;
		if (!url.equals(that.url)) return false;
		if (!markerIcon.equals(that.markerIcon)) return false;
		if (!distance.equals(that.distance)) return false;
		if (!sex.equals(that.sex)) return false;
		if (!description.equals(that.description)) return false;
		if (!auth.equals(that.auth)) return false;
		return archiveId.equals(that.archiveId);
	}

	/**
	 * Mixes the same 13 fields as equals, each step computing 31 * result + field hash. A null
	 * field throws here.
	 */
	@Override
	public int hashCode() {
		int result = sid.hashCode();
		result = 31 * result + addrLat.hashCode();
		result = 31 * result + addrLon.hashCode();
		result = 31 * result + area.hashCode();
		result = 31 * result + title.hashCode();
		result = 31 * result + content.hashCode();
		result = 31 * result + url.hashCode();
		result = 31 * result + markerIcon.hashCode();
		result = 31 * result + archiveId.hashCode();
		result = 31 * result + distance.hashCode();
		result = 31 * result + sex.hashCode();
		result = 31 * result + description.hashCode();
		result = 31 * result + auth.hashCode();
		return result;
	}
}
