/*
 * Abstract base for managers that holds the application-wide context from GlobalApplication and
 * reports the runtime subclass's simple name.
 */
package com.dorravex.OAConnect.manager.dao;

import android.content.Context;

import com.dorravex.OAConnect.ui.GlobalApplication;

/**
 * 功能: 基类
 */
public abstract class BaseManager {

    protected Context context;

    public BaseManager() {
        this.context = GlobalApplication.globalContext;
    }

    public String getClassName(){
        return getClass().getSimpleName();
    }

}
