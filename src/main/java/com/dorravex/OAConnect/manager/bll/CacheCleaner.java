/*
 * Empties three in-memory caches, phone contacts, chat message lists and contacts, through one
 * static call that the logout flow makes.
 */
package com.dorravex.OAConnect.manager.bll;

import com.dorravex.OAConnect.manager.cache.ChatMessageListCache;
import com.dorravex.OAConnect.manager.cache.ContactsCache;
import com.dorravex.OAConnect.manager.cache.PhoneContactsCache;

public class CacheCleaner {

    public static void clearCaches() {

        PhoneContactsCache.getInstance().clear();
        ChatMessageListCache.getInstance().clearAll();
        ContactsCache.getInstance().clear();
    }
}
