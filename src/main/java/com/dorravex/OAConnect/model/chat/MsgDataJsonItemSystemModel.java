/*
 * Models one system-notification item of a JSON message body. It holds an id, a function kind, an
 * anonymous flag, an archive id, a head icon, an article title and a notification image path.
 * Accessors are direct except getHead_icon, which substitutes "test" for an empty icon or for
 * anonymous items.
 */
package com.dorravex.OAConnect.model.chat;

import com.dorravex.OAConnect.data.MsgDataJsonDataSystemFunctionEnum;
import com.dorravex.OAConnect.util.StringUtil;

public class MsgDataJsonItemSystemModel extends MsgDataJsonItemBaseModel {
    private String id = "";
    /**
     * Left null until set; its getter has no fallback.
     */
    public MsgDataJsonDataSystemFunctionEnum function;
    private String anonymous = "";
    private String archive_id = "";
    private String head_icon = "";
    private String article_title = "";
    private String notifytImagePath = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MsgDataJsonDataSystemFunctionEnum getFunction() {
        return function;
    }

    public void setFunction(MsgDataJsonDataSystemFunctionEnum function) {
        this.function = function;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public String getArchive_id() {
        return archive_id;
    }

    public void setArchive_id(String archive_id) {
        this.archive_id = archive_id;
    }

    public String getHead_icon() {
        // Resolves in order: an empty head_icon gives "test"; otherwise anonymous equal to "1"
        // gives "test"; otherwise the stored icon. For example, head_icon "a.png" with anonymous
        // "1" gives "test", and with anonymous "0" gives "a.png". anonymous must be non-null when
        // head_icon is non-empty, because equals is called on it.
        return StringUtil.empty(head_icon) ? "test" : anonymous.equals("1") ? "test" : head_icon;
    }

    public void setHead_icon(String head_icon) {
        this.head_icon = head_icon;
    }

    public String getArticle_title() {
        return article_title;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public String getNotifytImagePath() {
        return notifytImagePath;
    }

    public void setNotifytImagePath(String notifytImagePath) {
        this.notifytImagePath = notifytImagePath;
    }
}
