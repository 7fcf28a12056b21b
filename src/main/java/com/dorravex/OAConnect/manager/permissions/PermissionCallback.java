package com.dorravex.OAConnect.manager.permissions;

/**
 * 运行时权限申请结果
 */
public interface PermissionCallback {
    /**
     * 所申请的权限全部已授予
     */
    void onGranted();

    /**
     * 有权限被拒绝；permission 为第一个被拒绝的权限名
     */
    void onDenied(String permission);
}
