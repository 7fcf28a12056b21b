/*
 * Holds device phone contacts in one map keyed by phone number. loadAll fills it from
 * PhoneContactsDao, and add and remove calls change it. The single instance is created lazily,
 * with a second check inside a lock on the class. A later contact with the same number replaces
 * the earlier one.
 */
package com.dorravex.OAConnect.manager.cache;

import com.dorravex.OAConnect.manager.cachedb.PhoneContactsDao;
import com.dorravex.OAConnect.model.PhoneContacts_Model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 手机通讯录内存缓存
 */
public class PhoneContactsCache {

	private HashMap<String, PhoneContacts_Model> contactsByNumber;
	private static PhoneContactsCache instance;

	private PhoneContactsCache() {
		contactsByNumber = new HashMap<String, PhoneContacts_Model>();
	}

	public static PhoneContactsCache getInstance() {
		if (instance == null) {
			synchronized (PhoneContactsCache.class) {
				if (instance == null)
					instance = new PhoneContactsCache();
			}
		}
		return instance;
	}

	public void loadAll() {
		// Loads only while the map is empty, so calls after a non-empty load don't query again. An
		// empty result leaves the map empty, so the next call queries again.
		if (contactsByNumber.size() <= 0) {
			List<PhoneContacts_Model> phoneContactsList = PhoneContactsDao
					.getInstance().queryList("", new String[] {}, "");
			for (PhoneContacts_Model model : phoneContactsList) {
				addContact(model);
			}
		}
	}

	public void setContacts(HashMap<String, PhoneContacts_Model> contactsByNumber) {
		this.contactsByNumber = contactsByNumber;
	}

	public HashMap<String, PhoneContacts_Model> getContacts() {
		// Returns the live map, so changes the caller makes to it change the cache.
		return contactsByNumber;
	}

	public PhoneContacts_Model getByNumber(String PhoneNumber) {
		return contactsByNumber.get(PhoneNumber);
	}

	public PhoneContacts_Model getByArchivesId(String ArchivesID) {
		// Scans all values and returns the first match in map iteration order, or null if none
		// matches.
		Iterator<PhoneContacts_Model> iter = contactsByNumber.values()
				.iterator();
		PhoneContacts_Model model;
		while (iter.hasNext()) {
			model = iter.next();
			if (model.getPhoneContacts_ArchivesID().equals(ArchivesID))
				return model;
		}
		return null;
	}

	public boolean addContact(PhoneContacts_Model model) {
		contactsByNumber.put(model.getPhoneContacts_PhoneNumber(), model);
		return true;
	}

	public boolean removeByNumber(String PhoneNumber) {
		contactsByNumber.remove(PhoneNumber);
		return true;
	}

	public void clear() {
		contactsByNumber.clear();
	}

	public boolean containsNumber(String PhoneNumber) {
		return getByNumber(PhoneNumber) != null;
	}

}
