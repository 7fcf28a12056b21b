/*
 * String constants used as search types: passed as the i1 extra, sent as the server "type"
 * attribute, and matched in switch and equals checks. Several of them are comma-separated lists.
 */
package com.dorravex.OAConnect.ui.search;

public class SearchTypes {
    /**
     * Compared by exact string equality, so the order of names matters. It differs from the lists
     * built in SearchActivity.buildSearchParams.
     */
    public static final String SEARCH_ALL = "product,shop,answer,expert,disease,news";
    public static final String CONTACTS_AND_GROUP = "contacts,group";
    //联系人
    public static final String USER = "user";
    //群组
    public static final String GROUP = "group";
    //企业号
    public static final String PUBLIC_ACCOUNT = "publicAccount";
    //企业
    public static final String ORGANIZATION = "organization";
    //聊天记录
    public static final String CHAT_RECORDS = "chat,groupChat,publicAccountChat";
    //产品
    public static final String PRODUCT = "product";
    //知识库
    public static final String ANSWER = "answer";
    //新闻
    public static final String NEWS = "news";
    //店铺
    public static final String SHOP = "shop";
    //专家
    public static final String EXPERT = "expert";
    //疾病
    public static final String DISEASE = "disease";

}
