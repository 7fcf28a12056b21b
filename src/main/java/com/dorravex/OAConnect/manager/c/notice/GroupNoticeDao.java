/*
 * Stores group notices in the dbn_group_notice table, keyed by notice_id, and maps each row to a
 * GroupNoticeModel and back. Writes go through save, which checks exists and then inserts or calls
 * update. Reads go through query or queryAllNotices, and both hand every row to cursorToModel.
 * markAllRead reads the unread rows first and then rewrites each one through update inside one
 * DbAccess transaction. moveColumnValue reads every row, clears the table and writes the rows back
 * with bound Replace statements, so any notice_id that cursorToModel filled from the noticeId
 * column ends up stored in notice_id.
 */
package com.dorravex.OAConnect.manager.c.notice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.manager.dao.BaseTableDao;
import com.dorravex.OAConnect.model.chat.group.GroupNoticeModel;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群-公告表
 * Dao
 */
public class GroupNoticeDao extends BaseTableDao {
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static GroupNoticeDao instance = null;

    /**
     * Hook for the base DAO; the argument must be a GroupNoticeModel, because any other type fails
     * the cast with a ClassCastException.
     */
    @Override
    protected ContentValues toContentValues(Object model) {
        return buildContentValues((GroupNoticeModel) model);
    }

    /**
     * Hook for the base DAO that reuses the same row mapping as the queries below.
     */
    @Override
    protected Object fromCursor(Cursor cursor) {
        return cursorToModel(cursor);
    }

    public GroupNoticeDao() {
        super("dbn_group_notice");
    }

    /**
     * Used by update and exists to build their notice_id=? where clauses.
     */
    @Override
    public String getPrimaryKeyColumn() {
        return "notice_id";
    }


    public static GroupNoticeDao getInstance() {
        if (instance == null) {
            instance = new GroupNoticeDao();
        }
        return instance;
    }

    /**
     * 保存群公告信息，首先根据id判断是否存在，如果存在则修改信息，
     * 如果不存在就新建此公告
     */
    public long save(GroupNoticeModel model) {
        long result = 0;

        // A notice that is not yet stored is written with insertReplace, and that call's result is
        // returned. A stored one goes through update, which returns 0 when a row changed and -1
        // otherwise.
        if (!exists(model.getNoticeId())) {
            ContentValues values = buildContentValues(model);
            result = DbAccess.getInstance().insertReplace(getTableName(), values);
        } else {
            result = update(model);
        }
        return result;
    }

    /**
     * 根据id修改公告信息
     *
     * @return 成功返回0，失败返回-1
     */
    public long update(GroupNoticeModel model) {
        // Stays -1 unless updateRows reports at least one changed row; an exception is printed and
        // also leaves -1.
        long rowIndex = -1;
        try {
            ContentValues values = buildContentValues(model);
            // The id is joined to an empty string, so a null id binds as the four-letter text
            // null.
            if (DbAccess.getInstance().updateRows(getTableName(), values, getPrimaryKeyColumn() + "=?", new String[]{"" + model.getNoticeId()}) > 0) {
                rowIndex = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowIndex;
    }

    /**
     * 根据id判断是否存在
     */
    public boolean exists(String noticeId) {
        Boolean found = false;

        String strField = "" + getPrimaryKeyColumn() + "=? ";

        String[] strFieldValueList = {"" + noticeId};
        // With an empty order no order by is added, so the lookup only tests whether any row
        // matches the id.
        List<GroupNoticeModel> modelList = query(strField, strFieldValueList, "");
        found = modelList.size() > 0;

        return found;
    }


    /**
     * Column names here must match those read back in cursorToModel; notice_id is written from
     * getNoticeId.
     */
    protected ContentValues buildContentValues(GroupNoticeModel model) {
        ContentValues values = new ContentValues();

        values.put("notice_id", model.getNoticeId());
        values.put("notice_content", model.getNotice_content());
        values.put("notice_name", model.getNotice_name());
        values.put("notice_icon", model.getNotice_icon());
        values.put("notice_reason", model.getNotice_reason());
        values.put("notice_isRead", model.getNotice_isRead());
        values.put("notice_confirm",model.getNotice_confirm());
        values.put("notice_time", model.getNotice_time());
        values.put("notice_roomId",model.getNotice_roomId());
        values.put("notice_type", model.getNotice_type());
        return values;
    }

    /**
     * Builds select * from the table, then where followed by strField, and adds order by <order>
     * desc only when order is not empty; the ? marks in strField are filled from strFieldValueList
     * in order. Example: strField "notice_id=? " with values {"7"} and order "" selects the rows
     * whose notice_id is 7, with no sorting.
     */
    public List<GroupNoticeModel> query(String strField, String[] strFieldValueList, String order) {
        List<GroupNoticeModel> rtn = new ArrayList<GroupNoticeModel>();
        StringBuilder sql = new StringBuilder();

        sql.append("select *");
        sql.append(" from ");
        sql.append(getTableName());
        sql.append(" where   ");
        sql.append(strField.equals("") ? " " : ("   " + strField));
        sql.append(order.equals("") ? "" : ("   order by  " + order + " desc"));

        // Each cursor row is turned into a model by cursorToModel through the anonymous row
        // mapper.
        return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public GroupNoticeModel toModel(Cursor cursor) {
                return cursorToModel(cursor);
            }
        }, sql.toString(), strFieldValueList);
    }

