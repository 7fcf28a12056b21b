/*
 * Describes one entry of an account's menu tree: its id and parent id, owning account, display
 * name and icon, message type, command pair, order, enabled flag and level. Most members are plain
 * accessors that turn empty values into "" or 0. getChildMenu looks up the next level of entries
 * through the PublicAccountMenuDao singleton, so a tree is walked by calling it again on each
 * returned child.
 */
package com.dorravex.OAConnect.model;

import com.dorravex.OAConnect.manager.dao.PublicAccountMenuDao;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class publicAccountMenuModel {
    /**
     * Starts at -1, and getmenu_id returns it unchanged.
     */
    public int menu_id = -1;
    public String menu_menuid = "";//菜单Id
    public String menu_menufid = "";//父级Id
    public String menu_accountid = "";//菜单所属公众号Id
    public String menu_name = "";//名称
    public String menu_ico = "";//图标
    public String menu_type = "";//类型 0 文本消息 1 单图文消息 2 多图文消息 3 文件消息 4 视频消息 5 语音消息
    public String menu_command_name = "";//指令关键字
    public String menu_command_value = "";//指令值
    public String menu_notes = "";        //指令描述信息
    public int menu_orders = 0;//排序号
    public int menu_isenable = 0;//是否启用 0 禁用 1 启用
    public int menu_level = 0;//定义菜单等级0 表示一级菜单 1 表示二级菜单


    public void setmenu_id(int menu_id) {
        this.menu_id = menu_id;
    }

    public int getmenu_id() {
        return this.menu_id;
    }

    public void setmenu_menuid(String menu_menuid) {
        this.menu_menuid = menu_menuid;
    }

    public String getmenu_menuid() {
        return StringUtil.notEmpty(this.menu_menuid) ? this.menu_menuid : "";
    }

    public void setmenu_menufid(String menu_menuid) {
        // Writes menu_menufid, the parent id, despite the parameter's name; menu_menuid is left
        // untouched.
        this.menu_menufid = menu_menuid;
    }

    public String getmenu_menufid() {
        return StringUtil.notEmpty(this.menu_menufid) ? this.menu_menufid : "";
    }


    public void setmenu_accountid(String menu_accountid) {
        this.menu_accountid = menu_accountid;
    }

    public String getmenu_accountid() {
        return StringUtil.notEmpty(this.menu_accountid) ? this.menu_accountid : "";
    }

    public void setmenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    public String getmenu_name() {
        return StringUtil.notEmpty(this.menu_name) ? this.menu_name : "";
    }

    public void setmenu_ico(String menu_ico) {
        this.menu_ico = menu_ico;
    }

    public String getmenu_ico() {
        return StringUtil.notEmpty(this.menu_ico) ? this.menu_ico : "";
    }

    public void setmenu_type(String menu_type) {
        this.menu_type = menu_type;
    }

    public String getmenu_type() {
        return StringUtil.notEmpty(this.menu_type) ? this.menu_type : "";
    }

    public void setmenu_command_name(String menu_command_name) {
        this.menu_command_name = menu_command_name;
    }

    public String getmenu_command_name() {
        return StringUtil.notEmpty(this.menu_command_name) ? this.menu_command_name : "";
    }

    public void setmenu_command_value(String menu_command_value) {
        this.menu_command_value = menu_command_value;
    }

    public String getmenu_command_value() {
        return StringUtil.notEmpty(this.menu_command_value) ? this.menu_command_value : "";
    }

    public void setmenu_notes(String menu_notes) {
        this.menu_notes = menu_notes;
    }

    public String getmenu_notes() {
        return StringUtil.notEmpty(this.menu_notes) ? this.menu_notes : "";
    }

    public void setmenu_orders(int menu_orders) {
        this.menu_orders = menu_orders;
    }

    public int getmenu_orders() {
        // The int passes through StringUtil.notEmpty with a fallback of 0, equal to the initial
        // value; getmenu_isenable and getmenu_level follow the same pattern.
        return StringUtil.notEmpty(this.menu_orders) ? this.menu_orders : 0;
    }

    public void setmenu_isenable(int menu_isenable) {
        this.menu_isenable = menu_isenable;
    }

    public int getmenu_isenable() {
        return StringUtil.notEmpty(this.menu_isenable) ? this.menu_isenable : 0;
    }

    public void setmenu_level(int menu_level) {
        this.menu_level = menu_level;
    }

    public int getmenu_level() {
        return StringUtil.notEmpty(this.menu_level) ? this.menu_level : 0;
    }

    //通过子集集合判断是否含有下一级菜单
    public List<publicAccountMenuModel> getChildMenu() {
        // Queries by the owning account, this entry's own id as the fid, and menu_level + 1. It
        // reads the raw fields rather than the getters, so a null account id reaches the DAO as
        // null. Example: an entry with menu_level 0 asks for level-1 entries under its
        // menu_menuid. Every call queries again, because nothing is cached.
        List<publicAccountMenuModel> menulist_Expands = PublicAccountMenuDao.getInstance().queryByAccountFidAndLevel(menu_accountid, menu_menuid, menu_level + 1);
        // A null result and an empty result both become a new empty ArrayList, so callers can test
        // isEmpty() without checking for null.
        if (menulist_Expands != null && menulist_Expands.size() > 0) {
            return menulist_Expands;
        } else {
            return new ArrayList<publicAccountMenuModel>();
        }
    }

}
