/*
 * Extends BaseModel with public title, int icon and count fields.
 */
package com.dorravex.OAConnect.model.contact;

import com.dorravex.OAConnect.model.base.BaseModel;

public class NoticeMessageModel extends BaseModel {



    public String title;
    public int icon;
    public int count;

}
