/*
 * Maps public-account JSON from the server into PublicAccountModel objects and builds the JSON of
 * a share message. Single replies go through parse, which reads the account with
 * parseAccountObject and, for a followed account, hands menuList to PublicAccountMenuParser and
 * stores the result through PublicAccountMenuDao. List replies go through parseList, and
 * parseAccounts(array, isService) adds a default service flag on top of it. Each alias method just
 * forwards to one of these, and the shared instance holds the login configuration read when it was
 * first created.
 */
package com.dorravex.OAConnect.manager.json;

import com.dorravex.OAConnect.data.AccountMarkEnum;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountMenuDao;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.SharePublicAccountModel;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析公共号（"publicAccount" 对象及各公共号列表），并生成公共号分享的消息 JSON。
 * Keys of an account: accountId, name, headIcon, mainIcon, manager, contact, type, intro, state
 * (1 followed, 2 not), notes, isForce, jid, isEnable, createDate, mark, order, clickNumber,
 * attachMenu, adviseUrl, messageUrl, serviceUrl, isService, isHidden, py, attentionCount,
 * isCanFocus. A missing key keeps the model's default.
 */
public class PublicAccountParser {
    /**
     * Created lazily by getInstance; the constructor stays public, so other instances with their
     * own LoginConfig can exist beside it.
     */
    private static PublicAccountParser instance = null;
    /**
     * Only passed on to PublicAccountMenuParser when menus are stored.
     */
    private LoginConfig loginConfig;

    public static PublicAccountParser getInstance() {
        if (instance == null) {
            // LoginConfigStore.load() runs only on this first call; later calls return the same
            // instance with the config captured here.
            instance = new PublicAccountParser(LoginConfigStore.load());
        }
        return instance;
    }

    public PublicAccountParser(LoginConfig loginConfig) {
        this.loginConfig = loginConfig;
    }

    /**
     * The account of a "publicAccount" reply. When it is followed (state 1), menuList becomes its
     * stored menus; an account that is not followed keeps no menus.
     */
    public PublicAccountModel parse(JsonObject publicObj, JsonArray menuList) {
        PublicAccountModel model = parseAccountObject(publicObj);
        // Menus are stored only when all three hold: a menu array was sent, state is 1, and the
        // account id is non-empty; otherwise no DAO call is made.
        if (menuList != null && model.account_state == 1 && model.account_accountid.length() > 0) {
            // A fresh menu parser is built per call, using the application-wide context.
            PublicAccountMenuParser menuParser = new PublicAccountMenuParser(loginConfig, GlobalApplication.globalContext);
            // The DAO receives the flattened list with submenus right after their parents; an
            // empty menuList passes an empty list.
            PublicAccountMenuDao.getInstance().replaceMenusByAccount(model.account_accountid,
                    menuParser.parseMenus(menuList, model.account_accountid));
        }
        return model;
    }

    public PublicAccountModel parseAccount(JsonObject publicObj, JsonArray menuList) {
        return parse(publicObj, menuList);
    }

    public PublicAccountModel parseModel(JsonObject publicObj, JsonArray menuList) {
        return parse(publicObj, menuList);
    }

