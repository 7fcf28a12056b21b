/*
 * Stores and reads group chat members in the dbn_group_member table through the shared DbAccess
 * helper, one row per member per room. Writes take ChatRoomMemberModel objects, either flattened
 * by toValues or bound directly into REPLACE statements, and reads map each cursor row back
 * through cursorToModel, mostly via anonymous RowMappers. member_state separates active rows (0)
 * from rows marked removed (1); some readers filter on it and others return every state. The bulk
 * writes in replaceMembers, incrementalUpdate and updateHeadIco run inside DbAccess transactions,
 * and exceptions there are caught and logged rather than thrown. Creator lookups join with
 * dbn_group_room on room_createuser.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//群聊成员
public class GroupMemberDao extends BaseTableDao {

	/**
	 * Lazily created by getInstance and then shared by every caller, including updateRemarkName
	 * inside this class.
	 */
	private static GroupMemberDao instance = null;

	@Override
	protected ContentValues toContentValues(Object target) {
		// Bridges the base class hook to toValues; a target that is not a ChatRoomMemberModel
		// throws ClassCastException.
		return toValues((ChatRoomMemberModel) target);
	}

	@Override
	public Object fromCursor(Cursor cursor) {
		return cursorToModel(cursor);
	}

	public GroupMemberDao() {

		super("dbn_group_member");
	}

	@Override
	public String getPrimaryKeyColumn() {
		// Reports member_JID to the base class as the key column; the methods below match their
		// own writes on member_id, on member_JID, or on member_JID together with member_roomid.
		return "member_JID";
	}
	public static GroupMemberDao getInstance() {
		// Created on the first call, with no locking around the check.
		if (instance == null) {
			instance = new GroupMemberDao();
		}
		return instance;
	}

	/**
	 * 保存群成员，已存在则更新
	 * @param m 群成员实体
	 * @return 新增时为插入结果；更新时成功返回member_id，失败返回-1
	 */
	public long saveMember( ChatRoomMemberModel m) {

		ContentValues values = new ContentValues();

		values = toValues(m);
		// Existence is checked on the JID and room pair, so the same JID in another room still
		// takes the insert path.
		if (!existsMember(m.getmember_JID(), m.member_roomid))
		{
			 return  DbAccess.getInstance().insertReplace("dbn_group_member", values);
		}
		else
		{
			// The update path matches on the model's member_id rather than on JID and room, so a
			// row only changes if the model carries its stored member_id.
			return updateMember(m);
		}
	}

	public long updateMember( ChatRoomMemberModel m)  {


		ContentValues values = new ContentValues();
		long retValue = -1; // -1 未更新，其他值为更新成功的 member_id
		values = toValues(m);
		// toValues leaves out member_id and member_state, so both keep their stored values; the id
		// is written directly into the where clause.
		if (DbAccess.getInstance().updateRows("dbn_group_member", values, "member_id=" + m.getmember_id(),null) > 0) {
			retValue = m.getmember_id();
		}
		return retValue;
	}
	//更新群聊成员的备注名
	public int updateRemarkName(String member_JID,String remarkName) {

		int retValue = -1;
		ContentValues values = new ContentValues();
		// findByJid takes the first row for this JID in any room; the lookup only decides between
		// returning 0 and attempting the update.
		ChatRoomMemberModel member = getInstance().findByJid(member_JID);
		if (member==null)
		{
			// 不存在该成员
			retValue=0;
			return retValue;
		}
		member.setmember_remarkName(remarkName); // 备注名
		values.put("member_remarkName",remarkName);
		// Updates every row with this JID across all rooms; the result becomes 1 if at least one
		// row changed and otherwise stays -1.
		if (DbAccess.getInstance().updateRows("dbn_group_member", values, "member_JID=?", new String[] { member_JID + "" }) > 0) {
			retValue = 1;
		}
		return retValue;
	}
	//根据用户的JID更新用户的头像
	public int updateHeadIco(String member_JID,String member_headico) {
		int retValue = 1;
		try {
			DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
				@Override
				public void run(SQLiteDatabase database) {
					// Sets the icon on every row with this JID, whatever its room.
					String strSQL = " update dbn_group_member set member_headico=? where member_JID=?";
					database.execSQL(strSQL, new Object[] { member_headico + "", member_JID + "" });
				}
			});
		} catch (Exception ext) {
			ext.printStackTrace();
			retValue = 1;
		}
		return retValue;
	}


	public void deleteByMemberId(String member_id) {

		// The id arrives as text and is bound as an argument, not concatenated.
		String delWhere = "member_id=?  ";
		String[] delWhereArry = { member_id };
		DbAccess.getInstance().deleteWhere("dbn_group_member", delWhere, delWhereArry);
	}

	public void deleteByRoomAndJid(String member_roomid, String JID) {

		String delWhere = "member_roomid=? and member_JID=? ";
		String[] selWhereArry = { member_roomid, JID };
		DbAccess.getInstance().deleteWhere("dbn_group_member", delWhere, selWhereArry);
	}

	public void deleteMemberRaw(String member_roomid, String JID) {

		// Removes the same rows as deleteByRoomAndJid but as raw SQL through executeWithArgs, so
		// no deleted-row count comes back.
		String delWhere = "member_roomid=? and member_JID=? ";
		String[] selWhereArry = { member_roomid, JID };
		String sql = "delete from dbn_group_member  where " + delWhere;
		DbAccess.getInstance().executeWithArgs(sql, (Object[])selWhereArry);
	}

	public void markMemberRemoved(String member_roomid, String JID) {

		// Soft removal: the row stays but member_state becomes 1, which hides it from readers
		// filtering on state 0 such as findActiveMember and listByRoomSorted, while
		// listByRoomFullSpell and countByRoom still see it.
		String delWhere = "member_roomid=? and member_JID=? ";
		String[] selWhereArry = { member_roomid, JID };
		String sql = "update dbn_group_member set member_state=1" + " where " + delWhere;
		DbAccess.getInstance().executeWithArgs(sql, (Object[])selWhereArry);
	}

	public int deleteByRoom(String member_roomid) {

		int retValue = 0;
		// When StringUtil.empty reports the id empty, nothing is deleted and 0 is returned;
		// otherwise the count from deleteWhere is returned.
		if (!StringUtil.empty(member_roomid)) {
			MyLogUtil.i("delNoticeHisWithSb");
			retValue = DbAccess.getInstance().deleteWhere("dbn_group_member", "member_roomid=?",
					new String[] { member_roomid + "" });
		}
		return retValue;
	}

	protected ContentValues toValues(ChatRoomMemberModel m) {
		// Fills the seven columns used by inserts and updates; member_id and member_state are
		// never set here.
		ContentValues retValues = new ContentValues();
		retValues.put("member_roomid", m.member_roomid);
		retValues.put("member_JID", m.getmember_JID());
		retValues.put("member_name", m.member_name);
		retValues.put("member_headico", m.member_headico);
		retValues.put("member_remarkName", m.member_remarkName);
		retValues.put("member_nickName", m.member_nickName);
		retValues.put("member_fullspell",m.getMember_fullSpell());

		return retValues;
	}

	public ChatRoomMemberModel findActiveMember(String roomid, String member_JID) {
		List<ChatRoomMemberModel> list = new ArrayList<ChatRoomMemberModel>();
		// Only active rows (member_state 0) of the given room match; the first returned row is
		// used and null is returned when none match.
		String sql = "select * from dbn_group_member where member_roomid=?"
				+ " and member_JID=? and member_state='0'";
		// The anonymous RowMapper's mapRow calls its own fromCursor, which delegates to the outer
		// cursorToModel; every list query below repeats this pattern.
		list = (List<ChatRoomMemberModel>)DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return fromCursor(cursor);
			}

			public ChatRoomMemberModel fromCursor(Cursor cursor){
				return cursorToModel(cursor);
			}
		},sql, new String[] { roomid + "", member_JID + "" });

		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	public int countByRoom(String roomid) {
		// Counts rows of every member_state, removed ones included.
		return DbAccess.getInstance().queryInt("select count(*)  from dbn_group_member  where member_roomid=?", new String[] { roomid + "" });
	}

	public List<ChatRoomMemberModel> queryMembers(String strField,String[] strFieldValueList,String order) {

		ArrayList<ChatRoomMemberModel> list = new ArrayList<ChatRoomMemberModel>();
		// strField is a raw SQL condition whose ? placeholders are bound from strFieldValueList,
		// and an empty string means no where clause; passing null for strField or order throws
		// NullPointerException from equals.
		String sql = "select * from dbn_group_member "
				+ (strField.equals("") ? "" : " where  " + strField)
				+ (order.equals("")? "":"order by  "+order+" desc");
		return (List<ChatRoomMemberModel>) DbAccess.getInstance().queryList( new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return fromCursor(cursor);
			}

			public ChatRoomMemberModel fromCursor(Cursor cursor){
				return cursorToModel(cursor);
			}
		},sql,strFieldValueList);
	}
	//获取群成员的JID和名字的map
	public HashMap<String, String> getJidNameMap(String roomid) {

		HashMap<String, String> JID_hashMap = new HashMap<String, String>();
		String strfield = " member_roomid=?";
		String[] strfieldvaluelist = { roomid+"" };
		List<ChatRoomMemberModel> modellist = new ArrayList<ChatRoomMemberModel>();
		modellist = queryMembers(strfield, strfieldvaluelist, "");
		if(modellist!=null&&modellist.size()>0){
			for(ChatRoomMemberModel model: modellist) {
				// Rows of any state are included; if a JID appears twice in the room, the later
				// row's name overwrites the earlier one.
				JID_hashMap.put(model.getmember_JID(), model.getmember_name());
			}
		}

		return JID_hashMap;
	}
	public List<ChatRoomMemberModel> listByRoomSorted(String roomid) {
		ArrayList<ChatRoomMemberModel> list = new ArrayList<ChatRoomMemberModel>();
		// Active members only, ordered by nickname ascending.
		String sql ="select * from dbn_group_member where member_roomid=? and member_state=0 order by member_nickName asc ";
		return (List<ChatRoomMemberModel>)DbAccess.getInstance().queryList( new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return	fromCursor(cursor);
			}
			public ChatRoomMemberModel fromCursor(Cursor cursor){
				return cursorToModel(cursor);
			}
		},sql,new String[] { roomid + "" });

	}
	public ChatRoomMemberModel findByJid(String jid) {
		List<ChatRoomMemberModel> list = new ArrayList<ChatRoomMemberModel>();
		// There is no room filter, so when a JID is stored in several rooms, the first row
		// returned is used.
		String sql = "select * from dbn_group_member where member_JID=?";

		list = (List<ChatRoomMemberModel>)DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return fromCursor(cursor);
			}

			public ChatRoomMemberModel fromCursor(Cursor cursor){
				return cursorToModel(cursor);
			}
		},sql,new String[] { jid + "" });

		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}
	public List<ChatRoomMemberModel> listByRoomAndState(String roomid, int state) {
		ArrayList<ChatRoomMemberModel> list = new ArrayList<ChatRoomMemberModel>();
		// A negative state drops the state filter: state 1 gives "... and member_state=1 order by
		// member_id asc", while state -1 returns every row of the room.
		String sql = "select * from dbn_group_member where member_roomid=?"
				+ (state > -1 ? " and member_state=" + state : "")
				+ " order by " + "member_id" + " asc ";

		return (List<ChatRoomMemberModel>)DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {

				return fromCursor(cursor);
			}

			public ChatRoomMemberModel fromCursor(Cursor cursor){
				return cursorToModel(cursor);
			}
		},sql,new String[] { roomid + "" });
	}

	public List<ChatRoomMemberModel> listTopByRoomAndState(String roomid, int state, int top) {
		List<ChatRoomMemberModel> list = new ArrayList<ChatRoomMemberModel>();
		String sql = "";
		// Only these columns are selected, so cursorToModel skips member_state and
		// member_fullspell for these rows.
		String columns="member_id,member_roomid,member_JID,member_name,member_headico,member_remarkName,member_nickName";
		sql += " select  " + columns + "  from dbn_group_member where member_roomid=?"
				+ " and " + "member_state" + "=" + state
				+ " order by " + "member_id" + " asc "
				+ (top > 0 ? " limit " + top : "");


		list = (List<ChatRoomMemberModel>)DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {

				return fromCursor(cursor);
			}

			public ChatRoomMemberModel fromCursor(Cursor cursor){
				return cursorToModel(cursor);
			}
		},sql,new String[] { roomid + "" });

		if (list != null) {
			// 群创建者排在最前面
			List<ChatRoomMemberModel> templist = listCreatorMembers(roomid);
			if (templist != null && templist.size() > 0) {
				// Creator rows are inserted at the head after the limit has applied, so with top 5
				// and one creator the list can hold 6 entries, and the creator can appear again at
				// its member_id position.
				list.addAll(0, templist);
			}
		}
		return list;

	}

	//按名字全拼音排序
	public List<ChatRoomMemberModel> listByRoomFullSpell(String roomId) {

		// No state filter, so members marked removed are listed too; rows sort by the stored
		// full-spelling text.
		String sql = "select * from dbn_group_member where member_roomid=? order by member_fullspell  asc";
		return (List<ChatRoomMemberModel>)DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {

				return fromCursor(cursor);
			}

			public ChatRoomMemberModel fromCursor(Cursor cursor){
				return cursorToModel(cursor);
			}
		},sql,new String[] { roomId + "" });
	}

	//按名字模糊 搜索
	public List<ChatRoomMemberModel> searchMembers(String roomId,String search_value) {

		String str = " ";
		str += " and (" + "member_remarkName" + " like ?";
		str += " or " + "member_nickName" + " like ?) ";
		String sql = "select * from dbn_group_member where member_roomid=?"+str+" order by member_fullspell asc";
		// The search text is wrapped as "%text%", so "li" matches "ali" or "olivia" in either the
		// remark or the nick name; a % or _ in the input acts as a LIKE wildcard.
		String likeValue = "%" + search_value + "%";
		return (List<ChatRoomMemberModel>)DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {

				return fromCursor(cursor);
			}

			public ChatRoomMemberModel fromCursor(Cursor cursor){
				return cursorToModel(cursor);
			}
		},sql,new String[] { roomId + "", likeValue, likeValue });
	}

	//获取创建者的成员
	public List<ChatRoomMemberModel> listCreatorMembers(String roomid) {
		ArrayList<ChatRoomMemberModel> list = new ArrayList<ChatRoomMemberModel>();
		String sql = "";
		String columns="d1.member_id,d1.member_roomid,d1.member_JID,d1.member_name,d1.member_headico,d1.member_remarkName,d1.member_nickName";
		// A member counts as creator when its JID equals room_createuser for the same room;
		// member_state is not checked.
		sql += "  select " + columns + " from dbn_group_member as d1"
				+ " inner join dbn_group_room as d2 on"
				+ " d1.member_roomid=d2.room_roomid and d1.member_JID=d2.room_createuser where d1.member_roomid=?"
				+"    ";
		return (List<ChatRoomMemberModel>)DbAccess.getInstance().queryList( new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {

				return fromCursor(cursor);
			}
			public ChatRoomMemberModel fromCursor(Cursor cursor){
				return cursorToModel(cursor);
			}
		},sql,new String[] { roomid + "" });
	}

	public List<ChatRoomMemberModel> listAllCreators() {

		ArrayList<ChatRoomMemberModel> list = new ArrayList<ChatRoomMemberModel>();
		String sql = "";
		String columns="d1.member_id,d1.member_roomid,d1.member_JID,d1.member_name,d1.member_headico,d1.member_remarkName,d1.member_nickName";
		sql += "  select " + columns + " from dbn_group_member as d1"
				+ " inner join dbn_group_room as d2 on"
				+ " d1.member_roomid=d2.room_roomid and d1.member_JID=d2.room_createuser    ";
		return (List<ChatRoomMemberModel>)DbAccess.getInstance().queryList( new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {

				return fromCursor(cursor);
			}
			public ChatRoomMemberModel fromCursor(Cursor cursor){
				return cursorToModel(cursor);
			}
		},sql,null);
	}

	public void replaceMembers(  List<ChatRoomMemberModel> modellist,  String member_roomid) {
		// Defaults to clearing the room first, so the list becomes the room's whole member set.
		replaceMembers(modellist, member_roomid, true);
	}

	public void replaceMembers(List<ChatRoomMemberModel> modellist, String member_roomid, boolean isDel)
	{
		try {
			// An empty list returns before any delete, leaving the room's existing rows untouched;
			// a null list throws NullPointerException inside the try and is only logged.
			if(modellist.size()<=0)
			{
				return;
			}

			DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
				@Override
				public void run(SQLiteDatabase database) {
					if (modellist.size() > 0 && isDel) {
						// The delete goes through deleteByRoom and DbAccess rather than through
						// the database handle passed to run.
						deleteByRoom(member_roomid);
					}
					for (ChatRoomMemberModel model : modellist) {
						String sql = "Replace  INTO  dbn_group_member(member_roomid,member_JID,member_name,member_headico,member_remarkName,"
								+ "member_nickName" + ",member_fullspell" + ")VALUES "
								+ "(?,?,?,?,?,?,?);";
						// Each value is concatenated with an empty string, so a null field is
						// written as the text "null"; member_state is not in the column list.
						database.execSQL(sql, new Object[] { model.member_roomid + "", model.getmember_JID() + "",
								model.member_name + "", model.member_headico + "", model.member_remarkName + "",
								model.member_nickName + "", model.getMember_fullSpell() + "" });
					}
				}
			});

		} catch (Exception ext) {
			// Failures are logged and not rethrown, so callers cannot tell whether the replace
			// happened.
			MyLogUtil.write(ext);
		}
		MyLogUtil.i(getClassName() + "--------------end------BeginTraceChatRoomMember------------------");
	}

	public Boolean existsMember(String jid, String roomid) {

		Boolean retValue = false;
		String strfield = "member_JID=? and member_roomid=?";
		String[] strfieldvaluelist = { jid + "", roomid + "" };
		List<ChatRoomMemberModel> modellist = new ArrayList<ChatRoomMemberModel>();
		modellist = queryMembers(strfield, strfieldvaluelist, "");
		// Rows of any state count, so a member marked removed still sends saveMember down the
		// update path.
		if (modellist.size() > 0) {
			retValue = true;
		}
		return retValue;
	}

	public Boolean hasMembers(String roomid) {

		Boolean retValue = false;

		String strfield = " member_roomid=?";
		String[] strfieldvaluelist = { roomid + "" };
		List<ChatRoomMemberModel> modellist = new ArrayList<ChatRoomMemberModel>();
		modellist = queryMembers(strfield, strfieldvaluelist, "");
		// True if the room has any row, removed members included.
		if (modellist.size() > 0) {
			retValue = true;
		}
		return retValue;
	}

	public ChatRoomMemberModel cursorToModel(Cursor cursor) {
		ChatRoomMemberModel model = new ChatRoomMemberModel();

		// These four columns are read without checks, so every query feeding this method must
		// select them.
		model.setmember_roomid(cursor.getString(cursor.getColumnIndex("member_roomid")));
		model.setmember_JID(cursor.getString(cursor.getColumnIndex("member_JID")));
		model.setmember_name(cursor.getString(cursor.getColumnIndex("member_name")));
		model.setmember_headico(cursor.getString(cursor.getColumnIndex("member_headico")));

		try {
			model.setmember_remarkName(cursor.getString(cursor.getColumnIndex("member_remarkName")));
			model.setmember_nickName(cursor.getString(cursor.getColumnIndex("member_nickName")));
			// 部分查询不返回这些列
			if(cursor.getColumnIndex("member_state")>0) {
				model.setmember_state(cursor.getInt(cursor.getColumnIndex("member_state")));
			}
            if(cursor.getColumnIndex("member_fullspell")>0) {
                model.setMember_fullSpell(cursor.getString(cursor.getColumnIndex("member_fullspell")));
            }
		} catch (Exception ext) {
			// Any error here is printed, and the partly filled model is still returned.
			ext.printStackTrace();
		}

		return model;
	}

	public void incrementalUpdate(List<ChatRoomMemberModel> addList, final List<ChatRoomMemberModel> deleteList)
	{
		// A null list does nothing, while empty lists simply skip their loop.
		if(addList==null||deleteList==null)
		{
			return;
		}
		try {
			DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
				@Override
				public void run(SQLiteDatabase database) {
					MyLogUtil.i(getClassName() + "---incrementalUpdateMembers--" + addList.size()+"--deleteList:"+deleteList.size());
					for (ChatRoomMemberModel model : addList) {
						// The column order differs from replaceMembers, but the bound values
						// follow the same order, with fullspell before nickname.
						String sql = "Replace  INTO  dbn_group_member(member_roomid,member_JID,member_name,member_headico,member_remarkName,"
								+ "member_fullspell" + ",member_nickName"+")"
								+ " VALUES " +"(?,?,?,?,?,?,?);";
						database.execSQL(sql, new Object[] { model.member_roomid + "", model.getmember_JID() + "",
								model.member_name + "", model.member_headico + "", model.member_remarkName + "",
								model.getMember_fullSpell() + "", model.member_nickName + "" });
					}
					for (ChatRoomMemberModel lmodel : deleteList) {
						// Deletion matches on JID alone, so the member is removed from every room
						// that holds that JID.
						String sql = "delete from dbn_group_member where member_JID =?";
						database.execSQL(sql, new Object[] { lmodel.getmember_JID() + "" });
					}
				}
			});

		}catch(Exception ext){
			// Exceptions are printed and swallowed, so callers get no signal of failure.
			ext.printStackTrace();
		}
	}
}
