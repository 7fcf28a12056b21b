/*
 * Base type for request models, adding two public string fields, r and v.
 */
package com.dorravex.OAConnect.model.base;

/**
 * 请求类 基类
 */
public class RequestBaseModel extends BaseModel {

    public String r;
    public String v;
}
