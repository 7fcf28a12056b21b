/*
 * Holds the text and image links of an ordinary post. Both image lists start empty and can be read
 * or replaced, while title and content can only be set here.
 */
package com.dorravex.OAConnect.model.circle;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通帖内容：标题、正文和图片（大图与小图按同一下标对应）
 */
public class circle_note_normal_model {
    private String title = "";
    private String content = "";
    private List<String> postImageList = new ArrayList<String>();
    private List<String> smallImageList = new ArrayList<String>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPostImageList() {
        return postImageList;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and accepts null, which the getter then
     * returns instead of an empty list.
     */
    public void setPostImageList(List<String> postImageList) {
        this.postImageList = postImageList;
    }

    public List<String> getSmallImageList() {
        return smallImageList;
    }

    public void setSmallImageList(List<String> smallImageList) {
        this.smallImageList = smallImageList;
    }
}
