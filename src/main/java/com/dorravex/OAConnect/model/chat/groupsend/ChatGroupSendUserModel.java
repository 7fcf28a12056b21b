/*
 * Holds one recipient of a group-sent message: jid, name and head icon. Each starts as "", so a
 * getter returns "" until a setter stores another value. It is Serializable so it can be passed in
 * serialized form.
 */
package com.dorravex.OAConnect.model.chat.groupsend;

import java.io.Serializable;

/**
 * 群发消息的接收人（以 JSON 列表存于群发记录）
 */
public class ChatGroupSendUserModel implements Serializable {
    /**
     * A fixed version id keeps copies serialized earlier readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String jid = "";
    private String name = "";
    private String headico = "";

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadico() {
        return headico;
    }

    public void setHeadico(String headico) {
        this.headico = headico;
    }
}
