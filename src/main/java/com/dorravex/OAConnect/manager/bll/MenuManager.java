/*
 * Persists the selected main menu view id in ShareUtilMain under key a9, returning R.id.rl3 when
 * nothing has been stored yet.
 */
package com.dorravex.OAConnect.manager.bll;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.ShareUtilMain;

public class MenuManager {

    private static MenuManager instance;

    public static MenuManager getInstance() {
        if (instance == null) {
            instance = new MenuManager();
        }
        return instance;
    }


    public int getMenuId() {
        return ShareUtilMain.getInt("a9", R.id.rl3);
    }

    public void setMenuId(int menuId) {
        ShareUtilMain.setInt("a9", menuId);
    }
}
