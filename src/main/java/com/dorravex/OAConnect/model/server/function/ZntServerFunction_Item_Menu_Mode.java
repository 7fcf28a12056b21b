package com.dorravex.OAConnect.model.server.function;

import java.io.Serializable;

/**
 * 地图功能菜单项。icon is an image URL or a built-in key ("list", "server"); url is the page to
 * open, or the category for the built-in entries; isLogin tells whether it needs a logged-in user.
 */
public class ZntServerFunction_Item_Menu_Mode implements Serializable {
    private String title;
    private String icon;
    private String url;
    private boolean isLogin;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }
}
