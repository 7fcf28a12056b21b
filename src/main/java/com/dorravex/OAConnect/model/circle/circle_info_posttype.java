/*
 * Links a circle id to a post type id, with a numeric id that defaults to 0. The two-argument
 * constructor sets the pair in one step, and each setter returns the object for chaining. No
 * equals or hashCode is defined, so two instances holding the same pair are still distinct.
 */
package com.dorravex.OAConnect.model.circle;

import java.io.Serializable;

/**
 * 圈子的帖子类型
 */
public class circle_info_posttype implements Serializable{
    private int id = 0;
    private String circleid = "";
    private String posttypeid = "";
    
    public circle_info_posttype(){
    	
    }
    
    public circle_info_posttype(String circleid,String posttypeid){
    	this.circleid = circleid;
    	this.posttypeid = posttypeid;
    }

    public int getId() {
        return id;
    }

    public circle_info_posttype setId(int id) {
        this.id = id;
        return this;
    }

    public String getCircleid() {
        return circleid;
    }

    public circle_info_posttype setCircleid(String circleid) {
        this.circleid = circleid;
        return this;
    }

    public String getPosttypeid() {
        return posttypeid;
    }

    public circle_info_posttype setPosttypeid(String posttypeid) {
        this.posttypeid = posttypeid;
        return this;
    }
}
