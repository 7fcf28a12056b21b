/*
 * Pairs an ID with a title for one tab of the service list, both fixed when the object is built.
 */
package com.dorravex.OAConnect.model.server;

/**
 * @path com.dorravex.OAConnect.model.server.ZntServerTabModel
 *
 * 查询服务列表Tab
 */
public class ZntServerTabModel {

	public String id = "";

	public String title = "";

	public ZntServerTabModel(String id, String title) {
		this.id = id;
		this.title = title;
	}
}
