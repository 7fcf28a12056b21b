/*
 * Queried by MMPullDownView during a downward drag to decide whether loading starts.
 */
package com.dorravex.OAConnect.ui.control;

/**
 * 判断列表是否已滚到顶部
 */
public interface ListTopListener {
    boolean isListAtTop();
}
