/*
 * Keeps a table of pending synchronisation records, each naming a table, a field, a field value
 * and a state string, in the local database reached through DbAccess. Writes go through
 * buildContentValues and reads come back through cursorToModel, so the column names in those two
 * methods, the select lists and the where clauses must stay in step. The queries order rows by
 * Synchronous_ID descending, so callers see the highest IDs first. The class holds no fields and
 * shares no state.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorravex.OAConnect.data.SynchronousDataStateEnum;
import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.dbn_Synchronous_Model;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SynchronousDAO {
	
	/**
	 * Builds a new instance on each call rather than reusing one; this is harmless because the
	 * object carries no state.
	 */
	public static SynchronousDAO getInstance() {  
		return new SynchronousDAO();
	};
	
	public long insert(dbn_Synchronous_Model SynchronousModel)
	{
		ContentValues initialValues = new ContentValues();
		initialValues = buildContentValues(SynchronousModel);
		// The column map leaves out Synchronous_ID, so the inserted row gets its ID from the
		// database and the value DbAccess.insertReplace reports is returned unchanged.
		long iRet = DbAccess.getInstance().insertReplace("dbn_Synchronous", initialValues); 
		return iRet ;
	}

	public long insertRecord(String strTableName,String strTableField,String strFieldValue,SynchronousDataStateEnum SynchronousState)
	{
		dbn_Synchronous_Model SynchronousModel =new dbn_Synchronous_Model();
		SynchronousModel.setSynchronous_TableName(strTableName);
		SynchronousModel.setSynchronous_TableFeild(strTableField);
		SynchronousModel.setSynchronous_FeildValue(strFieldValue);
		// The state is stored as the enum's toString() text, so findByTableAndState must be passed
		// that same text to match it.
		SynchronousModel.setSynchronous_State(SynchronousState.toString());
		
		return insert(SynchronousModel);
	}
	 
	public long update(dbn_Synchronous_Model entity) {
        int iRet = -1;
        long RowIndex=-1;
        ContentValues initialValues = new ContentValues();

            initialValues = buildContentValues(entity);
            // The ID is not among the written columns, so the row keeps its ID and the where
            // clause alone picks it out.
            iRet = DbAccess.getInstance().updateRows("dbn_Synchronous", initialValues, "Synchronous_ID=" + entity.Synchronous_ID, null);
            // Returns the entity's own ID when at least one row changed, else -1; for example, an
            // entity with ID 7 that updates one row gives 7.
            if (iRet>0) RowIndex=entity.Synchronous_ID;

        return RowIndex;
    }
	
	public void deleteById(int Synchronous_ID) {
		DbAccess.getInstance().deleteByField("dbn_Synchronous", "Synchronous_ID", "" + Synchronous_ID);
	}

	public void deleteAll() { 
		DbAccess.getInstance().execute("delete from dbn_Synchronous");
	}
	
	public int countByFromUser(String strFromUser)
    {
	 	int nCount = 0;
        // An empty user returns 0 without touching the database.
        if (!StringUtil.empty(strFromUser)) 
        {
        	nCount =  DbAccess.getInstance().queryInt("select count(*) from dbn_Synchronous where from=?", new String[] {"" + strFromUser});
        }
         
        return nCount;
    }

	
	/**
	 * Shared by insert and update: it copies four model fields to their same-named columns and
	 * leaves the ID out.
	 */
	private ContentValues buildContentValues(dbn_Synchronous_Model SynchronousModel) {
		ContentValues initialValues = new ContentValues(); 
		initialValues.put("Synchronous_TableName", SynchronousModel.Synchronous_TableName);
		initialValues.put("Synchronous_TableFeild", SynchronousModel.Synchronous_TableFeild);
		initialValues.put("Synchronous_FeildValue", SynchronousModel.Synchronous_FeildValue);
		initialValues.put("Synchronous_State", SynchronousModel.Synchronous_State); 
		return initialValues;
	}
	
	public List<dbn_Synchronous_Model> findAll() {
        List<dbn_Synchronous_Model> ms = new ArrayList<dbn_Synchronous_Model>();
        String strsql = "select Synchronous_ID,Synchronous_TableName,Synchronous_TableFeild,Synchronous_FeildValue,Synchronous_State from dbn_Synchronous order by Synchronous_ID desc ";
        // Each cursor row is turned into a model by cursorToModel, so the select list must include
        // every column that method reads.
        ms = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public dbn_Synchronous_Model toModel(Cursor cursor) {
            	dbn_Synchronous_Model SynchronousModel = cursorToModel(cursor);
                return SynchronousModel;
            }
        }, strsql, null); 
        return ms;
    }
	
	public List<dbn_Synchronous_Model> findByTableAndState(String synchronous_TableName,String synchronous_State) {
        List<dbn_Synchronous_Model> ms = new ArrayList<dbn_Synchronous_Model>();
        String strsql = "select Synchronous_ID,Synchronous_TableName,Synchronous_TableFeild,Synchronous_FeildValue,Synchronous_State from dbn_Synchronous " +
        		"where Synchronous_TableName=? and Synchronous_State=? " +
        		" order by Synchronous_ID desc ";
        ms = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public dbn_Synchronous_Model toModel(Cursor cursor) {
            	dbn_Synchronous_Model SynchronousModel = cursorToModel(cursor);
                return SynchronousModel;
            }
        }, strsql, new String[] {"" + synchronous_TableName,"" + synchronous_State}); 
        return ms;
    }
	
	public int count() {
        int iRet=0;
        String strsql = "";
        strsql = "select count(*)  from dbn_Synchronous ";
        iRet=DbAccess.getInstance().queryInt(strsql, null);
        return iRet;
    }
		
	 /**
	  * The caller supplies a where fragment with ? placeholders, and strFieldValueList fills them
	  * in order; an empty strField drops the where clause, and an empty order drops the sort,
	  * otherwise sorting is descending on that column. The strings are joined directly, so
	  * strField and order must be SQL fragments the caller controls.
	  */
	 public List<dbn_Synchronous_Model> queryWhere(String strField, String[] strFieldValueList, String order) {
		 List<dbn_Synchronous_Model> ms = new ArrayList<>();
		 String strWhere = "";
		 strWhere = strField.equals("") ? "" : " where  " + strField;
		 String strOrder = order.equals("") ? "" : "order by  " + order + " desc";
		 String strsql = "select * from dbn_Synchronous " + strWhere + strOrder;
		 ms = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return toModel(cursor);
			}

			public dbn_Synchronous_Model toModel(Cursor cursor) {
				dbn_Synchronous_Model SynchronousModel = cursorToModel(cursor);
			    return SynchronousModel;
			}
		 }, strsql, strFieldValueList);

		 return ms;
	 }  
	 
	 public Boolean existsById(String Synchronous_ID) {
	       
		 Boolean exists =false;
	        String strfield = "";
	        String strFieldValue = "";
	        strfield = "Synchronous_ID=?";
	        strFieldValue = "" + Synchronous_ID; 

	        String[] strfieldvaluelist = new String[] { strFieldValue };

	        // Any matching row makes the ID count as existing; the descending sort has no effect
	        // on the answer.
	        List<dbn_Synchronous_Model> ms = queryWhere(strfield, strfieldvaluelist, "Synchronous_ID");
	        if (ms.size() > 0)
	        {
	            exists = true;
	        }

	        return exists;
	    }
	 
	 public dbn_Synchronous_Model cursorToModel(Cursor cursor) {
		 dbn_Synchronous_Model SynchronousModel = new dbn_Synchronous_Model();
		
	     // Columns are looked up by name through getColumnIndex, so a query that omits one of
	     // these columns cannot be mapped here.
	     SynchronousModel.setSynchronous_ID(cursor.getInt(cursor.getColumnIndex("Synchronous_ID")));
	     SynchronousModel.setSynchronous_TableName(cursor.getString(cursor.getColumnIndex("Synchronous_TableName")));
	     SynchronousModel.setSynchronous_TableFeild(cursor.getString(cursor.getColumnIndex("Synchronous_TableFeild")));
	     SynchronousModel.setSynchronous_FeildValue(cursor.getString(cursor.getColumnIndex("Synchronous_FeildValue")));
	     SynchronousModel.setSynchronous_State(cursor.getString(cursor.getColumnIndex("Synchronous_State")));
		 
		 return SynchronousModel;
	 }
	
	
}
