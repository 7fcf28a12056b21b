package com.dorravex.OAConnect.data;

/**
 * 图片地址来源: the server url of a message's image or its local file path.
 */
public enum ImagePathSource {
    net,
    path
}
