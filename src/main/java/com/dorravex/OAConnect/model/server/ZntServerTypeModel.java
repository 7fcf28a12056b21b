/*
 * Groups the service items under one service type with a title and an int type code. The items
 * list starts as an empty ArrayList, so it stays non-null unless setItems stores null.
 */
package com.dorravex.OAConnect.model.server;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务类型及其服务项目（服务配置的 service 列表项）
 */
public class ZntServerTypeModel {
    private String title = "";
    private int type;
    private List<ZntServerTypeItemModel> items = new ArrayList<ZntServerTypeItemModel>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the live list, so adding to it changes this model.
     */
    public List<ZntServerTypeItemModel> getItems() {
        return items;
    }

    public void setItems(List<ZntServerTypeItemModel> items) {
        this.items = items;
    }
}
