/*
 * Gives one shared DAO that looks up a group member by JID, handing the lookup straight to the
 * inherited findByJid.
 */
package com.dorravex.OAConnect.manager.dao;

import com.dorravex.OAConnect.model.ChatRoomMemberModel;

/**
 * 群成员（dbn_group_member）按成员查询
 */
public class ChatRoomMemberDao extends GroupMemberDao {

	private static ChatRoomMemberDao instance = null;

	/**
	 * Lazily creates the instance once, then returns that same object.
	 */
	public static ChatRoomMemberDao getInstance() {
		if (instance == null) {
			instance = new ChatRoomMemberDao();
		}
		return instance;
	}

	/**
	 * 按JID取群成员（任一群中的第一条记录），没有时返回 null
	 */
	public ChatRoomMemberModel getMember(String jid) {
		return findByJid(jid);
	}
}
