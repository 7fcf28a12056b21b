/*
 * Caches contact models in two maps, one keyed by JID and one by archive id, both filled from
 * ContactsDao.findAll when an instance is built. A lookup checks its map first and falls back to a
 * single-row DAO query, caching any hit. The maps are static, so all instances share them, and
 * constructing a new ContactsCache replaces both maps and reloads them.
 */
package com.dorravex.OAConnect.manager.cache;

import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 通讯录内存缓存
 */
public class ContactsCache {

	private static HashMap<String, Contacts_Model> byJid;
	private static HashMap<String, Contacts_Model> byArchiveId;
	private static ContactsCache instance = null;

	public ContactsCache() {
		byJid = new HashMap<String, Contacts_Model>();
		byArchiveId = new HashMap<String, Contacts_Model>();
		loadAll();
	}

	public static ContactsCache getInstance() {
		if (instance == null)
			instance = new ContactsCache();
		return instance;
	}

	public void loadAll() {
		try {
			List<Contacts_Model> Contacts_ModelList = ContactsDao.getInstance()
					.findAll();
			// A failure in the loop, including a null list, is caught below, and the entries
			// already added stay in place.
			int size = Contacts_ModelList.size();
			for (int i = 0; i < size; i++) {
				// JIDs pass through StringUtil.Replace_Clent_Source before they become keys, while
				// getByJid looks up its argument exactly as given.
				byJid.put(
						StringUtil.Replace_Clent_Source(Contacts_ModelList
								.get(i).getJid()), Contacts_ModelList.get(i));
				byArchiveId.put(Contacts_ModelList.get(i).getArchiveId(),
						Contacts_ModelList.get(i));
			}

		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}

	/**
	 * 根据JID获得通讯录实体不为空，默认加载到缓存中
	 */
	public Contacts_Model getByJid(String jid) {
		Contacts_Model model = byJid.get(jid);
		if (model == null) {
			model = ContactsDao.getInstance().findByJidExact(jid);
			if (model != null) {
				// putByJid also stores the model under its own archive id, so a later
				// getByArchiveId for it is served from the map with no query.
				putByJid(jid, model);
			}
		}
		return model;
	}

	/**
	 * 根据archiveId获得通讯录实体不为空，默认加载到缓存中
	 */
	public Contacts_Model getByArchiveId(String archiveId) {
		Contacts_Model model = byArchiveId.get(archiveId);
		if (model == null) {
			model = ContactsDao.getInstance().findByArchiveId(archiveId);
			if (model != null) {
				putByArchiveId(archiveId, model);
			}
		}
		return model;
	}

	public int size() {
		// Counts only the JID map.
		return byJid != null ? byJid.size() : 0;
	}

	public void clear() {
		if (byJid != null) {
			byJid.clear();
		}
		if (byArchiveId != null) {
			byArchiveId.clear();
		}
	}

	public void removeByJid(String jid) {
		if (byJid != null) {
			byJid.remove(jid);
		}
	}

	public void removeByArchiveId(String archiveId) {
		if (byArchiveId != null) {
			byArchiveId.remove(archiveId);
		}
	}

	public void putByJid(String jid, Contacts_Model model) {
		if (byJid != null) {
			byJid.put(jid, model);
		}
		if (byArchiveId != null) {
			putByArchiveId(model.getArchiveId(), model);
		}
	}

	public void putByArchiveId(String archiveId, Contacts_Model model) {
		if (byArchiveId != null) {
			byArchiveId.put(archiveId, model);
		}
	}
}
