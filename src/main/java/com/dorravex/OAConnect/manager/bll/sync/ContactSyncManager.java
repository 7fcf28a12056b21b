/*
 * Applies server lists of added and removed contacts to the local contacts cache. Both methods
 * parse the JSON array into Contacts_Model objects with ContactParser, then hand the list to
 * ContactsDao. Additions go to replaceAll and removals to deleteByArchiveIds. Any exception is
 * caught and reported as false instead of being thrown. getInstance hands out one shared instance,
 * which loads the login configuration once when it is built.
 */
package com.dorravex.OAConnect.manager.bll.sync;

import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.json.ContactParser;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.google.gson.JsonArray;

import java.util.List;

/**
 * Description: 联系人通讯录更新
 */
public class ContactSyncManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    static ContactSyncManager instance = null;
    public LoginConfig loginConfig;

    public static ContactSyncManager getInstance() {
        if (instance == null) {
            instance = new ContactSyncManager();
        }
        return instance;
    }

    public ContactSyncManager() {
        loginConfig = LoginConfigStore.load();
    }

    /**
     * Returns true only if parsing and replaceAll both finish without throwing. On failure it logs
     * the exception through MyLogUtil and returns false.
     */
    public boolean addUsers(JsonArray jsonArrayAddUserList) {
        try {
            MyLogUtil.d("--------------addUserList----start----");
            ContactParser parser = new ContactParser();
            List<Contacts_Model> ModelList = parser.parseContactElements(jsonArrayAddUserList);
            ContactsDao.getInstance().replaceAll(ModelList);
            MyLogUtil.d("--------------addUserList----end----");

        } catch (Exception e1) {
            e1.printStackTrace();
            MyLogUtil.d("--------------addUserList--------EX:" + e1.toString() + "-------");
            return false;
        }
        return true;
    }

    /**
     * Uses the same parse as addUsers, but passes the models to deleteByArchiveIds. A failure
     * returns false and only prints the stack trace.
     */
    public boolean deleteUsers(JsonArray jsonArrayDelUserList) {

        try {
            ContactParser parser = new ContactParser();
            List<Contacts_Model> ModelList = parser.parseContactElements(jsonArrayDelUserList);
            ContactsDao.getInstance().deleteByArchiveIds(ModelList);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
