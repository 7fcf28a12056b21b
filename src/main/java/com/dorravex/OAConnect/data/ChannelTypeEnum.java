package com.dorravex.OAConnect.data;

/**
 * 分享渠道: the indexes 0-4 are the channel ids of the share dialog; ALL lets the user choose.
 */
public enum ChannelTypeEnum {
    WX(0),
    WX_CIRCLE(1),
    QQ(2),
    QZONE(3),
    SMS(4),
    ALL(5);

    private int _value;

    ChannelTypeEnum(int value) {
        this._value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * The channel of a page's "channel" number; an unknown number gives ALL.
     */
    public static ChannelTypeEnum getEnum(int value) {
        for (ChannelTypeEnum c : ChannelTypeEnum.values()) {
            if (c.getValue() == value) {
                return c;
            }
        }
        return ALL;
    }
}
