/*
 * Keeps the links between contacts and labels in DBN_Contacts_Link_Lable. Each row pairs a contact
 * archive id with a label code, together with a date, a code and an archive id. Writes go from a
 * Contacts_Link_Lable_Model through toValues into DbAccess, and reads go through
 * DbAccess.queryList with a RowMapper that hands every row to toModel. Lookups filter by contact,
 * by label code or by the row id Contacts_Link_Lable_ID. Label details come from LabelDAL and
 * contact details from ContactsDao, so this class only holds the links. A lazily created shared
 * instance is used everywhere.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.model.Contacts_Link_Lable_Model;
import com.dorravex.OAConnect.model.Lable_Model;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ContactsLabelDao extends BaseTableDao {

	private static ContactsLabelDao instance = null;

	public static ContactsLabelDao getInstance() {


		if (instance == null) {
			// Built on the first call, and the same instance is returned from then on.
			instance = new ContactsLabelDao();
		}

		return instance;
	}

	@Override
	public String getPrimaryKeyColumn() {
		// The key reported to the base class is the contact archive id column, while update,
		// deleteByLinkId and findById locate rows by Contacts_Link_Lable_ID.
		return "Contacts_Link_Lable_ContantArchiveId";
	}

	@Override
	public ContentValues toContentValues(Object model) {
		return toValues((Contacts_Link_Lable_Model) model);
	}

	@Override
	public Object fromCursor(Cursor c) {
		return toModel(c);
	}

	/**
	 * insert and insertRecord do the same thing: they log the archive id and return whatever
	 * DbAccess.insertReplace returns. toValues leaves out Contacts_Link_Lable_ID, so the database
	 * assigns it.
	 */
	public long insert(Contacts_Link_Lable_Model data) {

		long RowIndex = -1;

		ContentValues itemValues = new ContentValues();


		ContentValues initialValues = toValues(data);
		itemValues = initialValues;

		MyLogUtil.d("Contacts_Link_Lable_Archive_id:" + data.getContacts_Link_Lable_Archive_id());
		RowIndex = DbAccess.getInstance().insertReplace("DBN_Contacts_Link_Lable", itemValues);

		return RowIndex;
	}

	public long insertRecord(Contacts_Link_Lable_Model data) {

		long RowIndex = -1;

		ContentValues itemValues = new ContentValues();

		ContentValues initialValues = toValues(data);
		itemValues = initialValues;

		MyLogUtil.d("Contacts_Link_Lable_Archive_id:" + data.getContacts_Link_Lable_Archive_id());
		RowIndex = DbAccess.getInstance().insertReplace("DBN_Contacts_Link_Lable", itemValues);

		return RowIndex;
	}

	public long update(Contacts_Link_Lable_Model model) {
		ContentValues itemValues = new ContentValues();
		long RowIndex = -1;
		ContentValues initialValues = toValues(model);
		itemValues = initialValues;

		// The numeric id is joined into the where text itself, so no selection arguments are
		// passed. The method returns that id when at least one row changed and -1 when none did.
		int rs = DbAccess.getInstance().updateRows("DBN_Contacts_Link_Lable", itemValues, "Contacts_Link_Lable_ID=" + model.Contacts_Link_Lable_ID, null);
		if (rs > 0) {
			RowIndex = model.Contacts_Link_Lable_ID;
		}

		return RowIndex;
	}


	public void deleteByLinkId(String Contacts_Link_Lable_ID) {
		DbAccess.getInstance().deleteByField("DBN_Contacts_Link_Lable", "Contacts_Link_Lable_ID", Contacts_Link_Lable_ID);
	}

	/**
	 * 根据Lable_Code和ContantArchiveId来查找对象
	 *
	 * @param Lable_Code
	 * @param ContantArchiveId
	 * @return
	 */
	public List<Contacts_Link_Lable_Model> findByLabelAndContact(String Lable_Code, String ContantArchiveId) {
		List<Contacts_Link_Lable_Model> models = new ArrayList<>();
		// Both values must match. The result is whatever query returns, so the ArrayList created
		// above is replaced.
		models = query("Contacts_Link_Lable_LableCode=? and Contacts_Link_Lable_ContantArchiveId=?", new String[] { Lable_Code, ContantArchiveId }, "");
		return models;
	}

	/**
	 * 根据ContantArchiveId来删除关联联系人标签
	 *
	 * @param Contacts_Link_Lable_ContantArchiveId
	 * @return
	 */
	public int deleteByContact(String Contacts_Link_Lable_ContantArchiveId) {
		// An empty id returns 0 without touching the database. Otherwise the result is the count
		// that deleteWhere reports.
		if (!StringUtil.empty(Contacts_Link_Lable_ContantArchiveId)) {

			return DbAccess.getInstance().deleteWhere("DBN_Contacts_Link_Lable", "Contacts_Link_Lable_ContantArchiveId=?",new String[]{"" + Contacts_Link_Lable_ContantArchiveId});

		} else {
			return 0;
		}
	}

	/**
	 * 根据Contacts_Link_Lable_LableCode来删除关联联系人标签
	 *
	 * @param Contacts_Link_Lable_LableCode
	 * @return
	 */
	public int deleteByLabel(String Contacts_Link_Lable_LableCode) {
		// Follows the same rule as deleteByContact: an empty label code deletes nothing and
		// returns 0.
		if (!StringUtil.empty(Contacts_Link_Lable_LableCode)) {

			return DbAccess.getInstance().deleteWhere("DBN_Contacts_Link_Lable", "Contacts_Link_Lable_LableCode=?",new String[]{"" + Contacts_Link_Lable_LableCode});

		} else {
			return 0;
		}
	}


	/**
	 * Contacts_Link_Lable_ID is not put, so an update leaves the row id unchanged and an insert
	 * lets the database choose it.
	 */
	public ContentValues toValues(Contacts_Link_Lable_Model model) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("Contacts_Link_Lable_ContantArchiveId", model.Contacts_Link_Lable_ContantArchiveId);
		initialValues.put("Contacts_Link_Lable_LableCode", model.Contacts_Link_Lable_LableCode);
		initialValues.put("Contacts_Link_Lable_DateTimer", model.Contacts_Link_Lable_DateTimer);
		initialValues.put("Contacts_Link_Lable_Code", model.Contacts_Link_Lable_Code);
		initialValues.put("Contacts_Link_Lable_Archive_id", model.Contacts_Link_Lable_Archive_id);

		return initialValues;

	}

	/**
	 * 查询分页
	 *
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public List<Contacts_Link_Lable_Model> queryPage(int page, int pageSize) {
		// The offset is (page - 1) * pageSize. For example, page 2 with pageSize 10 skips 10 rows
		// and returns up to 10, newest Contacts_Link_Lable_DateTimer first.
		int _startNum = (page - 1) * pageSize;
		List<Contacts_Link_Lable_Model> models = new ArrayList<>();
		models = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {

			@Override
			public Object mapRow(Cursor c) {
				return toModel(c);
			}

			public Contacts_Link_Lable_Model toModel(Cursor c) {
				return ContactsLabelDao.this.toModel(c);
			}
		}, "select Contacts_Link_Lable_ID,Contacts_Link_Lable_ContantArchiveId,Contacts_Link_Lable_LableCode,Contacts_Link_Lable_DateTimer,Contacts_Link_Lable_Code,Contacts_Link_Lable_Archive_id "
				+ " from DBN_Contacts_Link_Lable,Contacts_Link_Lable_Archive_id "
				+ " order by Contacts_Link_Lable_DateTimer desc limit ? , ? ",
				new String[] { _startNum + "", pageSize + "" });

		return models;
	}

	/**
	 * 查询全部
	 *
	 */
	public List<Contacts_Link_Lable_Model> queryAllOrderedByDate() {
		// Runs the same column list and ordering as queryPage, but with no limit and no selection
		// arguments.
		List<Contacts_Link_Lable_Model> models = new ArrayList<>();
		models = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {

			@Override
			public Object mapRow(Cursor c) {
				return toModel(c);
			}

			public Contacts_Link_Lable_Model toModel(Cursor c) {
				return ContactsLabelDao.this.toModel(c);
			}
		}, "select Contacts_Link_Lable_ID,Contacts_Link_Lable_ContantArchiveId,Contacts_Link_Lable_LableCode,Contacts_Link_Lable_DateTimer,Contacts_Link_Lable_Code,Contacts_Link_Lable_Archive_id "
				+ " from DBN_Contacts_Link_Lable,Contacts_Link_Lable_Archive_id " + " order by Contacts_Link_Lable_DateTimer desc  ",
				null);

		return models;
	}

	/**
	 * 根据联系人的标识查询相关的标签关联
	 *
	 * @param JID
	 * @return
	 */
	public List<Contacts_Link_Lable_Model> findByContact(String JID) {
		// Returns null, not an empty list, when JID is empty, so callers must check for null.
		// findLabelsByContact does that.
		List<Contacts_Link_Lable_Model> models = null;
		if (!StringUtil.empty(JID)) {
			models = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {

				@Override
				public Object mapRow(Cursor c) {
					return toModel(c);
				}

				public Contacts_Link_Lable_Model toModel(Cursor c) {
					return ContactsLabelDao.this.toModel(c);
				}
			}, "select Contacts_Link_Lable_ID,Contacts_Link_Lable_ContantArchiveId,Contacts_Link_Lable_LableCode,Contacts_Link_Lable_DateTimer,Contacts_Link_Lable_Code,Contacts_Link_Lable_Archive_id "
					+ " from DBN_Contacts_Link_Lable "
					+ "where Contacts_Link_Lable_ContantArchiveId=?"
					+ " order by Contacts_Link_Lable_DateTimer desc  "
					,new String[] { JID + "" });
		}

		return models;
	}


	/**
	 * 根据联系人的标识查询相关的标签
	 *
	 * @param JID
	 * @return
	 */
	public List<Lable_Model> findLabelsByContact(String JID) {
		List<Contacts_Link_Lable_Model> Contacts_Link_Lable_ModelList = findByContact(JID);
		List<Lable_Model> Lable_Model_list = new ArrayList<>();
		if (Contacts_Link_Lable_ModelList != null) {
			// Each link's label code is looked up separately, so a code that is linked twice adds
			// its labels twice. The result is an empty list, never null, when there are no links.
			for (Contacts_Link_Lable_Model model : Contacts_Link_Lable_ModelList
					) {

				List<Lable_Model> lModel = LabelDAL.getInstance().findByCode(model.getContacts_Link_Lable_LableCode());

				if (lModel != null && lModel.size() > 0) {

					Lable_Model_list.addAll(lModel);
				}
			}
		}

		return Lable_Model_list;
	}


	/**
	 * 获取标签关联
	 *
	 * @param ID
	 * @return
	 */
	public Contacts_Link_Lable_Model findById(String ID) {
		// Returns the first matching row, or null when ID is empty or no row has that
		// Contacts_Link_Lable_ID.
		Contacts_Link_Lable_Model model = null;

		if (!StringUtil.empty(ID)) {
			List<Contacts_Link_Lable_Model> models = new ArrayList<>();
			models = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {

				@Override
				public Object mapRow(Cursor c) {
					return toModel(c);
				}

				public Contacts_Link_Lable_Model toModel(Cursor c) {
					return ContactsLabelDao.this.toModel(c);
				}
			}, "select Contacts_Link_Lable_ID,Contacts_Link_Lable_ContantArchiveId,Contacts_Link_Lable_LableCode,Contacts_Link_Lable_DateTimer,Contacts_Link_Lable_Code,Contacts_Link_Lable_Archive_id "
					+ " from DBN_Contacts_Link_Lable where Contacts_Link_Lable_ID=?" + " order by Contacts_Link_Lable_DateTimer desc  "

					, new String[] { ID + "" });

			if (models.size() > 0) {
				model = models.get(0);
			}
		}
		return model;
	}

	/**
	 * 查找标签关联的联系人
	 *
	 * @param LableID
	 * @return
	 */
	public List<Contacts_Model> getContactsOfLabel(String LableID) {
		// Delegates to ContactsDao, so this class does not read any contact rows itself.
		return ContactsDao.getInstance().findByLabel(LableID);
	}

	public int countAll() {
		return DbAccess.getInstance().queryInt("select count(*)  " + "from DBN_Contacts_Link_Lable " + "", (String[])null);
	}

	/**
	 * 查询是否存在该LableCode的标签关联
	 *
	 * @param Contacts_Link_Lable_LableCode
	 * @return
	 */
	public int countByLabelCode(String Contacts_Link_Lable_LableCode) {

		// Returns the number of links that use this label code. A result of 0 means the code is
		// linked to no contact.
		return DbAccess.getInstance().queryInt("select count(*) " + "from DBN_Contacts_Link_Lable " + "where Contacts_Link_Lable_LableCode=?"
				, new String[] { Contacts_Link_Lable_LableCode});

	}

	/**
	 * 查询
	 *
	 * @param strField
	 * @param strFieldValueList
	 */
	public List<Contacts_Link_Lable_Model> query(String strField,
			String[] strFieldValueList, String order) {
		List<Contacts_Link_Lable_Model> models = new ArrayList<>();

		// Builds the SQL the same way as CollectionDao.queryList: an empty strField drops the
		// where clause and a non-empty order adds "order by <order> desc". Neither argument may be
		// null.
		String sql = "select * from " + "DBN_Contacts_Link_Lable "
				+ (strField.equals("") ? "" : " where  " + strField)
				+ (order.equals("") ? "" : "order by  " + order
						+ " desc");
		return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {

			@Override
			public Object mapRow(Cursor c) {
				return toModel(c);
			}

			public Contacts_Link_Lable_Model toModel(Cursor c) {
				Contacts_Link_Lable_Model model = new Contacts_Link_Lable_Model();
				return ContactsLabelDao.this.toModel(c);
			}
		}, sql, strFieldValueList);
	}

	/**
	 * @param ID
	 *
	 * @return bool
	 */
	public Boolean existsById(String ID) {
		// Filters on a column named id, sorts by date, and returns true when at least one row
		// matches.
		Boolean bool = false;

		String strfield = "id=?";
		strfield += "";

		String[] strfieldvaluelist = { ID + "" };

		List<Contacts_Link_Lable_Model> listmodel = query(strfield, strfieldvaluelist, "Contacts_Link_Lable_DateTimer");

		if (listmodel.size() > 0) {
			bool = true;
		}

		return bool;
	}

	/**
	 * @param model
	 *
	 * @return bool
	 */
	public Boolean exists(Contacts_Link_Lable_Model model) {
		// Matches on both the label code and the contact archive id. The "" + prefix turns a null
		// label code into the text "null".
		Boolean bool = false;


		String strfield = "Contacts_Link_Lable_LableCode=?";
		strfield += "";
		strfield += " and Contacts_Link_Lable_ContantArchiveId=?";


		String[] strfieldvaluelist = { model.Contacts_Link_Lable_LableCode
				+ "", model.getContacts_Link_Lable_ContantArchiveId() };

		List<Contacts_Link_Lable_Model> listmodel = query(strfield, strfieldvaluelist, "Contacts_Link_Lable_DateTimer");

		if (listmodel.size() > 0) {
			bool = true;
		}

		return bool;
	}

	public Contacts_Link_Lable_Model toModel(Cursor c) {
		Contacts_Link_Lable_Model model = new Contacts_Link_Lable_Model();
		model.setContacts_Link_Lable_ID(c.getInt(c.getColumnIndex("Contacts_Link_Lable_ID")));
		model.setContacts_Link_Lable_ContantArchiveId(c.getString(c.getColumnIndex("Contacts_Link_Lable_ContantArchiveId")));
		model.setContacts_Link_Lable_LableCode(c.getString(c.getColumnIndex("Contacts_Link_Lable_LableCode")));
		model.setContacts_Link_Lable_DateTimer(c.getString(c.getColumnIndex("Contacts_Link_Lable_DateTimer")));
		model.setContacts_Link_Lable_Code(c.getString(c.getColumnIndex("Contacts_Link_Lable_Code")));
		model.setContacts_Link_Lable_Archive_id(c.getString(c.getColumnIndex("Contacts_Link_Lable_Archive_id")));
		return model;
	}

	/**
	 * 添加一组
	 *
	 * @param DBN_Contacts_Link_Lablelist
	 */
	public boolean saveAll(final List<Contacts_Link_Lable_Model> DBN_Contacts_Link_Lablelist) {
		// Returns false without starting a transaction when the list is empty or Utils reports an
		// empty database name.
		if (DBN_Contacts_Link_Lablelist.size() <= 0 || Utils.getDataBaseName().equals("")) {
			return false;
		}
		return DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {

			@Override
			public void run(SQLiteDatabase db) {

				// Calls the inherited no-argument deleteAll inside the same transaction callback,
				// before any row from the list is written.
				deleteAll();

				for (Contacts_Link_Lable_Model model : DBN_Contacts_Link_Lablelist) {
					String sql = "Replace  INTO  DBN_Contacts_Link_Lable (Contacts_Link_Lable_ContantArchiveId,Contacts_Link_Lable_LableCode,Contacts_Link_Lable_DateTimer,Contacts_Link_Lable_Code,Contacts_Link_Lable_Archive_id)"
							+ " VALUES (?,?,?,?,?);";

					// Every value is prefixed with "", so a null field is stored as the text
					// "null", not as SQL NULL.
					db.execSQL(sql, new Object[] {
							"" + model.Contacts_Link_Lable_ContantArchiveId,
							"" + model.Contacts_Link_Lable_LableCode,
							"" + model.Contacts_Link_Lable_DateTimer,
							"" + model.Contacts_Link_Lable_Code,
							"" + model.Contacts_Link_Lable_Archive_id });
				}
			}

		});
	}

	public ContactsLabelDao() {
		// Gives the base class the table name that the inherited operations work on.
		super("DBN_Contacts_Link_Lable");

	}

}
