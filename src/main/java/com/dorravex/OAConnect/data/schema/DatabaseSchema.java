/*
 * Builds the SQLite schema for the local store. Most static methods return one CREATE TABLE
 * statement for the caller to pass to execSQL, while createIndexes, createFileManagerTable and
 * markPublicAccountMessagesTop run their statements directly on a supplied database. No CREATE
 * statement here uses IF NOT EXISTS, so each must run once against a database that lacks that
 * table or index. createIndexes must run after the tables it indexes exist. The class keeps no
 * state; ChatAccountType supplies the text that markPublicAccountMessagesTop matches.
 */
package com.dorravex.OAConnect.data.schema;

import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.data.ChatAccountType;

/**
 * 数据库表结构定义类
 * <p>
 * 纯SQL字符串生成，无业务依赖。
 * 每个表对应一个SQL生成方法。
 */
public class DatabaseSchema {

    /**
     * 聊天消息表
     */
    public static String createChatMessageTableSql() {
        // msg_msgid has a column-level UNIQUE, so a second row with the same message id fails
        // unless the insert names a conflict strategy. NULL ids never compare equal, so several
        // rows with NULL ids may coexist. msg_type becomes 'msg' when an insert omits it.
        return "create table dbn_chat_message(msg_id INTEGER primary key autoincrement,msg_msgid text   UNIQUE,msg_content text   null,msg_url text   null,msg_from text   null,msg_to text   null,msg_property text   null,msg_isRead text   null,msg_datetime INTEGER   null,msg_source text   null,msg_path text   null,msg_state text   null,msg_body text   null,msg_msgtype text   null,msg_type text  DEFAULT('msg')  null,msg_size text   null,msg_gifpath text   null,msg_ratio text   null,img_size text   null)";
    }

    /**
     * 消息列表表
     */
    public static String createChatMessageListTableSql() {
        // Each msgList_key allows one row, and a repeated key violates UNIQUE(msgList_key).
        // msgList_top defaults to 1 when omitted, the same value markPublicAccountMessagesTop
        // writes for public-account rows.
        return "create table dbn_chat_messagelist(msgList_id INTEGER primary key autoincrement,msg_msgid text   null,msgList_content text   null,msgList_account_type text   null,msgList_from text   null,msgList_to text   null,msgList_UnReadCount INTEGER   null,msgList_msgType text   null,msgList_publicid text   null,msgList_datetime INTEGER   null,msgList_Source text   null,msgList_top INTEGER   DEFAULT(1)    null,msgList_state text   null,msgList_type text   null,msgList_property text   null,msgList_userName text   null,msgList_headico text   null,msgList_key text   null,msgList_topTimer INTEGER   null, UNIQUE(msgList_key))";
    }

    /**
     * 通讯录表
     */
    public static String createContactsTableSql() {
        // Uniqueness is on contacts_archiveId, not contacts_jid, so two contacts may share a JID
        // but not an archive id. contacts_isJoined defaults to the text '1'.
        return "create table dbn_contacts(contacts_id INTEGER primary key autoincrement,contacts_userName text   null,contacts_jid text   null,contacts_headico text   null,contacts_mainUrl text   null,contacts_companyname text   null,contacts_departmentName text   null,contacts_postName text   null,contacts_Email text   null,contacts_Phone text   null,contacts_type text   null,contacts_state text   null,contacts_Pinying text   null,contacts_loginname text   null,contacts_customerName text   null,contacts_areaName text   null,contacts_archiveId text   null,contacts_archiveId_key text   null,contacts_customerId text   null,contacts_customerId_key text   null,contacts_AliasName text   null,contacts_Sex text   null,contacts_AreaID text   null,contacts_isInfo text   null,contacts_nickName text   null,contacts_isJoined text DEFAULT('1')  null,contacts_backgroundImg text   null,contacts_netSwitch text   null,contacts_authentication text   null,contacts_tag text   null, UNIQUE(contacts_archiveId))";
    }

