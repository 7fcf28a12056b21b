/*
 * Reads and writes named settings in the System_Config table through DbAccess, each row holding a
 * name, type, value and enable flag. getInstance lazily creates one shared instance on the global
 * application context. save_System_Config first puts the model into System_Config_CacheManager,
 * then uses examine to choose between Update by name and insertReplace. getModel and getList
 * return null when Utils.getDataBaseName() is empty. setDefalutSystem seeds the notification
 * toggles and the default notification sound when absent, and getSystemMsgConfig reads the toggles
 * back as booleans.
 */
package com.dorravex.System;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class System_ConfigManager {
	
	/** Context */
	private final Context mCtx;
	/** 实例化 */
	static System_ConfigManager System_Config_dal = null;

	// 構造函數
	public System_ConfigManager(Context ctx_) {
		mCtx = ctx_;
	}

	/** SingleManager */
	public static System_ConfigManager getInstance() {
		// The instance is built on first call with GlobalApplication.globalContext; later calls
		// return the stored instance, though the public constructor can still make separate ones.
		if (System_Config_dal == null) {
			System_Config_dal = new System_ConfigManager(
					GlobalApplication.globalContext);
		}
		return System_Config_dal;
	}


	// 提醒消息設置
	public static boolean getSystemMsgConfig(int funcId) {
		//true表示開
		boolean isOpen = false;
		// funcId picks one stored toggle: 0 notice, 1 sound, 2 vibration, 3 receiver. Any other
		// id, a missing row, or a value other than the exact string "true" gives false. For
		// example, funcId 1 with a stored value of "true" returns true, but "TRUE" returns false
		// because equals is case-sensitive. Each branch reads through getModel, so it queries the
		// database rather than System_Config_CacheManager.
		if (funcId == 0) {
			// 消息提醒
			System_Config_Model noticeConfig = System_ConfigManager
					.getInstance()
					.getModel("me_new_message_notice_slidButton");
			if (noticeConfig != null) {
				if (noticeConfig.getSystem_Value().equals(
						"true")) {
					isOpen =  true;
				} else {
					isOpen =  false;
				}
			} else {
				isOpen =  false;
			}
		} else if (funcId == 1) {
			// 声音提醒
			System_Config_Model soundConfig = System_ConfigManager
					.getInstance()
					.getModel("me_new_message_sound_slidButton");
			if (soundConfig != null) {
				if (soundConfig.getSystem_Value().equals(
						"true")) {
					isOpen =  true;
				} else {
					isOpen =  false;
				}
			} else {
				isOpen =  false;
			}
		} else if (funcId == 2) {
			// 震动提醒
			System_Config_Model shockConfig = System_ConfigManager
					.getInstance().getModel(
							"me_new_message_shock_slidButton");
			if (shockConfig != null) {
				if (shockConfig.getSystem_Value().equals(
						"true")) {
					isOpen =  true;
				} else {
					isOpen =  false;
				}
			} else {
				isOpen =  false;
			}
		} else if (funcId == 3) {
			// 接收时仅仅收听
			System_Config_Model receiverConfig = System_ConfigManager
					.getInstance().getModel(
							"me_new_message_receiver_slidButton");
			if (receiverConfig != null) {
				if (receiverConfig.getSystem_Value()
						.equals("true")) {
					isOpen =  true;
				} else {
					isOpen =  false;
				}
			} else {
				isOpen =  false;
			}
		}

		return isOpen;
	}

	/**
	 * Each default is written only when examine finds no row with that name, so values the user
	 * has already changed are kept. Every seed goes through save_System_Config, which also places
	 * it in the cache.
	 */
	public void setDefalutSystem(){
		if(!examine("me_new_message_notice_slidButton")){
			//系统消息提示
			System_Config_Model model = new System_Config_Model();
			model.setSystem_Name("me_new_message_notice_slidButton");
			model.setSystem_Value("true");
			model.setSystem_Type("system_config");
			model.setSystem_Enable("true");
			save_System_Config(model);
		}
		if(!examine("me_new_message_sound_slidButton")){
			//系统消息声音提示
			System_Config_Model model = new System_Config_Model();
			model.setSystem_Name("me_new_message_sound_slidButton");
			model.setSystem_Value("true");
			model.setSystem_Type("system_config");
			model.setSystem_Enable("true");
			save_System_Config(model);
		}
		if(!examine("me_new_message_shock_slidButton")){
			//系统消息震动提示
			System_Config_Model model = new System_Config_Model();
			model.setSystem_Name("me_new_message_shock_slidButton");
			model.setSystem_Value("true");
			model.setSystem_Type("system_config");
			model.setSystem_Enable("true");
			save_System_Config(model);
		}
		if(!examine("me_new_message_receiver_slidButton")){
			//系统消息接受提示
			System_Config_Model model = new System_Config_Model();
			model.setSystem_Name("me_new_message_receiver_slidButton");
			// The receiver toggle is the one seeded as off; the other three toggles start as
			// "true".
			model.setSystem_Value("false");
			model.setSystem_Type("system_config");
			model.setSystem_Enable("true");
			save_System_Config(model);
		}
		//系统消息提示音默认设置此值
		if(!examine("bell_name")){
			// The sound row stores the system default notification URI as its value, and its type
			// holds the label 跟随系统 instead of system_config. getModel("bell_name",
			// "system_config") therefore does not find it.
			Uri uri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			System_Config_Model configModel =new System_Config_Model();
			configModel.setSystem_Name("bell_name");
			configModel.setSystem_Enable("true");
			configModel.setSystem_Type("跟随系统");
			configModel.setSystem_Value(uri.toString());
			save_System_Config(configModel);
		}

	}
	
	/**
	 * 插入或更新数据库
	 * 
	 * @param System_Config_Model
	 * @return rowId, or the result of Update if the entry exists, or -1 if failed
	 * 
	 *         long
	 */
	public long save_System_Config(System_Config_Model System_Config_Model) {
		long _id = -1;
		 ContentValues initialValues = getColumnes(System_Config_Model);
		 // The cache is updated before the database write and whatever the write returns, so cache
		 // readers see the new model even when the write reports -1.
		 System_Config_CacheManager.getInstance().put(System_Config_Model);			 
		 // examine picks the branch. An existing name goes to Update, which returns 1 or -1.
		 // Otherwise the insertReplace result is returned. When the database name is empty,
		 // examine gives false, so the insert branch is taken.
		 if (examine(System_Config_Model.getSystem_Name())) {
			 _id = Update(System_Config_Model);
		 }else{
			 _id = DbAccess.getInstance().insertReplace(
					"System_Config", initialValues);
		 }

		return _id;
	}
	

	/**
	 * 
	 * 更新功能介绍
	 * 
	 * @param System_Config_Model
	 * @return 1 if a row was updated, else -1
	 * 
	 *         long
	 */
	public long Update(System_Config_Model System_Config_Model) {
		// Rows are matched by System_Name alone, so every row with that name receives the new
		// type, value and enable flag. Any exception is printed and swallowed, leaving -1.
		long RowIndex = -1;
		try {
			ContentValues initialValues = getColumnes(System_Config_Model);
			String whereStr = "System_Name=?";
			// The affected-row count is collapsed to 1, so callers cannot tell how many rows
			// changed; zero matches return -1.
			if(DbAccess.getInstance().updateRows(
					"System_Config", initialValues, whereStr,
					new String[] { "" + System_Config_Model.System_Name })  > 0)
				RowIndex = 1;
		} catch (Exception ex) {
			 ex.printStackTrace();
		}
		return RowIndex;
	}

	/**
	 * Deletes by the _id column, which getColumnes never writes and the row mappers here never
	 * read.
	 */
	public void delById(String id) {
		DbAccess.getInstance().deleteByField("System_Config", "_id", id);

	}

	/**
	 * Clears every row with raw SQL but leaves the System_Config_CacheManager map untouched, so
	 * cached models stay until replaced.
	 */
	public void delAll() {
		String sql = "delete from System_Config";
		DbAccess.getInstance().execute(sql);
	}
	
	/**
	 * Returns 0 without a query when StringUtil.empty reports the name empty, otherwise the count
	 * from deleteWhere. The cache is not touched here.
	 */
	public int delSystem_Name(String System_Name) {
		int count=0;
		if (!StringUtil.empty(System_Name))
			count=DbAccess.getInstance().deleteWhere("System_Config", "System_Name=?",
					new String[] { System_Name + "" });
		return count;
	}
	
	/**
	 * Same as delSystem_Name but matches System_Type, so one call can drop a whole group, such as
	 * every row seeded with type system_config.
	 */
	public int delSystem_Type(String System_Type) {
		int count=0;
		if (!StringUtil.empty(System_Type))
			count=DbAccess.getInstance().deleteWhere("System_Config", "System_Type=?",
					new String[] { System_Type + "" });
		return count;
	}

	/**
	 * Maps the model's four fields to columns of the same names; _id is not written.
	 */
	private ContentValues getColumnes(
			System_Config_Model System_Config_Model) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("System_Name", System_Config_Model.System_Name);
		initialValues.put("System_Type", System_Config_Model.System_Type);
		initialValues.put("System_Value", System_Config_Model.System_Value);
		initialValues.put("System_Enable", System_Config_Model.System_Enable);
		return initialValues;
	}

	/**
	 * Returns null when Utils.getDataBaseName() is empty or no row matches. If several rows share
	 * the name, the first row the unordered query returns is used. A null name becomes the string
	 * "null" through + "", so it matches only a row literally named that.
	 */
	public System_Config_Model getModel(
			String System_Name) {
		System_Config_Model System_Config_Model = null;
		if(!Utils.getDataBaseName().equals("")){
			String sql = "select System_Name,System_Type,System_Value,System_Enable from System_Config where System_Name=?  ";
			List<System_Config_Model> System_Config_Model_List = DbAccess
					.getInstance().queryList(
							new DbAccess.RowMapper<System_Config_Model>() {
								@Override
								public System_Config_Model mapRow(Cursor cursor) {
									System_Config_Model model = new System_Config_Model();
									model.setSystem_Name(cursor.getString(cursor
											.getColumnIndex("System_Name")));
									model.setSystem_Type(cursor.getString(cursor
											.getColumnIndex("System_Type")));
									model.setSystem_Value(cursor
											.getString(cursor
													.getColumnIndex("System_Value")));
									model.setSystem_Enable(cursor
											.getString(cursor
													.getColumnIndex("System_Enable")));
									return model;

								}

							}, sql, new String[] { System_Name + "" });
			if (System_Config_Model_List.size() > 0)
				System_Config_Model = System_Config_Model_List.get(0);
		}

		return System_Config_Model;
	}

	/**
	 * Like the one-argument getModel, but System_Type must also match. For example, ("bell_name",
	 * "跟随系统") finds the seeded sound row, while ("bell_name", "system_config") returns null.
	 */
	public System_Config_Model getModel(
			String System_Name, String System_Type) {
		System_Config_Model System_Config_Model = null;
		if(!Utils.getDataBaseName().equals("")){
			String sql = "select System_Name,System_Type,System_Value,System_Enable from System_Config where System_Name=? and System_Type=? ";
			List<System_Config_Model> System_Config_Model_List = DbAccess
					.getInstance().queryList(
							new DbAccess.RowMapper<System_Config_Model>() {
								@Override
								public System_Config_Model mapRow(Cursor cursor) {
									System_Config_Model model = new System_Config_Model();
									model.setSystem_Name(cursor.getString(cursor
											.getColumnIndex("System_Name")));
									model.setSystem_Type(cursor.getString(cursor
											.getColumnIndex("System_Type")));
									model.setSystem_Value(cursor
											.getString(cursor
													.getColumnIndex("System_Value")));
									model.setSystem_Enable(cursor
											.getString(cursor
													.getColumnIndex("System_Enable")));
									return model;

								}

							}, sql, new String[] { System_Name + "",
							System_Type });
			if (System_Config_Model_List.size() > 0)
				System_Config_Model = System_Config_Model_List.get(0);
		}
		return System_Config_Model;
	}

	/**
	 * Returns null for an empty fromUser. Pages are 1-based, and this method skips the
	 * database-name check that getModel and getList make.
	 */
	public List<System_Config_Model> getMessageListByFrom(String fromUser,
			int pageIndex, int pageSize) {
		List<System_Config_Model> System_Config_Model_List = null;
		if (StringUtil.empty(fromUser)) {
			return null;
		}
		// Offset example: pageIndex 3 with pageSize 20 gives 40, so the query asks for 20 rows
		// after the first 40.
		int startIndex = (pageIndex - 1) * pageSize;
		String sql = "select System_Name,System_Type,System_Value,System_Enable from System_Config where msg_from=? order by msg_time desc limit ? , ? ";
		System_Config_Model_List = DbAccess.getInstance().queryList(
				new DbAccess.RowMapper<System_Config_Model>() {
					@Override
					public System_Config_Model mapRow(Cursor cursor) {
						System_Config_Model model = new System_Config_Model();
						model.setSystem_Name(cursor.getString(cursor
								.getColumnIndex("System_Name")));
						model.setSystem_Type(cursor.getString(cursor
								.getColumnIndex("System_Type")));
						model.setSystem_Value(cursor.getString(cursor
								.getColumnIndex("System_Value")));
						model.setSystem_Enable(cursor.getString(cursor
								.getColumnIndex("System_Enable")));
						return model;

					}

				}, sql, new String[] { fromUser + "", startIndex + "", pageSize + "" });
		return System_Config_Model_List;
	}
	
	/**
	 * strField is pasted in as the WHERE clause, with its ? placeholders filled from
	 * strFieldValueList. order is pasted before a fixed desc. An empty string leaves out either
	 * part. For example, ("System_Type=?", {"system_config"}, "") selects the seeded toggles.
	 */
	public List<System_Config_Model> getList(String strField,
			String[] strFieldValueList, String order) {
		List<System_Config_Model> System_Config_Model_List = new ArrayList<System_Config_Model>();
		String sql = "select * from System_Config " + (strField.equals("") ? "": " where  " + strField)
				+ (order.equals("") ? "" : "order by  " + order + " desc");
		if(!Utils.getDataBaseName().equals("")){
			System_Config_Model_List = DbAccess.getInstance().queryList(
					new DbAccess.RowMapper<System_Config_Model>() {
						@Override
						public System_Config_Model mapRow(Cursor cursor) {
							System_Config_Model model = new System_Config_Model();
							model.setSystem_Name(cursor.getString(cursor
									.getColumnIndex("System_Name")));
							model.setSystem_Type(cursor.getString(cursor
									.getColumnIndex("System_Type")));
							model.setSystem_Value(cursor.getString(cursor
									.getColumnIndex("System_Value")));
							model.setSystem_Enable(cursor.getString(cursor
									.getColumnIndex("System_Enable")));
							return model;

						}

					}, sql, strFieldValueList);
		}else{
			// An empty database name gives null rather than an empty list, so callers such as
			// examine must check for null.
			System_Config_Model_List = null;
		}

		return System_Config_Model_List;
	}

	/**
	 * Reads every row without checking the database name; System_Config_CacheManager.InitData
	 * fills its map from this list.
	 */
	public List<System_Config_Model> getListAll() {
		List<System_Config_Model> System_Config_Model_List = new ArrayList<System_Config_Model>();
		String sql = "select * from System_Config ";
		System_Config_Model_List = DbAccess.getInstance().queryList(
				new DbAccess.RowMapper<System_Config_Model>() {
					@Override
					public System_Config_Model mapRow(Cursor cursor) {
						System_Config_Model model = new System_Config_Model();
						model.setSystem_Name(cursor.getString(cursor
								.getColumnIndex("System_Name")));
						model.setSystem_Type(cursor.getString(cursor
								.getColumnIndex("System_Type")));
						model.setSystem_Value(cursor.getString(cursor
								.getColumnIndex("System_Value")));
						model.setSystem_Enable(cursor.getString(cursor
								.getColumnIndex("System_Enable")));
						return model;

					}

				}, sql, null);
		return System_Config_Model_List;
	}



	// 判斷是否存在
	@SuppressWarnings("null")
	public Boolean examine(String System_Name) {
		 // examine returns false both when no row has the name and when getList returns null for
		 // an empty database name. It returns a boxed Boolean that is set on both branches.
		 Boolean exists = false;
		String strfield="System_Name=?";
		String[] strfieldvaluelist=new String[] { System_Name + "" };
		List<System_Config_Model> List = getList(strfield, strfieldvaluelist, "");
		if (List != null && List.size() > 0) {
			exists = true;
		} else {
			exists = false;
		}

		return exists;
	}
	
	
	
}
