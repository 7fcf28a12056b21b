/*
 * Stores and reads chat rooms (groups) in the dbn_group_room table through the shared DbAccess
 * instance. buildValues and cursorToModel convert between ChatRoomModel and table rows.
 * Single-room writes use updateRows keyed on room_roomid. The list methods markRemoved, saveAll
 * and replaceAll build raw SQL strings and run them inside one DbAccess transaction. A room counts
 * as present only when its room_state is null or 0; state "1" marks it removed, and existsRoom,
 * searchRooms and searchByKeyword filter those rows out. deleteRoom reports a successful delete to
 * the listener registered through setListener.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.im.callback.RoomCallback;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天群组管理 数据库操作类
 */
public class ChatRoomDao extends BaseTableDao {
	/**
	 * Created lazily by getInstance, but the public constructor also allows separate instances,
	 * and each of those has its own listener field.
	 */
	private static ChatRoomDao instance = null;
    /**
     * Used only by deleteRoom, and only after at least one row was deleted; while it is null no
     * notification is sent.
     */
    private RoomCallback listener;


	@Override
	protected ContentValues toContentValues(Object model) {
		return buildValues((ChatRoomModel)model);
	}

	@Override
	protected Object fromCursor(Cursor cursor) {
		return cursorToModel(cursor);
	}

	@Override
	public Object queryOne(String field) {
		// The base-class key lookup is answered by room_roomid, the column getPrimaryKeyColumn
		// names, and gives null when no row matches.
		return getByRoomId(field);
	}

	public ChatRoomDao() {
		super("dbn_group_room");
	}

	@Override
	public String getPrimaryKeyColumn() {
		return "room_roomid";
	}

	/**
	 * synchronized so that concurrent first calls end up sharing one instance.
	 */
	public static synchronized ChatRoomDao getInstance() {
		if (instance == null) {
			instance = new ChatRoomDao();
		}
		return instance;
	}

	/*
	 * 保存群组信息
	 */
	public long save(ChatRoomModel chatroom) {
		long RowIndex = -1;
		// existsRoom ignores rows whose room_state is "1", so a room marked removed goes down the
		// insert-replace path instead of update; buildValues then writes the model's own
		// room_state.
		if (!existsRoom(chatroom.getroom_roomid())) {
			ContentValues initialValues = new ContentValues();
			initialValues = buildValues(chatroom);
			RowIndex = DbAccess.getInstance().insertReplace(getTableName(), initialValues);
		} else {
			// The update branch returns chatroom.room_id from the in-memory model rather than an
			// id read back from the database.
			RowIndex = update(chatroom);
		}
		return RowIndex;
	}

	/*
	 * 更新群组信息
	 */
	public long update(ChatRoomModel chatroom) {

		long RowIndex = -1;
		ContentValues initialValues = new ContentValues();
		try {
			initialValues = buildValues(chatroom);
			// Rows are matched on room_roomid; room_id is not among the values, so the row keeps
			// its own room_id.
			int rows = DbAccess.getInstance().updateRows(getTableName(), initialValues, "room_roomid=?", new String[]{chatroom.getroom_roomid()});
			if (rows > 0) {
				// Returns the model's room_id rather than a row count; -1 means no row matched or
				// the update threw.
				RowIndex = chatroom.room_id;
			}
		} catch (Exception ext) {
			MyLogUtil.e(getClassName() + "------------->Update=" + ext.toString());
		}
		return RowIndex;
	}

	/*
	 * 更新群组名称
	 */
	public long updateTopic(String roomid, String chatRoomName) {
		ContentValues initialValues = new ContentValues();
		// Pinyin is recomputed from the new name so that pinyin searches stay in step with
		// room_topic.
		String PY = StringUtil.getPinYin(chatRoomName);
		initialValues.put("room_pingyin", PY);
		initialValues.put("room_topic", chatRoomName);
		long RowIndex = -1;
		try {
			int rows = DbAccess.getInstance().updateRows("dbn_group_room", initialValues, "room_roomid=?", new String[]{roomid});
			if (rows > 0) {
				// 1 means at least one row changed; -1 covers both "no such room" and an
				// exception.
				RowIndex = 1;
			}
		} catch (Exception ext) {
			ext.printStackTrace();
		}
		return RowIndex;
	}