    /**
     * 群成员表
     */
    public static String createGroupMemberTableSql() {
        // Uniqueness is on member_JID paired with member_roomid. A given JID can therefore
        // occupy one row in each room.
        return "create table dbn_group_member(member_id INTEGER primary key autoincrement,member_roomid text   null,member_JID text   null,member_name text   null,member_headico text   null,member_nickName text   null,member_remarkName text   null,member_state INTEGER DEFAULT(0)   null,member_fullspell text   null, UNIQUE(member_roomid,member_JID))";
    }

    /**
     * 群房间表
     */
    public static String createGroupRoomTableSql() {
        // room_roomid is unique, so each room id appears once. room_state defaults to 0 when
        // omitted.
        return "create table dbn_group_room(room_id INTEGER primary key autoincrement,room_roomid text   null,room_topic text   null,room_createuser text   null,room_headico text   null,room_state INTEGER  DEFAULT(0)  null,room_pingyin text   null,room_ocr text   null,room_authStatus text   null,room_authType text   null,room_desc text   null,room_descUpdateTime text   null,room_joinConfirm text   null,room_memberVersion text   null, UNIQUE(room_roomid))";
    }

    /**
     * 群聊天消息表
     */
    public static String createGroupChatMessageTableSql() {
        // Messages are keyed on a unique msg_msgid, as in dbn_chat_message. Here the message text
        // column is named msg_conten, so SQL written for dbn_chat_message's msg_content does not
        // carry over unchanged.
        return "create table dbn_groupchat_message(msg_id INTEGER primary key autoincrement,msg_conten text   null,msg_msgid text   UNIQUE,msg_from text   null,msg_to text   null,msg_url text   null,msg_isRead text   null,msg_msgtype text   null,msg_roomid text   null,msg_datetime INTEGER   null,msg_source text   null,msg_property text   null,msg_path text   null,msg_state text   null,msg_type text   null,msg_body text   null,msg_topic text   null,msg_toJID text   null,msg_fromJID text   null,msg_fromName text   null,msg_fromIcon text   null,msg_size text   null,msg_gifpath text   null,msg_ratio text   null,img_size text   null)";
    }

    /**
     * 公众号表
     */
    public static String createPublicAccountTableSql() {
        // account_isEnable is NOT NULL with default 1: an insert that omits it stores 1, while an
        // explicit NULL is rejected. mark, clickNumber, order and isService default to 0.
        return "create table dbn_publicAccount(account_id INTEGER primary key autoincrement,account_accountid text   null,account_name text   null,account_headICO text   null,account_mainico text   null,account_manager text   null,account_contact text   null,account_type text   null,account_intro text   null,account_state INTEGER   null,account_notes text   null,account_isforce text   null,account_JID text   null,account_isEnable INTEGER DEFAULT(1) not null,account_createDate INTEGER   null,account_forceTime INTEGER   null,account_mark INTEGER  DEFAULT(0)   null,account_clickNumber INTEGER  DEFAULT(0)   null,account_order INTEGER  DEFAULT(0)   null,account_attachMenu text   null,account_adviseUrl text   null,account_messageUrl text   null,account_isService  INTEGER  DEFAULT(0)   null,account_serviceUrl text   null,account_isHidden text   null,account_py text   null, UNIQUE(account_accountid))";
    }

    /**
     * 公众号菜单表
     */
    public static String createPublicAccountMenuTableSql() {
        // Menu items are unique per pair of menu_accountid and menu_menuid, so the same menu id
        // can recur under different accounts. DatabaseResetter.deleteAccountMenusAndSettings
        // empties this table.
        return "create table dbn_publicAccountMenu(menu_id INTEGER primary key autoincrement,menu_menuid text   null,menu_menufid text   null,menu_accountid text   null,menu_name text   null,menu_ico text   null,menu_type text   null,menu_command_name text   null,menu_command_value text   null,menu_notes text   null,menu_orders INTEGER   null,menu_isenable INTEGER   null,menu_level INTEGER   null, UNIQUE(menu_accountid,menu_menuid))";
    }

