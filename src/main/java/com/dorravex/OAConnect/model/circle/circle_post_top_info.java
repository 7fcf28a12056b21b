/*
 * Holds a pinned circle post's id, text and jing flag. Every field has a default ("" or false), so
 * the getters return no null unless a setter passes one.
 */
package com.dorravex.OAConnect.model.circle;

/**
 * 圈子置顶帖
 */
public class circle_post_top_info {
    private String id = "";
    private String content = "";
    private boolean jing = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isJing() {
        return jing;
    }

    public void setJing(boolean jing) {
        this.jing = jing;
    }
}
