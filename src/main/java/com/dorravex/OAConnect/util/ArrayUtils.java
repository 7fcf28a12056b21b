/*
 * Checks that a list is non-null and holds at least one element.
 */
package com.dorravex.OAConnect.util;

import java.util.List;

/**
 * 集合判断
 */
public class ArrayUtils {

    public static boolean arrayLisIstNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
