/*
 * Maps integer codes to short mark labels, with code 0 as the empty mark.
 */
package com.dorravex.OAConnect.data;

import java.io.Serializable;

public enum AccountMarkEnum implements Serializable {
    isNull(0, ""),
    renmen(1, "热"),
    xin(2, "新"),
    tuijian(3, "荐"),
    ceshi(4, "测");

    private int _value;
    private String _name;

    AccountMarkEnum(int value, String name) {
        this._value = value;
        this._name = name;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Returns the first constant whose code matches, so 3 gives tuijian; an unknown code such as 9
     * gives null, which callers must handle.
     */
    public static AccountMarkEnum setAccountMark(int type) {
        for (AccountMarkEnum c : AccountMarkEnum.values()) {
            if (c.getValue() == type) {
                return c;
            }
        }
        return null;
    }
}
