/*
 * Immutable holder pairing a contact's name with a phone number; only the name is exposed through
 * a getter.
 */
package com.dorravex.System.contacts.model;

/**
 * 手机通讯录中的一个联系人
 */
public class ContactInfo {

    private final String name;
    private final String phoneNumber;

    public ContactInfo(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }
}
