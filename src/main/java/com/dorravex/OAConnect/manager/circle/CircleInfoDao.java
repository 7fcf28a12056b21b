/*
 * Reads and writes circle rows in the dbn_circle_info_list table through the shared DbAccess
 * singleton, converting between circle_info models and ContentValues or cursor rows. Single rows
 * are written through toContentValues, and lists are written as a transaction of REPLACE
 * statements. Every read builds its SQL and hands DbAccess an anonymous RowMapper that delegates
 * to parseCursor, so all queries produce models the same way. getAllWithPostType joins against
 * dbn_circle_info_posttype, so it returns only circles whose relation rows have already been saved
 * there.
 */
package com.dorravex.OAConnect.manager.circle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.circle.circle_info;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.List;

public class CircleInfoDao {

	public CircleInfoDao() {
		super();
	}
	/**
	 * Created on the first getInstance call; the public constructor still allows separate
	 * instances.
	 */
	static CircleInfoDao instance;

	public static CircleInfoDao getInstance() {
		if (instance == null)
			instance = new CircleInfoDao();
		return instance;
	}

	public long insert(final circle_info model) {
		ContentValues contentValues = toContentValues(model);
		return DbAccess.getInstance().insertRow("dbn_circle_info_list", contentValues);
	}
	
	/**
	 * Returns the model's circle id when at least one row with that circle_id changed, otherwise
	 * "-1". "-1" also comes back when the update throws, because the exception is swallowed.
	 */
	public String update(circle_info model) {
		String circleId = "-1";
		try {
			ContentValues initialValues = toContentValues(model);
			long rows = DbAccess.getInstance().updateRows("dbn_circle_info_list", initialValues, "circle_id=?", new String[] { model.getCircleid() });
			if (rows > 0)
				circleId = model.getCircleid();
		} catch (Exception e) {
			e.toString();
		}
		return circleId;
	}

	public int deleteByCircleId(String circleid) {
		// Appending "" turns a null id into the text "null", so the bind argument itself is never
		// null.
		return DbAccess.getInstance().deleteWhere("dbn_circle_info_list", "circle_id=?", new String[] { circleid + "" });
	}

