/*
 * Stores and loads public-account rows in the dbn_publicAccount table through the DbAccess
 * singleton, converting between PublicAccountModel objects and ContentValues, cursors or
 * positional SQL argument arrays. Single-row lookups and searches go through queryWhere, and every
 * full-row read is mapped by readModel, so queries must select all the columns it reads. Writes
 * take one of two routes: ContentValues built by buildContentValues (save, update), which skips
 * null or out-of-range fields, or the positional builders buildReplaceSql/buildUpdateSql fed by
 * buildValueArgs, whose 24 values must stay in the same column order as the SQL. All batch list
 * methods run inside DbAccess.runInTransaction, and all of them except updateOrders first require
 * a non-empty database name from Utils. Removing an account also clears rows kept by the menu,
 * message and chat-list DAOs.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.AccountMarkEnum;
import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the BaseTableDao hooks (toContentValues, fromCursor, getPrimaryKeyColumn) so the base
 * class can work with this table generically, and adds the table-specific queries and batch
 * writes.
 */
public class PublicAccountDao extends BaseTableDao {

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static PublicAccountDao instance = null;

    /**
     * Each order-by fragment starts with a space so it can be appended straight after a where
     * clause; this one puts the highest account_id first.
     */
    private String orderByIdSql = " order by account_id desc";
    /**
     * Highest account_order first; updateOrders gives the first list item the largest order, so
     * that item sorts to the top under this fragment.
     */
    private String orderByOrderSql = " order by account_order desc";

    /**
     * Rows with a larger account_isService come before the others, and within each group the
     * highest account_order comes first.
     */
    private String orderByServiceOrderSql = " order by account_isService desc,account_order desc ";

    /**
     * Holds the same 24 column names in the same order as buildReplaceSql; account_id and
     * account_clickNumber are not among them.
     */
    private final String columnNames;

    @Override
    public ContentValues toContentValues(Object obj) {
        // The cast throws ClassCastException if the base class passes anything other than a
        // PublicAccountModel.
        return buildContentValues((PublicAccountModel) obj);
    }

    @Override
    public Object fromCursor(Cursor c) {
        return readModel(c);
    }

    /**
     * 构造函数
     */
    private PublicAccountDao() {
        // Passes the table name to the base class.
        super("dbn_publicAccount");
        columnNames = "account_accountid,account_name,account_headICO,account_mainico,account_manager,account_contact,account_type,account_intro,account_state,account_notes,account_isforce,account_JID,account_isEnable,account_createDate,account_forceTime,account_mark,account_order,account_attachMenu,account_adviseUrl,account_messageUrl,account_serviceUrl,account_isService,account_isHidden,account_py";
    }

    @Override
    public String getPrimaryKeyColumn() {
        // The text account id, not the integer account_id column, identifies a record for the base
        // class.
        return "account_accountid";
    }

    public static PublicAccountDao getInstance() {
        if (instance == null) {
            instance = new PublicAccountDao();
        }
        return instance;
    }

    /**
     * Returns -1 without writing when the username from the base class is empty; otherwise inserts
     * a new account or updates an existing one, keyed on account_accountid.
     */
    public long save(PublicAccountModel publicaccount) {
        long rowId = -1;

        String username = getUsername();
        if (username.equals("")) {
            return rowId;
        }

        // New ids go through insertReplace with the row id from DbAccess; existing ids go through
        // update, whose return value is the model's account_id rather than a database row id.
        if (!existsByAccountId(publicaccount.getaccount_accountid())) {
            ContentValues cv = new ContentValues();
            cv = buildContentValues(publicaccount);
            rowId = DbAccess.getInstance().insertReplace("dbn_publicAccount", cv);
        } else {
            rowId = update(publicaccount);
        }
        return rowId;
    }

