/*
 * Caches contacts (user id, name, icon) in the dbn_ContactInterest table through the shared
 * DbAccess singleton, with rows keyed by userId. Single writes go through save, which checks for
 * an existing row by userId and then either calls insert or update; saveAll writes a whole list
 * with REPLACE statements inside one transaction. Every read runs SQL through DbAccess.queryList
 * with an anonymous RowMapper that hands each cursor row to readModel. The BaseTableDao hooks
 * toContentValues, fromCursor and queryOne route to buildValues, readModel and findByUserId. While
 * Utils.getDataBaseName() is empty, save and insert return 0 without touching the database.
 */
package com.dorravex.OAConnect.manager.cachedb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.manager.dao.BaseTableDao;
import com.dorravex.OAConnect.model.ContactInterestModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ContactInterestCache extends BaseTableDao {

    private static ContactInterestCache instance = null;

    @Override
    protected ContentValues toContentValues(Object entity) {
        // The entity must be a ContactInterestModel, or the cast throws ClassCastException.
        return buildValues((ContactInterestModel) entity);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return readModel(cursor);
    }

    @Override
    public Object queryOne(String id) {
        return findByUserId(id);
    }

    public ContactInterestCache() {
        super("dbn_ContactInterest");
    }

    @Override
    public String getPrimaryKeyColumn() {
        return "userId";
    }

    public static ContactInterestCache getInstance() {
        if (instance == null) {
            instance = new ContactInterestCache();
        }
        return instance;
    }

    public long save(ContactInterestModel inters) {
        // Returns 0 when the database name is empty. Otherwise existsByUserId picks the branch: a
        // new userId goes to insert, which returns what insertReplace returns; a known one goes to
        // update, which returns the model's id, or -1 when no row matched.
        return Utils.getDataBaseName().equals("") ? 0 : !existsByUserId(inters.getUserId()).booleanValue() ? insert(inters) : update(inters);
    }

    public long insert(ContactInterestModel inters) {
        if (Utils.getDataBaseName().equals("")) {
            return 0;
        }
        DbAccess db = DbAccess.getInstance();
        // The values carry only userId, userIcon and userName, so the id column is not set here.
        return db.insertReplace(this.tableName, buildValues(inters));
    }

    public long update(ContactInterestModel inters) {
        long result = -1;
        DbAccess db = DbAccess.getInstance();
        // Matches on userId rather than id, so every row with this userId gets the new name and
        // icon. The result is the model's own id, not the count of changed rows.
        int succ = db.updateRows(this.tableName, buildValues(inters), "userId=?", new String[]{"" + inters.getUserId()});
        if (succ > 0) {
            result = inters.getId();
        }
        return result;
    }

    public void deleteById(String id) {
        DbAccess db = DbAccess.getInstance();
        // Deletes by the id column, while deleteByUserId matches on userId.
        db.deleteByField(this.tableName, "id", id);
    }

    public int deleteByUserId(String userId) {
        // Returns 0 without a query when StringUtil.empty reports userId empty; otherwise returns
        // what deleteWhere returns.
        return !StringUtil.empty(userId) ? DbAccess.getInstance().deleteWhere(this.tableName, "userId=?", new String[]{"" + userId}) : 0;
    }

    protected ContentValues buildValues(ContactInterestModel inters) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("userId", inters.getUserId());
        initialValues.put("userIcon", inters.getUserIcon());
        initialValues.put("userName", inters.getUserName());
        return initialValues;
    }

    public List<ContactInterestModel> listPage(int page, int pageSize) {
        // Pages start at 1. For example, page 3 with pageSize 20 gives start 40, so the 40 newest
        // rows are skipped and the next 20 are returned.
        int start = (page - 1) * pageSize;
        DbAccess db = DbAccess.getInstance();
        DbAccess.RowMapper mapper = new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public ContactInterestModel toModel(Cursor cursor) {
                return ContactInterestCache.this.readModel(cursor);
            }
        };
        // In SQLite's "limit a, b" form, a is the offset and b is the row count; rows come newest
        // id first.
        String sql = "select * from " + this.tableName + "  order by id desc limit ? , ? ";
        String[] argList = {"" + start, "" + pageSize};
        return db.queryList(mapper, sql, argList);
    }

    public ContactInterestModel findByUserId(String userId) {
        ContactInterestModel result = null;
        // A null or empty userId returns null without a query.
        if (!StringUtil.empty(userId)) {
            DbAccess db = DbAccess.getInstance();
            // Sorted by id descending, so when several rows share a userId, the one with the
            // highest id is returned.
            String sql = "select * from " + this.tableName + " where userId=? order by id desc  ";
            String[] argList = {"" + userId};
            List<ContactInterestModel> InterestsList = db.queryList(new DbAccess.RowMapper() {
                @Override
                public Object mapRow(Cursor cursor) {
                    return toModel(cursor);
                }

                public ContactInterestModel toModel(Cursor cursor) {
                    return ContactInterestCache.this.readModel(cursor);
                }
            }, sql, argList);
            if (InterestsList.size() > 0) {
                result = InterestsList.get(0);
            }
        }
        return result;
    }

    public List<ContactInterestModel> listAll() {
        DbAccess db = DbAccess.getInstance();
        String sql = "select * from " + this.tableName + "  order by id desc  ";
        List<ContactInterestModel> resultList = db.queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public ContactInterestModel toModel(Cursor cursor) {
                return ContactInterestCache.this.readModel(cursor);
            }
        }, sql, null);
        // An empty result gives null, not an empty list, so callers must check for null.
        return resultList.size() > 0 ? resultList : null;
    }

    public List<ContactInterestModel> queryByField(String strField, String[] strFieldValueList, String order) {
        List<ContactInterestModel> ContactsList = new ArrayList<>();
        // strField is used as a raw where clause whose ? marks are bound from strFieldValueList,
        // and order names a column that is always sorted descending. Neither may be null, since
        // equals is called on both. Example: strField "userId=?" with order "" gives "select *
        // from dbn_ContactInterest  where  userId=?".
        String sql = "select * from " + this.tableName + " " + (strField.equals("") ? "" : " where  " + strField) + "" + (order.equals("") ? "" : "order by  " + order + " desc");
        // Returns the empty list without a query when the database name is empty.
        return Utils.getDataBaseName().equals("") ? ContactsList : DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public ContactInterestModel toModel(Cursor cursor) {
                return ContactInterestCache.this.readModel(cursor);
            }
        }, sql, strFieldValueList);
    }

    public Boolean existsByUserId(String userId) {
        String strfield = "userId=?";
        String[] strfieldvaluelist = {"" + userId};
        // Because this goes through queryByField, it reports false while the database name is
        // empty. A null userId is bound as the text "null".
        return queryByField(strfield, strfieldvaluelist, "").size() > 0;
    }

    public void saveAll(final List<ContactInterestModel> modellist) {
        try {
            // A null or empty list writes nothing.
            if (modellist != null && modellist.size() > 0) {
                DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
                    @Override
                    public void run(SQLiteDatabase sqLiteDatabase) {
                        String insertsql;
                        for (ContactInterestModel Contacts : modellist) {
                            // With REPLACE INTO, a row that clashes on one of the table's unique
                            // constraints is replaced rather than failing. The values follow the
                            // column order userId, userName, userIcon.
                            insertsql = "Replace  INTO  " + ContactInterestCache.this.tableName + "(userId,userName,userIcon) VALUES (?,?,?);";
                            sqLiteDatabase.execSQL(insertsql, new Object[]{Contacts.getUserId(), Contacts.getUserName(), Contacts.getUserIcon()});
                            MyLogUtil.d("--------------------BeginTraceContactsInters:" + insertsql);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Exceptions are printed and not rethrown, so the caller gets no result telling
            // whether the list was stored.
            ex.printStackTrace();
        }
    }

    /**
     * Columns are looked up by name. getColumnIndex returns -1 for a missing column, so the query
     * must return id, userId, userName and userIcon, as the select * queries here do.
     */
    protected ContactInterestModel readModel(Cursor cursor) {
        ContactInterestModel Contacts = new ContactInterestModel();
        Contacts.setId(cursor.getInt(cursor.getColumnIndex("id")));
        Contacts.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        Contacts.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        Contacts.setUserIcon(cursor.getString(cursor.getColumnIndex("userIcon")));
        return Contacts;
    }
}