	/**
	 * Goes through queryList with no ordering, so if several rows share the id the first row the
	 * database returns wins; null means no match.
	 */
	public circle_info findByCircleId(String circleID) {
		List<circle_info> list = null;
		String strfield = "circle_id=?";
		String[] strfieldvaluelist = new String[] { circleID };
		list = queryList(strfield, strfieldvaluelist, "");

		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	private ContentValues toContentValues(circle_info model) {
		ContentValues values = new ContentValues();
		values.put("circle_id", model.getCircleid());
		values.put("circle_name", model.getCirclename());
		values.put("circle_subtitle", model.getSubtitle());
		values.put("circle_imgUrl", model.getImgUrl());
		values.put("circle_date", model.getDate());
		return values;
	}

	public List<circle_info> getAll() {
		String order = "id";
		String sql = "select * from dbn_circle_info_list order by  " + order + " desc";
		return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return toModel(cursor);
			}
			
			public circle_info toModel(Cursor cursor) {
		        return parseCursor(cursor);
		    }
			
		}, sql, null);
	}
	
	/**
	 * 取所有posttypeid为1的综合圈
	 * @return
	 */
	public List<circle_info> getAllWithPostType() {
		String order = "";
		// The inner join keeps only circles with a relation row whose posttypeid is '1', and group
		// by circle_id collapses several relation rows into one circle. order is fixed empty, so
		// no order by clause is added.
		String sql = "select t1.* from dbn_circle_info_list t1 " +
                "inner join dbn_circle_info_posttype t2  on t1.circle_id=t2.circle_id " +
                "where t2.posttypeid='1' group by t1.circle_id "+(order.equals("") ? "" : " order by  " + order + " desc");
		MyLogUtil.d("getList-sql:" + sql);
		return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return toModel(cursor);
			}
			
			public circle_info toModel(Cursor cursor) {
		        return parseCursor(cursor);
		    }
			
		}, sql, null);
	}

	/**
	 * 查询返回circle_info_list对象列表
	 * @param strField
	 * @param strFieldValueList
	 * @param order
	 * @return
	 */
	public List<circle_info> queryList(String strField, String[] strFieldValueList,
	        String order) {
	    // strField is spliced into the SQL as written, so callers pass a placeholder clause such
	    // as "circle_id=?" and the values separately. An empty strField or order omits that
	    // clause, a non-empty order always sorts descending, and both must be non-null because
	    // equals is called on them.
	    String sql = "select * from dbn_circle_info_list"
	            + (strField.equals("") ? "" : " where  " + strField)
	            + (order.equals("") ? "" : " order by  " + order + " desc");
	    return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return toModel(cursor);
			}
			
			public circle_info toModel(Cursor cursor) {
		        return parseCursor(cursor);
		    }
			
		}, sql, strFieldValueList);
	}

	/**
	 * 从Cursor当前行提取值创建一个model。
	 * @param cursor
	 * @return
	 */
	public circle_info parseCursor(Cursor cursor) {
		circle_info model = new circle_info();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));//id
        model.setCircleid(cursor.getString(cursor.getColumnIndex("circle_id")));
        model.setCirclename(cursor.getString(cursor.getColumnIndex("circle_name")));
        model.setSubtitle(cursor.getString(cursor.getColumnIndex("circle_subtitle")));
        model.setImgUrl(cursor.getString(cursor.getColumnIndex("circle_imgUrl")));
        model.setDate(cursor.getString(cursor.getColumnIndex("circle_date")));
        // isadd is not read from a column; every model loaded through this DAO gets "1".
        model.setIsadd("1");
		return model;
	}
	
	public boolean saveAll(final List<circle_info> datalist) {
		boolean val = false;
		// An empty database name makes the save a no-op returning false. This is the only false
		// return, because failures inside the transaction are caught and the method still returns
		// true.
		if (Utils.getDataBaseName().equals("")) {
			return val;
		}
		try {
			DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
				@Override
                public void run(SQLiteDatabase database) {
					// Walks from the last element to the first, so the front of the list is
					// written last. When two entries conflict, REPLACE keeps the one nearer the
					// front.
					for(int i = datalist.size()-1; i >=0; i--) {
						circle_info model = datalist.get(i);
						String sql = "Replace  INTO  dbn_circle_info_list" + "(circle_id,circle_name,circle_subtitle,circle_imgUrl,circle_date) VALUES (?,?,?,?,?);";
			            // Prefixing "" stores null fields as the text "null" rather than SQL NULL.
			            database.execSQL(sql, new Object[] {
			                    "" + model.getCircleid(),
			                    "" + model.getCirclename(),
			                    "" + model.getSubtitle(),
			                    "" + model.getImgUrl(),
			                    "" + model.getDate() });
					}
					
                }
		    });
		} catch (Exception ext) {
			ext.printStackTrace();
		}
		val = true;
		return val;
	}
	
	/**
	 * 删除列表中的圈子
	 * @param datalist
	 * @return
	 */
	public boolean deleteAll(final List<circle_info> datalist) {
		boolean val = false;
		// Unlike saveAll, a failure inside the transaction returns false here, so true means every
		// delete statement ran.
		if (Utils.getDataBaseName().equals("")) {
			return val;
		}
		try {
			DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
				@Override
                public void run(SQLiteDatabase database) {
					for(circle_info model : datalist) {
						String sql = "delete  from  dbn_circle_info_list where circle_id=?";
			            database.execSQL(sql, new Object[] { model.getCircleid() });
					}
					
                }
		    });
		} catch (Exception ext) {
			ext.printStackTrace();
			return val;
		}
		val = true;
		return val;
	}
}