    /**
     * Copies every row's click count into its order in a single statement; returns false only when
     * execute throws, after printing the stack trace.
     */
    public boolean resetOrderFromClicks() {
        boolean ret = false;
        ContentValues cv = new ContentValues();
        try {
            DbAccess.getInstance().execute("update dbn_publicAccount set account_order=account_clickNumber");
            ret = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Writes the model over every row with the same account_accountid and returns the model's own
     * account_id when at least one row changed, or -1 when none matched or an exception was
     * logged.
     */
    public long update(PublicAccountModel publicinfo) {
        ContentValues cv = new ContentValues();
        long rowId = -1;
        try {
            cv = buildContentValues(publicinfo);
            // Because the values come from buildContentValues, null text fields and non-positive
            // state or times keep their stored values, while account_isService, account_isHidden
            // and account_py are always overwritten.
            int rows = DbAccess.getInstance().updateRows("dbn_publicAccount", cv, "account_accountid=?", new String[]{"" + publicinfo.account_accountid});
            if (rows > 0) {
                rowId = publicinfo.account_id;
            }
        } catch (Exception e) {
            MyLogUtil.e("------------->CustomerDAL_Add_Ex=" + e.toString());
        }
        return rowId;
    }

    // 根据ID删除指定记录
    private void deleteWithMenus(String account_Id) {
        PublicAccountModel model = findById(account_Id);
        if (model != null) {
            PublicAccountMenuDao.getInstance().deleteByAccountId(model.account_accountid);
        }
        DbAccess.getInstance().deleteByField("dbn_publicAccount", "account_id", account_Id);
    }

    /**
     * Deletes every row for accountid except the one whose account_id is idstr; the argument array
     * is ordered idstr then accountid to match the placeholders. Together with
     * queryDuplicateAccounts, which reports max(account_id), it can keep one row per id.
     */
    public void deleteOtherRecords(String accountid, String idstr) {
        DbAccess.getInstance().deleteWhere("dbn_publicAccount", "account_id!=? and account_accountid=?", new String[]{idstr, accountid});
    }

    /**
     * An empty id returns 0 and deletes nothing; otherwise menus, messages and chat-list entries
     * go first, and the return value is the number of account rows deleted.
     */
    public int removeByAccountId(String accountid) {
        int ret = 0;
        if (!StringUtil.empty(accountid)) {
            PublicAccountMenuDao.getInstance().deleteByAccountId(accountid);

            PublicAccountMessageDao.getInstance().deleteByAccount(accountid);
            ChatMessageListDao.getInstance().deleteByPublicId(accountid);
            ret = DbAccess.getInstance().deleteWhere("dbn_publicAccount", "account_accountid=?", new String[]{"" + accountid});
        }
        return ret;
    }

    /**
     * Clears the account's messages and chat-list entries, then writes the model back with update,
     * leaving the account row in place; it returns 1 whatever update reports, and 0 only when
     * StringUtil.empty treats the model as empty.
     */
    public int removeModel(PublicAccountModel pam) {
        int ret = 0;
        if (StringUtil.empty(pam)) {
            return ret;
        }
        PublicAccountMessageDao.getInstance().deleteByAccount(pam.getaccount_accountid());
        ChatMessageListDao.getInstance().deleteByPublicId(pam.getaccount_accountid());
        update(pam);

        return 1;
    }

    /**
     * Uses sentinels to decide what to write: text fields are skipped when null, state and the two
     * times only when greater than 0, order and click count only when greater than -1. For
     * example, order 0 is written but state 0 is left out. account_isEnable is never put here, so
     * this path never sets it.
     */
    public ContentValues buildContentValues(PublicAccountModel model) {
        ContentValues cv = new ContentValues();

        if (model.account_accountid != null)
            cv.put("account_accountid", model.account_accountid);
        if (model.account_name != null)
            cv.put("account_name", model.account_name);
        if (model.account_headICO != null)
            cv.put("account_headICO", model.account_headICO);
        if (model.account_mainico != null)
            cv.put("account_mainico", model.account_mainico);
        if (model.account_manager != null)
            cv.put("account_manager", model.account_manager);
        if (model.account_contact != null)
            cv.put("account_contact", model.account_contact);
        if (model.account_type != null)
            cv.put("account_type", model.account_type);
        if (model.account_intro != null)
            cv.put("account_intro", model.account_intro);
        if (model.account_state > 0)
            cv.put("account_state", model.account_state);
        if (model.account_notes != null)
            cv.put("account_notes", model.account_notes);
        if (model.account_isforce != null)
            cv.put("account_isforce", model.account_isforce);
        if (model.account_JID != null)
            cv.put("account_JID", model.getaccount_JID());
        if (model.account_forceTime > 0)
            cv.put("account_forceTime", model.account_forceTime);
        if (model.account_createDate > 0)
            cv.put("account_createDate", model.account_createDate);
        // The mark enum is stored as its int value.
        if (model.account_mark != null)
            cv.put("account_mark",
                    model.account_mark.getValue());
        if (model.account_order > -1)
            cv.put("account_order", model.account_order);
        if (model.account_clickNumber > -1)
            cv.put("account_clickNumber", model.account_clickNumber);
        if (model.account_attachMenu != null)
            cv.put("account_attachMenu", model.account_attachMenu);
        if (model.account_adviseUrl != null)
            cv.put("account_adviseUrl", model.account_adviseUrl);
        if (model.account_messageUrl != null)
            cv.put("account_messageUrl", model.account_messageUrl);
        if (model.account_serviceUrl != null)
            cv.put("account_serviceUrl", model.account_serviceUrl);

        // These three are put unconditionally, so every save or update through ContentValues
        // overwrites them with whatever the model holds.
        cv.put("account_isService", model.account_isService);
        cv.put("account_isHidden", model.account_isHidden);
        cv.put("account_py", model.account_py);
        return cv;
    }

    /**
     * Returns an empty list for an empty id; pageIndex is 1-based.
     */
    public List<PublicAccountModel> queryPageByAccountId(final String account_accountid, int pageIndex, int pageCount) {
        List<PublicAccountModel> modellist = new ArrayList<PublicAccountModel>();

        if (StringUtil.empty(account_accountid)) {
            return modellist;
        }

        // Converts the page to a row offset: pageIndex 3 with pageCount 10 gives start 20, so rows
        // 21 to 30 are returned.
        int start = (pageIndex - 1) * pageCount;
        // Uses SQLite's "limit offset, count" form, so the second placeholder is the offset and
        // the third is the page size.
        final String sql = "select * from dbn_publicAccount where account_accountid=?  "
                + orderByIdSql
                + "  limit ? , ? ";

        // Every list query uses the same anonymous mapper, whose toModel only forwards each row to
        // readModel.
        modellist = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public PublicAccountModel toModel(Cursor cursor) {
                return readModel(cursor);
            }
        }
                , sql
                , new String[]{"" + account_accountid, "" + start, "" + pageCount});

        return modellist;
    }

