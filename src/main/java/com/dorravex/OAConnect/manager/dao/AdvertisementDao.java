/*
 * Reads and writes advertisement rows in dbn_Advertisement through the DbAccess singleton.
 * queryList builds a select from an optional where clause and an optional descending sort column,
 * and maps each row with fromCursor. queryValidAds narrows that to enabled rows whose time window
 * contains a given instant for one level1/level2 pair. replaceAll and deleteAll each run a whole
 * batch in one DbAccess transaction. Both return false without touching the database when
 * Utils.getDataBaseName() is empty.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.AdvertisementModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.List;

public class AdvertisementDao {
	private static AdvertisementDao instance = null;

	/**
	 * Lazily creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static AdvertisementDao getInstance() {
		if (instance == null)
			instance = new AdvertisementDao();
		return instance;
	}

	/**
	 * 查询有效广告
	 */
	public List<AdvertisementModel> queryValidAds(long nowDateTimer, int level1, int level2) {
		List<AdvertisementModel> infos = null;
		// The window includes its start and excludes its end. For now=1000, a row with startTime
		// 1000 and endTime 2000 matches, while a row with endTime 1000 does not. Every value is
		// bound as a string, and isEnable must equal "1".
		infos = queryList("startTime<=? and ?<endTime and level1 =? and level2 =? and isEnable=?", new String[]{nowDateTimer
				+ "", nowDateTimer + "", level1 + "", level2 + "", "1"}, "");
		// An empty result becomes null, so callers test for null rather than for an empty list.
		if (infos != null && infos.size() > 0) {
			return infos;
		} else {
			return null;
		}

	}

	public List<AdvertisementModel> queryList(String strField, String[] strFieldValueList, String order) {
		// An empty strField gives no where clause and an empty order gives no ordering. Any
		// non-empty order is always descending. Both are pasted into the SQL text, only the ?
		// values are bound, and both must be non-null because equals is called on them.
		String sql = "select * from dbn_Advertisement" + (strField.equals("") ? "" : " where  " + strField) + (order.equals("") ? "" : " order by  " + order + " desc");
		MyLogUtil.d("getList-sql:" + sql);
		return DbAccess.getInstance().queryList(new DbAccess.RowMapper<AdvertisementModel>() {
			@Override
			public AdvertisementModel mapRow(Cursor cr) {
				return fromCursor(cr);
			}
		}, sql, strFieldValueList);
	}

	/**
	 * 从游标中讲数据库数据转换为对象
	 */
	public AdvertisementModel fromCursor(Cursor cursor) {
		AdvertisementModel advertisementModel = null;
		// A null cursor yields null. Otherwise each column is looked up by name, so the table's
		// column order does not matter.
		if (cursor != null) {
			advertisementModel = new AdvertisementModel();
			advertisementModel.id = cursor.getInt(cursor
					.getColumnIndex("id"));
			advertisementModel.dataid = cursor.getInt(cursor
					.getColumnIndex("dataid"));
			advertisementModel.adEndTime = cursor.getLong(cursor
					.getColumnIndex("endTime"));
			advertisementModel.adStartTime = cursor.getLong(cursor
					.getColumnIndex("startTime"));
			advertisementModel.adShowTime = cursor.getInt(cursor
					.getColumnIndex("showTime"));
			advertisementModel.adImagePath = cursor.getString(cursor
					.getColumnIndex("imagePath"));
			advertisementModel.adLinkUrl = cursor.getString(cursor
					.getColumnIndex("linkUrl"));
			advertisementModel.adType = cursor.getString(cursor
					.getColumnIndex("type"));
			advertisementModel.isEnable = cursor
					.getString(cursor.getColumnIndex("isEnable"));
			advertisementModel.level1 = cursor.getInt(cursor.getColumnIndex("level1"));
			advertisementModel.level2 = cursor.getInt(cursor.getColumnIndex("level2"));

		}
		return advertisementModel;
	}

	private ContentValues toContentValues(AdvertisementModel advertisement) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("dataid", advertisement.dataid);
		initialValues.put("endTime",
				advertisement.adEndTime);
		initialValues.put("startTime",
				advertisement.adStartTime);
		initialValues.put("showTime",
				advertisement.adShowTime);
		initialValues.put("imagePath",
				advertisement.adImagePath);
		initialValues.put("linkUrl",
				advertisement.adLinkUrl);
		initialValues.put("type",
				advertisement.adType);
		initialValues.put("isEnable", advertisement.isEnable);
		initialValues.put("level1", advertisement.level1);
		initialValues.put("level2", advertisement.level2);

		return initialValues;
	}

	public boolean replaceAll(final List<AdvertisementModel> datalist) {
		// An empty database name makes the call return false before any transaction starts.
		if (Utils.getDataBaseName().equals("")) {
			return false;
		}
		try {
			// The result is whatever runInTransaction returns. Any exception escaping it is
			// printed and turned into false.
			return DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {

				@Override
				public void run(SQLiteDatabase database) {
					for (AdvertisementModel model : datalist) {
						// REPLACE inserts a row or overwrites one that conflicts on a unique key.
						// The id column is not listed, and the ten placeholders follow this order:
						// dataid, endTime, startTime, showTime, linkUrl, imagePath, isEnable,
						// level1, level2, type.
						StringBuilder sql = new StringBuilder("Replace  INTO "
								+ " dbn_Advertisement").append("(").append("dataid").append(",").append("endTime").append(",").append("startTime").append(",").append("showTime").append(",")
								.append("linkUrl").append(",").append("imagePath").append(",").append("isEnable").append(",").append("level1").append(",").append("level2").append(",")
								.append("type").append(")").append(" VALUES ").append("(?,?,?,?,?,?,?,?,?,?);");
						// 值通过参数绑定，避免拼接进SQL
						database.execSQL(sql.toString(), new Object[]{model.dataid, model.adEndTime, model.adStartTime, model.adShowTime,
								"" + model.adLinkUrl, "" + model.adImagePath, "" + model.isEnable, "" + model.level1, "" + model.level2,
								"" + model.adType});
					}

				}
			});
		} catch (Exception ext) {
			ext.printStackTrace();
			return false;
		}
	}

	public boolean deleteAll(final List<AdvertisementModel> datalist) {
		if (Utils.getDataBaseName().equals("")) {
			return false;
		}
		try {
			return DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {

				@Override
				public void run(SQLiteDatabase database) {
					for (AdvertisementModel model : datalist) {
						// The dataid is appended into the statement text rather than bound, with
						// one delete per model inside the same transaction.
						StringBuilder sql = new StringBuilder("delete  from " + " dbn_Advertisement").append(" where ").append("dataid").append("=").append(model.getDataid());
						database.execSQL(sql.toString());
					}

				}
			});
		} catch (Exception ext) {
			ext.printStackTrace();
			return false;
		}
	}
}
