package com.dorravex.OAConnect.im.message;

/**
 * 聊天类型（ChatExtensionElement 的 type 属性，名称与 NxinChatMessageTypeEnum 的同名类型一致）
 */
public enum DBNChatTypeEnum {
    /** 聊天消息 **/
    msg,
    /** 创建群 **/
    create,
    /** 修改群信息 **/
    update,
    /** 邀请入群 **/
    invite,
    /** 踢出群 **/
    kick,
    /** 退群 **/
    quit,
    /** 解散群 **/
    dismiss,
    /** 公众号菜单 **/
    menu
}