	/*
	 * 更新群组状态 1:删除 0:正常
	 */
	public long updateState(String roomid, String state) {
		// Writes the state string as given; markRemoved(String) writes "1" to the same column.
		ContentValues initialValues = new ContentValues();
		initialValues.put("room_state", state);
		long RowIndex = -1;
		try {
			int rows = DbAccess.getInstance().updateRows("dbn_group_room", initialValues, "room_roomid=?", new String[]{roomid});
			if (rows > 0) {
				RowIndex = 1;
			}
		} catch (Exception ext) {
			ext.printStackTrace();
		}
		return RowIndex;
	}

	/*
	 * 根据名称更新群组拼音
	 */
	public long updatePinyin(String roomid, String chatRoomName) {
		ContentValues initialValues = new ContentValues();
		String PY = StringUtil.getPinYin(chatRoomName);
		MyLogUtil.d("UpdateChatRoomNamePY--chatRoomName:" + chatRoomName + ";PY:" + PY);
		initialValues.put("room_pingyin", PY);

		long RowIndex = -1;
		try {
			int rows = DbAccess.getInstance().updateRows("dbn_group_room", initialValues, "room_roomid=?", new String[]{roomid});
			if (rows > 0) {
				RowIndex = 1;
			}
		} catch (Exception ext) {
			ext.printStackTrace();

		}

		return RowIndex;
	}

	/*
	 * 更新群组头像（先删除原来的头像文件）
	 */
	public long updateHeadIco(String roomid, String ico_path) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("room_headico", ico_path);
		long RowIndex = -1;
		try {
			// The old path must be read from the current row before the update overwrites
			// room_headico; swapping these steps would delete the new icon. The old file is
			// removed even if the update then matches no rows.
			deleteHeadIcoFile(roomid);
			int rows = DbAccess.getInstance().updateRows("dbn_group_room", initialValues, "room_roomid=?", new String[]{roomid});
			if (rows > 0) {
				RowIndex = 1;
			}
		} catch (Exception ext) {
			ext.printStackTrace();
		}

