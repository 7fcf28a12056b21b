/*
 * Stores friend-request records in the dbn_AddFriends table and reads them back as
 * dbn_AddFriends_Model objects. buildContentValues and buildFromCursor do the mapping in each
 * direction, both for this class's own methods and, through the toContentValues and fromCursor
 * overrides, for the generic BaseTableDao operations. Records are written by insertFriend or
 * saveAll through insertReplace, or by saveFriend through an update only. The read flag lives in
 * addfriends_isread: countUnread counts the rows holding 1, and markAllRead turns every 1 into 0.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.dbn_AddFriends_Model;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.List;

public class AddFriendsDao extends BaseTableDao {
    /**
     * Shared instance, created on the first getInstance call; the public constructor still allows
     * other instances.
     */
    private static AddFriendsDao instance = null;

    @Override
    protected ContentValues toContentValues(Object model) {
        return buildContentValues((dbn_AddFriends_Model) model);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return buildFromCursor(cursor);
    }

    @Override
    public String getPrimaryKeyColumn() {
        // BaseTableDao's deleteById and updateById match on this column, so they select rows by
        // addfriends_fromArchiveId, not by addfriends_id.
        return "addfriends_fromArchiveId";
    }

    public AddFriendsDao() {
        super("dbn_AddFriends");
    }

    public static AddFriendsDao getInstance() {
        if (instance == null) instance = new AddFriendsDao();
        return instance;
    }

    public long insertFriend(dbn_AddFriends_Model info) {
        long RowIndex = -1;
        RowIndex = DbAccess.getInstance().insertReplace("dbn_AddFriends", buildContentValues(info));
        return RowIndex;
    }

    public long saveFriend(dbn_AddFriends_Model info) {
        long RowIndex = -1;
        try {
            // Only updates, matching on the pair (fromArchiveId, archiveId), so a record with no
            // matching row is not inserted. One matched row returns info.addfriends_id; zero
            // matched rows return -1.
            int rowIndex = DbAccess.getInstance().updateRows("dbn_AddFriends",
                    buildContentValues(info),
                    "addfriends_fromArchiveId=? and addfriends_archiveId=?"
                    , new String[]{info.addfriends_fromArchiveId + "", info.addfriends_archiveId + ""});
            if (rowIndex > 0) {
                // The value returned is the model's own addfriends_id, not a value read back from
                // the table.
                RowIndex = info.addfriends_id;
            }
        } catch (Exception ext) {
            // Any failure of the update is logged and returns -1, the same result as no match.
            MyLogUtil.e("------------->CustomerDAL_Add_Ex=" + ext.toString());
        }
        return RowIndex;
    }


    public void markAllRead() {
        try {
            MyLogUtil.i("------------->UpdateIsRead");
            // Failures are only logged, so the caller cannot tell whether the flags were cleared.
            DbAccess.getInstance().execute(" update dbn_AddFriends set addfriends_isread=0 where addfriends_isread=1");
        } catch (Exception ext) {
            MyLogUtil.e("------------->UpdateIsRead=" + ext.toString());
        }
    }

    public void deleteByFromArchiveId(String fromArchiveId) {
        DbAccess.getInstance().deleteWhere(tableName, "addfriends_fromArchiveId=?", new String[]{fromArchiveId + ""});

    }

    /**
     * addfriends_id is not put, so writes through these values never set that column from the
     * model; every other model field maps to the column of the same name.
     */
    protected ContentValues buildContentValues(dbn_AddFriends_Model info) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("addfriends_archiveId", info.addfriends_archiveId);
        initialValues.put("addfriends_jid", info.addfriends_jid);
        initialValues.put("addfriends_nickname", info.addfriends_nickname);
        initialValues.put("addfriends_heard_icon", info.addfriends_heard_icon);
        initialValues.put("addfriends_main_url", info.addfriends_main_url);
        initialValues.put("addfriends_verifymessage", info.addfriends_verifymessage);
        initialValues.put("addfriends_state", info.addfriends_state);
        initialValues.put("addfriends_isread", info.addfriends_isread);
        initialValues.put("datetimer", info.datetimer);
        initialValues.put("addfriends_fromArchiveId", info.addfriends_fromArchiveId);
        initialValues.put("addfriends_verifyId", info.addfriends_verifyId);

        return initialValues;
    }

    public List<dbn_AddFriends_Model> queryAllOrdered() {

        // Rows come back newest first by datetimer. The mapper's own fromCursor hides the outer
        // one but also delegates to buildFromCursor.
        return DbAccess.getInstance().queryList(new DbAccess.RowMapper<dbn_AddFriends_Model>() {
            @Override
            public dbn_AddFriends_Model mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }

            public dbn_AddFriends_Model fromCursor(Cursor cursor) {
                return buildFromCursor(cursor);
            }
        }, "select * from dbn_AddFriends  order by datetimer  desc ", null);
    }

    public int countUnread() {
        // sum(1) adds one for each row whose addfriends_isread is 1, so three such rows give 3.
        String sql = "select * from (select sum(1) from dbn_AddFriends where addfriends_isread=1)";
        return DbAccess.getInstance().queryInt(sql, (String[]) null);
    }


    protected dbn_AddFriends_Model buildFromCursor(Cursor cursor) {
        dbn_AddFriends_Model info = new dbn_AddFriends_Model();
        info.setaddfriends_id(cursor.getInt(cursor.getColumnIndex("addfriends_id")));
        info.setaddfriends_archiveId(cursor.getString(cursor.getColumnIndex("addfriends_archiveId")));
        info.setaddfriends_jid(cursor.getString(cursor.getColumnIndex("addfriends_jid")));
        info.setaddfriends_nickname(cursor.getString(cursor.getColumnIndex("addfriends_nickname")));
        info.setaddfriends_heard_icon(cursor.getString(cursor.getColumnIndex("addfriends_heard_icon")));
        info.setaddfriends_main_url(cursor.getString(cursor.getColumnIndex("addfriends_main_url")));
        info.setaddfriends_verifymessage(cursor.getString(cursor.getColumnIndex("addfriends_verifymessage")));
        info.setaddfriends_state(cursor.getString(cursor.getColumnIndex("addfriends_state")));
        info.setaddfriends_isread(cursor.getInt(cursor.getColumnIndex("addfriends_isread")));
        info.setdatetimer(cursor.getString(cursor.getColumnIndex("datetimer")));
        info.setaddfriends_fromArchiveId(cursor.getString(cursor.getColumnIndex("addfriends_fromArchiveId")));
        info.setaddfriends_verifyid(cursor.getString(cursor.getColumnIndex("addfriends_verifyId")));

        return info;
    }

    /**
     * 保存所有
     */
    public boolean saveAll(List<dbn_AddFriends_Model> dbn_AddFriendsList, int isread) {
        // Each item is stamped with the given isread value before it is written. A blank datetimer
        // is filled with System.currentTimeMillis() as text.
        boolean sucess = true;
        AddFriendsDao addFriendsDao = AddFriendsDao.getInstance();
        try {
            for (dbn_AddFriends_Model info : dbn_AddFriendsList) {
                MyLogUtil.i(getClassName() + "addfriends_fromArchiveId=" + info.addfriends_fromArchiveId);
                info.setaddfriends_isread(isread);
                // A null datetimer throws here. The catch then returns false, and items later in
                // the list are not written, while those already inserted stay.
                if (info.datetimer.trim().length() <= 0) {
                    info.datetimer = (System.currentTimeMillis() + "");
                }
                addFriendsDao.insertFriend(info);
            }
        } catch (Exception ext) {
            sucess = false;
            ext.printStackTrace();
        }

        return sucess;
    }
}
