/*
 * Applies public-account changes from JSON arrays to PublicAccountDao: following, adding service
 * accounts, unfollowing, removing service accounts and hiding. Each method builds a
 * PublicAccountParser from the loginConfig captured when the singleton was created, and returns
 * false after printing the stack trace if anything throws. Unfollowing also removes those
 * accounts' entries through ChatMessageListDao.
 */
package com.dorravex.OAConnect.manager.bll.sync;

import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.manager.json.PublicAccountParser;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.google.gson.JsonArray;

import java.util.List;

public class PublicAccountSync {

    static PublicAccountSync instance;
    /**
     * Loaded once when the singleton is first constructed, so every parser built here uses the
     * login config stored at that moment.
     */
    public LoginConfig loginConfig = LoginConfigStore.load();

    public static PublicAccountSync getInstance() {
        if (instance == null) {
            instance = new PublicAccountSync();
        }
        return instance;
    }

    /**
     * Parsed with flag 0, then each account already in the store keeps its stored account_order,
     * so re-sending a known account does not replace its order with the parsed value. The list is
     * then written with attention state 1.
     */
    public boolean addAttentionAccounts(JsonArray jsonArrayAddAttentionAccountList) {
        try {
            PublicAccountParser parser = new PublicAccountParser(loginConfig);
            List<PublicAccountModel> ModelList = parser.parseAccounts(
                    jsonArrayAddAttentionAccountList, 0);
            for (PublicAccountModel publicAccountModel : ModelList) {
                // Two DAO lookups per account: an existence check, then a fetch for the order
                // value.
                if (PublicAccountDao.getInstance().existsByAccountId(publicAccountModel.getaccount_accountid())){
                    publicAccountModel.setaccount_order(PublicAccountDao.getInstance().findByAccountId(publicAccountModel.getaccount_accountid()).getaccount_order());
                }
            }
            PublicAccountDao.getInstance().updateAttentionStates(ModelList, 1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parsed with flag 1 and saved with 1; the DAO's boolean becomes the result. Stored order
     * values are not carried over here.
     */
    public boolean addServerAccounts(JsonArray jsonArrayAddServerList) {
        try {
            PublicAccountParser parser = new PublicAccountParser(loginConfig);
            List<PublicAccountModel> ModelList = parser.parseAccounts(
                    jsonArrayAddServerList, 1);
            return PublicAccountDao.getInstance().saveAttentionList(ModelList,
                    1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean removeAttentionAccounts(JsonArray jsonArrayDelAttentionAccountList) {
        try {
            PublicAccountParser parser = new PublicAccountParser(loginConfig);
            // Uses the single-argument parseAccounts overload, with no flag.
            List<PublicAccountModel> ModelList = parser.parseAccounts(jsonArrayDelAttentionAccountList);
            PublicAccountDao.getInstance().deleteAttentionList(ModelList);
            // Runs after the account delete in the same try, so if that delete throws, the message
            // entries stay in place.
            ChatMessageListDao.getInstance().deletePublicAccountMessages(ModelList);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes service accounts without touching chat messages.
     */
    public boolean removeServerAccounts(JsonArray jsonArrayDelServerList) {
        try {
            PublicAccountParser parser = new PublicAccountParser(loginConfig);
            List<PublicAccountModel> ModelList = parser.parseAccounts(jsonArrayDelServerList);
            PublicAccountDao.getInstance().deleteAttentionList(ModelList);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Marks the parsed accounts hidden through the DAO.
     */
    public boolean hideAccounts(JsonArray jsonArrayhiddenAccountList) {
        try {
            PublicAccountParser parser = new PublicAccountParser(loginConfig);
            List<PublicAccountModel> ModelList = parser.parseAccounts(jsonArrayhiddenAccountList);
            PublicAccountDao.getInstance().hideAttentionList(ModelList);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
