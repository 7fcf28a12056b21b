/*
 * Holds one suggested contact together with a selection flag, through plain getters and setters.
 * The string fields start as "", so their getters return "" rather than null until a setter stores
 * something else.
 */
package com.dorravex.OAConnect.model;

/**
 * 可能感兴趣的人。id is the local row id; userSelected is the check state in the choose dialog.
 */
public class ContactInterestModel {
    private int id;
    private String userId = "";
    private String userName = "";
    private String userIcon = "";
    /**
     * Starts false, so a new item begins unselected.
     */
    private boolean userSelected = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public boolean isUserSelected() {
        return userSelected;
    }

    public void setUserSelected(boolean userSelected) {
        this.userSelected = userSelected;
    }
}
