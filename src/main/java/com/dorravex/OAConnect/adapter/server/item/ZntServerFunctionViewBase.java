/*
 * Shared base for the function row binders, holding the listener their tile handlers read on each
 * tap.
 */
package com.dorravex.OAConnect.adapter.server.item;

public abstract class ZntServerFunctionViewBase {
    ZntServerFunctionListener listener;
    public void setListener(ZntServerFunctionListener zntServerFunctionListener) {

        this.listener = zntServerFunctionListener;
    }

}
