/*
 * Holds the icon, nickname and date views for the top of a circle message item.
 */
package com.dorravex.OAConnect.model.circle.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通知基类 顶
 */
public class BaseCircleMessageDynamicViewHolder {
    public ImageView top_icon;
    public TextView top_nickName;
    public TextView top_date;
}
