/*
 * Persists phone contacts in the PhoneContracts SQLite table through the DbAccess singleton and
 * keeps PhoneContactsCache in step on some writes. Rows enter through saveContacts, which inserts
 * or updates by phone number depending on whether the cache already holds that number, and
 * markSynced later writes sync results back by number. PhoneContracts_State and
 * PhoneContracts_isVisible decide what readers see: listPage returns only visible rows,
 * hideSyncedContacts hides state-2 rows, and countSynced counts visible state-2 rows. Every reader
 * maps rows through fromCursor, so its column names must match the table.
 */
package com.dorravex.OAConnect.manager.cachedb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.manager.cache.PhoneContactsCache;
import com.dorravex.OAConnect.manager.dao.BaseManager;
import com.dorravex.OAConnect.model.PhoneContacts_Model;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneContactsDao extends BaseManager {
    static private PhoneContactsDao instance = null;
    private String lastValue = null;

    private PhoneContactsDao() {
    }

    /**
     * Creates the single instance lazily, checking for null once without a lock and again while
     * holding the monitor of PhoneContactsCache.class.
     */
    static public PhoneContactsDao getInstance() {
        if (instance == null) {
            synchronized (PhoneContactsCache.class) {
                if (instance == null) {
                    instance = new PhoneContactsDao();
                }
            }
        }
        return instance;
    }

    /**
     * Writes every mapped field onto the existing row whose PhoneContracts_ID equals the model's
     * ID; no new row is created. Returns that ID when at least one row changed, otherwise -1,
     * which is also the result when the update throws and the error is logged.
     */
    public long insert(PhoneContacts_Model PhoneContacts_Model) {
        ContentValues initialValues = new ContentValues();
        long RowIndex=-1;

        try {
            initialValues = toContentValues(PhoneContacts_Model);

            // The ID is concatenated into the where clause, while the values come from
            // toContentValues, which leaves the ID column out so the key itself is never
            // rewritten.
            int rows = DbAccess.getInstance().updateRows("PhoneContracts", initialValues, "PhoneContracts_ID=" + PhoneContacts_Model.PhoneContacts_ID, null);
            if (rows > 0) {
                RowIndex = PhoneContacts_Model.PhoneContacts_ID;
            }
        } catch (Exception ext) {
            MyLogUtil.e("------------->CustomerDAL_Add_Ex=" + ext.toString());
        }
        return RowIndex;
    }


    /**
     * 根据档案ID更新状态
     */
    public boolean updateState(String ArchivesID,int state) {
        ContentValues initialValues = new ContentValues();
        boolean issucces = false;
        try {
            // Every row sharing the archive ID gets the new state, not just one.
            initialValues.put("PhoneContracts_State", state);

            int rows = DbAccess.getInstance().updateRows("PhoneContracts", initialValues, "PhoneContracts_ArchivesID=?", new String[]{ArchivesID});
            if (rows > 0) {

                // After a successful database update the cached model for this archive ID is given
                // the same state and re-added, so cache lookups match the table; if this step
                // throws, the method returns false even though the rows were already updated.
                PhoneContacts_Model PhoneContacts_Model = PhoneContactsCache.getInstance().getByArchivesId(ArchivesID);
                PhoneContacts_Model.setPhoneContacts_State(state);
                PhoneContactsCache.getInstance().addContact(PhoneContacts_Model);
                issucces = true;
            }
        } catch (Exception ext) {
            MyLogUtil.e("------------->CustomerDAL_Add_Ex=" + ext.toString());
        }
        return issucces;
    }


    public boolean hideSyncedContacts() {
        boolean issuccess = false;
        try {
            // Hidden rows drop out of listPage and countSynced but stay in the table, and
            // saveContacts or markSynced can make them visible again.
            DbAccess.getInstance().execute("update  PhoneContracts set PhoneContracts_isVisible=0 where PhoneContracts_State=2");
            issuccess = true;
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return issuccess;
    }


    public void deleteById(String id) {
        // The ID is bound as a parameter; the cache is not touched, so PhoneContactsCache may
        // still report this number afterwards.
        DbAccess.getInstance().deleteWhere("PhoneContracts", "PhoneContracts_ID=?", new String[]{id});
    }

    public void deleteAll() {
        DbAccess.getInstance().execute("delete from PhoneContracts");
    }

    /**
     * 根据号码删除联系人
     *
     * @param PhoneNumber 手机号码
     * @return 影响的行数
     */
    public int deleteByPhoneNumber(String PhoneNumber) {
        // Empty input returns 0 without a database call; otherwise the result is the deleted row
        // count from DbAccess.
        if (!StringUtil.empty(PhoneNumber))
            return DbAccess.getInstance().deleteWhere("PhoneContracts", "PhoneContracts_PhoneNumber=?", new String[]{"" + PhoneNumber});
        return 0;
    }

    private ContentValues toContentValues(PhoneContacts_Model PhoneContacts) {

        ContentValues initialValues = new ContentValues();

        initialValues.put("PhoneContracts_Name", PhoneContacts.PhoneContacts_Name);
        initialValues.put("PhoneContracts_PhoneNumber", PhoneContacts.PhoneContacts_PhoneNumber);
        initialValues.put("PhoneContracts_State", PhoneContacts.PhoneContacts_State);
        initialValues.put("PhoneContracts_IsSync", PhoneContacts.PhoneContacts_IsSync);
        initialValues.put("PhoneContracts_NickName", PhoneContacts.PhoneContacts_NickName);
        initialValues.put("PhoneContracts_JID", PhoneContacts.PhoneContacts_JID);
        initialValues.put("PhoneContracts_ArchivesID", PhoneContacts.PhoneContacts_ArchivesID);
        initialValues.put("PhoneContracts_isVisible", PhoneContacts.PhoneContacts_isVisible);
        initialValues.put("PhoneContracts_Number", PhoneContacts.PhoneContacts_Number);
        // This column uses the PhoneContacts_ prefix rather than PhoneContracts_, matching
        // fromCursor and the SQL in saveContacts.
        initialValues.put("PhoneContacts_FullSpell", PhoneContacts.PhoneContacts_fullspell);

        return initialValues;
    }

    /**
     * Builds values for only the name and number columns, so an update with them leaves state,
     * sync and visibility untouched.
     */
    private ContentValues toNameAndNumberValues(PhoneContacts_Model appToken) {

        ContentValues initialValues = new ContentValues();

        initialValues.put("PhoneContracts_Name", appToken.PhoneContacts_Name);
        initialValues.put("PhoneContracts_PhoneNumber", appToken.PhoneContacts_PhoneNumber);

        return initialValues;
    }

    /**
     * Builds values for the number and sync-related columns only, leaving name, nickname, JID,
     * visibility and spelling unchanged.
     */
    private ContentValues toSyncValues(PhoneContacts_Model PhoneContacts) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("PhoneContracts_PhoneNumber", PhoneContacts.PhoneContacts_PhoneNumber);
        initialValues.put("PhoneContracts_State", PhoneContacts.PhoneContacts_State);
        initialValues.put("PhoneContracts_IsSync", PhoneContacts.PhoneContacts_IsSync);
        initialValues.put("PhoneContracts_ArchivesID", PhoneContacts.PhoneContacts_ArchivesID);
        initialValues.put("PhoneContracts_Number", PhoneContacts.PhoneContacts_Number);

        return initialValues;
    }


    public List<PhoneContacts_Model> listPage(int pageNum, int pageSize) {
        // Pages are 1-based: pageNum 3 with pageSize 20 gives fromIndex 40, and SQLite's "limit 40
        // , 20" reads as offset 40, count 20, returning rows 41 to 60 by descending ID.
        int fromIndex = (pageNum - 1) * pageSize;
        return DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }

            public PhoneContacts_Model fromCursor(Cursor cursor) {
                return PhoneContactsDao.this.fromCursor(cursor);
            }
        }, "select * from PhoneContracts where PhoneContracts_isVisible=1 order by PhoneContracts_ID desc limit ? , ? ", new String[]{fromIndex + "", pageSize + ""});
    }

    public int countByState(String state) {
        // The state is bound as text and compared against the integer column.
        return DbAccess.getInstance().queryInt("select count(*) from PhoneContracts where PhoneContracts_State=? ", new String[]{state + ""});
    }

    /**
     * 通讯录查询方法
     *
     * @param strField:   查询条件
     * @param strFieldValueList:字段值
     * @param order:排序方式
     */
    public List<PhoneContacts_Model> queryList(String strField, String[] strFieldValueList, String order) {

        // strField and order are pasted into the SQL text, and only values in strFieldValueList
        // are bound; empty strings drop the clause, so ("", {}, "X") gives "select * from
        // PhoneContracts  order by  X asc". The number of ? marks in strField must equal the array
        // length.
        String sql = "select * from PhoneContracts "
                + (strField.equals("") ? "" : " where  " + strField)
                + (order.equals("") ? "" : " order by  " + order + " asc");
        List<PhoneContacts_Model> list = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }

            public PhoneContacts_Model fromCursor(Cursor cursor) {
                return PhoneContactsDao.this.fromCursor(cursor);
            }
        }, sql, strFieldValueList);
        MyLogUtil.i("phonecontacts-list:" + list.size());
        // Callers get a non-null list; an empty result is an empty list.
        return list == null ? new ArrayList<PhoneContacts_Model>() : list;
    }

    public List<PhoneContacts_Model> listAll() {
        try {

            // The table check lets reads before the table exists return an empty list instead of
            // throwing.
            if (DbAccess.getInstance().tableExists("PhoneContracts")) {
                // Orders all rows, hidden ones included, alphabetically by the stored pinyin
                // spelling.
                return queryList("", new String[]{}, "PhoneContacts_FullSpell");
            }

            MyLogUtil.e("没有表：PhoneContracts");
        } catch (Exception ext) {
            ext.printStackTrace();
        }

        return new ArrayList<PhoneContacts_Model>();
    }

    public int countSynced() {
        int count = 0;
        // Counts in memory by loading every row, so cost grows with the whole table rather than
        // the result.
        List<PhoneContacts_Model> Contacts_modelList = listAll();

        for (PhoneContacts_Model Contacts_model : Contacts_modelList) {
            if (Contacts_model.getPhoneContacts_State() == 2 && Contacts_model.getPhoneContacts_isVisible() == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 判断当前号码是否存在，并且没有被同步
     */
    public Boolean hasUnsyncedNumber(String phoneNumber) {
        Boolean isexamene = false;
        // True only when some row with this number still has IsSync 0; rows already synced are
        // ignored.
        String strfield = "PhoneContracts_PhoneNumber=? and PhoneContracts_IsSync = 0";
        String[] strfieldvaluelist = {phoneNumber + ""};
        // queryList appends " asc", so rows come in ascending ID order.
        List<PhoneContacts_Model> list = queryList(strfield, strfieldvaluelist, "PhoneContracts_ID");

        if (list.size() > 0) {
            isexamene = true;
        }
        return isexamene;

    }

    /**
     * 判断当前号码是否存在&&同步成功
     */
    public Boolean isSyncedByPhone(String phoneNumber) {
        Boolean isexamene = false;
        String strfield = "PhoneContracts_PhoneNumber=? ";
        String[] strfieldvaluelist = {phoneNumber + ""};
        List<PhoneContacts_Model> list = queryList(strfield, strfieldvaluelist, "PhoneContracts_ID");
        if (list.size() > 0) {
            // Only the row with the smallest ID is examined: true when it has IsSync 1 and state 2
            // or 3, so a later duplicate row for the same number has no effect.
            isexamene = list.get(0).getPhoneContacts_IsSync() == 1 && (list.get(0).getPhoneContacts_State() == 2 || list.get(0).getPhoneContacts_State() == 3) ? true : false;
        }
        return isexamene;
    }


    /**
     * 判断当前号码是否存在
     */
    public Boolean hasPhoneNumber(String phoneNumber) {
        Boolean isexamene = false;

        // Answers from PhoneContactsCache alone, without querying the table, so rows removed with
        // deleteById or deleteAll may still count.
        return PhoneContactsCache.getInstance().containsNumber(phoneNumber);

    }

    /* 将Cursor 转成对象 */
    public PhoneContacts_Model fromCursor(Cursor cursor) {
        PhoneContacts_Model PhoneContacts = new PhoneContacts_Model();

        // Each column index is looked up by name, so the cursor must come from a select returning
        // every column read here.
        PhoneContacts.setPhoneContacts_ID(cursor.getInt(cursor.getColumnIndex("PhoneContracts_ID")));
        PhoneContacts.setPhoneContacts_Name(cursor.getString(cursor.getColumnIndex("PhoneContracts_Name")));
        PhoneContacts.setPhoneContacts_PhoneNumber(cursor.getString(cursor.getColumnIndex("PhoneContracts_PhoneNumber")));
        PhoneContacts.setPhoneContacts_State(cursor.getInt(cursor.getColumnIndex("PhoneContracts_State")));
        PhoneContacts.setPhoneContacts_IsSync(cursor.getInt(cursor.getColumnIndex("PhoneContracts_IsSync")));
        PhoneContacts.setPhoneContacts_NickName(cursor.getString(cursor.getColumnIndex("PhoneContracts_NickName")));
        PhoneContacts.setPhoneContacts_JID(cursor.getString(cursor.getColumnIndex("PhoneContracts_JID")));
        PhoneContacts.setPhoneContacts_ArchivesID(cursor.getString(cursor.getColumnIndex("PhoneContracts_ArchivesID")));
        PhoneContacts.setPhoneContacts_isVisible(cursor.getInt(cursor.getColumnIndex("PhoneContracts_isVisible")));
        PhoneContacts.setPhoneContacts_Number(cursor.getInt(cursor.getColumnIndex("PhoneContracts_Number")));
        // Any column missing from the cursor gives getColumnIndex -1, and the read then fails.
        PhoneContacts.setPhoneContacts_fullspell(cursor.getString(cursor.getColumnIndex("PhoneContacts_FullSpell")));
        MyLogUtil.i("PhoneContacts_ModelCells-PhoneContacts_State=" + PhoneContacts.getPhoneContacts_State());

        return PhoneContacts;
    }


    //保存手机通讯录中的联系人（号码 -> 姓名）
    public boolean saveContacts(final HashMap<String, String> contactInfoHashMap) {
        boolean issuccess = false;
        try {
            // The work runs inside DbAccess.runInTransaction, and the callback also begins and
            // ends its own transaction on the same database.
            DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
                @Override
                public void run(SQLiteDatabase db) {

                    db.beginTransaction();

                    // Map keys are phone numbers and values are display names, so each number is
                    // written at most once per call.
                    for (String key : contactInfoHashMap.keySet()) {
                        String name = contactInfoHashMap.get(key);
                        // Entries with a null name are skipped entirely, neither written nor
                        // cached.
                        if (name != null) {
                            MyLogUtil.d("PhoneContacts" + "------------" + key + "--" + name
                                    + "--");

                            String sql;
                            try {

                                PhoneContacts_Model PhoneContacts_Model = new PhoneContacts_Model();
                                PhoneContacts_Model.setPhoneContacts_Name(name);
                                PhoneContacts_Model.setPhoneContacts_PhoneNumber(key);


                                // The pinyin spelling is stored so listAll can sort contacts
                                // alphabetically by it.
                                String spell=StringUtil.getPinYin(name);
                                PhoneContacts_Model.setPhoneContacts_fullspell(spell);


                                // Insert versus update is chosen by the cache, not the table, so
                                // the cache must already reflect the stored rows for updates to
                                // find them.
                                if(!PhoneContactsCache.getInstance().containsNumber(key)){


                                    // New rows start visible; state, sync flag and other columns
                                    // are left to the table defaults.
                                    sql = "insert  INTO  PhoneContracts(PhoneContracts_Name,PhoneContracts_PhoneNumber,PhoneContracts_isVisible,PhoneContacts_FullSpell)VALUES(?,?,1,?);";

                                    db.execSQL(sql, new Object[]{name, key, spell});


                                }else{
                                    // Updating also resets visibility to 1, so a contact hidden by
                                    // hideSyncedContacts shows again once the phone supplies it.
                                    sql = "update PhoneContracts set PhoneContracts_Name=?,PhoneContacts_FullSpell=?,PhoneContracts_isVisible=1 where PhoneContracts_PhoneNumber=?;";

                                    db.execSQL(sql, new Object[]{name, spell, key});


                                }

                                // The cached model holds only name, number and spelling, so later
                                // containsNumber checks in this same loop see the number.
                                PhoneContactsCache.getInstance().addContact(PhoneContacts_Model);

                            } catch (Exception ext) {
                                // A failure on one contact is only printed, and the loop carries
                                // on with the rest.
                                ext.printStackTrace();
                            }

                        }
                    }

                    db.setTransactionSuccessful();
                    db.endTransaction();

                    MyLogUtil.d("--------------end------PhoneContacts------------------");

                }
            });
            // True means the transaction call returned without throwing; contacts that failed
            // individually inside the loop do not change it.
            issuccess = true;
        } catch (Exception ext) {
            ext.printStackTrace();
        }

        return issuccess;
    }


    /**
     * For each model, sets IsSync 1 and state 2 on the object itself, then writes the archive ID,
     * nickname, number and these flags to every row with the trimmed phone number. The caller's
     * list therefore holds the updated values afterwards.
     */
    public boolean markSynced(final List<PhoneContacts_Model> PhoneContactsList) {
        boolean issuccess = false;
        try {
            DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
                @Override
                public void run(SQLiteDatabase db) {

                    db.beginTransaction();
                    try {

                    for (PhoneContacts_Model PhoneContacts_Model : PhoneContactsList) {

                        PhoneContacts_Model.setPhoneContacts_IsSync(1);
                        PhoneContacts_Model.setPhoneContacts_State(2);

                        // The order of these arguments follows the ? placeholders shared by both
                        // statements below; the last one is the trimmed phone number used in the
                        // where clause.
                        Object[] args = {
                                PhoneContacts_Model.getPhoneContacts_IsSync(),
                                PhoneContacts_Model.getPhoneContacts_ArchivesID(),
                                PhoneContacts_Model.getPhoneContacts_NickName(),
                                PhoneContacts_Model.getPhoneContacts_Number(),
                                PhoneContacts_Model.getPhoneContacts_State(),
                                PhoneContacts_Model.PhoneContacts_PhoneNumber.trim()};

                        // Updates only rows that are currently visible, and keeps them visible.
                        String sql="update PhoneContracts set PhoneContracts_IsSync=?"
                                + ",PhoneContracts_ArchivesID=?"
                                + ",PhoneContracts_NickName=?"
                                + ",PhoneContracts_Number=?"
                                + ",PhoneContracts_isVisible=1"
                                + ",PhoneContracts_State=?"
                                + " where PhoneContracts_PhoneNumber=? and PhoneContracts_isVisible=1;";

                        db.execSQL(sql, args);
                        MyLogUtil.d(getClassName()+"--1:" + sql);



                        // Runs the same update for hidden rows and writes isVisible 0 back, so the
                        // pair of statements records sync data without changing any row's
                        // visibility.
                        String sql2="update PhoneContracts set PhoneContracts_IsSync=?"
                                + ",PhoneContracts_ArchivesID=?"
                                + ",PhoneContracts_NickName=?"
                                + ",PhoneContracts_Number=?"
                                + ",PhoneContracts_isVisible=0"
                                + ",PhoneContracts_State=?"
                                + " where PhoneContracts_PhoneNumber=? and PhoneContracts_isVisible=0;";
                        db.execSQL(sql2, args);
                        MyLogUtil.d(getClassName()+"--2:" + sql2);



                        MyLogUtil.i("PhoneContacts" + "------beginTracSync-------"
                                + PhoneContacts_Model.PhoneContacts_PhoneNumber
                                + "--" + PhoneContacts_Model.PhoneContacts_ArchivesID
                                + "--");

                    }

                    // Marked successful only after every model is written; an exception before
                    // this line leaves the transaction unmarked and endTransaction in the finally
                    // block rolls it back.
                    db.setTransactionSuccessful();
                    } finally {
                    db.endTransaction();
                    }

                    MyLogUtil.i(getClassName() + "--------------end------PhoneContacts" + "------beginTracSync------------");

                }
            });
            issuccess = true;
        } catch (Exception ext) {
            ext.printStackTrace();
        }

        return issuccess;
    }



}
