package com.dorravex.OAConnect.data.config;

/**
 * 常量
 */
public class Constants {
    /** the camera's shot (DeviceUtil.openCamera), the same file as AppKeys.cacheCr */
    public static final String cacheCr = AppKeys.cacheCr;
}
