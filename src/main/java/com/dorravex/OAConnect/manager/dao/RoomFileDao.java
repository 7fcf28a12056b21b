/*
 * Keeps a local record of files shared in rooms in the fileManager table. Rows are keyed by
 * file_id, while file_GUID decides whether a file is already known. Uploaded files and JSON
 * imports are turned into RoomfileManager_Model objects, checked through existsByGuid, and then
 * inserted or updated through DbAccess. findPageByRoom reads a room's files back one page at a
 * time. The login config loaded in the constructor supplies the author name for uploads.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.manager.json.JsonDal;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.RoomfileManager_Model;
import com.dorravex.OAConnect.model.UploadModel;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 服务文件管理 模块
 */
public class RoomFileDao extends BaseTableDao {

	private final Context context;
	LoginConfig loginConfig;

	public RoomFileDao(Context context) {
		super("fileManager");
		this.context = context;
		// Loaded once per instance, so a later change in the stored login is not seen by an
		// existing object.
		this.loginConfig = LoginConfigStore.load();
	}

	/**
	 * Returns a new object on every call, unlike the ChatRoomDao singleton.
	 */
	public static RoomFileDao newInstance(Context context) {
		return new RoomFileDao(context);
	}

	public long insert(RoomfileManager_Model fileManager) {
		return DbAccess.getInstance().insertReplace("fileManager", buildValues(fileManager));
	}

	/*
	 * 保存数据 uploadmodel:上传文件实体类
	 */
	public int saveUpload(UploadModel uploadmodel,String RoomID) throws Exception {
		RoomfileManager_Model roommodel = new RoomfileManager_Model();

		roommodel.setfile_Author(loginConfig.getUserName());
		// Returns 0 both when the GUID already exists and after inserting, so callers cannot tell
		// the two cases apart.
		if (existsByGuid(uploadmodel.getFileCode()))//GUID唯一
		{
			return 0;
		}
		roommodel.setfile_Date(DateUtil.getCurDateStr());
		roommodel.setfile_GUID(uploadmodel.getFileCode());
		roommodel.setfile_IcoPath(uploadmodel.getSmallIcon());
		roommodel.setfile_Name(uploadmodel.getFileName());
		roommodel.setfile_roomID(RoomID);
		roommodel.setfile_Size(uploadmodel.getFileSize());
		roommodel.setfile_URL(uploadmodel.getFilepath());
		// "1" marks files uploaded by the current user; file_Extension and file_Jid stay unset for
		// uploads.
		roommodel.setfile_IsOwn("1");
		insert(roommodel);
		return 0;
	}

	
	public long update(RoomfileManager_Model item) {
		long RowIndex = -1;
		ContentValues initialValues = new ContentValues();
		initialValues = buildValues(item);
		// Rows are matched by the model's file_id, not by GUID; the result is -1 when no row has
		// that id.
		int rows = DbAccess.getInstance().updateRows("fileManager", initialValues, "file_id" + "=" + item.file_id, null);
		if (rows > 0) {
			RowIndex = item.file_id;
		}
		return RowIndex;
	}

	/**
	 * file_id is omitted, so inserts receive a generated id and updates keep the stored one.
	 */
	protected ContentValues buildValues(RoomfileManager_Model fileManager) {
		ContentValues values = new ContentValues();
		values.put("file_roomID", fileManager.file_roomID);
		values.put("file_Name", fileManager.file_Name);
		values.put("file_URL", fileManager.file_URL);
		values.put("file_Extension", fileManager.file_Extension);
		values.put("file_Size", fileManager.file_Size);
		values.put("file_IcoPath", fileManager.file_IcoPath);
		values.put("file_Date", fileManager.file_Date);
		values.put("file_Author", fileManager.file_Author);
		values.put("file_GUID", fileManager.file_GUID);
		values.put("file_Jid", fileManager.file_Jid);
		values.put("file_IsOwn", fileManager.file_IsOwn);
		return values;
	}

