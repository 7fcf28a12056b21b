/*
 * Serializable record for one blacklisted contact: a numeric id plus five strings, with a getter
 * and setter for each string. Blacklist_id has no accessor and is reached only as a public field.
 */
package com.dorravex.OAConnect.model;

import java.io.Serializable;

/**
 * 黑名单
 */
public class BlackListModel implements Serializable
{
	/**
	 * Fixed so that objects serialized earlier still deserialize; changing it makes those stored
	 * forms unreadable.
	 */
	private static final long serialVersionUID = -1643165588132987041L;
	public int Blacklist_id = 0;
	/**
	 * All string fields start as "", but the setters store whatever they are given, including
	 * null.
	 */
	public String Blacklist_jid = "";// 你的通信ID
	public String Blacklist_headico = "";// 头像
	public String Blacklist_Pinying = "";// 全拼
	public String Blacklist_archiveId = "";// archiveId
	public String Blacklist_nickName = "";// 用户nickName
	
	
	public BlackListModel()
	{
		super();
	}
	
	public String getBlacklist_jid()
	{
		return Blacklist_jid;
	}
	
	public void setBlacklist_jid(String blacklist_jid)
	{
		Blacklist_jid = blacklist_jid;
	}
	
	public String getBlacklist_headico()
	{
		return Blacklist_headico;
	}
	
	public void setBlacklist_headico(String blacklist_headico)
	{
		Blacklist_headico = blacklist_headico;
	}
	
	public String getBlacklist_Pinying()
	{
		return Blacklist_Pinying;
	}
	
	public void setBlacklist_Pinying(String blacklist_Pinying)
	{
		Blacklist_Pinying = blacklist_Pinying;
	}
	
	public String getBlacklist_archiveId()
	{
		return Blacklist_archiveId;
	}
	
	public void setBlacklist_archiveId(String blacklist_archiveId)
	{
		Blacklist_archiveId = blacklist_archiveId;
	}
	
	public String getBlacklist_nickName()
	{
		return Blacklist_nickName;
	}
	
	public void setBlacklist_nickName(String blacklist_nickName)
	{
		Blacklist_nickName = blacklist_nickName;
	}
	
}
