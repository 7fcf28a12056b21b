/*
 * Event carrying one Contacts_Model. The model is set only in the constructor and read through
 * getContacts_Model, since the field is private and has no setter.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import com.dorravex.OAConnect.model.contact.Contacts_Model;

import java.util.Date;

public class ContactsEvent extends MsgEvent {
    private Contacts_Model model;

    public Contacts_Model getContacts_Model() {
        return model;
    }

    public ContactsEvent(String mid, String content, Date datetime, int type, Contacts_Model model) {
        super(mid, content, datetime, type);
        this.model = model;
    }
}