    /**
     * 公众号聊天消息表
     */
    public static String createPublicAccountChatMessageTableSql() {
        // msg_publicid links each message to an account, and createIndexes indexes it for
        // per-account lookups. msg_msgid is unique, as in the other message tables.
        return "create table dbn_PublicAccount_chat_message(msg_id INTEGER primary key autoincrement,msg_msgid text   UNIQUE,msg_content text   null,msg_url text   null,msg_from text   null,msg_to text   null,msg_property text   null,msg_isRead text   null,msg_datetime INTEGER   null,msg_source text   null,msg_path text   null,msg_state text   null,msg_body text   null,msg_msgtype text   null,msg_publicid text   null,msg_size text   null,msg_gifpath text   null,msg_ratio text   null)";
    }

    /**
     * 版本管理表
     */
    public static String createVersionTableSql() {
        // version_name has no UNIQUE constraint, so several rows can share a name. The deletes in
        // DatabaseResetter remove every matching row, and its update changes every matching row.
        return "create table dbn_version(version_id INTEGER primary key autoincrement,version_name text   null,version_number INTEGER   null,version_isNew text   null)";
    }

    /**
     * 系统配置表
     */
    public static String createSystemConfigTableSql() {
        // This table has no primary key and no unique constraint. A plain insert for an existing
        // System_Name adds a second row rather than replacing the first.
        return "create table System_Config(System_Name text   null,System_Type text   null,System_Value text   null,System_Enable text   null)";
    }

    /**
     * 创建索引
     */
    public static void createIndexes(SQLiteDatabase db) {
        // Indexes are created by name without IF NOT EXISTS. A second call throws SQLiteException
        // at the first index that already exists, leaving any earlier ones from that call in
        // place.
        db.execSQL("create index idxdbn_groupchat_message on  dbn_groupchat_message (msg_roomid);");
        // The composite index is ordered (msg_to, msg_from). Filters on msg_to, or on both
        // columns, can use it, but a filter on msg_from alone cannot, because msg_from is not the
        // leading column.
        db.execSQL("create index idxdbn_chat_message on  dbn_chat_message (msg_to,msg_from);");
        // The leading column is msgList_publicid, so the index serves queries that constrain it
        // first, optionally followed by from and to.
        db.execSQL("create index idxdbn_chat_messagelist on  dbn_chat_messagelist (msgList_publicid,msgList_from,msgList_to);");
        db.execSQL("create index idxdbn_PublicAccount_chat_message on  dbn_PublicAccount_chat_message (msg_publicid);");
        // dbn_contacts gets one index per lookup column: this one on the JID and the next on the
        // archive id.
        db.execSQL("create index jidxdbn_contacts on  dbn_contacts (contacts_jid);");
        db.execSQL("create index aidxdbn_contacts on  dbn_contacts (contacts_archiveId);");
        db.execSQL("create index idxdbn_publicAccount on  dbn_publicAccount (account_accountid);");
        // Menus get two single-column indexes, one by owning account here and one by menu id on
        // the next line, rather than one composite index.
        db.execSQL("create index idxdbn_publicAccountMenu on  dbn_publicAccountMenu (menu_accountid);");
        db.execSQL("create index menuidxdbn_publicAccountMenu on  dbn_publicAccountMenu (menu_menuid);");
    }

    /**
     * 标记公众号消息置顶
     */
    public static void markPublicAccountMessagesTop(SQLiteDatabase db) {
        // The enum's string form is joined between single quotes and compared as text with
        // msgList_account_type. Writing '1' into the INTEGER column stores the integer 1 through
        // SQLite type affinity, matching the column default.
        db.execSQL(" update dbn_chat_messagelist set msgList_top='1' where msgList_account_type='"
                + ChatAccountType.PublicAccount.toString() + "'");
    }

