package com.dorravex.OAConnect.model.chat;

import java.io.Serializable;

/**
 * Base of the items in a JSON message's data list: the fields every item kind shares (title,
 * content, url, the time text and the customer id "cid"). They start as "".
 */
public class MsgDataJsonItemBaseModel implements Serializable {
    public String title = "";
    public String content = "";
    public String url = "";
    public String dateTimer = "";
    public String customerId = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDateTimer() {
        return dateTimer;
    }

    public void setDateTimer(String dateTimer) {
        this.dateTimer = dateTimer;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
}
