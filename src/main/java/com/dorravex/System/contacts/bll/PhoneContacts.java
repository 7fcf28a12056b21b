/*
 * Reads every phone row of the system address book and maps each phone number, reduced to digits,
 * to its contact. The singleton keeps no state; each getContacts call queries again and returns a
 * new map. The query uses the application-wide context, so it does not depend on any screen.
 */
package com.dorravex.System.contacts.bll;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.System.contacts.model.ContactInfo;

import java.util.HashMap;

/**
 * 手机通讯录 through the ContentResolver (READ_CONTACTS).
 */
public class PhoneContacts {

    private static PhoneContacts instance;

    public static synchronized PhoneContacts getInstance() {
        if (instance == null) {
            instance = new PhoneContacts();
        }
        return instance;
    }

    /**
     * Every phone number of the address book, as digits only (a leading 86 country code of a
     * mobile number dropped), with its contact. A number listed twice keeps the first name.
     */
    public HashMap<String, ContactInfo> getContacts() {
        HashMap<String, ContactInfo> contacts = new HashMap<>();
        ContentResolver resolver = GlobalApplication.globalContext.getContentResolver();
        Cursor c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        // A null cursor, for example when the provider cannot be reached, gives an empty map.
        if (c == null) {
            return contacts;
        }
        try {
            while (c.moveToNext()) {
                String name = c.getString(0);
                String number = normalize(c.getString(1));
                // Empty numbers are skipped, and the first row seen for a number wins; a contact
                // without a name is listed under its number.
                if (number.length() > 0 && !contacts.containsKey(number)) {
                    contacts.put(number, new ContactInfo(name == null ? number : name, number));
                }
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            c.close();
        }
        return contacts;
    }

    private static String normalize(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[^0-9]", "");
        // For example, "+86 139-0000-1111" becomes "8613900001111", which has 13 digits and starts
        // with 861, so it is cut to "13900001111"; other numbers keep all their digits.
        if (digits.length() == 13 && digits.startsWith("861")) {
            digits = digits.substring(2);
        }
        return digits;
    }
}