    /**
     * 文件管理器表
     */
    public static void createFileManagerTable(SQLiteDatabase db) {
        // This statement is the same text that getFileManagerTableSql returns. Neither uses IF NOT
        // EXISTS, so executing both on one database fails on the second.
        String CrateTabSql = "create table fileManager(file_id INTEGER primary key autoincrement,file_roomID text   null,file_Name text   null,file_URL text   null,file_Extension text   null,file_Size text   null,file_IcoPath text   null,file_Date text   null,file_Author text   null,file_GUID text   null,file_Jid text   null,file_IsOwn text   null)";
        db.execSQL(CrateTabSql);
    }

    /**
     * 文件管理器表SQL
     */
    public static String getFileManagerTableSql() {
        return "create table fileManager(file_id INTEGER primary key autoincrement,file_roomID text   null,file_Name text   null,file_URL text   null,file_Extension text   null,file_Size text   null,file_IcoPath text   null,file_Date text   null,file_Author text   null,file_GUID text   null,file_Jid text   null,file_IsOwn text   null)";
    }

    /**
     * 标签表
     */
    public static String createLabelTableSql() {
        // A label is unique on its title paired with its code, so the same title may appear under
        // different codes.
        return "create table DBN_Lable(Lable_ID INTEGER primary key autoincrement,Lable_Title text   null,Lable_Title_PY text   null,Lable_Title_DateTimer text   null,Lable_Code text   null, UNIQUE(Lable_Title,Lable_Code))";
    }

    /**
     * 联系人-标签关联表
     */
    public static String createContactsLinkLabelTableSql() {
        // A contact archive id can be linked to a given label code only once, because of the
        // composite UNIQUE.
        return "create table DBN_Contacts_Link_Lable(Contacts_Link_Lable_ID INTEGER primary key autoincrement,Contacts_Link_Lable_ContantArchiveId text   null,Contacts_Link_Lable_LableCode text   null,Contacts_Link_Lable_DateTimer text   null,Contacts_Link_Lable_Code text   null,Contacts_Link_Lable_Archive_id text   null, UNIQUE(Contacts_Link_Lable_ContantArchiveId,Contacts_Link_Lable_LableCode))";
    }

    /**
     * 地区表
     */
    public static String createAreaTableSql() {
        // There is no INTEGER PRIMARY KEY, so rows use SQLite's implicit rowid and area_id must
        // come from the caller. UNIQUE(area_id) still admits several rows whose area_id is NULL.
        // DatabaseResetter.deleteAreas empties this table.
        return "create table dbn_area(area_id INTEGER null,parent_id INTEGER null,area_code text   null,area_name text   null,area_full_code text   null,rank text   null,axis text   null,latitude text   null,longitude text   null, UNIQUE(area_id))";
    }

    /**
     * 同步表
     */
    public static String createSynchronousTableSql() {
        // There is no unique constraint, so the same table, field and value combination can be
        // recorded more than once.
        return "create table dbn_Synchronous(Synchronous_ID INTEGER primary key autoincrement,Synchronous_TableName text   null,Synchronous_TableFeild text   null,Synchronous_FeildValue text   null,Synchronous_State text   null)";
    }

    /**
     * 添加好友表
     */
    public static String createAddFriendsTableSql() {
        // A request is unique per pair of sender (addfriends_fromArchiveId) and target
        // (addfriends_archiveId), so a repeat of that pair conflicts. isread defaults to 1 and
        // state to the text '0'.
        return "create table dbn_AddFriends(addfriends_id INTEGER primary key autoincrement,addfriends_archiveId text   null,addfriends_jid text   null,addfriends_nickname text   null,addfriends_heard_icon text   null,addfriends_main_url text   null,addfriends_verifymessage text   null,addfriends_isread INTEGER  DEFAULT(1)   null,addfriends_state text  DEFAULT('0')   null,addfriends_fromArchiveId text    null,addfriends_verifyId text    null,datetimer text    null, UNIQUE(addfriends_fromArchiveId,addfriends_archiveId))";
    }

