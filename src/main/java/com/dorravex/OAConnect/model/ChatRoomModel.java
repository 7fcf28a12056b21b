/*
 * Serializable record for one chat room, identified by room_roomid; equals and hashCode use only
 * that field. Most getters shield callers from empty data: they return "0" for the flag-like
 * fields room_authStatus, room_authType and room_joinConfirm and "" for text fields. The setters
 * store values as given, except setroom_createuser, which strips double quotes.
 */
package com.dorravex.OAConnect.model;

import android.text.TextUtils;

import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

/**
 * 群组聊天号
 */
public class ChatRoomModel implements Serializable
{
	/**
	 * Fixed so that rooms serialized earlier still deserialize; changing it breaks reading them.
	 */
	private static final long serialVersionUID = -3534011924540651632L;
	public int room_id = -1;// 群组数据Id
	public String room_roomid = "";// 群组RoomId
	public String room_topic = "";// 群组名称
	public String room_createuser = "";// 创建群主
	public String room_headico = "";// 群头像
	/**
	 * Defaults to "0" like the auth and join flags below, but its getter returns "", not "0", for
	 * an empty value.
	 */
	public String room_state = "0";// 会话状态 System.ChatState
	public String room_pingyin = "";/* title 拼音 */
	public int room_membercount = 0;/* 群组总人数 */
	public String room_qcode_url = "";/* 群二维码图片路径 */
	public String room_authStatus = "0";/* 查看群认证 状态 */
	public String room_authType = "0";/* 是否只有管理员能发言 */
	public String room_desc = "";/* 群描述 */
	public String room_joinConfirm = "0";
	public String room_descUpdateTime = ""; // 更新群描述时间
	public String memberVersion = ""; // 群成员版本号
	/**
	 * The field and its getter share the name isRoom_undisturb, which Java allows because fields
	 * and methods have separate namespaces.
	 */
	public boolean isRoom_undisturb = false;//是否开启免打扰
	
	public String getMemberVersion()
	{
		return TextUtils.isEmpty(memberVersion) ? "" : memberVersion;
	}
	
	public void setMemberVersion(String memberVersion)
	{
		this.memberVersion = memberVersion;
	}
	
	public boolean isRoom_undisturb()
	{
		return isRoom_undisturb;
	}
	
	public void setRoom_undisturb(boolean room_undisturb)
	{
		isRoom_undisturb = room_undisturb;
	}
	
	public String getRoom_authStatus()
	{
		// TextUtils.isEmpty treats null and "" alike, so a null stored through the setter still
		// reads back as "0".
		return TextUtils.isEmpty(room_authStatus) ? "0" : room_authStatus;
	}
	
	public void setRoom_authStatus(String room_authStatus)
	{
		this.room_authStatus = room_authStatus;
	}
	
	public String getRoom_authType()
	{
		return TextUtils.isEmpty(room_authType) ? "0" : room_authType;
	}
	
	public void setRoom_authType(String room_authType)
	{
		this.room_authType = room_authType;
	}
	
	public String getRoom_desc()
	{
		return TextUtils.isEmpty(room_desc) ? "" : room_desc;
	}
	
	public void setRoom_desc(String room_desc)
	{
		this.room_desc = room_desc;
	}
	
	public String getRoom_joinConfirm()
	{
		return TextUtils.isEmpty(room_joinConfirm) ? "0" : room_joinConfirm;
	}
	
	public void setRoom_joinConfirm(String room_joinConfirm)
	{
		this.room_joinConfirm = room_joinConfirm;
	}
	
	public String getRoom_descUpdateTime()
	{
		return TextUtils.isEmpty(room_descUpdateTime) ? ""
				: room_descUpdateTime;
	}
	
	public void setRoom_descUpdateTime(String room_descUpdateTime)
	{
		this.room_descUpdateTime = room_descUpdateTime;
	}
	
	/**
	 * Unlike the other string getters, this one returns the field unchanged, so a null stored here
	 * reaches the caller.
	 */
	public String getRoom_qcode_url()
	{
		return room_qcode_url;
	}
	
	public void setRoom_qcode_url(String room_qcode_url)
	{
		this.room_qcode_url = room_qcode_url;
	}
	
	public void setroom_id(int room_id)
	{
		this.room_id = room_id;
	}
	
	public int getroom_id()
	{
		return room_id;
	}
	
	public void setroom_roomid(String room_roomid)
	{
		this.room_roomid = room_roomid;
	}
	
	public String getroom_roomid()
	{
		return StringUtil.notEmpty(this.room_roomid) ? this.room_roomid : "";
	}
	
	public void setroom_topic(String room_topic)
	{
		this.room_topic = room_topic;
	}
	
	public String getroom_topic()
	{
		return !TextUtils.isEmpty(room_topic) ? this.room_topic : "";
	}
	
	public void setroom_createuser(String room_createuser)
	{
		// The argument must be non-null, because replace is called on it; a value wrapped in
		// double quotes is stored without them.
		this.room_createuser = room_createuser.replace("\"", "");
	}
	
	public String getroom_createuser()
	{
		// Strips quotes again because the public field can be assigned directly, skipping the
		// setter.
		return StringUtil.notEmpty(this.room_createuser) ? this.room_createuser
				.replace("\"", "") : "";
	}
	
	public void setroom_headico(String room_headico)
	{
		this.room_headico = room_headico;
	}
	
	public String getroom_headico()
	{
		return StringUtil.notEmpty(this.room_headico) ? this.room_headico : "";
	}
	
	public void setroom_state(String room_state)
	{
		this.room_state = room_state;
	}
	
	public String getroom_state()
	{
		return StringUtil.notEmpty(this.room_state) ? this.room_state : "";
	}
	
	public void setroom_pingyin(String room_pingyin)
	{
		this.room_pingyin = room_pingyin;
	}
	
	public String getroom_pingyin()
	{
		return StringUtil.notEmpty(this.room_pingyin) ? this.room_pingyin : "";
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
			
		ChatRoomModel roomModel = (ChatRoomModel) obj;
		// room_roomid must be non-null on this object, or equals and hashCode throw; two models
		// with the same room id are equal whatever their other fields hold.
		return room_roomid.equals(roomModel.room_roomid);
	}
	
	@Override
	public int hashCode()
	{
		return room_roomid.hashCode();
	}
}
