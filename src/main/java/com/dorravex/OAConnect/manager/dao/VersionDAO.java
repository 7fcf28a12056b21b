/*
 * Stores version numbers keyed by a version name in the dbn_version table, as one shared lazily
 * created instance that also plugs into BaseTableDao through toContentValues, fromCursor and
 * getPrimaryKeyColumn. saveVersionNumber strips the server host from the type and calls save,
 * which chooses between insert and updateByName according to existsByName. getVersionNumber reads
 * the number back through findLatestByName, taking the row with the highest version_id. Several
 * paths first check Utils.getDataBaseName() and skip database work when it returns an empty name.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.model.Version_Model;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class VersionDAO extends BaseTableDao {

	/**
	 * Adapts the base class's untyped write hook to buildContentValues; any entity that is not a
	 * Version_Model fails the cast.
	 */
	@Override
	public ContentValues toContentValues(Object entity) {
		return buildContentValues((Version_Model) entity);
	}

	@Override
	protected Object fromCursor(Cursor cursor) {
		return cursorToModel(cursor);
	}

	public VersionDAO() {
		// The table name given here is the one BaseTableDao works with; the methods below name
		// dbn_version directly.
		super("dbn_version");
	}
	
    @Override
    public String getPrimaryKeyColumn() {
	    return "version_id";
    }
    
	private static VersionDAO instance = null;

	/**
	 * Created on first use and reused afterwards; nothing here guards against two threads creating
	 * it at the same moment.
	 */
	public static VersionDAO getInstance() {
		if (instance == null) {
			instance = new VersionDAO();
		}
		return instance;
	}
	 public long save(Version_Model Version_model)
	    {
	    	// With no database name it returns 0 and neither looks up nor writes anything.
	    	if (Utils.getDataBaseName().equals(""))return 0;
	        if (!existsByName(Version_model.version_name))
	        {
	            return insert(Version_model);
	        }
	        else
	        {
	            // An existing name only gets its number rewritten, because updateByName drops
	            // version_isNew, so a flag set earlier by updateIsNewByName is kept.
	            return  updateByName(Version_model.version_name, Version_model.version_number);
	        }

	    }
	
	 public long insert(Version_Model Version_model)
	    {
	 	if (Utils.getDataBaseName().equals(""))return 0;
	        ContentValues initialValues = new ContentValues();
	        initialValues =buildContentValues(Version_model);
	        return DbAccess.getInstance().insertReplace("dbn_version", initialValues);

	    }

	 public long updateById(Version_Model Version_model) {
	        int iRet = -1;
	        long RowIndex=-1;
	        ContentValues initialValues = new ContentValues();
	        try {
	            initialValues = buildContentValues(Version_model);
	            // All three value columns are written, including version_isNew, so a null flag on
	            // the model replaces the stored one; the result is the model's version_id on
	            // success or -1 when no row matched or an exception was caught.
	            iRet = DbAccess.getInstance().updateRows("dbn_version", initialValues, "version_id=" + Version_model.version_id, null);
	            if (iRet>0) RowIndex=Version_model.version_id;
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }

	        return RowIndex;
	 }

	 public long updateByName(String Version_Name, long Version_Number) {
	        int iRet = -1;
	        long RowIndex=-1;
	        ContentValues initialValues = new ContentValues();
	        try {
	            Version_Model Version_model = new Version_Model(); 
	            Version_model.version_name = Version_Name;
	            Version_model.version_number = Version_Number;

	            initialValues = buildContentValues(Version_model);
	            // Removing the flag limits the write to version_name and version_number.
	            initialValues.remove("version_isNew");
	            iRet = DbAccess.getInstance().updateRows("dbn_version", initialValues, "version_name=?", new String[] {"" + Version_model.version_name});
	            // Success gives 0, not a row ID, and failure gives -1, so callers must compare
	            // against -1 rather than test for a positive value.
	            if (iRet>0) RowIndex=0L;
	        } catch (Exception ex) {
	            MyLogUtil.e("------------->CustomerDAL_Add_Ex=" + ex.toString());
	        }

	        return RowIndex;
	 }

	 public long updateIsNewByName(String Version_Name,String Version_isNew) {
	        int iRet = -1;
	        long RowIndex=-1;
	        ContentValues initialValues = new ContentValues();
	        try {
	            Version_Model Version_model = new Version_Model(); 
	            Version_model.version_name = Version_Name;
	            Version_model.version_isNew = Version_isNew;

	            initialValues = buildContentValues(Version_model);
	            // The mirror of updateByName: only version_name and version_isNew are written, and
	            // the same 0 and -1 results apply.
	            initialValues.remove("version_number");
	            iRet = DbAccess.getInstance().updateRows("dbn_version", initialValues, "version_name=?", new String[] {"" + Version_model.version_name});
	            if (iRet>0) RowIndex=0L;
	        } catch (Exception ex) {
	            MyLogUtil.e("------------->CustomerDAL_Add_Ex=" + ex.toString());
	        }

	        return RowIndex;
	 }

	 public void deleteById(String id) {
		    DbAccess.getInstance().deleteByField("dbn_version", "version_id", id);  
		    }

	 public int deleteByName(String Version_Name)
	    {
		 	int nCount = 0;
	        // An empty name returns 0 without issuing a delete; otherwise the number of rows that
	        // deleteWhere reports is returned.
	        if (!StringUtil.empty(Version_Name)) 
	        {
	        	nCount =  DbAccess.getInstance().deleteWhere("dbn_version", "version_name=?", new String[] {"" + Version_Name});
	        }
	         
	        return nCount;
	    }
	 
	  public int resetVersionNumber(String Version_Name) {
	        int RowIndex = -1;

	        ContentValues initialValues = new ContentValues();
	        try {
	            // -1 marks the number as reset; the method returns 1 when at least one row with
	            // that name changed and -1 otherwise, including when an exception is caught.
	            initialValues.put("version_number", -1);
	            if (DbAccess.getInstance().updateRows("dbn_version", initialValues, "version_name=?", new String[] {"" + Version_Name}) > 0) RowIndex = 1;
	        } catch (Exception ex) {
	            MyLogUtil.e("------------->CustomerDAL_Add_Ex=" + ex.toString());
	        }

	        return RowIndex;
	    }
	/**
	 * Writes name, number and flag under their column names; version_id is never written, so
	 * updateById keys on it without changing it.
	 */
	public ContentValues buildContentValues(Version_Model Version_Model) {
		ContentValues initialValues = new ContentValues(); 
		initialValues.put("version_name", Version_Model.version_name); 
		initialValues.put("version_number", Version_Model.version_number); 
		initialValues.put("version_isNew", Version_Model.version_isNew); 
		return initialValues;
	}

	protected Version_Model cursorToModel(Cursor cursor) {
		Version_Model Version_Model = new Version_Model();

	    // The number is read with getInt here, while the mappers inside findLatestByName and
	    // findAllByName read it with getLong.
	    Version_Model.setversion_id(cursor.getInt(cursor.getColumnIndex("version_id")));
	    Version_Model.setversion_name( cursor.getString(cursor.getColumnIndex("version_name")));
	    Version_Model.setversion_number( cursor.getInt(cursor.getColumnIndex("version_number")));
	    Version_Model.setversion_isNew(cursor.getString(cursor.getColumnIndex("version_isNew")));
		return Version_Model;
	}

	 public List<Version_Model> findPageByName(String Version_Name, int mPageIndex, int mPageSize) {
	        String strsql = "";
	        strsql = "select version_id,version_name,version_number,version_isNew from dbn_version where version_name=? order by msg_time desc " +
				"limit ? , ? ";
	        if (!StringUtil.empty(Version_Name))
	        { 
	            int startIndex=0;
	            // Pages start at 1: page 3 with a size of 20 gives an offset of (3 - 1) * 20 = 40,
	            // which is bound with the size to the two limit placeholders as strings.
	            startIndex = (mPageIndex - 1) * mPageSize;
	            
	            List<Version_Model> ms = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
	                @Override
	                public Object mapRow(Cursor cursor) {
	                    return toModel(cursor);
	                }

	                public Version_Model toModel(Cursor cursor) {
	                	Version_Model Version_Model = cursorToModel(cursor);
	                    return Version_Model;
	                }
	            }, strsql,new String[] {"" + Version_Name, "" + startIndex, "" + mPageSize});

	         return ms;
	        }
	        else return null;
	    }
	 
	 public Version_Model findLatestByName(String Version_Name) {
	        Version_Model Version_Model = null;
	        String strsql = "";
	        strsql = "select version_id,version_name,version_number,version_isNew from dbn_version where version_name=? order by version_id desc  ";
	        if (!StringUtil.empty(Version_Name))
	        { 
	            if (Utils.getDataBaseName().equals("")) {
					Version_Model sVersion_Model =new Version_Model();
					sVersion_Model.setversion_number(0);
				}
	            List<Version_Model> ms = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
	                @Override
	                public Object mapRow(Cursor cursor) {
	                    return toModel(cursor);
	                }

	                public Version_Model toModel(Cursor cursor) {
	                	Version_Model Version_Model = new Version_Model();

	                    Version_Model.setversion_id(cursor.getInt(cursor.getColumnIndex("version_id")));
	                    Version_Model.setversion_name( cursor.getString(cursor.getColumnIndex("version_name")));
	                    // getLong keeps the full long value that save stores in version_number.
	                    Version_Model.setversion_number( cursor.getLong(cursor.getColumnIndex("version_number")));
	                    Version_Model.setversion_isNew(cursor.getString(cursor.getColumnIndex("version_isNew")));
	                    return Version_Model;
	                }
	            }, strsql,new String[] {"" + Version_Name});

	            // Rows come back highest version_id first, so the first one is the newest row for
	            // the name; when no row matches, or the name is empty, null is returned.
	            if (ms.size() > 0) {
	            	Version_Model = ms.get(0);
	            }
	        }

	        return Version_Model;
	    }

	 public List<Version_Model> findAllByName(String Version_Name) {
	        List<Version_Model> ms = null;
	        String strsql = "";
	        strsql = "select version_id,version_name,version_number,version_isNew from dbn_version where version_name=? order by version_id desc  ";
	        if (Utils.getDataBaseName().equals("")) {
				Version_Model sVersion_Model =new Version_Model();
				sVersion_Model.setversion_number(0);
			}
	        if (!StringUtil.empty(Version_Name))
	        { 
	            ms = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
	                @Override
	                public Object mapRow(Cursor cursor) {
	                    return toModel(cursor);
	                }

	                public Version_Model toModel(Cursor cursor) {
	                	Version_Model Version_Model = new Version_Model();

	                    Version_Model.setversion_id(cursor.getInt(cursor.getColumnIndex("version_id")));
	                    Version_Model.setversion_name( cursor.getString(cursor.getColumnIndex("version_name")));
	                    Version_Model.setversion_number( cursor.getLong(cursor.getColumnIndex("version_number")));
	                    Version_Model.setversion_isNew(cursor.getString(cursor.getColumnIndex("version_isNew")));
	                    return Version_Model;
	                }
	            }, strsql,new String[] {"" + Version_Name});

	            // Callers receive null, never an empty list, both when the name is empty and when
	            // nothing matches.
	            if (ms.size()<=0)ms=null;
	        }

	        return ms;
	    }

	 public List<Version_Model> queryWhere(String strField, String[] strFieldValueList, String order) {
		 List<Version_Model> ms = new ArrayList<Version_Model>();
		 String strWhere = "";
		 strWhere = strField.equals("") ? "" : " where  " + strField;
		 String strOrder = order.equals("") ? "" : "order by  " + order + " desc";
		 String strsql = "select * from dbn_version " + strWhere + strOrder;
		 // With no database name an empty list is returned before any query, so existsByName
		 // reports false in that case.
		 if (Utils.getDataBaseName().equals("")) {
			return ms;
		 }
		 ms = DbAccess.getInstance().queryList(new DbAccess.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return toModel(cursor);
			}

			public Version_Model toModel(Cursor cursor) {
				Version_Model Version_Model = cursorToModel(cursor);
			    return Version_Model;
			}
		 }, strsql, strFieldValueList);

		return ms;
	 }  
	 
	 public Boolean existsByName(String Version_Name) {
	       
		 Boolean exists =false;
	        String strfield = "";
	        String strFieldValue = "";
	        strfield = "version_name=?";
	        strFieldValue = "" + Version_Name; 
	        String[] strfieldvaluelist = new String[] { strFieldValue };

	        // An empty order string means no order by clause is added, since only the presence of
	        // a row matters here.
	        List<Version_Model> ms = queryWhere(strfield, strfieldvaluelist, "");
	        if (ms.size() > 0)
	        {
	            exists = true;
	        }

	        return exists;
	    }
	 
    public void saveVersionNumber(String versionType,long versionNumber){
        Version_Model version = new Version_Model();
        // The server host is removed from the type before saving, so a type made of the host
        // followed by a path is stored under the path alone; lookups must therefore use that
        // stripped name.
        version.version_name = versionType.replace(ApiConfig.imServerHost, "");
        version.version_number = versionNumber;
        // Goes through the shared instance and save, so the row is inserted or updated by name and
        // nothing is written when the database name is empty.
        VersionDAO.getInstance().save(version);
    }

    /**
     * 根据版本名称,获取最新的版本编号
     */
    public String getVersionNumber(String versionType){
        // "-1" is returned when no row matches the name or when the lookup throws; otherwise the
        // stored number is returned as text.
        String verion = "-1";
        try {
            Version_Model version = VersionDAO.getInstance().findLatestByName(versionType);
            if(version != null){
                verion = "" + version.getversion_number();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verion;
    }
}