	/*
	 * 查询当前群组的文件列表 根据页码查询 pageNum为页索引 从1开始
	 */
	public List<RoomfileManager_Model> findPageByRoom(String RoomID, int pageNum, int pageSize) {

		List<RoomfileManager_Model> list = null;
		if (StringUtil.empty(RoomID)) {
			// An empty room id returns null rather than an empty list.
			return null;
		}
		// pageNum starts at 1: page 2 with pageSize 20 gives offset 20, which returns rows 21 to
		// 40, newest file_id first.
		int offset = (pageNum - 1) * pageSize;
		String sql = "select " + "file_id,file_roomID,file_Name,file_URL,file_Extension,file_Size,file_IcoPath,file_Date,file_Author,file_GUID,file_Jid,file_IsOwn" + " from fileManager where file_roomID=? order by file_id desc limit ? , ? ";
		String[] params = new String[]{"" + RoomID, "" + offset, "" + pageSize};
		list = DbAccess.getInstance().queryList(new DbAccess.RowMapper<RoomfileManager_Model>() {
			@Override
			public RoomfileManager_Model mapRow(Cursor cursor) {
				return cursorToModel(cursor);
			}

		}, sql, params);
		return list;
	}

	public List<RoomfileManager_Model> queryList(String strField, String[] strFieldValueList, String order) {
		List<RoomfileManager_Model> list = null;
		// An empty strField drops the where clause, and a non-empty order always sorts descending.
		String sql = "select * from " + "  fileManager  " + (strField.equals("") ? "" : " where  " + strField) + (order.equals("") ? "" : "order by  " + order + " desc");
		list = DbAccess.getInstance().queryList(new DbAccess.RowMapper<RoomfileManager_Model>() {
			@Override
			public RoomfileManager_Model mapRow(Cursor cursor) {
				return cursorToModel(cursor);
			}

		}, sql, strFieldValueList);
		return list;
	}

	public Boolean existsByGuid(String GUID) {
		String strfield = "file_GUID=?";
		String[] strfieldvaluelist = {"" + GUID};
		// The file_Date ordering has no effect on the existence result.
		List<RoomfileManager_Model> uslist = queryList(strfield, strfieldvaluelist, "file_Date");
		if (uslist.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/*
			 * 导入json 保存在本地服务文件管理
	*/
	public List<RoomfileManager_Model> importJson(JsonObject obj, JsonArray arr) {
		JsonDal jsonDAL = new JsonDal(context);
		List<RoomfileManager_Model> fileManagerlist = jsonDAL.toRoomFileList(obj, arr);
		for (RoomfileManager_Model model : fileManagerlist) {
			// A model whose GUID is unknown is inserted; otherwise update rewrites the row that
			// has the model's file_id.
			if (!existsByGuid(model.getfile_GUID())) {
				insert(model);
			} else {
				update(model);
			}
		}
		// Returns the full parsed list whether each model was inserted or updated.
		return fileManagerlist;
	}

	/**
	 * Maps the current cursor row to a room file model.
	 */
	protected RoomfileManager_Model cursorToModel(Cursor cursor) {
		RoomfileManager_Model model = new RoomfileManager_Model();
		model.setfile_id(cursor.getInt(cursor.getColumnIndex("file_id")));
		model.setfile_roomID(cursor.getString(cursor.getColumnIndex("file_roomID")));
		model.setfile_Name(cursor.getString(cursor.getColumnIndex("file_Name")));
		model.setfile_URL(cursor.getString(cursor.getColumnIndex("file_URL")));
		model.setfile_Extension(cursor.getString(cursor.getColumnIndex("file_Extension")));
		model.setfile_Size(cursor.getString(cursor.getColumnIndex("file_Size")));
		model.setfile_IcoPath(cursor.getString(cursor.getColumnIndex("file_IcoPath")));
		model.setfile_Date(cursor.getString(cursor.getColumnIndex("file_Date")));
		model.setfile_Author(cursor.getString(cursor.getColumnIndex("file_Author")));
		model.setfile_GUID(cursor.getString(cursor.getColumnIndex("file_GUID")));
		model.setfile_Jid(cursor.getString(cursor.getColumnIndex("file_Jid")));
		model.setfile_IsOwn(cursor.getString(cursor.getColumnIndex("file_IsOwn")));
		return model;
	}

	@Override
	public String getPrimaryKeyColumn() {
		return "file_id";
	}

	@Override
	protected ContentValues toContentValues(Object model) {
		return buildValues((RoomfileManager_Model)model);
	}

	@Override
	protected Object fromCursor(Cursor cursor) {
		return cursorToModel(cursor);
	}
}
