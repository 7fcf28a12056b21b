package com.dorravex.OAConnect.manager.json;

import android.content.Context;

import com.dorravex.OAConnect.manager.dao.PublicAccountMenuDao;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.publicAccountMenuModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析公共号菜单（"menulist"）。A first-level menu may carry its submenus under "children"; they
 * are flattened into one list, each submenu with its parent's menuId as menuFid and the next
 * level. Keys of a menu: menuId, menuFid, name, icon, type, commandName, commandValue, notes,
 * orders, isEnable, level.
 */
public class PublicAccountMenuParser {
    private LoginConfig loginConfig;
    private Context context;

    public PublicAccountMenuParser(LoginConfig loginConfig, Context context) {
        this.loginConfig = loginConfig;
        this.context = context;
    }

    /**
     * The account's menus in reply order, every submenu right after its parent. A null array gives
     * an empty list.
     */
    public List<publicAccountMenuModel> parseMenus(JsonArray menuArray, String accountid) {
        List<publicAccountMenuModel> menus = new ArrayList<publicAccountMenuModel>();
        addMenus(menus, menuArray, accountid, "", 0);
        return menus;
    }

    /**
     * Same as parseMenus.
     */
    public List<publicAccountMenuModel> buildMenus(JsonArray menuArray, String accountid) {
        return parseMenus(menuArray, accountid);
    }

    /**
     * A menu message: {"accountId":..., "menulist":[...]}. The account's stored menus are replaced
     * by the new ones; content that does not parse changes nothing.
     */
    public void parseMenu(String content) {
        try {
            JsonObject obj = new JsonParser().parse(content).getAsJsonObject();
            String accountid = obj.get("accountId").getAsString();
            JsonArray menuArray = obj.has("menulist") ? obj.getAsJsonArray("menulist") : new JsonArray();
            PublicAccountMenuDao.getInstance().replaceMenusByAccount(accountid, parseMenus(menuArray, accountid));
        } catch (Exception e) {
            MyLogUtil.e("PublicAccountMenuParser-parseMenu:" + e.toString());
        }
    }

    private void addMenus(List<publicAccountMenuModel> menus, JsonArray menuArray, String accountid, String fid, int level) {
        if (menuArray == null) {
            return;
        }
        for (int i = 0; i < menuArray.size(); i++) {
            JsonObject obj = menuArray.get(i).getAsJsonObject();
            publicAccountMenuModel model = new publicAccountMenuModel();
            model.setmenu_accountid(accountid);
            model.setmenu_menuid(getString(obj, "menuId", ""));
            model.setmenu_menufid(getString(obj, "menuFid", fid));
            model.setmenu_name(getString(obj, "name", ""));
            model.setmenu_ico(getString(obj, "icon", ""));
            model.setmenu_type(getString(obj, "type", ""));
            model.setmenu_command_name(getString(obj, "commandName", ""));
            model.setmenu_command_value(getString(obj, "commandValue", ""));
            model.setmenu_notes(getString(obj, "notes", ""));
            model.setmenu_orders(getInt(obj, "orders", i));
            model.setmenu_isenable(getInt(obj, "isEnable", 1));
            model.setmenu_level(getInt(obj, "level", level));
            menus.add(model);
            if (obj.has("children") && obj.get("children").isJsonArray()) {
                addMenus(menus, obj.getAsJsonArray("children"), accountid, model.menu_menuid, model.menu_level + 1);
            }
        }
    }

    private String getString(JsonObject obj, String key, String defValue) {
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? defValue : element.getAsString();
    }

    private int getInt(JsonObject obj, String key, int defValue) {
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? defValue : element.getAsInt();
    }
}
