/*
 * Holds one public-account menu command: its mode, name, value, menu alias and how it is run. All
 * fields are serializable strings with pass-through getters and setters. The codes in type and
 * commandtype are strings, so compare them with "0" or "1", not ints. Every field starts as "",
 * and the setters store null unchanged.
 */
package com.dorravex.OAConnect.model;

import java.io.Serializable;

public class PublicAccountMessageCommandModel implements Serializable {

    public String type = "";//智能型0,指令型1
    public String commandname = "";//命令名称
    public String commandvalue = "";//命令值
    public String title = "";//菜单别名
    public String commandtype = "";//执行命令的方式 0发送消息给服务器，1显示网页内容，2，触发手机事件

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setCommandName(String name) {
        this.commandname = name;
    }

    public String getCommandName() {
        return commandname;
    }

    public void setCommandValue(String value) {
        this.commandvalue = value;
    }

    public String getCommandValue() {
        return commandvalue;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCommandType(String type) {
        this.commandtype = type;
    }

    public String getCommandType() {
        return commandtype;
    }
}
