/*
 * Keeps organizations in the Organizations table, keyed by the Oid column, and converts rows to
 * OrganizeModel objects and back. Single records go through save, which checks exists and then
 * inserts or calls update. replaceAll empties the table and writes a whole list with bound Replace
 * statements in one DbAccess transaction. Reads go through query, which findByOid, exists and
 * searchByTitle build on, or through queryAllOrganizations, and all of them map rows with
 * cursorToModel. Sorting uses Organization_Id, a column that neither buildContentValues nor
 * replaceAll sets.
 */
package com.dorravex.OAConnect.manager.c.organize;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.manager.dao.BaseTableDao;
import com.dorravex.OAConnect.model.organize.OrganizeModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作Organization - 组织
 */
public class OrganizeDao extends BaseTableDao {

    /**
     * Shared instance; because the constructor is private, getInstance is the only way to obtain
     * one.
     */
    private static OrganizeDao instance = null;

    /**
     * Base DAO hook; the argument must be an OrganizeModel, or the cast throws a
     * ClassCastException.
     */
    @Override
    protected ContentValues toContentValues(Object model) {
        return buildContentValues((OrganizeModel) model);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return cursorToModel(cursor);
    }

    private OrganizeDao() {
        super("Organizations");
    }

    /**
     * Key column reported to the base class; the queries in this class spell out Oid=? themselves.
     */
    @Override
    public String getPrimaryKeyColumn() {
        return "Oid";
    }

    public static OrganizeDao getInstance() {
        if (instance == null) {
            instance = new OrganizeDao();
        }
        return instance;
    }

    /**
     * Maps model fields straight to column names; Organization_Id, which is used for sorting
     * elsewhere, is not among these values.
     */
    protected ContentValues buildContentValues(OrganizeModel model) {
        ContentValues values = new ContentValues();

        values.put("Oid", model.oid);
        values.put("Organization_Title", model.title);
        values.put("Organization_HeadIcon", model.headIcon);
        values.put("Organization_Industry", model.industry);
        values.put("Organization_Province", model.province);
        values.put("Organization_City", model.city);
        values.put("Organization_Country", model.country);

        values.put("Organization_Address", model.address);
        values.put("Organization_Auth", model.auth);
        values.put("Organization_Tel", model.tel);
        values.put("Organization_Site", model.site);
        values.put("Organization_AdminJID", model.adminJID);
        values.put("Organization_AdminName", model.adminName);
        values.put("Organization_AdminPhone", model.adminPhone);

        values.put("Organization_Datetime", model.datetime);
        values.put("Organization_Isjoin", model.isJoin);
        return values;
    }

