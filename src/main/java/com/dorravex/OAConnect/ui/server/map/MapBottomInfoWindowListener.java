/*
 * Receives clicks on the bottom panel's header and on its item rows.
 */
package com.dorravex.OAConnect.ui.server.map;

import com.dorravex.OAConnect.model.server.ZntServerMapBottom;

public interface MapBottomInfoWindowListener {
    void onTopClicked(ZntServerMapBottom model);
    void onItemClicked(ZntServerMapBottom model);
}
