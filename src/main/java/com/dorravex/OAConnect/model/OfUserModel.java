/*
 * Holds a session key and user id as serializable plain strings, both starting as "".
 */
package com.dorravex.OAConnect.model;

import java.io.Serializable;

/**
 * 描述:用于读取Map数据
 */
public class OfUserModel implements Serializable {

	/**
	 * Keeping this value fixed lets earlier serialized instances still deserialize.
	 */
	private static final long serialVersionUID = -2577163125584344080L;
	public String of_key = "";// SessionKEY
	public String of_id = "";// 用户OF的ID
	

	public OfUserModel() {
		super();
	}

	public void setof_key(String of_key) {
		this.of_key = of_key;
	}
	
	public String getof_key() {
		return of_key;
	}

	public void setof_id(String of_id) {
		this.of_id  = of_id;
	}
	
	public String getof_id() {
		return of_id;
	}
}
