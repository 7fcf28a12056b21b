package com.dorravex.OAConnect.model.map;

/**
 * 导航方式列表项。icon is a drawable resource id; btn_txt the download hint shown when the map app is
 * not installed ("" when it is); key names the map app ("gaode", "baidu").
 */
public class MapNavigationListModel {
    private int icon;
    private String title;
    private String btn_txt;
    private String key;

    public MapNavigationListModel(int icon, String title, String btn_txt, String key) {
        this.icon = icon;
        this.title = title;
        this.btn_txt = btn_txt;
        this.key = key;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getBtn_txt() {
        return btn_txt;
    }

    public String getKey() {
        return key;
    }
}
