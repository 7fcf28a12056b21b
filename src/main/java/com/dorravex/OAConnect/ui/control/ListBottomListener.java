/*
 * Queried by MMPullDownView when a touch ends, unless a bottom view is set.
 */
package com.dorravex.OAConnect.ui.control;

/**
 * 判断列表是否已滚到底部
 */
public interface ListBottomListener {
    boolean isListAtBottom();
}
