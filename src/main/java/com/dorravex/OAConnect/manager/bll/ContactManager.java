/*
 * Adds a contact to local storage. Contacts matched by JID and archive ID, or by archive ID alone,
 * are not saved again. New ones are saved through ContactsDao and placed in ContactsCache under
 * their JID.
 */
package com.dorravex.OAConnect.manager.bll;

import com.dorravex.OAConnect.manager.cache.ContactsCache;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.model.contact.Contacts_Model;

public class ContactManager extends BaseManager {


    private static ContactManager instance = null;


    private ContactManager() {
        //nothing
    }

    public static ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }


    /**
     * 添加联系人
     */
    public boolean addContact(Contacts_Model model) {
        // Set before the existence check, so the caller's model carries 1 in both branches.
        model.setIsJoined("1");
        boolean iscontaction = false;
        if (ContactsDao.getInstance().existsByJidAndArchiveId(model.getJid(), model.getArchiveId()) || ContactsDao.getInstance().existsByArchiveId(model.getArchiveId())) {

            // Looked up by JID alone; when nothing matches, the update is skipped.
            Contacts_Model model_info = ContactsDao.getInstance().findByJidExact(model.getJid());

            if (model_info != null && model_info.getcontacts_state().equals("2")) {
                model_info.setcontacts_state("2");
                ContactsDao.getInstance().updateByContactsId(model_info);
            }

            iscontaction = true;
        } else {
            ContactsDao.getInstance().save(model);
            ContactsCache.getInstance().putByJid(model.getJid(), model);
            iscontaction = true;
        }
        // Both branches set true, so only a thrown exception signals failure.
        return iscontaction;
    }


}
