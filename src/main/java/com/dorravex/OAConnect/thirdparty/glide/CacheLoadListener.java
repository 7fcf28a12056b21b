/*
 * Single-method callback through which a load's outcome is delivered.
 */
package com.dorravex.OAConnect.thirdparty.glide;

/**
 * Glide 缓存加载回调：加载结束时给出结果（如本地缓存文件路径），失败时为空。
 */
public interface CacheLoadListener<T> {
    void onLoadComplete(T value);
}