    /**
     * 电话联系人表
     */
    public static String createPhoneContractsTableSql() {
        // One row is allowed per phone number. State, IsSync and Number default to 0, and
        // isVisible defaults to 1.
        return "create table PhoneContracts(PhoneContracts_ID INTEGER primary key autoincrement,PhoneContracts_Name text   null,PhoneContracts_PhoneNumber text   null,PhoneContracts_State INTEGER  DEFAULT(0)   null,PhoneContracts_IsSync INTEGER  DEFAULT(0)   null,PhoneContracts_NickName text   null,PhoneContracts_JID text   null,PhoneContracts_ArchivesID text   null,PhoneContracts_isVisible INTEGER  DEFAULT(1)    null,PhoneContracts_Number INTEGER  DEFAULT(0)    null,PhoneContacts_FullSpell text   null, UNIQUE(PhoneContracts_PhoneNumber))";
    }

    /**
     * 日程表
     */
    public static String createProgrammeTableSql() {
        // data_code is the uniqueness key, and Date and State default to 0 when omitted.
        return "create table Programme(ID INTEGER primary key autoincrement,Content text   null,data_code text   null,Date INTEGER  DEFAULT(0)   null,State INTEGER  DEFAULT(0)   null, UNIQUE(data_code))";
    }

    /**
     * 客户拜访表
     */
    public static String createCustomerVisitTableSql() {
        // Both visit dates are INTEGER columns defaulting to 0, and data_code is unique.
        return "create table CustomerVisit(ID INTEGER primary key autoincrement,CustomerDataCode text   null,VisitContent text   null,lastVisitDate  INTEGER  DEFAULT(0)   null,nextVisitDate  INTEGER  DEFAULT(0)   null,data_code text   null,VisitToRemind text   null, UNIQUE(data_code))";
    }

    /**
     * 客户信息表
     */
    public static String createCustomerInfoTableSql() {
        // data_code is unique. CustomerState has no default, so it is NULL when an insert omits
        // it.
        return "create table CustomerInfo(CustomerID INTEGER primary key autoincrement,CustomerName text   null,CustomerPhone text   null,data_code text   null,CustomerState INTEGER   null,CustomerAddress text   null, UNIQUE(data_code))";
    }

    /**
     * 闹钟表
     */
    public static String createAlarmTimerTableSql() {
        // There is no unique constraint, so identical alarm rows can be stored more than once.
        return "create table AlarmTimer(ID INTEGER primary key autoincrement,Date integer   null,Content text   null,Source text   null,Title text   null,SourceID text   null)";
    }

    /**
     * 黑名单表
     */
    public static String createBlacklistTableSql() {
        // Blacklist_archiveId is declared integer, unlike the text archive ids in dbn_contacts.
        // With INTEGER affinity, numeric text written here is stored as an integer.
        return "create table dbn_Blacklist(Blacklist__id INTEGER primary key autoincrement,Blacklist_archiveId integer   null,Blacklist_headico text   null,Blacklist_jid text   null,Blacklist_nickName text   null,Blacklist_Pinying text   null, UNIQUE(Blacklist_archiveId))";
    }

