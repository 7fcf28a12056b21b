/*
 * Mirrors the device address book into a local phone contact table and cache, and reports which
 * numbers are new. syncPhoneContacts reads the address book keyed by phone number and drops local
 * rows whose numbers have disappeared via removeStaleContacts. It then saves the unsynced numbers
 * and returns them joined by commas. The address book version and a count of added names are
 * stored separately, in VersionDAO and ShareUtilUser.
 */
package com.dorravex.OAConnect.manager.bll;

import com.dorravex.OAConnect.manager.cache.PhoneContactsCache;
import com.dorravex.OAConnect.manager.dao.VersionDAO;
import com.dorravex.OAConnect.manager.cachedb.PhoneContactsDao;
import com.dorravex.OAConnect.model.PhoneContacts_Model;
import com.dorravex.OAConnect.model.Version_Model;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.System.contacts.bll.PhoneContacts;
import com.dorravex.System.contacts.model.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * 手机联系人管理
 */
public class PhoneContactsManager {


    /**
     * 同步完成回调
     */
    public interface SyncCallback {
        /**
         * Invoked by syncPhoneContacts when a pass finds no new numbers to send.
         */
        void onSyncFinished();
    }

    public interface ContactClickListener {
        void onClick();
    }


    /*****************************
     * fields
     ****************************/
    private ContactClickListener listener;

    private SyncCallback callback;

    private static PhoneContactsManager instance;


    private PhoneContactsManager() {
        //no-op
    }


    public static PhoneContactsManager getInstance() {

        if (instance == null) {
            // Locks on the cache class, so creation here shares a monitor with any other code
            // synchronizing on PhoneContactsCache.
            synchronized (PhoneContactsCache.class) {
                if (instance == null) {
                    instance = new PhoneContactsManager();
                }
            }
        }
        return instance;

    }

    public void setListener(ContactClickListener listener) {
        this.listener = listener;
    }


    /**
     * 根据姓名或电话号码查找联系人
     */
    public List<PhoneContacts_Model> searchPhoneContacts(String value) {

        // Matches anywhere in the name or number: value 138 becomes %138%; percent or underscore
        // in the value act as wildcards.
        String pattern = "%" + value + "%";
        return PhoneContactsDao.getInstance().queryList("PhoneContracts_Name like ? or PhoneContracts_PhoneNumber like ?", new String[]{pattern, pattern}, "");
    }


    /**
     * 同步手机联系人到服务器
     */
    public String syncPhoneContacts() {
        try {
            String phonelist = "";
            HashMap<String, String> PhoneContactsMap = new HashMap<String, String>();
            HashMap<String, ContactInfo> ContactsMap = PhoneContacts.getInstance().getContacts();

            // An empty or missing address book deletes every local row and returns an empty
            // string.
            if (ContactsMap == null || ContactsMap.size() == 0) {
                PhoneContactsDao.getInstance().deleteAll();
                return phonelist;
            }

            /*
            1、我的联系人列表中存在，本地通讯录中已经删除的通讯录，删除我的联系人列表
            2、不存在的，添加到我的联系人列表
            2.1、我的联系人列表中存在，通讯录存在
             */


            // 1、我的联系人列表中存在，本地通讯录中已经删除的通讯录，删除我的联系人列表
            removeStaleContacts(ContactsMap);

            // Keys are phone numbers; numbers already marked synced are skipped.
            for (String key : ContactsMap.keySet()) {
                //判断原先已存在的不同步，新增的进行同步
                if (PhoneContactsDao.getInstance().isSyncedByPhone(key)) {
                    continue;
                }
                ContactInfo info = ContactsMap.get(key);

                if (info != null) {
                    // Every new number with info is recorded with its name for saving, including
                    // the user's own.
                    PhoneContactsMap.put(key, info.getName());
                    // A comma is appended whenever the list is already non-empty; the logged-in
                    // user's own mobile number is then left out of the list.
                    if (!phonelist.trim().equals("")) {
                        phonelist += ",";
                    }

                    if (!key.equals(com.dorravex.OAConnect.manager.dao.LoginConfigStore.load().getLoginUserInfo().getmobilePhone())) {
                        phonelist += key;
                    }
                }
            }


            // When there are new numbers, the cache is reloaded, the name map saved and the list
            // returned. Otherwise the callback, if set, is told the sync finished.
            if (phonelist.trim().length() > 0) {

                PhoneContactsCache.getInstance().loadAll();

                PhoneContactsDao.getInstance().saveContacts(PhoneContactsMap);
                return phonelist;
            } else {
                if (callback != null) {
                    callback.onSyncFinished();
                }
            }

        } catch (Exception ext) {
            ext.printStackTrace();
        }
        // Reached when nothing was new or an exception was caught and printed.
        return "";
    }


    /**
     * 删除本地通讯录中已不存在的联系人
     */

    public void removeStaleContacts(HashMap<String, ContactInfo> phoneContactsMap) {

        // Walks a copy of the cached map's numbers, not the database, as removeByNumber changes the
        // map. Numbers absent from the address book are removed from both.
        HashMap<String, PhoneContacts_Model> ContactsMap = PhoneContactsCache.getInstance().getContacts();

        for (String key : new ArrayList<String>(ContactsMap.keySet())) {

            if (phoneContactsMap.get(key) == null) {
                PhoneContactsDao.getInstance().deleteByPhoneNumber(key);
                PhoneContactsCache.getInstance().removeByNumber(key);
            }
        }

    }


    /**
     * 获取通讯录在版本*
     */
    public String getPhoneContactsVersion() {
        // Reads the latest row named PhoneContractsVersion and returns its number as text, or -1
        // when there is none.
        Version_Model version_model = VersionDAO.getInstance()


                .findLatestByName("PhoneContractsVersion");
        if (version_model != null) {
            return version_model.getversion_number() + "";
        }
        return "-1";
    }


    /**
     * 设置通讯录在版本*
     */
    public void setPhoneContactsVersion(Long versionNumber) {
        Version_Model version_model = new Version_Model();
        // Written under the same name the getter reads.
        version_model.setversion_name("PhoneContractsVersion");
        version_model.setversion_number(versionNumber);
        VersionDAO.getInstance().


                save(version_model);
    }


    /**
     * 记录新添加的名称数量
     */
    public void setAddNameCount(int phone_add_number) {
        // Kept in ShareUtilUser; getAddNameCount returns 0 until something is stored.
        ShareUtilUser.setInt("PhoneContractsAddName", phone_add_number);
    }


    /**
     * 添加名称数量*
     */
    public int getAddNameCount() {
        int in = ShareUtilUser.getInt("PhoneContractsAddName", 0);
        return in;
    }


}
