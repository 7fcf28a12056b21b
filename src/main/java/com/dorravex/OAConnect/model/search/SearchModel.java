/*
 * One row of search suggestions: a group heading, a data item, or a link to a service. String
 * getters turn empty values into "", and the title getter also trims. The pinyin getters derive
 * spellings from the raw title through HanYuPinYinUtility. Rows are identified by group plus data
 * ID only. Whether an icon shows depends on both the image path and the showIcon flag.
 */
package com.dorravex.OAConnect.model.search;

import android.text.TextUtils;

import com.dorravex.OAConnect.util.HanYuPinYinUtility;
import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

/**
 * @path com.dorravex.OAConnect.model.search.SearchModel
 *
 * 查询结果提示 Model
 */

public class SearchModel implements Serializable {

	/**
	 * 分组名称
	 */
	private String group = "";
	/**
	 * 标题
	 */
	private String title = "";

	private String content = "";
	private String content_tips = "";
	/**
	 * 头像
	 */
	private String imagePath = "";
	/**
	 * 数据ID
	 */
	private String dataid = "";

	private String desc = "";

	/**
	 * 该项数据条数
	 */
	private int number = 0;
	/**
	 * 该项标题
	 */
	private int isTitle = 0;

	/**
	 * Integer ID kept apart from dataid, which is the key used for equality.
	 */
	private int msgID = 0;

	/**
	 * Has no default. getGroup_authType reports "0" while it is null or empty.
	 */
	private String group_authType;

	private String ServerUrl = "";
	/**
	 * 是否是指向服务
	 */
	private int isServer = 0;
	private String seeMoreData = "";

	private String clickUrl = "";

	/**
	 * 是否需要显示icon
	 */
	private boolean showIcon = true;

	public SearchModel() {
	}

	/**
	 * Sets only the title and the isTitle marker. Every other field keeps its default.
	 */
	public SearchModel(String title, int isTitle) {
		this.title = title;
		this.isTitle = isTitle;
	}

	public int getIsTitle() {
		return isTitle;
	}

	public int getMsgID() {
		return msgID;
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public void setIsTitle(int isTitle) {
		this.isTitle = isTitle;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int value) {
		this.number = value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setGroup(String value) {
		this.group = value;
	}

	/**
	 * Returns the group only when StringUtil.notEmpty accepts it, else "". The same pattern
	 * applies to content, image path, data ID and server URL.
	 */
	public String getGroup() {
		return StringUtil.notEmpty(this.group) ? this.group : "";
	}

	public void setContent(String value) {
		this.content = value;
	}

	public String getContent() {
		return StringUtil.notEmpty(this.content) ? this.content : "";
	}

	public void setTitle(String value) {
		this.title = value;
	}

	/**
	 * Unlike the other getters, this trims. For example, " Foo " becomes "Foo".
	 */
	public String getTitle() {
		return StringUtil.notEmpty(this.title) ? this.title.trim() : "";
	}

	public void setImagePath(String value) {
		this.imagePath = value;
	}

	public String getImagePath() {
		return StringUtil.notEmpty(this.imagePath) ? this.imagePath : "";
	}

	public void setDataID(String value) {
		this.dataid = value;
	}

	public String getDataID() {
		return StringUtil.notEmpty(this.dataid) ? this.dataid : "";
	}

	/**
	 * For a non-empty title, gets head pinyin pieces from HanYuPinYinUtility and joins them with
	 * StringUtil.arrayToString. Otherwise it returns "". It reads the untrimmed field, not
	 * getTitle.
	 */
	public String getTitleFirstPY() {
		String printHeadPY = "";
		if (StringUtil.notEmpty(this.title)) {
			String[] printHeadPYs = HanYuPinYinUtility.getHeadByString(title);
			printHeadPY = StringUtil.arrayToString(printHeadPYs);
		}
		return printHeadPY;
	}

	/**
	 * Uses the same emptiness check as getTitleFirstPY, but returns the full pinyin of the
	 * untrimmed title.
	 */
	public String getTitlePY() {
		String printHeadPY = "";
		if (StringUtil.notEmpty(this.title)) {
			printHeadPY = HanYuPinYinUtility.hanziToPinyin(title);
		}
		return printHeadPY;
	}

	/**
	 * 设置服务连接
	 *
	 * @param value ： 服务连接
	 */
	public void setServerURL(String value) {
		this.ServerUrl = value;
	}

	/**
	 * 获取服务连接
	 *
	 * @return String value : 服务连接
	 */
	public String getServerURL() {
		return StringUtil.notEmpty(this.ServerUrl) ? this.ServerUrl : "";
	}

	/**
	 * 设置是否是一个服务
	 */
	public void setIsServer(int value) {
		this.isServer = value;
	}

	/**
	 * 获取是否是服务
	 */
	public int getIsServer() {
		return StringUtil.notEmpty(this.isServer) ? this.isServer : 0;
	}

	public String getContent_tips() {
		return content_tips;
	}

	public void setContent_tips(String content_tips) {
		this.content_tips = content_tips;
	}

	/**
	 * Both null and "" come back as "0", so callers never see an empty auth type.
	 */
	public String getGroup_authType() {
		return TextUtils.isEmpty(group_authType) ? "0" : group_authType;
	}

	public void setGroup_authType(String group_authType) {
		this.group_authType = group_authType;
	}

	/**
	 * Compares the raw group and dataid fields. Two rows with the same group and ID are equal even
	 * if their titles differ, and setting either field to null makes this throw.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SearchModel that = (SearchModel) o;

		return group.equals(that.group) && dataid.equals(that.dataid);
	}

	/**
	 * Hashes the same two fields as equals, combined as 31 * group hash + dataid hash.
	 */
	@Override
	public int hashCode() {
		int result = group.hashCode();
		result = 31 * result + dataid.hashCode();
		return result;
	}

	public String getSeeMoreData() {
		return seeMoreData;
	}

	public void setSeeMoreData(String seeMoreData) {
		this.seeMoreData = seeMoreData;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	/**
	 * Any non-empty image path forces true. showIcon only matters when there is no image.
	 */
	public boolean isShowIcon() {
		return !TextUtils.isEmpty(imagePath) ? true : showIcon;
	}

	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}
}
