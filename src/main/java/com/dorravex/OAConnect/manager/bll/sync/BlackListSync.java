/*
 * Applies blacklist additions and removals received as a JSON array, parsing with BlackListParser
 * and writing through BlacklistDao. Both methods log the incoming array, return true on success,
 * and return false after printing the stack trace of any exception.
 */
package com.dorravex.OAConnect.manager.bll.sync;

import com.dorravex.OAConnect.manager.dao.BlacklistDao;
import com.dorravex.OAConnect.manager.json.BlackListParser;
import com.dorravex.OAConnect.model.BlackListModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.google.gson.JsonArray;

import java.util.List;

public class BlackListSync {
    static BlackListSync instance;

    public static BlackListSync getInstance() {
        if (instance == null) {
            instance = new BlackListSync();
        }
        return instance;
    }

    /**
     * A null array throws at the log line; the exception is caught and the method returns false.
     */
    public boolean addBlackList(JsonArray jsonArrayAddBlackList) {
        try {
            MyLogUtil.d("jsonArrayAddBlackList:" + jsonArrayAddBlackList.toString());
            List<BlackListModel> BlackListDataList = BlackListParser.getInstance().parse(jsonArrayAddBlackList);
            BlacklistDao.getInstance().replaceAll(BlackListDataList);
            return true;
        } catch (Exception ext) {
            ext.printStackTrace();
            return false;
        }
    }

    public boolean removeBlackList(JsonArray jsonArrayDelBlackList) {
        try {
            MyLogUtil.d("jsonArrayDelBlackList:" + jsonArrayDelBlackList.toString());
            List<BlackListModel> BlackListDataList = BlackListParser.getInstance().parse(jsonArrayDelBlackList);
            // Removals go to deleteAll with the same parsed models that additions pass to
            // replaceAll.
            BlacklistDao.getInstance().deleteAll(BlackListDataList);
            return true;
        } catch (Exception ext) {
            ext.printStackTrace();
            return false;
        }
    }
}
