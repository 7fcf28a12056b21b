package com.dorravex.OAConnect.data;

/**
 * 导航方式: the Baidu or Gaode (AMap) map app, or navigation inside the app on either map.
 */
public enum MapNavigationTypeEnum {
    baidu_external,
    baidu_znt,
    gaode_external,
    gaode_znt
}
