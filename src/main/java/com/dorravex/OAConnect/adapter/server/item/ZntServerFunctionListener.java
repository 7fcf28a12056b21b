/*
 * Callback fired when a function tile is tapped, with the block, the tapped entry, the row
 * position and the tile index.
 */
package com.dorravex.OAConnect.adapter.server.item;

import com.dorravex.OAConnect.model.server.function.ZntServerFunction;
import com.dorravex.OAConnect.model.server.function.ZntServerFunction_Item;

public interface ZntServerFunctionListener {
    void onItemClick(ZntServerFunction function, ZntServerFunction_Item data, int position, int pos);
}
