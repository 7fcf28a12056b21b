package com.dorravex.OAConnect.data;

/**
 * 数据同步状态 (stored and broadcast as the constant's name).
 */
public enum SynchronousDataStateEnum {
    /** 同步完成 */
    SynchronousDataSuccess,
    /** 需要同步 (local change not yet sent) */
    SynchronousDataUpdate
}
