package com.dorravex.OAConnect.ui.publicaccount;

/**
 * Sixteen plain constants naming pop-up menu commands, without fields or methods.
 */
public enum PopMenuCommandEnum {
    info, forward, share, open, url, html, userinfo, chat, copy, addblack,
    cancel, clear,senddesktop,removeblack,sharecircle,collection
}
