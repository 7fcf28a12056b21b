/*
 * Stores circle post list entries in the dbn_circlelist table and reads them back as
 * circle_list_model objects through the shared DbAccess singleton. Writes are single inserts or
 * updates built by toContentValues, or batches: saveList inserts each model and replaceList runs
 * REPLACE statements. Both batch methods first stamp every model with the caller's source, and
 * both write nothing when Utils reports an empty database name. Reads build a select with an
 * optional where clause and a descending order. parseCursor then maps each row and expands the
 * stored image JSON into post and small image lists, and the delete helpers remove rows by source,
 * date, archive id or circle.
 */
package com.dorravex.OAConnect.manager.circle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.manager.circle.parser.CirclePostParser;
import com.dorravex.OAConnect.model.circle.circle_list_model;
import com.dorravex.OAConnect.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CircleListDao {

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * object.
     */
    private static volatile CircleListDao instance;

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * one.
     */
    public static CircleListDao getInstance() {
        if (instance == null) {
            synchronized (CircleListDao.class) {
                if (instance == null) {
                    instance = new CircleListDao();
                }
            }
        }
        return instance;
    }

    /**
     * Sets source on each of the caller's model objects, so the change is still visible after the
     * call. Each model is then inserted inside a DbAccess transaction callback, and insert's
     * per-row result is not inspected. Returns false only when the database name is null or empty;
     * nothing is written then. Otherwise it returns true.
     */
    public boolean saveList(List<circle_list_model> datalist, String source) {
        boolean result = false;
        if (TextUtils.isEmpty(Utils.getDataBaseName())) {
            return result;
        }
        DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase db) {
                for (circle_list_model model : datalist) {
                    model.setSource(source);
                    insert(model);
                }
            }
        });
        return true;
    }

    /**
     * Returns the model's note id parsed as a long when insertRow reports a positive result, else
     * -1. A note id that is null, non-numeric or too large for a long throws
     * NumberFormatException, and by then the row has already been written.
     */
    public long insert(circle_list_model model) {
        long result = -1;
        ContentValues contentValues = toContentValues(model);
        long insert = DbAccess.getInstance().insertRow("dbn_circlelist", contentValues);
        if (insert > 0) {
            result = Long.parseLong(model.getNote_Id());
        }
        return result;
    }

    /**
     * Matches on both source and note id. The empty-string concatenation turns a null into the
     * text "null", so a model with no source matches only rows stored with that text. Returns the
     * parsed note id when at least one row changed, else -1, with the same parsing rules as
     * insert.
     */
    public long update(circle_list_model model) {
        long Result = -1;

        ContentValues contentValues = toContentValues(model);

        //根据编号更新
        int update = DbAccess.getInstance().updateRows("dbn_circlelist", contentValues,
                "circlelist_source=? and circlelist_noteid=?",
                new String[]{"" + model.getSource(), "" + model.getNote_Id()});
        if (update > 0) {
            Result = Long.parseLong(model.getNote_Id());
        }
        return Result;

    }

    /**
     * Comment total, praise total, the getJing value, from type and template are stored as their
     * String.valueOf text. The getJing value is therefore written as "true" or "false", which
     * parseCursor reads back with Boolean.parseBoolean.
     */
    private ContentValues toContentValues(circle_list_model model) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("circlelist_archiveId", model.getArchiveId());
        initialValues.put("circlelist_circleid", model.getCircle_Id());
        initialValues.put("circlelist_noteid", model.getNote_Id());
        initialValues.put("circlelist_classify", model.getClassify());
        initialValues.put("circlelist_content", model.getContent());
        initialValues.put("circlelist_date", model.getDate());
        initialValues.put("circlelist_icon", model.getIcon());
        initialValues.put("circlelist_nickName", model.getNickName());
        initialValues.put("circlelist_source", model.getSource());
        initialValues.put("circlelist_style", model.getStyle());
        initialValues.put("circlelist_type", model.getType());
        // Column names differ from the model names here: comment total goes to
        // circlelist_Observation and praise total to circlelist_Support, the same pairing that
        // replaceList and parseCursor use.
        initialValues.put("circlelist_Observation", String.valueOf(model.getCommentTotal()));
        initialValues.put("circlelist_Support", String.valueOf(model.getPraiseTotal()));
        initialValues.put("circlelist_IsSupport", model.getIsSupport());
        initialValues.put("circlelist_circle_name", model.getCircle_name());
        initialValues.put("circlelist_isJing", String.valueOf(model.getJing()));
        initialValues.put("circlelist_from_type", String.valueOf(model.getFromType()));
        initialValues.put("circlelist_template", String.valueOf(model.getTemplate()));
        initialValues.put("circlelist_image_list", model.getImageList());

        return initialValues;
    }

    public void clear() {
        DbAccess.getInstance().execute("delete from dbn_circlelist");
    }

    /**
     * The date must equal the stored circlelist_date text exactly; no range comparison is done.
     */
    public void deleteBySourceAndDate(String source, String createdate) {
        DbAccess.getInstance().deleteWhere("dbn_circlelist", "circlelist_source=? and circlelist_date=?", new String[]{source, createdate});
    }

    public void deleteByArchiveId(String archiveId) {
        DbAccess.getInstance().deleteWhere("dbn_circlelist", "circlelist_archiveId=?", new String[]{archiveId});
    }

    public void deleteBySource(String source) {
        DbAccess.getInstance().deleteWhere("dbn_circlelist", "circlelist_source=?", new String[]{source + ""});
    }

    public void deleteBySourceAndCircle(String source, String circleId) {
        DbAccess.getInstance().deleteWhere("dbn_circlelist", "circlelist_source=? and circlelist_circleid=?", new String[]{source, circleId});
    }

    /**
     * Synchronized on the singleton, so two replaceList calls run one after the other, though
     * saveList and the other writers do not take this lock. REPLACE INTO makes SQLite delete any
     * existing row that clashes with a unique constraint on the table before inserting the new
     * one.
     */
    public synchronized boolean replaceList(List<circle_list_model> datalist, String source) {
        boolean result = false;
        if (TextUtils.isEmpty(Utils.getDataBaseName())) {
            return result;
        }
        try {
            DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
                @Override
                public void run(SQLiteDatabase db) {
                    for (circle_list_model model : datalist) {
                        model.setSource(source);
                        // The column list must match the bindArgs order one for one: 19 columns
                        // and 19 placeholders, with circlelist_IsSupport last.
                        String sql = "Replace  INTO  dbn_circlelist("
                                + "circlelist_archiveId,"
                                + "circlelist_circleid,"
                                + "circlelist_noteid,"
                                + "circlelist_classify,"
                                + "circlelist_content,"
                                + "circlelist_date,"
                                + "circlelist_icon,"
                                + "circlelist_nickName,"
                                + "circlelist_source,"
                                + "circlelist_style,"
                                + "circlelist_type, "
                                + "circlelist_Observation,"
                                + "circlelist_Support,"
                                + "circlelist_circle_name,"
                                + "circlelist_isJing,"
                                + "circlelist_from_type,"
                                + "circlelist_template,"
                                + "circlelist_image_list,"
                                + "circlelist_IsSupport) VALUES ("
                                + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
                        // Every value except style goes through String.valueOf, so a null field is
                        // bound as the text "null" rather than SQL NULL; style is bound exactly as
                        // getStyle returns it.
                        Object[] bindArgs = new Object[]{
                                String.valueOf(model.getArchiveId()),
                                String.valueOf(model.getCircle_Id()),
                                String.valueOf(model.getNote_Id()),
                                String.valueOf(model.getClassify()),
                                String.valueOf(model.getContent()),
                                String.valueOf(model.getDate()),
                                String.valueOf(model.getIcon()),
                                String.valueOf(model.getNickName()),
                                String.valueOf(model.getSource()),
                                model.getStyle(),
                                String.valueOf(model.getType()),
                                String.valueOf(model.getCommentTotal()),
                                String.valueOf(model.getPraiseTotal()),
                                String.valueOf(model.getCircle_name()),
                                String.valueOf(model.getJing()),
                                String.valueOf(model.getFromType()),
                                String.valueOf(model.getTemplate()),
                                String.valueOf(model.getImageList()),
                                String.valueOf(model.getIsSupport())
                        };
                        // A failing row is printed and skipped, and the remaining models are still
                        // written.
                        try {
                            db.execSQL(sql, bindArgs);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

        // True is returned once the database name check passes, whether or not any row was
        // written.
        return true;
    }

    public List<circle_list_model> queryBySource(String source) {
        return query("circlelist_source=?", new String[]{source}, "circlelist_date");
    }

    public List<circle_list_model> queryBySourceAndCircle(String source, String circleid) {
        return query("circlelist_source=? and circlelist_circleid=?", new String[]{source, circleid}, "circlelist_date");
    }

    /**
     * strField and order must be non-null because equals is called on them; an empty string drops
     * its clause, and a non-empty order always sorts descending. For example, queryBySource("a")
     * builds "select * from dbn_circlelist where  circlelist_source=? order by  circlelist_date
     * desc" with "a" bound to the placeholder.
     */
    public List<circle_list_model> query(String strField, String[] strFieldValueList, String order) {
        String sql = "select * from dbn_circlelist"
                + (strField.equals("") ? "" : " where  " + strField)
                + (order.equals("") ? "" : " order by  " + order + " desc");
        return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return parseCursor(cursor);
            }
        }, sql, strFieldValueList);
    }

    /**
     * Reads every column by name, so the cursor must come from a select that includes all of them,
     * as select * on dbn_circlelist does. circlelist_id is never written by this class and comes
     * from the table itself.
     */
    private circle_list_model parseCursor(Cursor cursor) {
        circle_list_model model = new circle_list_model();

        model.setId(cursor.getInt(cursor.getColumnIndex("circlelist_id")));
        model.setCircle_Id(cursor.getString(cursor.getColumnIndex("circlelist_circleid")));
        model.setNote_Id(cursor.getString(cursor.getColumnIndex("circlelist_noteid")));
        model.setClassify(cursor.getString(cursor.getColumnIndex("circlelist_classify")));
        model.setContent(cursor.getString(cursor.getColumnIndex("circlelist_content")));
        model.setDate(cursor.getString(cursor.getColumnIndex("circlelist_date")));
        model.setIcon(cursor.getString(cursor.getColumnIndex("circlelist_icon")));
        model.setNickName(cursor.getString(cursor.getColumnIndex("circlelist_nickName")));
        model.setSource(cursor.getString(cursor.getColumnIndex("circlelist_source")));
        model.setStyle(cursor.getInt(cursor.getColumnIndex("circlelist_style")));
        model.setType(cursor.getString(cursor.getColumnIndex("circlelist_type")));
        model.setArchiveId(cursor.getString(cursor.getColumnIndex("circlelist_archiveId")));
        model.setCommentTotal(cursor.getInt(cursor.getColumnIndex("circlelist_Observation")));
        model.setPraiseTotal(cursor.getInt(cursor.getColumnIndex("circlelist_Support")));
        model.setIsSupport(cursor.getString(cursor.getColumnIndex("circlelist_IsSupport")));
        model.setCircle_name(cursor.getString(cursor.getColumnIndex("circlelist_circle_name")));
        // Boolean.parseBoolean gives true only for "true" in any letter case; null or any other
        // text gives false.
        model.setJing(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("circlelist_isJing"))));
        model.setFromType(cursor.getInt(cursor.getColumnIndex("circlelist_from_type")));
        model.setTemplate(cursor.getInt(cursor.getColumnIndex("circlelist_template")));
        model.setImageList(cursor.getString(cursor.getColumnIndex("circlelist_image_list")));

        // The image list column holds a JSON array that is parsed once and read twice, for the
        // "postImage" and "smallImage" keys. If the text is not a valid JSON array, the exception
        // is printed and the model is returned with those two lists left unset.
        try {
            JSONArray imgJson = new JSONArray(model.getImageList());
            model.setPostImageList(CirclePostParser.getInstance().parseImages(imgJson, "postImage"));
            model.setSmallImageList(CirclePostParser.getInstance().parseImages(imgJson, "smallImage"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return model;
    }
}