    /**
     * 圈子列表表
     */
    public static String createCircleListTableSql() {
        // noteid, source and date are NOT NULL with no default, so every insert must supply them.
        // Posts are unique per pair of circlelist_source and circlelist_noteid.
        return "create table dbn_circlelist(circlelist_id integer primary key autoincrement,circlelist_circleid text null,circlelist_noteid text not null,circlelist_archiveId text null,circlelist_icon text null,circlelist_nickName text null,circlelist_classify text null,circlelist_type text null,circlelist_style text null,circlelist_source text not null,circlelist_date text not null,circlelist_content text null,circlelist_Observation text null,circlelist_Support text null,circlelist_IsSupport text null,circlelist_circle_name text null,circlelist_isJing text null,circlelist_from_type integer null,circlelist_template integer null,circlelist_image_list text null,unique(circlelist_source,circlelist_noteid))";
    }

    /**
     * 圈子动态列表表
     */
    public static String createCircleTrendsListTableSql() {
        // trendsId is the only uniqueness key; every other column is nullable text.
        return "create table dbn_circletrendslist(id INTEGER primary key autoincrement,cmtCont text   null,commentId text   null,content text   null,date text   null,fromArchiveId text   null,fromHeadIcon text   null,fromName text   null,ownerArchiveId text   null,postCont text   null,postId text   null,postImg text   null,postOwnerName text   null,replyCont text   null,replyId text   null,shareIcon text   null,shareSummary text   null,shareUrl text   null,style text   null,toArchiveId text   null,toName text   null,trendType text   null,type text   null,trendsId text   null, UNIQUE(trendsId))";
    }

    /**
     * 圈子信息列表表
     */
    public static String createCircleInfoListTableSql() {
        // circle_id is unique, so each circle has one row.
        return "create table dbn_circle_info_list(id INTEGER primary key autoincrement,circle_id text   null,circle_name text   null,circle_subtitle text   null,circle_imgUrl text   null,circle_date text   null, UNIQUE(circle_id))";
    }

    /**
     * 圈子帖子类型表
     */
    public static String createCircleInfoPostTypeTableSql() {
        // Each circle can map to a given post type once, because of UNIQUE on circle_id and
        // posttypeid.
        return "create table dbn_circle_info_posttype(id INTEGER primary key autoincrement,circle_id text   null,posttypeid text   null, UNIQUE(circle_id,posttypeid))";
    }

    /**
     * 帖子类型信息表
     */
    public static String createPostTypeInfoTableSql() {
        // posttypeid is unique, so each post type has one descriptive row.
        return "create table dbn_posttype_info(id INTEGER primary key autoincrement,posttypeid text   null,posttypename text   null,isnative text   null,url text   null, UNIQUE(posttypeid))";
    }

    /**
     * 摇一摇表
     */
    public static String createShakeTableSql() {
        // There is no unique constraint on dataid, and type defaults to 1.
        return "create table dbn_ShakeAshake(id INTEGER primary key autoincrement,dataid text   null,title text   null,content text   null,imageurl text   null,remark text   null,url text   null,type INTEGER  DEFAULT(1)   null,json_content text   null )";
    }

    /**
     * 广告表
     */
    public static String createAdvertisementTableSql() {
        // dataid is unique and, unlike in dbn_ShakeAshake, declared INTEGER. The start, end and
        // show times are INTEGER columns.
        return "create table dbn_Advertisement(id INTEGER primary key autoincrement,dataid INTEGER   null,endTime INTEGER   null,startTime INTEGER   null,imagePath text   null,linkUrl text   null,showTime INTEGER   null,type text   null,isEnable text   null,level1 INTEGER   null,level2 INTEGER   null, UNIQUE(dataid))";
    }

    /**
     * 收藏表
     */
    public static String createCollectionTableSql() {
        // collectID is the uniqueness key, and isSync has no default.
        return "create table dbn_Collection(tableId INTEGER primary key autoincrement,collectID text   null,collectType INTEGER   null,originId text   null,originImg text   null,originName text   null,datetime text   null,resourceId text   null,imgUrl text   null,siteUrl text   null,content1 text   null,content2 text   null,data text   null,isSync INTEGER   null, UNIQUE(collectID) )";
    }

