/*
 * Describes one entry of a function group: its id, title, login flag, list icon, the marker icon
 * and style drawn on a map POI, and an optional func menu with left and right modes. Plain getters
 * return the stored values, except getIcon, which supplies a fallback.
 */
package com.dorravex.OAConnect.model.server.function;

import com.dorravex.OAConnect.util.StringUtil;

import java.io.Serializable;

public class ZntServerFunction_Item implements Serializable{
    
    private String    title;
    private String    id;
    private boolean    isLogin ;
    private String icon ;
    /**
     * 地图POI点上的图标
     */
    private String markerIcon;
    /**
     * Starts at 1 until setMarker_style sets another value.
     */
    private int markerStyle = 1 ;

    private ZntServerFunction_Item_Menu func ;
	private boolean isPoiLogin;//是否需要登录才显示该MarkerItem
    
    
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getTitle()
    {
        return title;
    }
    public void setTitle(String title)
    {
        this.title = title;
    }
    public boolean isLogin()
    {
        return isLogin;
    }
    public void setLogin(boolean login)
    {
        isLogin = login;
    }
	public String getIcon() {
		// When StringUtil.notEmpty rejects the stored icon, the getter returns "1" instead of the
		// stored value.
		return StringUtil.notEmpty(icon)? icon: "1" ;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public ZntServerFunction_Item_Menu getFunc() {
		return func;
	}
	public void setFunc(ZntServerFunction_Item_Menu func) {
		this.func = func;
	}
	public boolean isPoiLogin() {
		return isPoiLogin;
	}
	public void setPoiLogin(boolean poiLogin) {
		this.isPoiLogin = poiLogin;
	}
	public String getMarker_icon() {
		return markerIcon;
	}
	public void setMarker_icon(String marker_icon) {
		this.markerIcon = marker_icon;
	}
	public int getMarker_style() {
		return markerStyle;
	}
	public void setMarker_style(int marker_style) {
		this.markerStyle = marker_style;
	}

    
    
}
