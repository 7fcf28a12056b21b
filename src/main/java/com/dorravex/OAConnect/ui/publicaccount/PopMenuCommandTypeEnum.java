package com.dorravex.OAConnect.ui.publicaccount;

/**
 * Four plain constants for pop-up menu command types, without fields.
 */
public enum PopMenuCommandTypeEnum {
    function,send, url,dialog
}
