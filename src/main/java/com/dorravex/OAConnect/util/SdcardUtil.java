/*
 * Reports whether external storage is currently mounted with read and write access.
 */
package com.dorravex.OAConnect.util;

import android.os.Environment;

/**
 * sdcard操作类
 */
public class SdcardUtil {


    public static boolean checkCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
