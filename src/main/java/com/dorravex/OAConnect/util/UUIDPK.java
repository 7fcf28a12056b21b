package com.dorravex.OAConnect.util;

import java.util.UUID;

/**
 * 主键: a random UUID without dashes.
 */
public class UUIDPK {

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
