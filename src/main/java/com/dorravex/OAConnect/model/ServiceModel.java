/*
 * Plain holder of public fields describing one service entry, with no accessors, no defaults
 * beyond Java's zero values, and no serialization support.
 */
package com.dorravex.OAConnect.model;

public class ServiceModel {
    public int id;
    public String serviceId;
    public String serviceName;
    public String serviceIcon;
    public String imgRate;
    public String serviceUrl;
    public int serviceLevel;
    public float serviceVersion;
    public String serviceType;
    public String serviceDesp;
    public boolean isNative;   //是否是本地
    public boolean isLogin;    //是否直接登录
}
