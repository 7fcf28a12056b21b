package com.dorravex.OAConnect.model.server;

/**
 * @path com.dorravex.OAConnect.model.server.ZntServerItemModel
 *
 * ZntServerModel Items
 */
public class ZntServerItemModel {

	/**
	 * itemid
	 */
	public String id = "";
	/**
	 * 服务类型
	 */
	public String Type = "";
	/**
	 * 价格
	 */
	public String price = "";
	/**
	 * 价格单位
	 */
	public String priceUnit = "";
}
