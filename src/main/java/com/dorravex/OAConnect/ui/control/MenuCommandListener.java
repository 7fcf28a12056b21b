/*
 * One method receives the clicked item's four strings and returns a boolean.
 */
package com.dorravex.OAConnect.ui.control;

/**
 * 弹出菜单项点击回调：菜单项的命令类型、命令名、命令值和标题。
 */
public interface MenuCommandListener {
    boolean OnClick(String commandType, String commandName, String commandValue, String menuTitle);
}
