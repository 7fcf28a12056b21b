/*
 * Public-field holder for one organization message as carried in JSON. Every field starts
 * non-null, with auth defaulting to "0".
 */
package com.dorravex.OAConnect.model.organize;

import com.dorravex.OAConnect.model.base.BaseModel;

/**
 * @path com.dorravex.OAConnect.model.organize.OMessageJsonModel
 * <p>
 * 组织消息json
 */
public class OMessageJsonModel extends BaseModel {
	public String msgId = "";
	public String oid = "";
	public String icon = "";
	public String title = "";
	public String summary = "";
	public String auth = "0";
	public String datetime = "";
}
