/*
 * Builds the rows of a global search screen by querying local stores for contacts, chat rooms,
 * public accounts, organizations and chat messages, and turning each hit into a SearchModel.
 * Non-empty sections start with a header row, except users fetched through searchContacts. In
 * capped mode a section keeps three result rows and then a see-more row. searchAll runs every
 * section in a fixed order, and searchByType maps a type string to one section. The chat-record
 * section passes one list through its contact, group and public-account steps, so they share a
 * header and a single cap.
 */
package com.dorravex.OAConnect.manager.bll.search;

import android.text.TextUtils;

import com.dorravex.OAConnect.manager.cache.ContactsCache;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.GroupChatMessageDao;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.manager.dao.PublicAccountMessageDao;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.c.organize.OrganizeDao;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.organize.OrganizeModel;
import com.dorravex.OAConnect.model.search.SearchModel;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GlobalSearchManager {

    /**
     * Holds the single instance, created on the first getInstance call and returned on every later
     * call.
     */
    static  GlobalSearchManager instance;


    /**
     * Creates the instance lazily with no locking and hands back the same object afterwards.
     */
    public static GlobalSearchManager getInstance(){

        if(instance==null)
        {
            instance=new GlobalSearchManager();
        }
        return instance;
    }

    //全局搜索
    public List<SearchModel> searchAll(String search_value, boolean isGetAllData) {
        List<SearchModel> searchList = new ArrayList<>();
        // An empty query returns an empty list without touching any store; a null query throws
        // NullPointerException at equals.
        if(!search_value.equals("")){
            // Sections are appended in this fixed order: users with header, groups, public
            // accounts, organizations, then chat records, each capped unless isGetAllData is true.
            searchList.addAll(searchUsers(search_value,true,false,isGetAllData));
            searchList.addAll(searchGroups(search_value,isGetAllData));
            searchList.addAll(searchPublicAccounts(search_value,isGetAllData));
            searchList.addAll(searchOrganizations(search_value,isGetAllData));
            searchList.addAll(searchChatRecords(search_value,isGetAllData));
        }
        return searchList;
    }

    /**
     * 关于聊天记录，若人脉中搜索, 结果显示前3条
     * 若聊天记录中搜索，搜索结果全部返回
     */
    private List<SearchModel> searchChatRecords(String search_value, boolean isGetAllData){
        List<SearchModel> searchList = new ArrayList<>();
        //返回关于人脉的聊天记录
        searchList = addContactChatRecords(search_value,isGetAllData,searchList);
        //返回关于群聊的聊天记录
        if(isGetAllData || searchList.size() != 5){
            searchList = addGroupChatRecords(search_value,isGetAllData,searchList);
            //返回关于公共号的聊天记录
            if(isGetAllData || searchList.size() != 5){
                searchList = addPublicAccountChatRecords(search_value,isGetAllData,searchList);
            }
        }
        return searchList;
    }

    private List<SearchModel> searchOrganizations(String value, boolean isGetAllData){
        // A null or empty result from the DAO leaves the list empty, so no header is added.
        List<OrganizeModel> organizeModels = OrganizeDao.getInstance().searchByTitle(value);
        List<SearchModel> organizationList = new ArrayList<SearchModel>();
        if (organizeModels != null && organizeModels.size() > 0) {
            organizationList.add(new SearchModel("组织",1));
            for(int i = 0; i < organizeModels.size(); i++) {
                SearchModel model = new SearchModel();
                // In capped mode the fourth hit (index 3) is replaced by a see-more row and the
                // method returns. The list therefore holds at most the header, three rows and
                // see-more: ten organizations give five entries, while exactly three give four
                // with no see-more.
                if(!isGetAllData && i == 3){
                    model.setSeeMoreData("查看全部组织");
                    model.setGroup(SearchGroupEnum.seeMore.toString());
                    organizationList.add(model);
                    return organizationList;
                }
                OrganizeModel organizeModel = organizeModels.get(i);
                model.setTitle(organizeModel.getTitle());
                model.setImagePath(organizeModel.getHeadIcon());
                model.setDataID(organizeModel.getOid());
                model.setGroup(SearchGroupEnum.organization.toString());
                model.setGroup_authType(organizeModel.getAuth());
                organizationList.add(model);
            }
        }
        return organizationList;
    }

    /**
     * 在人脉中搜索人、群组和组织，返回全部数据
     */
    public List<SearchModel> searchContactsAndGroups(String search_value, boolean isGetAllData){
        List<SearchModel> searchList = new ArrayList<>();
        if(!search_value.equals("")){
            // Each section is requested with the cap off, so every match is returned; chat records
            // and public accounts are not searched here.
            searchList.addAll(searchUsers(search_value,true,false,true));
            searchList.addAll(searchGroups(search_value,true));
            searchList.addAll(searchOrganizations(search_value,true));
        }
        return searchList;
    }

    /**
     * 在人脉中搜索人，返回全部数据
     * @param isPhoneALL 是否搜索电话号码
     */
    public List<SearchModel> searchContacts(String search_value,boolean isPhoneALL,boolean isGetAllData){
        List<SearchModel> contactList = new ArrayList<>();
        if(!search_value.equals("")){
            // isGroupName false means the user list gets no header row, and the cap is off, so
            // every matching contact is returned.
            contactList.addAll(searchUsers(search_value,false,isPhoneALL,true));
        }
        return contactList;
    }

    private List<SearchModel> searchGroups(String value, boolean isGetAllData){
        List<ChatRoomModel> chatRoomList = ChatRoomDao.getInstance().searchRooms(value);
        List<SearchModel> groupList = new ArrayList<SearchModel>();
        if(chatRoomList != null && chatRoomList.size() > 0){
            // Uses the same layout and cap as the organization search: a header, then up to three
            // rooms and a see-more row in capped mode.
            groupList.add(new SearchModel("群组",1));
            for(int i=0; i < chatRoomList.size(); i++){
                SearchModel model = new SearchModel();
                if(!isGetAllData && i == 3){
                    model.setSeeMoreData("查看全部群组");
                    model.setGroup(SearchGroupEnum.seeMore.toString());
                    groupList.add(model);
                    return groupList;
                }
                ChatRoomModel room_model = chatRoomList.get(i);
                model.setTitle(room_model.getroom_topic());
                model.setGroup(SearchGroupEnum.group.toString());
                model.setImagePath(room_model.getroom_headico());
                // Desc carries the room's pinyin field.
                model.setDesc(room_model.getroom_pingyin());
                model.setDataID(room_model.getroom_roomid());
                model.setGroup_authType(room_model.getRoom_authType());
                groupList.add(model);
            }
        }
        return groupList;
    }

    private List<SearchModel> searchUsers(String value, boolean isGroupName, boolean isPhoneALL, boolean isGetAllData){
        // The query is lower-cased once, and the same lowerValue is used for the DAO call and for
        // every contains check below. Nickname and remark are lower-cased per contact, but the
        // full-spell field is compared as returned.
        String lowerValue = value.toLowerCase();
        List<Contacts_Model> contactsList = ContactsDao.getInstance().search(lowerValue,isPhoneALL);
        List<SearchModel> searchContactList = new ArrayList<SearchModel>();
        if(contactsList != null && contactsList.size() > 0) {
            // The header is added only when isGroupName is true; searchContacts turns it off.
            if (isGroupName){
                searchContactList.add(new SearchModel("人脉",1));
            }
            for(int i=0; i < contactsList.size(); i++) {
                SearchModel model = new SearchModel();
                if(!isGetAllData && i == 3){
                    model.setSeeMoreData("查看全部人脉");
                    model.setGroup(SearchGroupEnum.seeMore.toString());
                    searchContactList.add(model);
                    return searchContactList;
                }
                Contacts_Model contacts_model = contactsList.get(i);

                String nickName=contacts_model.getNickName().toLowerCase();
                String aliasName=contacts_model.getRemarkName().toLowerCase();
                // Each candidate's nickname, remark, phone and full spell are written to the debug
                // log.
                MyLogUtil.d("SearchModel-nickName:"+nickName+";aliasName:"+aliasName+";Phone:"+contacts_model.getMobilePhone()+";Pinying:"+contacts_model.getFullSpell());
                // A full-spell match picks the title: the remark name when present, otherwise the
                // nickname. When the nickname also contains the query, it is shown as content.
                if(contacts_model.getFullSpell().contains(lowerValue)){
                    if(TextUtils.isEmpty(contacts_model.getRemarkName())){
                        model.setTitle(contacts_model.getNickName());
                    }else{
                        model.setTitle(contacts_model.getRemarkName());
                        if(nickName.contains(lowerValue)){
                            model.setContent(contacts_model.getNickName());
                            model.setContent_tips("昵称：");
                        }
                    }
                }else{
                    // Without a full-spell match, the title and content depend on which of
                    // nickname and remark contain the query; when neither does, the content is set
                    // to an empty string.
                    if(nickName.contains(lowerValue) && aliasName.contains(lowerValue)){
                        //昵称，备注都找到
                        model.setTitle(contacts_model.getRemarkName());
                        model.setContent("");
                    }else if(aliasName.contains(lowerValue)){
                        model.setTitle(contacts_model.getRemarkName());
                        if(nickName.contains(lowerValue)){
                            model.setContent(contacts_model.getNickName());
                            model.setContent_tips("昵称：");
                        }
                    }else if(nickName.contains(lowerValue)){
                        // A nickname-only match tries the remark name first and falls back to the
                        // nickname when the remark is an empty string, in which case no content
                        // line is set.
                        model.setTitle(contacts_model.getRemarkName());
                        if(model.getTitle().equals("")){
                            model.setTitle(contacts_model.getNickName());
                        }else{
                            model.setContent(contacts_model.getNickName());
                            model.setContent_tips("昵称：");
                        }
                    }else{
                        model.setContent("");
                    }
                }
                // The phone number is shown only when the content chosen above does not already
                // contain the query and the contact's isPublic flag is "1". Example: query "138",
                // nickname "Li", empty remark, full spell "li", phone "13812". No name field
                // matches, so content becomes "", and this branch sets the title to the show name
                // and the content to the phone number.
                if(!model.getContent().contains(lowerValue)){
                    if(contacts_model.getIsPublic().equals("1")){
                        if(contacts_model.getMobilePhone().contains(lowerValue)){
                            model.setTitle(contacts_model.getContacts_showName());
                            model.setContent(contacts_model.getMobilePhone());
                            model.setContent_tips("手机号：");
                        }
                    }
                }
                // These fields are set for every contact regardless of which branch chose the
                // title; desc carries the full spell.
                model.setGroup(SearchGroupEnum.user.toString());
                model.setImagePath(contacts_model.getHeadIcon());
                model.setDataID(contacts_model.getJid());
                model.setDesc(contacts_model.getFullSpell());
                searchContactList.add(model);
            }
        }
        return searchContactList;
    }

    private List<SearchModel> searchPublicAccounts(String value, boolean isGetAllData){
        List<PublicAccountModel> publicAccountList = PublicAccountDao.getInstance().search(value);
        List<SearchModel> searchAccountList = new ArrayList<SearchModel>();
        if (publicAccountList != null && publicAccountList.size() > 0) {
            searchAccountList.add(new SearchModel("公共号",1));
            for(int i=0; i < publicAccountList.size(); i++) {
                SearchModel model = new SearchModel();
                if(!isGetAllData && i == 3){
                    model.setSeeMoreData("查看全部公共号");
                    model.setGroup(SearchGroupEnum.seeMore.toString());
                    searchAccountList.add(model);
                    return searchAccountList;
                }
                PublicAccountModel publicAccountModel = publicAccountList.get(i);
                model.setTitle(publicAccountModel.getaccount_name());
                model.setGroup(SearchGroupEnum.publicAccount.toString());
                model.setImagePath(publicAccountModel.getaccount_headICO());
                model.setDataID(publicAccountModel.getaccount_accountid());
                // Desc holds the account order converted to a string; each row also carries the
                // account's service URL and service flag for the caller.
                model.setDesc(publicAccountModel.getaccount_order()+"");
                model.setContent(publicAccountModel.getaccount_intro());
                model.setServerURL(publicAccountModel.getAccount_serviceUrl());
                model.setIsServer(publicAccountModel.getAccount_isService());
                searchAccountList.add(model);
            }
        }
        return searchAccountList;
    }

    private List<SearchModel> addContactChatRecords(String value,boolean isGetAllData, List<SearchModel> searchModelList){
        List<ChatMessage> chatMessageList = ChatMessageTable.getInstance().searchByContent(value);
        if (chatMessageList == null || chatMessageList.size() == 0){
            return searchModelList;
        }else{
            // The header is kept only when at least one matching message has a counterpart in
            // ContactsCache. It is inserted at index 0 so it stays first even if the list passed
            // in already has rows.
            searchModelList.add(0,new SearchModel("聊天记录",1));
            // Matching messages are grouped by conversation partner, giving one row per contact
            // together with the number of matching messages.
            HashMap<String,SearchModel> chatMessageHashMap = new HashMap<>();
            for (ChatMessage chatMessageModel : chatMessageList){
                SearchModel model = new SearchModel();
                String targetId;
                // A msg_source of "1" takes the sender as the partner; any other value takes the
                // recipient.
                if(chatMessageModel.getmsg_source().equals("1")){
                    targetId = chatMessageModel.getmsg_from();
                }else{
                    targetId = chatMessageModel.getmsg_to();
                }
                Contacts_Model contactsModel = ContactsCache.getInstance().getByJid(targetId);
                // A partner seen before reuses its model, so the count and the first message id
                // build up on one row; the fresh model made above is then dropped.
                if (chatMessageHashMap.get(targetId) != null){
                    model = chatMessageHashMap.get(targetId);
                }
                // Messages whose partner is not found in ContactsCache are skipped entirely and
                // add nothing to any count.
                if(contactsModel != null) {
                    model.setTitle(contactsModel.getContacts_showName());
                    model.setGroup(SearchGroupEnum.chat.toString());
                    model.setImagePath(contactsModel.getHeadIcon());
                    model.setDataID(targetId);
                    model.setDesc(contactsModel.getFullSpell() + "");
                    model.setNumber(model.getNumber()+1);
                    // msgID is set only while it is not positive, so once a positive id is stored,
                    // later messages for the same partner do not replace it.
                    if (model.getMsgID() <= 0){
                        model.setMsgID(chatMessageModel.getmsg_id());
                    }
                    chatMessageHashMap.put(targetId,model);
                }
            }

            // With no resolvable partner, the header inserted above is removed again, leaving the
            // caller's list as it was passed in.
            if (chatMessageHashMap.isEmpty()){
                searchModelList.remove(0);
                return searchModelList;
            }

            // HashMap key order is unspecified, so which partners make up the capped three does
            // not follow message order.
            for (String key : chatMessageHashMap.keySet()){
                SearchModel model = new SearchModel();
                // In capped mode, size 4 means the header and three rows are present. A see-more
                // row is then appended instead of the next partner, and the method returns with
                // size 5, the value searchChatRecords checks.
                if(!isGetAllData && searchModelList.size() == 4){
                    model.setSeeMoreData("查看全部聊天记录");
                    model.setGroup(SearchGroupEnum.seeMore.toString());
                    searchModelList.add(model);
                    return searchModelList;
                }
                SearchModel model1 = chatMessageHashMap.get(key);
                // The content line is the match count followed by a fixed label.
                model1.setContent(model1.getNumber()+"条相关聊天记录");
                searchModelList.add(model1);
            }
            return searchModelList;
        }
    }

    private List<SearchModel> addGroupChatRecords(String value,boolean isGetAllData, List<SearchModel> searchModelList){
        List<ChatRoomMessage> ChatMessageList = GroupChatMessageDao.getInstance().searchByContent(value);
        HashMap<String,SearchModel> chatMessageHashMap = new HashMap<>();
        if(ChatMessageList != null && ChatMessageList.size() > 0){
            // The header is added only while the list is still empty; if the contact step already
            // added one, the rows continue under it.
            if (searchModelList.size() == 0){
                searchModelList.add(new SearchModel("聊天记录",1));
            }
            for (ChatRoomMessage chatMessageModel : ChatMessageList){
                SearchModel model = new SearchModel();
                String roomid = chatMessageModel.getmsg_roomid();
                // Each message's room is looked up in ChatRoomDao. Rooms it cannot find are
                // skipped, and messages in the same room collapse into one row with a running
                // count.
                ChatRoomModel roomModel = ChatRoomDao.getInstance().getByRoomId(roomid);
                if (chatMessageHashMap.get(roomid) != null){
                    model = chatMessageHashMap.get(roomid);
                }
                if(roomModel != null){
                    model.setTitle(roomModel.getroom_topic());
                    model.setGroup(SearchGroupEnum.groupChat.toString());
                    model.setImagePath(roomModel.getroom_headico());
                    model.setDataID(roomModel.getroom_roomid());
                    model.setDesc(roomModel.getroom_pingyin()+"");
                    model.setNumber(model.getNumber()+1);
                    if (model.getMsgID() <= 0){
                        model.setMsgID(chatMessageModel.getmsg_id());
                    }
                    chatMessageHashMap.put(roomid,model);
                }
            }

            for (String key : chatMessageHashMap.keySet()){
                SearchModel model = new SearchModel();
                // The list is shared, so the cap counts rows from the earlier step too: header
                // plus three rows in total, then see-more.
                if(!isGetAllData && searchModelList.size() == 4){
                    model.setSeeMoreData("查看全部聊天记录");
                    model.setGroup(SearchGroupEnum.seeMore.toString());
                    searchModelList.add(model);
                    return searchModelList;
                }
                SearchModel model1 = chatMessageHashMap.get(key);
                model1.setContent(model1.getNumber()+"条相关聊天记录");
                searchModelList.add(model1);
            }
        }

        return searchModelList;
    }

    private List<SearchModel> addPublicAccountChatRecords(String value,boolean isGetAllData, List<SearchModel> searchModelList){
        List<PublicAccount_ChatMessage> ChatMessageList = PublicAccountMessageDao.getInstance().searchByContent(value);
        HashMap<String,SearchModel> chatMessageHashMap = new HashMap<>();
        if(ChatMessageList != null && ChatMessageList.size() > 0) {
            if (searchModelList.size() == 0){
                searchModelList.add(new SearchModel("聊天记录",1));
            }
            for (PublicAccount_ChatMessage chatMessageModel : ChatMessageList){
                SearchModel model = new SearchModel();
                String targetId;
                // The partner is chosen as in the contact step: source "1" means the sender,
                // otherwise the recipient. It is then resolved through PublicAccountDao.findByJid.
                if(chatMessageModel.getmsg_source().equals("1")){
                    targetId = chatMessageModel.getmsg_from();
                }else{
                    targetId = chatMessageModel.getmsg_to();
                }
                PublicAccountModel publicaccoutModel = PublicAccountDao.getInstance().findByJid(targetId);
                if (chatMessageHashMap.get(targetId) != null){
                    model = chatMessageHashMap.get(targetId);
                }
                if(publicaccoutModel != null) {
                    model.setTitle(publicaccoutModel.getaccount_name());
                    model.setGroup(SearchGroupEnum.publicAccountChat.toString());
                    model.setImagePath(publicaccoutModel.getaccount_headICO());
                    // The row's data id is the found account's id, while the map is keyed by the
                    // message partner id.
                    model.setDataID(publicaccoutModel.getaccount_accountid());
                    model.setDesc(publicaccoutModel.getaccount_order()+"");
                    model.setNumber(model.getNumber()+1);
                    if (model.getMsgID() <= 0){
                        model.setMsgID(chatMessageModel.getmsg_id());
                    }
                    chatMessageHashMap.put(targetId,model);
                }
            }

            for (String key : chatMessageHashMap.keySet()){
                SearchModel model = new SearchModel();
                // This step applies the same shared cap; it is the last one searchChatRecords
                // runs.
                if(!isGetAllData && searchModelList.size() == 4){
                    model.setSeeMoreData("查看全部聊天记录");
                    model.setGroup(SearchGroupEnum.seeMore.toString());
                    searchModelList.add(model);
                    return searchModelList;
                }
                SearchModel model1 = chatMessageHashMap.get(key);
                model1.setContent(model1.getNumber()+"条相关聊天记录");
                searchModelList.add(model1);
            }
        }
        return searchModelList;
    }


    /**
     * 按种类进行搜索
     *
     * @param searchKey  关键词
     * @param searchType 种类
     */
    public synchronized List<SearchModel> searchByType(String searchKey, String searchType) {
        // The method is synchronized on the singleton, so concurrent searchByType calls run one at
        // a time; the other public methods take no lock.
        List<SearchModel> searchList = new ArrayList<>();
        int typeCode = 0;
        // The type string must match one of these comma lists exactly, including order and the
        // lack of spaces; anything else maps to -1 and yields an empty list.
        switch (searchType) {
            case "contacts,group":
                typeCode = 0;
                break;
            case "user":
                typeCode = 1;
                break;
            case "group":
                typeCode = 2;
                break;
            case "organization":
                typeCode = 3;
                break;
            case "chat,groupChat,publicAccountChat":
                typeCode = 4;
                break;
            case "publicAccount":
                typeCode = 5;
                break;
            case "product,shop,answer,expert,disease,news":
                typeCode = 6;
                break;
            default:
                typeCode = -1;
        }
        switch (typeCode) {
            case 0://人脉+群
                searchList = searchContactsAndGroups(searchKey, true);
                break;
            case 1://人
                // The user search keeps its header row and is uncapped.
                searchList = searchUsers(searchKey, true, false, true);
                break;
            case 2://群
                searchList = searchGroups(searchKey, true);
                break;
            case 3://组织机构
                searchList = searchOrganizations(searchKey,true);
                break;
            case 4://聊天记录
                searchList = searchChatRecords(searchKey,true);
                break;
            case 5://公共号
                searchList = searchPublicAccounts(searchKey,true);
                break;
            case 6://全部
                // This list of types runs the capped global search, so each section shows at most
                // three rows plus see-more.
                searchList = searchAll(searchKey, false);
                break;
            default:
                break;

        }
        return searchList;
    }

}