    protected GroupNoticeModel cursorToModel(Cursor cursor) {
        GroupNoticeModel model = new GroupNoticeModel();

        // The text "null" is checked as well because rows written earlier may hold that
        // four-letter string.
        String notice_id = cursor.getString(cursor.getColumnIndex("notice_id"));
        MyLogUtil.i(getClassName()+"--1-cursorToModel:"+notice_id);
        // notice_id 为空时改读 noticeId 列
        if (TextUtils.isEmpty(notice_id) || "null".equals(notice_id)) {
            // The fallback column is read as an integer and joined to an empty string, so a stored
            // 42 becomes the id "42".
            notice_id = ""+cursor.getInt(cursor.getColumnIndex("noticeId"));
            MyLogUtil.i(getClassName()+"--2-cursorToModel:"+notice_id);
        }

        model.setNoticeId(notice_id);
        model.setNotice_content(cursor.getString(cursor.getColumnIndex("notice_content")));
        model.setNotice_name(cursor.getString(cursor.getColumnIndex("notice_name")));
        model.setNotice_icon(cursor.getString(cursor.getColumnIndex("notice_icon")));
        model.setNotice_reason(cursor.getString(cursor.getColumnIndex("notice_reason")));
        model.setNotice_isRead(cursor.getString(cursor.getColumnIndex("notice_isRead")));
        model.setNotice_confirm(cursor.getString(cursor.getColumnIndex("notice_confirm")));
        model.setNotice_time(cursor.getString(cursor.getColumnIndex("notice_time")));
        model.setNotice_roomId(cursor.getString(cursor.getColumnIndex("notice_roomId")));
        // notice_type is the only field read as an int; all the others are read as strings.
        model.setNotice_type(cursor.getInt(cursor.getColumnIndex("notice_type")));


        return model;
    }

    public List<GroupNoticeModel> queryAllNotices() {
        List<GroupNoticeModel> rtn = new ArrayList<GroupNoticeModel>();

        // Each case expression yields notice_time only for its own confirm value and NULL for
        // other rows, and SQLite sorts NULL last in descending order. So rows with notice_confirm
        // 0 come first, newest first, then rows with 1, newest first, then rows with any other
        // value.
        String sql = "" +
                "select *" +
                " from " +

                getTableName() +
                " order by " +
                " case when notice_confirm = 0 then notice_time end desc, " +
                " case when notice_confirm = 1 then notice_time end desc ";

        return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public GroupNoticeModel toModel(Cursor cursor) {
                return cursorToModel(cursor);
            }
        }, sql, null);
    }

    /**
     * 获取未读消息计数
     * @return 未读数量
     */
    public int countUnread() {
        // Unread rows are those whose notice_isRead equals "0", bound as a parameter.
        String sql = "select count(*) from " + getTableName() + " where notice_isRead=?";
        return DbAccess.getInstance().queryInt(sql, new String[]{"0"});
    }

    /**
     * 将所有未读消息标记为已读
     * @return 是否成功
     */
    public boolean markAllRead() {
        String strField = "notice_isRead=? ";
        String[] values = {"0"};
        
        // The unread rows are loaded before the transaction starts; the callback only rewrites
        // this list.
        final List<GroupNoticeModel> modelList = query(strField, values, "");
        
        return DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase db) {
                // The db handed to the callback is not used; each row is saved through update,
                // which finds it again by notice_id. The method returns whatever runInTransaction
                // reports.
                for (GroupNoticeModel model : modelList) {
                    model.setNotice_isRead("1");
                    update(model);
                }
            }
        });
    }
    public void deleteByRoomId(String roomId){
        if(!TextUtils.isEmpty(roomId)){
            // roomId is placed straight into the SQL text with each single quote doubled so that
            // it stays inside the literal; a room id a'b becomes 'a''b'. A null or empty roomId
            // deletes nothing.
            String sql = "delete from " + getTableName() + " where notice_roomId ='" + roomId.replace("'", "''") + "'";
            execRawSql(sql);
        }
    }

    /**
     * 清空公告表后重新写入全部公告
     */
    public void moveColumnValue() {
        // The rows must be read before the delete below, since this list is the only copy that
        // gets written back; an empty table returns without starting a transaction.
        final List<GroupNoticeModel> modelList = queryAllNotices();

        if (modelList == null || modelList.size() == 0) {
            return;
        }

        DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase database) {
                // The table is emptied first so that only the rows read above remain, with their
                // ids as cursorToModel produced them.
                database.execSQL("delete from dbn_group_notice");

                for (GroupNoticeModel model : modelList) {
                    String sql = buildReplaceSql(model);

                    MyLogUtil.i(getClassName() + "--moveColumnValue:" + sql);

                    database.execSQL(sql, buildReplaceArgs(model));
                }
            }
        });
    }

    /**
     * The column list and the ten ? marks must stay in the same order as the values from
     * buildReplaceArgs.
     */
    private String buildReplaceSql(GroupNoticeModel model) {

        String retVal = "";
        if (model != null) {
            retVal = "Replace " +
                    " INTO " +
                    " dbn_group_notice(notice_id,notice_content,notice_name,notice_icon,notice_reason," +
                    "notice_isRead,notice_confirm,notice_time,notice_roomId,notice_type)VALUES" +
                    " (?,?,?,?,?,?,?,?,?,?)";
        }

        return retVal;
    }

    private Object[] buildReplaceArgs(GroupNoticeModel model) {
        // Every value is bound as it is: a null field stays NULL, and notice_type is bound as a
        // number.
        return new Object[]{
                model.getNoticeId(),
                model.getNotice_content(),
                model.getNotice_name(),
                model.getNotice_icon(),
                model.getNotice_reason(),
                model.getNotice_isRead(),
                model.getNotice_confirm(),
                model.getNotice_time(),
                model.getNotice_roomId(),
                model.getNotice_type()
        };
    }
}