		return RowIndex;

	}

	public void deleteHeadIcoFile(String roomid) {
		try {
			ChatRoomModel chatRoom = getByRoomId(roomid);
			if (chatRoom != null) {
				// A blank path skips the file check. Any exception is written to the log and
				// swallowed, so the caller carries on with the database update.
				if (!chatRoom.room_headico.trim().equals("")) {
					File file = new File(chatRoom.room_headico);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		} catch (Exception ext) {
			MyLogUtil.write(ext);
		}

	}

	/*
	 * 删除群组信息（删除成功后通知监听器）
	 */
	public int deleteRoom(String RoomID) {
		int index = 0;
		if (!StringUtil.empty(RoomID)) {
			index = DbAccess.getInstance().deleteWhere("dbn_group_room", "room_roomid=?", new String[]{"" + RoomID});

			// The listener fires only when a row was actually deleted, so deleting an unknown id
			// stays silent.
			if (index > 0) {
				if (listener != null) {
					listener.onRoomRemoved(RoomID);
				}
			}
		}
		return index;
	}

	/*
	 * 删除群组信息
	 */
	public int deleteByRoomId(String RoomID) {
		// Performs the same delete as deleteRoom but never notifies the listener; an empty id
		// returns 0 without touching the table.
		int index = 0;
		if (!StringUtil.empty(RoomID)) {
			index = DbAccess.getInstance().deleteWhere("dbn_group_room", "room_roomid=?", new String[]{"" + RoomID});
		}
		return index;
	}

	/*
	 * 标记删除信息
	 */
	public int markRemoved(String roomid) {
		// Soft delete: the row stays with room_state "1". existsRoom and the search queries skip
		// it, while listAll, countAll and getByRoomId still see it.
		int RowIndex = -1;
		ContentValues initialValues = new ContentValues();
		initialValues.put("room_state", "1");
		try {
			int rows = DbAccess.getInstance().updateRows("dbn_group_room", initialValues, "room_roomid=?", new String[]{roomid});
			if (rows > 0) {
				RowIndex = 1;
			}
		} catch (Exception ext) {
			ext.printStackTrace();
		}
		return RowIndex;
	}

	/**
	 * room_id is left out, so inserts let the table assign it and updates keep the stored one. The
	 * room_ocr column holds the value from getRoom_qcode_url.
	 */
	protected ContentValues buildValues(ChatRoomModel room) {
		ContentValues values = new ContentValues();
		values.put("room_roomid", room.room_roomid);
		values.put("room_topic", room.room_topic);
		values.put("room_createuser", room.room_createuser);
		values.put("room_headico", room.room_headico);
		values.put("room_state", room.room_state); // 1删除0正常
		values.put("room_pingyin", room.room_pingyin);
		values.put("room_ocr", room.getRoom_qcode_url());
		values.put("room_authStatus", room.getRoom_authStatus());
		values.put("room_authType", room.getRoom_authType());
		values.put("room_desc", room.getRoom_desc());
		values.put("room_joinConfirm", room.getRoom_joinConfirm());
		values.put("room_descUpdateTime", room.getRoom_descUpdateTime());
		values.put("room_memberVersion", room.getMemberVersion());
		return values;
	}

	/*
	 * 搜索群组 根据群组名称或群名称拼音查询
	 */
	public List<ChatRoomModel> searchRooms(String sarchvalue) {
		// The same field list is reused in the group by, so each room yields one row together with
		// its member count.
		String strfield = "r1.room_id,r1.room_roomid,r1.room_topic,r1.room_createuser,r1.room_headico,r1.room_state,r1.room_pingyin,r1.room_ocr,room_authType,room_authStatus,room_authType,room_desc,room_joinConfirm,room_descUpdateTime,room_memberVersion";
		// The left join keeps rooms that have no members, and for them count(r2.member_id) gives
		// 0; a room with 3 member rows gets membercount 3. Both placeholders receive the same
		// %value% pattern.
		String strSQL = "select " + strfield + ",count(r2.member_id) as membercount from " + " dbn_group_room r1 left join dbn_group_member r2 " + " on r1.room_roomid=r2.member_roomid where " + " (r1.room_topic like ? or " + " r1.room_pingyin like ?)  and (r1.room_state is null or r1.room_state=0) " + " group by " + strfield + " order by r1.room_topic asc ";
		MyLogUtil.e(strSQL);
		List<ChatRoomModel> list = null;
		// cursorToModel picks up the membercount column that only this query produces.
		list = DbAccess.getInstance().queryList(new DbAccess.RowMapper<ChatRoomModel>() {
			@Override
			public ChatRoomModel mapRow(Cursor cursor) {
				return cursorToModel(cursor);
			}

		}, strSQL, new String[]{"%" + sarchvalue + "%", "%" + sarchvalue + "%"});
		return list;
	}

	/*
	 * 获取群组列表
	 */
	public List<ChatRoomModel> listAll() {
		List<ChatRoomModel> list = new ArrayList<ChatRoomModel>();
		// No state filter here, so rooms marked removed are included as well.
		list = DbAccess.getInstance().queryList(new DbAccess.RowMapper<ChatRoomModel>() {
			@Override
			public ChatRoomModel mapRow(Cursor cursor) {
				return cursorToModel(cursor);
			}

		}, "select * from dbn_group_room where 1=1  order by room_topic asc ", null);
		return list;
	}

	/*
	 * 获取群组个数
	 */
	public int countAll() {
		// Counts every row, including rooms marked removed.
		int count = DbAccess.getInstance().queryInt("select count(*)  from dbn_group_room ", (String[])null);
		return count;
	}


	/**
	 * 按条件查询群组
	 */
	public List<ChatRoomModel> queryList(String strField, String[] strFieldValueList, String order) {
		// strField is inserted as raw SQL after "where", and its ? placeholders are bound from
		// strFieldValueList. A non-empty order always sorts descending. Callers in this class pass
		// a condition and an empty order.
		List<ChatRoomModel> list = new ArrayList<ChatRoomModel>();
		String sql = "select * from dbn_group_room where   " + (strField.equals("") ? " " : "   " + strField) + (order.equals("") ? "" : "   order by  " + order + " desc");
		list = DbAccess.getInstance().queryList(new DbAccess.RowMapper<ChatRoomModel>() {
			@Override
			public ChatRoomModel mapRow(Cursor cursor) {
				return cursorToModel(cursor);
			}

		}, sql, strFieldValueList);
		return list;
	}

	public ChatRoomModel getByRoomId(String roomid) {
		ChatRoomModel model = null;
		MyLogUtil.i(getClassName() + "---getModel---roomid:" + roomid);
		// The query has no limit, so when several rows share the id the first one returned is
		// used.
		List<ChatRoomModel> model_list = queryList("room_roomid=?", new String[]{roomid}, "");
		MyLogUtil.i(getClassName() + "---getModel---size:" + model_list.size());
		if (model_list.size() > 0) {
			model = model_list.get(0);
		}
		return model;
	}

	/*
	 * 根据 RoomID查询群名称
	 */
	public String getTopic(String roomid) {
		ChatRoomModel model = null;
		List<ChatRoomModel> model_list = new ArrayList<ChatRoomModel>();
		model_list = queryList("room_roomid=?", new String[]{roomid}, "");
		if (model_list.size() > 0) {
			model = model_list.get(0);
		}
		// Returns "" instead of null when there is no row or no topic. Because cursorToModel cuts
		// topics, the result is at most 10 characters.
		return (model != null && model.getroom_topic() != null) ? model.getroom_topic() : "";
	}

	/*
	 * 根据关键字查询群列表
	 */
	public List<ChatRoomModel> searchByKeyword(String seach_value) {
		List<ChatRoomModel> list = new ArrayList<ChatRoomModel>();
		// The first parameter matches the topic anywhere, but the second matches pinyin only as a
		// prefix: "ab" finds topic "xaby" and pinyin "abc" but not pinyin "cab". Results are
		// sorted by pinyin, whereas searchRooms sorts by topic.
		String sql = "select * from dbn_group_room where (room_topic like ? or room_pingyin like ?) " + "  and (room_state is null or room_state=0)  " + "  order by room_pingyin  asc";
		list = DbAccess.getInstance().queryList(new DbAccess.RowMapper<ChatRoomModel>() {
			@Override
			public ChatRoomModel mapRow(Cursor cursor) {
				return cursorToModel(cursor);

			}
		}, sql, new String[]{"%" + seach_value + "%", seach_value + "%"});
		return list;
	}

	/**
	 * true only for a row with this id whose state is null or 0.
	 */
	public Boolean existsRoom(String room_roomid) {
		Boolean bool = false;
		String strfield = "room_roomid=? and (room_state is null or room_state=0) ";
		String[] strfieldvaluelist = {"" + room_roomid};
		List<ChatRoomModel> uslist = queryList(strfield, strfieldvaluelist, "");
		if (uslist.size() > 0) {
			return true;
		}
		return bool;
	}

	/*
	 * 在事务中批量标记群组为已删除
	 */
	public boolean markRemoved(final List<ChatRoomModel> dbn_group_roomlist) {
		// An empty list or an empty database name returns false without starting a transaction;
		// otherwise the result is whatever runInTransaction reports.
		if (dbn_group_roomlist.size() <= 0 || Utils.getDataBaseName().equals("")) {
			return false;
		}

		return DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
			@Override
			public void run(SQLiteDatabase db) {
				for (ChatRoomModel model : dbn_group_roomlist) {
					// Each statement comes from buildUpdateStateSql with state "1", so every
					// listed room is soft-deleted in a single transaction.
					db.execSQL(buildUpdateStateSql(model.getroom_roomid(), "1"));
				}
			}
		});

	}/*
	 * 在事务中批量写入（替换）群组列表
	 */
	public boolean saveAll(final List<ChatRoomModel> dbn_group_roomlist) {
		// Same guard as markRemoved(List): nothing is written for an empty list or when no
		// database name is set.
		if (dbn_group_roomlist.size() <= 0 || Utils.getDataBaseName().equals("")) {
			return false;
		}
		return DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
			@Override
			public void run(SQLiteDatabase db) {

				for (ChatRoomModel model : dbn_group_roomlist) {
					// REPLACE INTO swaps out any row that conflicts on a unique key. room_id is
					// not in the column list, so a replaced row receives a newly assigned room_id.
					String sql = buildReplaceSql(model);
					MyLogUtil.i(getClassName() + "--BeginTraNetAllRoomData--sql:" + sql);
					db.execSQL(sql);
				}

			}
		});

	}
	/**
	 * Writes the caller-supplied values unchanged; true when at least one row matched, false on no
	 * match or an exception.
	 */
	public boolean updateValues(String roomId, ContentValues values) {
        boolean updated = false;
        try {
            int rows = DbAccess.getInstance().updateRows("dbn_group_room", values, "room_roomid=?", new String[]{roomId});
            if (rows > 0) {
                updated = true;
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return updated;
    }
	/*
	 * 在事务中清空后重新写入群组列表
	 */
	public boolean replaceAll(final List<ChatRoomModel> dbn_group_roomlist) {
		if (dbn_group_roomlist.size() <= 0 || Utils.getDataBaseName().equals("")) {
			return false;
		}
		// 删除全部信息
		return DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
			@Override
			public void run(SQLiteDatabase db) {
				// Clearing the table first means rooms missing from the list disappear, whereas
				// saveAll keeps them. The delete and the inserts share one transaction.
				db.execSQL("delete from dbn_group_room"); // 清空原先数据
				for (ChatRoomModel model : dbn_group_roomlist) {
					String sql = buildReplaceSql(model);
					MyLogUtil.i(getClassName() + "--BeginTraNetAllRoomData--sql:" + sql);
					db.execSQL(sql);
				}

			}
		});

	}

    @NonNull
    private String buildReplaceSql(ChatRoomModel model) {
        // Column order must line up with value order; model.room_qcode_url goes into room_ocr.
        return "Replace  INTO  dbn_group_room (room_roomid,room_topic,room_createuser,room_headico,room_state,room_pingyin,room_ocr,room_authType,room_authStatus,room_desc,room_descUpdateTime,room_joinConfirm,room_memberVersion ) VALUES " + "(" + sqlValue(model.room_roomid) + "," + sqlValue(model.room_topic) + "," + sqlValue(model.room_createuser) + "," + sqlValue(model.room_headico) + "," + sqlValue(model.room_state) + "," + sqlValue(model.room_pingyin) + "," + sqlValue(model.room_qcode_url) + "," + sqlValue(model.room_authType) + "," + sqlValue(model.room_authStatus) + "," + sqlValue(model.room_desc) + "," + sqlValue(model.room_descUpdateTime) + "," + sqlValue(model.room_joinConfirm) + "," + sqlValue(model.getMemberVersion()) + ");";
    }

    private String sqlValue(Object value) {
        // Null becomes SQL NULL and every other value becomes quoted text with single quotes
        // doubled, so it's becomes 'it''s' and the number 5 becomes '5'.
        return value == null ? "NULL" : "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    public String buildUpdateStateSql(String roomId, String state) {
        // For example, room "r1" with state "1" gives: update  dbn_group_room set room_state ='1'
        // where room_roomid ='r1'. Both values go between quotes exactly as given.
        return "update  " + getTableName() + " set room_state ='" + state + "' where room_roomid ='" + roomId + "' ";
    }

	protected ChatRoomModel cursorToModel(Cursor cursor) {
		ChatRoomModel model = new ChatRoomModel();
		try {
			model.setroom_id(cursor.getInt(cursor.getColumnIndex("room_id")));
			model.setroom_roomid(cursor.getString(cursor.getColumnIndex("room_roomid")));
			model.setroom_topic(cursor.getString(cursor.getColumnIndex("room_topic")));
			model.setroom_createuser(cursor.getString(cursor.getColumnIndex("room_createuser")));
			model.setroom_headico(cursor.getString(cursor.getColumnIndex("room_headico")));
			model.setroom_state(cursor.getString(cursor.getColumnIndex("room_state")));
			model.setroom_pingyin(cursor.getString(cursor.getColumnIndex("room_pingyin")));
			// Every model this DAO returns has its topic cut to the first 10 characters, so a
			// 12-character name keeps characters 0 to 9.
			if (model.getroom_topic() != null && model.getroom_topic().length() > 10) {
				model.setroom_topic(model.getroom_topic().substring(0, 10));
			}
			// Only searchRooms selects membercount; for other queries room_membercount keeps its
			// default.
			if (cursor.getColumnIndex("membercount") > 0) {
				model.room_membercount = cursor.getInt(cursor.getColumnIndex("membercount"));
			}
			model.setRoom_qcode_url(cursor.getString(cursor.getColumnIndex("room_ocr")));
			model.setRoom_authStatus(cursor.getString(cursor.getColumnIndex("room_authStatus")));
			model.setRoom_authType(cursor.getString(cursor.getColumnIndex("room_authType")));
			model.setRoom_desc(cursor.getString(cursor.getColumnIndex("room_desc")));
			model.setRoom_joinConfirm(cursor.getString(cursor.getColumnIndex("room_joinConfirm")));
			model.setRoom_descUpdateTime(cursor.getString(cursor.getColumnIndex("room_descUpdateTime")));
            model.setMemberVersion(cursor.getString(cursor.getColumnIndex("room_memberVersion")));
        } catch (Exception ext) {
			ext.printStackTrace();
		}
		return model;
	}

    /**
     * Replaces any earlier listener; passing null stops deleteRoom notifications.
     */
    public void setListener(RoomCallback delListener) {
        listener = delListener;
    }

}
