/*
 * Holds one trading map search hint or result as two strings.
 */
package com.dorravex.OAConnect.model.pig;

/**
 * 交易地图的搜索提示或搜索结果：名称及数量（头或种）。
 */
public class PigSearchModel {

	public String title;
	public String count;
}
