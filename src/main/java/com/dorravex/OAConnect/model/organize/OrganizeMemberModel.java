/*
 * One member row in an organization list. Identity comes from getPhone, which falls back to
 * archiveId, so equals and hashCode agree and a member's selection or admin flags never affect
 * matching.
 */
package com.dorravex.OAConnect.model.organize;

import android.text.TextUtils;

import com.dorravex.OAConnect.model.base.BaseModel;

/**
 * 组织成员列表项
 */
public class OrganizeMemberModel extends BaseModel{

	public String archiveId = "";
	public String name = "";
	public String phone = "";
	public String icon = "";
	public String oid = "";
	public boolean isCheck = false;
	public boolean isAdmin = false;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * An empty or null phone yields archiveId. So phone "" with archiveId "a1" returns "a1".
	 */
	public String getPhone() {
		return !TextUtils.isEmpty(phone) ? phone: archiveId;
	}

	@Override
	public int hashCode() {
		return getPhone().hashCode();
	}

	/**
	 * Compares the phone-or-archiveId keys. A member with phone "a1" therefore equals one with
	 * empty phone and archiveId "a1".
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		OrganizeMemberModel model = (OrganizeMemberModel) o;

		return getPhone().equals(model.getPhone());
	}
}
