/*
 * Persists two circle sync timestamps as named rows through System_ConfigManager, one for the
 * circle list and one for the circle trends list. Setters skip empty values, getters return an
 * empty string when no row exists, and only the trends timestamp can be cleared.
 */
package com.dorravex.OAConnect.manager.bll.circle;

import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.System.System_ConfigManager;

/**
 * 功能介绍：圈子同步时间保存
 */
public class CircleTimerConfig {

    static CircleTimerConfig instance;
    String circleListKey = "CircleListTimer";
    String circleTrendsListKey = "CircleTrendsListTimer";

    public static CircleTimerConfig getInstance() {
        if (instance == null) {
            instance = new CircleTimerConfig();
        }

        return instance;
    }

    private void saveSetting(String name, String value) {
        System_Config_Model model = new System_Config_Model();
        model.setSystem_Name(name);
        model.setSystem_Value(value);
        System_ConfigManager.getInstance().save_System_Config(model);
    }

    private String loadSetting(String name) {
        System_Config_Model model = System_ConfigManager.getInstance().getModel(name);

        // With no stored row, callers get "" rather than null.
        if(model != null)
            return model.getSystem_Value();
        else
            return  "";
    }

    public void setCircleListTimer(String value) {
        // An empty value is ignored so a stored timestamp is never overwritten with blank; a null
        // value throws NullPointerException here.
        if (value.equals("")) {
            return;
        }
        saveSetting(circleListKey, value);
    }

    public String getCircleListTimer() {
        return loadSetting(circleListKey);
    }

    public void setCircleTrendsListTimer(String value) {
        if (value.equals("")) {
            return;
        }
        saveSetting(circleTrendsListKey, value);
    }

    public String getCircleTrendsListTimer() {
        return loadSetting(circleTrendsListKey);
    }

    public void clearCircleTrendsListTimer() {
        System_ConfigManager.getInstance().delSystem_Name(circleTrendsListKey);
    }

}
