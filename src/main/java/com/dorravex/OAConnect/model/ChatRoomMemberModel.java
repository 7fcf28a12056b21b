/*
 * Serializable record for one member of a chat room, identified by member_JID. Equality and
 * hashing use only that field, so a set of members holds one entry per JID. Several getters return
 * "" for values that StringUtil.notEmpty rejects, and getmember_name picks the best display name.
 */
package com.dorravex.OAConnect.model;

import android.text.TextUtils;

import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

/**
 * 群组成员聊天
 */
public class ChatRoomMemberModel implements Serializable
{
	/**
	 * Starts at -1; it has only a getter, so it changes only through the public field.
	 */
	public int member_id = -1;// 成员id
	public String member_roomid = "";// 群组RoomId 保存
	public String member_JID = "";// 成员JID
	public String member_name = "";// 成员名称
	public String member_headico = "";// 成员头像
	public String member_remarkName = "";// 群组名片
	public String member_nickName = "";// 群组成员昵称
	public int member_state = 0;// 邀请是否通过
	public String member_fullSpell = "";// 全拼
	
	public String getMember_fullSpell()
	{
		return member_fullSpell;
	}
	
	/**
	 * Null or empty input becomes ""; otherwise every space is removed, e.g. "ab cd" becomes
	 * "abcd".
	 */
	public void setMember_fullSpell(String member_fullSpell)
	{
		if (TextUtils.isEmpty(member_fullSpell))
		{
			this.member_fullSpell = "";
		}
		else
		{
			this.member_fullSpell = member_fullSpell.replace(" ", "");
		}
	}
	
	public void setmember_remarkName(String member_remarkName)
	{
		this.member_remarkName = member_remarkName;
	}
	
	public String getmember_nickName()
	{
		return this.member_nickName;
	}
	
	public void setmember_nickName(String member_nickName)
	{
		this.member_nickName = member_nickName;
	}
	
	public int getmember_id()
	{
		return member_id;
	}
	
	public void setmember_roomid(String member_roomid)
	{
		this.member_roomid = member_roomid;
	}
	
	public String getmember_roomid()
	{
		return StringUtil.notEmpty(this.member_roomid) ? this.member_roomid
				: "";
	}
	
	public void setmember_JID(String member_JID)
	{
		this.member_JID = member_JID;
	}
	
	/**
	 * Returns the stored JID passed through StringUtil.Replace_Clent_Source, while equals and
	 * hashCode compare the raw field.
	 */
	public String getmember_JID()
	{
		return StringUtil.notEmpty(this.member_JID) ? StringUtil
				.Replace_Clent_Source(this.member_JID) : "";
	}
	
	public void setmember_name(String member_name)
	{
		this.member_name = member_name;
	}
	
	/**
	 * Prefers the remark name, then the nickname, then the plain name; e.g. remark "", nickname
	 * "Li" and name "L" return "Li".
	 */
	public String getmember_name()
	{
		if (StringUtil.notEmpty(member_remarkName))
		{
			return member_remarkName;
		}
		else if (StringUtil.notEmpty(member_nickName))
		{
			return member_nickName;
		}
		else
		{
			return member_name;
		}
	}
	
	public void setmember_headico(String member_headico)
	{
		this.member_headico = member_headico;
	}
	
	public String getmember_headico()
	{
		return StringUtil.notEmpty(this.member_headico) ? this.member_headico
				: "";
	}
	
	public void setmember_state(int member_state)
	{
		this.member_state = member_state;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
			
		ChatRoomMemberModel chatRoomMemberModel = (ChatRoomMemberModel) obj;
		// member_JID must be non-null on this object, or equals and hashCode throw.
		return member_JID.equals(chatRoomMemberModel.member_JID);
	}
	
	@Override
	public int hashCode()
	{
		return member_JID.hashCode();
	}
}
