/*
 * One entry in a service list, with profile, area, time, score and distance. Strings default to ""
 * and score to 0, so a fresh entry has no null fields.
 */
package com.dorravex.OAConnect.model.server;

/**
 * 智能通列表
 *
 */
public class ZntServerListItem {

    public String sid = "";
    /**
     * 头像URL
     */
    public String headIcon = "";
    /**
     * 昵称
     */
    public String nickName = "";
    /**
     * 介绍
     */
    public String desc = "";
    /**
     * 区域
     */
    public String area = "";
    /**
     * 发表时间
     */
    public String datetime = "";
    public String archiveId = "";
    /**
     * 评分
     */
    public float score = 0.0f;
    /**
     * 距离
     */
    public String distance = "";
}
