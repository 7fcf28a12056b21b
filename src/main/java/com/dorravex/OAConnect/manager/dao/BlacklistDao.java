/*
 * Maps blacklist entries between BlackListModel objects and the dbn_Blacklist table. It plugs into
 * BaseTableDao through the overridden conversion, key and lookup hooks, with Blacklist_archiveId
 * as the key. Single-row operations go through the DbAccess singleton with bound parameters.
 * queryList is the shared select builder behind findByArchiveId, hasJid and hasArchiveId. getPage
 * returns newest-first pages ordered by Blacklist__id, and replaceAll and deleteAll run one
 * compiled statement over a whole list inside a single transaction.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.BlackListModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.List;

public class BlacklistDao extends BaseTableDao {

	@Override
	protected ContentValues toContentValues(Object model) {
		// The cast means the base class must pass only BlackListModel objects here.
		return toValues((BlackListModel) model);
	}

	@Override
	public Object fromCursor(Cursor cr) {
		return toModel(cr);
	}

	@Override
	public String getPrimaryKeyColumn() {
		return "Blacklist_archiveId";
	}

	@Override
	public Object queryOne(String key) {
		return findByArchiveId(key);
	}

	private static BlacklistDao instance = null;

	public BlacklistDao() {
		super("dbn_Blacklist");
	}

	public static BlacklistDao getInstance() {
		if (instance == null)
			instance = new BlacklistDao();
		return instance;
	}

	public long insert(BlackListModel model) {
		return DbAccess.getInstance().insertReplace(tableName, toValues(model));
	}

	/**
	 * @return 修改成功返回ID,反之失败
	 */
	public long updateAndGetId(BlackListModel model) {
		// -1 signals failure: either no row matched the archive id, or the update threw and the
		// error was logged.
		long RowIndex = -1;
		try {
			int tempInt = DbAccess.getInstance().updateRows("dbn_Blacklist", toValues(model),
					"Blacklist_archiveId" + "=?  ", new String[] { "" + model.Blacklist_archiveId });
			if (tempInt > 0) {
				// The model's own Blacklist_id is returned, not a value read back from the
				// database, so it only means something if the caller set it.
				RowIndex = model.Blacklist_id;
			}
		} catch (Exception ext) {
			MyLogUtil.e("------------->dbn_BlacklistColumns_Ex=" + ext.toString());
		}
		return RowIndex;
	}

	/**
	 * 根据档案ID删除
	 */
	public void deleteByArchiveId(String Blacklist_archiveId) {
		// Prefixing with "" turns a null archive id into the text "null" before it is bound.
		DbAccess.getInstance().deleteWhere(tableName, "Blacklist_archiveId" + "=?", new String[] { "" + Blacklist_archiveId });
	}

	/**
	 * 根据档案ID查询
	 */
	public BlackListModel findByArchiveId(String Blacklist_archiveId) {
		// With several matches, the first row the query returns is taken.
		List<BlackListModel> list = queryList("Blacklist_archiveId" + "=?", new String[] { "" + Blacklist_archiveId }, "");
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 分页获取档案列表
	 */
	public List<BlackListModel> getPage(int curPage, int requestPageSize) {
		List<BlackListModel> mlist = null;
		// If StringUtil.empty treats curPage as empty, no query runs and null is returned.
		if (StringUtil.empty(curPage)) {
		} else {
			// Pages start at 1. Page 3 with size 20 skips 40 rows and returns rows 41 to 60 in
			// descending Blacklist__id order.
			int fromIndex = (curPage - 1) * requestPageSize;

			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append(tableName).append("  order by ").append("Blacklist__id").append(" desc limit ? , ? ");
			mlist = DbAccess.getInstance().queryList(new DbAccess.RowMapper<BlackListModel>() {
				@Override
				public BlackListModel mapRow(Cursor cr) {
					return toModel(cr);
				}
			}, sql.toString(), new String[] { "" + fromIndex, "" + requestPageSize });
		}

		return mlist;
	}

	public List<BlackListModel> queryList(String strField, String[] strFieldValueList, String order) {
		// strField and order are inserted as text and only the ? values are bound. Both must be
		// non-null because equals is called on them.
		String sql = new StringBuilder().append("select * from ").append(tableName).append(" ").append(strField.equals("") ? "" : " where  " + strField)
				.append(order.equals("") ? "" : "order by  " + order + " desc").toString();
		return DbAccess.getInstance().queryList(new DbAccess.RowMapper<BlackListModel>() {
			@Override
			public BlackListModel mapRow(Cursor cr) {
				return toModel(cr);
			}
		}, sql, strFieldValueList);
	}

	/**
	 * ==============================数据库操作方法实现===============================
	 */

	protected ContentValues toValues(BlackListModel blackListModel) {
		// Blacklist__id is left out of the values, so updates from this DAO never change it.
		ContentValues initialValues = new ContentValues();
		initialValues.put("Blacklist_archiveId", blackListModel.Blacklist_archiveId);
		initialValues.put("Blacklist_headico", blackListModel.Blacklist_headico);
		initialValues.put("Blacklist_jid", blackListModel.Blacklist_jid);
		initialValues.put("Blacklist_nickName", blackListModel.Blacklist_nickName);
		initialValues.put("Blacklist_Pinying", blackListModel.Blacklist_Pinying);
		return initialValues;

	}

	public BlackListModel toModel(Cursor cursor) {
		BlackListModel blacklistModel = new BlackListModel();
		// The id column is Blacklist__id, with two underscores, unlike the single-underscore
		// Blacklist_ columns.
		blacklistModel.Blacklist_id = cursor.getInt(cursor.getColumnIndex("Blacklist__id"));
		blacklistModel.Blacklist_archiveId = cursor.getString(cursor.getColumnIndex("Blacklist_archiveId"));
		blacklistModel.Blacklist_headico = cursor.getString(cursor.getColumnIndex("Blacklist_headico"));
		blacklistModel.Blacklist_jid = cursor.getString(cursor.getColumnIndex("Blacklist_jid"));
		blacklistModel.Blacklist_nickName = cursor.getString(cursor.getColumnIndex("Blacklist_nickName"));
		blacklistModel.Blacklist_Pinying = cursor.getString(cursor.getColumnIndex("Blacklist_Pinying"));
		return blacklistModel;
	}

	public boolean hasJid(String Jid) {
		boolean bl = false;
		// Jid is passed as given, whereas the archive-id lookups first turn a null id into the
		// text "null".
		List<BlackListModel> listmodel = queryList("Blacklist_jid" + "=?", new String[] { Jid }, "");
		if (listmodel != null && listmodel.size() > 0) {
			bl = true;
		}
		return bl;
	}

	/**
	 * 是否存在档案ID
	 */
	public boolean hasArchiveId(String ArchiveId) {
		boolean bl = false;
		List<BlackListModel> listmodel = queryList("Blacklist_archiveId" + "=?", new String[] { ArchiveId }, "");
		if (listmodel != null && listmodel.size() > 0) {
			bl = true;
		}
		return bl;
	}

	public boolean replaceAll(final List<BlackListModel> BlackListDataList) {
		// An empty list or an empty database name returns false without starting a transaction. A
		// null list throws.
		if (BlackListDataList.size() > 0 && !Utils.getDataBaseName().equals("")) {
			return DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
				@Override
				public void run(SQLiteDatabase database) {
					// Blacklist_Pinying is not in the column list, so rows written here carry no
					// pinyin from the model.
					String sql = "Replace  INTO " + " dbn_Blacklist "
							+ "(Blacklist_archiveId,Blacklist_headico,Blacklist_jid,Blacklist_nickName) VALUES " + "(?,?,?,?);";
					// One compiled statement is reused for every model: bind, execute, clear. It
					// is closed in finally even if a bind throws, and bindString rejects null, so
					// all four fields must be set.
					SQLiteStatement stmt = database.compileStatement(sql);
					try {
					for (BlackListModel model : BlackListDataList) {
						stmt.bindString(1, model.Blacklist_archiveId);
						stmt.bindString(2, model.Blacklist_headico);
						stmt.bindString(3, model.Blacklist_jid);
						stmt.bindString(4, model.Blacklist_nickName);
						stmt.execute();
						stmt.clearBindings();
					}
					} finally {
						stmt.close();
					}

				}
			});
		} else {
			return false;
		}
	}

	public boolean deleteAll(final List<BlackListModel> BlackListDataList) {
		if (BlackListDataList.size() > 0 && !Utils.getDataBaseName().equals("")) {
			return DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
				@Override
				public void run(SQLiteDatabase database) {
					String sql = "DELETE FROM " + " dbn_Blacklist where Blacklist_archiveId=? ";
					// Mirrors replaceAll: one reused statement deletes by archive id per model,
					// and the statement is closed even on failure.
					SQLiteStatement stmt = database.compileStatement(sql);
					try {
					for (BlackListModel model : BlackListDataList) {
						stmt.bindString(1, model.Blacklist_archiveId);
						stmt.execute();
						stmt.clearBindings();
					}
					} finally {
						stmt.close();
					}
				}
			});
		} else {
			return false;
		}
	}
}
