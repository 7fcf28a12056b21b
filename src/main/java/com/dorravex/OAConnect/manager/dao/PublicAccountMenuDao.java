/*
 * Keeps the menu entries of public accounts in dbn_publicAccountMenu. Each entry is tied to an
 * account by menu_accountid, to a parent by menu_menufid and to a depth by menu_level. Reads
 * select the fixed columns list and map rows through buildFromCursor. Writes go through
 * ContentValues from buildContentValues (saveMenu, plus the base-class insert and update) or
 * through a REPLACE statement whose placeholders come from buildReplaceArgs. replaceMenus and
 * replaceMenusByAccount run the same steps: in one transaction they delete the account's menus and
 * then write each menu in the given list.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.publicAccountMenuModel;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PublicAccountMenuDao extends BaseTableDao {

    /**
     * The thirteen columns that buildFromCursor reads, menu_id included, so queries selecting this
     * list return every column it looks up.
     */
    private final String columns="menu_id," +
            "menu_menuid," +
            "menu_menufid," +
            "menu_accountid," +
            "menu_name," +
            "menu_ico," +
            "menu_type," +
            "menu_command_name," +
            "menu_command_value," +
            "menu_notes," +
            "menu_orders," +
            "menu_isenable," +
            "menu_level";
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static PublicAccountMenuDao instance=null;

    @Override
    protected ContentValues toContentValues(Object model) {
        return buildContentValues((publicAccountMenuModel) model);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return buildFromCursor(cursor);
    }

    @Override
    public String getPrimaryKeyColumn() {
        // BaseTableDao's deleteById and updateById use this column, so they act on all menus of
        // one account rather than on a single menu.
        return "menu_accountid";
    }

    public PublicAccountMenuDao() {
        super("dbn_publicAccountMenu");

    }
    public static PublicAccountMenuDao getInstance(){
        if(instance==null) instance =new PublicAccountMenuDao();
        return instance;
    }


    public long saveMenu(publicAccountMenuModel info) {

        long RowIndex=-1;
        ContentValues initialValues=new ContentValues();
        try
        {
            initialValues=buildContentValues(info);
            // Matches on menu_menuid and never inserts. It returns the model's own menu_id when at
            // least one row matched, and -1 otherwise. Exceptions are printed and also give -1.
            int count= DbAccess.getInstance().updateRows("dbn_publicAccountMenu", initialValues, "menu_menuid=?", new String[]{info.menu_menuid + ""});
            if(count > 0) {
                RowIndex = info.menu_id;
            }

        }
        catch (Exception ext){
            ext.printStackTrace();
        }
        return RowIndex;
    }

    public void deleteMenuById(String modelId){
        // Deletes by menu_id, a column that buildContentValues and the REPLACE statement never
        // write.
        DbAccess.getInstance().deleteByField("dbn_publicAccountMenu", "menu_id", modelId);
    }

    public int  deleteByAccountId(String accountId)
    {
        // An empty account id returns 0 without touching the table.
        if(!StringUtil.empty(accountId)) {
            int count = DbAccess.getInstance().deleteWhere("dbn_publicAccountMenu", "menu_accountid=? ", new String[]{accountId + ""});
            return count;
        }else {
            return 0;
        }
    }
    public int  deleteByAccountAndLevel(String accountId,String level)
    {
        // Both values must be non-empty, or nothing is deleted and 0 is returned; level is bound
        // as text.
        if(!StringUtil.empty(accountId)&&!StringUtil.empty(level)) {
            int count = DbAccess.getInstance().deleteWhere("dbn_publicAccountMenu", "menu_accountid=? and menu_level=?", new String[]{accountId + "",level});
            return count;
        }else {
            return 0;
        }
    }
    protected ContentValues buildContentValues(publicAccountMenuModel info) {
        // menu_id is left out, so updates through these values never change it. The twelve columns
        // are the same ones the REPLACE statement names.
        ContentValues values=new ContentValues();

        values.put("menu_menuid",info.menu_menuid);
        values.put("menu_menufid",info.menu_menufid);
        values.put("menu_accountid",info.menu_accountid);
        values.put("menu_name",info.menu_name);
        values.put("menu_ico",info.menu_ico);
        values.put("menu_type",info.menu_type);
        values.put("menu_command_name",info.menu_command_name);
        values.put("menu_command_value",info.menu_command_value);
        values.put("menu_notes",info.menu_notes);
        values.put("menu_orders",info.menu_orders);
        values.put("menu_isenable",info.menu_isenable);
        values.put("menu_level",info.menu_level);


        return values;
    }
    public List<publicAccountMenuModel> queryByAccountAndLevel(String accountid, int Level)
    {
        List<publicAccountMenuModel> arrLive=new ArrayList();
        // An empty account id returns an empty list without querying.
        if (StringUtil.empty(accountid)) return arrLive;
        final  String strColumns=columns;
        String strTable="dbn_publicAccountMenu";

        String whereClause="menu_accountid=? and menu_level=? ";
        String orderBy=" order by menu_id asc  ";
        // For example ("a1", 2) selects the listed columns where menu_accountid=? and
        // menu_level=?, with args {"a1", "2"}, sorted by ascending menu_id. The int level is bound
        // as its decimal text.
        String sql="select "+strColumns+" from "+strTable+" where "+whereClause+orderBy;
        arrLive= DbAccess.getInstance().queryList(new DbAccess.RowMapper<publicAccountMenuModel>() {
            @Override
            public publicAccountMenuModel mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }

            public publicAccountMenuModel fromCursor(Cursor cursor) {
                return buildFromCursor(cursor);
            }
        }, sql, new String[]{accountid + "", Level + ""});
        return arrLive;
    }
    public List<publicAccountMenuModel> queryByAccountFidAndLevel(String accountid,String account_menufid, int Level) {
        List<publicAccountMenuModel> arrLive=new ArrayList();
        if (StringUtil.empty(accountid)) return arrLive;
        final  String strColumns=columns;
        String strTable="dbn_publicAccountMenu";

        // Same as queryByAccountAndLevel but also limited to the children of one parent
        // menu_menufid, for example args {"a1", "m5", "3"}.
        String whereClause="menu_accountid=? and menu_menufid=?   and menu_level=?  ";
        String orderBy=" order by menu_id asc  ";
        String sql="select "+strColumns+" from "+strTable+" where "+whereClause+orderBy;
        arrLive= DbAccess.getInstance().queryList(new DbAccess.RowMapper<publicAccountMenuModel>() {
                                                      @Override
                                                      public publicAccountMenuModel mapRow(Cursor cursor) {
                                                          return fromCursor(cursor);
                                                      }

                                                      public publicAccountMenuModel fromCursor(Cursor cursor) {
                                                          return buildFromCursor(cursor);
                                                      }
                                                  }, sql,
                new String[]{accountid + "",account_menufid, Level +""});
        return arrLive;
    }

    /**
     * 统计某个企业号拥有的三级菜单项目数量
     */
    public int countByAccount(String accountid)
    {
        // Level 3 is fixed in the SQL, so only the account's third-level items are counted.
        String sql="select count(*)  from dbn_publicAccountMenu  where menu_accountid=?  and menu_level=3 ";
        return  DbAccess.getInstance().queryInt(sql, new String[]{accountid + ""});
    }
    /**
     * 多条件查询，如果条件为空可以传递 ""
     */
    public List<publicAccountMenuModel> queryWhere(String strField,String[]strFieldValueList,String order){
        List<publicAccountMenuModel> arrLive=new ArrayList();

        // Builds select * with an optional where clause and an optional descending order.
        // strFieldValueList must supply one value for each ? in strField.
        String sql="select * from dbn_publicAccountMenu "+(strField.equals("")?"":" where  "+strField)+(order.equals("")?"":" order by  "+ order +" desc");


        arrLive=DbAccess.getInstance().queryList(new DbAccess.RowMapper<publicAccountMenuModel>() {
            @Override
            public publicAccountMenuModel mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }

            public publicAccountMenuModel fromCursor(Cursor cursor) {
                return buildFromCursor(cursor);
            }
        }, sql,strFieldValueList);
        return arrLive;
    }
    /**
     * 通过menuid查询是否已存在
     */
    public  Boolean existsByMenuId(String menu_menuid) {
        Boolean flag = false;
        String strfield="menu_menuid=?";
        String[]strfieldvaluelist={menu_menuid+""};
        // The empty order argument skips sorting; one or more matching rows make the result true.
        List<publicAccountMenuModel> arr = queryWhere(strfield,strfieldvaluelist,"");
        if(arr.size() > 0){
            flag = true;
        }
        return flag;
    }

    protected publicAccountMenuModel buildFromCursor(Cursor cursor) {
        publicAccountMenuModel info= new publicAccountMenuModel();

        // Each getColumnIndex lookup needs that column in the result, which holds for select * and
        // for the columns list.
        info.setmenu_id(cursor.getInt(cursor.getColumnIndex("menu_id")));
        info.setmenu_menuid(cursor.getString(cursor.getColumnIndex("menu_menuid")));
        info.setmenu_menufid(cursor.getString(cursor.getColumnIndex("menu_menufid")));
        info.setmenu_accountid(cursor.getString(cursor.getColumnIndex("menu_accountid")));
        info.setmenu_name(cursor.getString(cursor.getColumnIndex("menu_name")));
        info.setmenu_ico(cursor.getString(cursor.getColumnIndex("menu_ico")));
        info.setmenu_type(cursor.getString(cursor.getColumnIndex("menu_type")));
        info.setmenu_command_name(cursor.getString(cursor.getColumnIndex("menu_command_name")));
        info.setmenu_command_value(cursor.getString(cursor.getColumnIndex("menu_command_value")));
        info.setmenu_notes(cursor.getString(cursor.getColumnIndex("menu_notes")));
        info.setmenu_orders(cursor.getInt(cursor.getColumnIndex("menu_orders")));
        info.setmenu_isenable(cursor.getInt(cursor.getColumnIndex("menu_isenable")));
        info.setmenu_level(cursor.getInt(cursor.getColumnIndex("menu_level")));

        return info;
    }

    public boolean replaceMenus(final List<publicAccountMenuModel> menulist, final String accountid){
        // With an empty database name this returns false before the transaction starts.
        if (Utils.getDataBaseName().equals("")) return  false;
        boolean result = DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {

            public void run(SQLiteDatabase database) {
                // A null list skips both the delete and the writes, so the account's existing
                // menus are kept.
                if (menulist != null) {
                    // The account's old menus are removed first, so entries missing from the new
                    // list do not remain. deleteByAccountId does nothing when accountid is empty.
                    deleteByAccountId(accountid);
                    for (publicAccountMenuModel model : menulist) {
                        // Every model is written with the same REPLACE statement. When a row
                        // breaks a uniqueness constraint, SQLite deletes the old row and inserts
                        // the new one.
                        database.execSQL(buildReplaceSql(), buildReplaceArgs(model));
                    }
                }
            }
        });
        return result;
    }
    private String buildReplaceSql(){
        // Twelve placeholders, in the same order as the values from buildReplaceArgs; changing
        // either list means changing the other.
        String  sql="Replace  INTO "+
                " dbn_publicAccountMenu ("+
                "menu_menuid,"+
                "menu_menufid,"+
                "menu_accountid,"+
                "menu_name,"+
                "menu_ico,"+
                "menu_type,"+
                "menu_command_name,"+
                "menu_command_value,"+
                "menu_notes,"+
                "menu_orders,"+
                "menu_isenable,"+
                "menu_level"+
                ") "+
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";
        return sql;
    }
    // Text values are bound as String.valueOf(...) so a missing value is stored as "null", as before.
    private Object[] buildReplaceArgs(publicAccountMenuModel model){
        // Positions must follow buildReplaceSql: the nine text fields first, then menu_orders,
        // menu_isenable and menu_level as numbers.
        return new Object[]{
                String.valueOf(model.menu_menuid),
                String.valueOf(model.menu_menufid),
                String.valueOf(model.menu_accountid),
                String.valueOf(model.menu_name),
                String.valueOf(model.menu_ico),
                String.valueOf(model.menu_type),
                String.valueOf(model.menu_command_name),
                String.valueOf(model.menu_command_value),
                String.valueOf(model.menu_notes),
                model.menu_orders,
                model.menu_isenable,
                model.menu_level
        };
    }
    /**
     * Runs the same steps as replaceMenus; only the order of the parameters differs.
     */
    public boolean replaceMenusByAccount(final String accountid, final List<publicAccountMenuModel> menulist){
        if (Utils.getDataBaseName().equals("")) return  false;
        boolean result = DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {

            public void run(SQLiteDatabase database) {
                if (menulist != null) {
                    deleteByAccountId(accountid);
                    for (publicAccountMenuModel model : menulist) {
                        database.execSQL(buildReplaceSql(), buildReplaceArgs(model));
                    }
                }
            }
        });
        return result;
    }

}
