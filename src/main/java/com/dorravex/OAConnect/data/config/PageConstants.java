package com.dorravex.OAConnect.data.config;

/**
 * 页面标签常量类。
 */
public class PageConstants {
    /** 页面标签 */
    public static final String pageTag = "page_tag";
}
