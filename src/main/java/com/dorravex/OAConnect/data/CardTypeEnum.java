/*
 * Maps integer codes to card kinds, each with a display name.
 */
package com.dorravex.OAConnect.data;

import java.io.Serializable;

public enum CardTypeEnum implements Serializable {
    user(1, "个人"),
    publicAccount(2, "公共帐号"),
    company(3, "公司");

    private int _value;
    private String _name;

    CardTypeEnum(int value, String name) {
        this._value = value;
        this._name = name;
    }

    public int getValue() {
        return _value;
    }

    public String getName() {
        return _name;
    }

    /**
     * Returns the constant with a matching code, e.g. 2 gives publicAccount; an unknown code gives
     * null.
     */
    public static CardTypeEnum setCardTypeEnum(int type) {
        for (CardTypeEnum c : CardTypeEnum.values()) {
            if (c.getValue() == type) {
                return c;
            }
        }
        return null;
    }
}
