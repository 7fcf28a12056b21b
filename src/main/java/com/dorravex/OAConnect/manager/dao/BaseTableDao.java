/*
 * Generic base for the table DAOs. A subclass passes its table name to the constructor and
 * supplies the model-to-ContentValues and Cursor-to-model conversions plus a key column. The
 * methods here build SQL from these and hand it to the shared DbAccess instance. Query methods map
 * each row through fromCursor and turn a null list from DbAccess into an empty one. Methods given
 * empty SQL, or run with an empty table name, show a toast instead of running.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTableDao<T> extends BaseManager {
	public String tableName;
	public Context context;
	protected abstract ContentValues toContentValues(T model);
	protected abstract T fromCursor(Cursor cursor);
	public abstract String getPrimaryKeyColumn();
	/**
	 * Private, so every subclass must call the String constructor and name its table.
	 */
	private BaseTableDao(){

	}
	public BaseTableDao(String tableName) {
		this.tableName = tableName;
		// The context is taken once, at construction, from GlobalApplication.globalContext.
		this.context = GlobalApplication.globalContext;
	}

	public String getUsername() {
		return StringUtil.Replace_Clent_Source(ShareUtilUser.getString("username", null));
	}

	public String getTableName() {
		String name = "";
		// With no table name this only warns and returns "", so SQL built from the result names no
		// table.
		if(TextUtils.isEmpty(this.tableName)) {
			ToastUtil.showToastShort(this.getClassName()+" TableName is null");
		} else {
			name = this.tableName;
		}
		return name;
	}
	public void execSql(final String sql) {
		if(TextUtils.isEmpty(sql)) {
			ToastUtil.showToastShort(this.getClassName()+" sql is null");
		} else {
			// The statement runs inside runInTransaction, whereas execRawSql passes it straight to
			// DbAccess.execute.
			DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
				@Override
				public void run(SQLiteDatabase database) {
					database.execSQL(sql);
				}
			});
		}
	}

	public void execRawSql(String sql) {
		if(TextUtils.isEmpty(sql)) {
			ToastUtil.showToastShort(this.getClassName()+" sql is null");
		} else {
			DbAccess.getInstance().execute(sql);
		}
	}


	public long insert(T model) {
		ContentValues contentValues = toContentValues(model);
		return DbAccess.getInstance().insertReplace(getTableName(), contentValues);
	}

	public void deleteById(String id) {
		// Matches on the subclass's getPrimaryKeyColumn, for example addfriends_fromArchiveId for
		// AddFriendsDao, with the id bound as a parameter.
		DbAccess.getInstance().deleteWhere(getTableName(), getPrimaryKeyColumn() + "=?", new String[]{id + ""});
	}
	public int deleteByField(String field, String fieldValue)
	{

		// The column name is pasted into the SQL as given and only the value is bound; the count
		// of deleted rows comes from deleteWhere.
		int rowIndex = DbAccess.getInstance().deleteWhere(getTableName(), field + "=?", new String[]{fieldValue});
		return rowIndex;
	}
	public void deleteAll() {
		DbAccess.getInstance().execute("delete from " + this.getTableName());
	}

	public boolean updateById(T model, String id) {
		String whereClause = this.getPrimaryKeyColumn() + "=?";

		try {
			// True when at least one row changed. A missing row, or any exception, gives false.
			int rowIndex = DbAccess.getInstance().updateRows(getTableName(),toContentValues(model),whereClause,new String[]{id + ""});
			return  rowIndex > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public List<T> queryList(String sql) {
		List<T> modelList = new ArrayList<T>();
		if(TextUtils.isEmpty(sql)) {
			ToastUtil.showToastShort(this.getClassName()+" sql is null");
		} else {
			modelList = DbAccess.getInstance().queryList(new DbAccess.RowMapper<T>() {
				public T mapRow(Cursor cursor) {
					MyLogUtil.write(getClassName()+"---queryList--cursor.size:"+cursor.getCount());
					return fromCursor(cursor);
				}
			}, sql, null);
			// Guarantees a non-null list, so callers such as queryAll can iterate the result
			// without a check.
			if(modelList == null) {
				modelList = new ArrayList<T>();
			}
		}

		return modelList;
	}

	/**
	 * Same as queryList(sql), with the sql's ? values bound from args.
	 */
	public List<T> queryList(String sql, String[] args) {
		// Unlike queryList(sql), this overload does not check for empty sql.
		List<T> modelList = DbAccess.getInstance().queryList(new DbAccess.RowMapper<T>() {
			public T mapRow(Cursor cursor) {
				return fromCursor(cursor);
			}
		}, sql, args);
		return modelList == null ? new ArrayList<T>() : modelList;
	}

	/**
	 * 多条件查询，如果条件为空可以传递 ""
     */
	public List<T> queryListWhere(String strField, String[] strFieldValueList, String order){
		// An empty strField drops the where clause, and an empty order drops sorting; sorting is
		// always descending. For example ("addfriends_isread=?", {"1"}, "datetimer") on
		// dbn_AddFriends selects all columns where addfriends_isread=? ordered by datetimer desc.
		String sql = "select * from "+this.getTableName()+(strField.equals("")?" ":" where   "+strField)+(order.equals("")?"":"   order by  "+ order +" desc");

		List<T> modelList= DbAccess.getInstance().queryList(new DbAccess.RowMapper<T>() {
			public T mapRow(Cursor cursor) {
				MyLogUtil.write(getClassName()+"---getModelList--cursor.size:"+cursor.getCount());
				return fromCursor(cursor);
			}
		},sql,strFieldValueList);
		if(modelList == null) {
			modelList = new ArrayList<T>();
		}

		return modelList;
	}
	public T queryOne(String sql) {
		return this.queryOneWithArgs(sql, (String[])null);
	}

	public T queryOneWithArgs(String sql, String[] selectionArgs) {
		T item=null;
		if(TextUtils.isEmpty(sql)) {
			ToastUtil.showToastShort(this.getClassName()+" sql is null");
		} else {
			// Returns null when sql is empty; otherwise returns what DbAccess.queryOne yields for
			// the first mapped row.
			item =  DbAccess.getInstance().queryOne(new DbAccess.RowMapper<T>() {
				public T mapRow(Cursor cursor) {
					return fromCursor(cursor);
				}
			}, sql, selectionArgs);

		}

		return item;
	}


	public int countRows() {
		String sql = "select count(*) from " + this.getTableName();
		return DbAccess.getInstance().queryInt(sql, null);
	}
	public  void getTableColumn(String tableName){
		// The parameter shadows the tableName field. The method only logs the CREATE TABLE text
		// that sqlite_master stores for that name and returns nothing.
		String sql="select * from sqlite_master where type='table' and name=?";
		Cursor cursor = DbAccess.getInstance().rawQueryCursor(sql, new String[]{tableName + ""});
		MyLogUtil.write(getClassName()+"---getTableColumn--sql:"+sql+"--cursor = null:"+(cursor==null));
		if(cursor != null)
		{
			while (cursor.moveToNext()) {
				String createSQL=cursor.getString(cursor.getColumnIndex("sql"));
				MyLogUtil.write(getClassName()+"---getTableColumn--tableName:"+createSQL);
			}
			cursor.close();
		}
	}
	public List<T> queryAll()
	{
		String sql = "select * from " + this.getTableName();
		List<T> msgList = queryList(sql);
		return msgList;
	}
}
