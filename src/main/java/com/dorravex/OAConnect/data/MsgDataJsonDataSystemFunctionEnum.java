/*
 * System function types for message data, each paired with an integer value and parsed from that
 * value written as text. The values are not contiguous: 8 has no constant.
 */
package com.dorravex.OAConnect.data;

public enum MsgDataJsonDataSystemFunctionEnum {
    /**关注公公帐号成功之后推送的欢迎通知**/
    notice("notice", 1),

    praises("praises", 2),

    /**关注企业为员工成功之后推送的加精**/
    jing("jing", 3),

    /**
     * The constants without a description comment carry values 2, 4, 5 and 6.
     */
    dian("dian", 4),

    praises2("praises2", 5),

    qiandao("qiandao", 6),

    /**升级通知**/
    upgrade("upgrade", 7),

    /**群认证通知**/
    groupAuth("groupAuth", 9),

    /**组织认证通知**/
    organizationAuth("organizationAuth", 10);

    String name = "";
    int value = 0;

    MsgDataJsonDataSystemFunctionEnum(String name, int vl) {
        this.name = name;
        this.value = vl;
    }

    ;

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares the value written in decimal, e.g. "9" gives groupAuth and "10" gives
     * organizationAuth; "8", a constant name such as "upgrade", or null all fall back to notice.
     */
    public static MsgDataJsonDataSystemFunctionEnum getEnum(String logintype) {
        MsgDataJsonDataSystemFunctionEnum mdjdsfe = MsgDataJsonDataSystemFunctionEnum.notice;
        MsgDataJsonDataSystemFunctionEnum[] MsgDataJsonEnumList = MsgDataJsonDataSystemFunctionEnum.values();
        for (MsgDataJsonDataSystemFunctionEnum ld : MsgDataJsonEnumList) {
            if ((ld.getValue() + "").equals(logintype)) {
                mdjdsfe = ld;
                break;
            }
        }
        return mdjdsfe;
    }
}
