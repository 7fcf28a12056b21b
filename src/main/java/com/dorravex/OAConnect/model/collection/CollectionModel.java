package com.dorravex.OAConnect.model.collection;

import java.io.Serializable;

/**
 * 收藏model
 */
public class CollectionModel implements Serializable {
    /**
     * The string fields up to data start as "". The fields from text down to path start as null.
     */
    public String collectID = "";//收藏ID
    public String originId = "";//源
    public String originImg = "";//源头像
    public String originName = "";//源昵称
    public String datetime = "";//该收藏产生时间

    public String resourceId = "";//源ID

    public String imgUrl = "";//图标地址
    public String siteUrl = "";//连接地址

    public String content1 = "";//内容1
    public String content2 = "";//内容2

    /**
     * Both ints default to 0 until assigned.
     */
    public int collectType;//收藏类型
    public int tableId;//分表标识

    public String data = "";//数据

    public int msgType;//消息类型
    /**
     * This is an int flag, and it is 0 until set.
     */
    public int isSync;//是否上传至服务端
    public String text;//文本内容
    public String lng;//经度
    public String lat;//纬度
    public String ratio;//时长
    public String size;//尺寸
    public String address;//地址
    public String url;//链接
    public String preImg;//缩略图链接
    public String time;//创建时间
    public String path;//文件本地路径
}
