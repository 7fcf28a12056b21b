/*
 * Stores and reads shake records through the shared DbAccess: insert copies a model's fields into
 * a new row of one table, queryAll maps every row back into a model, and deleteAll empties the
 * table. All three methods go through DbAccess.getInstance() and share only the table name, so
 * they need no particular call order.
 */
package com.dorravex.OAConnect.manager.dao.shake;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.circle.shake.ShakeAShakeModel;

import java.util.List;

/**
 * 摇一摇记录（dbn_ShakeAshake 表）。Every hit is a new row; the history lists the newest first.
 */
public class ShakeAShakeModelDaoUtil {
    private static final String TABLE = "dbn_ShakeAshake";

    private static ShakeAShakeModelDaoUtil instance = null;

    public static ShakeAShakeModelDaoUtil getInstance() {
        if (instance == null) {
            instance = new ShakeAShakeModelDaoUtil();
        }
        return instance;
    }

    /**
     * Writes every model field except id, which insert never sets; queryAll reads id back from the
     * stored row. Returns whatever DbAccess.insertRow returns.
     */
    public long insert(ShakeAShakeModel model) {
        ContentValues values = new ContentValues();
        values.put("dataid", model.dataid);
        values.put("title", model.title);
        values.put("content", model.content);
        values.put("imageurl", model.imageurl);
        values.put("remark", model.remark);
        values.put("url", model.url);
        values.put("type", model.type);
        values.put("json_content", model.json_content);
        return DbAccess.getInstance().insertRow(TABLE, values);
    }

    public List<ShakeAShakeModel> queryAll() {
        return DbAccess.getInstance().queryList(new DbAccess.RowMapper<ShakeAShakeModel>() {
            @Override
            public ShakeAShakeModel mapRow(Cursor cursor) {
                ShakeAShakeModel model = new ShakeAShakeModel();
                model.id = cursor.getInt(cursor.getColumnIndex("id"));
                model.dataid = cursor.getString(cursor.getColumnIndex("dataid"));
                model.title = cursor.getString(cursor.getColumnIndex("title"));
                model.content = cursor.getString(cursor.getColumnIndex("content"));
                model.imageurl = cursor.getString(cursor.getColumnIndex("imageurl"));
                model.remark = cursor.getString(cursor.getColumnIndex("remark"));
                model.url = cursor.getString(cursor.getColumnIndex("url"));
                model.type = cursor.getInt(cursor.getColumnIndex("type"));
                model.json_content = cursor.getString(cursor.getColumnIndex("json_content"));
                return model;
            }
        }, "select * from " + TABLE + " order by id desc", null);
    }

    /**
     * Passes null for both the where clause and its arguments, so no row is filtered out.
     */
    public int deleteAll() {
        return DbAccess.getInstance().deleteWhere(TABLE, null, null);
    }
}
