package com.dorravex.OAConnect.data;

/**
 * @description: 网络状态
 */
public enum NetworkState {
    /**网络可用**/
    available,
    /**网络暂停**/
    suspended,
    /**网络不可用**/
    unavailable;
}
