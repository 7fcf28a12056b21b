/*
 * Data access for the SQLite label table: it turns rows into label models, writes models back,
 * searches by title and deletes labels together with their contact links. Every row read through
 * readLabel also asks ContactsLabelDao how many contacts are linked to that label's code, so
 * reading a list runs one extra count query per row. update queues a sync record after a row
 * changes. deleteWithLinks and deleteByCode remove the row first and then remove the contact-label
 * links by code. saveAll replaces the whole table inside one transaction.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.SynchronousDataStateEnum;
import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.Lable_Model;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.List;

public class LabelDAL extends BaseTableDao {

	private static final String TABLE_NAME = "DBN_Lable";
	/**
	 * Column name used by deleteWithLinks for deletion and by update as the key column of the sync
	 * record.
	 */
	private static final String key_ = "Lable_ID";

	private static LabelDAL instance = null;

	@Override
	public ContentValues toContentValues(Object entity) {
		return toContentValues((Lable_Model) entity);
	}

	@Override
	protected Object fromCursor(Cursor c) {
		return readLabel(c);
	}

	public LabelDAL() {
		super(TABLE_NAME);
	}
	
	@Override
	public String getPrimaryKeyColumn() {
		return "Lable_ID";
	}
	
	/**
	 * Created on the first call and reused on every later call.
	 */
	public static LabelDAL getInstance() {
		if (instance == null) {
			instance = new LabelDAL();
		}		
		return instance;
	}

	/**
	 * The label's ID is joined into the where clause as text. Returns that ID when at least one
	 * row changed, and -1 when no row matched or an exception was caught. Only a successful update
	 * queues a sync record. Example: a model with Lable_ID 7 that matches a row returns 7 and
	 * queues an update for key "7".
	 */
	public long update(Lable_Model Lable_Model) {
		long RowIndex = -1;
		ContentValues UpdateValues = new ContentValues();
		try {
			ContentValues initialValues = toContentValues(Lable_Model);
			int reval = DbAccess.getInstance().updateRows(TABLE_NAME,
					initialValues, "Lable_ID=" + Lable_Model.Lable_ID, null);
			if (reval > 0) {
				RowIndex = Lable_Model.Lable_ID;
				SynchronousDAO.getInstance().insertRecord(TABLE_NAME, key_,
						"" + RowIndex,
						SynchronousDataStateEnum.SynchronousDataUpdate);
			}
		} catch (Exception ext) {
			MyLogUtil.e("------------->CustomerDAL_Add_Ex=" + ext.toString());
		}
		return RowIndex;
	}

	/**
	 * The matching labels are read before the delete so that their codes are still known for
	 * removing links afterwards. If no row has this ID, the list is empty and no links are
	 * removed.
	 */
	public void deleteWithLinks(String Lable_ID) {
		List<Lable_Model> labels = query("Lable_ID=?", new String[] { Lable_ID }, "");
		DbAccess.getInstance()
				.deleteByField(TABLE_NAME, key_, Lable_ID);
		for (Lable_Model label : labels) {
			deleteLabelLinks(label.getLable_Code());
		}
	}

	/**
	 *根据标签的编号删除标签
	 */
	public void deleteByCode(String LableCode){
		// If the row delete throws, the link delete is skipped. The exception is printed and not
		// rethrown.
		try {
			DbAccess.getInstance().deleteByField(TABLE_NAME,"Lable_Code",LableCode);
			deleteLabelLinks(LableCode);
		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}

	private int deleteLabelLinks(String Contacts_Link_Lable_LableCode) {
		ContactsLabelDao contactsLabelDao = ContactsLabelDao.getInstance();
		int deletedCount = contactsLabelDao
				.deleteByLabel(Contacts_Link_Lable_LableCode);
		return deletedCount;
	}

	/**
	 * Lable_ID is left out, so update never rewrites the ID column, and saveAll's insert does not
	 * set it either.
	 */
	public ContentValues toContentValues(Lable_Model Lable_Model) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("Lable_Title", Lable_Model.Lable_Title);
		initialValues.put("Lable_Title_PY", Lable_Model.Lable_Title_PY);
		initialValues.put("Lable_Title_DateTimer",
				Lable_Model.Lable_Title_DateTimer);
		initialValues.put("Lable_Code", Lable_Model.Lable_Code);
		return initialValues;
	}

	/**
	 * Returns null, not an empty list, for empty search text. A row matches only when its title
	 * contains the text and its pinyin starts with it. pageNum is 1-based: page 3 with size 20
	 * gives offset (3-1)*20 = 40, which is bound as text to "limit ?, ?". Results are ordered
	 * newest timestamp first.
	 */
	public List<Lable_Model> search(String SearchName, int pageNum, int pageSize) {
		String wh = "";
		List<Lable_Model> strLables = null;
		if (StringUtil.empty(SearchName)) {
			return null;
		}
		wh = wh + " Lable_Title like ?";
		wh = wh + " and Lable_Title_PY like ?";
		int currentPage = (pageNum - 1) * pageSize;
		strLables = DbAccess.getInstance().queryList(
				new DbAccess.RowMapper<Lable_Model>() {
					@Override
					public Lable_Model mapRow(Cursor cursor) {
						return readLabel(cursor);
					}
				},
				"select "
						+ " Lable_ID,Lable_Title,Lable_Title_PY,Lable_Title_DateTimer,Lable_Code"
						+ " from DBN_Lable where " + wh
						+ " order by Lable_Title_DateTimer desc"
						+ " limit ? , ? ",
				new String[] { "%" + SearchName + "%", SearchName + "%", "" + currentPage, "" + pageSize });
		return strLables;
	}

	/**
	 * Returns null for an empty code. Otherwise it returns every row with exactly this code,
	 * newest timestamp first.
	 */
	public List<Lable_Model> findByCode(String Lable_Code) {
		List<Lable_Model> strLables = null;
		if (StringUtil.empty(Lable_Code))
			return null;
		strLables = DbAccess.getInstance().queryList(
				new DbAccess.RowMapper<Lable_Model>() {
					@Override
					public Lable_Model mapRow(Cursor cursor) {
						return readLabel(cursor);
					}
				},
				"select "
						+ " Lable_ID,Lable_Title,Lable_Title_PY,Lable_Title_DateTimer,Lable_Code"
						+ " from DBN_Lable where Lable_Code=?"
						+ " order by Lable_Title_DateTimer desc  ",
				new String[] { "" + Lable_Code });
		return strLables;
	}

	public List<Lable_Model> getAll() {
		List<Lable_Model> Lable_ModelList;
		Lable_ModelList = DbAccess
				.getInstance()
				.queryList(
						new DbAccess.RowMapper<Lable_Model>() {
							@Override
							public Lable_Model mapRow(Cursor cursor) {
								return readLabel(cursor);
							}
						},
						"select "
								+ " Lable_ID,Lable_Title,Lable_Title_PY,Lable_Title_DateTimer,Lable_Code"
								+ " from DBN_Lable " + " order by Lable_Title_DateTimer desc  ",null);
		return Lable_ModelList;
	}

	/**
	 * A plain row count, so unlike the list readers it runs no per-row link count.
	 */
	public int countLabels() {
		int count = 0;
		count = DbAccess.getInstance().queryInt("select count(*) " + " from "
				+ TABLE_NAME + " ", (String[]) null);
		return count;
	}

	/**
	 * strField is a where fragment whose ? placeholders are bound from strFieldValueList. An empty
	 * strField or order leaves out that clause, and any order is always descending. Example:
	 * query("Lable_ID=?", {"5"}, "") runs select * from DBN_Lable where Lable_ID=?. A null
	 * strField or order throws on equals.
	 */
	public List<Lable_Model> query(String strField, String[] strFieldValueList,
			String order) {
		final List<Lable_Model> Lable_ModelList;
		String sql = "select * from " + TABLE_NAME + " "
				+ (strField.equals("") ? "" : " where  " + strField)
				+ (order.equals("") ? "" : "order by  " + order + " desc");
		Lable_ModelList = DbAccess.getInstance().queryList(new DbAccess.RowMapper<Lable_Model>() {
					@Override
					public Lable_Model mapRow(Cursor cursor) {
						return readLabel(cursor);
					}
				}, sql, strFieldValueList);
		return Lable_ModelList;
	}
	
	/**
	 * True when at least one row has exactly this title. A null title is concatenated into the
	 * text "null" and matched as that.
	 */
	public Boolean exists(String Lable_Title){
		Boolean exists = false;
		String strfield = "Lable_Title=?";
		String[] strfieldvaluelist = new String[]{"" + Lable_Title};
		List<Lable_Model> Labllist = query(strfield, strfieldvaluelist, "Lable_Title");
		Labllist.size();
		if(Labllist.size()>0){
			exists= true;
		}
		return exists;
	}
	
	public List<Lable_Model> findByTitle(String lable_title){
		List<Lable_Model> strLables = null;
		String strfield = "Lable_Title=?";
		String[] strfieldvaluelist = new String[]{"" + lable_title};
		strLables = query(strfield, strfieldvaluelist, "Lable_Title");
		return strLables;
		
	}

	/**
	 * Columns are looked up by name, so any select feeding this must include all five. If the link
	 * count throws, the exception is printed and the user count is left unset on the model.
	 */
	protected Lable_Model readLabel(Cursor cursor) {
		Lable_Model Lable_Model = new Lable_Model();
		Lable_Model.setLable_ID(cursor.getInt(cursor
				.getColumnIndex("Lable_ID")));
		Lable_Model.setLable_Title(cursor.getString(cursor
				.getColumnIndex("Lable_Title")));
		Lable_Model.setLable_Title_PY(cursor.getString(cursor
				.getColumnIndex("Lable_Title_PY")));
		Lable_Model.setLable_Title_DateTimer(cursor.getString(cursor
				.getColumnIndex("Lable_Title_DateTimer")));
		Lable_Model.setLable_Code(cursor.getString(cursor
				.getColumnIndex("Lable_Code")));
		try {
			int Lable_UserCount = ContactsLabelDao.getInstance()
					.countByLabelCode(Lable_Model.getLable_Code());
			Lable_Model.setLable_UserCount("" + Lable_UserCount);
		} catch (Exception ext) {
			ext.printStackTrace();
		}

		return Lable_Model;
	}

	/**
	 * An empty list or an empty database name returns false without touching the table. Inside the
	 * transaction deleteAll runs first, so the list replaces every existing label. Lable_ID is not
	 * inserted, and the result is whatever runInTransaction reports.
	 */
	public boolean saveAll(final List<Lable_Model> DBN_Lablelist) {
		boolean result = false;
		if (DBN_Lablelist.size() > 0) {
			if (!Utils.getDataBaseName().equals("")) {
				DbAccess db = DbAccess.getInstance();
				result = db.runInTransaction(new DbAccess.TransactionCallback() {
					@Override
					public void run(SQLiteDatabase database) {
						deleteAll();
						for (Lable_Model DBN_Lable_Model : DBN_Lablelist) {
							String sql = "Replace "
									+ " INTO  "
									+ TABLE_NAME
									+ " (Lable_Title,Lable_Title_PY,Lable_Title_DateTimer,Lable_Code)"
									+ " VALUES (?,?,?,?);";
							database.execSQL(sql, new Object[] {
									DBN_Lable_Model.Lable_Title,
									DBN_Lable_Model.Lable_Title_PY,
									DBN_Lable_Model.Lable_Title_DateTimer,
									DBN_Lable_Model.Lable_Code });
						}
					}
				});
			}
		}
		return result;
	}
}
