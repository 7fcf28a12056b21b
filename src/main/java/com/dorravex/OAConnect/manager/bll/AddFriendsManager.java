/*
 * Parses server JSON about friends and contacts into models and stores them locally. A list of
 * verified friend entries is written in one bulk save through AddFriendsDao. A single contact
 * reply is parsed by ContactParser and saved through ContactsDao, flagged as joined ("1") by
 * saveJoinedContact or as not joined ("0") by saveContactWithJid. A lazily created shared instance
 * keeps the application context it reads at construction. In both contact methods any parse or
 * save exception is printed and swallowed, so callers get no result either way.
 */
package com.dorravex.OAConnect.manager.bll;

import android.content.Context;

import com.dorravex.OAConnect.manager.dao.AddFriendsDao;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.json.AddFriendsJsonParser;
import com.dorravex.OAConnect.manager.json.ContactParser;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.dbn_AddFriends_Model;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.google.gson.JsonArray;

import java.util.List;

public class AddFriendsManager {
    private final Context context;
    private static AddFriendsManager instance = null;

    public AddFriendsManager() {
        this.context = GlobalApplication.globalContext;
    }

    public static AddFriendsManager getInstance() {
        if (instance == null)
            instance = new AddFriendsManager();
        return instance;
    }

    /**
     * Returns true only when the parser yields at least one model and AddFriendsDao.saveAll
     * reports success. An empty list returns false without calling the DAO, and isRead is passed
     * to the DAO unchanged.
     */
    public boolean saveVerifiedFriends(JsonArray jsonArray,int isRead) {

        List<dbn_AddFriends_Model> modellist = AddFriendsJsonParser.getInstance().parseList(jsonArray);
        MyLogUtil.i("verify-1-modellist-size:" + modellist.size());

        if (modellist != null && modellist.size() > 0) {
            return AddFriendsDao.getInstance().saveAll(modellist,isRead);
        }
        return false;
    }

    public void saveJoinedContact(String jsondata) {
        ContactParser parser = new ContactParser();
        try {
            MyLogUtil.d("AddFriendsManagerBLL-jsondata:" + jsondata);
            Contacts_Model model = parser.parseContactResponse(jsondata);
            if (model != null) {
                model.setIsJoined("1");
                ContactsDao.getInstance().save(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveContactWithJid(String jsondata, String jid) {
        ContactParser parser = new ContactParser();
        try {
            Contacts_Model model = parser.parseContactResponse(jsondata);
            model.setJid(jid);
            MyLogUtil.d("AddFriendsManagerBLL-contacts_jid:" + jid);
            if (model != null) {
                model.setIsJoined("0");
                ContactsDao.getInstance().save(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
