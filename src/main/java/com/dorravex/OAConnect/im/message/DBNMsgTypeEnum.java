package com.dorravex.OAConnect.im.message;

/**
 * 消息内容类型（名称与 NxinChatMessageTypeEnum 的同名类型一致）
 */
public enum DBNMsgTypeEnum {
    /** 文本 **/
    text,
    /** 表情 **/
    emoji,
    /** 图片 **/
    img,
    /** 语音 **/
    audio,
    /** 位置 **/
    location,
    /** JSON **/
    json
}