    /**
     * Same paging as queryPageByAccountId, but filtered on the JID column.
     */
    public List<PublicAccountModel> queryPageByJid(final String account_JID, int pageIndex, int pageCount) {
        List<PublicAccountModel> modellist = new ArrayList<PublicAccountModel>();

        if (StringUtil.empty(account_JID)) {
            return modellist;
        }

        int start = (pageIndex - 1) * pageCount;
        final String sql = "select * from dbn_publicAccount where account_JID=?   "
                + orderByIdSql
                + "    limit ? , ? ";

        modellist = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public PublicAccountModel toModel(Cursor cursor) {
                return readModel(cursor);
            }
        }
                , sql
                , new String[]{"" + account_JID, "" + start, "" + pageCount});

        return modellist;
    }

    /**
     * Returns only enabled, non-service, non-hidden accounts in the given state, highest order
     * first; account_isHidden is compared with the text '0' while account_isService is compared
     * with the number 0.
     */
    public List<PublicAccountModel> queryVisibleByState(final String account_state) {
        List<PublicAccountModel> modellist = new ArrayList<PublicAccountModel>();

        if (StringUtil.empty(account_state)) {
            return modellist;
        }

        final String sql = "select * from dbn_publicAccount where account_state=? and account_isEnable=1 and  account_isService=0   and account_isHidden='0'  "
                + orderByOrderSql + "   ";

        modellist = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public PublicAccountModel toModel(Cursor cursor) {
                return readModel(cursor);
            }
        }
                , sql
                , new String[]{account_state});

        return modellist;
    }

    /**
     * Has no state filter and includes service accounts, which sort before the others because of
     * orderByServiceOrderSql.
     */
    public List<PublicAccountModel> queryVisibleAll() {
        List<PublicAccountModel> modellist = new ArrayList<PublicAccountModel>();

        final String sql = "select * from dbn_publicAccount where account_isEnable=1  and account_isHidden='0'  "
                + orderByServiceOrderSql + "   ";

        modellist = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public PublicAccountModel toModel(Cursor cursor) {
                return readModel(cursor);
            }
        }
                , sql
                , new String[]{});

        return modellist;
    }

    /**
     * Includes hidden and service accounts and, unlike the other list queries, sorts by ascending
     * order.
     */
    public List<PublicAccountModel> queryEnabledByState(final String account_state) {
        List<PublicAccountModel> modellist = new ArrayList<PublicAccountModel>();

        if (StringUtil.empty(account_state)) {
            return modellist;
        }

        final String sql = "select * from dbn_publicAccount where account_state=? and account_isEnable=1    order by account_order asc   ";

        modellist = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public PublicAccountModel toModel(Cursor cursor) {
                return readModel(cursor);
            }
        }
                , sql
                , new String[]{account_state});

        return modellist;
    }

    /**
     * The state placeholder is always bound to "1", and results are sorted by account_py in
     * ascending order.
     */
    public List<PublicAccountModel> queryEnabledOrderedByPy() {
        List<PublicAccountModel> modellist = new ArrayList<PublicAccountModel>();

        final String sql = "select * from dbn_publicAccount where account_state =? and account_isEnable=1  order by account_py  asc   ";

        modellist = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public PublicAccountModel toModel(Cursor cursor) {
                return readModel(cursor);
            }
        }
                , sql
                , new String[]{"1"});

        return modellist;
    }

    /**
     * Passes null as the argument array because the statement has no placeholders.
     */
    public List<PublicAccountModel> queryAllOrderedById() {
        List<PublicAccountModel> modellist = new ArrayList<PublicAccountModel>();

        final String sql = "select * from dbn_publicAccount   " + orderByIdSql + "   ";

        modellist = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public PublicAccountModel toModel(Cursor cursor) {
                return readModel(cursor);
            }
        }
                , sql
                , null);

        return modellist;
    }

    /**
     * 按状态分页查询可见的订阅号
     * @param state
     * @param pageIndex
     * @param pageCount
     * @return
     */
    public List<PublicAccountModel> queryPageByState(final String state, int pageIndex, int pageCount) {
        List<PublicAccountModel> modellist = new ArrayList<PublicAccountModel>();

        if (StringUtil.empty(state)) {
            return modellist;
        }

        int start = (pageIndex - 1) * pageCount;
        final String sql = "select * from dbn_publicAccount where account_state=? and account_isEnable=1 and  account_isService=0   and account_isHidden='0'  "
                + orderByOrderSql + "  limit ? ,? ";

        modellist = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public PublicAccountModel toModel(Cursor cursor) {
                return readModel(cursor);
            }
        }
                , sql
                , new String[]{"" + state, "" + start, "" + pageCount});
        return modellist;
    }

    // 从第一条起取前 pageIndex 页的全部记录
    public List<PublicAccountModel> queryTopByState(final String state, int pageIndex, int pageCount) {
        List<PublicAccountModel> modellist = new ArrayList<PublicAccountModel>();

        if (StringUtil.empty(state)) {
            return modellist;
        }

        int start = 0;
        final String sql = "select * from dbn_publicAccount where account_state=? and account_isEnable=1 and  account_isService=0   and account_isHidden='0'  "
                + orderByOrderSql + "  limit ? ,? ";

        modellist = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public PublicAccountModel toModel(Cursor cursor) {
                return readModel(cursor);
            }
        }
                , sql
                , new String[]{"" + state, "" + start, "" + (pageCount * pageIndex)});
        return modellist;
    }

    /**
     * 查询重复(account_accountid)的所有门户记录
     * @return
     */
    public List<PublicAccountModel> queryDuplicateAccounts() {
        List<PublicAccountModel> modellist = new ArrayList<PublicAccountModel>();

        String sql = "select account_accountid,count(1) as account_order,max(account_id) as account_id from dbn_publicAccount group by  account_accountid having  count(1)>1";

        modellist = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
                    @Override
                    public Object mapRow(Cursor cursor) {
                        return toModel(cursor);
                    }

                    public PublicAccountModel toModel(Cursor cursor) {
                        return readBriefModel(cursor);
                    }
                }
                , sql
                , new String[0]);
        return modellist;
    }

    /**
     * The "where 1=1" matches every row, so this counts the whole table.
     */
    public int countAll() {
        int ret = 0;
        String sql = "select count(*)  from dbn_publicAccount where 1=1   ";
        ret = DbAccess.getInstance().queryInt(sql, null);
        return ret;
    }

    //根据jid查询
    public PublicAccountModel findByJid(String jid) {
        String strField = "account_JID=?  ";
        String[] strFieldValueList = {"" + jid};
        PublicAccountModel ret = null;

        List<PublicAccountModel> modellist = queryWhere(strField, strFieldValueList, "");
        if (modellist.size() > 0) {
            ret = modellist.get(0);
        }

        return ret;
    }

    //根据accountid查询
    public PublicAccountModel findByAccountId(String account_accountid) {
        String strField = "account_accountid=?  ";
        String[] strFieldValueList = {"" + account_accountid};
        PublicAccountModel ret = null;

        List<PublicAccountModel> modellist = queryWhere(strField, strFieldValueList, "");
        if (modellist.size() > 0) {
            ret = modellist.get(0);
        }

        return ret;
    }

    // 根据ID获取单条记录
    public PublicAccountModel findById(String id) {
        String strField = "account_id=?  ";
        String[] strFieldValueList = {"" + id};
        PublicAccountModel ret = null;
        List<PublicAccountModel> modellist = queryWhere(strField, strFieldValueList, "");
        if (modellist.size() > 0) {
            ret = modellist.get(0);
        }
        return ret;
    }

    // 查询
    public List<PublicAccountModel> search(final String search_name) {
        List<PublicAccountModel> modellist = new ArrayList<PublicAccountModel>();
        if (StringUtil.empty(search_name)) {
            return modellist;
        }

        String keyword = "%" + search_name + "%";
        String strField = "account_name like ? or account_py like ? or account_intro like ? ";

        modellist = queryWhere(strField, new String[]{keyword, keyword, keyword}, "");
        return modellist;
    }

    /**
     * Builds the statement from optional parts: an empty strField gives no where clause and an
     * empty order gives no sort, and any order given is always descending. For example,
     * ("account_state=?", {"1"}, "account_order") yields select * from dbn_publicAccount where
     * account_state=? order by account_order desc.
     */
    public List<PublicAccountModel> queryWhere(final String strField, String[] strFieldValueList, final String order) {
        String sql = "select * from dbn_publicAccount "
                + (strField.equals("") ? "" : " where  " + strField + " ") + (order.equals("") ? "" : "order by  " + order + " desc");
        List<PublicAccountModel> modellist = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public PublicAccountModel toModel(Cursor cursor) {
                return readModel(cursor);
            }
        }, sql, strFieldValueList);
        return modellist;
    }

    /**
     * Loads the matching full rows and reports whether there is at least one.
     */
    public Boolean existsByAccountId(String accountId) {
        Boolean found = false;
        String strField = "account_accountid=?";
        String[] strFieldValueList = {"" + accountId};
        List<PublicAccountModel> modellist = queryWhere(strField, strFieldValueList, "");
        if (modellist.size() > 0) {
            found = true;
        }
        return found;
    }

    /**
     * Both values are bound as text, so the state is compared through SQLite's usual type
     * conversion for the column.
     */
    public Boolean existsByAccountIdAndState(String accountId, String state) {
        Boolean found = false;
        String strField = "account_accountid=? and account_state=?";
        String[] strFieldValueList = {"" + accountId, "" + state};
        List<PublicAccountModel> modellist = queryWhere(strField, strFieldValueList, "");
        if (modellist.size() > 0) {
            found = true;
        }
        return found;
    }

    /**
     * 查询最大的order
     *
     * @return
     */
    public int maxOrder() {
        String strSql = "select account_order from dbn_publicAccount where account_order=(select max(account_order) from dbn_publicAccount)";
        int ret = DbAccess.getInstance().queryInt(strSql, new String[]{});
        MyLogUtil.i("max================" + ret);
        return ret;
    }

    /**
     * 保存关注列表
     *
     * @param AttentionPublicAccount_modellist
     * @param state
     * @return
     */
    public boolean saveAttentionList(final List<PublicAccountModel> AttentionPublicAccount_modellist, final int state) {
        MyLogUtil.e("BeginNetAttentionPublicAccountServer---size:" + (AttentionPublicAccount_modellist == null ? 0 : AttentionPublicAccount_modellist.size()));
        if (AttentionPublicAccount_modellist == null || AttentionPublicAccount_modellist.size() <= 0) {
            return false;
        }

        // The database name from Utils serves as the username check here, unlike save, which uses
        // the base-class username.
        String username = Utils.getDataBaseName();
        if (username.equals("")) {
            return false;
        }
        boolean result = DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase db) {
                for (int i = 0; i < AttentionPublicAccount_modellist.size(); i++) {
                    PublicAccountModel model = AttentionPublicAccount_modellist.get(i);

                    // Existing ids are updated in place with 25 arguments, the last being the
                    // where key; new ids go through REPLACE with 24 arguments.
                    if (getInstance().existsByAccountId(model.getaccount_accountid())) {
                        db.execSQL(buildUpdateSql(model), buildUpdateArgs(model));
                    } else {
                        db.execSQL(buildReplaceSql(model), buildValueArgs(model));
                    }
                }
            }
        });

        return result;
    }

    /**
     * Within one transaction it first deletes the menu rows and account rows for every id in the
     * list, then inserts each model again with the given state, so no earlier stored values
     * survive for those ids.
     */
    public boolean saveAttentionWithState(final List<PublicAccountModel> AttentionPublicAccount_modellist, final int state) {
        MyLogUtil.e("BeginNetAttentionPublicAccountDesc---size:" + (AttentionPublicAccount_modellist == null ? 0 : AttentionPublicAccount_modellist.size()));
        boolean result = false;
        if (AttentionPublicAccount_modellist == null || AttentionPublicAccount_modellist.size() <= 0) {
            return false;
        }

        final int istate = state;
        String username = Utils.getDataBaseName();
        if (username.equals("")) {
            return false;
        }

        result = DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase db) {
                if (AttentionPublicAccount_modellist.size() > 0) {
                    for (PublicAccountModel model : AttentionPublicAccount_modellist) {
                        db.execSQL("DELETE FROM   dbn_publicAccountMenu where menu_accountid=?", new Object[]{model.getaccount_accountid()});
                        db.execSQL("DELETE FROM   dbn_publicAccount where account_accountid=?", new Object[]{model.getaccount_accountid()});
                    }
                }

                // Re-inserts the models from the last one to the first, after setting the state on
                // each model object, which the caller also sees.
                for (int i = AttentionPublicAccount_modellist.size() - 1; i >= 0; i--) {
                    PublicAccountModel model = AttentionPublicAccount_modellist.get(i);
                    model.setaccount_state(istate);

                    db.execSQL(buildReplaceSql(model), buildValueArgs(model));
                }
            }
        });
        return result;
    }

    /**
     * Numbers the list from the top down: a list of three gets orders 3, 2 and 1, so the first
     * item sorts first under order-descending queries. Each model is rewritten in full with
     * REPLACE.
     */
    public boolean updateOrders(final List<PublicAccountModel> AttentionPublicAccount_modellist) {
        boolean result = false;
        result = DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase db) {
                for (int i = 0; i < AttentionPublicAccount_modellist.size(); i++) {
                    PublicAccountModel model = AttentionPublicAccount_modellist.get(i);
                    model.setaccount_order(AttentionPublicAccount_modellist.size() - i);

                    db.execSQL(buildReplaceSql(model), buildValueArgs(model));
                }
            }
        });
        return result;
    }

    /**
     * Sets the given state on every model object and rewrites each one in full with REPLACE, from
     * the last item to the first, in one transaction.
     */
    public boolean updateAttentionStates(final List<PublicAccountModel> AttentionPublicAccount_modellist, final int state) {
        boolean result = false;
        if (AttentionPublicAccount_modellist == null || AttentionPublicAccount_modellist.size() <= 0) {
            return false;
        }

        final int istate = state;
        String username = Utils.getDataBaseName();
        if (username.equals("")) {
            return false;
        }

        result = DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase db) {
                for (int i = AttentionPublicAccount_modellist.size() - 1; i >= 0; i--) {
                    PublicAccountModel model = AttentionPublicAccount_modellist.get(i);
                    model.setaccount_state(istate);

                    db.execSQL(buildReplaceSql(model), buildValueArgs(model));
                }
            }
        });
        return result;
    }

    /**
     * The 24 set placeholders follow the same column order as buildValueArgs, and the 25th, in the
     * where clause, takes the id appended by buildUpdateArgs; changing either list means changing
     * the other.
     */
    private String buildUpdateSql(PublicAccountModel model) {
        String sql = " update dbn_publicAccount set "
                + "account_accountid=?,"
                + "account_name=?,"
                + "account_headICO=?,"
                + "account_mainico=?,"
                + "account_manager=?,"
                + "account_contact=?,"
                + "account_type=?,"
                + "account_intro=?,"
                + "account_state=?,"
                + "account_notes=?,"
                + "account_isforce=?,"
                + "account_JID=?,"
                + "account_isEnable=?,"
                + "account_createDate=?,"
                + "account_forceTime=?,"
                + "account_mark=?,"
                + "account_order=?,"
                + "account_attachMenu=?,"
                + "account_adviseUrl=?,"
                + "account_messageUrl=?,"
                + "account_serviceUrl=?,"
                + "account_isService=?,"
                + "account_isHidden=?,"
                + "account_py=?"
                + " where account_accountid=?";
        return sql;
    }

    /**
     * A null mark is stored as the value of AccountMarkEnum.isNull rather than as SQL null.
     */
    private Object[] buildValueArgs(PublicAccountModel model) {
        int iaccount_mark = 0;
        if (model.account_mark != null) {
            iaccount_mark = model.getaccount_mark().getValue();
        } else {
            iaccount_mark = AccountMarkEnum.isNull.getValue();
        }
        // Position i in this array binds the i-th column in buildReplaceSql and buildUpdateSql.
        return new Object[]{
                model.getaccount_accountid(),
                model.getaccount_name(),
                model.getaccount_headICO(),
                model.getaccount_mainico(),
                model.getaccount_manager(),
                model.getaccount_contact(),
                model.getaccount_type(),
                model.getaccount_intro(),
                model.getaccount_state(),
                model.getaccount_notes(),
                model.getaccount_isforce(),
                model.getaccount_JID(),
                model.getaccount_isEnable(),
                model.getaccount_createDate(),
                model.getaccount_forceTime(),
                iaccount_mark,
                model.getaccount_order(),
                model.getaccount_attachMenu(),
                model.getaccount_adviseUrl(),
                model.getaccount_messageUrl(),
                model.getAccount_serviceUrl(),
                model.getAccount_isService(),
                model.getaccount_isHidden(),
                model.getaccount_py()};
    }

    /**
     * Appends the text account id as a 25th argument for the where clause of buildUpdateSql.
     */
    private Object[] buildUpdateArgs(PublicAccountModel model) {
        Object[] values = buildValueArgs(model);
        Object[] args = Arrays.copyOf(values, values.length + 1);
        args[values.length] = model.getaccount_accountid();
        return args;
    }

    /**
     * SQLite's REPLACE removes any existing row that conflicts on a unique constraint before
     * inserting; account_id and account_clickNumber are not listed, so an inserted row gets their
     * table defaults.
     */
    private String buildReplaceSql(PublicAccountModel model) {
        String sql = "Replace  INTO  dbn_publicAccount"
                + " (account_accountid,"
                + "account_name,"
                + "account_headICO,"
                + "account_mainico,"
                + "account_manager,"
                + "account_contact,"
                + "account_type,"
                + "account_intro,"
                + "account_state,"
                + "account_notes,"
                + "account_isforce,"
                + "account_JID,"
                + "account_isEnable,"
                + "account_createDate,"
                + "account_forceTime,"
                + "account_mark,"
                + "account_order,"
                + "account_attachMenu,"
                + "account_adviseUrl,"
                + "account_messageUrl,"
                + "account_serviceUrl,"
                + "account_isService,"
                + "account_isHidden,"
                + "account_py"
                + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
        return sql;
    }

    /**
     * 删除关注列表及其菜单和会话记录
     *
     * @param AttentionPublicAccount_modellist
     * @return
     */
    public boolean deleteAttentionList(final List<PublicAccountModel> AttentionPublicAccount_modellist) {
        boolean result = false;
        // A non-empty list goes on to the deletes; an empty list returns false at once.
        if (AttentionPublicAccount_modellist == null || AttentionPublicAccount_modellist.size() > 0) {

        } else {
            return result;
        }

        String username = Utils.getDataBaseName();
        if (username.equals("")) {
            return false;
        }

        boolean accountsDeleted = DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase db) {
                for (PublicAccountModel model : AttentionPublicAccount_modellist) {
                    // The state is set only on the in-memory model objects; the row is deleted
                    // anyway.
                    model.setaccount_state(1);
                    String strSql = "DELETE FROM   dbn_publicAccount where account_accountid=?";
                    db.execSQL(strSql, new Object[]{model.account_accountid});

                    MyLogUtil.i(strSql);
                }
            }
        });

        boolean menusDeleted = DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase db) {
                for (PublicAccountModel model : AttentionPublicAccount_modellist) {
                    model.setaccount_state(1);
                    String strSql = "DELETE FROM   dbn_publicAccountMenu where menu_accountid=?";
                    db.execSQL(strSql, new Object[]{model.account_accountid});
                }
            }
        });

        DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase db) {
                for (PublicAccountModel model : AttentionPublicAccount_modellist) {
                    // Chat-list entries are matched by the account's text id in msgList_publicid.
                    String strSql = "DELETE FROM   dbn_chat_messagelist where msgList_publicid=?";
                    db.execSQL(strSql, new Object[]{model.account_accountid});
                }
            }
        });

        if (accountsDeleted && menusDeleted) {
            result = true;
        }

        return result;
    }

    /**
     * 更新关注列表的隐藏状态
     *
     * @param AttentionPublicAccount_modellist
     * @return
     */
    public boolean hideAttentionList(final List<PublicAccountModel> AttentionPublicAccount_modellist) {
        boolean result = false;
        if (AttentionPublicAccount_modellist == null || AttentionPublicAccount_modellist.size() > 0) {

        } else {
            return result;
        }

        String username = Utils.getDataBaseName();
        if (username.equals("")) {
            return false;
        }

        result = DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase db) {
                MyLogUtil.d("======================start=============================");
                for (PublicAccountModel model : AttentionPublicAccount_modellist) {
                    // Only the model object's state changes here; the update statement writes
                    // nothing but the hidden flag.
                    model.setaccount_state(1);
                    String strSql = "update dbn_publicAccount set account_isHidden=?"
                            + " where account_accountid=?";
                    MyLogUtil.d(strSql);

                    db.execSQL(strSql, new Object[]{model.account_isHidden, model.account_accountid});
                }
                MyLogUtil.d("=======================end============================");
            }
        });

        return result;
    }

    /**
     * Reads every field by column name, so the cursor must carry all of these columns; select *
     * does, while the grouped projection in queryDuplicateAccounts does not and so uses
     * readBriefModel. The mark is read as an int and turned back into the enum with
     * AccountMarkEnum.setAccountMark.
     */
    public PublicAccountModel readModel(Cursor cursor) {
        PublicAccountModel model = new PublicAccountModel();

        model.setaccount_id(cursor.getInt(cursor
                .getColumnIndex("account_id")));
        model.setaccount_accountid(cursor.getString(cursor
                .getColumnIndex("account_accountid")));
        model.setaccount_name(cursor.getString(cursor
                .getColumnIndex("account_name")));
        model.setaccount_headICO(cursor.getString(cursor
                .getColumnIndex("account_headICO")));
        model.setaccount_mainico(cursor.getString(cursor
                .getColumnIndex("account_mainico")));
        model.setaccount_manager(cursor.getString(cursor
                .getColumnIndex("account_manager")));
        model.setaccount_contact(cursor.getString(cursor
                .getColumnIndex("account_contact")));
        model.setaccount_type(cursor.getString(cursor
                .getColumnIndex("account_type")));
        model.setaccount_intro(cursor.getString(cursor
                .getColumnIndex("account_intro")));
        model.setaccount_state(cursor.getInt(cursor
                .getColumnIndex("account_state")));
        model.setaccount_notes(cursor.getString(cursor
                .getColumnIndex("account_notes")));
        model.setaccount_isforce(cursor.getString(cursor
                .getColumnIndex("account_isforce")));
        model.setaccount_JID(cursor.getString(cursor
                .getColumnIndex("account_JID")));
        model.setaccount_isEnable(cursor.getInt(cursor
                .getColumnIndex("account_isEnable")));
        model.setaccount_createDate(cursor.getLong(cursor
                .getColumnIndex("account_createDate")));
        model.setaccount_forceTime(cursor.getLong(cursor
                .getColumnIndex("account_forceTime")));
        model.setaccount_mark(AccountMarkEnum.setAccountMark(cursor
                .getInt(cursor.getColumnIndex("account_mark"))));
        model.setaccount_order(cursor.getInt(cursor
                .getColumnIndex("account_order")));
        model.setaccount_clickNumber(cursor.getInt(cursor
                .getColumnIndex("account_clickNumber")));
        model.setaccount_attachMenu(cursor.getString(cursor
                .getColumnIndex("account_attachMenu")));
        model.setaccount_adviseUrl(cursor.getString(cursor
                .getColumnIndex("account_adviseUrl")));
        model.setaccount_messageUrl(cursor.getString(cursor
                .getColumnIndex("account_messageUrl")));
        model.setAccount_isService(cursor.getInt(cursor
                .getColumnIndex("account_isService")));
        model.setAccount_serviceUrl(cursor.getString(cursor
                .getColumnIndex("account_serviceUrl")));
        model.setaccount_isHidden(cursor.getString(cursor
                .getColumnIndex("account_isHidden")));
        model.setaccount_py(cursor.getString(cursor
                .getColumnIndex("account_py")));

        return model;
    }

    /**
     * 只有三个字段的简单实体,用于显示重复门户的id,order,clickcount
     *
     * @return
     */
    private PublicAccountModel readBriefModel(Cursor cursor) {
        PublicAccountModel model = new PublicAccountModel();

        model.setaccount_accountid(cursor.getString(cursor
                .getColumnIndex("account_accountid")));
        model.setaccount_order(cursor.getInt(cursor
                .getColumnIndex("account_order")));
        model.setaccount_clickNumber(cursor.getInt(cursor
                .getColumnIndex("account_id")));

        return model;
    }

    /**
     * Left-joins the per-account order table so accounts with no user order are still returned;
     * their order_userorder is NULL, which SQLite treats as smaller than any value, so under the
     * descending sort they come last. readModel ignores the joined order_ columns.
     */
    public List<PublicAccountModel> queryOrderedByUserOrder(final String account_state) {
        List<PublicAccountModel> modellist = new ArrayList<PublicAccountModel>();

        if (StringUtil.empty(account_state)) {
            return modellist;
        }

        final String sql = "select * from dbn_publicAccount p1 left join dbn_PublicAccountOrder p2 on p1.account_accountid=order_publicaccountid"
                + " where p1.account_state=? and p1.account_isEnable=1 "
                + "   order by  order_userorder desc ";

        modellist = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public PublicAccountModel toModel(Cursor cursor) {
                return readModel(cursor);
            }
        }
                , sql
                , new String[]{account_state});
        return modellist;
    }
}
