package com.dorravex.OAConnect.model;

/**
 * Plain holder with no defaults, so every field is null until assigned. pres is held as a String,
 * so numeric use needs parsing.
 */
public class WeatherModel {//返回结果VO
    public String url;    //(Type = string ,Remark = 地址云编码，用于表示一些外部调用请求唯一token)
    public String district;//(Type =string,Remark = 区名)
    public String city;   //(Type = string,Remark = 城市名)
    public String tmp;   //(Type = string,Remark = 当前温度)
    public String txt;   //(Type = string,Remark = 天气)
    public String max;   //(Type = string,Remark = 最高气温)
    public String min;   //（Type = string，Remark = 最低气温）
    public String pres; //（Type = int,Remark = 气压）
    public String icon; //（Type = string,Remark = 天气图标）
    public String dir;//(Type = string,Remark =风向)
    public String sc;//( Type = string,Remark = 风力等级 )
    public String background;//( 背景图 )
    public String date;//( Type = string,Remark = 时间 )

}
