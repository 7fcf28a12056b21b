/*
 * Carries the result of a login: the OF session pair, the UserInfo, the token, the archive id, the
 * encoded user id, a web cookie, a message and raw JSON text. Fields are plain values with direct
 * setters and getters. Only getDeUserID does any work, decoding userID through
 * StringUtil.DeCodeBase64String.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.util.StringUtil;

/**
 * 描述:登录用户信息Model:登录token等
 */
public class LoginUserModel {

	private OfUserModel ofUser = null;// OF用户信息
	private UserInfo userInfo = null;// 用户信息
	
	private String TOKENID = "";
	
	private String archiveId = "";// 归档Id
	/**
	 * The field is public and also set through setUserID. getUserID returns it as stored, while
	 * getDeUserID decodes it again on every call.
	 */
	public String userID = "";// NPush登录后返回的ID
	private String loginWebCookie = "";
	private String msg ="";
	private String jsonData="";


	public LoginUserModel() {
		super();
	}

	public OfUserModel getOfUser() {
		return ofUser;
	}

	public void setOfUser(OfUserModel ofUser) {
		this.ofUser = ofUser;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	public void setTokenID(String tokenid) {
		this.TOKENID = tokenid;
	}
	
	public String getTokenID() {
		return TOKENID;
	}

	public void setArchiveId(String archiveId) {
		this.archiveId = archiveId;
	}

	public String getArchiveId() {
		return archiveId;
	}

	public void setUserID(String UserID) {
		this.userID = UserID;
	}
	/**
	 * 获取登录后的用户ID（加密的）
	 * @return
     */
	public String getUserID() {
		return userID;
	}

	/**
	 * 获取解密后的用户ID
	 * @return
     */
	public String getDeUserID() {
		String result = "";
		try {
			// A null or "" value yields "" without calling the decoder. If decoding throws, the
			// still-encoded userID is returned, so a failed decode looks the same as a successful
			// one to the caller.
			if (userID != null && !userID.equals("")) {
				result = StringUtil.DeCodeBase64String(userID);
			}
		} catch (Exception e) {
			result = userID;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Web登录获取的Cookie
	 * @param WebCookie
     */
	public void setWebCookie(String WebCookie) {
		this.loginWebCookie = WebCookie;
	}
	public String getWebCookie() {
		return loginWebCookie;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public String getJsonData() {
		return jsonData;
	}

}
