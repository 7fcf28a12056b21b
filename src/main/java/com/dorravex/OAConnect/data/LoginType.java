/*
 * Lists the login methods and parses them from their constant names.
 */
package com.dorravex.OAConnect.data;

public enum LoginType {
    /**普通登录**/
    NORMAL,
    /**快速登录**/
    QUICK,
    /**微信登录**/
    WX,
    /**QQ登录**/
    QQ;


    /**
     * Matching is exact and case-sensitive, e.g. "WX" gives WX; "wx", null or any unknown text
     * gives NORMAL.
     */
    public static LoginType getEnum(String logintype) {
        LoginType type = LoginType.NORMAL;
        LoginType[] types = LoginType.values();
        for (LoginType ld : types) {
            if (ld.toString().equals(logintype)) {
                type = ld;
                break;
            }
        }
        return type;
    }
}
