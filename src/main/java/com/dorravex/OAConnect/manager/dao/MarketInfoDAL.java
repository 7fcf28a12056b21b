/*
 * Keeps info items (image URL, id, title, link URL) in a SQLite table. getAll reads every row
 * through readMarketInfo, and saveAll writes a list in one transaction with REPLACE statements.
 * The single-entity toContentValues returns null, so saveAll's SQL is the only write path shown
 * here.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.MarketInfo;
import com.dorravex.OAConnect.util.Utils;

import java.util.List;

public class MarketInfoDAL extends BaseTableDao{

	private static final String TABLE_NAME = "dbn_Information";

	private static MarketInfoDAL instance = null;

	@Override
	protected ContentValues toContentValues(Object entity) {
		return toContentValues((MarketInfo) entity);
	}
	
	public MarketInfoDAL() {
		super(TABLE_NAME);
	}

	public static MarketInfoDAL getInstance() {
		if (instance == null) {
			instance = new MarketInfoDAL();
		}		
		return instance;
	}
	
	@Override
	public String getPrimaryKeyColumn() {
		return "infoId";
	}

	@Override
	public Object fromCursor(Cursor c) {
		return readMarketInfo(c);
	}
	
    /**
     * Always returns null.
     */
    protected ContentValues toContentValues(MarketInfo MarketInfo) {
        ContentValues values = null;
        
        return values;
    }

    /**
     * Rows come back newest id first. Every stored row is returned.
     */
    public List<MarketInfo> getAll() {
        final List<MarketInfo> MarketInfoList;
        // Sorted on the id column, which saveAll does not write.
        MarketInfoList = DbAccess.getInstance().queryList(
                new DbAccess.RowMapper<MarketInfo>() {
                    @Override
                    public MarketInfo mapRow(Cursor cursor) {
                        return readMarketInfo(cursor);
                    }
                }, "select * from " + tableName + " order by id desc",
                new String[] {});

        return MarketInfoList;
    }

    public MarketInfo readMarketInfo(Cursor c) {
        // The constructor takes imgUrl first and infoId second, an order different from saveAll's
        // column list.
        MarketInfo MarketInfo = new MarketInfo(
				c.getString(c.getColumnIndex("imgUrl")), 
				c.getString(c.getColumnIndex("infoId")), 
				c.getString(c.getColumnIndex("infoTitle")), 
				c.getString(c.getColumnIndex("linkUrl")));
        return MarketInfo;
    }

    /**
     * An empty list or an empty database name returns false. Unlike the label table, nothing is
     * deleted first, so rows not in the list stay stored.
     */
    public boolean saveAll(final List<MarketInfo> marketInfoList) {
        boolean result = false;
        if (marketInfoList.size() > 0) {
            if (!Utils.getDataBaseName().equals("")) {
                DbAccess db = DbAccess.getInstance();
                result = db.runInTransaction(new DbAccess.TransactionCallback() {
                    @Override
                    public void run(SQLiteDatabase database) {
                        for (int i = 0; i < marketInfoList.size(); i++) {
                            MarketInfo info = marketInfoList.get(i);
                            String sql = "Replace "
                                    + " INTO  " + TABLE_NAME
                                    + " (infoId,imgUrl,infoTitle,linkUrl) "
                                    + " VALUES (?,?,?,?);";
                            database.execSQL(sql, new Object[] { info.infoId, info.imgUrl, info.infoTitle, info.linkUrl });
                        }
                    }
                });
            }
        }
        return result;
    }
}
