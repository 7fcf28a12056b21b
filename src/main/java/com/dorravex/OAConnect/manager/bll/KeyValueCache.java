/*
 * Holds process-wide string pairs in a Hashtable behind a lazily created, synchronized singleton.
 * Storing a value that StringUtil.empty accepts removes the key, and get returns "" for a missing
 * key, so an absent key and a removed one look the same.
 */
package com.dorravex.OAConnect.manager.bll;

import com.dorravex.OAConnect.util.StringUtil;

import java.util.Hashtable;

public class KeyValueCache {

    private static KeyValueCache instance = null;

    public static synchronized KeyValueCache getInstance() {
        if (instance == null) {
            instance = new KeyValueCache();
        }
        return instance;
    }

    private Hashtable<String, String> cache = new Hashtable<String, String>();

    /**
     * 值为空时移除该键
     */
    public synchronized void put(String key, String value) {
        if (StringUtil.empty(value)) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }

    }

    public String get(String key) {
        String value = "";
        if (cache.get(key) != null) {
            value = cache.get(key);
        }
        return value;
    }
}
