/*
 * Keeps a JSON catalog of service types in the system config store under one fixed name and
 * rebuilds typed lists from it on demand. saveConfig writes the raw text; getServiceList reloads
 * it into cachedValue on every call and parses the service array into ZntServerTypeModel entries
 * with their items; getItemsByType filters that list by type.
 */
package com.dorravex.OAConnect.manager.bll.server;

import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.model.server.ZntServerTypeItemModel;
import com.dorravex.OAConnect.model.server.ZntServerTypeModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ServiceTypeCache {
    /**
     * Starts empty. loadConfig only overwrites it when a config row exists, so if the row is gone
     * at a later load the previous text is parsed again.
     */
    private String cachedValue = "";

    private static ServiceTypeCache instance;

    private static final String typeKey = "ZntServerTypeItem";

    public static ServiceTypeCache getInstance() {
        if (instance == null) {
            instance = new ServiceTypeCache();
        }
        return instance;
    }

    /**
     * Stores the text as is; nothing is parsed here, so malformed JSON only shows up at the next
     * getServiceList call.
     */
    public void saveConfig(String value) {
        System_Config_Model config_model = new System_Config_Model();
        config_model.setSystem_Name(typeKey);
        config_model.setSystem_Value(value);
        System_ConfigManager.getInstance().save_System_Config(config_model);
    }

    private void loadConfig() {
        System_Config_Model config_model = System_ConfigManager.getInstance().getModel(typeKey);
        if (config_model != null) {
            cachedValue = config_model.getSystem_Value();
        }
    }

    /**
     * Reads the store again on each call, so text saved through saveConfig is used right away.
     * Empty text or a missing service key gives an empty list. Each entry needs title and a
     * numeric type; items is optional.
     */
    public List<ZntServerTypeModel> getServiceList() {
        loadConfig();
        List<ZntServerTypeModel> serviceList = new ArrayList<>();
        if (StringUtil.notEmpty(cachedValue)) {
            JsonParser jsonParser = new JsonParser();
            JsonObject server_obj = (JsonObject) jsonParser.parse(cachedValue);
            if (server_obj.has("service")) {
                JsonArray service_Array = server_obj.getAsJsonArray("service");
                if (service_Array != null && service_Array.size() > 0) {
                    for (int i = 0; i < service_Array.size(); i++) {
                        JsonObject itemObj = (JsonObject) service_Array.get(i);
                        ZntServerTypeModel model = new ZntServerTypeModel();
                        model.setTitle(itemObj.get("title").getAsString());
                        model.setType(itemObj.get("type").getAsInt());
                        if (itemObj.has("items")) {
                            model.setItems(parseItems(itemObj));
                        }
                        serviceList.add(model);
                    }
                }
            }
        }
        return serviceList;
    }

    /**
     * Returns null only when getServiceList gives an empty list. Items of every entry whose type
     * matches are joined in list order, e.g. entries with types 1, 2, 1 queried with 1 give the
     * first entry's items then the third's. If no type matches, the result is an empty list.
     */
    public List<ZntServerTypeItemModel> getItemsByType(int type) {
        List<ZntServerTypeItemModel> serviceItemList = null;
        List<ZntServerTypeModel> serviceList = getServiceList();
        if (serviceList != null && serviceList.size() > 0) {
            serviceItemList = new ArrayList<>();
            for (int i = 0; i < serviceList.size(); i++) {
                MyLogUtil.i("zntserver-list-PopMenu-QueryItems-getType:" + serviceList.get(i).getType() + "===" + type);
                if (serviceList.get(i).getType() == type) {
                    serviceItemList.addAll(serviceList.get(i).getItems());
                }
            }

        }
        return serviceItemList;
    }

    /**
     * Called only after the caller checked has("items"). Each item must carry id, label, title and
     * priceUnit; price is not read here.
     */
    private List<ZntServerTypeItemModel> parseItems(JsonObject ParentObj) {
        List<ZntServerTypeItemModel> serviceItemList = new ArrayList<>();
        if (ParentObj != null) {
            JsonArray service_Array = ParentObj.getAsJsonArray("items");
            for (int i = 0; i < service_Array.size(); i++) {
                JsonObject itemObj = (JsonObject) service_Array.get(i);
                ZntServerTypeItemModel model = new ZntServerTypeItemModel();
                model.setId(itemObj.get("id").getAsString());
                model.setLabel(itemObj.get("label").getAsString());
                model.setTitle(itemObj.get("title").getAsString());
                model.setPriceUnit(itemObj.get("priceUnit").getAsString());
                serviceItemList.add(model);
            }
        }
        return serviceItemList;
    }

}
