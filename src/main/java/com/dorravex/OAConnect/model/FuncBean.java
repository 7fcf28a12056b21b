/*
 * Describes one app function entry: title, icon source, service address, type and forced flag.
 * Equality and hashing depend on accountid alone. Two beans with the same accountid therefore
 * count as the same entry in a HashSet or in a list's contains or remove, even when every other
 * field differs.
 */
package com.dorravex.OAConnect.model;

import android.graphics.Bitmap;

public class FuncBean {

    public int id;                // 应用id
    public String title;        // 功能名
    public String iconPath;        // 图标地址
    public int iconResource;    // 本地资源图标
    public Bitmap bitmap;        // bitmap
    public boolean isNative;    // 本地功能？
    public String serviceUrl;    // 服务地址
    public int    isforce = 0;    // 是否强制加入常用应用
    public int    type;            // 应用类型

    /**
     * These are the intended values for the type field, but nothing checks type against them.
     */
    public static final int    TYPE_SERVICE = 0;    // service 类型
    public static final int    TYPE_PUBLIC = 1;    // public 类型

    // 附着目录
    public String attachMenu;

    public String    accountid;    // 应用id

    public FuncBean() {

    }

    public FuncBean(String accountid) {
        this.accountid = accountid;
    }

    @Override
    public int hashCode() {
        // Example: a null accountid gives 31*1+0 = 31; otherwise the result is 31 plus the
        // string's hash. This matches equals, which also compares only accountid.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((accountid == null) ? 0 : accountid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
        // FuncBean, even with the same accountid.
        if (getClass() != obj.getClass())
            return false;
        FuncBean other = (FuncBean) obj;
        if (accountid == null) {
            if (other.accountid != null)
                return false;
        } else if (!accountid.equals(other.accountid))
            return false;
        return true;
    }
}
