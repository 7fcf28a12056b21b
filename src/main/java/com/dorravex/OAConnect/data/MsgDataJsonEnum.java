/*
 * Message data kinds, parsed from their exact constant names.
 */
package com.dorravex.OAConnect.data;

public enum MsgDataJsonEnum {
    /***公告**/
    notice,
    /**无跳转，只展示内容**/
    push,
    /**名片**/
    card,
    /**转发**/
    forwarding,
    /**跳转到一个H5界面，推荐优先使用**/
    html,
    /**系统**/
    system,
    /**系统消息的公告**/
    system_notice,
    /**系统消息的赞-不呈现**/
    system_praises,
    /**推荐人脉，兴趣匹配**/
    recommend_contact_interest;

    /**
     * Returns null for an unknown name, e.g. "system_notice" gives system_notice but "SYSTEM"
     * gives null.
     */
    public static MsgDataJsonEnum getEnum(String logintype) {
        MsgDataJsonEnum mjd = null;
        MsgDataJsonEnum[] MsgDataJsonEnumList = MsgDataJsonEnum.values();
        for (MsgDataJsonEnum ld : MsgDataJsonEnumList) {
            if (ld.toString().equals(logintype)) {
                mjd = ld;
                break;
            }
        }
        return mjd;
    }
}
