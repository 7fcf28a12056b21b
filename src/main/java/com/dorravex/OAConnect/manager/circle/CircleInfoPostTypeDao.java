/*
 * Manages the dbn_circle_info_posttype relation table, which links a circle_id to a posttypeid,
 * using the same DbAccess singleton and cursor-mapping pattern as the circle info DAO. Rows are
 * written one at a time by insert or in bulk inside a transaction by saveAll. They are removed per
 * circle or all at once by clearAll, and read back through queries whose RowMapper delegates to
 * parseCursor. CircleInfoDao's post-type query joins on this table, so its contents decide which
 * circles that query returns.
 */
package com.dorravex.OAConnect.manager.circle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.circle.circle_info_posttype;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.List;

public class CircleInfoPostTypeDao {

	public CircleInfoPostTypeDao() {
		super();
	}
	
	/**
	 * Created on the first getInstance call; the public constructor still allows separate
	 * instances.
	 */
	static CircleInfoPostTypeDao instance;

	public static CircleInfoPostTypeDao getInstance() {
		if (instance == null)
			instance = new CircleInfoPostTypeDao();
		return instance;
	}

	public long insert(final circle_info_posttype model) {
		ContentValues contentValues = new ContentValues();
		contentValues = toContentValues(model);
		return DbAccess.getInstance().insertRow("dbn_circle_info_posttype", contentValues);
	}

	public int deleteByCircleId(String circleid) {
		// Appending "" turns a null id into the text "null" instead of a null bind argument.
		return DbAccess.getInstance().deleteWhere("dbn_circle_info_posttype", "circle_id=?", new String[] { circleid + "" });
	}
	/**
	 * 清除综合圈关系表
	 */
	public void clearAll(){
		// Removes every relation row, so joins on this table match nothing until insert or saveAll
		// fills it again.
		DbAccess.getInstance().execute("delete from dbn_circle_info_posttype");
	}

	private ContentValues toContentValues(circle_info_posttype model) {
		ContentValues values = new ContentValues();
		values.put("circle_id", model.getCircleid());
		values.put("posttypeid", model.getPosttypeid());
		return values;
	}

	public List<circle_info_posttype> getAll() {
		String order = "";
		// order is fixed empty, so rows come back in whatever order the database returns them.
		String sql = "select * from dbn_circle_info_posttype" + (order.equals("") ? "" : " order by  " + order + " desc");
		MyLogUtil.d("getList-sql:" + sql);
		return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return toModel(cursor);
			}
			
			public circle_info_posttype toModel(Cursor cursor) {
		        return parseCursor(cursor);
		    }
			
		}, sql, null);
	}

	public List<circle_info_posttype> queryList(String strField, String[] strFieldValueList,
	        String order) {
	    // strField is inserted verbatim as the where clause with placeholders bound from
	    // strFieldValueList. Empty strings skip a clause, a non-empty order always sorts
	    // descending, and null for either string throws on equals.
	    String sql = "select * from dbn_circle_info_posttype"
	            + (strField.equals("") ? "" : " where  " + strField)
	            + (order.equals("") ? "" : " order by  " + order + " desc");
	    MyLogUtil.d("getList-sql:" + sql);
	    return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return toModel(cursor);
			}
			
			public circle_info_posttype toModel(Cursor cursor) {
		        return parseCursor(cursor);
		    }
			
		}, sql, strFieldValueList);
	}

	public circle_info_posttype parseCursor(Cursor cursor) {
		circle_info_posttype model = new circle_info_posttype();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));//id
        model.setCircleid(cursor.getString(cursor.getColumnIndex("circle_id")));
        model.setPosttypeid(cursor.getString(cursor.getColumnIndex("posttypeid")));
		return model;
	}
	
	public boolean saveAll(final List<circle_info_posttype> datalist) {
		boolean val = false;
		// Returns false only for an empty database name; exceptions in the transaction are caught
		// and the method still reports true.
		if (Utils.getDataBaseName().equals("")) {
			return val;
		}
		try {
			DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
				@Override
                public void run(SQLiteDatabase database) {
					for(circle_info_posttype model : datalist) {
						// Prefixing "" stores null fields as the text "null" rather than SQL NULL.
						String sql = "Replace  INTO  dbn_circle_info_posttype" + "(circle_id,posttypeid) VALUES (?,?);";
			            database.execSQL(sql, new Object[] {
			                    "" + model.getCircleid(),
			                    "" + model.getPosttypeid() });
					}
					
                }
		    });
		} catch (Exception ext) {
			ext.printStackTrace();
		}
		val = true;
		return val;
	}
}
