/*
 * Stores and reads collected items in the dbn_Collection table, one row per collectID, through a
 * lazily created shared instance. Each write turns a CollectionModel into ContentValues or bound
 * SQL arguments, and each read maps every cursor row back with toModel, so the two mappings must
 * list the same columns. Single-row writes go through DbAccess helpers, and batch saves and
 * deletes run inside DbAccess.runInTransaction. Lookups by id, existence checks and the paged
 * queries all filter on collectID or on isSync = '1'.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.List;

public class CollectionDao extends BaseTableDao {

	private static CollectionDao instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static CollectionDao getInstance() {


		if (instance == null) {
			instance = new CollectionDao();
		}

		return instance;
	}
	
	@Override
	public String getPrimaryKeyColumn() {
		// Reports collectID as the key column, and queryOne resolves a key through findByCollectId
		// on the same column.
		return "collectID";
	}

	@Override
	public Object queryOne(String key) {
		return findByCollectId(key);
	}

	@Override
	protected ContentValues toContentValues(Object model) {
		return buildContentValues((CollectionModel) model);
	}

	@Override
	public Object fromCursor(Cursor c) {
		return toModel(c);
	}

	/**
	 * buildContentValues leaves tableId out, so the database assigns it, and the result is
	 * whatever DbAccess.insertReplace returns.
	 */
	public long insert(CollectionModel data) {

		long RowIndex = -1;

		ContentValues itemValues = buildContentValues(data);

		RowIndex = DbAccess.getInstance().insertReplace("dbn_Collection", itemValues);

		return RowIndex;
	}

	/**
	 * Matches the row on collectID and returns the model's own tableId when at least one row
	 * changed, not a row count. It returns -1 when nothing matched or when any exception is
	 * thrown, and the exception is only logged.
	 */
	public long updateModel(CollectionModel model) {
		long RowIndex = -1;

		try {
			ContentValues initialValues = buildContentValues(model);

			int rs = DbAccess.getInstance().updateRows("dbn_Collection", initialValues, "collectID=?", new String[] { model.collectID });

			if (rs > 0) {
				RowIndex = model.tableId;
			}
		}catch (Exception ext){
			MyLogUtil.e("------------->dbn_BlacklistColumns_Ex="+ext.toString());
		}

		return RowIndex;
	}

	public void deleteByCollectId(String collectID) {
		// The "" + prefix turns a null id into the text "null", so a null argument deletes only a
		// row whose collectID is that literal text.
		DbAccess.getInstance().deleteWhere("dbn_Collection",  "collectID=?", new String[] { "" + collectID });
	}

	/**
	 * Returns the first matching row, or null when nothing matches, because queryList is called
	 * with no ordering.
	 */
	public CollectionModel findByCollectId(String collectID) {
		List<CollectionModel> modelList = queryList(
				"collectID=?",
				new String[] { "" + collectID }, "");

		if (modelList != null && modelList.size() > 0)
			return modelList.get(0);
		return null;
	}
	
	/**
	 * Returns null when StringUtil.empty treats page as empty. Otherwise the offset is (page - 1)
	 * * pageSize, so page 3 with pageSize 20 skips 40 synced rows and returns at most the next 20,
	 * newest datetime first.
	 */
	public List<CollectionModel> querySyncedPage(int page, int pageSize) {
		if(StringUtil.empty(page)) {
			return null;
		}
		int startIndex = (page - 1) * pageSize;
		return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			
			@Override
			public Object mapRow(Cursor c) {
				return toModel(c);
			}
			
			public CollectionModel toModel(Cursor c) {
				return CollectionDao.this.toModel(c);
			}
		}, "select * from " + tableName + " where isSync = '1' order by datetime desc limit ? , ? ", new String[] {  startIndex + "", pageSize + "" });
	}
	
	/**
	 * Unlike querySyncedPage, it always starts at offset 0 and takes pageSize * page rows. For
	 * example, page 3 with pageSize 20 returns the first 60 synced rows by descending tableId,
	 * which covers every page up to the one asked for.
	 */
	public List<CollectionModel> queryPageByTableId(int page, int pageSize) {
        if(StringUtil.empty(page)) {
            return null;
        }
        int startIndex = 0;
        return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {

            @Override
            public Object mapRow(Cursor c) {
                return toModel(c);
            }

            public CollectionModel toModel(Cursor c) {
                return CollectionDao.this.toModel(c);
            }
        }, "select * from " + tableName + " where isSync = '1' order by tableId desc limit ? , ? ", new String[] {  startIndex + "", pageSize*page + "" });
    }
	
	/**
	 * 查询
	 * 
	 * @param strField
	 * @param strFieldValueList
	 */
	public List<CollectionModel> queryList(String strField,
			String[] strFieldValueList, String order) {

		// strField and order must not be null because equals is called on them. An empty strField
		// drops the where clause and an empty order drops the sorting, so ("collectID=?", {"a"},
		// "") becomes select * from dbn_Collection where collectID=?.
		String sql = "select * from " + tableName
				+ " "
				+ (strField.equals("") ? "" : " where  " + strField)
				+ (order.equals("") ? "" : "order by  " + order
						+ " desc");
		return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {

			@Override
			public Object mapRow(Cursor c) {
				return toModel(c);
			}

			public CollectionModel toModel(Cursor c) {
				return CollectionDao.this.toModel(c);
			}
		}, sql, strFieldValueList);
	}
	
	/**
	 * Maps every model field except tableId, so an update through these values never changes the
	 * row's tableId.
	 */
	protected ContentValues buildContentValues(CollectionModel data) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("collectID", data.collectID);
		initialValues.put("collectType", Integer.valueOf(data.collectType));
		initialValues.put("originId", data.originId);
		initialValues.put("originImg", data.originImg);
		initialValues.put("originName", data.originName);
		initialValues.put("datetime", data.datetime);
		initialValues.put("resourceId", data.resourceId);
		initialValues.put("imgUrl", data.imgUrl);
		initialValues.put("siteUrl", data.siteUrl);
		initialValues.put("content1", data.content1);
		initialValues.put("content2", data.content2);
		initialValues.put("data", data.data);
		initialValues.put("isSync", Integer.valueOf(data.isSync));
		return initialValues;
	}

	/**
	 * Looks up each column by name. Every query that feeds this method must select all of these
	 * columns, including tableId, which is why the queries here use select *.
	 */
	public CollectionModel toModel(Cursor c) {
		CollectionModel model = new CollectionModel();
		model.tableId = c.getInt(c.getColumnIndex("tableId"));
		model.collectID = c.getString(c.getColumnIndex("collectID"));
		model.collectType = c.getInt(c.getColumnIndex("collectType"));
		model.originId = c.getString(c.getColumnIndex("originId"));
		model.originImg = c.getString(c.getColumnIndex("originImg"));
		model.originName = c.getString(c.getColumnIndex("originName"));
		model.datetime = c.getString(c.getColumnIndex("datetime"));
		model.resourceId = c.getString(c.getColumnIndex("resourceId"));
		model.imgUrl = c.getString(c.getColumnIndex("imgUrl"));
		model.siteUrl = c.getString(c.getColumnIndex("siteUrl"));
		model.content1 = c.getString(c.getColumnIndex("content1"));
		model.content2 = c.getString(c.getColumnIndex("content2"));
		model.data = c.getString(c.getColumnIndex("data"));
		model.isSync = c.getInt(c.getColumnIndex("isSync"));
		return model;
	}

	/**
	 * 判断是否已收藏，根据 收藏 id
	 *
	 * @param collectID
	 * @return
	 */
	public boolean isCollected(String collectID) {
		boolean isCollected = false;

		List<CollectionModel> listmodel = queryList("collectID=?", new String[] { collectID }, "");

		if (listmodel != null && listmodel.size() > 0) {
			return true;
		}

		return  isCollected;
	}
	
	public boolean containsCollectId(String collectID ) {
		List<CollectionModel> listmodel = queryList("collectID=?", new String[] { collectID }, "");
		return listmodel != null && listmodel.size() > 0;
	}

	/**
	 * 添加一组
	 *
	 * @param collectionList
	 */
	public boolean saveAll(final List<CollectionModel> collectionList) {
		// Returns false, without opening a transaction, when the list is empty or Utils reports an
		// empty database name. A null list throws here.
		if (collectionList.size() <= 0 || Utils.getDataBaseName().equals("")) {
			return false;
		}

		return DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {

			@Override
			public void run(SQLiteDatabase db) {

				// Walks the list from the last element to the first, so the first element is
				// written last.
				for (int i = collectionList.size() - 1; i >= 0; i--) {

					CollectionModel model = collectionList.get(i);

					// Under SQLite REPLACE semantics, a row that conflicts with a unique
					// constraint is removed and inserted again rather than causing an error.
					String sql = "Replace  INTO  dbn_Collection(collectID,collectType,originId,originImg,originName,datetime,resourceId,imgUrl," +
							"siteUrl,content1,content2,data,isSync) " +
							"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);";

					// Text fields are bound as they are, so null fields are stored as NULL,
					// and numbers are stored as their decimal digits.
					db.execSQL(sql, new Object[] {
							model.collectID,
							"" + model.collectType,
							model.originId,
							model.originImg,
							model.originName,
							model.datetime,
							model.resourceId,
							model.imgUrl,
							model.siteUrl,
							model.content1,
							model.content2,
							model.data,
							"" + model.isSync });

				}

			}

		});

	}

	/**
	 * 删除一组
	 *
	 * @param collectionList
	 */
	public boolean deleteAll(final List<CollectionModel> collectionList) {
		// Uses the same guards as saveAll: an empty list or an empty database name returns false
		// before any delete runs.
		if (collectionList.size() <= 0|| Utils.getDataBaseName().equals("")) {
			return false;
		}

		return DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {

			@Override
			public void run(SQLiteDatabase db) {

				String sql = "DELETE FROM  dbn_Collection where collectID=? ";

				// One compiled statement is reused for every model. Its bindings are cleared after
				// each execute, and it is closed in the finally block even when a delete throws.
				final SQLiteStatement stmt = db.compileStatement(sql);

				try {
					for (CollectionModel model : collectionList) {

						// SQLiteStatement.bindString rejects a null value, so a model with a null
						// collectID throws and stops the loop.
						stmt.bindString(1, model.collectID);

						stmt.execute();
						stmt.clearBindings();
					}
				} finally {
					stmt.close();
				}
			}
		});

	}
	
	public void init() {
		
	}

	public CollectionDao() {
		// Passes the table name to the base class, which supplies the tableName that the paged
		// queries and queryList build their SQL from.
		super("dbn_Collection");

	}

}
