/*
 * Serializable contact record with profile fields and contact-table fields, mostly private strings
 * behind getters and setters. Many getters return "" whenever StringUtil.notEmpty rejects the
 * field, while the rest return the raw field, which can be null. Display names fall back through
 * remark name, nickname and login name. getJid strips the current session id and the IM host from
 * the stored jid on each read. Equality and hashing use the archive id alone, so two contacts with
 * the same archiveId collapse into one entry in a HashSet or HashMap.
 */
package com.dorravex.OAConnect.model.contact;

import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

/**
 * 联系人列表对应Model
 */
public class Contacts_Model implements Serializable {

	/**
	 * 联系人属性
	 */
	private String isEnable;// 是否可用
	/**
	 * Fields with no initializer start as null. getSex, getFullSpell and the other guarded getters
	 * turn that into "". getIsEnable, getTwoDimension, getIsPass, getIsAuthorized, getIntegralUrl,
	 * getBackgroundImg, getLevelImage, getLevelUrl and getIntegral return it unchanged.
	 */
	private String sex;// 性别
	private String fullSpell;
	private String isBlack = "";
	private String twoDimension;// 二维码
	private String isPass;// 状态
	private String isAuthorized;// 职业认证
	private String integralUrl;// 积分链接
	private String areaId = "";// 地区ID
	/**
	 * Starts as "0", and getIsJoined returns it without a guard, so a null passed to setIsJoined
	 * reaches callers as null.
	 */
	private String isJoined = "0";// 是否加入
	private String userType = "";
	private String customerId = "";
	private String backgroundImg;
	private String postionName = "";
	private String customerId_key = "";
	private String nickName = "";
	private String loginName = "";
	private String customerName = "";// 公司名称
	private String remarkName = "";
	private String enterpriseName = "";
	private String mainUrl = "";
	private String isPublic = "";// 是否为公众号
	private String departmentName = "";
	private String praiseNum = "";// 点赞数
	/**
	 * Stored exactly as given to setJid; the session id and host are removed only when getJid
	 * reads it.
	 */
	private String jid;// jid
	private String headIcon = "";// 头像
	private String mobilePhone = "";
	private String areaName = "";// 行政区
	private String email = "";// 邮箱
	private String archiveId = "";// 归档ID
	private String authentication = "";
	/**
	 * Ints default to 0, so getIsSetPwd and getLevel return 0 until their setters are called.
	 */
	private int isSetPwd;// 是否设置密码
	private String realName = "";// 真实姓名
	private String levelImage;// 等级图片
	private int level;// 等级
	private String levelUrl;// 跳转URL
	private String integral;// 积分

	/**
	 * 联系人表字段
	 */
	private int contacts_id = -1;
	/**
	 * Defaults to "1"; getcontacts_state returns "" only after this is set to a value that
	 * notEmpty rejects.
	 */
	private String contacts_state = "1";
	private String contacts_showName = "";// 冗余：昵称，用于显示
	private String contacts_archiveId_key = "";
	private String netSwitch = "";

	private String tag = "";// 标签

	/**
	 * Defaults to "0" and is returned by getUnDisturb without any empty check.
	 */
	private String unDisturb = "0";// 勿扰

	public Contacts_Model() {

	}

	/**
	 * Public mutable selection flag. It is not part of equals or hashCode, so toggling it never
	 * moves a contact between hash buckets.
	 */
	public boolean isChecked = false;

