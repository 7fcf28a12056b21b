/*
 * Kinds of groups that search results are sorted into, plus a see-more entry.
 */
package com.dorravex.OAConnect.manager.bll.search;

/**
 * Description: 搜索分组枚举
 */
public enum SearchGroupEnum {

    group,
    user,
    publicAccount,
    chat,
    groupChat,
    publicAccountChat,
    organization,
    seeMore; // 更多
}
