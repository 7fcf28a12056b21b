/*
 * Describes the recognition URL kinds: each has a code, a name, a path prefix and a type string
 * used together to pick a server endpoint.
 */
package com.dorravex.OAConnect.data;

public enum OrcUrlInterfaceEnum {
    otherURL(0,"otherURL","",""),
    personURL(1,"personURL","/ocr/","person"),
    publicURL(2,"publicURL","/ocr/","public"),
    groupURL(3,"groupURL","/qr/","group");

    private int _value;
    private String _urltype;
    private String _name;
    private String _type;

    /**
     * The constants pass their name second and the path prefix third, so the order differs from
     * the order the fields are declared in.
     */
    OrcUrlInterfaceEnum(int value, String name, String urlType, String type) {
        this._value = value;
        this._name = name;
        this._urltype = urlType;
        this._type = type;
    }

    public int getValue() {
        return _value;
    }

    public String getName() {
        return _name;
    }

    public String getURLType() {
        return _urltype;
    }

    public String getType() {
        return _type;
    }


    /**
     * Looks up a constant by code, e.g. 3 gives groupURL with prefix "/qr/" and type "group"; an
     * unknown code gives null.
     */
    public static OrcUrlInterfaceEnum setOrcUrlInterfaceEnum(int type) {
        for (OrcUrlInterfaceEnum c : OrcUrlInterfaceEnum.values()) {
            if (c.getValue() == type) {
                return c;
            }
        }
        return null;
    }
}
