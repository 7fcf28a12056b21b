/*
 * One organization message in a list. Only msgId decides equality, so read state, type or text can
 * change without breaking set or map lookups.
 */
package com.dorravex.OAConnect.model.organize;

import com.dorravex.OAConnect.model.base.BaseModel;

/**
 * @path com.dorravex.OAConnect.model.organize.OrganizeMsgModel
 *
 * 组织消息
 */
public class OrganizeMsgModel extends BaseModel {
	
	public String msgId = "";
	
	public String oid = "";
	
	public String title = "";
	
	public String content = "";
	
	public String icon = "";
	
	public String dateTime = "";
	
	public String msg_isRead = "0";
	
	public String auth = "0";
	
	public int msg_type = 0;    //消息类型

	/**
	 * Kept in step with equals, which also uses msgId alone.
	 */
	@Override
	public int hashCode() {
		return msgId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		OrganizeMsgModel model = (OrganizeMsgModel) obj;

		return msgId.equals(model.msgId);
	}
}
