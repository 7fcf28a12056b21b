/*
 * Base for managers that need the saved login config and the application context; both are read
 * once, when a subclass instance is constructed.
 */
package com.dorravex.OAConnect.manager.bll;

import android.content.Context;

import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.ui.GlobalApplication;

public abstract class BaseManager {
    private LoginConfig loginConfig;
    Context context;

    public BaseManager() {
        loginConfig = LoginConfigStore.load();
        this.context= GlobalApplication.globalContext;
    }
}
