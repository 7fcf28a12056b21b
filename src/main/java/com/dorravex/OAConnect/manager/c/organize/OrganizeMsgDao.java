/*
 * Stores organization messages in the organization_msg table, keyed by msg_id, mapping rows to
 * OrganizeMsgModel with cursorToModel and back with buildContentValues. Listing, filtered reads
 * and single-row updates are left to the base class helpers queryList, queryListWhere and
 * updateById. This class supplies the table name, the key column and the two mapping hooks.
 */
package com.dorravex.OAConnect.manager.c.organize;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.manager.dao.BaseTableDao;
import com.dorravex.OAConnect.model.organize.OrganizeMsgModel;

import java.util.List;

/**
 * 操作 组织消息 dao
 */
public class OrganizeMsgDao extends BaseTableDao {
    private static OrganizeMsgDao instance = null;

    @Override
    protected ContentValues toContentValues(Object model) {
        return buildContentValues((OrganizeMsgModel) model);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return cursorToModel(cursor);
    }

    public OrganizeMsgDao() {
        super("organization_msg");
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized OrganizeMsgDao getInstance() {
        if (instance == null) {
            instance = new OrganizeMsgDao();
        }
        return instance;
    }

    @Override
    public String getPrimaryKeyColumn() {
        return "msg_id";
    }

    /**
     * Column names must match those read in cursorToModel; msg_type is the only field read back as
     * an int.
     */
    protected ContentValues buildContentValues(OrganizeMsgModel model) {
        ContentValues values = new ContentValues();
        values.put("msg_id", model.msgId);
        values.put("oid", model.oid);
        values.put("msg_title", model.title);
        values.put("msg_content", model.content);
        values.put("head_icon", model.icon);
        values.put("msg_isRead", model.msg_isRead);
        values.put("organization_auth",model.auth);
        values.put("datetime", model.dateTime);
        values.put("msg_type",model.msg_type);

        return values;
    }

    protected OrganizeMsgModel cursorToModel(Cursor cursor) {
        OrganizeMsgModel model = new OrganizeMsgModel();

        model.msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
        model.oid = cursor.getString(cursor.getColumnIndex("oid"));
        model.title = cursor.getString(cursor.getColumnIndex("msg_title"));
        model.content = cursor.getString(cursor.getColumnIndex("msg_content"));
        model.icon = cursor.getString(cursor.getColumnIndex("head_icon"));
        model.dateTime = cursor.getString(cursor.getColumnIndex("datetime"));
        model.msg_isRead = cursor.getString(cursor.getColumnIndex("msg_isRead"));
        model.auth = cursor.getString(cursor.getColumnIndex("organization_auth"));
        model.msg_type = cursor.getInt(cursor.getColumnIndex("msg_type"));


        return model;
    }
    public List<OrganizeMsgModel> queryAllMessages() {

        // Newest messages come first, ordered by the datetime column.
        String sql = "select * " +
                " from " +
                getTableName() +
                " order by " +
                "  datetime desc ";
        return queryList(sql);
    }

    /**
     * 获取未读消息计数
     * @return 未读数量
     */
    public int countUnread() {
        // Unread means msg_isRead equals "0", bound as a parameter.
        String sql = "select count(*) from " + getTableName() + " where msg_isRead=?";
        return DbAccess.getInstance().queryInt(sql, new String[]{"0"});
    }

    /**
     * 将所有未读消息标记为已读
     * @return 是否成功
     */
    public boolean markAllRead() {
        String strField = "msg_isRead=? ";
        String[] values = {"0"};

        // The unread rows are read before the transaction starts. The callback then sets each to
        // "1" and writes it back by its msgId, without using the db it is given.
        final List<OrganizeMsgModel> modelList = queryListWhere(strField, values, "");

        return DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase db) {
                for (OrganizeMsgModel model : modelList) {
                    model.msg_isRead = "1";
                    updateById(model, model.msgId);
                }
            }
        });
    }
}
