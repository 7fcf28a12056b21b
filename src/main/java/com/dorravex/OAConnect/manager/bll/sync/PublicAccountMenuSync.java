/*
 * Keeps stored public-account menus in step with server lists of followed and service accounts.
 * Add methods build one PublicAccountMenuParser per call from the saved login config and the
 * global context, parse each entry's menulist, and replace that account's stored menus. Remove
 * methods delete all menus for each accountId. Nothing is returned and no exception is caught, so
 * a malformed entry ends the loop after earlier accounts were already written.
 */
package com.dorravex.OAConnect.manager.bll.sync;

import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountMenuDao;
import com.dorravex.OAConnect.manager.json.PublicAccountMenuParser;
import com.dorravex.OAConnect.model.publicAccountMenuModel;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class PublicAccountMenuSync {
    private static PublicAccountMenuSync instance;

    public static PublicAccountMenuSync getInstance() {
        if (instance == null) {
            instance = new PublicAccountMenuSync();
        }
        return instance;
    }

    /**
     * Null or empty input does nothing. Every entry here must carry both accountId and menulist.
     */
    public void addAttentionMenus(JsonArray jsonArrayAddAttentionAccountList) {
        if (jsonArrayAddAttentionAccountList != null && jsonArrayAddAttentionAccountList.size() > 0) {
            PublicAccountMenuParser parser = new PublicAccountMenuParser(LoginConfigStore.load(), GlobalApplication.globalContext);
            for (int i = 0; i < jsonArrayAddAttentionAccountList.size(); i++) {
                JsonObject jsonObj = jsonArrayAddAttentionAccountList.get(i).getAsJsonObject();
                String accountid = jsonObj.get("accountId").getAsString();
                JsonArray jsonArrayAddAttentionAccountMenuList = jsonObj.getAsJsonArray("menulist");
                List<publicAccountMenuModel> menuList = parser.parseMenus(jsonArrayAddAttentionAccountMenuList, accountid);
                // Replacement is per account, so an account not in this array keeps its stored
                // menus.
                PublicAccountMenuDao.getInstance().replaceMenusByAccount(accountid, menuList);
            }
        }
    }

    /**
     * Deletes by accountId only; any other fields in each entry are ignored.
     */
    public void removeAttentionMenus(JsonArray jsonArrayDelAttentionAccountList) {
        if (jsonArrayDelAttentionAccountList != null && jsonArrayDelAttentionAccountList.size() > 0) {
            for (int i = 0; i < jsonArrayDelAttentionAccountList.size(); i++) {
                String accountid = jsonArrayDelAttentionAccountList.get(i).getAsJsonObject().get("accountId").getAsString();
                PublicAccountMenuDao.getInstance().deleteByAccountId(accountid);
            }
        }
    }

    /**
     * Entries without menulist are skipped and keep their existing menus, e.g. [{accountId: A,
     * menulist: [...]}, {accountId: B}] rewrites only A's menus.
     */
    public void addServiceMenus(JsonArray jsonArrayaddServiceList) {
        if (jsonArrayaddServiceList != null && jsonArrayaddServiceList.size() > 0) {
            PublicAccountMenuParser parser = new PublicAccountMenuParser(LoginConfigStore.load(), GlobalApplication.globalContext);
            for (int i = 0; i < jsonArrayaddServiceList.size(); i++) {
                JsonObject jsonObj = jsonArrayaddServiceList.get(i).getAsJsonObject();
                String accountid = jsonObj.get("accountId").getAsString();
                if (jsonObj.has("menulist")) {
                    JsonArray jsonArrayAddAttentionAccountMenuList = jsonObj.getAsJsonArray("menulist");
                    List<publicAccountMenuModel> menuList = parser.parseMenus(jsonArrayAddAttentionAccountMenuList, accountid);
                    PublicAccountMenuDao.getInstance().replaceMenusByAccount(accountid, menuList);
                }

            }
        }
    }

    /**
     * Runs the same deletion as removeAttentionMenus, since both kinds of account share the
     * by-account menu store.
     */
    public void removeServiceMenus(JsonArray jsonArrayDelServiceList) {
        if (jsonArrayDelServiceList != null && jsonArrayDelServiceList.size() > 0) {
            for (int i = 0; i < jsonArrayDelServiceList.size(); i++) {
                String accountid = jsonArrayDelServiceList.get(i).getAsJsonObject().get("accountId").getAsString();
                PublicAccountMenuDao.getInstance().deleteByAccountId(accountid);
            }
        }
    }
}
