/*
 * Public-field holder for a message: a type string plus a nested DataBean with author, room, id,
 * time, content and link fields, with no defaults and no behaviour.
 */
package com.dorravex.OAConnect.model.chat.group;

import com.dorravex.OAConnect.model.base.BaseModel;

public class MsgJsonModel extends BaseModel {

    public DataBean data;
    public String type;


    public static class DataBean {

        public int autyType;
        public int authStatus;
        public String nickName;
        public String roomId;
        public String id;
        public String time;
        public String content;
        public String function;
        public String title;
        public String url;

    }
}