    /**
     * Returns every organization sorted by Organization_Id from low to high; the table name is
     * written out here rather than taken from getTableName.
     */
    public List<OrganizeModel> queryAllOrganizations() {
        List<OrganizeModel> rtn = new ArrayList<OrganizeModel>();

        String sql = "" +
                "select *" +
                " from " +
                "Organizations" +
                " order by " +
                "Organization_Id" +
                " asc ";

        return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public OrganizeModel toModel(Cursor cursor) {
                return cursorToModel(cursor);
            }
        }, sql, null);
    }

    /**
     * Runs the same lookup as findByOid but only reports whether the list is non-empty; a null oid
     * becomes the text null through the empty-string join.
     */
    public Boolean exists(String oid) {
        Boolean found = false;

        String strField = "Oid=? ";

        String[] strFieldValueList = {"" + oid};
        List<OrganizeModel> modelList = query(strField, strFieldValueList, "");
        found = modelList.size() > 0;

        return found;
    }

    /**
     * If several rows share an oid, the first one the query returns is used; null means no match.
     */
    public OrganizeModel findByOid(String oid) {
        OrganizeModel model = null;
        List<OrganizeModel> model_list = query("Oid=?", new String[]{oid}, "");
        if (model_list.size() > 0) {
            model = model_list.get(0);
        }
        return model;
    }

    /**
     * Builds where plus strField, then order by <order> desc only when order is non-empty, with ?
     * marks bound from strFieldValueList. The sort is always descending, so searchByTitle gets the
     * highest Organization_Id first.
     */
    public List<OrganizeModel> query(String strField, String[] strFieldValueList, String order) {
        List<OrganizeModel> rtn = new ArrayList<OrganizeModel>();
        StringBuilder sql = new StringBuilder();

        sql.append("select *");
        sql.append(" from ");
        sql.append("Organizations");
        sql.append(" where   ");
        sql.append(strField.equals("") ? " " : ("   " + strField));
        sql.append(order.equals("") ? "" : ("   order by  " + order + " desc"));

        return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public OrganizeModel toModel(Cursor cursor) {
                return cursorToModel(cursor);
            }
        }, sql.toString(), strFieldValueList);
    }

    /**
     * If any column read throws, the stack trace is printed and the model is returned with only
     * the fields set before the failure.
     */
    protected OrganizeModel cursorToModel(Cursor cursor) {
        OrganizeModel model = new OrganizeModel();

        try {
            model.setOid(cursor.getString(cursor.getColumnIndex("Oid")));
            model.setTitle(cursor.getString(cursor.getColumnIndex("Organization_Title")));
            model.setHeadIcon(cursor.getString(cursor.getColumnIndex("Organization_HeadIcon")));
            model.setIndustry(cursor.getString(cursor.getColumnIndex("Organization_Industry")));
            model.setProvince(cursor.getString(cursor.getColumnIndex("Organization_Province")));
            model.setCity(cursor.getString(cursor.getColumnIndex("Organization_City")));
            model.setCountry(cursor.getString(cursor.getColumnIndex("Organization_Country")));
            model.setAddress(cursor.getString(cursor.getColumnIndex("Organization_Address")));
            model.setAuth(cursor.getString(cursor.getColumnIndex("Organization_Auth")));
            model.setTel(cursor.getString(cursor.getColumnIndex("Organization_Tel")));
            model.setSite(cursor.getString(cursor.getColumnIndex("Organization_Site")));
            model.setAdminJID(cursor.getString(cursor.getColumnIndex("Organization_AdminJID")));
            model.setAdminName(cursor.getString(cursor.getColumnIndex("Organization_AdminName")));
            model.setAdminPhone(cursor.getString(cursor.getColumnIndex("Organization_AdminPhone")));
            model.setDatetime(cursor.getString(cursor.getColumnIndex("Organization_Datetime")));
            model.setIsJoin(cursor.getString(cursor.getColumnIndex("Organization_Isjoin")));
        } catch (Exception ext) {
            ext.printStackTrace();
        }

        return model;
    }

    /**
     * The values are built once and used only on the insert path; update rebuilds them from the
     * model.
     */
    public long save(OrganizeModel model) {
        long result = 0;
        ContentValues contentValues = new ContentValues();
        contentValues = buildContentValues(model);

        // A new oid is written with insertReplace and that result is returned; an existing one
        // returns update's result.
        if (!exists(model.getOid())) {
            result = DbAccess.getInstance().insertReplace("Organizations", contentValues);
        } else {
            result = update(model);
        }
        return result;
    }

    /**
     * Returns the oid parsed as a long when at least one row changed, and 0 when none did or
     * anything throws. Example: an oid "1024" that matches a row returns 1024; an oid such as "a1"
     * is updated by updateRows, but Long.parseLong then throws, so 0 is returned.
     */
    public long update(OrganizeModel OrganizationModel) {
        ContentValues contentValues = new ContentValues();
        long organizationId = 0;
        try {
            contentValues = buildContentValues(OrganizationModel);

            if (DbAccess.getInstance().updateRows("Organizations", contentValues, "Oid=?", new String[]{"" + OrganizationModel.oid}) > 0) {
                organizationId = Long.parseLong(OrganizationModel.oid);
            }
        } catch (Exception ext) {
            organizationId = 0;
            MyLogUtil.e("------------->Update organization" + ext.toString());
        }

        return organizationId;
    }

    public int deleteByOid(String oid) {
        int rtn = 0;

        // Deletes only when StringUtil.empty reports the oid as non-empty and returns the count
        // from deleteWhere; otherwise 0 is returned.
        if (!StringUtil.empty(oid)) {
            rtn = DbAccess.getInstance().deleteWhere("Organizations", "Oid=?", new String[]{"" + oid});
        }

        return rtn;
    }

    /**
     * 批量插入：清空组织表后写入列表中的全部组织
     */
    public boolean replaceAll(final List<OrganizeModel> organizeModelList) {

        // Nothing is written, and false is returned, when the list is empty or
        // Utils.getDataBaseName returns an empty string.
        if (organizeModelList.size() > 0 && !Utils.getDataBaseName().equals("")) {
            boolean result = DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
                @Override
                public void run(SQLiteDatabase database) {
                    // Every stored organization is removed before the list is written, so rows
                    // absent from the list are gone afterwards.
                    database.execSQL("delete from Organizations");
                    // If the table has an AUTOINCREMENT key, removing its row from sqlite_sequence
                    // lets numbering start again at 1 for the rows written below.
                    database.execSQL("DELETE FROM sqlite_sequence WHERE name = 'Organizations'");
                    for (OrganizeModel model : organizeModelList) {
                        // Organization_AdminPhone comes last in this column list, unlike in
                        // buildContentValues, so the args below must keep the same order; the
                        // sixteen ? marks match sixteen values.
                        String sql = "Replace " +
                                " INTO " +
                                " Organizations (" +
                                "Oid," +
                                "Organization_Title," +
                                "Organization_HeadIcon," +
                                "Organization_Industry," +
                                "Organization_Province," +
                                "Organization_City," +
                                "Organization_Country," +
                                "Organization_Address," +
                                "Organization_Auth," +
                                "Organization_Tel," +
                                "Organization_Site," +
                                "Organization_AdminJID," +
                                "Organization_AdminName," +
                                "Organization_Datetime," +
                                "Organization_Isjoin," +
                                "Organization_AdminPhone" +
                                " ) " +
                                "VALUES " +
                                "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        // Every non-null value is bound as text; a null field is stored as NULL.
                        Object[] args = new Object[]{
                                textOrNull(model.oid),
                                textOrNull(model.title),
                                textOrNull(model.headIcon),
                                textOrNull(model.industry),
                                textOrNull(model.province),
                                textOrNull(model.city),
                                textOrNull(model.country),
                                textOrNull(model.address),
                                textOrNull(model.auth),
                                textOrNull(model.tel),
                                textOrNull(model.site),
                                textOrNull(model.adminJID),
                                textOrNull(model.adminName),
                                textOrNull(model.datetime),
                                textOrNull(model.isJoin),
                                textOrNull(model.adminPhone)
                        };
                        database.execSQL(sql, args);
                    }

                }
            });

            // The result is what runInTransaction reports for the whole batch.
            return result;
        }
        return false;

    }
    /**
     * Turns any non-null value into its String.valueOf text, so an Integer 3 binds as "3"; null
     * stays null and is stored as NULL.
     */
    private static String textOrNull(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Counts all rows with no filter; passing null as the argument array binds nothing.
     */
    public int countOrganizations() {
        String sql = "select count(*) "+
                " from "+
                "Organizations ";
        int cn = DbAccess.getInstance().queryInt(sql, (String[]) null);
        return cn;
    }
    /**
     * A null or empty key returns a new empty list without querying. Otherwise the key is wrapped
     * as %key% for LIKE, so "soft" matches any title that contains it, and any % or _ in the key
     * acts as a LIKE wildcard. Results come back in descending Organization_Id order.
     */
    public List<OrganizeModel> searchByTitle(String key){
        List<OrganizeModel> list;
        if(TextUtils.isEmpty(key)){
            list = new ArrayList<>();
        }else{
            String where = "Organization_Title like ? ";
            list = query(where, new String[]{"%" + key + "%"}, "Organization_Id");
        }
        return list;
    }
}
