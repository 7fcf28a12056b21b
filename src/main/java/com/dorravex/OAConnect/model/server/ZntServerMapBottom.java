/*
 * Data behind the panel at the bottom of a service map. It holds descriptive strings and URLs, a
 * LatLng position, label and item lists, a rating block and a flag for the user's own entry.
 * Strings start as "", while the position, lists and rating block stay null until their setters
 * are called.
 */
package com.dorravex.OAConnect.model.server;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

/**
 * @path com.dorravex.OAConnect.model.server.ZntServerMapBottom
 *
 * 智能通地图底部Model
 */
public class ZntServerMapBottom implements Serializable{

	/**
	 * 智能通描述模块
	 */
	private String headImage = "";
	private String title = "";
	private String summary = "";
	private String title_url = "";
	private String more_text = "";
	private String more_url = "";
	/**
	 * Unlike the strings, has no default, so getPosition returns null until setPosition runs.
	 */
	private LatLng Position;

	/**
	 * May be null. The getter returns this same list reference, so changes made through it alter
	 * this object.
	 */
	private List<ZntServerMapBottomLabelListItem> label_first;
	/**
	 * 评分描述模块
	 */
	private ZntServerMapBottomLabelThird label_third;

	/**
	 * Shares its reference with callers in the same way as label_first, and is null until set.
	 */
	private List<ZntServerMapBottomItem> items;

	/**
	 * 是否是我的智能通
	 */
	private boolean isSelf = false;

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle_url() {
		return title_url;
	}

	public void setTitle_url(String title_url) {
		this.title_url = title_url;
	}

	public String getMore_text() {
		return more_text;
	}

	public void setMore_text(String more_text) {
		this.more_text = more_text;
	}

	public String getMore_url() {
		return more_url;
	}

	public void setMore_url(String more_url) {
		this.more_url = more_url;
	}

	public List<ZntServerMapBottomLabelListItem> getLabel_first() {
		return label_first;
	}

	public void setLabel_first(List<ZntServerMapBottomLabelListItem> label_first) {
		this.label_first = label_first;
	}

	public ZntServerMapBottomLabelThird getLabel_third() {
		return label_third;
	}

	public void setLabel_third(ZntServerMapBottomLabelThird label_third) {
		this.label_third = label_third;
	}

	public List<ZntServerMapBottomItem> getItems() {
		return items;
	}

	public void setItems(List<ZntServerMapBottomItem> items) {
		this.items = items;
	}

	public boolean isSelf() {
		return isSelf;
	}

	public void setSelf(boolean self) {
		isSelf = self;
	}

	public LatLng getPosition() {
		return Position;
	}

	public void setPosition(LatLng position) {
		Position = position;
	}
}
