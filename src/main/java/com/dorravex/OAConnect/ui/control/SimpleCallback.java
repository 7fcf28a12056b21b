/*
 * A single no-argument callback method, onCallback.
 */
package com.dorravex.OAConnect.ui.control;

public interface SimpleCallback {
    public void onCallback();
}