    /**
     * A list of accounts (search results, recommendations). A null array gives an empty list.
     */
    public List<PublicAccountModel> parseList(JsonArray array) {
        List<PublicAccountModel> list = new ArrayList<PublicAccountModel>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.size(); i++) {
            JsonElement element = array.get(i);
            if (element.isJsonPrimitive()) {
                // removal lists may give only the account id
                PublicAccountModel model = new PublicAccountModel();
                model.setaccount_accountid(element.getAsString());
                list.add(model);
            } else {
                // Non-primitive entries must be objects; getAsJsonObject throws on a nested array
                // or a JSON null, so one such entry fails the whole list.
                list.add(parseAccountObject(element.getAsJsonObject()));
            }
        }
        return list;
    }

    public List<PublicAccountModel> parseAccountList(JsonArray array) {
        return parseList(array);
    }

    public List<PublicAccountModel> parseAccounts(JsonArray array) {
        return parseList(array);
    }

    /**
     * Accounts of a sync list; isService (0 followed public accounts, 1 service accounts) is set
     * on every account the entry does not mark itself.
     */
    public List<PublicAccountModel> parseAccounts(JsonArray array, int isService) {
        // parseList adds exactly one model per array element, so index i in list and array refer
        // to the same entry; a null array gives an empty list and the loop never touches array.
        // Example: [{"accountId":"a","isService":1},"b"] with isService 0 leaves "a" at 1 and sets
        // "b" to 0.
        List<PublicAccountModel> list = parseList(array);
        for (int i = 0; i < list.size(); i++) {
            JsonElement element = array.get(i);
            // A primitive entry has no object to carry the flag, so it always takes the default.
            if (!element.isJsonObject() || !element.getAsJsonObject().has("isService")) {
                list.get(i).setAccount_isService(isService);
            }
        }
        return list;
    }

    /**
     * The chat message that shares a page or an article:
     * {"type":"forwarding","data":{"title","content","imgurl","url"}}.
     */
    public String toJson(SharePublicAccountModel shareModel) {
        // nullToEmpty keeps each of the four data fields a string; e.g. a title "A" with nothing
        // else set gives
        // {"type":"forwarding","data":{"title":"A","content":"","imgurl":"","url":""}}.
        JsonObject data = new JsonObject();
        data.addProperty("title", nullToEmpty(shareModel.gettitle()));
        data.addProperty("content", nullToEmpty(shareModel.getcontent()));
        data.addProperty("imgurl", nullToEmpty(shareModel.getimgurl()));
        data.addProperty("url", nullToEmpty(shareModel.geturl()));
        JsonObject json = new JsonObject();
        json.addProperty("type", "forwarding");
        json.add("data", data);
        return json.toString();
    }

    public String buildShareJson(SharePublicAccountModel shareModel) {
        return toJson(shareModel);
    }

    private PublicAccountModel parseAccountObject(JsonObject obj) {
        PublicAccountModel model = new PublicAccountModel();
        if (obj == null) {
            return model;
        }
        // Each getString or getInt call passes the model's current field as the default, so a
        // missing or JSON-null key leaves the value the PublicAccountModel constructor set.
        model.account_accountid = getString(obj, "accountId", model.account_accountid);
        model.account_name = getString(obj, "name", model.account_name);
        model.account_headICO = getString(obj, "headIcon", model.account_headICO);
        model.account_mainico = getString(obj, "mainIcon", model.account_mainico);
        model.account_manager = getString(obj, "manager", model.account_manager);
        model.account_contact = getString(obj, "contact", model.account_contact);
        model.account_type = getString(obj, "type", model.account_type);
        model.account_intro = getString(obj, "intro", model.account_intro);
        // state decides in parse whether menus are stored; getInt throws if the value is not
        // numeric.
        model.account_state = getInt(obj, "state", model.account_state);
        model.account_notes = getString(obj, "notes", model.account_notes);
        model.account_isforce = getString(obj, "isForce", model.account_isforce);
        model.account_JID = getString(obj, "jid", model.account_JID);
        model.account_isEnable = getInt(obj, "isEnable", model.account_isEnable);
        // createDate and mark are read directly rather than through the helpers: createDate as a
        // long, mark as an int that AccountMarkEnum.setAccountMark turns into the stored mark.
        if (obj.has("createDate") && !obj.get("createDate").isJsonNull())
            model.account_createDate = obj.get("createDate").getAsLong();
        if (obj.has("mark") && !obj.get("mark").isJsonNull())
            model.account_mark = AccountMarkEnum.setAccountMark(obj.get("mark").getAsInt());
        model.account_order = getInt(obj, "order", model.account_order);
        model.account_clickNumber = getInt(obj, "clickNumber", model.account_clickNumber);
        model.account_attachMenu = getString(obj, "attachMenu", model.account_attachMenu);
        model.account_adviseUrl = getString(obj, "adviseUrl", model.account_adviseUrl);
        model.account_messageUrl = getString(obj, "messageUrl", model.account_messageUrl);
        model.account_serviceUrl = getString(obj, "serviceUrl", model.account_serviceUrl);
        // A value here wins over the default that parseAccounts(array, isService) would otherwise
        // apply.
        model.account_isService = getInt(obj, "isService", model.account_isService);
        model.account_isHidden = getString(obj, "isHidden", model.account_isHidden);
        model.account_py = getString(obj, "py", model.account_py);
        model.account_attentionCount = getString(obj, "attentionCount", model.account_attentionCount);
        model.account_isCanFocus = getString(obj, "isCanFocus", model.account_isCanFocus);
        return model;
    }

    private String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private String getString(JsonObject obj, String key, String defValue) {
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? defValue : element.getAsString();
    }

    /**
     * getAsInt also accepts a numeric string such as "1", because Gson's primitive parses it.
     */
    private int getInt(JsonObject obj, String key, int defValue) {
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? defValue : element.getAsInt();
    }
}
