package com.dorravex.OAConnect.model;

/**
 * 弹出菜单项。type, command and value are handed to MenuCommandListener.OnClick with the title when
 * the item is tapped; icon is a drawable resource id.
 */
public class AbstractPopMenuModel {
    public String type;
    public String command;
    public String value;
    public String title;
    public int icon;

    public AbstractPopMenuModel(String type, String command, String value, String title, int icon) {
        this.type = type;
        this.command = command;
        this.value = value;
        this.title = title;
        this.icon = icon;
    }
}
