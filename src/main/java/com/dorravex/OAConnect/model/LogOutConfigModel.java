/*
 * Holds the logout icon and name plus the account's LoginType, defaulting to empty strings and
 * LoginType.NORMAL, with plain getters and setters.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.data.LoginType;

public class LogOutConfigModel {

	String LogOutICO = "";
	String LogOutName = "";
	
	//登录帐号 性质
	LoginType loginType = LoginType.NORMAL;

	
	public String getLogOutICO() {
		return LogOutICO;
	}

	public void setLogOutICO(String logOutICO) {
		LogOutICO = logOutICO;
	}

	public String getLogOutName() {
		return LogOutName;
	}

	public void setLogOutName(String logOutName) {
		LogOutName = logOutName;
	}

	public LoginType getLoginType() {
		return loginType;
	}

	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}

	
	
}
