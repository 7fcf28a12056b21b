/*
 * Imports the area table from a bundled JSON asset when the stored version record is missing or
 * older than the version in this class. initAreaData compares versions, clears the old rows, runs
 * importAreaJson inside one database transaction, and saves the new version only after a
 * successful import.
 */
package com.dorravex.OAConnect.data;

import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.db.DbAccess;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.manager.dao.BaseManager;
import com.dorravex.OAConnect.manager.dao.VersionDAO;
import com.dorravex.OAConnect.model.Version_Model;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.FileUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class AreaDataInit extends BaseManager {
    /**
     地址库的版本名称与版本号。
     如果地址库变动，只需删除原有地址，通过指定地址JSON重新导入。
     地址库版本通过这个变量进行判定与区分
     **/
    public final static String AREA_DATA_NAME="AreaData";
    /**
     * Raising this number forces every install with a lower stored version to clear and re-import
     * the area table on its next run.
     */
    public final static int AREA_DATA_VERSION=3;

    public boolean initAreaData(){
        try {
            boolean isUpdate=false;
            Version_Model version_model=null;

            // Only the latest stored record under this name is compared, e.g. a stored 2 gives 2 <
            // 3, which means clear and re-import, while a stored 3 does nothing.
            Version_Model vm = VersionDAO.getInstance().findLatestByName(AREA_DATA_NAME);
            // No stored version means first run: clear any rows, import, then record the current
            // version.
            if(vm==null){
                isUpdate=true;
                AreaManager.create(GlobalApplication.globalContext).deleteAll();
                version_model=new Version_Model();
                version_model.setversion_name(AREA_DATA_NAME);
                version_model.setversion_number(AREA_DATA_VERSION);
            }else{
                // A stored version higher than the current one is also left as it is.
                if(vm.getversion_number()<AREA_DATA_VERSION){
                    isUpdate=true;
                    AreaManager.create(GlobalApplication.globalContext).deleteAll();
                    version_model=new Version_Model();
                    version_model.setversion_name(AREA_DATA_NAME);
                    version_model.setversion_number(AREA_DATA_VERSION);
                }
            }
            MyLogUtil.i(getClassName()+"----AreaDataInitV2--isUpdate:"+isUpdate);
            // The version is saved only when the import reports success, so a failed import leaves
            // the old version and is tried again on the next run.
            if(isUpdate)
            {
                if (importAreaJson()) {
                    VersionDAO.getInstance().save(version_model);
                }
            }
        }catch (Exception ext){
            ext.printStackTrace();
        }
        // Returns true in every case, including failures, so callers cannot tell from the result
        // whether the import ran or worked.
        return true;
    }

    /**
     * 导入地址JSON
     */
    private boolean importAreaJson() {
        // Reads the whole asset into one string before parsing, so the full file is held in
        // memory.
        String json_data = FileUtil.getFileFromAssets(GlobalApplication.globalContext, "data/area.json");
        JsonParser jsonParser = new JsonParser();
        // The cast assumes the top level is a JSON array; anything else throws, and initAreaData
        // catches it.
        final JsonArray jsonArray = (JsonArray) jsonParser.parse(json_data);

        MyLogUtil.i(getClassName()+"===jsonArray.size:"+jsonArray.size());

        return DbAccess.getInstance().runInTransaction(new DbAccess.TransactionCallback() {
            @Override
            public void run(SQLiteDatabase database) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject area_Obj = (JsonObject) jsonArray.get(i);
                    // Each value is spliced in as its JSON text, so strings arrive in double
                    // quotes and numbers as bare digits; a missing key gives null, which
                    // concatenates as the word null. REPLACE overwrites any row that conflicts on
                    // a unique key.
                    String sql = "Replace  INTO  dbn_area (area_id,parent_id,area_code,area_name,area_full_code,axis,rank,latitude,longitude) VALUES ("
                            + area_Obj.get("area_id") + ","
                            + area_Obj.get("parent_id") + ","
                            + area_Obj.get("area_code") + ","
                            + area_Obj.get("area_name") + ","
                            + area_Obj.get("area_full_code") + ","
                            + area_Obj.get("axis") + ","
                            + area_Obj.get("rank") + ","
                            + area_Obj.get("latitude") + ","
                            + area_Obj.get("longitude") + ");";
                    database.execSQL(sql);
                }
            }
        });
    }
}
