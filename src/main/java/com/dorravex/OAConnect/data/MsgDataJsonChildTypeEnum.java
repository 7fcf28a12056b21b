/*
 * Parses a message child type from its exact constant name.
 */
package com.dorravex.OAConnect.data;

public enum MsgDataJsonChildTypeEnum {
    file, other;

    /**
     * Returns null when nothing matches, e.g. "File" or "" gives null, so callers must check
     * before use.
     */
    public static MsgDataJsonChildTypeEnum getEnum(String logintype) {
        MsgDataJsonChildTypeEnum mdjcte = null;
        MsgDataJsonChildTypeEnum[] MsgDataJsonEnumList = MsgDataJsonChildTypeEnum.values();
        for (MsgDataJsonChildTypeEnum ld : MsgDataJsonEnumList) {
            if (ld.toString().equals(logintype)) {
                mdjcte = ld;
                break;
            }
        }
        return mdjcte;
    }
}