    /**
     * 服务表
     */
    public static String createServiceTableSql() {
        // orderId is a plain nullable column, not a primary key, so rows use the implicit rowid.
        // serviceVersion is declared float, which gives REAL affinity, and defaults to 0.
        return "create table dbn_Service(orderId INTEGER null,serviceId text   null,serviceIcon text   null,serviceDesp text   null,serviceName text   null,serviceUrl text   null,serviceIslogin text   null,serviceScale text   null,serviceType text   null,serviceLevel INTEGER   null,serviceVersion float  DEFAULT(0)  null, UNIQUE(serviceId) )";
    }

    /**
     * 资讯表
     */
    public static String createInformationTableSql() {
        return "create table dbn_Information(id INTEGER primary key autoincrement,infoId text   null,infoTitle text   null,linkUrl text   null,imgUrl text   null, UNIQUE(infoId) )";
    }

    /**
     * 群发消息表
     */
    public static String createGroupSendMessageTableSql() {
        // senddate defaults to 0 when an insert omits it.
        return "create table dbn_GroupSendMessage(id INTEGER primary key autoincrement,msgcontent text   null,senduser text   null,senddate INTEGER  DEFAULT(0)  null, UNIQUE(id) )";
    }

    /**
     * 联系人兴趣表
     */
    public static String createContactInterestTableSql() {
        // userId is unique, so each user appears once.
        return "create table dbn_ContactInterest(id INTEGER primary key autoincrement,userId text   null,userIcon text   null,userName text   null, UNIQUE(userId) )";
    }

    /**
     * 群通告表
     */
    public static String createGroupNoticeTableSql() {
        // notice_id is the uniqueness key, and notice_type defaults to 0.
        return "create table dbn_group_notice(noticeId INTEGER primary key autoincrement,notice_id text   null,notice_content text   null,notice_name text   null,notice_icon text   null,notice_reason text   null,notice_isRead text   null,notice_confirm text   null,notice_time text   null,notice_roomId text   null,notice_type INTEGER  DEFAULT(0)   null, UNIQUE(notice_id) )";
    }

    /**
     * 随手记表
     */
    public static String createNotesAnyTimeTableSql() {
        // Most columns carry no NULL keyword, which in SQLite still leaves them nullable.
        return "create table notes_any_time(notes_id INTEGER primary key autoincrement,notes_archiveId text   ,notes_content text   ,notes_image text   ,notes_video text   ,notes_videoCover text   ,notes_datetime text   ,notes_address text   ,notes_lng text   ,notes_lat text   ,notes_type text   ,note_videoPath text   , UNIQUE(notes_id) )";
    }

    /**
     * 组织表
     */
    public static String createOrganizationsTableSql() {
        // Organizations are unique on Oid, and Organization_Isjoin defaults to the text '1'.
        return "create table Organizations(Organization_Id INTEGER primary key autoincrement,Oid text  ,Organization_Title text   ,Organization_HeadIcon text   ,Organization_Industry text   ,Organization_Province text   ,Organization_City text   ,Organization_Country text   ,Organization_Address text   ,Organization_Auth text   ,Organization_Tel text   ,Organization_Site text   ,Organization_AdminJID text   ,Organization_AdminName text   ,Organization_AdminPhone text   ,Organization_Datetime text   ,Organization_Isjoin text DEFAULT('1')   , UNIQUE(Oid) )";
    }

    /**
     * 组织消息表
     */
    public static String createOrganizationMsgTableSql() {
        // msg_id is a unique text column here, while id is the autoincrement key.
        // organization_auth defaults to the text '0' and msg_type to the integer 0.
        return "create table organization_msg(id INTEGER primary key autoincrement,msg_id text   ,oid text   ,msg_title text   ,msg_content text   ,head_icon text   ,msg_isRead text   ,organization_auth text DEFAULT('0')  ,datetime text   ,msg_type INTEGER  DEFAULT(0)   , UNIQUE(msg_id) )";
    }
}
