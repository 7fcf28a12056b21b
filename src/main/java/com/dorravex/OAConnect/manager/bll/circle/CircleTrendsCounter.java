/*
 * Counts circle trend updates by writing values under one name through VersionDAO and reading them
 * back as the sum of every row with that name. Fetching the instance, saving and summing are
 * synchronized.
 */
package com.dorravex.OAConnect.manager.bll.circle;

import com.dorravex.OAConnect.manager.dao.VersionDAO;
import com.dorravex.OAConnect.model.Version_Model;

import java.util.List;

public class CircleTrendsCounter {
    static CircleTrendsCounter instance;
    String trendsNumberKey = "CircleTrendsStateNumber";

    public static synchronized CircleTrendsCounter getInstance() {
        if (instance == null) {
            instance = new CircleTrendsCounter();
        }

        return instance;
    }

    private synchronized void saveVersion(String name, long value) {
        Version_Model model = new Version_Model();
        model.setversion_name(name);
        model.setversion_number(value);
        VersionDAO.getInstance().save(model);
    }

    public void addTrendsNumber(int value) {
        // Zero and negative counts are dropped, so only positive values reach storage.
        if (value > 0) {
            saveVersion(trendsNumberKey, value);
        }
    }

    public synchronized int getTrendsNumber() {
        int number = 0;
        // The total is the sum of all rows found, e.g. rows 3 and 4 give 7; a null list gives 0.
        List<Version_Model> modellist = VersionDAO.getInstance().findAllByName(trendsNumberKey);
        if (modellist != null) {
            for (int i = 0; i < modellist.size(); i++) {
                number += modellist.get(i).getversion_number();
            }
        }
        return number;
    }

    public void clearTrendsNumber() {
        VersionDAO.getInstance().resetVersionNumber(trendsNumberKey);
    }

}
