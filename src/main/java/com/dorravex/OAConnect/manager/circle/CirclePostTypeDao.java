/*
 * Keeps post types in the dbn_posttype_info table, each with a type id, name, native flag and url,
 * and reads them back through DbAccess. Lookups either scan that table or inner-join it with
 * dbn_circle_info_posttype to get the types linked to one circle, and every read maps rows with
 * parseCursor. replaceAll writes a batch with REPLACE statements inside a DbAccess transaction,
 * while clear and deleteById remove rows.
 */
package com.dorravex.OAConnect.manager.circle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.circle.circle_posttype;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.List;

public class CirclePostTypeDao {

    static CirclePostTypeDao instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static CirclePostTypeDao getInstance() {
        if (instance == null) {
            instance = new CirclePostTypeDao();
        }

        return instance;
    }

    public long insert(circle_posttype model) {
        new ContentValues();
        ContentValues initialValues = toContentValues(model);
        return DbAccess.getInstance().insertRow("dbn_posttype_info", initialValues);
    }

    /**
     * 根据ID删除数据库数据
     *
     * @param id 数据库编号
     */
    public int deleteById(String id) {
        // Matches on posttypeid, the type id column, not on the id column that parseCursor reads;
        // returns deleteWhere's result.
        return DbAccess.getInstance().deleteWhere("dbn_posttype_info", "posttypeid" +
                "=?", new String[]{id + ""});
    }


    /**
     * 删除所有数据
     */
    public void clear() {
        DbAccess.getInstance().execute("delete from dbn_posttype_info");
    }

    /**
     * @param model 实体类
     * @return 字段列表
     */
    private ContentValues toContentValues(circle_posttype model) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("posttypeid", model.getPosttypeid());
        initialValues.put("posttypename", model.getPosttypename());
        // The native flag is stored as "true" or "false" text, the form parseCursor expects.
        initialValues.put("isnative", String.valueOf(model.isNative()));
        initialValues.put("url", model.getUrl());
        return initialValues;
    }

    public List<circle_posttype> queryAll() {
        // order is fixed to empty, so the order by branch is never taken and no sort order is
        // requested.
        String order = "";
        String sql = "select * from dbn_posttype_info"
                + (order.equals("") ? "" : " order by  " + order + " desc");

        MyLogUtil.d("getList-sql:" + sql);

        return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return parseCursor(cursor);
            }
        }, sql, null);
    }

    public List<circle_posttype> queryByCircle(String circleid) {
        String order = "";
        // Selects the t1 columns by name so that parseCursor finds id, posttypeid, posttypename,
        // isnative and url although two tables are joined. A type linked to the circle by more
        // than one row appears once per link row.
        String sql = "select t1.id, t1.posttypeid,t1.posttypename,t1.isnative,t1.url"
                + " from dbn_posttype_info t1"
                + " inner join dbn_circle_info_posttype t2"
                + "  on t1.posttypeid=t2.posttypeid where t2.circle_id=?"
                + (order.equals("") ? "" : " order by  " + order + " desc");

        MyLogUtil.d("getList-sql:" + sql);

        return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return parseCursor(cursor);
            }
        }, sql, new String[]{"" + circleid});
    }

    /**
     * True when the circle has at least one linked row whose posttypeid is the text '1'. The whole
     * list is built and only its size is checked.
     */
    public boolean hasDefaultType(String circleid) {
        String order = "";
        String sql = "select t1.id, t1.posttypeid,t1.posttypename,t1.isnative,t1.url"
                + " from dbn_posttype_info t1"
                + " inner join dbn_circle_info_posttype t2"
                + "  on t1.posttypeid=t2.posttypeid"
                + " where t2.circle_id=?" + " and t2." + "posttypeid" + "='1'"
                + (order.equals("") ? "" : " order by  " + order + " desc");

        MyLogUtil.d("getList-sql:" + sql);

        List<circle_posttype> list = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return parseCursor(cursor);
            }
        }, sql, new String[]{"" + circleid});
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * strField and order must be non-null; an empty one drops its clause, and a non-empty order
     * sorts descending.
     */
    public List<circle_posttype> query(String strField, String[] strFieldValueList, String order) {
        String sql = "select * from dbn_posttype_info"
                + (strField.equals("") ? "" : " where  " + strField)
                + (order.equals("") ? "" : " order by  " + order + " desc");

        MyLogUtil.d("getList-sql:" + sql);

        return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return parseCursor(cursor);
            }
        }, sql, strFieldValueList);
    }

    public circle_posttype parseCursor(Cursor cursor) {
        circle_posttype model = new circle_posttype();

        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setPosttypename(cursor.getString(cursor.getColumnIndex("posttypename")));
        model.setPosttypeid(cursor.getString(cursor.getColumnIndex("posttypeid")));//id
        // Boolean.parseBoolean yields false for null or for any text other than "true" in any
        // letter case.
        model.setNative(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isnative"))));
        model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        return model;
    }

    /**
     * The database name check calls equals directly, so an empty name returns false but a null
     * name throws NullPointerException. execSQL has no per-row catch, so a failing row ends the
     * loop and the rest of the batch is not written. Such an exception is printed if it reaches
     * the outer catch, and true is returned either way.
     */
    public  boolean replaceAll(final List<circle_posttype> datalist) {

        boolean result = false;
        if (Utils.getDataBaseName().equals("")) {
            return false;
        }

        try {
            DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
                @Override
                public void run(SQLiteDatabase db) {
                    for (circle_posttype model : datalist) {
                        String sql = "Replace  INTO  dbn_posttype_info("
                                + "posttypename,"
                                + "isnative,"
                                + "url,"
                                + "posttypeid)" + " VALUES (?,?,?,?);";
                        // Bind order follows the column list: name, native flag text, url, then
                        // the type id as String.valueOf text.
                        Object[] bindArgs = new Object[]{
                                model.getPosttypename(),
                                String.valueOf(model.isNative()),
                                model.getUrl(),
                                String.valueOf(model.getPosttypeid())
                        };


                        db.execSQL(sql, bindArgs);

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = true;
        return result;
    }
}
