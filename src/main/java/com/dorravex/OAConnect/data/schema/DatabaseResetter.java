/*
 * Runs fixed SQL statements on a caller-supplied SQLiteDatabase to empty the area or menu tables,
 * remove the login-init version row and the isSync config row, or set that version row's number.
 * The static methods hold no state and open no transaction, so running several of them as one unit
 * is left to the caller.
 */
package com.dorravex.OAConnect.data.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库重置操作类
 * <p>
 * 封装清空表数据及重置登录初始化数据版本的方法。
 */
public class DatabaseResetter {

    /**
     * 清空地区表数据
     */
    public static void deleteAreas(SQLiteDatabase db) {
        String sql = "delete from  dbn_area ;";
        db.execSQL(sql);
    }

    /**
     * 删除公众号菜单并重置登录数据版本和同步状态
     */
    public static void deleteAccountMenusAndSettings(SQLiteDatabase db) {
        String sql = "delete from  dbn_publicAccountMenu ;";
        db.execSQL(sql);
        // A WHERE clause that matches nothing deletes zero rows without error, so calling these
        // methods again does nothing further.
        db.execSQL("delete from dbn_version where version_name='VersionLoginInitData';");
        db.execSQL("delete from System_Config where System_Name='isSync';");
    }

    /**
     * 清除同步状态
     */
    public static void clearSyncState(SQLiteDatabase db) {
        db.execSQL("delete from dbn_version where version_name='VersionLoginInitData';");
        db.execSQL("delete from System_Config where System_Name='isSync';");
    }

    /**
     * 清除同步状态
     */
    public static void clearSyncStateOnLogin(SQLiteDatabase db) {
        db.execSQL("delete from dbn_version where version_name='VersionLoginInitData';");
        db.execSQL("delete from System_Config where System_Name='isSync';");
    }

    /**
     * 更新登录初始化数据版本号
     */
    public static void updateLoginInitVersion(SQLiteDatabase db) {
        // UPDATE never inserts, so once either clear method has removed this row, the statement
        // changes nothing.
        db.execSQL("update  dbn_version set version_number=1443632461 where version_name='VersionLoginInitData';");
    }
}
