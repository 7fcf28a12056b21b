/*
 * Pairs each group operation outcome with a numeric code, from 200 for success up to the 4xx
 * failure codes.
 */
package com.dorravex.OAConnect.data;

import java.io.Serializable;

/**
 * @description: 加入群消息错误码
 */
public enum GroupDataCodeEnum implements Serializable {
    /**群组创建成功**/
    GroupCreate(200),
    /**群组修改成功**/
    GroupUpdateName(209),
    /**非群成员**/
    MemberNotInRoom(400),
    /**申请加入已存在该用户申请列表中**/
    CreateRoomError(401),
    /**成为群成员**/
    MemberInRoom(402),
    /**不是群主或管理员**/
    NotRoomAdmin(403),
    /**该群组不存在**/
    NotRoom(404),
    /**群主解散群聊**/
    DismissRoom(405);

    private int _value;
    GroupDataCodeEnum(int value){
        this._value = value;
    }

    /**
     * Gives the raw code; no lookup from a number back to a constant is defined here.
     */
    public int value() {
        return _value;
    }
}
