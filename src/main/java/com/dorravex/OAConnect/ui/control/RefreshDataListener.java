package com.dorravex.OAConnect.ui.control;

/**
 * 下拉刷新时加载数据（如聊天记录的上一页）
 */
public interface RefreshDataListener {
    void onRefreshData();
}