	/**
	 * 获取昵称，为空时取登录名
	 * 
	 * @return
	 */
	public String getNickName() {
		// Never returns null: an empty nickName falls back to loginName, then to "". For example,
		// nickName "" with loginName "abc" yields "abc".
		if (StringUtil.notEmpty(nickName)) {
			return nickName;
		} else if (StringUtil.notEmpty(loginName)) {
			return loginName;
		} else {
			return "";
		}
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * 获取JID
	 * 
	 * @return
	 */
	public String getJid() {
		if (StringUtil.notEmpty(jid)) {
			// Every occurrence of the current session id is cut out first, then every occurrence
			// of ApiConfig.imDbnHost. LoginConfigStore.load() runs on each call, so the result
			// follows whatever session id the store holds at call time.
			return jid.replace(LoginConfigStore.load().getSessionId(), "").replace(ApiConfig.imDbnHost, "");
		} else {
			return "";
		}
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	/**
	 * 设置状态 字段
	 * 
	 * @param contacts_state
	 */
	public void setcontacts_state(String contacts_state) {
		this.contacts_state = contacts_state;
	}

	/**
	 * 获取状态 字段
	 * 
	 * @return
	 */
	public String getcontacts_state() {
		if (StringUtil.notEmpty(contacts_state)) {
			return contacts_state;
		} else {
			return "";
		}
	}

	/**
	 * 设置显示的名字
	 * 
	 * @param contacts_showName
	 */
	public void setContacts_showName(String contacts_showName) {
		this.contacts_showName = contacts_showName;
	}

	/**
	 * 获取显示的名字
	 * 
	 * @return
	 */
	public String getContacts_showName() {
		// Built from remarkName, nickName and loginName on each call, in that order of preference.
		// For example, remarkName "" with nickName "Boss" gives "Boss".
		if (StringUtil.notEmpty(remarkName)) {
			return remarkName;
		} else if (StringUtil.notEmpty(nickName)) {
			return nickName;
		} else {
			// Unlike getLoginName, this last fallback is the raw field, so it returns null if
			// setLoginName was given null.
			return loginName;
		}
	}

	/**
	 * 归档字段
	 * 
	 * @param contacts_archiveId_key
	 */
	public void setcontacts_archiveId_key(String contacts_archiveId_key) {
		this.contacts_archiveId_key = contacts_archiveId_key;
	}

	public String getcontacts_archiveId_key() {
		// Uses the same guard as the other string getters: null or empty comes back as "".
		if (StringUtil.notEmpty(contacts_archiveId_key)) {
			return contacts_archiveId_key;
		} else {
			return "";
		}
	}

	public void setIsEnable(String isEnable) {
		this.isEnable = isEnable;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setFullSpell(String fullSpell) {
		this.fullSpell = fullSpell;
	}

	public void setIsBlack(String isBlack) {
		this.isBlack = isBlack;
	}

	public void setTwoDimension(String twoDimension) {
		this.twoDimension = twoDimension;
	}

	public void setIsPass(String isPass) {
		this.isPass = isPass;
	}

	public void setIsAuthorized(String isAuthorized) {
		this.isAuthorized = isAuthorized;
	}

	public void setIntegralUrl(String integralUrl) {
		this.integralUrl = integralUrl;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setIsJoined(String isJoined) {
		this.isJoined = isJoined;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setBackgroundImg(String backgroundImg) {
		this.backgroundImg = backgroundImg;
	}

	public void setPostionName(String postionName) {
		this.postionName = postionName;
	}

	public void setCustomerId_key(String customerId_key) {
		this.customerId_key = customerId_key;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setArchiveId(String archiveId) {
		this.archiveId = archiveId;
	}

	public void setIsSetPwd(int isSetPwd) {
		this.isSetPwd = isSetPwd;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setLevelImage(String levelImage) {
		this.levelImage = levelImage;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLevelUrl(String levelUrl) {
		this.levelUrl = levelUrl;
	}

	public void setContacts_id(int contacts_id) {
		this.contacts_id = contacts_id;
	}

	public void setNetSwitch(String netSwitch) {
		this.netSwitch = netSwitch;
	}

	public String getIsEnable() {
		return isEnable;
	}

	public String getSex() {
		if (StringUtil.notEmpty(sex)) {
			return sex;
		} else {
			return "";
		}
	}

	public String getFullSpell() {
		if (StringUtil.notEmpty(fullSpell)) {
			return fullSpell;
		} else {
			return "";
		}
	}

	public String getIsBlack() {
		// Returns the raw field; it starts as "" but can be null after setIsBlack(null).
		return isBlack;
	}

	public String getTwoDimension() {
		return twoDimension;
	}

	public String getIsPass() {
		return isPass;
	}

	public String getIsAuthorized() {
		return isAuthorized;
	}

	public String getIntegralUrl() {
		return integralUrl;
	}

	public String getAreaId() {
		if (StringUtil.notEmpty(areaId)) {
			return areaId;
		} else {
			return "";
		}
	}

	public String getIsJoined() {
		return isJoined;
	}

	public String getIntegral() {
		return integral;
	}

	public String getUserType() {
		if (StringUtil.notEmpty(userType)) {
			return userType;
		} else {
			return "";
		}
	}

	public String getCustomerId() {
		if (StringUtil.notEmpty(customerId)) {
			return customerId;
		} else {
			return "";
		}
	}

	public String getBackgroundImg() {
		return backgroundImg;
	}

	public String getPostionName() {
		if (StringUtil.notEmpty(postionName)) {
			return postionName;
		} else {
			return "";
		}
	}

	public String getCustomerId_key() {
		if (StringUtil.notEmpty(customerId_key)) {
			return customerId_key;
		} else {
			return "";
		}
	}

	public String getLoginName() {
		if (StringUtil.notEmpty(loginName)) {
			return loginName;
		} else {
			return "";
		}
	}

	public String getCustomerName() {
		if (StringUtil.notEmpty(customerName)) {
			return customerName;
		} else {
			return "";
		}
	}

	public String getRemarkName() {
		if (StringUtil.notEmpty(remarkName)) {
			return remarkName;
		} else {
			return "";
		}
	}

	public String getEnterpriseName() {
		if (StringUtil.notEmpty(enterpriseName)) {
			return enterpriseName;
		} else {
			return "";
		}
	}

	public String getMainUrl() {
		if (StringUtil.notEmpty(mainUrl)) {
			return mainUrl;
		} else {
			return "";
		}
	}

	public String getIsPublic() {
		if (StringUtil.notEmpty(isPublic)) {
			return isPublic;
		} else {
			return "";
		}
	}

	public String getDepartmentName() {
		if (StringUtil.notEmpty(departmentName)) {
			return departmentName;
		} else {
			return "";
		}
	}

	public String getPraiseNum() {
		// Returned unguarded; like isBlack, it starts as "".
		return praiseNum;
	}

	public String getHeadIcon() {
		if (StringUtil.notEmpty(headIcon)) {
			return headIcon;
		} else {
			return "";
		}
	}

	public String getMobilePhone() {
		if (StringUtil.notEmpty(mobilePhone)) {
			return mobilePhone;
		} else {
			return "";
		}
	}

	public String getAreaName() {
		if (StringUtil.notEmpty(areaName)) {
			return areaName;
		} else {
			return "";
		}
	}

	public String getEmail() {
		if (StringUtil.notEmpty(email)) {
			return email;
		} else {
			return "";
		}
	}

	public String getArchiveId() {
		// Feeds equals and hashCode, so any change to this fallback changes contact identity in
		// sets and maps.
		if (StringUtil.notEmpty(archiveId)) {
			return archiveId;
		} else {
			return "";
		}
	}

	public int getIsSetPwd() {
		return isSetPwd;
	}

	public String getRealName() {
		if (StringUtil.notEmpty(realName)) {
			return realName;
		} else {
			return "";
		}
	}

	public String getLevelImage() {
		return levelImage;
	}

	public int getLevel() {
		return level;
	}

	public String getLevelUrl() {
		return levelUrl;
	}

	/**
	 * Returns -1, the field's starting value, until setContacts_id is called.
	 */
	public int getContacts_id() {
		return contacts_id;
	}

	public String getNetSwitch() {
		return netSwitch;
	}

	public String getAuthentication() {
		if (StringUtil.notEmpty(authentication)) {
			return authentication;
		} else {
			return "";
		}
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setUnDisturb(String unDisturb) {
		this.unDisturb = unDisturb;
	}

	public String getUnDisturb() {
		return unDisturb;
	}

	@Override
	public boolean equals(Object obj) {
		// Starts true and is cleared by the null, type and archive id checks. Two freshly
		// constructed contacts are equal because neither has an archive id.
		boolean isE = true;
		if (this == obj) {
			isE = true;
		} else if (obj == null) {
			isE = false;
		} else {
			// instanceof also admits subclasses, which are compared by archive id as well.
			if (obj instanceof Contacts_Model) {
				Contacts_Model u = (Contacts_Model) obj;
				// Both sides go through getArchiveId, so a null or empty value compares as "".
				if (!getArchiveId().equals(u.getArchiveId())) {
					isE = false;
				}
			} else {
				isE = false;
			}
		}
		return isE;
	}

	@Override
	public int hashCode() {
		// Matches equals: contacts without an archive id all hash as "".hashCode(), which is 0, so
		// they share one bucket.
		return getArchiveId().hashCode();
	}

}
