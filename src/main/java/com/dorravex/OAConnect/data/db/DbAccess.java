/*
 * Wraps one SQLiteOpenHelper from DbOpenHelper.getInstance() behind a process-wide instance and
 * runs queries, statements, inserts and transactions through it, mostly while holding the static
 * lock so calls from different threads run one at a time. getInstance() replaces the instance
 * whenever Utils.getDataBaseName() differs from the cached dbName, and that switch is what clears
 * dbDisabled; until then the gated methods return 0, null, false or an empty list without touching
 * a database. Query methods and runInTransaction catch and log failures and return those defaults,
 * while execute, delete, update and insert methods let exceptions reach the caller.
 * closeAndReset() closes the helper so the next getInstance() builds a new one.
 */
package com.dorravex.OAConnect.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DbAccess {

    /**
     * Zero-length array used only as a monitor for every synchronized block here; Java monitors
     * are reentrant, so a method holding it can call another that takes it on the same thread.
     */
    private static final byte[] lock = new byte[0];
    private static DbAccess instance;
    private SQLiteOpenHelper dbHelper;
    private static String dbPath = "";
    /**
     * Name the current instance was built for; it starts as a literal, so a first getInstance()
     * call switches databases only if Utils.getDataBaseName() returns something else.
     */
    private static String dbName = "znt_public";

    /**
     * Starts true, so until getInstance() sees a changed database name every gated method does
     * nothing; closeAndReset() does not set it back.
     */
    private static boolean dbDisabled = true;

    private DbAccess() {
        dbPath = "";
        // May be null when DbOpenHelper.getInstance() returns null, which is why every method
        // checks dbHelper before use.
        dbHelper = DbOpenHelper.getInstance();
    }

    public static DbAccess getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DbAccess();
            }

            // 数据库名变化时重新创建实例
            if (dbName != null && !dbName.equals(Utils.getDataBaseName())) {
                instance = new DbAccess();
                dbName = Utils.getDataBaseName();
                dbDisabled = false;
            }
        }

        return instance;
    }

    // 查询一条记录，使用指定的RowMapper将当前行进行转换
    public <T> T queryOne(com.dorravex.OAConnect.data.db.DbAccess.RowMapper<T> rowMapper, String sql,
                          String[] params) {
        T t = null;

        if (!dbDisabled) {
            synchronized (lock) {
                Cursor cursor = null;

                if (dbHelper != null) {
                    try {
                        cursor = dbHelper.getReadableDatabase().rawQuery(sql, params);

                        // Only the first row is mapped; no row leaves null, and a failed query or
                        // mapRow also yields null after logging.
                        if (cursor.moveToNext()) {
                            t = rowMapper.mapRow(cursor);
                        }
                    } catch (Exception e) {
                        MyLogUtil.write(e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }

        return t;
    }

    // 查询一个列，使用RowMapper转换
    public <T> List<T> queryList(com.dorravex.OAConnect.data.db.DbAccess.RowMapper<T> rowMapper, String sql,
                                 String[] params) {
        List<T> list = new ArrayList<T>();

        if (!dbDisabled) {
            synchronized (lock) {
                Cursor cursor = null;

                if (dbHelper != null) {
                    try {
                        cursor = dbHelper.getReadableDatabase().rawQuery(sql, params);
                        // If mapRow throws partway, the rows mapped so far are kept and returned.
                        while (cursor.moveToNext()) {
                            list.add(rowMapper.mapRow(cursor));
                        }
                    } catch (Exception e) {
                        MyLogUtil.write(e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * 查询整型值
     *
     * @param sql    基本sql语句
     * @param params 查询参数
     */
    public int queryInt(String sql, String[] params) {
        int result = 0;

        if (!dbDisabled) {
            synchronized (lock) {
                if (dbHelper != null) {
                    Cursor cursor = null;
                    try {
                        cursor = dbHelper.getReadableDatabase().rawQuery(sql, params);
                        // The result of moveToFirst() is not checked: on an empty result getInt(0)
                        // throws, is logged, and 0 comes back, the same as a stored 0. A select
                        // count(*) yields one row, so it returns the count.
                        cursor.moveToFirst();
                        result = cursor.getInt(0);
                    } catch (Exception e) {
                        MyLogUtil.write(e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * 执行带参数的sql语句
     */
    public void executeWithArgs(String sql, Object[] args) {
        // No try/catch here, nor in the other execute, delete, update and insert methods: an SQL
        // error propagates to the caller once the lock is released.
        if (!dbDisabled) {
            synchronized (lock) {
                if (dbHelper != null) {
                    dbHelper.getWritableDatabase().execSQL(sql, args);
                }
            }
        }
    }

    /**
     * 执行单条的sql语句
     */
    public void execute(String sql) {
        if (!dbDisabled) {
            synchronized (lock) {
                if (dbHelper != null) {
                    dbHelper.getWritableDatabase().execSQL(sql, new String[]{});
                }
            }
        }
    }

    /**
     * 执行不带参数的sql语句
     */
    public void executeRaw(String sql) {
        if (!dbDisabled) {
            synchronized (lock) {
                if (dbHelper != null) {
                    dbHelper.getWritableDatabase().execSQL(sql);
                }
            }
        }
    }

    /**
     * 删除 ----根据参数
     */
    public int deleteByField(String tableName, String field, String value) {
        int result = 0;

        if (!dbDisabled) {
            synchronized (lock) {
                if (dbHelper != null) {
                    // The column name is concatenated into the clause and only value is bound:
                    // deleteByField("t", "jid", "a") deletes rows of t where jid = 'a' and returns
                    // how many were removed.
                    result = dbHelper.getWritableDatabase().delete(tableName, field + "=?",
                            new String[]{value});
                }
            }
        }

        return result;
    }

    /**
     * 删除
     *
     * @param table       table name
     * @param whereClause 参数
     * @param args        参数
     */
    public int deleteWhere(String table, String whereClause, String[] args) {
        int result = 0;

        if (!dbDisabled) {
            synchronized (lock) {
                if (dbHelper != null) {
                    // A null whereClause deletes every row of the table.
                    result = dbHelper.getWritableDatabase().delete(table, whereClause, args);
                }
            }
        }

        return result;
    }

    /**
     * 更改 ----反馈更新的数量
     *
     * @param table    table name
     * @param fields   需要更改的数据
     * @param whereSql 参数
     * @param args     参数
     */
    public int updateRows(String table, ContentValues fields, String whereSql, String[] args) {
        int result = 0;

        if (!dbDisabled) {
            synchronized (lock) {
                if (dbHelper != null) {
                    // Returns the number of rows changed, 0 when none match or the database is
                    // disabled.
                    result = dbHelper.getWritableDatabase().update(table, fields, whereSql, args);
                }
            }
        }

        return result;
    }

    /**
     * 替换 ----返回上次插入的记录的id，即使记录替换返回的是replace语句执行后新记录id
     *
     * @param table    table name
     * @param values   values
     */
    public long insertReplace(String table, ContentValues values) {
        long result = 0;

        if (!dbDisabled) {
            synchronized (lock) {
                if (dbHelper != null) {
                    // A failed replace() gives -1, which is returned. Otherwise the id is read with
                    // last_insert_rowid() on the same connection. That query yields one row per
                    // row in the table, and the first is taken. No rows leaves 0.
                    long rowId = dbHelper.getWritableDatabase().replace(table, null, values);
                    if (rowId == -1) {
                        return -1;
                    }
                    Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                            "select last_insert_rowid() from " + table, null);
                    if (cursor.moveToFirst()) {
                        result = cursor.getInt(0);
                    }
                    cursor.close();
                }
            }
        }

        return result;
    }


    /**
     * 写入 ----返回当前记录的id
     *
     * @param table  table name
     * @param values values
     */
    public long insertRow(String table, ContentValues values) {
        long result = 0;

        if (!dbDisabled) {
            synchronized (lock) {
                if (dbHelper != null) {
                    // insert() gives -1 on failure such as a constraint conflict, which
                    // insertReplace would settle by replacing the row; here -1 is returned as is,
                    // otherwise the id is read the same way as in insertReplace.
                    long rowId = dbHelper.getWritableDatabase().insert(table, null, values);
                    if (rowId == -1) {
                        return -1;
                    }
                    Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                            "select last_insert_rowid() from " + table, null);
                    if (cursor.moveToFirst()) {
                        result = cursor.getInt(0);
                    }
                    cursor.close();
                }
            }
        }

        return result;
    }


    /**
     * 批量原子化提交
     *
     * @return 是否执行成功
     */
    public boolean runInTransaction(com.dorravex.OAConnect.data.db.DbAccess.TransactionCallback transactionCallback) {
        boolean result = false;

        if (!dbDisabled) {
            synchronized (lock) {
                if (dbHelper != null) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // The batch commits only if run() returns normally; any exception skips
                    // setTransactionSuccessful(), so endTransaction() rolls it all back and false
                    // is returned.
                    db.beginTransaction();
                    try {
                        transactionCallback.run(db);
                        db.setTransactionSuccessful();
                        result = true;
                    } catch (Exception e) {
                        MyLogUtil.write(e);
                    } finally {
                        db.endTransaction();
                    }
                }
            }
        }

        return result;
    }

    /**
     * 判断表名是否存在
     */
    public boolean tableExists(String tableName) {
        boolean tableExistFlag = false;

        if (!dbDisabled) {
            // A null name gives false; otherwise the trimmed name is matched, so " t " finds table
            // t. This method runs without taking the lock.
            if (tableName == null) {
                return tableExistFlag;
            }

            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {
                if (dbHelper != null) {
                    db = dbHelper.getWritableDatabase();
                    String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
                    cursor = db.rawQuery(sql, new String[]{tableName.trim()});

                    if (cursor.moveToNext()) {
                        int count = cursor.getInt(0);

                        if (count > 0) {
                            tableExistFlag = true;
                        }
                    }
                }
            } catch (Exception e) {
                MyLogUtil.write(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return tableExistFlag;
    }

    public void closeAndReset() {
        synchronized (lock) {
            if (dbHelper != null) {
                dbHelper.close();
            }

            // Clearing instance makes the next getInstance() build a new helper; dbName and
            // dbDisabled keep their values, so the database stays enabled.
            instance = null;
            ShareUtilUser.setString("databasename", "");
        }
    }

    /**
     * 行数据映射接口
     */
    public interface RowMapper<T> {
        /**
         * Called with the cursor already on the current row; it should only read columns, since
         * moving the cursor inside queryList would make the loop skip rows.
         */
        public T mapRow(Cursor cursor);
    }

    /**
     * 批量写入数据库的回调
     */
    public interface TransactionCallback {
        /**
         * Throwing from run() is how a callback aborts and rolls back the whole batch.
         */
        public void run(SQLiteDatabase db);
    }

    // 执行查询并返回游标，由调用方负责关闭
    public Cursor rawQueryCursor(String sql, String[] params) {
        Cursor cursor = null;

        synchronized (lock) {
            try {
                if (dbHelper != null) {
                    cursor = dbHelper.getReadableDatabase().rawQuery(sql, params);
                }
            } catch (Exception e) {
                MyLogUtil.write(e);
            }

            return cursor;
        }
    }

}
