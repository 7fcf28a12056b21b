/*
 * Single-method callback that ListBaseAdapter stores for its subclasses.
 */
package com.dorravex.OAConnect.base.adapter;

/**
 * 适配器行内点击回调：行位置和该行的数据。
 */
public interface IAdapterClickListener {
    void onAdapterClick(int position, Object o);
}
