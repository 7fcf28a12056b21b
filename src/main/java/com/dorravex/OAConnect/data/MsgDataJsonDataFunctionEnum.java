/*
 * Message data functions, each with a name string equal to its constant name and an integer value.
 */
package com.dorravex.OAConnect.data;

public enum MsgDataJsonDataFunctionEnum {
    other("other", 0), Comment("Comment", 1);
    /**
     * Fields have package access, so code in this package can change them on a shared constant.
     */
    String name = "";
    int value = 0;

    MsgDataJsonDataFunctionEnum(String name, int value) {
        this.name = name;
        this.value = value;
    }

    ;

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares with the constant name, e.g. "Comment" gives Comment; "comment" or an unknown name
     * gives null.
     */
    public static MsgDataJsonDataFunctionEnum getEnum(String logintype) {
        MsgDataJsonDataFunctionEnum mdjdfe = null;
        MsgDataJsonDataFunctionEnum[] MsgDataJsonEnumList = MsgDataJsonDataFunctionEnum.values();
        for (MsgDataJsonDataFunctionEnum ld : MsgDataJsonEnumList) {
            if (ld.toString().equals(logintype)) {
                mdjdfe = ld;
                break;
            }
        }
        return mdjdfe;
    }

}
